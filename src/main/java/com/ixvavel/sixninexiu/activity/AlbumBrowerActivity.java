/*
 * Full-screen image viewer. setContentView reads the URL list and start position from the intent,
 * builds a ViewPager whose pages are ImageViews filled by ImageLoader, and keeps an "n/total"
 * label in step with the selected page. Tapping an image finishes the activity. Long-pressing
 * opens a popup whose save action downloads the image on a worker thread, writes it to the camera
 * directory and reports the result on the main thread.
 */
package com.ixvavel.sixninexiu.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 看大图：extra "photoList" 是图片地址，"curPosition" 是先显示的一张。点图片关闭，长按可保存到相册
 */
public class AlbumBrowerActivity extends BaseActivity {

	private ViewPager viewPager;
	private TextView indexText;
	private ArrayList<String> photos;
	private PopupWindow menu;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_album_brower);
		// Setup happens here because BaseActivity.onCreate calls setContentView(), so views can be
		// found right after the layout is set. A missing list becomes an empty one, which gives a
		// pager with no pages.
		photos = getIntent().getStringArrayListExtra("photoList");
		if (photos == null) {
			photos = new ArrayList<String>();
		}
		viewPager = (ViewPager) findViewById(R.id.album_viewpager);
		indexText = (TextView) findViewById(R.id.album_index);
		viewPager.setAdapter(new PhotoPagerAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// curPosition defaults to 0. showIndex is called directly so the label is set even when no
		// page change is reported, such as when staying on page 0.
		int position = getIntent().getIntExtra("curPosition", 0);
		viewPager.setCurrentItem(position);
		showIndex(position);
	}

	private void showIndex(int position) {
		// For example, 5 photos at position 2 show "3/5". With zero or one photo the label stays
		// empty.
		indexText.setText(photos.size() > 1 ? (position + 1) + "/" + photos.size() : "");
	}

	private void showMenu(final String url) {
		View view = getLayoutInflater().inflate(R.layout.popupwindow_albumbrower, null);
		// The report entry is hidden, which leaves only save and cancel in the menu.
		view.findViewById(R.id.tv_report).setVisibility(View.GONE);
		// The popup fills the screen, is focusable and has a transparent background, so the whole
		// layout can serve as a tap-to-close backdrop.
		menu = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		menu.setBackgroundDrawable(new ColorDrawable(0x00000000));
		view.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.dismiss();
				// The menu is dismissed before the save starts, so it is not left open during the
				// download.
				savePhoto(url);
			}
		});
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.dismiss();
			}
		};
		view.findViewById(R.id.tv_cancel).setOnClickListener(close);
		view.findViewById(R.id.popuwindow_ll).setOnClickListener(close);
		menu.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 在后台线程取图存进相机目录，存好后在主线程提示
	 */
	private void savePhoto(final String url) {
		// This Handler is bound to the main looper so the worker thread can post the result
		// message back to the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// loadImageSync blocks until the image is loaded, which is why it runs on this
				// thread; a null bitmap means loading failed.
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
				// The file name is the current time in milliseconds, so each save goes to a new
				// file in the camera directory.
				final String path = CommonUtils.getCameraDir(AlbumBrowerActivity.this) + "/" + System.currentTimeMillis() + ".jpg";
				CommonUtils.saveBitmap(bitmap, path);
				// The outcome message depends only on whether a bitmap was obtained.
				final boolean saved = bitmap != null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtil.show(AlbumBrowerActivity.this, saved ? "图片已保存到" + path : "保存失败");
					}
				});
			}
		}).start();
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own ImageView, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final String url = photos.get(position);
			ImageView image = new ImageView(AlbumBrowerActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(url, image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			image.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showMenu(url);
					return true;
				}
			});
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Called when a page falls outside the pager's kept range; the view is removed from
			// the container.
			container.removeView((View) object);
		}
	}
}
