/*
 * Shows family hall entries two per list row, with a left and a right slot in each row. getItemAt
 * maps a row and slot to list index row*2 or row*2+1, and a slot past the end of the list is
 * hidden. getView inflates the two-slot layout once per new view and caches the slot views in a
 * RowHolder tag. On every call it then rebinds both slots and their click listeners. Tapping a
 * filled slot opens SubPageActivity hosting FamilyDetailFragment with that entry and the myFamily
 * flag, while images load through the application's ImageLoader at a height derived from screen
 * width.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.FamilyHallInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.fragment.FamilyDetailFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class FamilyHallAdapter extends BaseAdapter{
	/**
	 * Held by reference, not copied: addItems appends into it and getItemAt reads it directly, so
	 * only getCount and getItems tolerate a null list.
	 */
	private List<FamilyHallInfo> items;    
    /**
     * Passed unchanged into the bundle of every detail screen this adapter opens.
     */
    private boolean myFamily;
    /**
     * Slot selectors for getItemAt; only LEFT_SLOT is compared there, so any other value,
     * RIGHT_SLOT included, selects the right-hand entry.
     */
    private static final int LEFT_SLOT = 0; 
    private static final String TAG = "FamilyHallAdapter";
    private static final int RIGHT_SLOT = 2;  
    private Context context;
    /**
     * The context must be an Activity because getImageHeight casts it; the image loader and
     * display options are only created when it is non-null, and bindItem relies on both.
     */
    public FamilyHallAdapter(Activity context, List<FamilyHallInfo> items,boolean myFamily) {  
    	this.context = context;
        this.items = items;
        this.myFamily=myFamily;
        if (context != null) {
			imageLoader = NineShowApplication.getImageLoaderConfig();
			// Loading, empty-URI and failure states all show the family_head drawable; RGB_565
			// uses two bytes per pixel instead of four, and decoded images are kept in memory
			// cache.
			displayOptions = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.family_head)
					.showImageForEmptyUri(R.drawable.family_head).showImageOnFail(R.drawable.family_head)
					.showImageOnLoading(R.drawable.family_head).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		}
    }  
    /**
     * Appends to the shared list in place and redraws, so the row count grows by about half the
     * number of added entries.
     */
    public void addItems(List<FamilyHallInfo> otherItems) {  
    	items.addAll(otherItems);
    	this.notifyDataSetChanged();
    } 
    
    public List<FamilyHallInfo> getItems() {
    	if(items!=null){
    		return items;
    	}else{
    		return null;
    	}
	}
    @Override
    public int getCount() {  
    	if(items!=null){
    		// Rows needed for two entries each: 4 entries give 2 rows, 5 give 5/2+1 = 3 with the
    		// last right slot empty, and an empty list gives 0/2+1 = 1 row with both slots hidden.
    		if (items.size() > 0 && (items.size()) % 2 == 0) {  
                return items.size() / 2;  
            } else {  
                return items.size() / 2 + 1;  
            }  
    	}else{
    		return 0;
    	}
        
    }
    
    /**
     * Rows do not map to single entries, so list-level item lookup is not used; clicks go through
     * the per-slot listeners set in getView.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }
   
    @Override
    public long getItemId(int position) {
        return 0;
    }
   
    private class ItemViewHolder {  
        public View root;  
        public ImageView icon;  
        public TextView age;
        public TextView leaderNickname;
        public TextView badge;
        public TextView memberNum;
        public TextView memberTotal;
                  
    }  
   
    private final class RowHolder {
        public ItemViewHolder left = new ItemViewHolder();  
        public ItemViewHolder right = new ItemViewHolder(); 
    }
   
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {  
    	LogUtil.log(TAG, "getView");
        RowHolder holder;  
        
        // Only a freshly inflated view gets its slot views looked up; recycled views reuse the
        // RowHolder stored in their tag.
        if (convertView == null) {  
        	
            holder = new RowHolder();  
            convertView = View.inflate(context, R.layout.ns_family_list_childitem2, null);  
            bindViews(holder.left, convertView.findViewById(R.id.item_left), getItemAt(position, LEFT_SLOT));  
            bindViews(holder.right, convertView.findViewById(R.id.item_right),  
                    getItemAt(position, RIGHT_SLOT));
            convertView.setTag(holder); 
            
        } else {  
            holder = (RowHolder) convertView.getTag();  
        }  
        // Listeners are replaced on every call because each captures this call's position; keeping
        // the old ones on a recycled view would open the entry of the row it showed before.
        convertView.findViewById(R.id.item_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps on an empty slot do nothing.
						if(getItemAt(position, LEFT_SLOT)!=null){
							FamilyHallInfo hallHost = getItemAt(position, LEFT_SLOT);
							if(context!=null){
								Intent intent = new Intent(context,SubPageActivity.class);
								// The fragment class goes in as an extra under CLASSFRAMENT, while
								// the entry and the myFamily flag travel in a nested Bundle under
								// the key bundle.
								intent.putExtra("CLASSFRAMENT", FamilyDetailFragment.class);
								Bundle bundle=new Bundle();
								bundle.putBoolean("myFamily", myFamily);
								bundle.putSerializable("familyHallInfo", hallHost);
								intent.putExtra("bundle",bundle);
								context.startActivity(intent);
							}
						}
					}
				});
        convertView.findViewById(R.id.item_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(getItemAt(position, RIGHT_SLOT)!=null){
							FamilyHallInfo hallHost = getItemAt(position, RIGHT_SLOT);
							if(context!=null){
								Intent intent = new Intent(context,SubPageActivity.class);
								intent.putExtra("CLASSFRAMENT", FamilyDetailFragment.class);
								Bundle bundle=new Bundle();
								bundle.putBoolean("myFamily", myFamily);
								bundle.putSerializable("familyHallInfo", hallHost);
								intent.putExtra("bundle",bundle);
								context.startActivity(intent);
							}
						}
					}
				});
       
        // Both slots are rebound on every call, so a recycled row never keeps the texts or
        // visibility of its previous position.
        FamilyHallInfo leftItem = getItemAt(position, LEFT_SLOT);  
        bindItem(leftItem, holder.left); 

        FamilyHallInfo rightItem = getItemAt(position, RIGHT_SLOT);  
        bindItem(rightItem, holder.right);  
        
        // Adds 8dp of bottom spacing under every row.
        convertView.setPadding(0, 0, 0, CommonUtils.dip2px(context, 8.0F));
        
        return convertView;  
    }  
   
    // Child views are looked up for every slot, since a recycled row may later show an item in a slot that was empty
    private void bindViews(ItemViewHolder itemHolder, View root, FamilyHallInfo item) {  
        itemHolder.root = root;  
        itemHolder.age = (TextView) root.findViewById(R.id.family_age);
        itemHolder.badge = (TextView) root.findViewById(R.id.family_badge);
        itemHolder.leaderNickname = (TextView) root.findViewById(R.id.family_leader_nickname);
        itemHolder.memberNum = (TextView) root.findViewById(R.id.family_member_num);
        itemHolder.memberTotal = (TextView) root.findViewById(R.id.family_member_total);
        itemHolder.icon = (ImageView) root.findViewById(R.id.iv_family_icon);  
    }  
   
    /**
     * Fills a slot from its entry, or hides it with INVISIBLE, which keeps its layout space, so a
     * lone left entry still takes only half the row.
     */
    private void bindItem(FamilyHallInfo item, ItemViewHolder holder) {  
        if (item != null) {  
        	holder.root.setVisibility(View.VISIBLE);
        	// The view held as age, with id family_age, receives the family name.
        	holder.age.setText(item.getFname());
        	holder.leaderNickname.setText(item.getNickname());
        	holder.memberNum.setText("/"+String.valueOf(item.getMembernum()));//家族成员数
        	holder.memberTotal.setText(String.valueOf(item.getAnchornum()));//家族主播数
        	holder.badge.setText(item.getFbadge());

            imageLoader.displayImage(item.getFbackground(), holder.icon, displayOptions,null);  
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.icon.getLayoutParams();
			// The icon height is reset on every bind, so all slots share the height computed from
			// the current screen width.
			params.height = getImageHeight();
			holder.icon.setLayoutParams(params);
        } else {
        	holder.root.setVisibility(View.INVISIBLE);  
        }  
    }  
   
    /**
     * Example: row 2 reads index 4 for the left slot and index 5 for the right; with 5 entries the
     * right slot returns null and bindItem hides it.
     */
    private FamilyHallInfo getItemAt(int rowPosition, int slotNumber) {  
    	FamilyHallInfo hallHost = null;  
        if (slotNumber == LEFT_SLOT) { 
        	LogUtil.log("FamilyFragment", "getHost"+items.size() +":::"+ rowPosition);
            if (items.size() > rowPosition * 2) {
                hallHost =  items.get(rowPosition * 2);  
            }
        } else {  
            if (items.size() > rowPosition * 2 + 1) {
                hallHost = items.get(rowPosition * 2 + 1);
            }  
        }  
       
        return hallHost;  
    }  
   
    public ImageLoader imageLoader = null;
    protected DisplayImageOptions displayOptions;
	/**
	 * Screen width minus a 10dp margin, times 3/8 with integer division; for a 1080px screen where
	 * dip2px gives 30, (1080-30)*3/8 = 393.
	 */
	private int getImageHeight() {
		return   ( (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()
				- CommonUtils.dip2px(context, 10.0F)) *3/8);
	}
}
