/*
 * Lets the user pick one of four payment channels for an order described by the launching Intent's
 * extras, posts the choice to the order server, then hands the server's reply to the matching
 * payment SDK. The chosen channel lives in mPayType: the row click listeners set it, and the
 * request body, the request callback, onActivityResult and the rest of the flow read it. Channel 2
 * first shows a confirm dialog whose handler message -100 calls startPay. Channel 3 reports back
 * through an EventBus string rather than an activity result. The handled outcomes open
 * GeneralPayDetailActivity, keyed by the "no" extra.
 */
package com.zalneno.community.paycost.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.Utils;
import com.zalneno.httprequesttools.HttpCallback;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线支付
 *
 */
public class GeneralPayOnlinePaymentActivity extends BaseActivity {

	private Context mContext;
	
	private Button mBtnOk;
	private ImageView mIvWeixin;
	private ImageView mIvZhifubao;
	private ImageView mIvQilu;
	private ImageView mIvYinlian;
	private LinearLayout mLlWeixin;
	private LinearLayout mLlZhifubao;
	private LinearLayout mLlQilu;
	private LinearLayout mLlYinlian;
	private TextView mTvWeixin;
	private TextView mTvZhifubao;
	private TextView mTvQilu;
	private TextView mTvYinlian;
	private TextView mTvAmount;
	/**
	 * Set to 1 in onCreate, so the first row's channel is the default. It is sent to the server as
	 * text in payWay, e.g. 3 becomes "3".
	 */
	private int mPayType;	// 1.启鹭支付  2.银联支付  3.微信支付  4.支付宝支付 
	/**
	 * Passed to the confirm dialog together with -100, the only what value its handleMessage acts
	 * on.
	 */
	private Handler mHandler;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy. Between those calls it launches
	 * channel 3 payments.
	 */
	private IWXAPI mWeChatApi;
	
	/**
	 * Stays null until showProgressDialog runs. progressDialogFinish sets it back to null only
	 * after dismissing a dialog that is showing.
	 */
	private ProgressDialog moProgressLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_payment);
		mContext = GeneralPayOnlinePaymentActivity.this;
		// Registration lets onEventMainThread receive the channel 3 result strings; onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
		mWeChatApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
		mWeChatApi.registerApp("YOUR_WECHAT_APP_ID");
		mPayType = 1;
		setHandler();
		// Views must be looked up before setListener, which attaches listeners to these fields and
		// would otherwise hit nulls.
		initView();
		setListener();
	}

	private void setHandler() {
		// Only what = -100 does anything, and it comes from the channel 2 notice dialog.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -100:
					startPay();
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void setListener() {
		// Each row listener paints its own label orange with a checked radio image, resets the
		// other three to dark grey and unchecked, then stores its channel number. Keeping all four
		// in step is what makes the rows behave as one radio group.
		mLlQilu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTvQilu.setTextColor(Color.parseColor("#ff6c00"));
				mIvQilu.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_true));
				mTvYinlian.setTextColor(Color.parseColor("#222222"));
				mIvYinlian.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
				mTvZhifubao.setTextColor(Color.parseColor("#222222"));
				mIvZhifubao.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
				mTvWeixin.setTextColor(Color.parseColor("#222222"));
				mIvWeixin.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
				mPayType = 1;
			}
		});
		mLlYinlian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTvYinlian.setTextColor(Color.parseColor("#ff6c00"));
				mIvYinlian.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_true));
				mTvQilu.setTextColor(Color.parseColor("#222222"));
				mIvQilu.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
				mTvZhifubao.setTextColor(Color.parseColor("#222222"));
				mIvZhifubao.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
				mTvWeixin.setTextColor(Color.parseColor("#222222"));
				mIvWeixin.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
				mPayType = 2;
			}
		});
		mLlWeixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTvWeixin.setTextColor(Color.parseColor("#ff6c00"));
				mIvWeixin.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_true));
				mTvQilu.setTextColor(Color.parseColor("#222222"));
				mIvQilu.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
				mTvYinlian.setTextColor(Color.parseColor("#222222"));
				mIvYinlian.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
				mTvZhifubao.setTextColor(Color.parseColor("#222222"));
				mIvZhifubao.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
				mPayType = 3;
			}
		});
		// initView disables this layout from the start.
		mLlZhifubao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTvZhifubao.setTextColor(Color.parseColor("#ff6c00"));
				mIvZhifubao.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_true));
				mTvQilu.setTextColor(Color.parseColor("#222222"));
				mIvQilu.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
				mTvYinlian.setTextColor(Color.parseColor("#222222"));
				mIvYinlian.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
				mTvWeixin.setTextColor(Color.parseColor("#222222"));
				mIvWeixin.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
				mPayType = 4;
			}
		});
		// Does nothing when Utils.isFastDoubleClick returns true. Channels 1 and 3 request at
		// once; channel 2 shows a notice whose confirmation reaches startPay through mHandler with
		// -100; any other value does nothing.
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utils.isFastDoubleClick()){
					switch (mPayType) {
					case 1:
						startPay();	// 请求服务器并调用支付SDK
						break;
					case 2:
						String tipStr = "您将进入银联在线支付页面，如在支付过程中遇到任何问题请致电银联客服(95516)或致电您的银行卡的发卡行";
						Utils.alertInfoDialog(GeneralPayOnlinePaymentActivity.this, mHandler, tipStr, -100);
						break;
					case 3:
						startPay();		// 请求服务器并调用支付SDK
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * Shows the loading dialog, then posts the pay-status request as JSON. The URL embeds the user
	 * number and the orderNo extra. The body repeats them along with the payAmt extra, the
	 * channel, the educationalId extra as submerId, and a nested map of WeChat parameters that is
	 * sent for every channel.
	 */
	private void startPay() {
		showProgressDialog("正在加载...");
		final String orderNo = getIntent().getStringExtra("orderNo");
		final String amount = getIntent().getStringExtra("payAmt");
		String url = Consts.URL_HTTP_SQJRORDER + "/v1/sqjrorder" + 
				"/user/" + Utils.getUserNo(mContext) + "/order/" + orderNo + "/status/pay";
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("orderKind", "1");
		map.put("orderNo", orderNo);
		map.put("payAmt", amount);
		map.put("payWay", mPayType + "");
		map.put("submerId", getIntent().getStringExtra("educationalId"));
		map.put("userNo", Utils.getUserNo(mContext));
		
		Map<String, String> wechatPayParam = new HashMap<String, String>();
		wechatPayParam.put("sub_appid", "YOUR_WECHAT_APP_ID");
		wechatPayParam.put("sub_mch_id", "YOUR_WECHAT_MCH_ID");
		wechatPayParam.put("trade_type", "APP");
		map.put("wechatPayParam", wechatPayParam);
		
		Business.okHttpRequest(mContext, Consts.OkHttpType.POSTJSON, url, map, null, new HttpCallback(){
			@Override
			public void onSuccess(int successCode, String result) {
				super.onSuccess(successCode, result);
				progressDialogFinish();
				// mPayType is read when the reply arrives, not when the request was sent, so the
				// current selection decides which SDK is started.
				switch (mPayType) {
				case 1:
					try {
						// Channel 1 needs a non-empty payTime in the reply, which is passed on
						// with the order number, amount and educationalName extra. A missing key
						// throws JSONException, which is only printed, so the user just sees the
						// dialog close.
						JSONObject money = new JSONObject(result);
						String pay_time = money.getString("payTime");
						if(!TextUtils.isEmpty(pay_time)){
							Utils.startFenrevexSDK(GeneralPayOnlinePaymentActivity.this, 
									orderNo, amount, pay_time, getIntent().getStringExtra("educationalName"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						// Channel 2 starts the UnionPay assistant with the reply's tn field; its
						// result comes back through onActivityResult as the pay_result extra.
						JSONObject money = new JSONObject(result);
						String tn = money.getString("tn");
						if(!TextUtils.isEmpty(tn)){
							UPPayAssistEx.startPay(GeneralPayOnlinePaymentActivity.this, null, null, tn, "00");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 3:
					try {
						// Channel 3 hands the whole reply object to Utils.startWeChatPaySDK; its
						// outcome arrives later in onEventMainThread.
						JSONObject jsonObj = new JSONObject(result);
						Utils.startWeChatPaySDK(mContext, mWeChatApi, jsonObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				progressDialogFinish();
				try {
					// The failure text is parsed as JSON, and its rtnMsg is shown for one second.
					// Any other text shows nothing beyond the closed dialog.
					JSONObject jsonObj = new JSONObject(msg);
					CustomToast.showToast(mContext, jsonObj.getString("rtnMsg"), 1000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initView() {
		mTvAmount = (TextView) findViewById(R.id.pay_online_tv_amount);
		String amount = getIntent().getStringExtra("payAmt");
		// A missing or empty payAmt leaves only "¥"; otherwise "12.50" is shown as "¥ 12.50".
		if(TextUtils.isEmpty(amount)){
			mTvAmount.setText("¥");
		} else {
			mTvAmount.setText("¥ " + amount);
		}
		mLlQilu = (LinearLayout) findViewById(R.id.pay_online_ll_qilu);
		mLlYinlian = (LinearLayout) findViewById(R.id.pay_online_ll_yinlian);
		mLlZhifubao = (LinearLayout) findViewById(R.id.pay_online_ll_zhifubao);
		mLlWeixin = (LinearLayout) findViewById(R.id.pay_online_ll_weixin);
		mTvQilu = (TextView) findViewById(R.id.pay_online_tv_qilu);
		mTvYinlian = (TextView) findViewById(R.id.pay_online_tv_yinlian);
		mTvZhifubao = (TextView) findViewById(R.id.pay_online_tv_zhifubao);
		mTvWeixin = (TextView) findViewById(R.id.pay_online_tv_weixin);
		mIvQilu = (ImageView) findViewById(R.id.pay_online_iv_qilu);
		mIvYinlian = (ImageView) findViewById(R.id.pay_online_iv_yinlian);
		mIvZhifubao = (ImageView) findViewById(R.id.pay_online_iv_zhifubao);
		mIvWeixin = (ImageView) findViewById(R.id.pay_online_iv_weixin);
		mBtnOk = (Button) findViewById(R.id.pay_online_btn_ok);
		mLlZhifubao.setEnabled(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null){
			Map<String,String> sendMap;
			sendMap = new HashMap<String, String>();
			// The detail screen is keyed by the "no" extra, not by orderNo.
			sendMap.put("educationalPaymentRecId", getIntent().getStringExtra("no"));
			if(1 == mPayType){
				// Channel 1 only accepts RESULT_OK with request code 8008, then reads the result
				// extra as JSON.
				if(resultCode == RESULT_OK && requestCode == 8008){
					String result = data.getExtras().getString("result");
					try {
						JSONObject jsonObj = new JSONObject(result);
						String orderState = jsonObj.getString("orderState");
						// Only orderState 50, 90, 91 or 99 navigates away. Other states, or a
						// non-numeric state that makes parseInt throw into the broad catch, leave
						// the screen open.
						switch (Integer.parseInt(orderState)) {
						case 50:
						case 90:
						case 91:
						case 99:
							Utils.gotoActivity(this, GeneralPayDetailActivity.class, true, sendMap);
							break;
						default:
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if(2 == mPayType){
				// Channel 2 navigates the same way for success, fail and cancel, comparing the
				// text case-insensitively. Any other value stays here.
				String res = data.getExtras().getString("pay_result");
				if("success".equalsIgnoreCase(res)){
					Utils.gotoActivity(this, GeneralPayDetailActivity.class, true, sendMap);
				} else if("fail".equalsIgnoreCase(res)){
					Utils.gotoActivity(this, GeneralPayDetailActivity.class, true, sendMap);
				} else if("cancel".equalsIgnoreCase(res)){
					Utils.gotoActivity(this, GeneralPayDetailActivity.class, true, sendMap);
				}
			}
		}
	}
	
	/**
	 * Receives posted strings on the main thread and handles only those containing
	 * WeChatPayErrCode. It parses the second colon-separated piece, e.g. "WeChatPayErrCode:-2"
	 * gives -2, and codes 0, -1 and -2 all open the detail screen.
	 */
	public void onEventMainThread(String strMsg) {
		if(!TextUtils.isEmpty(strMsg) && strMsg.contains("WeChatPayErrCode")){
			switch (Integer.parseInt(strMsg.split(":")[1])) {
			case 0:
			case -1:
			case -2:
				Map<String,String> sendMap;
				sendMap = new HashMap<String, String>();
				sendMap.put("educationalPaymentRecId", getIntent().getStringExtra("no"));
				Utils.gotoActivity(this, GeneralPayDetailActivity.class, true, sendMap);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, so even a handled back press is not reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// who 为 "1" 时返回到缴费详情界面，否则直接关闭
			if("1".equals(getIntent().getStringExtra("who"))){
				Map<String,String> sendMap;
				sendMap = new HashMap<String, String>();
				sendMap.put("educationalPaymentRecId", getIntent().getStringExtra("no"));
				Utils.gotoActivity(this, GeneralPayDetailActivity.class, true, sendMap);
			} else {
				finish();
			}
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Undoes what onCreate set up: it dismisses any dialog still showing and detaches from
		// EventBus and the WeChat API.
		super.onDestroy();
		progressDialogFinish();
		EventBus.getDefault().unregister(this);
		mWeChatApi.unregisterApp();
	}

	/**
	 * Does nothing unless a dialog is showing, which lets both request callbacks and onDestroy
	 * call it.
	 */
	private void progressDialogFinish() {
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	private void showProgressDialog(String strMessage) {
		// Shows an untitled dialog. The request callbacks or onDestroy dismiss it.
		moProgressLoading = ProgressDialog.show(GeneralPayOnlinePaymentActivity.this, null, strMessage);
	}
}
