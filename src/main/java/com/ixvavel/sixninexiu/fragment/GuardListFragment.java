/*
 * Shows the guard entries passed in through the guardList argument as a list. The list sits under
 * an online/total count, in a panel sized to three fifths of the screen height. onActivityCreated
 * reads the argument and counts the online entries before building the views, so the count is
 * ready when the header text is set. hideWithAnimation slides the panel out, and once the
 * animation ends it hides the panel and broadcasts through EventBus so the chat and footer views
 * are shown again.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.GuardListAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.GuardEntity;
import com.ixvavel.sixninexiu.broadcast.EventBus;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 守护列表
 *
 */
@SuppressLint("SimpleDateFormat")
public class GuardListFragment extends ReceiverFragment {
    /**
     * Inflated once and kept, so later onCreateView calls return the same view hierarchy.
     */
    private View rootView;
    private ListView guardListView;
    private List<GuardEntity> guardList;
    /**
     * Number of entries whose online flag is 1; countOnline adds to it.
     */
    private int onlineCount = 0;
    private TextView onlineCountText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.live_guard_list_layout, null);
        }
        return rootView;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list must arrive as a Serializable under the key guardList, and it is cast unchecked
        // to a list of GuardEntity.
        Serializable s = getArguments().getSerializable("guardList");
        if (s != null) {
            guardList = (List<GuardEntity>) s;
        }
        countOnline(guardList);
        initViews(getView());
    }

    /**
     * @category 统计在线
     * @param list
     */
    private void countOnline(List<GuardEntity> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getOnline() == 1) {
                onlineCount++;
            }
        }
    }

    private void initViews(View parent) {
        guardListView = (ListView) parent.findViewById(R.id.mbop_guard_list_lv);
        parent.findViewById(R.id.click_guard_list);
        LinearLayout guardLayout = (LinearLayout) parent.findViewById(R.id.ll_guard_list_View);
        onlineCountText = (TextView) parent.findViewById(R.id.tv_online_num);
        // The header shows online over total: 3 online out of 8 guards gives (3/8).
        onlineCountText.setText("(" + onlineCount + "/" + guardList.size() + ")");
        // Multiplying before dividing keeps integer division from dropping the fraction early: a
        // screen height of 1920 gives 1920 * 3 / 5 = 1152.
        int height = NineShowApplication.getScreenHeight(getActivity()) * 3 / 5;
        ViewGroup.LayoutParams params = guardLayout.getLayoutParams();
        params.height = height;
        guardLayout.setLayoutParams(params);
        rootView.setVisibility(View.VISIBLE);
        GuardListAdapter adapter = new GuardListAdapter(getActivity(), guardList, LayoutInflater.from(getActivity()));
        if (null != adapter)
            guardListView.setAdapter(adapter);
    }

    /**
     * Plays the bottom-out animation on rootView. Hiding the view and sending the broadcast wait
     * for onAnimationEnd, so the panel stays visible until it has slid out.
     */
    private void hideWithAnimation(Context context) {
        Animation anim = AnimationUtils.loadAnimation(context,
                R.anim.activity_games_bottom_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.setVisibility(View.GONE);
                EventBus.getInstance().sendBroadcast("action_show_chat_and_footer_view", 1048581, null); //显示底部和聊天列表
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(anim);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }
}
