/*
 * Serves a fixed list of ready-made views as ViewPager pages, adding a page's view to the
 * container when the pager instantiates it and removing it when the pager destroys it.
 */
package com.ixvavel.sixninexiu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 由现成的页面视图组成的 ViewPager 适配器（表情面板各页、PK排行榜两页）
 */
public class FacePagerAdapter extends PagerAdapter {

	private List<View> pages;

	public FacePagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages != null ? pages.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so a plain identity check is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; it stays in the list and is added again when the pager comes
		// back to that page.
		container.removeView((View) object);
	}
}
