/*
 * Flattens the photos of an anchor's dynamics into a grid with pull-to-refresh and load-more. The
 * two modes are told apart by whether the fragment has arguments. Without arguments it is an
 * embedded tab that opens the tapped photo in a full-screen browser; with arguments it shows its
 * title bar and opens the dynamic that holds the photo. loadPhotos requests dynamics by page and
 * appends each photo, together with its dynamic, to two parallel lists that the grid adapter and
 * the click handler read. A matching broadcast makes it reload from page 0.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AlbumBrowerActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.bean.DynamicPhotoInfo;
import com.ixvavel.sixninexiu.bean.DynamicResultInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 相册：主播动态里的全部照片，三列宫格。个人主页里作“相册”页（setUid），点照片看大图；
 * 自己主页的“删除”菜单经 SubPageActivity 单独打开它（带 "bundle"），这时显示标题栏、列自己的照片，
 * 点照片进入它所在的动态详情（那里可删除），删除后列表重新读取。
 */
public class DynamicListFragment extends ReceiverFragment {

	private View rootView;
	private PtrClassicFrameLayout refreshLayout;
	private GridView gridView;
	private TextView noDataText;
	private PhotoAdapter adapter;
	private String uid;
	/** 照片和它所属的动态，一一对应 */
	private List<DynamicPhotoInfo> photos = new ArrayList<DynamicPhotoInfo>();
	/**
	 * Same length and order as photos: index i holds the dynamic that owns photos.get(i), so a
	 * dynamic with three photos appears here three times.
	 */
	private List<Dynamic> photoDynamics = new ArrayList<Dynamic>();
	/** 下一次请求的动态页码，首页为 0 */
	private int page = 0;

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built and loaded once; later calls return the same root.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.dynamic_photo_grid_layout, container, false);
			initViews();
			loadPhotos(true);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the kept root lets it be added to the next container.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	private void initViews() {
		View titleBar = rootView.findViewById(R.id.title_bar);
		// With no arguments the fragment is in embedded mode, which hides the title bar; the back
		// button is wired only in the standalone page.
		if (getArguments() == null) {
			titleBar.setVisibility(View.GONE);
		} else {
			((TextView) rootView.findViewById(R.id.title)).setText("我的相册");
			rootView.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			});
		}
		noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
		gridView = (GridView) rootView.findViewById(R.id.gv_photos);
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openPhoto(position);
			}
		});
		refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
		refreshLayout.setLoadMoreEnable(true);
		refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
			@Override
			public void loadMore() {
				loadPhotos(false);
			}
		});
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadPhotos(true);
			}
		});
	}

	@Override
	public boolean shouldRegisterReceiver() {
		return true;
	}

	@Override
	public void addFilterActions(IntentFilter filter) {
		filter.addAction("android.dynamic.square.refersh");
	}

	@Override
	public void onReceive(String action, int type, Bundle extra) {
		// 一条动态被删除
		if ("android.dynamic.square.refersh".equals(action) && rootView != null) {
			loadPhotos(true);
		}
	}

	private String ownerUid() {
		// An empty uid with a logged-in user means the user's own photos, and the numeric uid is
		// turned into a string.
		if (TextUtils.isEmpty(uid) && NineShowApplication.mUserBase != null) {
			return NineShowApplication.mUserBase.getUid() + "";
		}
		return uid;
	}

	private void openPhoto(int position) {
		// In standalone mode, photoDynamics gives the dynamic that owns the tapped photo, which is
		// opened by its id and type.
		if (getArguments() != null) {
			Intent intent = new Intent(getActivity(), SubPageActivity.class);
			intent.putExtra("CLASSFRAMENT", AnchorDynamicDetailFragment.class);
			intent.putExtra("id", photoDynamics.get(position).getDynamicid());
			intent.putExtra("type", photoDynamics.get(position).getType());
			startActivity(intent);
			return;
		}
		// The browser gets every loaded thumbnail URL in grid order plus the tapped index, so it
		// can page across all loaded photos, not only this dynamic's.
		ArrayList<String> photoList = new ArrayList<String>();
		for (DynamicPhotoInfo photo : photos) {
			photoList.add(photo.getPhotothumburl());
		}
		Intent intent = new Intent(getActivity(), AlbumBrowerActivity.class);
		intent.putExtra("curPosition", position);
		intent.putExtra("dynamicType", 1);
		intent.putExtra("eId", photoDynamics.get(position).getDynamicid());
		intent.putExtra("owerId", ownerUid());
		intent.putStringArrayListExtra("photoList", photoList);
		getActivity().startActivity(intent);
		// This runs right after startActivity so that the zoom-in entry animation applies to that
		// launch.
		getActivity().overridePendingTransition(R.anim.zoom_in, 0);
	}

	private void loadPhotos(final boolean refresh) {
		if (refresh) {
			page = 0;
		}
		SignedHttpClient client = new SignedHttpClient();
		RequestParams params = new RequestParams();
		params.put("uid", ownerUid());
		params.put("page", page);
		if (NineShowApplication.mUserBase != null) {
			params.put("token", NineShowApplication.mUserBase.getToken());
		}
		client.get("https://api.liveshow.example/dynamic/dynamic/getArtistDynamicList", params, new BaseJsonHttpResponseHandler<DynamicResultInfo>() {
			@Override
			protected DynamicResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				try {
					return new Gson().fromJson(rawJsonData, DynamicResultInfo.class);
				} catch (JsonSyntaxException e) {
					return null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, DynamicResultInfo response) {
				refreshLayout.refreshComplete();
				// A non-200 code is handled like an empty page, which ends load-more.
				List<Dynamic> dynamics = response == null || response.getCode() != 200 ? null : response.getData();
				boolean hasMore = dynamics != null && dynamics.size() > 0;
				refreshLayout.loadMoreComplete(hasMore);
				if (refresh) {
					photos.clear();
					photoDynamics.clear();
				}
				// page counts pages of dynamics, so it advances even when none of them carry
				// photos. For example, a page of 5 dynamics without photos adds no cells but still
				// moves on, so the grid can stay empty while load-more remains enabled.
				if (hasMore) {
					page++;
					for (Dynamic dynamic : dynamics) {
						if (dynamic.getPhoto() != null) {
							for (DynamicPhotoInfo photo : dynamic.getPhoto()) {
								photos.add(photo);
								photoDynamics.add(dynamic);
							}
						}
					}
				}
				adapter.notifyDataSetChanged();
				noDataText.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, DynamicResultInfo errorResponse) {
				refreshLayout.refreshComplete();
				// Load-more stays enabled after a failure, and page is unchanged, so the same page
				// is retried.
				refreshLayout.loadMoreComplete(true);
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});
	}

	class PhotoAdapter extends BaseAdapter {
		/**
		 * RGB_565 uses half the memory per pixel of ARGB_8888. The same placeholder is shown while
		 * loading, for an empty URL and on failure.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.anthor_moren).showImageForEmptyUri(R.drawable.anthor_moren)
				.showImageOnFail(R.drawable.anthor_moren).cacheInMemory(true).build();

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The inflated item is cast straight to ImageView below, so the item layout's root
				// must be an ImageView.
				convertView = View.inflate(getActivity(), R.layout.item_dynamic_photo, null);
			}
			ImageLoader.getInstance().displayImage(photos.get(position).getPhotothumburl(), (ImageView) convertView, options);
			return convertView;
		}
	}
}
