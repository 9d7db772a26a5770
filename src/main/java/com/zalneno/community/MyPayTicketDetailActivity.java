/*
 * Shows one pay ticket's details. onCreate builds the views, then getNetData shows a loading
 * dialog and asks Business for the ticket whose id came in the intent extra "id". The reply
 * reaches mHandler as a success or failure message. On success the map is stored in mDataMap, and
 * setViewData fills the labels and, for non-general tickets, the shop list held in mDataList and
 * drawn by mAdapter. Tapping a shop opens GeneralSelectTimeActivity with that shop's fields plus
 * ticket fields from mDataMap, so the list only gets rows after mDataMap has been loaded.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.adapter.MyPayTicketDetailAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.paycost.general.GeneralSelectTimeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功  能：缴费详情<br>
 * 文件名：MyPayTicketDetailActivity.java<br>
 *
 */
public class MyPayTicketDetailActivity extends BaseActivity{
	
	private Context mContext;
	/**
	 * Dialog created by showProgressDialog; progressDialogFinish sets it back to null after
	 * dismissing it.
	 */
	private ProgressDialog moProgressLoading;
	private Handler mHandler;
	
	/**
	 * Ticket detail from the last success message; it stays null until then, and getStringFromMap
	 * and the item click both read it.
	 */
	private Map<String, Object> mDataMap;
	/**
	 * Backing list shared with mAdapter; it is cleared and refilled in place rather than replaced,
	 * so the adapter keeps seeing the same object.
	 */
	private ArrayList<Map<String, String>> mDataList;
	private MyPayTicketDetailAdapter mAdapter;
	
	private Button mBtnTop;
	private TextView mTvTicketName, mTvTime, mTvMoney, mTvTicketContent, mTvTongOrZhuan;
	private ListView mLvList;
	private LinearLayout mLlTongTextTip, mLlZhuanTextTip, mLlBlackFenjie;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pay_ticket_detail);
        mContext = this;
        // The handler and views must exist before getNetData runs, because the request is given
        // mHandler and its reply writes into the views.
        setHandler();
        initView();
        setListener();
        getNetData();
	}
	/** 设置界面 */
	private void setViewData() {
		// Null or empty values become "" through getStringFromMap, so a missing "endTime" shows
		// only the prefix text.
		mTvTicketName.setText(getStringFromMap("couponName"));
		mTvTime.setText("有效期至" + getStringFromMap("endTime"));
		mTvMoney.setText("¥" + getStringFromMap("unitPrice"));
		mTvTicketContent.setText(getStringFromMap("actDesc"));
		// Only a useType of "0" counts as general; any other value, including a missing one, takes
		// the dedicated branch with the shop list.
		if("0".equals(getStringFromMap("useType"))){ //通用
			mTvTongOrZhuan.setBackground(mContext.getResources().getDrawable(R.drawable.ticket_blue));
			mTvTongOrZhuan.setText("通");
			mLlTongTextTip.setVisibility(View.VISIBLE);
			mLlZhuanTextTip.setVisibility(View.GONE);
			mLlBlackFenjie.setVisibility(View.GONE);
			mLvList.setVisibility(View.GONE);
		}else{ //专用
			mTvTongOrZhuan.setBackground(mContext.getResources().getDrawable(R.drawable.ticket_green));
			mTvTongOrZhuan.setText("专");
			mLlTongTextTip.setVisibility(View.GONE);
			mLlZhuanTextTip.setVisibility(View.VISIBLE);
			mLlBlackFenjie.setVisibility(View.VISIBLE);
			@SuppressWarnings("unchecked")
			ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) mDataMap.get("dataList");
			if(list!=null && list.size()>0){
				mDataList.clear();
				mDataList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// The height is set after the data is copied so that it matches the new row count.
				setLvHeigh();
				mLvList.setVisibility(View.VISIBLE);
			}else{
				mLvList.setVisibility(View.GONE);
			}
		}
	}
	
	private void setLvHeigh() {
		// Each row gets a fixed 80dp, so the list is sized to show every row at once; for example,
		// 3 shops give 240dp, which Utils.dip2px converts to pixels. The cast requires the
		// ListView's layout params to be LinearLayout ones.
		int oneHigh = 80;
		int size = mDataList.size();
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mLvList.getLayoutParams(); 
		linearParams.height = Utils.dip2px(mContext, oneHigh * size);
		mLvList.setLayoutParams(linearParams);  
	}
	
	private String getStringFromMap(String key){
		// The cast requires the stored value to be a String or null; null and "" both come back as
		// "".
		String str = (String) mDataMap.get(key);
		if(TextUtils.isEmpty(str)){
			str = "";
		}
		return str;
	}
	/**
	 * hanler回调
	 */
	private void setHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_MY_TICKET_DETAIL_SUCCESS:
					progressDialogFinish();
					@SuppressWarnings("unchecked")
					Map<String, Object> dataMap = (Map<String, Object>) msg.obj;
					// A null payload is ignored after the dialog is dismissed, which leaves the
					// views unfilled.
					if(dataMap!=null){
						mDataMap = dataMap;
						setViewData();
					}
					break;
				case MsgTypes.GET_MY_TICKET_DETAIL_FAILED:
					progressDialogFinish();
					// On failure, msg.obj is used as the toast text for 1000 ms.
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				default:
					break;
				}
			}
		};
	}
	/** 设置监听 */
	private void setListener() {
		mBtnTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mDataList directly; the list only has rows in the dedicated
				// case, which is filled only after mDataMap is set.
				Map<String, String> itemMap = mDataList.get(position);
				// Shop name, number and institution type come from the tapped row; ticket id,
				// name, price and type come from mDataMap.
				Map<String, String> sendMap = new HashMap<String, String>();
				sendMap.put("institutionType", itemMap.get("institutionType"));
				sendMap.put("educationalName", itemMap.get("shopName"));
				sendMap.put("educationalId", itemMap.get("shopNo"));
				sendMap.put("ticketId", (String)mDataMap.get("id"));
				sendMap.put("ticketName", (String)mDataMap.get("couponName"));
				sendMap.put("ticketPrice", (String)mDataMap.get("unitPrice"));
				sendMap.put("ticketType", (String)mDataMap.get("actType"));
				Utils.gotoActivity(MyPayTicketDetailActivity.this, GeneralSelectTimeActivity.class, false, sendMap);
			}
		});
	}
	/** 初始化布局 */
	private void initView() {
		mBtnTop = (Button) findViewById(R.id.my_pay_ticket_detail_btn_top);
		mTvTicketName = (TextView) findViewById(R.id.my_pay_ticket_detail_tv_name);
		mTvTime = (TextView) findViewById(R.id.my_pay_ticket_detail_tv_time);
		mTvMoney = (TextView) findViewById(R.id.my_pay_ticket_detail_tv_money);
		mTvTongOrZhuan = (TextView) findViewById(R.id.my_pay_ticket_detail_tv_tongorzhuan);
		mTvTicketContent = (TextView) findViewById(R.id.my_pay_ticket_detail_tv_ticketcontent);
		mLlTongTextTip = (LinearLayout) findViewById(R.id.my_pay_ticket_detail_ll_texttip_tongyong);
		mLlZhuanTextTip = (LinearLayout) findViewById(R.id.my_pay_ticket_detail_ll_texttip_zhuanyong);
		mLlBlackFenjie = (LinearLayout) findViewById(R.id.my_pay_ticket_detail_ll_heisexvxian);
		mLvList = (ListView) findViewById(R.id.my_pay_ticket_detail_lv_list);
		
		mDataList = new ArrayList<Map<String,String>>();
		mAdapter = new MyPayTicketDetailAdapter(mContext, mDataList);
		mLvList.setAdapter(mAdapter);
	}
	/** 获取网络数据 */
	private void getNetData() {
		showProgressDialog("正在加载...");
		// If the "id" extra is absent, getStringExtra returns null and that null is passed to the
		// request.
		Business.getMyPayTicketDetail(mContext, mHandler, getIntent().getStringExtra("id"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog that is still showing when the activity ends before the reply arrives.
		progressDialogFinish();
	}

	/** 关闭进度条 */
	private void progressDialogFinish() {
		// The isShowing check skips a dialog that is already gone, and clearing the field makes
		// any later call do nothing.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/**
	 * 显示进度框
	 */
	@SuppressWarnings("deprecation")
	private void showProgressDialog(String str) {
		moProgressLoading = ProgressDialog.show(this, null, str);
	}
}
