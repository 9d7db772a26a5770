/*
 * Loads the URL from the intent's "url" extra into a WebView with JavaScript enabled and file-URL
 * access turned off. Links open inside the same view, and the back key walks back through the page
 * history before closing the screen.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页详情页面webView
 *
 */
public class PostWebDetailActivity extends BaseActivity{
	private WebView mWvStart;

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		
		mWvStart = (WebView) findViewById(R.id.start_wv_start);
		mWvStart.getSettings().setAllowFileAccessFromFileURLs(false);						//防攻击的
		mWvStart.getSettings().setAllowUniversalAccessFromFileURLs(false);					//防攻击的
		mWvStart.setWebViewClient(new WebViewClient() {					//这段代码必要不然会跳到浏览器里
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this view and returning true keeps navigation inside the
				// app, so the history used by onKeyDown grows.
				view.loadUrl(url);
				return true;
			}
		});
		
		mWvStart.getSettings().setJavaScriptEnabled(true);
		// Cached copies are used whenever they exist, even if expired; the network is used only
		// when nothing is cached.
		mWvStart.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);			//设置cache模式
		mWvStart.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first. With no history, the activity finishes; other
		// keys get the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK && mWvStart.canGoBack()) {
			mWvStart.goBack();
			return true;
		} else if(keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
		
	}

}
