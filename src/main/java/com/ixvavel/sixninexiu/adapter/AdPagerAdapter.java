/*
 * Feeds the home-page ad carousel with one ImageView page per ad, inflated from item_ad_page and
 * filled by Universal Image Loader as an RGB_565 bitmap. instantiateItem creates each page when
 * the pager needs it and adds it to the container, and destroyItem removes it again. The page view
 * itself is the key object, which is why isViewFromObject compares by identity.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.bean.AdvertiseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页轮播广告。页数不设上限，第 position 页显示第 position % size 个广告，所以自动轮播可以一直向后翻
 */
public class AdPagerAdapter extends PagerAdapter {

	private List<AdvertiseInfo> ads;
	private Activity context;
	private DisplayImageOptions options;

	public AdPagerAdapter(List<AdvertiseInfo> ads, Activity context) {
		this.ads = ads;
		this.context = context;
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero pages, so instantiateItem never reaches the modulo
		// with a size of zero.
		return ads == null || ads.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, position 7 with 3 ads picks index 1.
		final AdvertiseInfo ad = ads.get(position % ads.size());
		ImageView image = (ImageView) View.inflate(context, R.layout.item_ad_page, null);
		ImageLoader.getInstance().displayImage(ad.getPic_url(), image, options);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An ad without a link only shows its image, and a tap on it does nothing.
				if (TextUtils.isEmpty(ad.getLink_url())) {
					return;
				}
				Intent intent = new Intent(context, AdvertiseActivity.class);
				intent.putExtra("url", ad.getLink_url());
				intent.putExtra("title", ad.getTitle());
				intent.putExtra("advertiseMentTitle", ad.getTitle());
				context.startActivity(intent);
			}
		});
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
