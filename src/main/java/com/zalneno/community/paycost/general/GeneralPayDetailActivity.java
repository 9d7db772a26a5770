/*
 * Shows one school payment record, fetched by the id in the "educationalPaymentRecId" intent
 * extra, and lets the user pay it or pay the rest of it. onCreate sets up the handler, views and
 * button listener in that order, then asks Business for the detail, and the reply comes back as a
 * message to mHandler. The success branch keeps the reply in mJsonData, fills the text fields,
 * builds the payer rows and two fee lists, and picks the bottom bar and button text from
 * payStatus. The pay button reads mJsonData. When payStatus is "2" it asks the server to settle
 * the rest through Business, and the result comes back through mHandler again. Otherwise it opens
 * the online payment screen.
 */
package com.zalneno.community.paycost.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴费详情
 *
 */
public class GeneralPayDetailActivity extends BaseActivity {
	
	/**
	 * Created in onCreate on the main thread. Both Business requests post their success or failure
	 * messages here, and the detail branch also posts its scroll-to-top Runnable here.
	 */
	private Handler mHandler;
	private Context mContext;
	private TextView mTvTime;
	private TextView mTvMoney;
	private TextView mTvWater;
	private TextView mTvStatus;
	private TextView mTvPayTicketPrice;
	private LinearLayout mLlPayTicketPrice;
	private TextView mTvName;
	private LinearLayout mLlUser;
	private TextView mTvYear;
	private TextView mTvPeriod;
	private LinearLayout mNowLlList;
	/**
	 * Rows for the current-fee list. Each detail success adds to it with addAll and never clears
	 * it. The container mNowLlList is emptied and then rebuilt from the whole list.
	 */
	private ArrayList<Map<String, String>> mNowDataList;
	private TextView mTvBefore;
	private LinearLayout mBeforeLlList;
	/**
	 * Rows for the outstanding-fee list. It fills and renders the same way as mNowDataList, and
	 * its views stay hidden unless at least one detail entry has a remainder.
	 */
	private ArrayList<Map<String, String>> mBeforeDataList;
	private LinearLayout mLlBottom;
	private TextView mTvBottomName;
	private TextView mTvBottom;
	private TextView mTvBottomTip;
	private Button mBtnPay;
	/**
	 * Last successful detail response. It stays null until the first
	 * GET_GENERAL_PAYCOST_DETAIL_SUCCESS arrives, and while it is null the pay button does
	 * nothing.
	 */
	private JSONObject mJsonData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_pay_detail);
		
		mContext = this;
		
		// The handler must exist before getNetData, because the request posts its result to it.
		// initView must run before setListener, because setListener needs mBtnPay.
		setHandler();
		
		initView();
		
		setListener();
		
		getNetData();
	}
	
	private void setListener() {
		mBtnPay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap before the detail has loaded is ignored.
				if(mJsonData != null){
					try {
						// Status "2" (paid) goes to the settlement request, whose reply arrives as
						// GET_GENERAL_PAYCOST_DAIJIAO_DETAIL_SUCCESS or _FAILED. Any other status
						// goes to the online payment screen.
						if("2".equals(mJsonData.getString("payStatus"))){//已经缴纳费用的,只需要代缴
							showProgressDialog("正在加载...");
							// Only the first entry of educationalSchoolPaymentList is used. Year
							// and period are read from the TextViews, so they hold whatever the
							// success branch displayed there.
							String keyword=((JSONObject)((JSONArray)mJsonData.get("educationalSchoolPaymentList")).get(0)).getString("keyword");
							Business.getGeneralPayCostDaijiao(mContext, mHandler, mJsonData.getJSONArray("educationalSchoolPaymentList").getJSONObject(0).getString("educationalId"), 
									mTvYear.getText().toString(), mTvPeriod.getText().toString(), keyword, null);
						}else{
							//传过去缴费记录id
							Map<String, String> sendMap = new HashMap<String, String>();
							sendMap.put("payAmt", mJsonData.getString("payAmt"));
							sendMap.put("orderNo", mJsonData.getString("orderNo"));
							sendMap.put("educationalId", mJsonData.getJSONArray("educationalSchoolPaymentList").getJSONObject(0).getString("educationalId"));
							// "no" carries the same record id this screen was opened with. The
							// name comes from the displayed school name, not from the JSON.
							sendMap.put("no", getIntent().getStringExtra("educationalPaymentRecId"));
							
							sendMap.put("educationalName", mTvName.getText().toString());
							
							Utils.gotoActivity(GeneralPayDetailActivity.this, GeneralPayOnlinePaymentActivity.class, false, sendMap);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// In the payment-screen branch no dialog was shown, so this call does
						// nothing there. progressDialogFinish only acts on a dialog that is
						// showing.
						progressDialogFinish();
					}
				}
			}
		});
	}
	
	/**
	 * 获取网络数据
	 */
	private void getNetData() {
		// Either GET_GENERAL_PAYCOST_DETAIL message dismisses this dialog.
		showProgressDialog("正在加载...");
		Business.getGeneralPayCostDetail(mContext, mHandler, getIntent().getStringExtra("educationalPaymentRecId"));
	}
	
	private void setHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_GENERAL_PAYCOST_DETAIL_SUCCESS://获取详情成功
					try {
						JSONObject jsonData = (JSONObject)msg.obj;
						if(jsonData != null){
							mJsonData = jsonData;
							//支付时间
							if(!TextUtils.isEmpty(jsonData.getString("payTime")) && !"null".equals(jsonData.getString("payTime"))){
								mTvTime.setText(jsonData.getString("payTime"));
								
							}
							
							//缴费券支付金额
							String ticketPrice = jsonData.getString("useMoney");
							// The coupon row appears only when the amount parses above zero. For
							// example "0.00" stays hidden, while "5.50" shows "5.50元".
							if(!TextUtils.isEmpty(ticketPrice) && !"null".equals(ticketPrice) &&
									0.00f < Float.parseFloat(ticketPrice)){
								mLlPayTicketPrice.setVisibility(View.VISIBLE);
								mTvPayTicketPrice.setText(ticketPrice + "元");
							}
							
							//实付金额
							if(!TextUtils.isEmpty(jsonData.getString("payAmt")) && !"null".equals(jsonData.getString("payAmt"))){
								mTvMoney.setText("¥ " + jsonData.getString("payAmt") + "元");
								
								// The bottom amount starts as the paid amount. The partial-payment
								// branch below may replace it with totalAmt.
								mTvBottom.setText(jsonData.getString("payAmt"));
							}

							//流水号
							if(!TextUtils.isEmpty(jsonData.getString("payId")) && !"null".equals(jsonData.getString("payId"))){
								mTvWater.setText(jsonData.getString("payId"));
							}
							
							//0未支付 1支付中 2支付成功 3支付取消 4支付失败
							String payStatus = jsonData.getString("payStatus");
							// Statuses "0" and "1" show the bottom bar with a pay button. Status
							// "2" shows it only from the isPayFinish check further down. Statuses
							// "3" and "4" only set the text and colour.
							if("0".equals(payStatus)){
								mTvStatus.setText("等待缴费");
								mTvStatus.setTextColor(Color.parseColor("#007eff"));
								mLlBottom.setVisibility(View.VISIBLE);
								mTvBottomName.setText("应缴金额");
								mBtnPay.setText("缴费");
							} else if("1".equals(payStatus)){
								mTvStatus.setText("正在支付");
								mTvStatus.setTextColor(Color.parseColor("#ff6c00"));
								mLlBottom.setVisibility(View.VISIBLE);
								mTvBottomName.setText("应缴金额");
								mBtnPay.setText("缴费");
							} else if("2".equals(payStatus)){
								mTvStatus.setText("支付成功");
								mTvStatus.setTextColor(Color.parseColor("#40cc57"));
							} else if("3".equals(payStatus)){
								mTvStatus.setText("取消支付");
								mTvStatus.setTextColor(Color.parseColor("#999999"));
							} else if("4".equals(payStatus)){
								mTvStatus.setText("支付失败");
								mTvStatus.setTextColor(Color.parseColor("#ff0000"));
							}
							
							//学校名称
							if(!TextUtils.isEmpty(jsonData.getString("educationalName")) && !"null".equals(jsonData.getString("educationalName"))){
								mTvName.setText(jsonData.getString("educationalName"));
							}
							
							//education
							JSONArray educationArray = (JSONArray)jsonData.get("educationalSchoolPaymentList");
							if(educationArray != null && educationArray.length() > 0){
								JSONObject educationObj = (JSONObject)educationArray.get(0);
								if(educationObj != null){
									// The record is paid but isPayFinish is not "1", so money is
									// still owed. The bar switches to "continue paying" and shows
									// the entry's totalAmt in place of payAmt.
									if("2".equals(payStatus) && !"1".equals(jsonData.getString("isPayFinish"))){
										//还有未缴金额
										mLlBottom.setVisibility(View.VISIBLE);
										mTvBottomTip.setVisibility(View.VISIBLE);
										mTvBottomName.setText("待缴金额");
										mBtnPay.setText("继续缴费");
										if(!TextUtils.isEmpty(educationObj.getString("totalAmt")) && !"null".equals(educationObj.getString("totalAmt"))){
											mTvBottom.setText(educationObj.getString("totalAmt"));
										}
									}
									
									//缴费年份
									if(!TextUtils.isEmpty(educationObj.getString("year")) && !"null".equals(educationObj.getString("year"))){
										mTvYear.setText(educationObj.getString("year"));
									}
									
									//缴费学期
									if(!TextUtils.isEmpty(educationObj.getString("period")) && !"null".equals(educationObj.getString("period"))){
										mTvPeriod.setText(educationObj.getString("period"));
									}
									
									//缴费用户信息
									List<String> keyList = new ArrayList<String>();
									List<String> valueList = new ArrayList<String>();
									//keywordInfo
									JSONArray keywordInfoArray = educationObj.getJSONArray("keywordInfo");//获取缴费者信息
									if(keywordInfoArray != null && keywordInfoArray.length() > 0){
										String key ;
										for (int i = 0; i < keywordInfoArray.length(); i++) {
											JSONObject keywordInfoObj = keywordInfoArray.getJSONObject(i);
											if(keywordInfoObj != null){
												//缴费人信息名称
												key = keywordInfoObj.getString("keywordName");
												if(!TextUtils.isEmpty(key)){
													keyList.add(key);
												}
											}
										}
									}
									
									//缴费者信息,去掉首尾字符后按逗号拆分
									String keyword = educationObj.getString("keyword");
									if(!TextUtils.isEmpty(keyword)){
										// Drops the first and last character, then splits on
										// commas. For example "[a,b]" becomes "a,b" and then
										// ["a","b"]. A keyword of length 1 or 2 becomes "", which
										// still yields one empty value.
										keyword = keyword.length() > 1 ? keyword.substring(1, keyword.length() - 1) : "";
										String[] valueArray = keyword.split(",");
										for (String str : valueArray) {
											valueList.add(str);
										}
									}
									
									//remark
									JSONArray remarksNameListArray = educationObj.getJSONArray("remarksNameList");
									if(remarksNameListArray != null && remarksNameListArray.length() > 0){
										String remarksName;
										for (int i = 0; i < remarksNameListArray.length(); i++) {
											remarksName = remarksNameListArray.getString(i);
											if(!TextUtils.isEmpty(remarksName)){
												keyList.add(remarksName);
											}
										}
									}
									
									JSONArray remarksArray = educationObj.getJSONArray("remarksList");
									if(remarksArray != null && remarksArray.length() > 0){
										String remarks;
										for (int i = 0; i < remarksArray.length(); i++) {
											remarks = remarksArray.getString(i);
											if(!TextUtils.isEmpty(remarks)){
												valueList.add(remarks);
											}
										}
									}
									
									// Rows follow keyList. A label with no value at its index
									// shows an empty value, and values beyond the label count are
									// not shown.
									for (int i = 0; i < keyList.size(); i++) {
										View itemView = LayoutInflater.from(mContext).inflate(R.layout.activity_general_pay_detail_item, null);
										TextView tvKey = (TextView)itemView.findViewById(R.id.general_pay_cost_detail_item_tv_key);
										TextView tvValue = (TextView)itemView.findViewById(R.id.general_pay_cost_detail_item_tv_value);
										
										tvKey.setText(keyList.get(i));
										tvValue.setText(i < valueList.size() ? valueList.get(i) : "");
										
										// Rows are appended to whatever mLlUser already holds.
										// This container is not cleared here.
										mLlUser.addView(itemView);
									}
									
									//缴费列表
									ArrayList<Map<String, String>> mNowList = new ArrayList<Map<String, String>>();//正在缴纳的列表
									ArrayList<Map<String, String>> mBeforeList = new ArrayList<Map<String, String>>();//未缴纳的列表
									JSONArray paymentDetailListArray = educationObj.getJSONArray("paymentDetailList");
									if(paymentDetailListArray != null && paymentDetailListArray.length() > 0){
										Map<String, String> nowMap;
										Map<String, String> beforeMap;
										for (int i = 0; i < paymentDetailListArray.length(); i++) {
											JSONObject paymentDetailObj = paymentDetailListArray.getJSONObject(i);
											if(paymentDetailObj != null){
												nowMap = new HashMap<String, String>();
												
												// The money text joins unitPrice, unitName, "*" and
												// number. For example a price of 100, unit x and
												// number 3 give "100x*3".
												nowMap.put("name", paymentDetailObj.getString("paymentName"));
												nowMap.put("money", 
														paymentDetailObj.getString("unitPrice") + paymentDetailObj.getString("unitName") + 
														"*" + paymentDetailObj.getString("number"));
												mNowList.add(nowMap);
												
												// An outstanding entry is added only when
												// remainderUnitName is present and not "null". Its
												// text uses the remainder price, unit and count in
												// the same pattern.
												if(!TextUtils.isEmpty(paymentDetailObj.getString("remainderUnitName")) && !"null".equals(paymentDetailObj.getString("remainderUnitName"))){
													beforeMap = new HashMap<String, String>();
													
													beforeMap.put("name", paymentDetailObj.getString("paymentName"));
													beforeMap.put("money", 
															paymentDetailObj.getString("remainderUnitPrice") + paymentDetailObj.getString("remainderUnitName") + 
															"*" + paymentDetailObj.getString("remainderNumber"));
													mBeforeList.add(beforeMap);
												}
											}
										}
									}
									
									if(mNowList.size() > 0){
										mNowDataList.addAll(mNowList);
										
										//显示正在缴纳列表
										mNowLlList.removeAllViews();
										for (int i = 0; i < mNowDataList.size(); i++) {
											View view = LayoutInflater.from(mContext).inflate(R.layout.item_general_pay_detail, null);
											
											View viewTop = view.findViewById(R.id.item_general_pay_detail_view_top);
											TextView tvName = (TextView)view.findViewById(R.id.item_general_pay_detail_tv_name);
											TextView tvMoney = (TextView)view.findViewById(R.id.item_general_pay_detail_tv_money);
											
											Map<String, String> dataMap = mNowDataList.get(i);
											
											// The top divider is shown only above the first row of
											// each list.
											if(i != 0){
												viewTop.setVisibility(View.GONE);
											} else {
												viewTop.setVisibility(View.VISIBLE);
											}
											
											tvName.setText(getMapValue(dataMap, "name"));
											tvMoney.setText(getMapValue(dataMap, "money"));
											
											mNowLlList.addView(view);
										}
									}
									
									// Both the outstanding-list header and its container are made
									// visible only when at least one remainder entry exists.
									if(mBeforeList.size() > 0){
										mTvBefore.setVisibility(View.VISIBLE);
										mBeforeLlList.setVisibility(View.VISIBLE);
										
										mBeforeDataList.addAll(mBeforeList);
										
										//显示未缴纳列表
										mBeforeLlList.removeAllViews();
										for (int i = 0; i < mBeforeDataList.size(); i++) {
											View view = LayoutInflater.from(mContext).inflate(R.layout.item_general_pay_detail, null);
											
											View viewTop = view.findViewById(R.id.item_general_pay_detail_view_top);
											TextView tvName = (TextView)view.findViewById(R.id.item_general_pay_detail_tv_name);
											TextView tvMoney = (TextView)view.findViewById(R.id.item_general_pay_detail_tv_money);
											
											Map<String, String> dataMap = mBeforeDataList.get(i);
											
											if(i != 0){
												viewTop.setVisibility(View.GONE);
											} else {
												viewTop.setVisibility(View.VISIBLE);
											}
											
											tvName.setText(getMapValue(dataMap, "name"));
											tvMoney.setText(getMapValue(dataMap, "money"));
											
											mBeforeLlList.addView(view);
										}
									}
									
									// The scroll to the top runs as a later message instead of
									// while the new rows are still being added to the layout.
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											ScrollView scrollView = (ScrollView)findViewById(R.id.general_pay_cost_detail_sv_out);
											scrollView.fullScroll(ScrollView.FOCUS_UP);
										}
									});
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Reached after success and after a JSONException alike, so the loading dialog
					// always closes for this message.
					progressDialogFinish();
				
					break;
				case MsgTypes.GET_GENERAL_PAYCOST_DETAIL_FAILED://获取详情失败
					progressDialogFinish();
					// On failure msg.obj is cast to String and shown as the toast text.
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				case MsgTypes.GET_GENERAL_PAYCOST_DAIJIAO_DETAIL_SUCCESS://代缴成功
				{
					
					progressDialogFinish();
					
					JSONObject jsonData = (JSONObject)msg.obj;
					if(jsonData != null){
						try {
							// Status "0" opens the waiting-payment screen with the whole reply
							// passed as jsonStr. Status "1" says the fees are already paid, and
							// "2" says there is no payment info. Any other value does nothing.
							String status = jsonData.getString("status");
							if ("0".equals(status)) {
								Map<String, String> sendMap = new HashMap<String, String>();
								// mJsonData cannot be null here, because this request is only sent
								// from the button when mJsonData is set.
								sendMap.put("institutionType", mJsonData.getString("institutionType"));
								
								sendMap.put("educationalName", mTvName.getText().toString());
								sendMap.put("educationalId", mJsonData.getJSONArray("educationalSchoolPaymentList").getJSONObject(0).getString("educationalId"));
								sendMap.put("jsonStr", jsonData.toString());//传递过去一个json格式的数据
								Utils.gotoActivity(GeneralPayDetailActivity.this, GeneralWaitPayActivity.class, false, sendMap);
							} else if ("1".equals(status)) {
								//  无法结算 已缴清
								Utils.alertInfoDialog(GeneralPayDetailActivity.this, mHandler, "费用已缴清", -1);
							} else if ("2".equals(status)) {
								Utils.alertInfoDialog(GeneralPayDetailActivity.this, mHandler, "没有缴费信息", -1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
					break;
				case MsgTypes.GET_GENERAL_PAYCOST_DAIJIAO_DETAIL_FAILED://代缴失败
					progressDialogFinish();
					
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				default:
					break;
				}
			}
		};
	}

	private void initView() {
		
		mTvTime = (TextView)findViewById(R.id.general_pay_cost_detail_tv_time);
		mTvMoney = (TextView)findViewById(R.id.general_pay_cost_detail_tv_money);
		mTvWater = (TextView)findViewById(R.id.general_pay_cost_detail_tv_water);
		mTvStatus = (TextView)findViewById(R.id.general_pay_cost_detail_tv_status);
		
		mTvPayTicketPrice = (TextView)findViewById(R.id.general_pay_cost_detail_tv_ticket_price);
		mLlPayTicketPrice = (LinearLayout)findViewById(R.id.general_pay_cost_detail_ll_ticket_price);
		
		mTvName = (TextView)findViewById(R.id.general_pay_cost_detail_tv_name);
		mLlUser = (LinearLayout)findViewById(R.id.general_pay_cost_detail_ll_user);
		
		mTvYear = (TextView)findViewById(R.id.general_pay_cost_detail_tv_year);
		mTvPeriod = (TextView)findViewById(R.id.general_pay_cost_detail_tv_period);
		
		mNowLlList = (LinearLayout)findViewById(R.id.general_pay_cost_detail_ll_nowlist);
		// The two list buffers are created here, so initView must run before any detail message is
		// handled.
		mNowDataList = new ArrayList<Map<String,String>>();
		
		mTvBefore = (TextView)findViewById(R.id.general_pay_cost_detail_tv_before);
		mBeforeLlList = (LinearLayout)findViewById(R.id.general_pay_cost_detail_ll_beforelist);
		mBeforeDataList = new ArrayList<Map<String,String>>();
		
		mLlBottom = (LinearLayout)findViewById(R.id.general_pay_cost_detail_ll_bottom);
		mTvBottomName = (TextView)findViewById(R.id.general_pay_cost_detail_tv_bottom_name);
		mTvBottom = (TextView)findViewById(R.id.general_pay_cost_detail_tv_bottom);
		mTvBottomTip = (TextView)findViewById(R.id.general_pay_cost_detail_tv_bottom_tip);
		
		mBtnPay = (Button)findViewById(R.id.general_pay_cost_detail_btn_pay);
	}
	
	/**
	 * Returns "" in place of a missing key, a null value or an empty value, so setText never
	 * receives null.
	 */
	private String getMapValue(Map<String, String> dataMap, String key) {
		String value = dataMap.get(key);
		if(TextUtils.isEmpty(value)){
			value = "";
		}
		
		return value;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes a dialog that is still showing, so it does not outlive the activity window.
		progressDialogFinish();
	}
	
	/**
	 * Holds only the most recent dialog. showProgressDialog overwrites the reference without
	 * dismissing an earlier dialog.
	 */
	private ProgressDialog moProgressLoading;
	/**
	 * 关闭progressdialog
	 */
	private void progressDialogFinish(){
		// Clearing the reference after dismiss makes any later call do nothing.
		if(moProgressLoading != null && moProgressLoading.isShowing()){
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	/**
	 * 显示等待框
	 * @param message
	 */
	private void showProgressDialog(String message){
		// No title, no cancel listener. It stays up until progressDialogFinish runs.
		moProgressLoading = ProgressDialog.show(this, null, message);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When the "who" extra is "list", the screen just closes. Otherwise it opens
			// GeneralListActivity with the true flag and no extras.
			if ("list".equals(getIntent().getStringExtra("who"))) {
				finish();
			} else {
				Utils.gotoActivity(GeneralPayDetailActivity.this, GeneralListActivity.class, true, null);
			}
		}
		
		// Returns false for every key, including back, after handling it above.
		return false;
	}

}
