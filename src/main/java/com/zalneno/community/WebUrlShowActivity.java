package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.entity.Shop;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebUrlShowActivity extends BaseActivity {

	private Handler mHandler;
	private WebView mWebView;
	private String htmlUrl = "";
	/**
	 * Set from the link just before the shop request, so the handler can still pass it on when the
	 * shop info arrives.
	 */
	private String goodsNo;
	private ProgressDialog moProgressLoading;
	/**
	 * When this equals "StartActivity", the back key opens MainFragmentActivity instead of only
	 * finishing.
	 */
	private String isStart;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);
		htmlUrl = getIntent().getStringExtra("url");
		if(TextUtils.isEmpty(htmlUrl)){
			htmlUrl = getIntent().getStringExtra("no");
		}
		isStart = getIntent().getStringExtra("isStart");
		System.out.println(">>>>>>>>>htmlUrl>"+htmlUrl);
		 // setHandler runs before initView, so mHandler is already set when the WebView client can
		 // first hand it to Business.
		 setHandler();
		 initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {

		mWebView = (WebView) findViewById(R.id.note_wv_agreement);
		titleText = (TextView) findViewById(R.id.titleText);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setUseWideViewPort(true);  
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(false);
		
		mWebView.loadUrl(URLDecoder.decode(htmlUrl));

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlPath) {

				if(urlPath.contains("linkserver://")){
					String url = urlPath.replace("linkserver://","");
					if("1".equals(saveMap(url).get("sourceType"))){
						showProgressDialog();
						goodsNo = saveMap(url).get("goodsNo");
						Business.getOneShopInfo(WebUrlShowActivity.this,mHandler,saveMap(url).get("shopNo"));
					}else if("2".equals(saveMap(url).get("sourceType"))){
						MyApplication.isRedBagFlag = true;

						// isOn stays true only when no MainFragmentActivity is in the list; in
						// that case a new one is started after the others are finished.
						boolean isOn = true;
						List<Activity> aList = MyApplication.getInstance().getActivityList();
						String mainname = "com.zalneno.community.MainFragmentActivity";
						for(Activity a:aList){
							String name = a.getComponentName().getClassName();
							if(!mainname.equals(name)){
								a.finish();
							}else{
								isOn = false;
							}
						}
						if(isOn){
							Utils.gotoActivity(WebUrlShowActivity.this, MainFragmentActivity.class, true, null);
						}
					}
				}else {
					view.loadUrl(urlPath);
				}
				// Returning true for every URL stops the WebView from navigating on its own, so
				// ordinary pages load only through the explicit loadUrl call.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgressDialog();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressDialogFinish();
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleText.setText(title);
			}
		});
	}
	
	private void setHandler() {
		mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// A null map closes the dialog but opens nothing.
					case MsgTypes.GET_ONE_SHOP_INFO_SUCCESS: // 店铺信息获取成功
						progressDialogFinish();
						Map<String, String> shopMap = (Map<String, String>) msg.obj;
						if(shopMap != null){
							Intent intent = new Intent(WebUrlShowActivity.this, GoodsDetailActivity.class);
							intent.putExtra("shop", new Shop(shopMap));
							intent.putExtra("goodsNo", goodsNo);
							startActivity(intent);
						}
						break;
						case MsgTypes.GET_ONE_SHOP_INFO_FAILED: // 店铺信息获取失败
							progressDialogFinish();
							CustomToast.showToast(WebUrlShowActivity.this, (String) msg.obj , 1000);
							break;
					default:
				}
			}
		};
	}

	private HashMap<String, String> saveMap(String url) {
		HashMap<String , String> hashMap = new HashMap<String, String>();
		String [] urlArray ;
		// Splits on "&" and then at the first "=" of each piece. Pieces without "=" are skipped,
		// and a later duplicate key overwrites an earlier one: "a=1&b&a=2=3" gives {a="2=3"}.
		if(!TextUtils.isEmpty(url) || url.contains("&")){
			if(!TextUtils.isEmpty(url)){
				urlArray = url.split("&");
			}else{
				urlArray = null;
			}
			for(int i=0; urlArray != null && i < urlArray.length; i++){
				if(urlArray[i].indexOf("=") < 0){
					continue;
				}
				hashMap.put(urlArray[i].substring(0,urlArray[i].indexOf("=")), urlArray[i].substring(urlArray[i].indexOf("=") + 1,urlArray[i].length()));
			}
		}
		return hashMap;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back key: with isStart "StartActivity" it opens the main screen and consumes the key;
		// otherwise it finishes and still passes the key to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if("StartActivity".equals(isStart)){
				Utils.gotoActivity(this, MainFragmentActivity.class, true, null);
				return true;
			}
			finish();
		}


		return super.onKeyDown(keyCode, event);
	}

	private void showProgressDialog() {
		// A new dialog is created only when none is showing, so page-start and shop-request calls
		// do not stack dialogs.
		if (moProgressLoading == null || !moProgressLoading.isShowing()) {

			moProgressLoading = ProgressDialog.show(this, null, "正在加载数据");
		}
	}

	private void progressDialogFinish() {
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			// Clearing the field lets the next showProgressDialog create a fresh dialog.
			moProgressLoading = null;
		}
	}
}
