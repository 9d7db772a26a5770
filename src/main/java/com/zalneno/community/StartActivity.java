package com.zalneno.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.entity.Notice;
import com.zalneno.community.entity.Shop;
import com.zalneno.community.paycost.general.GeneralMainActivity;
import com.zalneno.community.redenvelope.RedEnvelopeNoteActivity;
import com.zalneno.community.redenvelope.RobRedEnvelopeActivity;
import com.zalneno.community.service.HomeHtmlDownloadService;
import com.zalneno.httprequesttools.HttpCallback;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * isActDoods and goodsNo are set in linkServer before a shop lookup and read back in
 * skipShopOrGoods when the reply arrives. actNo is kept in the same way for the red envelope
 * reply.
 */
public class StartActivity extends BaseActivity {
	private WebView mWvStart;
	private Handler mHandler;
	/**
	 * Set to true once a linkserver link is handled, so that the four-second timer thread skips
	 * its own jump to the main screen.
	 */
	private boolean isJumpMain = false;
	
	// 作用：是商铺详情跳转还是商品详情跳转
	private String isActDoods = "";
	
	// 作用：商品详情界面需要传递的goodsNo
	private String goodsNo;
	
	// 作用：红包界面参数
	private String actNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 首页Dialog是否第一次弹出
		MyApplication.isActivityDialogHome = true;
		// 商铺列表Dialog是否第一次弹出
		MyApplication.isActivityDialogShop = true;
		// 服务内Dialog是否第一次弹出
		MyApplication.isActivityDialogNei = true;
		setContentView(R.layout.activity_start);
		// The handler is built before the web view loads, because any link the page triggers may
		// call a Business method that posts its reply to mHandler.
		initHnadler();
		initView();
		// Fallback timer: after 4000 ms on a background thread it goes to MainFragmentActivity
		// unless a link was handled in the meantime. An interrupt skips the jump entirely.
		new Thread(){
			@Override
			public void run() {
				try {
					sleep(4000);
					if(!isJumpMain) {
						Utils.gotoActivity(StartActivity.this, MainFragmentActivity.class, true, null);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		}.start();
		
		// Builds the version query for the home page HTML from Consts.PUBLIC_URL, with a fixed
		// merId path segment.
		String url = Consts.PUBLIC_URL + "/v1/sqjrVersion/merId/" + "049053160121003" + "/appType/android/indexVersion";
		Business.okHttpRequest(this, Consts.OkHttpType.GET, url, null, null, new HttpCallback(){

			@Override
			public void onSuccess(int successCode, String result) {
				super.onSuccess(successCode, result);
				
				try {
					JSONObject jsonData = new JSONObject(result);
					// Strips every backslash from the address, so a value "a\b" becomes "ab".
					// getString throws JSONException when "fileAddress" is absent, and the catch
					// below then skips both the download and the saved URL.
					final String fileAddress = jsonData.getString("fileAddress").replace("\\", "");
					if(jsonData!=null){
						// The stored version defaults to "0" when nothing has been saved yet. Any
						// server version that differs, newer or not, starts a fresh download.
						String homeHtmlVersions = getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("home_html_versions", "0");
						if(!homeHtmlVersions.equals(jsonData.getString("version"))){
							// 启动首页页面下载服务
							Intent intent = new Intent();
							intent.putExtra("downloadUrl", fileAddress);
							intent.putExtra("version", jsonData.getString("version"));
							intent.setClass(StartActivity.this, HomeHtmlDownloadService.class);
							startService(intent);
						}
						// The address is saved whether or not the version changed, so
						// home_html_url always holds the latest server value.
						Utils.setCfg(StartActivity.this, "user_info", "home_html_url", fileAddress);
					}
				} catch (JSONException e) {
					// Malformed JSON is only printed. The splash screen and its timer carry on
					// unchanged.
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				// A failed version request does nothing beyond the base callback. The stored
				// version and URL stay as they were.
				super.onFailure(errorCode, msg);
			}
			
			
		});
		
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(){
		mWvStart = findViewById(R.id.start_wv_start);
		WebSettings settings = mWvStart.getSettings();
		// File URLs may not read other files or other origins, while JavaScript stays on for the
		// splash page.
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true); 
		settings.setLoadWithOverviewMode(true); 
		settings.setSupportZoom(false);
		
		mWvStart.loadUrl(Consts.START_URL);
		mWvStart.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
				// The URL is decoded before matching, so a percent-encoded link is recognised too,
				// and the values placed in the map arrive already decoded.
				String req = URLDecoder.decode(url);
				System.out.println(">>>>>>>>>>>url>"+req);
				if(req.contains("linkserver://")){
					isJumpMain=true;
					HashMap<String, String> saveMap = saveMap(req.replace("linkserver://", ""));
					linkServer(saveMap);
				}else{
					// Any other URL is loaded in the same WebView, and returning true tells the
					// WebView the load has been handled here.
					view.loadUrl(url);
				}
				return true;
			}
		});
	}
	
	private void linkServer(HashMap<String, String> saveMap){
		String channelType = "";
		// Accepts the key as "channelType" first and falls back to "channeltype". If both are
		// empty, nothing opens.
		if(TextUtils.isEmpty(saveMap.get("channelType"))){
			channelType = saveMap.get("channeltype");
		}else{
			channelType = saveMap.get("channelType");
		}
		
		if(!TextUtils.isEmpty(channelType)){
			if("http".equals(channelType)){
				// An "http" channel passes the whole map on to WebUrlShowActivity.
				Utils.gotoActivity(this, WebUrlShowActivity.class, false, saveMap);
			}else{
				// Values other than 1 to 7 match no case and open nothing.
				switch (Integer.parseInt(channelType)) {
				case 1://社区晒单_贴子
					// Every numbered route except 2 and 3 checks login first. Without login, the
					// main screen opens instead.
					if(Utils.getIsLogion(this)){
						Map<String, String> map = new HashMap<String, String>();
						map.put("activityName", "PostDetailActivity");
						map.put("bbsNo", saveMap.get("url"));
						map.put("isStart", "StartActivity");
						Utils.gotoActivity(StartActivity.this, PostDetailActivity.class, false, map);
					}else{
						Utils.gotoActivity(StartActivity.this, MainFragmentActivity.class, true, null);
					}
					break;
				case 2://商铺详情
					isActDoods = "shopDetails";
					loadShopDetail(saveMap.get("url"));
					break;
				case 3://商品详情
					isActDoods = "goodsDetails";
					// For goods, "url" holds "shopNo,goodsNo". For example, "S01,G09" stores
					// goodsNo "G09" and looks up shop "S01".
					String[] split = saveMap.get("url").split(",");
					goodsNo = split[1];
					loadShopDetail(split[0]);
					break;
				case 4://红包消息
					if(Utils.getIsLogion(this)){
						// actNo is kept because the ACTIVITY_TYPE_SUCCESS reply must pass it on to
						// the red envelope screens.
						actNo = saveMap.get("url");
						Business.getActivityType(StartActivity.this, mHandler, actNo);
					}else{
						Utils.gotoActivity(StartActivity.this, MainFragmentActivity.class, true, null);
					}
					
					
					break;
				case 5://通知消息
					if(Utils.getIsLogion(this)){
						loadNoticeDetials(saveMap.get("url"));
					}else{
						Utils.gotoActivity(StartActivity.this, MainFragmentActivity.class, true, null);
					}
					break;
				case 6://公共消息
					if(Utils.getIsLogion(this)){
						// NoticeActivity opens only when Utils.gotoSetCommunity returns false.
						if(!Utils.gotoSetCommunity(StartActivity.this)){
							Map<String, String> map = new HashMap<String, String>();
							map.put("isStart", "StartActivity");
							Utils.gotoActivity(StartActivity.this, NoticeActivity.class, false, map);
						}
					}else{
						Utils.gotoActivity(StartActivity.this, MainFragmentActivity.class, true, null);
					}
					break;
				case 7://物管账单信息
					if(Utils.getIsLogion(this)){
						Map<String, String> map = new HashMap<String, String>();
						map.put("isStart", "StartActivity");
						Utils.gotoActivity(StartActivity.this, GeneralMainActivity.class, false, map);
					}else{
						Utils.gotoActivity(StartActivity.this, MainFragmentActivity.class, true, null);
					}
					break;
				}
			}
		}
	}
	
	/**
	 * The result comes back on mHandler as GET_ONE_SHOP_INFO_SUCCESS or GET_ONE_SHOP_INFO_FAILED.
	 */
	private void loadShopDetail(String shopNo) {
		// shopNo     商铺No
		Business.getOneShopInfo(this, mHandler, shopNo);		
	}
	
	/**
	 * The result comes back on mHandler as GET_NOTICE_DETAIL_SUCCESS or GET_NOTICE_DETAIL_FAIL.
	 */
	private void loadNoticeDetials(String noticeNo) {
		// noticeNo     通知No
		Business.getNoticeDetailByNo(this, mHandler, noticeNo);		
	}
	
	/**
	 * 
	 * @Title skipShopOrGoods
	 * @param @param shopMap 商铺跳转方法
	 * @return void  返回类型
	 */
	private void skipShopOrGoods(Map<String, String> shopMap){
		// Only "goodsDetails" opens goods detail, which also carries goodsNo. Any other value,
		// including the initial empty string, opens shop detail with FLAG_ACTIVITY_NO_USER_ACTION.
		if("goodsDetails".equals(isActDoods)) {
			Intent intent = new Intent(this, GoodsDetailActivity.class);
			intent.putExtra("shop", new Shop(shopMap));
			intent.putExtra("goodsNo", goodsNo);
			intent.putExtra("isStart", "StartActivity");
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, ShopDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("shop", new Shop(shopMap));
			intent.putExtra("isStart", "StartActivity");
			startActivity(intent);			
		}
	}
	private void initHnadler() {
		// Created in onCreate, so this Handler is bound to the main thread's looper and its
		// replies update the UI there.
		mHandler = new Handler() {
			public void handleMessage(Message poMsg) {
				switch (poMsg.what) {
				case MsgTypes.ACTIVITY_TYPE_SUCCESS:
					@SuppressWarnings("unchecked")
					HashMap<String, String> activityTypeMap = (HashMap<String, String>) poMsg.obj;
					if (activityTypeMap != null) {
						String mActivityNo = activityTypeMap.get("no");
						// An empty or "0" activity number opens the grab-envelope screen. Any
						// other value is passed on as bbsNo, together with userNo, to the envelope
						// note screen.
						if (TextUtils.isEmpty(mActivityNo) || "0".equals(mActivityNo)) {
							
							HashMap<String, String> Map = new HashMap<String, String>();
							Map.put("actNo", actNo);
							Map.put("isStart", "StartActivity");
							Utils.gotoActivity(StartActivity.this, RobRedEnvelopeActivity.class, false, Map);

						} else {
							HashMap<String, String> Map = new HashMap<String, String>();
							Map.put("actNo", actNo);
							Map.put("bbsNo", mActivityNo);
							Map.put("userNo", activityTypeMap.get("userNo"));
							Map.put("isStart", "StartActivity");
							Utils.gotoActivity(StartActivity.this, RedEnvelopeNoteActivity.class, false, Map);
						}
					}else{
						Utils.gotoActivity(StartActivity.this, MainFragmentActivity.class, true, null);
					}
					break;
				case MsgTypes.ACTIVITY_TYPE_FAILED:
					Utils.gotoActivity(StartActivity.this, MainFragmentActivity.class, true, null);
					break;
				case MsgTypes.GET_ONE_SHOP_INFO_SUCCESS:
					Map<String, String> shopMap = (Map<String, String>) poMsg.obj;
					if(shopMap!=null){
						// Shop status "2" sends the user to the main screen. Shop type "0" opens
						// without login, and every other shop type needs login first.
						if("2".equals(shopMap.get("shopStatus"))){
							Utils.gotoActivity(StartActivity.this, MainFragmentActivity.class, true, null);
						}else{
							if("0".equals(shopMap.get("shopType"))){
								skipShopOrGoods(shopMap);
								
							}else{
								if(Utils.getIsLogion(StartActivity.this)){
									skipShopOrGoods(shopMap);
								}else{
									Utils.gotoActivity(StartActivity.this, MainFragmentActivity.class, true, null);
								}
							}
						}
					}else{
						Utils.gotoActivity(StartActivity.this, MainFragmentActivity.class, true, null);
					}
					break;
				case MsgTypes.GET_ONE_SHOP_INFO_FAILED:
					Utils.gotoActivity(StartActivity.this, MainFragmentActivity.class, true, null);
					break;
				case MsgTypes.GET_NOTICE_DETAIL_SUCCESS:
					Map<String, Object> noticeMap = (Map<String, Object>) poMsg.obj;
					if(noticeMap!=null){
						String status = (String) noticeMap.get("status");
						// Status "0" means the notice was deleted. The user sees a one-second
						// toast and is sent to the main screen.
						if("0".equals(status)){
							CustomToast.showToast(StartActivity.this, "此通知已经被删除", 1000);
							Utils.gotoActivity(StartActivity.this, MainFragmentActivity.class, true, null);
						}else{
							Intent intent = new Intent(StartActivity.this, NoticeDetailActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("notice", new Notice(noticeMap));
							intent.putExtra("isStart", "StartActivity");
							startActivity(intent);		
						}
					}else{
						Utils.gotoActivity(StartActivity.this, MainFragmentActivity.class, true, null);
					}
					break;
				case MsgTypes.GET_NOTICE_DETAIL_FAIL:
					Utils.gotoActivity(StartActivity.this, MainFragmentActivity.class, true, null);
					break;
				
				}
			}
		};
	}
	
	/**
	 * @Description: 把url封装成HashMap
	 * @param @param urlPath url路径
	 * @return  HashMap<String,String> 返回所有参数
	 */
	private HashMap<String, String> saveMap(String urlPath) {
		// Splits on "&", then on the first "=" in each pair, so "a=b=c" gives a -> "b=c". A later
		// duplicate key overwrites an earlier one. A pair without "=" is skipped. An empty path
		// gives a map holding only isStart, which is put last so it always wins.
		HashMap<String, String> map = new HashMap<>();
		String[] split = null;
		if (!TextUtils.isEmpty(urlPath)) {
			split = urlPath.split("&");
		}
		for (int i = 0; split != null && i < split.length; i++) {
			if (split[i].indexOf("=") < 0) {
				continue;
			}
			map.put(split[i].substring(0, split[i].indexOf("=")), split[i].substring(split[i].indexOf("=") + 1, split[i].length()));
		}
		map.put("isStart", "StartActivity");
		return map;
	}

}
