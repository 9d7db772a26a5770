/*
 * Loads the fees owed for the school, class, year and number passed in the launching intent. It
 * shows the student name, the overall amount and one list row per fee item, and on the button
 * turns that amount into an order and opens the online payment screen. Both network calls go
 * through Business with mHandler, and each result comes back as a message to the handler built in
 * setHandler. The handler writes mJsonArray and the shared mDataList. The first order reply that
 * passes its check fills mSendMap, and later clicks reuse it instead of ordering again.
 */
package com.zalneno.community.paycost.education;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

public class EducationPayCostActivity extends BaseActivity{
	private Context mContext;
	private ListView mLvList;
	private EducationPayDetailAdapter mAdapter;
	private ArrayList<Map<String, String>> mDataList;
	private TextView mTvName;
	private TextView mTvMoney;
	private ProgressDialog moProgressLoading;
	private Handler mHandler;
	private Button mBtnOk;
	/**
	 * Raw JSON text of the loaded payment list, sent unchanged with the order request; it stays
	 * null until a non-empty list has loaded.
	 */
	private String mJsonArray;
	/**
	 * Extras for the payment screen, built only after an order reply passes the amount check; once
	 * set, the button goes straight to payment.
	 */
	private Map<String, String> mSendMap;
	/**
	 * Code for closing the screen: the load-failure case passes it and mHandler to
	 * Utils.alertInfoDialog, and a message carrying it finishes the activity.
	 */
	private final static int SHUT_NOW = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_education_pay_cost);
		
		mContext = this;
		
		// The handler must exist before any request is made, and initView must create mDataList
		// and the adapter before getNetData starts a load whose reply fills them.
		setHandler();
		initView();
		setListener();
		
		getNetData();
	}
	
	private void getNetData(){
		showProgressDialog("正在加载...");
		Business.getEducationPayCostMoney(mContext, mHandler, getIntent().getStringExtra("school"), getIntent().getStringExtra("class"), getIntent().getStringExtra("year"), getIntent().getStringExtra("num"));
	}
	
	private void setListener(){
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a good order reply, further clicks skip the network and reuse the same
				// order.
				if(mSendMap != null){
					Utils.gotoActivity(EducationPayCostActivity.this, EducationPayOnlinePaymentActivity.class, false, mSendMap);
				} else {
					String money = mTvMoney.getText().toString();
					// An empty amount means no list has been shown yet, so the click does nothing.
					if(! TextUtils.isEmpty(money)){
						showProgressDialog("正在加载...");
						// The order is placed for the account stored under user_info, with the raw
						// list JSON and the amount text exactly as shown on screen.
						Business.getEducationPayCostOrderNo(mContext, mHandler, Utils.getCfg(mContext, "user_info", "userAccount"), getIntent().getStringExtra("school"), mJsonArray, money);
					}
				}
			}
		});
	}
	
	private void setHandler(){
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHUT_NOW:
					finish();
					break;
				case MsgTypes.GET_EDUCATION_PAYCOST_MONEY_SUCCESS:
					progressDialogFinish();
					Map<String, Object> dataMap = new HashMap<String, Object>();
					
					ArrayList<ArrayList<Map<String, String>>> dataList;
					try {
						JSONObject jsonData = (JSONObject) msg.obj;
						
						if(jsonData != null){
							dataList = new ArrayList<ArrayList<Map<String,String>>>();
							
							JSONArray array = (JSONArray) jsonData.get("educationalSchoolPaymentList");
							// Sum of every item's totalAmt over all groups; e.g. groups [100, 50]
							// and [30] give 180.0, stored below as the text "180.0".
							double totalMoney = 0;
							
							if(array != null && array.length() > 0){
								mJsonArray = array.toString();
								
								for(int i = 0; i < array.length(); i++){
									ArrayList<Map<String, String>> itemDataList = new ArrayList<Map<String,String>>();
									// Each list element is itself an array of item objects, and
									// each inner array becomes one group.
									JSONArray itemArray = (JSONArray) array.get(i);
									for(int j = 0; j < itemArray.length(); j++){
										JSONObject item = (JSONObject) itemArray.get(j);
										
										Iterator<String> loIterator = item.keys();
										
										Map<String, String> itemMap = new HashMap<String, String>();
										
										// Copies every field of the item as a string, so later
										// code reads totalAmt and studentName from the map.
										while (loIterator.hasNext()) {
											String lsKey = loIterator.next();
											itemMap.put(lsKey, item.getString(lsKey));
										}
										itemDataList.add(itemMap);
										
										// the student name is taken from the first item
										if(i == 0 && j == 0){
											dataMap.put("name", itemMap.get("studentName"));
										}
										totalMoney += Double.parseDouble(itemMap.get("totalAmt"));
									}
									dataList.add(itemDataList);
								}
							}
							// These keys are set only when the reply is non-null and no
							// JSONException came first; otherwise the view updates below find them
							// missing and skip.
							dataMap.put("dataList", dataList);
							dataMap.put("money", totalMoney + "");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if(dataMap != null){
						if(! TextUtils.isEmpty((String) dataMap.get("name"))){
							mTvName.setText((String)dataMap.get("name"));
						}
						if(! TextUtils.isEmpty((String) dataMap.get("money"))){
							mTvMoney.setText(Utils.goodsPriceStrFormat((String)dataMap.get("money")));
						}
						
						
						dataList = (ArrayList<ArrayList<Map<String, String>>>) dataMap.get("dataList");
						if(dataList != null && dataList.size() > 0){
							// Flattens the groups into rows, writing each group's own sum as
							// "total" on each of its rows; with the example above, the first two
							// rows get 150.0 and the third gets 30.0.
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
							// Replaces the rows in the list the adapter holds, which is why the
							// adapter is notified right after.
							mDataList.clear();
							mDataList.addAll(resList);
							mAdapter.notifyDataSetChanged();
						}
					}
					break;
				case MsgTypes.GET_EDUCATION_PAYCOST_MONEY_FAILED:
					progressDialogFinish();
					Utils.alertInfoDialog(EducationPayCostActivity.this, mHandler, (String) msg.obj, SHUT_NOW);
					break;
				case MsgTypes.GET_EDUCATION_PAYCOST_ORDERNO_SUCCESS:
					progressDialogFinish();
					try {
						JSONObject jsonData = (JSONObject) msg.obj;
						if(jsonData != null){
							// A missing orderNo or payAmt throws JSONException, which is caught
							// below, so no payment screen opens.
							String no = jsonData.getString("orderNo");
							String money = jsonData.getString("payAmt");
							String myMoney = mTvMoney.getText().toString();
							// proceed only if the ordered amount matches the displayed amount
							if(! TextUtils.isEmpty(no) && Double.parseDouble(money) == Double.parseDouble(myMoney)){
								mSendMap = new HashMap<String, String>();
								mSendMap.put("orderNo", no);
								mSendMap.put("payAmt", money);
								mSendMap.put("no", jsonData.getString("educationalPaymentRecId"));
								mSendMap.put("educationalID", getIntent().getStringExtra("school"));
								mSendMap.put("who", "1");
								Utils.gotoActivity(EducationPayCostActivity.this, EducationPayOnlinePaymentActivity.class, false, mSendMap);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case MsgTypes.GET_EDUCATION_PAYCOST_ORDERNO_FAILED:
					progressDialogFinish();
					// A failed order leaves mSendMap null, so the next click asks for a new order.
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				}
				
			}
		};
	}
	
	private void initView(){
		mBtnOk = (Button) findViewById(R.id.education_pay_cost_btn_ok);
		mTvName = (TextView) findViewById(R.id.education_pay_cost_tv_name);
		mTvMoney = (TextView) findViewById(R.id.education_pay_cost_tv_money);
		mLvList = (ListView) findViewById(R.id.education_pay_cost_lv_list);
		mDataList = new ArrayList<Map<String,String>>();
		mAdapter = new EducationPayDetailAdapter(mContext, mDataList);
		mLvList.setAdapter(mAdapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}
	
	/**
	 * Clears the reference only when the dialog was showing; it runs on every reply and in
	 * onDestroy.
	 */
	private void progressDialogFinish(){
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	private void showProgressDialog(String str){
		moProgressLoading = ProgressDialog.show(this, null, str);
	}
}
