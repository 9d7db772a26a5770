/*
 * Shows the page named by the intent extra "htmlUrl" in a WebView, with the "title" extra as the
 * initial heading. The heading is then overwritten by each loaded page's own title. tel: links are
 * passed to Utils.call instead of being loaded, and the back key walks back through the WebView
 * history before it finishes the activity.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalneno.community.common.StringUtils;
import com.zalneno.community.common.Utils;

public class NoteActivity extends BaseActivity {

	private WebView mWvAgreement;
	private TextView titleText;
	private String title = "";
	private String htmlUrl = "";
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);
		title = getIntent().getStringExtra("title");
		htmlUrl = getIntent().getStringExtra("htmlUrl");
		mWvAgreement = (WebView) findViewById(R.id.note_wv_agreement);
		WebSettings settings = mWvAgreement.getSettings();
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		titleText = (TextView) findViewById(R.id.titleText);
		if (!StringUtils.isEmpty(title)) {
			titleText.setText(title);// 设置标题
		}
		if (!StringUtils.isEmpty(htmlUrl)) {
			mWvAgreement.loadUrl(htmlUrl);
		}
		
		mWvAgreement.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		
		mWvAgreement.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Every page title the WebView reports replaces the heading taken from the intent.
				titleText.setText(title);
			}
		});

		mWvAgreement.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				// For "tel:12345" the prefix is stripped, "12345" goes to Utils.call, and true
				// stops the WebView from loading the link. Any other URL gets the default
				// WebViewClient answer, false, so the WebView loads it itself.
				boolean isProcessed = true;
				if (url.startsWith("tel:")) {
					String telNo = url.replace("tel:", "");
					Utils.call(NoteActivity.this, telNo);
				} else {
					isProcessed = super.shouldOverrideUrlLoading(view, url);
				}
				return isProcessed;
			}
		});
		
		mWvAgreement.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWvAgreement.getSettings().setJavaScriptEnabled(true);
		mWvAgreement.getSettings().setLoadWithOverviewMode(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While there is history, back only pops one page and consumes the key; with no
			// history the activity finishes.
			if (mWvAgreement.canGoBack()) {
				mWvAgreement.goBack(); // goBack()表示返回WebView的上一页面
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
