/*
 * Shows one payment record, chosen by the educationalPaymentRecId intent extra: student name,
 * time, amount, transaction number, a status label and the fee rows. For records not yet settled
 * it also offers a pay button. getNetData asks Business for the record with mHandler, and the
 * handler's success case parses the reply into mDataMap and mDataList. The pay button reads both
 * to build the extras for the online payment screen. The rows are drawn by
 * EducationPayDetailAdapter, which holds the same mDataList, and the back key picks between
 * closing and opening EducationPayListActivity from the who extra.
 */
package com.zalneno.community.paycost.education;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EducationPayDetailActivity extends BaseActivity{
	private Context mContext;
	private ListView mLvList;
	private EducationPayDetailAdapter mAdapter;
	private ArrayList<Map<String, String>> mDataList;
	private TextView mTvName;
	private TextView mTvTime;
	private TextView mTvMoney;
	private TextView mTvWater;
	private TextView mTvStatus;
	private Button mBtnPay;
	private ProgressDialog moProgressLoading;
	private Handler mHandler;
	/**
	 * Parsed fields of the detail reply under keys dataList, time, money, water, payStatus,
	 * orderNo and name; null until the first successful reply.
	 */
	private Map<String, Object> mDataMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_education_pay_detail);
		
		mContext = this;
		
		// setHandler runs first so the request in getNetData has a handler, and initView runs
		// before getNetData so the views and list exist when the reply arrives.
		setHandler();
		initView();
		setListener();
		
		getNetData();
	}
	
	private void setListener(){
		mBtnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mDataMap is set on every 2085 response, even when parsing failed. Its keys may
				// then be absent, so pay goes on only when they and a list row are present.
				if(mDataMap != null && mDataMap.get("orderNo") != null && mDataMap.get("money") != null
						&& mDataMap.get("water") != null && !mDataList.isEmpty()){
					Map<String, String> sendMap = new HashMap<String, String>();
					sendMap.put("orderNo", (String)mDataMap.get("orderNo"));
					sendMap.put("payAmt", (String)mDataMap.get("money"));
					// The record id comes from the launching intent, not from the reply.
					sendMap.put("no", getIntent().getStringExtra("educationalPaymentRecId"));
					sendMap.put("txnNo", (String)mDataMap.get("water"));
					// The first row supplies the institution id, which is why the check above
					// requires a non-empty mDataList.
					sendMap.put("educationalID", mDataList.get(0).get("educationalID"));
					Utils.gotoActivity(EducationPayDetailActivity.this, EducationPayOnlinePaymentActivity.class, false, sendMap);
				}
			}
		});
	}
	
	private void getNetData(){
		showProgressDialog("正在加载...");
		Business.getEducationPayCostDetail(mContext, mHandler, getIntent().getStringExtra("educationalPaymentRecId"));
	}
	
	private void setHandler(){
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_EDUCATION_PAYCOST_DETAIL_SUCCESS:
					progressDialogFinish();
					Map<String, Object> dataMap = new HashMap<String, Object>();
					
					ArrayList<ArrayList<Map<String, String>>> dataList;
					try {
						JSONObject jsonData = (JSONObject) msg.obj;
						
						if(jsonData != null){
							dataList = new ArrayList<ArrayList<Map<String,String>>>();
							
							JSONArray array = (JSONArray) jsonData.get("educationalSchoolPaymentList");
							
							if(array != null && array.length() > 0){
								for(int i = 0; i < array.length(); i++){
									ArrayList<Map<String, String>> itemDataList = new ArrayList<Map<String,String>>();
									JSONArray itemArray = (JSONArray) array.get(i);
									for(int j = 0; j < itemArray.length(); j++){
										JSONObject item = (JSONObject) itemArray.get(j);
										
										// Each item object becomes a map of all its fields as
										// strings.
										Iterator<String> loIterator = item.keys(); 
										
										Map<String, String> itemMap = new HashMap<String, String>();
										
										while (loIterator.hasNext()) {
											String lsKey = loIterator.next();
											itemMap.put(lsKey, item.getString(lsKey));
										}
										itemDataList.add(itemMap);
									}
									dataList.add(itemDataList);
								}
							}
							dataMap.put("dataList", dataList);
							// getString throws JSONException on a missing key, so the keys are
							// stored in this order only up to the first missing one; e.g. with no
							// txnNo, dataList, time and money are set but water, payStatus,
							// orderNo and name are not.
							dataMap.put("time", jsonData.getString("payTime"));
							dataMap.put("money", jsonData.getString("payAmt"));
							dataMap.put("water", jsonData.getString("txnNo"));
							dataMap.put("payStatus", jsonData.getString("payStatus"));
							dataMap.put("orderNo", jsonData.getString("orderNo"));
							dataMap.put("name", jsonData.getString("studentName"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if(dataMap != null){
						mDataMap = dataMap;
						
						if(! TextUtils.isEmpty((String) dataMap.get("name"))){
							mTvName.setText((String)dataMap.get("name"));
						}
						// org.json returns the text "null" for a JSON null field, so this check
						// and the transaction number check below keep such values off screen.
						if(! TextUtils.isEmpty((String) dataMap.get("time")) && ! "null".equals((String)dataMap.get("time"))){
							mTvTime.setText((String)dataMap.get("time"));
						}
						if(! TextUtils.isEmpty((String) dataMap.get("money"))){
							// The amount is shown as returned, framed by the currency sign and
							// unit.
							mTvMoney.setText("¥ " + (String)dataMap.get("money") + "元");
						}
						if(! TextUtils.isEmpty((String) dataMap.get("water")) && ! "null".equals((String)dataMap.get("water"))){
							mTvWater.setText((String)dataMap.get("water"));
						}
						// the pay button is shown only while the payment is still open
						String status = (String)dataMap.get("payStatus");
						// Codes 0 and 1 show the pay button, and 2, 3 and 4 only set a label; any
						// other value leaves both the label and the button as the layout set them.
						if("0".equals(status)){
							mTvStatus.setText("等待缴费");
							mBtnPay.setVisibility(View.VISIBLE);
						} else if("1".equals(status)){
							mTvStatus.setText("正在支付");
							mBtnPay.setVisibility(View.VISIBLE);
						} else if("2".equals(status)){
							mTvStatus.setText("支付成功");
						} else if("3".equals(status)){
							mTvStatus.setText("取消支付");
						} else if("4".equals(status)){
							mTvStatus.setText("支付失败");
						}
						
						dataList = (ArrayList<ArrayList<Map<String, String>>>) dataMap.get("dataList");
						if(dataList != null && dataList.size() > 0){
							// Same flattening as the cost screen: each group's sum is written as
							// "total" on each of its rows; e.g. items of 100 and 50 in one group
							// both get 150.0.
							ArrayList<Map<String, String>> resList = new ArrayList<Map<String, String>>();
							for(ArrayList<Map<String, String>> itemList : dataList){
								double totalAmt = 0;
								for(Map<String, String> itemMap : itemList){
									totalAmt += Double.parseDouble(itemMap.get("totalAmt"));
								}
								for(Map<String, String> itemMap : itemList){
									itemMap.put("total", totalAmt + "");
									resList.add(itemMap);
								}
							}
							// Rows are appended to the list the adapter holds; the only load is
							// the one started in onCreate.
							mDataList.addAll(resList);
							mAdapter.notifyDataSetChanged();
						}
					}
					break;
				case MsgTypes.GET_EDUCATION_PAYCOST_DETAIL_FAILED:
					progressDialogFinish();
					// After a failed load mDataMap stays null, so the pay button has no effect.
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				}
				
			}
		};
	}
	
	private void initView(){
		mTvName = (TextView) findViewById(R.id.education_pay_cost_detail_tv_name);
		mTvTime = (TextView) findViewById(R.id.education_pay_cost_detail_tv_time);
		mTvMoney = (TextView) findViewById(R.id.education_pay_cost_detail_tv_money);
		mTvWater = (TextView) findViewById(R.id.education_pay_cost_detail_tv_water);
		mTvStatus = (TextView) findViewById(R.id.education_pay_cost_detail_tv_status);
		mLvList = (ListView) findViewById(R.id.education_pay_cost_detail_lv_list);
		mDataList = new ArrayList<Map<String,String>>();
		mAdapter = new EducationPayDetailAdapter(mContext, mDataList);
		mLvList.setAdapter(mAdapter);
		
		mBtnPay = (Button) findViewById(R.id.education_pay_cost_detail_btn_pay);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}
	
	private void progressDialogFinish(){
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	private void showProgressDialog(String str){
		moProgressLoading = ProgressDialog.show(this, null, str);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the who extra is "list" the screen just closes; otherwise it opens
		// EducationPayListActivity instead.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if("list".equals(getIntent().getStringExtra("who"))){
				finish();
			} else {
				Utils.gotoActivity(this, EducationPayListActivity.class, true, null);
			}
		}
		// Returns false for every key, including back after the handling above.
		return false;
	}
}
