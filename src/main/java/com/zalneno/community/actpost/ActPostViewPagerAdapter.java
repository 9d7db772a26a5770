/*
 * Pager adapter over a fixed list of prebuilt views; the page at each index is the view at that
 * index, added to and removed from the pager's container as pages come and go.
 */
package com.zalneno.community.actpost;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a post's picture player: one given view a page.
 */
public class ActPostViewPagerAdapter extends PagerAdapter {

	private List<View> mViewList;

	public ActPostViewPagerAdapter(List<View> viewList) {
		this.mViewList = viewList;
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by the view itself, since instantiateItem returns it.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViewList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
