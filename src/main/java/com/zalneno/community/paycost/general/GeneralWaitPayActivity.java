/*
 * Shows a pending fee bill passed in as the "jsonStr" intent extra, totals its items, optionally
 * applies one voucher, and creates a payment order. onCreate builds the handler first, then
 * initView fills the screen through setViewData, which also either requests usable vouchers or
 * takes a voucher from the extras. The pay button and the partial-amount bottom dialog send order
 * requests through Business with mHandler. The handler's replies open the paid-detail screen, open
 * online payment when the returned amount matches the requested one, or open the partial-amount
 * dialog. mGotoFlag and mMyEtMoney carry state from the dialog's confirm click to the handler's
 * reply and are reset afterwards.
 */
package com.zalneno.community.paycost.general;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.PayTicketCanUseListActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用缴费模块--支付详情
 * 
 * @ClassName: GeneralWaitPayActivity
 * 
 */
public class GeneralWaitPayActivity extends BaseActivity {

	/**
	 * Request code for the voucher picker; onActivityResult applies the returned voucher only when
	 * both this code and RESULT_OK match.
	 */
	private static final int UPDATE_PAYTICKET = 100;
	private Context mContext;
	// 进度条
	private ProgressDialog moProgressLoading;
	// UI
	private Handler mHandler;
	private ImageView mIvImg;
	private TextView mTvName, mTvYear, mTvPeriod, mTvBefore, mTvBottomUp,
			mTvBottomMid, mTvBottomBtm, mTvBottomTip, mTvPayTicket;
	private Button mBtnPay;
	private LinearLayout mLlUser, mNowLlList, mBeforeLlList, mLlPayTicket;
	// UI Data
	private ArrayList<Map<String, String>> mNowDataList, mBeforeDataList;
	/**
	 * Parsed "jsonStr" extra, set in setViewData and read by the pay button and the handler for
	 * "isBreakPay" and the payment list; it stays null if parsing fails, and then the pay button
	 * does nothing.
	 */
	private JSONObject mJsonData;
	/**
	 * Sum of every item's totalAmt as a float; setPayTicketData subtracts the voucher price from
	 * it, and it is sent as the total amount with voucher orders.
	 */
	private float mPayAmt;
	// 代金券档案信息
	private Map<String, String> mPayTicketMap = new HashMap<String, String>();
	/**
	 * Set true only when the bottom dialog confirms a partial amount, so the next order reply
	 * compares the returned payAmt with mMyEtMoney instead of the bottom total; cleared after that
	 * reply and on case 2118.
	 */
	private boolean mGotoFlag;
	/**
	 * Raw amount typed in the bottom dialog, kept until the order reply arrives.
	 */
	private String mMyEtMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_general_wait_pay_detail);

		mContext = this;
		// The handler must exist before initView, because setViewData passes mHandler to
		// Business.getCanUsePayTicketList and posts a scroll runnable on it.
		setHandler();
		initView();
		setListener();
	}

	private void setListener() {
		// Picks one of four requests by isBreakPay and whether a voucher is held. Installment
		// bills without a voucher skip the server and open the amount dialog directly; with a
		// voucher an order is created first with flag "1", and the reply then opens the dialog.
		// Other bills create the order immediately for the amount shown in mTvBottomBtm.
		mBtnPay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores rapid repeat taps so duplicate order requests are not sent.
				if (Utils.isFastDoubleClick()) {
					return;
				}

				if (mJsonData != null) {
					try {
						// getString throws JSONException when "isBreakPay" is absent, which lands
						// in the catch below and sends nothing.
						String isBreakPay = mJsonData.getString("isBreakPay");
						if ("1".equals(isBreakPay)) {// 1：允许分期缴费
							if (mPayTicketMap.size() > 0) {// 使用代金券
								JSONObject FeeDiscountVO = new JSONObject();
								FeeDiscountVO.put("id",
										mPayTicketMap.get("ticketId"));
								FeeDiscountVO.put("type",
										mPayTicketMap.get("ticketType"));
								FeeDiscountVO.put("remark", "");
								JSONArray list = new JSONArray();
								list.put(FeeDiscountVO);
								// show
								showProgressDialog();
								// The paid amount is the voucher-reduced value shown in
								// mTvBottomBtm, while mPayAmt is the total before the voucher; for
								// example, a 120 total with a 20 voucher sends "100.00" and
								// "120.0".
								Business.getGeneralPayCreateOrderUseTicket(
										mContext,
										mHandler,
										getIntent().getStringExtra(
												"educationalId"),// 机构id
										mTvBottomBtm.getText().toString(),// 支付金额
										mJsonData
												.getJSONArray(
														"educationalSchoolPaymentList")
												.toString(),// 缴费列表
										list.toString(),// 优惠券List
										mPayAmt + "",// 总金额
										"1");// flag
							} else {// 不使用代金券
								// show dialog;
								Map<String, String> sendMap = new HashMap<String, String>();
								// The dialog later allows only a typed amount above zero and not
								// above this value.
								sendMap.put("moneyAmt", mTvBottomBtm.getText()
										.toString());
								// "0" makes the dialog's confirm create an order without a voucher
								// list; the handler builds the "1" variant after a voucher order.
								sendMap.put("ticketFlag", "0");
								sendMap.put(
										"educationalId",
										getIntent().getStringExtra(
												"educationalId"));// 机构id
								sendMap.put("jsonStr",
										getIntent().getStringExtra("jsonStr"));
								showBottomDialogPayNow(sendMap);
							}
						} else {
							// The progress dialog is shown here for both request branches and is
							// dismissed in the handler.
							showProgressDialog();
							if (mPayTicketMap.size() > 0) {// 使用代金券
								JSONObject FeeDiscountVO = new JSONObject();
								FeeDiscountVO.put("id",
										mPayTicketMap.get("ticketId"));
								FeeDiscountVO.put("type",
										mPayTicketMap.get("ticketType"));
								FeeDiscountVO.put("remark", "");
								JSONArray list = new JSONArray();
								list.put(FeeDiscountVO);
								Business.getGeneralPayCreateOrderUseTicket(
										mContext,
										mHandler,
										getIntent().getStringExtra(
												"educationalId"),// 机构id
										mTvBottomBtm.getText().toString(),// 支付金额
										mJsonData
												.getJSONArray(
														"educationalSchoolPaymentList")
												.toString(),// 缴费列表
										list.toString(),// 优惠券List
										mPayAmt + "",// 总金额
										"");// flag
							} else {// 不使用代金券
								Business.getGeneralPayCreateOrder(
										mContext,
										mHandler,
										getIntent().getStringExtra(
												"educationalId"),// 机构id
										mTvBottomBtm.getText().toString(),// 支付金额
										mJsonData
												.getJSONArray(
														"educationalSchoolPaymentList")
												.toString());// 缴费列表
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Opens the voucher picker, passing the current ticketId (null when none is held) and the
		// institution id; the choice comes back through onActivityResult under UPDATE_PAYTICKET.
		mLlPayTicket.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
					return;
				}

				Map<String, String> sendMap = new HashMap<String, String>();
				sendMap.put("ticketId", mPayTicketMap.get("ticketId"));
				sendMap.put("educationalId",
						getIntent().getStringExtra("educationalId"));
				Utils.gotoActivityForResult(GeneralWaitPayActivity.this,
						PayTicketCanUseListActivity.class, sendMap,
						UPDATE_PAYTICKET);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == UPDATE_PAYTICKET) {
			if (data != null) {
				// The "ticketInfo" extra is read as a map of strings; an empty map clears the
				// stored voucher, so the amount reverts to the full total.
				Map<String, String> ticketInfo = (Map<String, String>) data
						.getExtras().get("ticketInfo");
				if (ticketInfo.size() > 0) {
					mPayTicketMap.put("ticketId", ticketInfo.get("ticketId"));
					mPayTicketMap.put("ticketName",
							ticketInfo.get("ticketName"));
					mPayTicketMap.put("ticketPrice",
							ticketInfo.get("ticketPrice"));
					mPayTicketMap.put("ticketType",
							ticketInfo.get("ticketType"));
				} else {
					mPayTicketMap.clear();
				}
				// Recomputes the voucher label and the amount due from the updated map.
				setPayTicketData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("HandlerLeak")
	private void setHandler() {
		// Replies from the Business calls arrive here, and each case dismisses the progress dialog
		// first.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Order-reply case: a successTip of "1" opens GeneralPayDetailActivity with the
				// record id and stops here; otherwise exactly one of the partial, installment or
				// full branches below runs.
				case 2117:
					progressDialogFinish();
					try {
						JSONObject jsonData = (JSONObject) msg.obj;
						if (jsonData != null) {
							String flag = null;
							try {
								// A missing successTip is caught here and leaves flag null, so
								// processing continues with the other branches.
								flag = jsonData.getString("successTip");
							} catch (Exception e) {
								e.printStackTrace();
							}
							if ("1".equals(flag)) {// 已支付完成则直接跳转到支付详情界面
								Map<String, String> sendMap = new HashMap<String, String>();
								sendMap.put(
										"educationalPaymentRecId",
										jsonData.getString("educationalPaymentRecId"));// 订单id
								Utils.gotoActivity(GeneralWaitPayActivity.this,
										GeneralPayDetailActivity.class, true,
										sendMap);
								break;
							}
							// Reply to a dialog confirm. The typed amount is rounded to two places
							// ("12.5" becomes "12.50") and compared numerically with the returned
							// payAmt. The online payment screen opens only when they are equal and
							// orderNo is not empty. The flag and the stored amount are cleared
							// whether or not it opened.
							if (mGotoFlag) {// 小额支付
								String no = jsonData.getString("orderNo");
								String money = jsonData.getString("payAmt");
								String myMoney = mMyEtMoney;
								myMoney = new BigDecimal(myMoney).setScale(2,
										BigDecimal.ROUND_HALF_UP).toString();

								if (!TextUtils.isEmpty(no)
										&& !(Double.parseDouble(money) != Double
												.parseDouble(myMoney))) {
									Map<String, String> sendMap = new HashMap<String, String>();
									sendMap.put("orderNo", no);// 订单号
									sendMap.put("payAmt", money);// 订单总金额
									sendMap.put(
											"no",
											jsonData.getString("educationalPaymentRecId"));// 订单id
									sendMap.put(
											"educationalId",
											getIntent()
													.getStringExtra(
															"educationalId"));// 机构id
									sendMap.put("who", "1");// 是否是分布结果
																// 0：总得结果，1：当前分布结果
									sendMap.put(
											"educationalName",
											mTvName.getText().toString());// 机构名称
									Utils.gotoActivity(GeneralWaitPayActivity.this,
											GeneralPayOnlinePaymentActivity.class,
											false, sendMap);
								}
								mGotoFlag = false;
								mMyEtMoney = null;
								break;
							}
							// Installment bill reached without the partial flag, which means the
							// voucher order has just been created. The amount dialog opens with
							// ticketFlag "1", carrying the voucher and the total for the dialog's
							// own order request.
							if ("1".equals(mJsonData.getString("isBreakPay"))) {// 分期缴费
								Map<String, String> sendMap = new HashMap<String, String>();
								sendMap.put("moneyAmt", mTvBottomBtm.getText()
										.toString());
								sendMap.put("ticketFlag", "1");
								sendMap.put("ticketId",
										mPayTicketMap.get("ticketId"));
								sendMap.put("ticketType",
										mPayTicketMap.get("ticketType"));
								sendMap.put("totalAmt", mPayAmt + "");
								sendMap.put(
										"educationalId",
										getIntent().getStringExtra(
												"educationalId"));// 机构id
								sendMap.put("jsonStr",
										getIntent().getStringExtra("jsonStr"));
								showBottomDialogPayNow(sendMap);
							} else {
								// Full payment: proceeds only when orderNo is non-empty and the
								// returned payAmt numerically equals the text in mTvBottomBtm, so
								// "100" matches "100.00".
								String no = jsonData.getString("orderNo");
								String money = jsonData.getString("payAmt");
								String myMoney = mTvBottomBtm.getText()
										.toString();

								if (!TextUtils.isEmpty(no)
										&& !(Double.parseDouble(money) != Double
												.parseDouble(myMoney))) {
									Map<String, String> sendMap = new HashMap<String, String>();
									sendMap.put("orderNo", no);// 订单号
									sendMap.put("payAmt", money);// 订单总金额
									sendMap.put(
											"no",
											jsonData.getString("educationalPaymentRecId"));// 订单id
									sendMap.put(
											"educationalId",
											getIntent()
													.getStringExtra(
															"educationalId"));// 机构id
									sendMap.put("who", "1");// 是否是分布结果
																// 0：总得结果，1：当前分布结果
									sendMap.put(
											"educationalName",
											mTvName.getText().toString());// 机构名称
									Utils.gotoActivity(GeneralWaitPayActivity.this,
											GeneralPayOnlinePaymentActivity.class,
											false, sendMap);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Order failure clears the partial-payment state so a later reply is not treated
				// as a dialog confirm, then shows the message string from msg.obj.
				case 2118:
					progressDialogFinish();
					mGotoFlag = false;
					mMyEtMoney = null;
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				// Only the first usable voucher is preselected and copied into mPayTicketMap under
				// this screen's key names; a null or empty list leaves the voucher row hidden and
				// the amount at the full total.
				case MsgTypes.GET_CAN_USE_PAY_TICKET_LIST_SUCCESS:
					progressDialogFinish();
					ArrayList<Map<String, String>> dataList = (ArrayList<Map<String, String>>) msg.obj;
					if (dataList != null && dataList.size() > 0) {
						mLlPayTicket.setVisibility(View.VISIBLE);
						Map<String, String> itemMap = dataList.get(0);
						mPayTicketMap.put("ticketId", itemMap.get("id"));
						mPayTicketMap.put("ticketName",
								itemMap.get("couponName"));
						mPayTicketMap.put("ticketPrice",
								itemMap.get("unitPrice"));
						mPayTicketMap.put("ticketType", itemMap.get("actType"));
						setPayTicketData();
					}
					break;
				case MsgTypes.GET_CAN_USE_PAY_TICKET_LIST_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				}
			}
		};
	}

	/**
	 * Views are looked up before setViewData fills them, so this order must be kept.
	 */
	private void initView() {
		mIvImg = (ImageView) findViewById(R.id.general_wait_pay_cost_detail_iv_img);
		GeneralPayUtils.setIconByTypeBig(mContext,
				getIntent().getStringExtra("institutionType"), mIvImg);
		mTvName = (TextView) findViewById(R.id.general_wait_pay_cost_detail_tv_name);
		mTvName.setText(getIntent().getStringExtra("educationalName"));

		mLlUser = (LinearLayout) findViewById(R.id.general_wait_pay_cost_detail_ll_user);
		mTvYear = (TextView) findViewById(R.id.general_wait_pay_cost_detail_tv_year);
		mTvPeriod = (TextView) findViewById(R.id.general_wait_pay_cost_detail_tv_period);
		// 本期缴费信息
		mNowLlList = (LinearLayout) findViewById(R.id.general_wait_pay_cost_detail_ll_nowlist);
		mNowDataList = new ArrayList<Map<String, String>>();
		// 上期未缴费信息
		mTvBefore = (TextView) findViewById(R.id.general_wait_pay_cost_detail_tv_before);
		mBeforeLlList = (LinearLayout) findViewById(R.id.general_wait_pay_cost_detail_ll_beforelist);
		mBeforeDataList = new ArrayList<Map<String, String>>();
		// 底部UI
		mTvBottomUp = (TextView) findViewById(R.id.general_wait_pay_cost_detail_tv_bottom_up);
		mTvBottomMid = (TextView) findViewById(R.id.general_wait_pay_cost_detail_tv_bottom_mid);
		mTvBottomBtm = (TextView) findViewById(R.id.general_wait_pay_cost_detail_tv_bottom_btm);
		mTvBottomTip = (TextView) findViewById(R.id.general_wait_pay_cost_detail_tv_bottom_tip);
		// 按钮支付
		mBtnPay = (Button) findViewById(R.id.general_wait_pay_cost_detail_btn_pay);

		// 代金券
		mLlPayTicket = (LinearLayout) findViewById(R.id.general_wait_pay_cost_detail_ll_pay_ticket);
		mTvPayTicket = (TextView) findViewById(R.id.general_wait_pay_cost_detail_tv_pay_ticket);

		setViewData();
	}

	/**
	 * Totals come from all list items, while the header, the key/value rows and the detail lists
	 * come only from the first item. Afterwards the voucher is either requested from the server or
	 * taken from the intent extras.
	 */
	private void setViewData() {
		showProgressDialog();

		try {
			JSONObject jsonData = new JSONObject(
					getIntent().getStringExtra("jsonStr"));
			if (jsonData != null) {
				mJsonData = jsonData;
				JSONArray array = (JSONArray) jsonData
						.get("educationalSchoolPaymentList");
				if (array != null && array.length() > 0) {
					// Sums totalAmt across items and skips empty strings; for example, "80" and
					// "40.5" give 120.5, which is displayed as "120.50".
					float totalAmtFlo = 0;
					for (int i = 0; i < array.length(); i++) {
						JSONObject itemObj = (JSONObject) array.get(i);
						if (itemObj != null) {
							String amtStr = itemObj.getString("totalAmt");
							if (!TextUtils.isEmpty(amtStr)) {
								totalAmtFlo += Float.parseFloat(amtStr);
							}
						}
					}
					// mPayAmt keeps the unrounded float sum; only the displayed text is rounded.
					mPayAmt = totalAmtFlo;
					// The float is turned into a string before BigDecimal, so rounding starts from
					// its short decimal form rather than its binary expansion.
					String strMoney = totalAmtFlo + "";
					BigDecimal bg = new BigDecimal(strMoney);
					strMoney = bg.setScale(2, BigDecimal.ROUND_HALF_UP)
							.toString();
					mTvBottomBtm.setText(strMoney);
					// The button keeps its layout visibility for a zero total and is made visible
					// only for a nonzero total.
					if (0 != totalAmtFlo) {
						mBtnPay.setVisibility(View.VISIBLE);
					}

					JSONObject itemObj = (JSONObject) array.get(0);
					if (itemObj != null) {
						// An empty value and the text "null" are both skipped, which leaves the
						// layout's default text.
						if (!TextUtils.isEmpty(itemObj.getString("originAmt"))
								&& !"null".equals(itemObj.getString("originAmt"))) {
							mTvBottomUp.setText(itemObj.getString("originAmt"));
						}
						if (!TextUtils.isEmpty(itemObj.getString("payedAmt"))
								&& !"null".equals(itemObj.getString("payedAmt"))) {
							mTvBottomMid.setText(itemObj.getString("payedAmt"));
						}
						String payingAmt = itemObj.getString("payingAmt");
						// The in-progress notice appears only when payingAmt parses to a positive
						// number.
						if (!TextUtils.isEmpty(payingAmt)
								&& !"null".equals(payingAmt)
								&& Double.parseDouble(payingAmt) > 0) {
							mTvBottomTip.setVisibility(View.VISIBLE);
							mTvBottomTip.setText("您有¥" + payingAmt + "元正在支付");
						}
						if (!TextUtils.isEmpty(itemObj.getString("year"))
								&& !"null".equals(itemObj.getString("year"))) {
							mTvYear.setText(itemObj.getString("year"));// 年份
						}
						if (!TextUtils.isEmpty(itemObj.getString("period"))
								&& !"null".equals(itemObj.getString("period"))) {
							mTvPeriod.setText(itemObj.getString("period"));// Period
						}
						// keyList and valueList are paired by index: keyword names and then remark
						// names on the key side, keyword values and then remarks on the value
						// side, so each key needs a value at the same position.
						List<String> keyList = new ArrayList<String>();
						List<String> valueList = new ArrayList<String>();
						// keywordInfo
						JSONArray keywordInfo = itemObj
								.getJSONArray("keywordInfo");
						if (keywordInfo != null && keywordInfo.length() > 0) {
							for (int j = 0; j < keywordInfo.length(); j++) {
								JSONObject item = keywordInfo.getJSONObject(j);
								if (item != null) {
									String key = item.getString("keywordName");
									if (!TextUtils.isEmpty(key)) {
										keyList.add(key);
									}
								}
							}
						}
						// keyword 为带方括号、逗号分隔的值列表
						String keyword = itemObj.getString("keyword");
						if (!TextUtils.isEmpty(keyword)) {
							// Drops the first and last characters (the brackets) and splits on
							// commas, so "[a,b]" yields a and b; empty parts are skipped.
							keyword = keyword.substring(1, keyword.length() - 1);
							String[] strArray = keyword.split(",");
							for (String str : strArray) {
								if (!TextUtils.isEmpty(str)) {
									valueList.add(str);
								}
							}
						}
						// remarksName
						JSONArray remarksNameList = itemObj
								.getJSONArray("remarksNameList");
						if (remarksNameList != null
								&& remarksNameList.length() > 0) {
							for (int j = 0; j < remarksNameList.length(); j++) {
								String key = remarksNameList.getString(j);
								if (!TextUtils.isEmpty(key)) {
									keyList.add(key);
								}
							}
						}
						// remarks
						JSONArray remarksList = itemObj
								.getJSONArray("remarksList");
						if (remarksList != null && remarksList.length() > 0) {
							for (int j = 0; j < remarksList.length(); j++) {
								String value = remarksList.getString(j);
								if (!TextUtils.isEmpty(value)) {
									valueList.add(value);
								}
							}
						}
						// One row per key; its value is taken from valueList at the same index.
						for (int j = 0; j < keyList.size(); j++) {
							View itemView = LayoutInflater
									.from(mContext)
									.inflate(
											R.layout.activity_general_pay_detail_item,
											null);
							TextView tvKey = (TextView) itemView
									.findViewById(R.id.general_pay_cost_detail_item_tv_key);
							TextView tvValue = (TextView) itemView
									.findViewById(R.id.general_pay_cost_detail_item_tv_value);
							tvKey.setText(keyList.get(j));
							tvValue.setText(valueList.get(j));

							mLlUser.addView(itemView);
						}
						// Each payment detail becomes a current row formatted as
						// unitPrice+unitName*number, so price 50, unit "x" and number 2 give
						// "50x*2". Only details with a non-empty remainderUnitName also produce an
						// outstanding row, built the same way from the remainder fields.
						ArrayList<Map<String, String>> mNowList = new ArrayList<Map<String, String>>();
						ArrayList<Map<String, String>> mBeforeList = new ArrayList<Map<String, String>>();
						JSONArray paymentDetailList = itemObj
								.getJSONArray("paymentDetailList");
						if (paymentDetailList != null
								&& paymentDetailList.length() > 0) {
							for (int j = 0; j < paymentDetailList.length(); j++) {
								JSONObject item = paymentDetailList
										.getJSONObject(j);
								if (item != null) {
									Map<String, String> nowMap = new HashMap<String, String>();
									nowMap.put("name",
											item.getString("paymentName"));
									nowMap.put(
											"money",
											item.getString("unitPrice")
													+ item.getString("unitName")
													+ "*"
													+ item.getString("number"));
									mNowList.add(nowMap);

									if (!TextUtils.isEmpty(item
											.getString("remainderUnitName"))) {
										// 有待支付
										Map<String, String> beforeMap = new HashMap<String, String>();
										beforeMap.put(
												"name",
												item.getString("paymentName"));
										beforeMap.put(
												"money",
												item.getString("remainderUnitPrice")
														+ item.getString("remainderUnitName")
														+ "*"
														+ item.getString("remainderNumber"));
										mBeforeList.add(beforeMap);
									}
								}
							}
						}
						if (mNowList.size() > 0) {
							mNowDataList.addAll(mNowList);

							mNowLlList.removeAllViews();
							for (int j = 0; j < mNowDataList.size(); j++) {
								View itemView = LayoutInflater.from(mContext)
										.inflate(
												R.layout.item_general_pay_detail,
												null);
								View viewTop = itemView
										.findViewById(R.id.item_general_pay_detail_view_top);
								TextView tvName = (TextView) itemView
										.findViewById(R.id.item_general_pay_detail_tv_name);
								TextView tvMoney = (TextView) itemView
										.findViewById(R.id.item_general_pay_detail_tv_money);
								Map<String, String> dataMap = mNowDataList
										.get(j);
								// Only the first row shows its top divider view.
								if (j != 0) {
									viewTop.setVisibility(View.GONE);
								} else {
									viewTop.setVisibility(View.VISIBLE);
								}
								tvName.setText(getMapValue(dataMap, "name"));
								tvMoney.setText(getMapValue(dataMap, "money"));

								mNowLlList.addView(itemView);
							}
						}
						// The outstanding header and list stay hidden unless at least one detail
						// has a remainder.
						if (mBeforeList.size() > 0) {
							mTvBefore.setVisibility(View.VISIBLE);
							mBeforeLlList.setVisibility(View.VISIBLE);
							mBeforeDataList.addAll(mBeforeList);

							mBeforeLlList.removeAllViews();
							for (int j = 0; j < mBeforeDataList.size(); j++) {
								View itemView = LayoutInflater.from(mContext)
										.inflate(
												R.layout.item_general_pay_detail,
												null);
								View viewTop = itemView
										.findViewById(R.id.item_general_pay_detail_view_top);
								TextView tvName = (TextView) itemView
										.findViewById(R.id.item_general_pay_detail_tv_name);
								TextView tvMoney = (TextView) itemView
										.findViewById(R.id.item_general_pay_detail_tv_money);
								Map<String, String> dataMap = mBeforeDataList
										.get(j);
								if (j != 0) {
									viewTop.setVisibility(View.GONE);
								} else {
									viewTop.setVisibility(View.VISIBLE);
								}
								tvName.setText(getMapValue(dataMap, "name"));
								tvMoney.setText(getMapValue(dataMap, "money"));
								mBeforeLlList.addView(itemView);
							}
						}

						// Posted to the handler so it runs after the current onCreate pass, then
						// returns the scroll view to the top once the added rows are in place.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								ScrollView scrollView = (ScrollView) findViewById(R.id.general_wait_pay_cost_detail_sv_out);
								scrollView.fullScroll(ScrollView.FOCUS_UP);
							}
						});
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// With no "ticketId" extra, usable vouchers are requested and the progress dialog stays
		// until that reply; with one, the voucher comes from the extras and the dialog closes now.
		if (TextUtils.isEmpty(getIntent().getStringExtra("ticketId"))) {
			Business.getCanUsePayTicketList(mContext, mHandler, getIntent()
					.getStringExtra("educationalId"));
		} else {
			mLlPayTicket.setVisibility(View.VISIBLE);
			mPayTicketMap.put("ticketId", getIntent()
					.getStringExtra("ticketId"));
			mPayTicketMap.put("ticketName", getIntent().getStringExtra(
					"ticketName"));
			mPayTicketMap.put("ticketPrice", getIntent().getStringExtra(
					"ticketPrice"));
			mPayTicketMap.put("ticketType", getIntent().getStringExtra(
					"ticketType"));
			setPayTicketData();
			progressDialogFinish();
		}
	}

	/**
	 * Returns an empty string for a missing or empty value.
	 */
	private String getMapValue(Map<String, String> dataMap, String key) {
		String str = dataMap.get(key);
		if (TextUtils.isEmpty(str)) {
			str = "";
		}
		return str;
	}

	/**
	 * Amount due is mPayAmt minus ticketPrice, floored at zero and rounded half-up to two places:
	 * 120.5 with a 20 voucher shows "100.50", and with a 150 voucher shows "0.00". Without a
	 * voucher the full total is shown, and the label is cleared. ticketPrice must parse as a
	 * float.
	 */
	private void setPayTicketData() {
		if (mPayTicketMap.size() > 0) {// 有可用的代金券
			String priceStr = mPayTicketMap.get("ticketPrice");
			mTvPayTicket.setText(priceStr + "元:"
					+ mPayTicketMap.get("ticketName"));
			float price = mPayAmt - Float.parseFloat(priceStr);
			if (price < 0) {
				price = 0;
			}
			String str = price + "";
			BigDecimal bg = new BigDecimal(str);
			str = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			mTvBottomBtm.setText(str);
		} else {
			mTvPayTicket.setText("");// 没有可用的代金券
			String str = mPayAmt + "";
			BigDecimal bg = new BigDecimal(str);
			str = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			mTvBottomBtm.setText(str);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}

	/**
	 * Dismisses the dialog and drops the reference only when it is showing.
	 */
	private void progressDialogFinish() {
		if (moProgressLoading != null) {
			if (moProgressLoading.isShowing()) {
				moProgressLoading.dismiss();
				moProgressLoading = null;
			}
		}
	}

	/**
	 * Each call creates a new dialog and replaces the reference held in moProgressLoading.
	 */
	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(this, null, "正在加载...");
	}
	/**
	 * 显示我要缴费的底部dialog
	 * 
	 * @param sendMap
	 */
	private void showBottomDialogPayNow(
			final Map<String, String> sendMap) {

		// Bottom-anchored dialog for entering a partial amount up to sendMap's moneyAmt;
		// confirming creates an order for the typed amount and sets mGotoFlag so the handler
		// checks the reply against it.
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyleBottom);
		View contentview = View.inflate(this,
				R.layout.activity_general_pay_confirm, null);

		TextView mTvAmt = (TextView) contentview
				.findViewById(R.id.general_pay_confirm_tv_amt);
		final EditText mEtAmt = (EditText) contentview
				.findViewById(R.id.general_pay_confirm_et_amt);
		final Button mBtnOk = (Button) contentview
				.findViewById(R.id.general_pay_confirm_btn_ok);
		mTvAmt.setText(sendMap.get("moneyAmt"));
		dialog.setContentView(contentview);
		dialog.show();
		mEtAmt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// The confirm button is enabled only for a value above zero and not above
				// moneyAmt, and empty input or a lone "." disables it; with moneyAmt 100.00, "100"
				// enables and "100.01" disables.
				if (TextUtils.isEmpty(str) || ".".equals(str)) {
					mBtnOk.setEnabled(false);
					mBtnOk.setClickable(false);
					mBtnOk.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.register_gray_btn_bg_n));
				} else {
					if (Double.parseDouble(str) > 0
							&& Double.parseDouble(str) <= Double
									.parseDouble(sendMap.get("moneyAmt"))) {
						mBtnOk.setEnabled(true);
						mBtnOk.setClickable(true);
						mBtnOk.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.selector_register_btn_orange_n_or_p));
					} else {
						mBtnOk.setEnabled(false);
						mBtnOk.setClickable(false);
						mBtnOk.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.register_gray_btn_bg_n));
					}
				}
			}
		});
		mBtnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mGotoFlag and mMyEtMoney are set before the request is sent, so the handler's
				// reply finds them.
				dialog.dismiss();
				try {
					showProgressDialog();

					mGotoFlag = true;// 小额
					mMyEtMoney = mEtAmt.getText().toString();
					// The payment list is read again from the "jsonStr" carried in sendMap, not
					// from mJsonData.
					JSONObject jsonObj = new JSONObject(sendMap.get("jsonStr"));
					if ("1".equals(sendMap.get("ticketFlag"))) {// 使用代金券
						JSONObject FeeDiscountVO = new JSONObject();
						FeeDiscountVO.put("id", sendMap.get("ticketId"));
						FeeDiscountVO.put("type", sendMap.get("ticketType"));
						FeeDiscountVO.put("remark", "");
						JSONArray list = new JSONArray();
						list.put(FeeDiscountVO);
						// The typed amount is rounded half-up to two places, so "3.456" sends
						// "3.46"; the total sent is the pre-voucher sum carried as totalAmt.
						String str = mEtAmt.getText().toString();// 支付金额
						str = new BigDecimal(str).setScale(2,
								BigDecimal.ROUND_HALF_UP).toString();
						Business.getGeneralPayCreateOrderUseTicket(
								mContext,
								mHandler,
								sendMap.get("educationalId"),// 机构id
								str,// 支付金额
								jsonObj.getJSONArray("educationalSchoolPaymentList").toString(),// 缴费列表
								list.toString(),// 优惠券List
								sendMap.get("totalAmt"),// 总金额
								"");// flag
					} else {// 不使用代金券
						String str = mEtAmt.getText().toString();// 支付金额
						str = new BigDecimal(str).setScale(2,
								BigDecimal.ROUND_HALF_UP).toString();
						Business.getGeneralPayCreateOrder(
								mContext,
								mHandler,
								sendMap.get("educationalId"),// 机构id
								str,// 支付金额
								jsonObj.getJSONArray("educationalSchoolPaymentList").toString());// 缴费列表
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// 设置dialog显示的位置和大小
		Window diaWindow = dialog.getWindow();
		// Pins the dialog to the bottom of the screen at full width.
		diaWindow.setGravity(Gravity.BOTTOM);
		diaWindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
	}
}
