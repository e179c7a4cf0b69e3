/*
 * Shows a bottom popup with two pages of PK rankings for the host's room. The first page is a
 * ranked list. The second page is either a grid of families with their gifts or a second list,
 * chosen by the PK type. Tab clicks and page swipes both go through the pager's page-change
 * listener, which recolors the tabs, slides the indicator and refreshes data. Rank data is fetched
 * over HTTP and passed to applyPkInfo, which reassigns the shared list fields and rebuilds the
 * adapters. Tapping a family in the grid sends a second request whose anchors replace the grid
 * with a list. Every view the other methods touch is created by show().
 */
package com.ixvavel.sixninexiu.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.PkRankAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.DeluxePKDateInfo;
import com.ixvavel.sixninexiu.bean.DeluxePKDateResultInfo;
import com.ixvavel.sixninexiu.bean.DeluxePKFamilyDateResultInfo;
import com.ixvavel.sixninexiu.bean.DeluxePKGrandPkAnchor;
import com.ixvavel.sixninexiu.bean.DeluxePKGrandPkFamily;
import com.ixvavel.sixninexiu.bean.DeluxePKRankAnchor;
import com.ixvavel.sixninexiu.bean.DeluxePKRankFamily;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.fragment.DeluxeRoomLiveFragment;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Implements OnClickListener so both tab labels share the single onClick handler at the bottom.
 */
public class DeluxePkWindow implements View.OnClickListener{
    private PopupWindow popupWindow;
    private Context context;
    private FaceHost host;
    private ImageView indicator;
    /**
     * Width of the rank container in pixels, measured lazily in updateTabs. A value of 0 means not
     * measured yet, and half of it is how far the indicator slides between tabs.
     */
    private int indicatorWidth;
    TranslateAnimation indicatorAnimation; // 动画
    private int indicatorStartX;
    private TextView tabAudience;
    private TextView tabFamily;
    private FrameLayout rankContainer;
    /**
     * Page index last passed to updateTabs, 0 or 1. It decides whether a tab change animates the
     * indicator or only recolors.
     */
    private int currentTab;
    private  ViewPager viewPager;
    private  RelativeLayout audienceView,familyView;
    /**
     * The two page roots in pager order: index 0 is the audience page and index 1 is the family
     * page. The pager adapter indexes it directly by position.
     */
    private ArrayList<RelativeLayout> pageViews;
    private  ListView audienceList,familyList;
    private GridView familyGrid;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private PkRankAdapter rankAdapter;
    /**
     * Starts as the constructor argument and is replaced by every successful rank response, so
     * selecting page 1 reapplies the newest copy rather than the original.
     */
    private DeluxePKDateInfo pkInfo;
    /**
     * These four lists feed the adapters built in applyPkInfo and are reassigned from the PK data
     * there. The empty lists are used only until then.
     */
    private List<DeluxePKGrandPkAnchor> grandPkAnchors = new ArrayList<>();
    /**
     * Backs FamilyGiftAdapter and the grid's click handler, so a grid position indexes straight
     * into it.
     */
    private List<DeluxePKGrandPkFamily> grandPkFamilies = new ArrayList<>();
    private List<DeluxePKRankAnchor> rankAnchors = new ArrayList<>();
    private List<DeluxePKRankFamily> rankFamilies = new ArrayList<>();
    private PkRankAdapter audienceAdapter;
    private FamilyGiftAdapter familyAdapter;
    private LinearLayout audienceEmpty, familyEmpty;
    private View audienceLoading,familyLoading;
    private TextView familyEmptyText;
    private ImageView familyEmptyIcon;

    /**
     * Stores the host and starting PK data and builds one image option set reused by
     * loadGiftImage: RGB_565 bitmaps, memory and disk caching, and a placeholder while loading. No
     * views exist yet.
     */
    public   DeluxePkWindow(FaceHost pkHost , DeluxePKDateInfo pkdata){
        host = pkHost;
        pkInfo = pkdata;
        context = pkHost.getHostContext();
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ns_live_gift_default).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }
    public  void show() {
        View view = LayoutInflater.from(host.getHostContext()).inflate(R.layout.ns_live_deluxepk_layout, null);
        // Full width and content height. The last argument makes it focusable so it receives
        // touches and key events.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable, here fully transparent, is what lets touches outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });

        // Views and adapters are wired before the popup appears, so page 0 already has data from
        // pkInfo when it is shown.
        initViews(popupWindow.getContentView());

        // Anchored to the host's parent view and pinned to the bottom of the screen with no
        // offset.
        popupWindow.showAtLocation(host.getParentView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        // Does nothing if show() never ran, because popupWindow is still null.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

    }

    /**
     * Finds all views, inflates both pages with the host activity's inflater and picks the family
     * widget by PK type. It then installs the pager listener and adapter, applies the known data
     * and requests fresh rank data.
     */
    @SuppressLint("CutPasteId")
    private void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.pkpager);
        // The host must really be a DeluxeRoomLiveFragment here, or this cast throws.
        audienceView = (RelativeLayout)((DeluxeRoomLiveFragment) host).getHostActivity().getLayoutInflater().inflate(
                R.layout.ns_live_audience_listview, null);
        familyView = (RelativeLayout)((DeluxeRoomLiveFragment) host).getHostActivity().getLayoutInflater().inflate(
                R.layout.ns_live_pkfamily_layout, null);
        pageViews = new ArrayList<>();
        pageViews.add(audienceView);
        pageViews.add(familyView);

        audienceList = (ListView) audienceView.findViewById(R.id.listview);
        audienceEmpty = (LinearLayout) audienceView.findViewById(R.id.ns_emptyview);
        audienceLoading = audienceView.findViewById(R.id.loading_layout);
        audienceLoading.setVisibility(View.GONE);
        familyEmpty = (LinearLayout) familyView.findViewById(R.id.ns_emptyview);
        familyEmptyText = (TextView) familyView.findViewById(R.id.empty_text);
        familyEmptyIcon = (ImageView) familyView.findViewById(R.id.iv_emptyview);
        familyList = (ListView) familyView.findViewById(R.id.listview);
        familyGrid = (GridView) familyView.findViewById(R.id.live_pkfamily_grid);
        familyList.setSelector(new ColorDrawable(0x00000000));
        familyLoading = familyView.findViewById(R.id.loading_layout);
        familyLoading.setVisibility(View.GONE);
        tabAudience = (TextView) view.findViewById(R.id.deluxeroom_button01);
        tabFamily = (TextView) view.findViewById(R.id.deluxeroom_button02);
        indicator = (ImageView) view.findViewById(R.id.iv_index);
        rankContainer = (FrameLayout) view.findViewById(R.id.deluxe_live_room_rank);
        // Type 1 shows the family grid and hides the family list, and any other type does the
        // reverse. applyPkInfo may change this again.
        if (pkInfo.getPktype() == 1){
            familyGrid.setVisibility(View.VISIBLE);
            familyList.setVisibility(View.GONE);
        }else{
            familyGrid.setVisibility(View.GONE);
            familyList.setVisibility(View.VISIBLE);
        }
        tabAudience.setOnClickListener(this);
        tabFamily.setOnClickListener(this);

        // init
        currentTab = 0;
        // Page 0 refetches rank data from the server every time it is selected. Page 1 only
        // reapplies the cached pkInfo, with no request.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                updateTabs(i);
                switch (i) {
                    case 0:
                        loadRankData();
                        break;
                    case 1:
                        applyPkInfo(pkInfo);
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // A fixed two-page adapter: each page's view is also its key, so isViewFromObject compares
        // identity. Pages are added to and removed from the container by position.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }
        });
        // Fills both pages from the data passed to the constructor so the popup isn't blank while
        // the request below is in flight.
        applyPkInfo(pkInfo);
        viewPager.setCurrentItem(0);
        // The explicit call fetches the server copy for page 0 when the popup opens. A later
        // return to page 0 fetches again through onPageSelected.
        loadRankData();
    }
    /**
     * Requests the PK rank for the room id. A non-null parsed response with data replaces pkInfo
     * and is applied. Parse errors become null and failures are ignored, so the views keep
     * whatever they showed before.
     */
    private void loadRankData(){
        SignedHttpClient shc = new SignedHttpClient();
        RequestParams params = new RequestParams();
        params.put("rid",host.getRoomId());
        String url = "http://api.liveroom.example/grandroompk/getGrandRoomPkRank";
        shc.get(url,params, new BaseJsonHttpResponseHandler<DeluxePKDateResultInfo>() {
            @Override
            protected DeluxePKDateResultInfo parseResponse(String s, boolean b) throws Throwable {
                return parseInfo(s, b);
            }

            // A JsonSyntaxException is printed and turned into a null result, which handleSuccess
            // then skips.
            protected DeluxePKDateResultInfo parseInfo(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                DeluxePKDateResultInfo result = null;
                try {
                    result = gson.fromJson(rawJsonData, DeluxePKDateResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            public void handleSuccess(int statusCode,Header[] headers, String rawJsonResponse, DeluxePKDateResultInfo response) {
                if(response!=null && response.getData()!=null){
                    pkInfo = response.getData();
                    applyPkInfo(response.getData());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response, DeluxePKDateResultInfo result) {
                handleSuccess(statusCode,headers,response,result);
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable error, String errResp, DeluxePKDateResultInfo result) {
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String errResp, DeluxePKDateResultInfo result) {
                handleFailure(statusCode,headers, error, errResp, result);
            }
        });


    }
    /**
     * Rebuilds the adapters from one PK data object; the parameter hides the field of the same
     * name. With type 0 and limit 0, page 0 gets the anchor rank and page 2 becomes an empty view
     * showing the PK's gift. With type 0 and limit 1, page 0 gets the limited anchor rank and the
     * family list gets the grand anchors. Type 1 uses the family rank and the grid. Null data or
     * any other type or limit changes nothing.
     */
    private void applyPkInfo(DeluxePKDateInfo pkInfo){
        if (pkInfo != null && pkInfo.getPktype() == 0){
            if (pkInfo.getLimit() == 0){
                rankAnchors = pkInfo.getRankAnchor();
                int anchorSize = rankAnchors.size();
                // Pads with blank entries up to three rows; for example, one anchor gets two empty
                // ones appended. Both branches then build the same type 1 adapter.
                if(anchorSize<3){
                    for (int i = 0; i < 3 - anchorSize; i++) {
                        DeluxePKRankAnchor anchor = new DeluxePKRankAnchor();
                        rankAnchors.add(anchor);
                    }
                    rankAdapter = new PkRankAdapter(host,1, rankAnchors, rankFamilies,
                            grandPkAnchors,false);
                }else{
                    rankAdapter = new PkRankAdapter(host,1, rankAnchors, rankFamilies,
                            grandPkAnchors,false);
                }
                audienceList.setAdapter(rankAdapter);
                // No second list here: the list and grid are hidden and the empty view is reused
                // to show the PK's gift icon and a label.
                familyList.setVisibility(View.GONE);
                familyGrid.setVisibility(View.GONE);
                familyEmpty.setVisibility(View.VISIBLE);
                loadGiftImage(familyEmptyIcon,"http://static.liveroom.example/resource/mobile/image/gift/mgift" + pkInfo.getGiftId() + ".png");
                familyEmptyText.setText("本场PK指定礼物 ");
            }else if (pkInfo.getLimit() == 1){
                grandPkAnchors = pkInfo.getGrandPkAnchor();
                // With limit 1 the first page uses the limited anchor rank instead of the plain
                // one, and the grand anchors feed the second page.
                rankAnchors = pkInfo.getRankLimitAnchor();
                int size = rankAnchors.size();
                if(size<3){
                    for (int i = 0; i < 3-size; i++) {
                        DeluxePKRankAnchor anchor = new DeluxePKRankAnchor();
                        rankAnchors.add(anchor);
                    }
                    rankAdapter = new PkRankAdapter(host,1, rankAnchors, rankFamilies,
                            grandPkAnchors,false);
                }else {
                    rankAdapter = new PkRankAdapter(host,1, rankAnchors, rankFamilies,
                            grandPkAnchors,false);
                }
                audienceList.setAdapter(rankAdapter);
                // The second page's list gets an adapter of type 3 over the same lists, whose last
                // argument is false.
                audienceAdapter = new PkRankAdapter(host,3, rankAnchors, rankFamilies,
                        grandPkAnchors,false);
                familyList.setAdapter(audienceAdapter);
            }
        }else if (pkInfo != null && pkInfo.getPktype() == 1){
            // Forcing the grid visible again also restores it after loadFamilyAnchors swapped it
            // for the list.
            familyGrid.setVisibility(View.VISIBLE);
            familyList.setVisibility(View.GONE);
            rankFamilies = pkInfo.getFamilyRank();
            grandPkFamilies = pkInfo.getGrandPkFamily();
            int size = rankFamilies.size();
            // Same padding as the anchor case; for example, two families get one blank entry
            // appended, giving a three-row type 2 adapter.
            if(size<3){
                for (int i = 0; i < 3-size; i++) {
                    DeluxePKRankFamily family = new DeluxePKRankFamily();
                    rankFamilies.add(family);
                }
                rankAdapter = new PkRankAdapter(host,2, rankAnchors, rankFamilies,
                        grandPkAnchors,false);
            }else {
                rankAdapter = new PkRankAdapter(host,2, rankAnchors, rankFamilies,
                        grandPkAnchors,false);
            }
            audienceList.setAdapter(rankAdapter);
            // The grid adapter reads grandPkFamilies whenever it draws, so it always reflects the
            // list assigned just above.
            familyAdapter = new FamilyGiftAdapter();
            familyGrid.setAdapter(familyAdapter);
            familyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                    // The clicked position indexes the same list the grid draws from, so a cell
                    // maps to the family it shows.
                    loadFamilyAnchors(grandPkFamilies.get(position));

                }
            });
        }
    }

    /**
     * Fetches the anchors of one family by room id and family id. On valid data the grid is
     * swapped for the list, and each anchor is stamped with the family's gift id and badge before
     * a type 3 adapter with the last flag true shows them. The grid comes back only when
     * applyPkInfo runs again for a type 1 PK.
     */
    private void loadFamilyAnchors(final DeluxePKGrandPkFamily family) {
        SignedHttpClient shc = new SignedHttpClient();
        RequestParams params = new RequestParams();
        params.put("rid",host.getRoomId());
        params.put("fid",family.getFid());
        String url = "http://api.liveroom.example/grandroompk/getGrandPkFamilyAnchor";
        shc.get(url,params, new BaseJsonHttpResponseHandler<DeluxePKFamilyDateResultInfo>() {
            @Override
            protected DeluxePKFamilyDateResultInfo parseResponse(String s, boolean b) throws Throwable {
                return parseInfo(s, b);
            }

            // As in loadRankData, malformed JSON yields null and the success handler ignores it.
            protected DeluxePKFamilyDateResultInfo parseInfo(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                DeluxePKFamilyDateResultInfo result = null;
                try {
                    result = gson.fromJson(rawJsonData, DeluxePKFamilyDateResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            public void handleSuccess(int statusCode,Header[] headers, String rawJsonResponse, DeluxePKFamilyDateResultInfo response) {
                if(response!=null && response.getData()!=null){
                    familyGrid.setVisibility(View.GONE);
                    familyList.setVisibility(View.VISIBLE);
                    List<DeluxePKGrandPkAnchor> familyAnchors = response.getData().getGrandPkFamilyAnchor();
                    // Copying the family's gift id and badge onto each anchor lets the list rows
                    // show them without a reference back to the family.
                    for (DeluxePKGrandPkAnchor anchor : familyAnchors) {
                        anchor.setGiftId(family.getGiftId());
                        anchor.setFbadge(family.getFbadge());
                    }
                    audienceAdapter = new PkRankAdapter(host,3, rankAnchors, rankFamilies,
                            familyAnchors,true);
                    familyList.setAdapter(audienceAdapter);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response, DeluxePKFamilyDateResultInfo result) {
                handleSuccess(statusCode,headers,response,result);
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable error, String errResp, DeluxePKFamilyDateResultInfo pkAnchor) {
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String errResp, DeluxePKFamilyDateResultInfo result) {
                handleFailure(statusCode,headers, error, errResp, result);
            }
        });
    }

    /**
     * 更新选项卡状态
     *
     */
    private void updateTabs(int tabId) {

        // 首次进入时记录容器宽度和起始位置
        if (indicatorWidth == 0) {
            // If the container isn't laid out yet its width reads 0, so the measurement is retried
            // on the next call.
            int[] pos = new int[2];
            rankContainer.getLocationOnScreen(pos);
            indicatorWidth = rankContainer.getWidth();
            indicatorStartX = pos[0];
        }

        switch (tabId) {
            case 0:
                tabAudience.setTextColor(context.getResources().getColor(R.color.common_color_11));
                tabFamily.setTextColor(context.getResources().getColor(R.color.public_selece_textcolor));
                // Animates only on a real switch from tab 1. It slides from half the container
                // width back to 0; for example, with a 1080 px container it moves 540 px over 100
                // ms.
                if (currentTab == 1) {
                    // 切换
                    indicatorAnimation = new TranslateAnimation(indicatorWidth / 2, 0, 0, 0);
                    indicatorAnimation.setDuration(100);
                    indicatorAnimation.setFillEnabled(true);
                    // Fill-after keeps the indicator at the end position once the animation
                    // finishes, since a TranslateAnimation doesn't move the view itself.
                    indicatorAnimation.setFillAfter(true);
                    indicator.startAnimation(indicatorAnimation);
                }
                break;
            case 1:
                tabAudience.setTextColor(context.getResources().getColor(R.color.public_selece_textcolor));
                tabFamily.setTextColor(context.getResources().getColor(R.color.common_color_11));
                if (currentTab == 0) {
                    // The reverse of tab 0: it slides from 0 out to half the container width, but
                    // only when coming from tab 0.
                    indicatorAnimation = new TranslateAnimation(0, indicatorWidth / 2, 0, 0);
                    indicatorAnimation.setDuration(100);
                    indicatorAnimation.setFillEnabled(true);
                    indicatorAnimation.setFillAfter(true);
                    indicator.startAnimation(indicatorAnimation);
                }
                break;
        }
        // Updated last so the next call can tell whether the tab actually changed.
        currentTab = tabId;
    }



    private void loadGiftImage(ImageView image, String url) {
        // Uses the shared options from the constructor; the null listener means no load callbacks.
        imageLoader.displayImage(url, image, displayOptions, null);
    }

    @Override
    public void onClick(View v) {
        // Tab labels only move the pager; recoloring, the indicator animation and data loading
        // follow from onPageSelected.
        switch (v.getId()){
            case R.id.deluxeroom_button01:
                viewPager.setCurrentItem(0);
                break;
            case R.id.deluxeroom_button02:
                viewPager.setCurrentItem(1);
        }
    }
    /**
     * Grid adapter over grandPkFamilies. Each cell shows a family badge and its gift icon, and
     * recycled cells keep their views in a FamilyGiftHolder tag.
     */
    private class FamilyGiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return grandPkFamilies.size();
        }

        @Override
        public Object getItem(int position) {
            return grandPkFamilies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FamilyGiftHolder holder;
            if (convertView == null) {
                holder = new FamilyGiftHolder();
                convertView = View.inflate(context, R.layout.ns_live_pkfamily_gift_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.family_name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.family_gift_icon);
                convertView.setTag(holder);
            } else {
                holder = (FamilyGiftHolder) convertView.getTag();
            }
            DeluxePKGrandPkFamily family = grandPkFamilies.get(position);
            holder.nameView.setText(family.getFbadge());
            // The icon goes through the application's own image helper rather than the options
            // used by loadGiftImage.
            NineShowApplication.displayImage(holder.iconView,"http://static.liveroom.example/resource/mobile/image/gift/mgift" + family.getGiftId() + ".png");
            return convertView;
        }
    }

    private class FamilyGiftHolder {
        public TextView nameView;
        public ImageView iconView;
    }

}
