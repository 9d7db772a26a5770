package com.zalneno.community.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalneno.community.pullableview.Pullable;

/**
 * The app's WebView: scripts and local storage on, pages fit the screen; it can be pulled down for
 * a refresh while it is scrolled to its top.
 */
public class BaseWebView extends WebView implements Pullable {

	public BaseWebView(Context context) {
		super(context);
		init();
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}

	@Override
	public boolean canPullDown() {
		return getScrollY() == 0;
	}

	@Override
	public boolean canPullUp() {
		return false;
	}
}
