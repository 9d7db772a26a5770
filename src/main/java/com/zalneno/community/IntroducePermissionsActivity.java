/*
 * Opens a fixed web page in a WebView with file-URL cross access disabled, keeps link navigation
 * inside the view and prefers cached copies over the network.
 */
package com.zalneno.community;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class IntroducePermissionsActivity extends BaseActivity {
	private WebView mWvAgreement;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);
		mWvAgreement = (WebView) findViewById(R.id.note_wv_agreement);
		WebSettings settings = mWvAgreement.getSettings();
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		mWvAgreement.loadUrl("http://www.baidu.com");
        // The client is attached after loadUrl, so it takes effect for the links the user taps
        // later.
        mWvAgreement.setWebViewClient(new WebViewClient() {
        	//点击网页里面的链接仍在当前的webview里跳转
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	view.loadUrl(url);
                // Returning true after loading the URL ourselves stops the WebView from handing it
                // off elsewhere.
                return true;
            }
        });
        /**缓存**/
        mWvAgreement.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}
}
