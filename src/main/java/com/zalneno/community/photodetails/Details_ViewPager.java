/*
 * Extends ViewPager with a page-change listener whose onPageSelected also receives the page shown
 * before. A small wrapper installed in the platform listener slot tracks that page, and scroll
 * callbacks pass through unchanged.
 */
package com.zalneno.community.photodetails;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the picture viewer; its page listener also learns which page was left.
 */
public class Details_ViewPager extends ViewPager {

	public Details_ViewPager(Context context) {
		super(context);
	}

	public Details_ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Seeded from the page that is current when the listener is set, so the first
			// selection reports that page as the previous one.
			private int mPrePosition = getCurrentItem();

			@Override
			public void onPageSelected(int position) {
				// The old value is saved before it is overwritten. For example, going from page 2
				// to page 3 gives the listener (3, 2) and leaves mPrePosition at 3.
				int prePosition = mPrePosition;
				mPrePosition = position;
				listener.onPageSelected(position, prePosition);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
	}

	public interface OnPageChangeListener {

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		/** position: the page now shown; prePosition: the page shown before. */
		void onPageSelected(int position, int prePosition);

		void onPageScrollStateChanged(int state);
	}
}
