/*
 * Pages through views the caller builds. Each page is its own view, added to the pager's container
 * when needed and removed when dropped, so the same view can be added again later.
 */
package com.zalneno.community.mymembercard;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager over ready-made page views, one page per view.
 */
public class MyViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> mViewList;

	public MyViewPagerAdapter(ArrayList<View> viewList) {
		mViewList = viewList;
	}

	@Override
	public int getCount() {
		return mViewList == null ? 0 : mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, as instantiateItem returns it.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViewList.get(position));
		return mViewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
