package com.zalneno.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalneno.community.R;
import com.zalneno.community.pullableview.Pullable;

/**
 * 通过webview的代理类设置自定义webview 为可以返回上一层webView页面 
 */
public class MyWebView extends LinearLayout implements Pullable{
	ProgressBar progressBar;//进度条
	BaseWebView baseWebView;//基础webview
	private Context context;
	public MyWebView(Context context) {   
	  super(context);   
	  initView(context);   
	 }   
	 public MyWebView(Context context, AttributeSet attrs) {   
	  super(context, attrs);
	  initView(context);
	 }   
	   
	 public MyWebView(Context context, AttributeSet attrs, int defStyle) {   
	  super(context, attrs, defStyle);   
	  initView(context);
	 }
	 
	 public BaseWebView getBaseWebView() {
		 return baseWebView;
	 }
	private void initView(Context context) {
		 this.context = context;
		 View view = LayoutInflater.from(context).inflate(R.layout.my_web_view, null);
		 progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		 progressBar.setMax(100);
		 baseWebView = (BaseWebView)view.findViewById(R.id.webView); 
		 // Progress runs from 0 to 100. The bar is visible for any value below 100 and hidden at
		 // 100, so each new page load shows it again.
		 baseWebView.setWebChromeClient(new WebChromeClient() {
			 public void onProgressChanged(WebView view, int newProgress) {
				 // Activity和Webview根据加载程度决定进度条的进度大小   
				 // 当加载到100%的时候 进度条自动消失   
				 progressBar.setProgress(newProgress);
				 if (newProgress == 100) {   
					 progressBar.setVisibility(GONE);   
				 } else {
					 progressBar.setVisibility(VISIBLE);
				 }
			 }   
		 });
		 // Added with MATCH_PARENT on both axes so the inflated layout fills this container.
		 addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	 }

	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Check if the key event was the Back button and if there's history
		 if ((keyCode == KeyEvent.KEYCODE_BACK) && baseWebView.canGoBack()) {
			 baseWebView.goBack();
			 return true;
		 }
		 // If it wasn't the Back key or there's no web page history, bubble up to the default
		 // system behavior (probably exit the activity)
		 return super.onKeyDown(keyCode, event);
	 }

	@Override
	public boolean canPullDown() {
		// Pull-down is allowed only while the inner webview's scroll offset is zero. Pull-up is
		// never offered.
		return baseWebView.getScrollY() == 0;
	}

	@Override
	public boolean canPullUp() {
		return false;
	} 
}
