/*
 * Lets the user pay an education fee through the UnionPay plugin. It reads the order and amount
 * from the launching intent and shows the amount. On confirm, it either reuses a transaction
 * number passed in as "txnNo" or asks the order server for a new one with startPay. The plugin's
 * result comes back in onActivityResult. Every outcome, and back when "who" is "1", opens the
 * detail screen for the record id given in the "no" extra.
 */
package com.zalneno.community.paycost.education;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.Utils;
import com.zalneno.httprequesttools.HttpCallback;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EducationPayOnlinePaymentActivity extends BaseActivity {

	private Context 				mContext;
	private Handler 				mHandler;
	private TextView 				mTvAmount;
	private Button 					mBtnOk;
	private String 					mTn;
	private ProgressDialog 			moProgressLoading;	// 等待提示框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_payment);
		this.mContext = this;
		setHandler();
		initView();
		setListener();
		getSendData();
	}
	
	
	
	private void getSendData(){
		// A "txnNo" that is absent, empty or the literal "null" is reset to null. That sends the
		// click to the server request instead of straight to the plugin.
		mTn = getIntent().getStringExtra("txnNo");
		if (TextUtils.isEmpty(mTn) || "null".equals(mTn)) {
			mTn = null;
		}
	}
	
	private void setHandler(){
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				}
			}
		};
	}
	
	private void setListener(){
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					
					// With no transaction number, the order number, amount and "educationalID"
					// come from the intent and go to the order server. Otherwise the existing
					// number goes straight to UPPayAssistEx.startPay.
					if (TextUtils.isEmpty(mTn)) {
						String orderId = getIntent().getStringExtra("orderNo");
						String amount = getIntent().getStringExtra("payAmt");
						String educationalId = getIntent().getStringExtra("educationalID");
						startPay(orderId, amount, educationalId);
					}else {
						UPPayAssistEx.startPay(mContext, null, null, mTn, "00");
					}
				}
			}
		});
	}
	
	/**
	 * Asks the order server to pay the new order by UnionPay (payWay 2), as the general payment
	 * screen does, and hands the answer's tn to the UnionPay plugin.
	 */
	private void startPay(String orderNo, String amount, String educationalId) {
		showProgressDialog("正在加载...");
		// The path is built from the logged-in user number and the order number. A null order
		// extra is placed in the URL as the text "null".
		String url = Consts.URL_HTTP_SQJRORDER + "/v1/sqjrorder" +
				"/user/" + Utils.getUserNo(mContext) + "/order/" + orderNo + "/status/pay";
		HashMap<String,Object> map = new HashMap<String, Object>();
		// The body repeats the user and order numbers alongside the fixed orderKind and payWay
		// values. submerId takes the education record's id.
		map.put("orderKind", "1");
		map.put("orderNo", orderNo);
		map.put("payAmt", amount);
		map.put("payWay", "2");
		map.put("submerId", educationalId);
		map.put("userNo", Utils.getUserNo(mContext));
		Business.okHttpRequest(mContext, Consts.OkHttpType.POSTJSON, url, map, null, new HttpCallback(){
			@Override
			public void onSuccess(int successCode, String result) {
				super.onSuccess(successCode, result);
				progressDialogFinish();
				try {
					// A missing or empty tn starts nothing.
					String tn = new JSONObject(result).getString("tn");
					if(!TextUtils.isEmpty(tn)){
						UPPayAssistEx.startPay(mContext, null, null, tn, "00");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				progressDialogFinish();
				try {
					// The error body is expected to be JSON with "rtnMsg". If it cannot be parsed,
					// a generic payment-failed toast is shown instead.
					CustomToast.showToast(mContext, new JSONObject(msg).getString("rtnMsg"), 1000);
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(mContext, "支付失败", 1000);
				}
			}
		});
	}

	private void initView(){
		mTvAmount = (TextView)this.findViewById(R.id.pay_online_tv_amount);
		// A missing amount leaves just the currency sign.
		String amount = getIntent().getStringExtra("payAmt");
		if (TextUtils.isEmpty(amount)) {
			mTvAmount.setText("¥");
		}else {
			mTvAmount.setText("¥ " + amount);
		}
		mBtnOk = (Button)this.findViewById(R.id.pay_online_btn_ok);
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replies without data are ignored. Any "pay_result" other than success, fail or cancel,
		// compared ignoring case, does nothing.
		if (data != null) {
			Map<String, String> sendMap = new HashMap<String, String>();
			
			// The detail screen is keyed by the "no" extra, which is the payment record id.
			sendMap.put("educationalPaymentRecId", getIntent().getStringExtra("no"));
			
			/*************************************************
			 * 处理银联手机支付控件返回的支付结果
			 ************************************************/
			String str = data.getExtras().getString("pay_result");
			if ("success".equalsIgnoreCase(str)) {
				Utils.gotoActivity(this, EducationPayDetailActivity.class, true, sendMap);
			} else if ("fail".equalsIgnoreCase(str)) {
				Utils.gotoActivity(this, EducationPayDetailActivity.class, true, sendMap);
			} else if ("cancel".equalsIgnoreCase(str)) {
				Utils.gotoActivity(this, EducationPayDetailActivity.class, true, sendMap);
			}
		}
	}
	/**
	 * 设置返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// "who" equal to "1" sends back to the detail screen. Any other value just finishes
			// this activity.
			if ("1".equals(getIntent().getStringExtra("who"))) {
				Map<String, String> sendMap = new HashMap<String, String>();
				sendMap.put("educationalPaymentRecId", getIntent().getStringExtra("no"));
				Utils.gotoActivity(this, EducationPayDetailActivity.class, true, sendMap);
			}else {
				finish();
			}
		}
		return false;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a loading dialog left showing if the activity is destroyed before the server
		// replies.
		progressDialogFinish();
	}

	// 最后取消提示框
	private void progressDialogFinish(){
		if ( moProgressLoading  !=null &&  moProgressLoading .isShowing()){//显示
			moProgressLoading.dismiss();
			moProgressLoading  = null;
		}
	}
	// 显示提示框
	private void showProgressDialog(String message){
		moProgressLoading  = ProgressDialog.show(this,null, message);
	}

}
