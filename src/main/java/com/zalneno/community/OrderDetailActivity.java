/*
 * Shows the details of one order, looked up by the order number in the launch intent. Each
 * onResume opens a loading dialog and asks Business for the order details. Every server reply and
 * dialog choice comes back as a Message to mHandler. When the details arrive, the handler stores
 * them in orderDataMap, and setViewData fills the header rows, money rows, time rows, action
 * buttons and status timeline from that map. The action buttons start the cancel, confirm-receipt,
 * payment, review and resubmit flows. While pay action 1 is offered, a background thread polls the
 * remaining pay time every five seconds until onDestroy clears mFlag.
 */
package com.zalneno.community;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.adapter.DiscountCouponAdapter;
import com.zalneno.community.adapter.OrderDetailGoodsAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;
import com.zalneno.community.widget.XListView.IXListViewListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pulling down the list reloads the order through onRefresh. A single onClick, switched on view
 * id, serves the call row, the timeline toggle and every bottom button.
 */
public class OrderDetailActivity extends BaseActivity implements
		IXListViewListener, OnClickListener {

	/**
	 * At most one loading dialog is tracked here. showProgressDialog reuses it while it is
	 * showing, and progressDialogFinish nulls it after dismissing it.
	 */
	private ProgressDialog moProgressLoading;
	/**
	 * Order number read from the "orderNo" intent extra by getData. Loading, confirming and paying
	 * are skipped while it is empty.
	 */
	private String msOrderNo;
	private XListView mXlvList;
	/**
	 * Inflated header that holds most of the detail views. The findViewById override falls back to
	 * it.
	 */
	private View headView;
	private Context mContext;
	/**
	 * Latest successful detail reply. It stays null until the first one arrives, and until then
	 * getStrByKey answers "" for every key.
	 */
	private Map<String, Object> orderDataMap;
	private Handler mHandler;

	private RelativeLayout mRlCall;
	private Button mBtnBottomCancel, mBtnBottomPay, mBtnBottomSend,
			mBtnBottomFinish, mBtnBottomTijiao, mBtnBottomPingjia, mBtnBottomPingjiaDetail;
	
	private LinearLayout mLlSend, mLlTimeHope, mLlTimeFuwu,mLlFastSend,
						mLlCard, mLlMoneyCzk, mLlCardNum;
	LinearLayout mLlBottomTimeSubmit, mLlBottomTimeConfirm,
			mLlBottomTimePay, mLlBottomTimeSend, mLlBottomTimeCancel,
			mLlBottomTimeRefund, mLlBottomTimeFinish;
	
	private LinearLayout mLlOrderStatusDetial,mLlTimeLineOut;
	private TextView mTvOrderStatusContent,mTvCancelReson;

	private TextView moTextName, moTextMobile, moTextAddress,mTvTimeHope,mTvTimeFuwu,
					mTvFastSendName,mTvFastSendNum;
	
	private TextView moTextShop, moTextRemark, mTvMoneySpzj, mTvMoneyDpyh, mTvMoneyZj,
			mTvMoneyHb, mTvMoneyGwq, mTvMoneyYf, mTvMoneyCzk,
			moTextTotalCost, moTextOrderNumber, mTvPayWay, mTvCardNum;
	
	TextView mTvBottomTimeSubmit, mTvBottomTimeConfirm,
			mTvBottomTimePay, mTvBottomTimeSend, mTvBottomTimeCancel,
			mTvBottomTimeRefund, mTvBottomTimeFinish;
	
	private ListView moListOrderItems;

	/**
	 * Volatile because the polling thread reads it while the main thread writes it. Pay action 1
	 * sets it once, and onDestroy clears it to end the loop.
	 */
	private volatile boolean mFlag;
	/**
	 * Resubmit intent. onClick builds it, the shop-activity reply adds the promotion extras and
	 * starts it, and the reply then sets it back to null.
	 */
	private Intent mIntent;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_order_detail);

		mContext = this;
		setHandler();
		initView();
		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showProgressDialog();
		onRefresh();
	}

	private void setHandler() {
		// Created on the main thread in onCreate, so handleMessage runs on the UI thread. Business
		// calls and the dialogs post their results here, with msg.what as the code and msg.obj as
		// the payload.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_ORDER_DETAIL_SUCCESS: // 取得订单详情
					progressDialogFinish();
					mXlvList.stopRefresh();
					mXlvList.setRefreshTime(Utils.getTime(System
							.currentTimeMillis()));
					// A null payload leaves the previous data and views as they were.
					Map<String, Object> dataMap = (Map<String, Object>) msg.obj;
					if (dataMap != null) {
						orderDataMap = dataMap;
						setViewData();
					}
					break;

				case MsgTypes.GET_ORDER_DETAIL_FAILED:
					progressDialogFinish();
					mXlvList.stopRefresh();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					// A failed load shows a toast and then closes the screen, also when the
					// failure follows a pull-to-refresh.
					finish();
					break;

				case MsgTypes.GET_ORDER_PAYTIME_SUCCESS: // 取得订单剩余支付时间
					// The label changes only while the pay button is visible. A "times" value of
					// "0" restores the plain label. For example, "12" gives a two-line label whose
					// first four characters are styled apart by setTextContent.
					Map<String, String> timeMap = (Map<String, String>) msg.obj;
					if (timeMap != null) {
						String times = timeMap.get("times");
						if (!TextUtils.isEmpty(times) && mBtnBottomPay.isShown()) {
							if ("0".equals(times)) {
								mBtnBottomPay.setText("立即支付");
							} else {
								setTextContent(mBtnBottomPay, "立即支付\n(剩余" + times
										+ "分钟)");
							}
						}
					}
					break;

				case MsgTypes.CONFIRM_GET_GOODS_SUCCESS:
					// Reloads the details so the buttons and timeline show the new state. The
					// dialog opened by the click stays up until the detail reply closes it.
					onRefresh();
					break;

				case MsgTypes.CONFIRM_GET_GOODS_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;

				case 997: // 选择取消原因
					// Posted by the confirm dialog for cancel tag "9". The chosen reason comes
					// back as code 999.
					List<String> reasonList = new ArrayList<String>();
					reasonList.add("不想买了");
					reasonList.add("买错了");
					reasonList.add("商户一直不发货");
					reasonList.add("其他原因");
					Utils.alertDataPickerDialog(OrderDetailActivity.this,
							mHandler, 999, reasonList);
					break;

				case 999: // 取消 某个原因
					String str = (String) msg.obj;
					// An empty string means no reason was picked, so nothing is sent. Otherwise
					// the cancel request goes out with the chosen reason.
					if (!TextUtils.isEmpty(str)) {
						showProgressDialog();
						Business.applyCancelOrder(mContext, mHandler,
								msOrderNo, "1", "4", str,
								(String) orderDataMap.get("orderType"));
					}
					break;

				case 998: // 确认取消
					// Posted by the confirm dialog for cancel tag "6". It sends the same request
					// as the direct cancel for tags "2" and "29".
					showProgressDialog();
					Business.cancelOrder(mContext, mHandler, msOrderNo, "3", "2",
							"", (String) orderDataMap.get("orderType"));
					break;

				// A successful cancel opens the order list with orderStatus "2". A successful
				// cancel application (2067) opens it with "1".
				case MsgTypes.CANCEL_ORDER_SUCCESS:
					progressDialogFinish();
					Map<String, String> cancelMap = new HashMap<String, String>();
					cancelMap.put("orderStatus", "2");
					Utils.gotoActivity(OrderDetailActivity.this,
							MyOrdersActivity.class, true, cancelMap);
					break;

				case MsgTypes.CANCEL_ORDER_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.APPLY_CANCEL_ORDER_SUCCESS:
					progressDialogFinish();
					Map<String, String> orderSendMap = new HashMap<String, String>();
					orderSendMap.put("orderStatus", "1");
					Utils.gotoActivity(OrderDetailActivity.this,
							MyOrdersActivity.class, true, orderSendMap);
					break;

				case MsgTypes.APPLY_CANCEL_ORDER_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;

				case MsgTypes.GET_LIST_OF_SHOP_ACT_SUCESS:
					// Reply to the shop-activity query started by the resubmit button. It decides
					// which promotion extras go on mIntent before that intent is launched.
					progressDialogFinish();

					List<Map<String, String>> list = (List<Map<String, String>>) msg.obj;
					// With no shop activity, saleType is "" and no promotion extras are added.
					if (list.size() == 0) {
						mIntent.putExtra("saleType", "");
					} else {

						// Only the first activity in the list is used.
						Map<String, String> shopMap = list.get(0);
						String saleType = shopMap.get("saleType");
						mIntent.putExtra("saleType", saleType);

						if (!TextUtils.isEmpty(saleType) && !saleType.equals("null")) {
							mIntent.putExtra("no", shopMap.get("no"));

							Map<String, Object> pmGroupMap = new HashMap<String, Object>();

							pmGroupMap.put("saleType", shopMap.get("saleType"));
							pmGroupMap.put("discount", shopMap.get("disCount"));
							// A missing or empty minAmt is stored as null, which counts as 0.
							// saleType "null" is excluded above because the server may send that
							// literal.
							pmGroupMap.put("minAmt", TextUtils.isEmpty(shopMap.get("minAmt"))
									? null : Double.valueOf(shopMap.get("minAmt")));
							pmGroupMap.put("reduceAmt", shopMap.get("reduceAmt"));
							// Reads back the items placed in the "confim" bundle by onClick, so
							// the threshold check uses the same goods that are being resubmitted.
							List<Map<String, Object>> llItems = (List<Map<String, Object>>) (((Map<String, Object>) mIntent
									.getExtras().getSerializable("confim"))
									.get("items"));
							pmGroupMap.put("items", llItems);

							String tip = initForMinFreeCost(pmGroupMap);
							// A non-empty tip means the minimum amount is not reached. The tip is
							// passed on and "no" is cleared, so the promotion is not applied.
							if (!TextUtils.isEmpty(tip)) {
								mIntent.putExtra("tip", tip);
								mIntent.putExtra("no", "");
							} else {

								// Once the minimum is met, "free" carries the gift numbers for
								// type 2, the reduce amount for type 1 or the discount for type 3.
								// Any other type gets no "free" extra.
								if ("2".equals(saleType)) {
									mIntent.putExtra("free", shopMap.get("giftNos"));
								} else if ("1".equals(saleType)) {
									mIntent.putExtra("free",
											shopMap.get("reduceAmt"));
								}  else if ("3".equals(saleType)) {
									mIntent.putExtra("free", shopMap.get("disCount"));
								} 

							}
						}

					}

					// The confirm screen opens whether or not a promotion applies. The pending
					// intent is then dropped and this screen closes.
					startActivity(mIntent);
					mIntent = null;

					finish();

					break;

				case MsgTypes.GET_LIST_OF_SHOP_ACT_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;

				default:
					break;
				}
			}
		};
	}
	
	/**
	 * The first four characters get style2 and the rest gets style3, so the content must be at
	 * least four characters long. For example, in "立即支付\n(剩余12分钟)" the first four characters take
	 * one style and the countdown part the other.
	 */
	public void setTextContent(Button textView, String content) {
		SpannableString style = new SpannableString(content);
		style.setSpan(new TextAppearanceSpan(mContext, R.style.style2), 0, 4,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new TextAppearanceSpan(mContext, R.style.style3), 4,
				content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(style, TextView.BufferType.SPANNABLE);
	}
	
	/**
	 * Returns "" when minAmt is null or not above 0, when the eligible cost reaches minAmt, or
	 * when saleType is not 1, 2 or 3. Example: minAmt 50 and a cost of 32.5 leave 17.5, which
	 * replaces "%d" in the resource string, and type 1 then appends "可减" and reduceAmt.
	 */
	private String initForMinFreeCost(Map<String, Object> pmGroupMap) {
		String tip = "";

		String saleType = (String) pmGroupMap.get("saleType");
		String lfDiscount = (String) pmGroupMap.get("discount");
		double lfMinAmt = pmGroupMap.get("minAmt") == null ? 0 : (Double) pmGroupMap.get("minAmt");
		String lfReduceAmt = (String) pmGroupMap.get("reduceAmt");
		
		List<Map<String, Object>> llGoods = (List<Map<String, Object>>)(pmGroupMap
				.get("items"));

		double lfCost = calcGroupFree(llGoods);
		if (lfMinAmt > 0) {

			if (lfCost < lfMinAmt) {
				// The shortfall is passed through Utils.to2Decimal before it goes into the tip.
				double lfLeft = Utils.to2Decimal(lfMinAmt - lfCost);
				if ("1".equals(saleType)) {
					tip = getResources().getString(R.string.x_money_left_to_free).replace(
							"%d", String.valueOf(lfLeft))
							+ "可减" + lfReduceAmt;
				} else if ("2".equals(saleType)) {
					tip = getResources().getString(R.string.x_money_left_to_free).replace(
							"%d", String.valueOf(lfLeft))
							+ "可获得赠品";
				}  else if ("3".equals(saleType)) {
					// The discount is a fraction scaled by ten for display. For example, "0.8"
					// becomes 8.0 and gives "打8.0折".
					tip = getResources().getString(R.string.x_money_left_to_free).replace(
							"%d", String.valueOf(lfLeft))
							+ "打"
							+ Double.parseDouble(lfDiscount) *10
							+ "折";
				}				
			}
		}
		return tip;
	}

	/**
	 * Adds price times count for each item whose saleType is non-empty and whose checked flag is
	 * true. Example: 12.5 x 2 plus 7.5 x 1 gives 32.5, and an item with an empty saleType adds
	 * nothing. The casts need price as a Double and count as an Integer, which is how the resubmit
	 * path builds them.
	 */
	private double calcGroupFree(List<Map<String, Object>> plGoods) {
		double price = 0.0;
		for (Map<String, Object> map : plGoods) {
			String free = (String) map.get("saleType");
			if (!TextUtils.isEmpty(free) && (Boolean) map.get("checked")) {
				price += ((Double) map.get("price"))
						* ((Integer) map.get("count"));
			}
		}
		return price;
	}
	
	/**
	 * Builds every view from orderDataMap through getStrByKey. Missing values therefore show as
	 * blank text, hidden rows or the ¥0.00 defaults.
	 */
	private void setViewData() {
		String orderStatusTipStr = getStrByKey("orderTip");
		mTvOrderStatusContent.setText(orderStatusTipStr);
		
		// The reject reason is shown only when the status tip contains this phrase. Otherwise the
		// reason text is cleared.
		if(orderStatusTipStr.contains("被商户拒绝")){
			mTvCancelReson.setText(getStrByKey("rejectReason"));
		}else{
			mTvCancelReson.setText("");
		}
		
		// Order type "10" hides the whole delivery block. Types "11" and "12" keep the address but
		// hide both time rows.
		if("10".equals(getStrByKey("orderType"))){
			mLlSend.setVisibility(View.GONE);
		}else{
			mLlSend.setVisibility(View.VISIBLE);
			String lsName = getStrByKey("name");
			String lsMobile = getStrByKey("mobile");
			String lsAddress = getStrByKey("address");
			

			// When "name" is empty, "receiver" is used. When both are empty, only the label is
			// shown.
			if (!TextUtils.isEmpty(lsName)){
				moTextName.setText("收货人 : " + lsName);
			}else {
				lsName = getStrByKey("receiver");
				if(!TextUtils.isEmpty(lsName)){
					moTextName.setText("收货人 : " + lsName);
				}else {
					moTextName.setText("收货人 : ");
				}
			}			
			
			moTextMobile.setText(lsMobile );
			moTextAddress.setText("收货地址 : " + lsAddress);
			
			if("11".equals(getStrByKey("orderType")) || "12".equals(getStrByKey("orderType"))){
				mLlTimeHope.setVisibility(View.GONE);
				mLlTimeFuwu.setVisibility(View.GONE);
			}else{
				String hopeTime = getStrByKey("deliveTime");
				String serviceTime = getStrByKey("serviceTime");
				String isExpress = getStrByKey("isExpress");
				// The hoped-for time row appears only when isExpress is "1", and an empty time
				// shows "不限". The service time row depends only on serviceTime being non-empty.
				if("1".equals(isExpress)){
					mLlTimeHope.setVisibility(View.VISIBLE);
					if(TextUtils.isEmpty(hopeTime)){
						mTvTimeHope.setText("不限");
					}else{
						mTvTimeHope.setText(Utils.setOrderTime(hopeTime));
					}
					
				}else{
					mLlTimeHope.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(serviceTime)){
					mLlTimeFuwu.setVisibility(View.VISIBLE);
					mTvTimeFuwu.setText(Utils.setOrderTime(serviceTime));
				}else{
					mLlTimeFuwu.setVisibility(View.GONE);
				}			
			}
		}
		
		String dtName = getStrByKey("dtName");  
		String dtSerial = getStrByKey("dtSerial");  
		// The courier row shows only when a tracking serial exists. The courier name alone does
		// not show it.
		if(!TextUtils.isEmpty(dtSerial)){
			mLlFastSend.setVisibility(View.VISIBLE);
			mTvFastSendName.setText(dtName);
			mTvFastSendNum.setText(dtSerial);
		}else{
			mLlFastSend.setVisibility(View.GONE);
		}
		
		// Type "12" replaces the card row with the coupon code row. That code is passed through
		// Utils.encryptionStr before display.
		if("12".equals(getStrByKey("orderType"))){
			mLlCardNum.setVisibility(View.VISIBLE);
			mLlCard.setVisibility(View.GONE);
			mTvCardNum.setText(Utils.encryptionStr(getStrByKey("couponCode")));
		}else{
			mLlCardNum.setVisibility(View.GONE);
			mLlCard.setVisibility(View.VISIBLE);
		}	
		moTextShop.setText(getStrByKey("shopName"));
		String lsRemark = getStrByKey("remark");
		if (TextUtils.isEmpty(lsRemark)) {
			moTextRemark.setVisibility(View.GONE);
		} else {
			moTextRemark.setVisibility(View.VISIBLE);
			moTextRemark.setText(getResources().getString(R.string.remark) + lsRemark);
		}
		// For gift lines, "amount" is overwritten in the very maps held by orderDataMap, before
		// the adapter reads them.
		List<Map<String, String>> llOrderItems = (List<Map<String, String>>) orderDataMap
				.get("dataList");
		for(Map<String, String> map : llOrderItems){
			if("1".equals(map.get("isGift"))){
				map.put("amount", "赠品");
			}
		}
		OrderDetailGoodsAdapter loAdapter = new OrderDetailGoodsAdapter(this,
				llOrderItems);
		// This ListView sits inside the header of another list, so its height is fixed to the sum
		// of all rows. Each row is measured with unspecified specs, and one divider is added
		// between each pair of rows. Example: three rows of 120 px with a 2 px divider give 364.
		int liTotalHeight = 0;
		for (int i = 0; i < loAdapter.getCount(); i++) {
			View loViewItem = loAdapter.getView(i, null, moListOrderItems);
			loViewItem.measure(0, 0);
			liTotalHeight += loViewItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams loParams = moListOrderItems.getLayoutParams();
		liTotalHeight += moListOrderItems.getDividerHeight()
				* (loAdapter.getCount() - 1);
		loParams.height = liTotalHeight;
		moListOrderItems.setLayoutParams(loParams);
		moListOrderItems.setAdapter(loAdapter);
		
		// In each money row, an empty amount shows 0.00. Deductions get a leading "-" and charges
		// do not.
		if(TextUtils.isEmpty(getStrByKey("goodsTotalAmt"))){
			mTvMoneySpzj.setText("¥0.00");
		}else{
			mTvMoneySpzj.setText("¥" + Utils.goodsPriceStrFormat(getStrByKey("goodsTotalAmt")));
		}
		
		if(!TextUtils.isEmpty(getStrByKey("shopDiscountAmt"))){
			mTvMoneyDpyh.setText("-¥" + Utils.goodsPriceStrFormat(getStrByKey("shopDiscountAmt")));
		}else{
			mTvMoneyDpyh.setText("-¥0.00");
		}
		
		if(!TextUtils.isEmpty(getStrByKey("totalAmt"))){
			mTvMoneyZj.setText("¥" + Utils.goodsPriceStrFormat(getStrByKey("totalAmt")));
		}else{
			mTvMoneyZj.setText("¥0.00");
		}
		
		if(!TextUtils.isEmpty(getStrByKey("ticketAmt"))){
			mTvMoneyHb.setText("-¥" + Utils.goodsPriceStrFormat(getStrByKey("ticketAmt")));
		}else{
			mTvMoneyHb.setText("-¥0.00");
		}
		
		if(!TextUtils.isEmpty(getStrByKey("couponPrice"))){
			mTvMoneyGwq.setText("-¥" + Utils.goodsPriceStrFormat(getStrByKey("couponPrice")));
		}else{
			mTvMoneyGwq.setText("-¥0.00");
		}
		
		if(!TextUtils.isEmpty(getStrByKey("deliveryAmt"))){
			mTvMoneyYf.setText("¥" + Utils.goodsPriceStrFormat(getStrByKey("deliveryAmt")));
		}else{
			mTvMoneyYf.setText("¥0.00");
		}
		
		// The stored-value card deduction row exists only for type "12". For other types it is
		// blanked and hidden.
		if("12".equals(getStrByKey("orderType"))){
			mLlMoneyCzk.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(getStrByKey("consumeCardAmt"))){
				mTvMoneyCzk.setText("-¥" + Utils.goodsPriceStrFormat(getStrByKey("consumeCardAmt")));
			}else{
				mTvMoneyCzk.setText("-¥0.00");
			}
		}else{
			mTvMoneyCzk.setText("");
			mLlMoneyCzk.setVisibility(View.GONE);	
		}
		
		String payAmt = getStrByKey("payAmt");
		moTextTotalCost.setText("¥" + Utils.goodsPriceStrFormat(payAmt) + "元");
		
		// A payType of "0" means cash on delivery. Any other value, including empty, is shown as
		// online payment.
		if("0".equals(getStrByKey("payType"))){
			mTvPayWay.setText("货到付款");
		}else{
			mTvPayWay.setText("在线支付");
		}
		
		moTextOrderNumber.setText(getStrByKey("orderNo"));
		
		setBottomTimeView(mLlBottomTimeSubmit, mTvBottomTimeSubmit, "submitTime");
		setBottomTimeView(mLlBottomTimeConfirm, mTvBottomTimeConfirm, "confirmTime");	
		// The pay-time row shows the time only for payType "1". For any other payType it shows the
		// cash-on-delivery text instead.
		if(TextUtils.isEmpty(getStrByKey("payTime"))){
			mLlBottomTimePay.setVisibility(View.GONE);
		}else{
			mLlBottomTimePay.setVisibility(View.VISIBLE);
			
			if("1".equals(getStrByKey("payType"))){
				mTvBottomTimePay.setText(getStrByKey("payTime"));
			}else{
				mTvBottomTimePay.setText("货到付款");
			}
			
		}
		// The send-time row is forced hidden when isExpress is "0". Otherwise it shows only when
		// sendTime is non-empty.
		if("0".equals(getStrByKey("isExpress"))){
			mLlBottomTimeSend.setVisibility(View.GONE);
		}else{
			setBottomTimeView(mLlBottomTimeSend, mTvBottomTimeSend, "sendTime");
		}
		
		setBottomTimeView(mLlBottomTimeCancel, mTvBottomTimeCancel, "cancelTime");
		setBottomTimeView(mLlBottomTimeRefund, mTvBottomTimeRefund, "refundTime");
		setBottomTimeView(mLlBottomTimeFinish, mTvBottomTimeFinish, "finishTime");
		
		// Buttons and timeline come last because they read the same map that the rows above have
		// already used.
		setBottomBtn();
		setTimeLine();
	}
	
	/**
	 * Turns a null map, a missing key, an empty value and the literal "null" into "". The cast
	 * expects every stored value for these keys to be a String.
	 */
	private String getStrByKey(String key){
		if(orderDataMap == null){
			return "";
		}
		String res = (String) orderDataMap.get(key);
		if(TextUtils.isEmpty(res) || "null".equals(res)){
			res = "";
		}
		return res;
	}
	
	/**
	 * Hides the row when the value is empty and otherwise shows the value text as it is.
	 */
	private void setBottomTimeView(LinearLayout ll, TextView tv, String key){
		if(TextUtils.isEmpty(getStrByKey(key))){
			ll.setVisibility(View.GONE);
		}else{
			ll.setVisibility(View.VISIBLE);
			tv.setText(getStrByKey(key));
		}
	}
	
	/**
	 * Resets all buttons, the pay label and the cancel tag before applying the new codes, so a
	 * refresh does not keep buttons from the previous state. Example: "1,2,14" shows pay, cancel
	 * with tag "2", and review.
	 */
	private void setBottomBtn(){
		mBtnBottomPay.setVisibility(View.GONE);
		mBtnBottomTijiao.setVisibility(View.GONE);
		mBtnBottomCancel.setVisibility(View.GONE);
		mBtnBottomSend.setVisibility(View.GONE);
		mBtnBottomFinish.setVisibility(View.GONE);
		mBtnBottomPingjia.setVisibility(View.GONE);
		mBtnBottomPingjiaDetail.setVisibility(View.GONE);
		mBtnBottomPay.setText("立即支付");
		mBtnBottomCancel.setTag(null);
		
		String userOperations = getStrByKey("userOperations");
		if(!TextUtils.isEmpty(userOperations)){
			if(userOperations.contains(",")){
				String[] array = userOperations.split(",");
				for(int i=0; i < array.length; i++){
					setBtnByNum(array[i]);
				}
			}else{
				setBtnByNum(userOperations);
			}
		}
	}
	
	/**
	 * Each code is parsed as an int, so a non-numeric entry throws NumberFormatException, and
	 * codes not listed here are ignored. The cancel tag keeps the code that decides the flow in
	 * onClick, and the last cancel code in the list wins.
	 */
	private void setBtnByNum(String userOperations){
		switch(Integer.parseInt(userOperations)){
		case 1:		
			// The poll thread starts at most once per activity, because mFlag stays true until
			// onDestroy. The missing break is intended, so that code 1 also shows the pay button
			// like code 32.
			if(!mFlag){
				mFlag = true;
				startThreadGetPayTime();
			}	
			// 继续显示支付按钮
		case 32:
			mBtnBottomPay.setVisibility(View.VISIBLE);
			break;
			
		case 2:
		case 6:
		case 9:
		case 29:
			mBtnBottomCancel.setVisibility(View.VISIBLE);
			mBtnBottomCancel.setTag(userOperations);
			break;
			
		case 12:
			mBtnBottomSend.setVisibility(View.VISIBLE);
			break;
			
		case 14:   //去评价
			mBtnBottomPingjia.setVisibility(View.VISIBLE);
			break;
			
		case 15:  //去评价详情
			mBtnBottomPingjiaDetail.setVisibility(View.VISIBLE);
			break;
			
		case 16:  //重新提交订单
			mBtnBottomTijiao.setVisibility(View.VISIBLE);
			break;
			
		case 24:
			mBtnBottomFinish.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Asks for the remaining pay time at once and then every 5000 ms while mFlag is true. Replies
	 * arrive as GET_ORDER_PAYTIME_SUCCESS. An interrupt only prints the trace, and the loop goes
	 * on.
	 */
	private void startThreadGetPayTime() {
		new Thread() {
			public void run() {
				while (mFlag) {
					// 取得订单剩余支付时间
					Business.getOrderPayTime(mContext, mHandler, msOrderNo);

					try {
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}
	
	/**
	 * The last number is the current step and the numbers before it are the steps to draw.
	 * Example: "1,2,3,4,5,3" draws 1 and 2 as past, 3 as current, and 4 and 5 as future. If the
	 * current number is not among the steps, every step is drawn as past.
	 */
	private void setTimeLine() {
		String orderStatusLine = getStrByKey("orderStatusLine");
		if (!TextUtils.isEmpty(orderStatusLine)) {
			// Old rows are removed first so a refresh does not add a second copy of the timeline.
			mLlTimeLineOut.removeAllViews();
			String[] array = orderStatusLine.split(",");
			
			String nowNum = array[array.length-1];
			boolean flag = false;
			for (int i = 0; i <= array.length - 2; i++) {
				String itemNum = array[i];
				if (itemNum.equals(nowNum)) {
					flag = true;
					setLineByNum(2, itemNum); // 当前
				} else if (flag) {
					setLineByNum(3, itemNum); // 未来
				} else {
					setLineByNum(1, itemNum); // 过去
				}
			}
		}
	}
	
	/**
	 * Inflates one row per step. The type picks which of the three text and layout pairs is
	 * visible: 1 past, 2 current, 3 future.
	 */
	private void setLineByNum(int type, String num) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_order_detail_timeline, null);
		TextView tv_1 = (TextView) view
				.findViewById(R.id.order_detail_tv_type_1);
		TextView tv_2 = (TextView) view
				.findViewById(R.id.order_detail_tv_type_2);
		TextView tv_3 = (TextView) view
				.findViewById(R.id.order_detail_tv_type_3);
		LinearLayout ll_1 = (LinearLayout) view
				.findViewById(R.id.order_detail_ll_type_1);
		LinearLayout ll_2 = (LinearLayout) view
				.findViewById(R.id.order_detail_ll_type_2);
		LinearLayout ll_3 = (LinearLayout) view
				.findViewById(R.id.order_detail_ll_type_3);
		TextView tv_time = (TextView) view
				.findViewById(R.id.order_detail_tv_type_time);
		switch (type) {
		case 1:
			tv_1.setVisibility(View.VISIBLE);
			ll_1.setVisibility(View.VISIBLE);
			break;

		case 2:
			tv_2.setVisibility(View.VISIBLE);
			ll_2.setVisibility(View.VISIBLE);
			break;

		case 3:
			tv_3.setVisibility(View.VISIBLE);
			ll_3.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

		// All three texts get the label so the visible one shows it. Step 11 sets no time. An
		// unknown number leaves the row without a label, but the row is still added.
		switch (Integer.parseInt(num)) {
		case 1:
			tv_1.setText("提交订单");
			tv_2.setText("提交订单");
			tv_3.setText("提交订单");
			
			tv_time.setText(Utils.setOrderTime(getStrByKey("submitTime")));
			break;
		case 2:
			tv_1.setText("已支付");
			tv_2.setText("已支付");
			tv_3.setText("已支付");
			tv_time.setText(Utils.setOrderTime(getStrByKey("payTime")));
			break;
		case 3:
			tv_1.setText("商户确认");
			tv_2.setText("商户确认");
			tv_3.setText("商户确认");
			tv_time.setText(Utils.setOrderTime(getStrByKey("confirmTime")));
			break;
		case 4:
			tv_1.setText("已送出");
			tv_2.setText("已送出");
			tv_3.setText("已送出");
			tv_time.setText(Utils.setOrderTime(getStrByKey("sendTime")));
			break;
		case 5:
			tv_1.setText("确认送达");
			tv_2.setText("确认送达");
			tv_3.setText("确认送达");
			tv_time.setText(Utils.setOrderTime(getStrByKey("finishTime")));
			break;
		case 6:
			tv_1.setText("商户未确认\n订单取消");
			tv_2.setText("商户未确认\n订单取消");
			tv_3.setText("商户未确认\n订单取消");
			tv_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
			tv_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
			tv_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
			tv_time.setText(Utils.setOrderTime(getStrByKey("cancelTime")));
			break;
		case 7:
			tv_1.setText("退款成功");
			tv_2.setText("退款成功");
			tv_3.setText("退款成功");
			tv_time.setText(Utils.setOrderTime(getStrByKey("refundTime")));
			break;
		case 8:
			tv_1.setText("订单取消");
			tv_2.setText("订单取消");
			tv_3.setText("订单取消");
			tv_time.setText(Utils.setOrderTime(getStrByKey("cancelTime")));
			break;
		case 9:
			tv_1.setText("已服务");
			tv_2.setText("已服务");
			tv_3.setText("已服务");
			tv_time.setText(Utils.setOrderTime(getStrByKey("sendTime")));
			break;
		case 10:
			tv_1.setText("确认完成");
			tv_2.setText("确认完成");
			tv_3.setText("确认完成");
			tv_time.setText(Utils.setOrderTime(getStrByKey("finishTime")));
			break;
			
		case 11:
			tv_1.setText("超时未支付");
			tv_2.setText("超时未支付");
			tv_3.setText("超时未支付");
			tv_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			tv_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			tv_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			break;
		}

		mLlTimeLineOut.addView(view);
	}

	/* ------------------- 第一部分：事件 ------------------- */

	private void setListener() {
		mRlCall.setOnClickListener(this);
		mLlOrderStatusDetial.setOnClickListener(this);
		moListOrderItems.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrderDetailGoodsAdapter myAdapter = (OrderDetailGoodsAdapter) moListOrderItems
						.getAdapter();
				// Goods type "2" opens ticket details and types "3" and "4" open card details,
				// both keyed by couponId. Nothing opens when couponId is empty or for any other
				// type.
				Map<String, String> map = myAdapter.getItem(position);

				//电子券
				if ("2".equals(map.get("goodsType"))) {
					String ticketNo = map.get("couponId");
					
					Map<String, String> sendMap = new HashMap<String, String>();
					sendMap.put("ticketNo", ticketNo);
					if (!TextUtils.isEmpty(ticketNo)) {
						Utils.gotoActivity(OrderDetailActivity.this,
								ElectronTicketDetailsActivity.class, false,
								sendMap);
					}
					
				}
				//储值卡 & 实体卡				
				else if ("3".equals(map.get("goodsType"))|| "4".equals(map.get("goodsType"))) {
					String cardId = map.get("couponId");
					Map<String, String> sendMap = new HashMap<String, String>();
					sendMap.put("cardId", cardId);
					if (!TextUtils.isEmpty(cardId)) {
						Utils.gotoActivity(OrderDetailActivity.this,
								ValueCardDetailsActivity.class, false,
								sendMap);
					}
				}
				
				
			}
		});

		mBtnBottomPay.setOnClickListener(this);
		mBtnBottomTijiao.setOnClickListener(this);
		mBtnBottomCancel.setOnClickListener(this);
		mBtnBottomSend.setOnClickListener(this);
		mBtnBottomFinish.setOnClickListener(this);
		mBtnBottomPingjia.setOnClickListener(this);
		mBtnBottomPingjiaDetail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Each case reads its data from orderDataMap or the
		// button's tag.
		switch (v.getId()) {
		
		case R.id.order_detail_rl_call:
			// The call is placed only when the order has a phone number.
			if(!TextUtils.isEmpty(getStrByKey("phone"))){
				Utils.call(mContext,getStrByKey("phone")); 
			}
			break;
			
		case R.id.order_detail_btn_bottom_cancel:
			// The tag set by setBtnByNum picks the flow. Tags "2" and "29" cancel at once. Tag "6"
			// asks first and continues as code 998. Tag "9" asks first, then picks a reason
			// through 997 and 999. Any other tag does nothing.
			String numFlag = (String) mBtnBottomCancel.getTag();
			if("2".equals(numFlag) || "29".equals(numFlag)){
				showProgressDialog();
				Business.cancelOrder(mContext, mHandler, msOrderNo, "3", "2", "",
						(String) orderDataMap.get("orderType"));
				
			}else if("6".equals(numFlag)){
				Utils.alertConfirmDialog(OrderDetailActivity.this, mHandler,
						"您确认要取消订单？取消后将为您退款，预计3-10个工作日退还至您的支付账户。",
						998, "确定取消",
						"不取消了");
			}else if("9".equals(numFlag)){
				Utils.alertConfirmDialog(OrderDetailActivity.this, mHandler,
						"您发起的取消订单需要商户同意才可以哦！",
						997, "确定取消",
						"不取消了");
			}
			
			break;
		case R.id.order_detail_btn_bottom_pay:
			// Payment opens only when the order number and a positive payAmt are both present. A
			// non-numeric payAmt throws NumberFormatException in parseDouble.
			String payAmt = getStrByKey("payAmt");
			if (!TextUtils.isEmpty(msOrderNo) && !TextUtils.isEmpty(payAmt)) {
				if (Double.parseDouble(payAmt) > 0) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("orderNo", msOrderNo);
					map.put("amount", payAmt);
					map.put("shopNo", (String)orderDataMap.get("shopNo"));
					Utils.gotoActivity(this, OnlinePaymentActivity.class,
							true, map);
				}
			}
			break;

		// The send and finish buttons both confirm receipt, and the reply comes back as 597 or
		// 598.
		case R.id.order_detail_btn_bottom_send:
		case R.id.order_detail_btn_bottom_finish:
			if (!TextUtils.isEmpty(msOrderNo)) {
				showProgressDialog();
				Business.confirmGetGoods(mContext, mHandler,
						msOrderNo, (String) orderDataMap.get("orderType"));
			}
			break;
			
		case R.id.order_detail_btn_bottom_retijiao:
			// Rebuilds the cart from the order's non-gift lines. The keys are renamed for the
			// confirm screen: number becomes count, goodsPicture becomes image_path and ortherInfo
			// becomes addInfoDesc. Price is stored as a Double, count as an Integer and checked as
			// true, which is what calcGroupFree's casts expect.
			mIntent = new Intent(OrderDetailActivity.this, ConfimOrderActivity.class);
			Map<String, Object> dataMap1 = orderDataMap;
			List<Map<String, Object>> dataList = (List<Map<String, Object>>) dataMap1.get("dataList");
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for(Map<String, Object> map : dataList)
			{
				String isGift =  map.get("isGift").toString();
				if(!"1".equals(isGift))
				{
					Map<String, Object> newMap = new HashMap<String, Object>();
					newMap.put("price", Double.parseDouble(map.get("price").toString()));
					newMap.put("count", Integer.parseInt(map.get("number").toString()));
					newMap.put("goodsNo", map.get("goodsNo"));
					newMap.put("goodsName", map.get("goodsName"));
					newMap.put("saleType", map.get("saleType"));
					newMap.put("image_path", map.get("goodsPicture"));
					newMap.put("checked", true);		
					newMap.put("goodsType", map.get("goodsType"));
					newMap.put("goodsUnit", map.get("goodsUnit"));
					newMap.put("goodsTelNo", map.get("goodsTelNo"));
					newMap.put("goodsOrderNo", map.get("goodsOrderNo"));
					
					newMap.put("buyDesc", map.get("buyDesc"));
					newMap.put("addInfoDesc", map.get("ortherInfo"));
					newMap.put("isExchange", map.get("isExchange"));
					newMap.put("isCoupon", map.get("isCoupon"));
					
					items.add(newMap);
				}			
			}
			
			Map<String, Object> confim = new HashMap<String, Object>();					
			confim.put("shopNo", dataMap1.get("shopNo"));
			confim.put("shopName", dataMap1.get("shopName"));
			confim.put("orderNo", dataMap1.get("orderNo"));
			confim.put("items", items);
								
			Bundle bundle = new Bundle();
			bundle.putSerializable("confim",  (Serializable) confim);
			mIntent.putExtras(bundle);
			
			showProgressDialog();
			// The confirm screen is not started here. The GET_LIST_OF_SHOP_ACT replies either
			// launch it with promotion extras or show a toast.
			Business.getShopAct(mContext, mHandler,
					dataMap1.get("shopNo").toString());
			break;
			
		case R.id.order_detail_btn_bottom_pingjia:
			Map<String, String> pingjiaMap = new HashMap<String, String>();
			pingjiaMap.put("orderNo", getStrByKey("orderNo"));
			Utils.gotoActivity(OrderDetailActivity.this,
					CommentGoodsActivity.class, false, pingjiaMap);
			break;		
			
		case R.id.order_detail_btn_bottom_pingjiadetail:
			Map<String, String> pingjiadetailMap = new HashMap<String, String>();
			pingjiadetailMap.put("orderNo", getStrByKey("orderNo"));
			Utils.gotoActivity(OrderDetailActivity.this,
					CommentGoodsDetailActivity.class, false, pingjiadetailMap);
			break;	
			
		case R.id.order_detail_ll_open_timeline:
			// Toggles the timeline's visibility and swaps the arrow background to match.
			if(mLlTimeLineOut.isShown()){
				mLlTimeLineOut.setVisibility(View.GONE);
				mLlOrderStatusDetial.setBackgroundDrawable(getResources().getDrawable(
		                R.drawable.order_detail_down));
			}else{
				mLlTimeLineOut.setVisibility(View.VISIBLE);
				mLlOrderStatusDetial.setBackgroundDrawable(getResources().getDrawable(
		                R.drawable.order_detail_up));
			}
			
			break;

		default:
			break;
		}
	}

	/* ------------------- 第二部分：初始化 ------------------- */

	private void initView() {
		// getData runs first so msOrderNo is set before onResume calls onRefresh.
		getData();

		mXlvList = (XListView) findViewById(R.id.order_detail_xlv_list);
		// The outer list gets an adapter with null data and serves only as the host of the header
		// and of pull-to-refresh.
		DiscountCouponAdapter adapter = new DiscountCouponAdapter(this,
				null);
		mXlvList.setAdapter(adapter); // 给xListview设置adapter
		headView = LayoutInflater.from(this)
				.inflate(R.layout.order_detail_header, null);
		mXlvList.addHeaderView(headView); // 给xListview添加头视图
		mXlvList.setXListViewListener(this); // 给xListview添加下拉刷新监听
		mXlvList.setPullRefreshEnable(true);
		mXlvList.setPullLoadEnable(false);// 没有更多时禁止显示加载提示项

		mRlCall = (RelativeLayout) findViewById(R.id.order_detail_rl_call);
		mBtnBottomCancel = (Button) findViewById(R.id.order_detail_btn_bottom_cancel);
		mBtnBottomPay = (Button) findViewById(R.id.order_detail_btn_bottom_pay);
		mBtnBottomSend = (Button) findViewById(R.id.order_detail_btn_bottom_send);
		mBtnBottomFinish = (Button) findViewById(R.id.order_detail_btn_bottom_finish);
		mBtnBottomTijiao = (Button) findViewById(R.id.order_detail_btn_bottom_retijiao);
		mBtnBottomPingjia = (Button) findViewById(R.id.order_detail_btn_bottom_pingjia);
		mBtnBottomPingjiaDetail = (Button) findViewById(R.id.order_detail_btn_bottom_pingjiadetail);

		// Must run after headView is inflated, because most of these lookups resolve through the
		// header fallback in findViewById.
		initHeadView();
	}

	private void initHeadView() {
		mTvOrderStatusContent = (TextView) findViewById(R.id.order_detail_tv_status);
		mLlOrderStatusDetial = (LinearLayout) findViewById(R.id.order_detail_ll_open_timeline);
		mTvCancelReson = (TextView) findViewById(R.id.order_detail_tv_reason);
		mLlTimeLineOut = (LinearLayout) findViewById(R.id.order_detail_ll_timeline);
		
		mLlSend = (LinearLayout) findViewById(R.id.order_detail_ll_send);
		moTextName = (TextView) findViewById(R.id.order_detail_text_name);
		moTextMobile = (TextView) findViewById(R.id.order_detail_text_mobile);
		moTextAddress = (TextView) findViewById(R.id.order_detail_text_address);
		mLlTimeHope = (LinearLayout) findViewById(R.id.order_detail_ll_time_hope);
		mLlTimeFuwu = (LinearLayout) findViewById(R.id.order_detail_ll_time_fuwu);
		mTvTimeHope = (TextView) findViewById(R.id.order_detail_tv_time_hope);
		mTvTimeFuwu = (TextView) findViewById(R.id.order_detail_tv_time_fuwu);
		
		mLlFastSend = (LinearLayout) findViewById(R.id.order_detail_text_ll_fastsend);
		mTvFastSendName = (TextView) findViewById(R.id.order_detail_text_fastsend_name);
		mTvFastSendNum = (TextView) findViewById(R.id.order_detail_text_fastsend_num);
		
		mLlCardNum = (LinearLayout) findViewById(R.id.order_detail_ll_card_num);
		mLlCard = (LinearLayout) findViewById(R.id.order_detail_ll_card);
		mTvCardNum = (TextView) findViewById(R.id.order_detail_tv_card_num);
		moTextShop = (TextView) findViewById(R.id.order_detail_text_shop);

		moListOrderItems = (ListView) findViewById(R.id.order_detail_list);

		moTextRemark = (TextView) findViewById(R.id.order_detail_text_remark);
		
		mTvMoneySpzj = (TextView) findViewById(R.id.order_detail_tv_money_spzj);
		mTvMoneyDpyh = (TextView) findViewById(R.id.order_detail_tv_money_dpyh);
		mTvMoneyZj = (TextView) findViewById(R.id.order_detail_tv_money_zj);
		mTvMoneyHb = (TextView) findViewById(R.id.order_detail_tv_money_hb);
		mTvMoneyGwq = (TextView) findViewById(R.id.order_detail_tv_money_gwq);
		mTvMoneyYf = (TextView) findViewById(R.id.order_detail_tv_money_yf);
		mTvMoneyCzk = (TextView) findViewById(R.id.order_detail_tv_money_czk);
		mLlMoneyCzk = (LinearLayout) findViewById(R.id.order_detail_ll_money_czk);
		
		moTextTotalCost = (TextView) findViewById(R.id.order_detail_text_total_cost);
		moTextOrderNumber = (TextView) findViewById(R.id.order_detail_text_order_number);
		mTvPayWay = (TextView) findViewById(R.id.tv_pay_way);

		mLlBottomTimeSubmit = (LinearLayout) findViewById(R.id.order_detail_ll_bottom_time_submit);
		mLlBottomTimeConfirm = (LinearLayout) findViewById(R.id.order_detail_ll_bottom_time_confirm);
		mLlBottomTimePay = (LinearLayout) findViewById(R.id.order_detail_ll_bottom_time_pay);
		mLlBottomTimeSend = (LinearLayout) findViewById(R.id.order_detail_ll_bottom_time_send);
		mLlBottomTimeCancel = (LinearLayout) findViewById(R.id.order_detail_ll_bottom_time_cancel);
		mLlBottomTimeRefund = (LinearLayout) findViewById(R.id.order_detail_ll_bottom_time_refund);			
		mLlBottomTimeFinish = (LinearLayout) findViewById(R.id.order_detail_ll_bottom_time_finish);

		mTvBottomTimeSubmit = (TextView) findViewById(R.id.order_detail_tv_bottom_time_submit);
		mTvBottomTimeConfirm = (TextView) findViewById(R.id.order_detail_tv_bottom_time_confirm);
		mTvBottomTimePay = (TextView) findViewById(R.id.order_detail_tv_bottom_time_pay);
		mTvBottomTimeSend = (TextView) findViewById(R.id.order_detail_tv_bottom_time_send);
		mTvBottomTimeCancel = (TextView) findViewById(R.id.order_detail_tv_bottom_time_cancel);
		mTvBottomTimeRefund = (TextView) findViewById(R.id.order_detail_tv_bottom_time_refund);
		mTvBottomTimeFinish = (TextView) findViewById(R.id.order_detail_tv_bottom_time_finish);
	}

	/**
	 * The detail views live in the list header, which the list attaches only when it lays out, so
	 * what the window does not hold yet is looked up in the header.
	 */
	@Override
	public <T extends View> T findViewById(int id) {
		// Searches the window first and the header second. Before headView exists, only the window
		// result is returned.
		T view = super.findViewById(id);
		return view != null || headView == null ? view : headView.<T>findViewById(id);
	}

	private void getData() {
		Intent loIntent = getIntent();
		msOrderNo = loIntent.getStringExtra("orderNo");
	}

	/**
	 * Called from onResume and by pull-to-refresh. With an empty order number nothing is
	 * requested.
	 */
	@Override
	public void onRefresh() {
		if (!TextUtils.isEmpty(msOrderNo)) {
			// 取得订单详情
			Business.getOrderDetail(mContext, mHandler, msOrderNo);
		}
	}

	/**
	 * Left empty because load-more is turned off in initView.
	 */
	@Override
	public void onLoadMore() {
	}
	
	@Override
	protected void onDestroy() {
		// Clearing mFlag makes the polling thread stop after its current sleep.
		super.onDestroy();
		progressDialogFinish();
		mFlag = false;
	}

	/* ------------------- 第三部分：其它 ------------------- */

	/**
	 * 显示进度对话框
	 */
	private void showProgressDialog() {
		if (moProgressLoading == null || !moProgressLoading.isShowing()) {
			moProgressLoading = ProgressDialog.show(mContext, null, "正在加载...");
		}
	}

	/**
	 * 销毁进度对话框
	 */
	private void progressDialogFinish() {
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	// 关闭除出主页面和订单列表外的所有activity
	private boolean closeAllActivity() {
		boolean res = false;
		List<Activity> list = MyApplication.getInstance().getActivityList();
		String mainName = "com.zalneno.community.MainFragmentActivity";
		String listName = "com.zalneno.community.MyOrdersActivity";
		for (Activity activity : list) {
			String name = activity.getComponentName().getClassName();
			if (!mainName.equals(name)) {
				if(listName.equals(name)){
					res = true;
				}else{
					activity.finish();
				}	
			}
		}
		return res;
	}

	/**
	 * Back from a consume-record entry, marked by the cardRecord extra, just closes this screen.
	 * Otherwise the other screens are closed, and the order list is opened if none remains. Every
	 * key, back included, returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String cardRecord = getIntent().getStringExtra("cardRecord");
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!TextUtils.isEmpty(cardRecord) && cardRecord.equals("com.zalneno.community.ConsumeRecordActivity")) {
				finish();
			} else {
				if(closeAllActivity()){
					finish();
				}else{
					Utils.gotoActivity(this, MyOrdersActivity.class, true, null);
				}
			}
			return false;
		}
		return false;
	}

}
