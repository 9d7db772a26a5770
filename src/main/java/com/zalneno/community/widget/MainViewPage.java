package com.zalneno.community.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页面的ViewPager: the tabs change only through the bottom buttons, never by a swipe, so the
 * pages' own lists and web pages keep their gestures.
 */
public class MainViewPage extends ViewPager {

	public MainViewPage(Context context) {
		super(context);
	}

	public MainViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
