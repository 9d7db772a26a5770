/*
 * Shows one payment record. onCreate binds the text views, installs a Handler, then asks
 * Business.getPayCostDetail for the record whose id came in the launching intent, with a loading
 * dialog shown meanwhile. The Handler gets the reply, closes the dialog, and either fills the
 * views from a string map or shows the error text as a toast. The request, the Handler and
 * onDestroy all share the dialog field, and it is dismissed at most once. The back key returns to
 * the record list, either by finishing or by starting the list screen.
 */
package com.zalneno.community.paycost.life;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.Map;

/**
 *缴费详情页
 */
public class PayCostDetailActivity extends BaseActivity{

	private Context mContext;
	
	private Handler mHandler;
	private ProgressDialog moProgressLoading;
	
	private TextView mTvName;		//姓名
	private TextView mTvType;		//缴费类别
	private TextView mTvNum;		//用户号
	private TextView mTvProject;	//缴费项目
	private TextView mTvAddress;	//缴费地址
	private TextView mTvTime;		//缴费时间
	private TextView mTvMoney;		//缴费金额
	private TextView mTvCardNo;		//支付卡号
	private TextView mTvWater;		//交易流水
	private TextView mTvStatus;		//交易状态
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_pay_cost_detail);
		
		mContext = this;
		
		initView();
		// The Handler must exist before getNetData runs, because the request is handed mHandler to
		// post its result to; swapping these calls would pass null.
		setHandler();
		getNetData();
	}
	
	/**
	 * 处理网络请求
	 */
	private void getNetData() {
		showProgressDialog("正在加载...");
		
		// If the extra is absent this is null and the request is still sent.
		String payFeesRecID = getIntent().getStringExtra("payFeesRecID");
		Business.getPayCostDetail(mContext, mHandler, payFeesRecID);
	}

	private void setHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_PAYCOST_DETAIL_SUCCESS:
					progressDialogFinish();
					@SuppressWarnings("unchecked")
					Map<String, String> dataMap = (Map<String, String>) msg.obj;
					if (dataMap != null) {
						// Each field is written only when non-empty, so a missing or empty key
						// leaves whatever the layout shows by default.
						if (!TextUtils.isEmpty(dataMap.get("userName"))) {
							mTvName.setText(dataMap.get("userName"));
						}
						if (!TextUtils.isEmpty(dataMap.get("payFeesName"))) {
							mTvType.setText(dataMap.get("payFeesName"));
						}
						if (!TextUtils.isEmpty(dataMap.get("userID"))) {
							mTvNum.setText(dataMap.get("userID"));
						}
						// payFeesName fills both the category view and the item view.
						if (!TextUtils.isEmpty(dataMap.get("payFeesName"))) {
							mTvProject.setText(dataMap.get("payFeesName"));
						}
						if (!TextUtils.isEmpty(dataMap.get("address"))) {
							mTvAddress.setText(dataMap.get("address"));
						}
						if (!TextUtils.isEmpty(dataMap.get("payFeesRecTime"))) {
							mTvTime.setText(dataMap.get("payFeesRecTime"));
						}
						if (!TextUtils.isEmpty(dataMap.get("tranAmt"))) {
							// An amount of 12.50 is shown as "￥ 12.50元".
							mTvMoney.setText("￥ " + dataMap.get("tranAmt") + "元");
						}
						if (!TextUtils.isEmpty(dataMap.get("accNo"))) {
							mTvCardNo.setText(dataMap.get("accNo"));
						}
						if (!TextUtils.isEmpty(dataMap.get("orgSerialNo"))) {
							mTvWater.setText(dataMap.get("orgSerialNo"));
						}
						
						// "90" shows success and "50" shows in progress, each with its own colour;
						// any other value, including a missing key, shows failure.
						String status = dataMap.get("orderState");
						if ("90".equals(status)) {
							mTvStatus.setText("支付成功");
							mTvStatus.setTextColor(Color.parseColor("#40cc57"));
						} else if ("50".equals(status)) {
							mTvStatus.setText("正在支付...");
							mTvStatus.setTextColor(Color.parseColor("#00baff"));
						} else {
							mTvStatus.setText("支付失败");
							mTvStatus.setTextColor(Color.parseColor("#ff0000"));
						}
					}
					break;

				case MsgTypes.GET_PAYCOST_DETAIL_FAILED:
					progressDialogFinish();
					// On failure msg.obj carries the message text instead of a map.
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				}
			}

		};
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		mTvName = (TextView) findViewById(R.id.pay_cost_detail_tv_name);
		mTvType = (TextView) findViewById(R.id.pay_cost_detail_tv_type);
		mTvNum = (TextView) findViewById(R.id.pay_cost_detail_tv_num);
		mTvProject = (TextView) findViewById(R.id.pay_cost_detail_tv_project);
		mTvAddress = (TextView) findViewById(R.id.pay_cost_detail_tv_address);
		mTvTime = (TextView) findViewById(R.id.pay_cost_detail_tv_time);
		mTvMoney = (TextView) findViewById(R.id.pay_cost_detail_tv_money);
		mTvCardNo = (TextView) findViewById(R.id.pay_cost_detail_tv_cardno);
		mTvWater = (TextView) findViewById(R.id.pay_cost_detail_tv_water);
		mTvStatus = (TextView) findViewById(R.id.pay_cost_detail_tv_status);
	}
	
	/* (non-Javadoc)
	 * @see com.zalneno.community.BaseActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}

	/**
	 * 关闭进度对话框
	 */
	private void progressDialogFinish() {
		// The null check lets both the Handler and onDestroy call this; after the first dismiss
		// the field is null, so later calls do nothing.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/**
	 * 显示进度对话框
	 * 
	 * @param message
	 */
	private void showProgressDialog(String message) {
		moProgressLoading = ProgressDialog.show(this, null, message);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The list screen adds who=list to the row map it passes when opening this screen, so
			// in that case finishing returns to it; any other caller gets a list screen started
			// instead.
			if ("list".equals(getIntent().getStringExtra("who"))) {
				finish();
			} else {
				Utils.gotoActivity(this, PayCostListActivity.class, true, null);
			}
		}
		// false is returned for every key, back included.
		return false;
	}
}
