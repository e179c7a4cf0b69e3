/*
 * Lays out anchors two per row in a list, so row p shows list entries 2p and 2p+1. Tapping a
 * filled cell shows the supplied dialog and posts message 1000, carrying that AnchorInfo, to the
 * supplied handler after 800 ms; the handler's owner acts on it. Cover images load through the
 * application's ImageLoader with one placeholder drawable, and each cover's height is derived from
 * the screen width.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class DeluxeRoomGridAdapter extends BaseAdapter {

	/**
	 * Keys for getAnchorAt's switch. They pick a half of the row, not a list index, so RIGHT_SLOT
	 * being 2 shifts no index.
	 */
	private final static int LEFT_SLOT = 0;
	private final static int RIGHT_SLOT = 2;
	
	private Context context;
	
	private List<AnchorInfo> anchors;
	
	/**
	 * Shown on each cell tap before the delayed message. When it is null, a tap only posts the
	 * message.
	 */
	private Dialog dialog;
	
	/**
	 * Receives message 1000, with the tapped AnchorInfo in obj.
	 */
	private Handler handler;
	
	public ImageLoader imageLoader = null;
	
	private DisplayImageOptions displayOptions = null;
	
	public DeluxeRoomGridAdapter(Context context, List<AnchorInfo> anchors, Dialog dialog, Handler handler) {
		this.context = context;
		this.anchors = anchors;
		this.dialog = dialog;
		this.handler = handler;
		imageLoader = NineShowApplication.getImageLoaderConfig();
		// anthor_moren is shown while loading, for an empty URI and on failure. Bitmaps are
		// decoded as RGB_565, sampled down by an integer factor and kept in the memory cache.
		displayOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.anthor_moren).showImageForEmptyUri(R.drawable.anthor_moren)
		.showImageOnFail(R.drawable.anthor_moren)
		.showImageOnLoading(R.drawable.anthor_moren).cacheInMemory(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}
	
	

	/**
	 * Returns the list that backs the rows; changes to it appear after notifyDataSetChanged.
	 */
	public List<AnchorInfo> getAnchors() {
		return anchors;
	}
	
	@Override
	public int getCount() {
		// Rows round up: 4 anchors give 2 rows, 5 give 3 with the last right cell empty, and 0
		// give 0.
		return anchors.size() % 2 == 0 ? anchors.size() / 2 : anchors.size()/ 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		// Each row holds two anchors, so no single item is returned; reach anchors through
		// getAnchors with index 2p or 2p+1.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RowViewHolder holder;
		if (convertView == null) {
			holder = new RowViewHolder();
			convertView = View.inflate(context, R.layout.ns_deluxeroom_list_childitem2, null);
			// Cell views are looked up only when a row is inflated; recycled rows take them from
			// the RowViewHolder tag.
			initCell(holder.left , convertView.findViewById(R.id.item_left), getAnchorAt(position, LEFT_SLOT));
			initCell(holder.right , convertView.findViewById(R.id.item_right), getAnchorAt(position, RIGHT_SLOT));
			convertView.setTag(holder);
		} else {
			holder = (RowViewHolder)convertView.getTag();
		}
		
		// Click listeners are reset on every bind so they use this call's position. The null check
		// skips the empty right cell of an odd last row.
		convertView.findViewById(R.id.item_left).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            if (getAnchorAt(position, LEFT_SLOT) != null) {
	                AnchorInfo anchor = getAnchorAt(position, LEFT_SLOT);
	                openAnchorRoom(anchor);
	            }
	        }
	    });
		
		convertView.findViewById(R.id.item_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAnchorAt(position, RIGHT_SLOT) != null) {
                    AnchorInfo anchor = getAnchorAt(position, RIGHT_SLOT);
                    openAnchorRoom(anchor);
                }
            }
        });
		
		// Binding runs for both new and recycled rows, so every cell is refilled or hidden on each
		// call.
		bindCell(getAnchorAt(position, LEFT_SLOT), holder.left);
		bindCell(getAnchorAt(position, RIGHT_SLOT), holder.right);
		
		// 每个item与item之间设置间隔
		convertView.setPadding(0, 0, 0, CommonUtils.dip2px(context, 8.0f));
		
		return convertView;
	}

	private void bindCell(AnchorInfo anchor, CellViewHolder holder) {
		// An empty cell becomes INVISIBLE rather than GONE, so it still holds its place in the
		// row.
		if(anchor == null) {
			holder.root.setVisibility(View.INVISIBLE);
			return ;
		}
		holder.root.setVisibility(View.VISIBLE);
		
		// 设置人气
		holder.attentionCount.setText(anchor.getUsercount());
		
		// 设置昵称
		holder.name.setText(anchor.getOwnernickname());
		// Only isplay "1" shows the live icon; any other value hides it, which also clears a
		// recycled cell.
		if("1".equals(anchor.getIsplay())){
			holder.liveStatusIcon.setVisibility(View.VISIBLE);
		}else{
			holder.liveStatusIcon.setVisibility(View.GONE);
		}
		
		// 设置标题
		holder.title.setText(anchor.getNickname());
		
		// 设置封面图片
		imageLoader.displayImage(anchor.getPhonehallposter(), holder.cover, displayOptions, null);
		// Cover height is reapplied on every bind from computeCellHeight, and the cast assumes the
		// cover sits in a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.cover.getLayoutParams();
		params.height = computeCellHeight();
		holder.cover.setLayoutParams(params);
	}

	private void initCell(CellViewHolder cell, View view, AnchorInfo anchor) {
		
		cell.root = view;
		
		// 复用的行可能在之后显示有主播的格子，所以总是查找子视图
		cell.cover = (ImageView) view.findViewById(R.id.iv_deluxeroom_icon);
		cell.name = (TextView) view.findViewById(R.id.tv_deluxeroom_name);
		cell.attentionCount = (TextView) view.findViewById(R.id.tv_deluxeroom_attention_num);
		cell.liveStatusIcon = (ImageView) view.findViewById(R.id.icon_live_status);
		cell.title = (TextView) view.findViewById(R.id.tv_deluxeroom_title);
	}
	
	// 获得格子位置对应的anchor的model
	private AnchorInfo getAnchorAt(int position, int slot) {
		AnchorInfo anchor = null;
		switch(slot) {
		case LEFT_SLOT:
			// The left entry exists for any position below getCount, since 2p is then at most size
			// - 1. With 5 anchors, row 2 gets index 4 on the left and nothing on the right.
			anchor = anchors.get(position * 2);
			break;
		case RIGHT_SLOT:
			if(anchors.size() > position * 2 + 1) {
				anchor = anchors.get(position * 2 + 1);
			}
			break;
		}
		return anchor;
	}
	
	private int computeCellHeight() {
		// Takes the screen width minus 10dp, times 3/8 in integer math. If dip2px gives 30 px for
		// 10dp, a 1080 px screen yields (1080 - 30) * 3 / 8 = 393. The context must be an
		// Activity.
		return (((Activity)context).getWindowManager().getDefaultDisplay().getWidth() - CommonUtils.dip2px(context, 10F)) * 3 / 8;
	}
	
	// 显示对话框，并延迟发送所点击主播的消息
    private void openAnchorRoom(final AnchorInfo mData) {
		
		if (dialog != null) {
			dialog.show();
		}
		
		Message msg = new Message();
		msg.what = 1000;
		msg.obj = mData;
		// Pending 1000 messages are removed first, so repeated taps within 800 ms deliver only the
		// last tapped anchor.
		handler.removeMessages(1000);
		handler.sendMessageDelayed(msg, 800);
		LogUtil.log("222222", "3333333333333333");
    }
	
	private class CellViewHolder {
		public View root;
		public ImageView cover;
		public TextView name;
		public TextView attentionCount;
		public ImageView liveStatusIcon;
		public TextView title;
	}
	/**
	 * Holds one row's pair of cell holders and is stored as the row view's tag.
	 */
	private final class RowViewHolder {
		public CellViewHolder left = new CellViewHolder();
		public CellViewHolder right = new CellViewHolder();
	}
}
