package com.zalneno.community;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.zalneno.community.register.FastLoginActivity;
import com.zalneno.community.widget.BaseWebView;
import com.zalneno.community.widget.MyWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：VIP特权介绍
 * */
public class IntroduceVIPActivity extends BaseActivity {
	private MyWebView myWebView;
	private BaseWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce_vip);
		myWebView = (MyWebView) this.findViewById(R.id.webView);
		
		webView = myWebView.getBaseWebView();
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				
				// Matching on the lowercased copy makes the scheme check case-insensitive, while
				// any ordinary URL is loaded as given.
				String str = url.toLowerCase();
				
				if (str.startsWith("linkregister://")) {//注册
					Map<String, String> sendMap = new HashMap<String, String>();
					sendMap.put("who", "vip");
					// The "who"="vip" extra tells the room selection screen which flow opened it.
					Utils.gotoActivity(IntroduceVIPActivity.this, AddRoomSelectActivity.class, false, sendMap);
				}else if (str.startsWith("linklogin://")) {//登录
					Utils.gotoActivity(IntroduceVIPActivity.this, FastLoginActivity.class, false, null);
				}else {
					view.loadUrl(url);
					return true;
				}
				// Custom schemes are consumed here so the WebView never tries to load them.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Turns automatic image loading on if it is off, so the page shows its images.
				if (!webView.getSettings().getLoadsImagesAutomatically()) {
					webView.getSettings().setLoadsImagesAutomatically(true);
				}
				callJS();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On a load error the view is replaced with an empty HTML document.
				webView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
						null);
			}
		});
	}
	
	/**调取JS方法**/
	private void callJS() {
		String value ;
		if (Utils.getIsLogion(this)) {//已登录
			value = "1";
		} else {//未登录
			value = "0";
		}
		String useNo = Utils.getUserNo(this);
		// Builds showLogin(1 or 0, user number), with the user number inserted as raw text into
		// the script.
		String jsContent = "javascript:showLogin(" + value + "," + useNo
				+ ")";
		webView.loadUrl(jsContent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reloading on every onStart means that after a return from login the page reloads, and
		// callJS sends the updated state.
		webView.loadUrl(Consts.RESOURCES_URL + "/userDeal/userDeal.jsp");
	}
}
