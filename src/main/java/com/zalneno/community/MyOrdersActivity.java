/*
 * Shows the user's orders in four tabs (all, awaiting pickup, cancelled, finished) as a paged
 * pull-to-refresh list, and turns a past order into a new checkout. Fetches go through getNetData
 * to Business, and the results are handled as messages by the single Handler built in setHandler,
 * which switches the placeholder, failure bar, list and footer views and keeps the load-more
 * cursor mLastDataFlag. mFlag, the selected tab, is shared by the tab listeners, the handler and
 * getNetData, so it must be set before a fetch starts. Reordering is a two-step chain: the order
 * detail builds an Intent kept in mIntent, then the shop promotion result completes it, starts the
 * checkout screen and closes this one.
 */
package com.zalneno.community;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.adapter.MyOrdersAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrdersActivity extends BaseActivity implements XListView.IXListViewListener {
	private Context mContext;
	
	private TextView mTvWait;
	private RelativeLayout mRlConfirm;
	private TextView mTvConfirm;
	private RelativeLayout mRlCancel;
	private TextView mTvCancel;
	private TextView mTvFinish;
	private LinearLayout mLlNoData;
	private ImageView mIvNoData;
	private Button mBtnNoData;
	private LinearLayout mLlFail;
	private TextView mTvFail;
	private XListView mXlvList;
	private LinearLayout mLinlayoutNoMore;
	private View mViewRedConfirm;//待提货红点
	private View mViewRedCancel;//已取消红点
	/**
	 * Created in setHandler and handed to Business calls and to the adapter, so all replies for
	 * this screen are handled in one place.
	 */
	private Handler mHandler;
	
	/**
	 * One shared reference for the loading dialog shown by getNetData and by the 888 and 999
	 * messages; progressDialogFinish dismisses it.
	 */
	private ProgressDialog moProgressLoading;
	private MyOrdersAdapter mAdapter;
	
	/**
	 * Set by onRefresh and cleared by either list result; on failure it picks the failure bar over
	 * the full-screen retry placeholder.
	 */
	private boolean isRefFlag;//是否是下拉刷新
	/**
	 * Stays empty until a non-empty page arrives, and onLoadMore sends no request while it is
	 * empty.
	 */
	private String mLastDataFlag;//最后一条数据的提交时间，加载更多时使用
	/**
	 * Selected tab, 0 to 3; getNetData maps it to the server status (0→0, 1→1, 2→3, 3→2).
	 */
	private int mFlag;
	/**
	 * Holds the checkout Intent between the order-detail message and the shop-promotion message;
	 * reset to null once started.
	 */
	private Intent mIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders);
		mContext = this;
		mFlag = 0;//进入页面默认显示全部
		
		// initView must run before setListener, which attaches to the views it finds; setHandler
		// must run before the adapter, which receives mHandler.
		initView();
		setListener();
		setHandler();
		mAdapter = new MyOrdersAdapter(mContext, null, mHandler);
		mXlvList.setAdapter(mAdapter);
		
		// Runs after setHandler because its reply is handled by mHandler; the first page is
		// fetched in onResume, not here.
		checkNewOrderMsg();
	}

	private void checkNewOrderMsg() {
		String lsLastOrderTime = Utils.getCfg(mContext, "cfg_utils", "LastCheckOrderTime");
		if (TextUtils.isEmpty(lsLastOrderTime)) {
			lsLastOrderTime = Utils.getTime(System.currentTimeMillis());
		}
		// The request uses the stored time, or the current time when none is stored; the stored
		// value is then cleared to "" and is written again only when the
		// CHECK_NEW_ORDER_MSG_SUCCESS message brings a new "time".
		Business.checkNewOrderMsg(mContext, mHandler, lsLastOrderTime);
		
		//设置最新查询订单的时间为空字符串，“”
		Utils.setCfg(mContext, "cfg_utils", "LastCheckOrderTime", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		mLlFail.setVisibility(View.GONE);//把加载的失败显示隐藏，防止被缓存
		// onResume runs after onCreate and on every return to this screen, so the current tab's
		// first page is reloaded each time, with the dialog.
		getNetData(null, "0");
	}
	
	/**
	 * 显示相应的nodata背景图片
	 * */
	private void setIvBg() {
		// Picks the empty-list image for the current tab; a value outside 0 to 3 leaves the image
		// unchanged.
		switch (mFlag) {
		case 0://显示全部
			mIvNoData.setImageDrawable(getResources().getDrawable(R.drawable.order_nodata_0));
			break;
		case 1://待提货
			mIvNoData.setImageDrawable(getResources().getDrawable(R.drawable.order_nodata_1));
			break;
		case 2://已取消
			mIvNoData.setImageDrawable(getResources().getDrawable(R.drawable.order_nodata_3));
			break;
		case 3://已完成
			mIvNoData.setImageDrawable(getResources().getDrawable(R.drawable.order_nodata_2));
			break;
		}
	}

	private void setHandler() {
		mHandler = new Handler(){
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				Map<String, String> orderDataMap;
				Map<String, Object> data;//下单详情
				List<Map<String, Object>> dataList;//订单商品列表
				List<Map<String, Object>> items;//非赠品商品
				Map<String, Object> goodsGiftInfo;
				Map<String, Object> confim;
				Bundle bundle;
				List<Map<String, String>> list;
				Map<String, String> shopInfo;
				Map<String, Object> pmGroupMap;
				switch (msg.what) {
				// Result of a first-page fetch (tab switch, resume, retry or pull-down refresh).
				case MsgTypes.GET_NEW_ORDER_LIST_SUCCESS://查询订单成功
					progressDialogFinish();
					isRefFlag = false;
					mXlvList.stopRefresh();
					mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
					List<Map<String, String>> newDataList = (List<Map<String, String>>)msg.obj;
					if (null != newDataList) {
						// A non-empty page shows the list; an empty one shows the tab's empty
						// image without the retry button. A null list changes no views.
						if (newDataList.size() > 0) {
							mXlvList.setVisibility(View.VISIBLE);
							mLlNoData.setVisibility(View.GONE);
							mLlFail.setVisibility(View.GONE);
						}else {
							mXlvList.setVisibility(View.GONE);
							mLlNoData.setVisibility(View.VISIBLE);
							mBtnNoData.setVisibility(View.GONE);//将点击刷新按钮隐藏
							mLlFail.setVisibility(View.GONE);
							setIvBg();
						}
						// Replaces the adapter rows, unlike appendData used for later pages.
						mAdapter.setData(newDataList);
						// The page size requested in getNetData is 10, so exactly 10 rows means
						// more may exist; e.g. 7 rows disables load-more and adds the "no more"
						// footer. The footer is removed first so it is never added twice.
						if (newDataList.size() == 10) {//表示有可能还有更多
							mXlvList.setPullLoadEnable(true);
							mXlvList.removeFooterView(mLinlayoutNoMore);//先删除之前存在的
						}else {//表示没有数据了
							mXlvList.setPullLoadEnable(false);
							mXlvList.removeFooterView(mLinlayoutNoMore);//先删除之前存在的
							mXlvList.addFooterView(mLinlayoutNoMore);
						}
						
						if (newDataList.size() > 0) {
							// The last row's submitTime becomes the cursor that onLoadMore passes
							// as moreFlag.
							mLastDataFlag = newDataList.get(newDataList.size() - 1).get("submitTime");//加载更多的时候用到
						}
					}
					break;
				case MsgTypes.GET_NEW_ORDER_LIST_FAILED://查询订单失败
					progressDialogFinish();
					mXlvList.stopRefresh();
					// After a pull-down refresh the rows already shown stay and only the failure
					// bar appears; otherwise the list is hidden and the placeholder shows the
					// failure image with the retry button.
					if (isRefFlag) {
						isRefFlag = false;
						mTvFail.setText("加载失败，请下拉刷新");
						mLlFail.setVisibility(View.VISIBLE);
					}else {
						mXlvList.setVisibility(View.GONE);
						mLlNoData.setVisibility(View.VISIBLE);
						mBtnNoData.setVisibility(View.VISIBLE);
						mLlFail.setVisibility(View.GONE);
						mIvNoData.setImageDrawable(getResources().getDrawable(R.drawable.order_nodata_fail));
					}
					break;
				case MsgTypes.GET_HISTORY_ORDER_LIST_SUCCESS://加载更多成功
					progressDialogFinish();
					mXlvList.stopLoadMore();
					// Rows are appended, and the views are not switched, since earlier rows
					// remain; the 10-row rule and cursor update match the first-page case.
					ArrayList<Map<String, String>> moreDataList = (ArrayList<Map<String, String>>)msg.obj;
					if (null != moreDataList) {
						mAdapter.appendData(moreDataList);
						if (moreDataList.size() == 10) {//表示有可能还有更多
							mXlvList.setPullLoadEnable(true);
							mXlvList.removeFooterView(mLinlayoutNoMore);//先删除之前存在的
						}else {//表示没有数据了
							mXlvList.setPullLoadEnable(false);
							mXlvList.removeFooterView(mLinlayoutNoMore);//先删除之前存在的
							mXlvList.addFooterView(mLinlayoutNoMore);
						}
						
						if (moreDataList.size() > 0) {
							mLastDataFlag = moreDataList.get(moreDataList.size() - 1).get("submitTime");//加载更多的时候用到
						}
					}
					break;
				case MsgTypes.GET_HISTORY_ORDER_LIST_FAILED://加载更多失败
					progressDialogFinish();
					mXlvList.stopLoadMore();
					// Earlier rows stay visible; the bar asks the user to pull up again.
					mTvFail.setText("加载失败，请上拉加载");
					mLlFail.setVisibility(View.VISIBLE);
					break;
				case MsgTypes.GET_ORDER_DETAIL_SUCCESS://获取订单详情成功，准备再次下单
					// The Intent is built now but started only when the shop promotion reply
					// arrives.
					mIntent = new Intent(MyOrdersActivity.this, ConfimOrderActivity.class);
					data = (Map<String, Object>)msg.obj;//下单详情
					dataList = (List<Map<String, Object>>)data.get("dataList");
					items = new ArrayList<Map<String,Object>>();//非赠品商品
					// Lines whose isGift is "1" are left out, so only bought goods go to checkout.
					for (Map<String, Object> map : dataList) {
						String isGift = map.get("isGift").toString();
						if (!"1".equals(isGift)) {
							goodsGiftInfo = new HashMap<String, Object>();
							// price is stored as Double and count as Integer because calcGroupFree
							// unboxes them with those casts; a non-numeric value throws here.
							goodsGiftInfo.put("price", Double.parseDouble(map.get("price").toString()));//商品的价格
							goodsGiftInfo.put("count", Integer.parseInt(map.get("number").toString()));//商品的数量
							goodsGiftInfo.put("goodsNo", map.get("goodsNo"));//商品id
							goodsGiftInfo.put("goodsName", map.get("goodsName"));//商品名称
							goodsGiftInfo.put("saleType", map.get("saleType"));
							goodsGiftInfo.put("image_path", map.get("goodsPicture"));
							// Every reordered item starts checked, so calcGroupFree counts it
							// whenever it has a saleType.
							goodsGiftInfo.put("checked", true);
							goodsGiftInfo.put("goodsType", map.get("goodsType"));
							goodsGiftInfo.put("goodsUnit", map.get("goodsUnit"));
							goodsGiftInfo.put("goodsTelNo", map.get("goodsTelNo"));
							goodsGiftInfo.put("goodsOrderNo", map.get("goodsOrderNo"));
							goodsGiftInfo.put("buyDesc", map.get("buyDesc"));
							goodsGiftInfo.put("addInfoDesc", map.get("ortherInfo"));
							goodsGiftInfo.put("isExchange", map.get("isExchange"));
							goodsGiftInfo.put("isCoupon", map.get("isCoupon"));
							items.add(goodsGiftInfo);
						}
					}
					confim = new HashMap<String, Object>();//下单详情
					confim.put("shopNo", data.get("shopNo"));
					confim.put("shopName", data.get("shopName"));
					confim.put("orderNo", data.get("orderNo"));
					confim.put("items", items);
					
					bundle = new Bundle();
					bundle.putSerializable("confim", (Serializable)confim);
					mIntent.putExtras(bundle);
					// The loading dialog is not dismissed here; it stays up until the shop
					// promotion reply.
					Business.getShopAct(MyOrdersActivity.this, mHandler, data.get("shopNo").toString());
					break;
				case MsgTypes.GET_ORDER_DETAIL_FAILED://获取订单详情失败
					progressDialogFinish();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
				case MsgTypes.GET_LIST_OF_SHOP_ACT_SUCESS://查询门店营销规则成功
					progressDialogFinish();
					list = (List<Map<String, String>>)msg.obj;
					// An empty result means the shop has no promotion, so saleType is "" and
					// checkout gets no activity number.
					if (list.size() == 0) {
						mIntent.putExtra("saleType", "");//门店没有营销活动
					}else {
						// Only the first promotion returned is used.
						shopInfo = list.get(0);
						String saleType = shopInfo.get("saleType");
						mIntent.putExtra("saleType", saleType);//营销方式
						// A literal "null" string is treated like an empty saleType, so no
						// activity data is added.
						if (!TextUtils.isEmpty(saleType) && !saleType.equals("null")) {//后台可能返回"null"字符串
							mIntent.putExtra("no", shopInfo.get("no"));//此为活动ID
							pmGroupMap = new HashMap<String, Object>();
							pmGroupMap.put("saleType", shopInfo.get("saleType"));
							pmGroupMap.put("discount", shopInfo.get("disCount"));
							// An empty minAmt becomes null, which initForMinFreeCost reads as no
							// minimum.
							pmGroupMap.put("minAmt", TextUtils.isEmpty(shopInfo.get("minAmt")) ? null : Double.valueOf(shopInfo.get("minAmt")));
							pmGroupMap.put("reduceAmt", shopInfo.get("reduceAmt"));
							bundle = mIntent.getExtras();
							confim = (Map<String, Object>) bundle.getSerializable("confim");
							List<Map<String, Object>> llItems = (List<Map<String, Object>>) confim.get("items");
							pmGroupMap.put("items", llItems);//放入商品列表用于计算金额
							// A non-empty tip means the reordered items do not reach the minimum
							// amount.
							String tip = initForMinFreeCost(pmGroupMap);
							if (!TextUtils.isEmpty(tip)) {//起售金额不满足
								mIntent.putExtra("tip", tip);
								mIntent.putExtra("no", "");//活动ID设置为""，在下单成功的时候，就不会传gndfAddPromotion值了
							}else {
								// With the minimum met, "free" carries gift numbers for type 2,
								// the reduced amount for type 1 and the discount rate for type 3;
								// other types add no "free".
								if ("2".equals(saleType)) {
									mIntent.putExtra("free", shopInfo.get("giftNos"));//赠品编号
								}else if ("1".equals(saleType)) {
									mIntent.putExtra("free", shopInfo.get("reduceAmt"));//减免金额
								}else if ("3".equals(saleType)) {
									mIntent.putExtra("free", shopInfo.get("disCount"));//折扣率
								}
							}
						}
					}
					//根据是否有返回营销方式，设置好mIntent后跳转
					startActivity(mIntent);
					// The activity is closed after launching checkout, so this list is not kept
					// behind it.
					mIntent = null;
					finish();
					break;
				case MsgTypes.GET_LIST_OF_SHOP_ACT_FAILED://查询门店营销规则失败
					progressDialogFinish();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
				case MsgTypes.CONFIRM_GET_GOODS_SUCCESS://确认提货成功，切换到已完成列表
					// After a pickup is confirmed the screen switches to the finished tab;
					// fetching with "1" opens no second dialog, and the one opened for message 888
					// is closed by the list result.
					mFlag = 3;
					mTvWait.setTextColor(Color.parseColor("#666666"));
					mTvConfirm.setTextColor(Color.parseColor("#666666"));
					mTvCancel.setTextColor(Color.parseColor("#666666"));
					mTvFinish.setTextColor(Color.parseColor("#ff6c00"));
					
					mAdapter.clearData();
					
					mLlFail.setVisibility(View.GONE);
					mXlvList.setVisibility(View.GONE);//设成不可视
					mBtnNoData.setVisibility(View.GONE);//将点击刷新按钮隐藏
					mLlNoData.setVisibility(View.VISIBLE);
					
					mIvNoData.setImageDrawable(getResources().getDrawable(R.drawable.kong));
					getNetData(null, "1");
					break;
				case MsgTypes.CONFIRM_GET_GOODS_FAILED://确认提货失败
					progressDialogFinish();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
				case MsgTypes.CHECK_NEW_ORDER_MSG_SUCCESS://查询新订单消息成功
					Map<String, String> orderData = (Map<String, String>)msg.obj;
					// The returned "time" is stored so the next checkNewOrderMsg sends it.
					if (null != orderData) {
						Utils.setCfg(mContext, "cfg_utils", "LastCheckOrderTime", orderData.get("time"));
					}
					break;
				// The message carries a map whose orderNo and orderType are sent to
				// Business.confirmGetGoods, with a loading dialog shown first.
				case 888:
					moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
					orderDataMap = (Map<String, String>) msg.obj;
					Business.confirmGetGoods(mContext, mHandler, orderDataMap.get("orderNo"), orderDataMap.get("orderType"));
					break;
				// The message carries an order number as its obj; its detail is requested to start
				// the reorder chain.
				case 999:
					moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
					Business.getOrderDetail(mContext, mHandler, msg.obj.toString());
					break;
				}
			}
		};
	}
	
	private void setListener() {
		// Each tab listener acts only when the tab actually changes: it highlights its label,
		// empties the adapter, shows the blank placeholder and fetches page one with the dialog.
		mTvWait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (0 != mFlag) {//避免重复操作
					mFlag = 0;
					mTvWait.setTextColor(Color.parseColor("#ff6c00"));
					mTvConfirm.setTextColor(Color.parseColor("#666666"));
					mTvCancel.setTextColor(Color.parseColor("#666666"));
					mTvFinish.setTextColor(Color.parseColor("#666666"));
					
					mAdapter.clearData();
					
					mLlFail.setVisibility(View.GONE);
					mXlvList.setVisibility(View.GONE);//设成不可视
					mBtnNoData.setVisibility(View.GONE);//将点击刷新按钮隐藏
					mLlNoData.setVisibility(View.VISIBLE);
					
					mIvNoData.setImageDrawable(getResources().getDrawable(R.drawable.kong));
					getNetData(null, "0");
				}
			}
		});
		
		mRlConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (1 != mFlag) {//避免重复操作
					mFlag = 1;
					mTvWait.setTextColor(Color.parseColor("#666666"));
					mTvConfirm.setTextColor(Color.parseColor("#ff6c00"));
					mTvCancel.setTextColor(Color.parseColor("#666666"));
					mTvFinish.setTextColor(Color.parseColor("#666666"));
					// Opening the awaiting-pickup tab hides its red dot; the cancelled tab does
					// the same for its dot.
					mViewRedConfirm.setVisibility(View.GONE);
					
					mAdapter.clearData();
					
					mLlFail.setVisibility(View.GONE);
					mXlvList.setVisibility(View.GONE);//设成不可视
					mBtnNoData.setVisibility(View.GONE);//将点击刷新按钮隐藏
					mLlNoData.setVisibility(View.VISIBLE);
					
					mIvNoData.setImageDrawable(getResources().getDrawable(R.drawable.kong));
					getNetData(null, "0");
				}
			}
		});

		mRlCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (2 != mFlag) {//避免重复操作
					mFlag = 2;
					mTvWait.setTextColor(Color.parseColor("#666666"));
					mTvConfirm.setTextColor(Color.parseColor("#666666"));
					mTvCancel.setTextColor(Color.parseColor("#ff6c00"));
					mTvFinish.setTextColor(Color.parseColor("#666666"));
					mViewRedCancel.setVisibility(View.GONE);
					
					mAdapter.clearData();
					
					mLlFail.setVisibility(View.GONE);
					mXlvList.setVisibility(View.GONE);//设成不可视
					mBtnNoData.setVisibility(View.GONE);//将点击刷新按钮隐藏
					mLlNoData.setVisibility(View.VISIBLE);
					
					mIvNoData.setImageDrawable(getResources().getDrawable(R.drawable.kong));
					getNetData(null, "0");
				}
			}
		});
		
		mTvFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (3 != mFlag) {//避免重复操作
					mFlag = 3;
					mTvWait.setTextColor(Color.parseColor("#666666"));
					mTvConfirm.setTextColor(Color.parseColor("#666666"));
					mTvCancel.setTextColor(Color.parseColor("#666666"));
					mTvFinish.setTextColor(Color.parseColor("#ff6c00"));
					
					mAdapter.clearData();
					
					mLlFail.setVisibility(View.GONE);
					mXlvList.setVisibility(View.GONE);//设成不可视
					mBtnNoData.setVisibility(View.GONE);//将点击刷新按钮隐藏
					mLlNoData.setVisibility(View.VISIBLE);
					
					mIvNoData.setImageDrawable(getResources().getDrawable(R.drawable.kong));
					getNetData(null, "0");
				}
			}
		});
		
		mBtnNoData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reloads the current tab's first page; Utils.isFastDoubleClick filters out
				// rapid repeat taps.
				if (!Utils.isFastDoubleClick()) {//防止重复点击
					mAdapter.clearData();
					
					mLlFail.setVisibility(View.GONE);
					mXlvList.setVisibility(View.GONE);//设成不可视
					mBtnNoData.setVisibility(View.GONE);//将点击刷新按钮隐藏
					mLlNoData.setVisibility(View.VISIBLE);
					
					mIvNoData.setImageDrawable(getResources().getDrawable(R.drawable.kong));
					getNetData(null, "0");
				}
			}
		});
		
		mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are read only when the adapter has rows, and position is shifted by one to
				// skip the list header before opening the order detail.
				if (mAdapter.getCount() > 0) {
					Map<String, String> dataMap = mAdapter.getItem(position - 1);//注意有个header
					Utils.gotoActivity(MyOrdersActivity.this, OrderDetailActivity.class, false, dataMap);
				}
			}
		});
	}

	private void initView() {
		mTvWait = (TextView) findViewById(R.id.orders_list_tv_0);
		mTvConfirm = (TextView) findViewById(R.id.orders_list_tv_1);
		mTvCancel = (TextView) findViewById(R.id.orders_list_tv_2);
		mTvFinish = (TextView) findViewById(R.id.orders_list_tv_3);
		mRlConfirm = (RelativeLayout) findViewById(R.id.orders_list_rl_1);
		mRlCancel = (RelativeLayout) findViewById(R.id.orders_list_rl_2);
		mViewRedConfirm = findViewById(R.id.orders_list_view_red_1);
		mViewRedCancel = findViewById(R.id.orders_list_view_red_2);
		//设置各菜单红点的显示隐藏
		String redConfirm = getIntent().getStringExtra("confirmed");
		String redCancel = getIntent().getStringExtra("cancelled");
		if ("true".equals(redConfirm)) {
			mViewRedConfirm.setVisibility(View.VISIBLE);
		}else {
			mViewRedConfirm.setVisibility(View.GONE);
		}
		if ("true".equals(redCancel)) {
			mViewRedCancel.setVisibility(View.VISIBLE);
		}else {
			mViewRedCancel.setVisibility(View.GONE);
		}
		//点击不同的订单状态提醒对应跳转到不同的列表页面
		if ("2".equals(getIntent().getStringExtra("orderStatus"))) {
			mFlag = 2;
			mTvWait.setTextColor(Color.parseColor("#666666"));
			mTvConfirm.setTextColor(Color.parseColor("#666666"));
			mTvCancel.setTextColor(Color.parseColor("#ff6c00"));
			mTvFinish.setTextColor(Color.parseColor("#666666"));
		}else if ("1".equals(getIntent().getStringExtra("orderStatus"))) {
			mFlag = 1;
			mTvWait.setTextColor(Color.parseColor("#666666"));
			mTvConfirm.setTextColor(Color.parseColor("#ff6c00"));
			mTvCancel.setTextColor(Color.parseColor("#666666"));
			mTvFinish.setTextColor(Color.parseColor("#666666"));
		}
		
		mLlNoData = (LinearLayout) findViewById(R.id.orders_list_ll_nodata);
		mIvNoData = (ImageView) findViewById(R.id.orders_list_iv_nodata);
		mBtnNoData = (Button) findViewById(R.id.orders_list_btn_nodata);
		mLlFail = (LinearLayout) findViewById(R.id.orders_list_ll_get_data_fail);
		mTvFail = (TextView) findViewById(R.id.orders_list_tv_get_data_fail);
		mXlvList = (XListView) findViewById(R.id.orders_list_xlv_list);
		// Load-more starts enabled; each page result later turns it on or off by the 10-row rule.
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);
		mXlvList.setPullLoadEnable(true);
		// Inflated once and reused as the footer that the handler removes and re-adds.
		mLinlayoutNoMore = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_nomore_preferential_info, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes any dialog still open as the activity goes away.
		progressDialogFinish();//防止退出时，因为对话框没关闭引发的异常
	}

	private void progressDialogFinish() {
		// Dismisses only a showing dialog; the reference is then cleared so a later call does
		// nothing.
		if (null != moProgressLoading && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;//避免内存泄露
		}
	}
	
	@Override
	public void onRefresh() {
		// Marks the fetch as a pull-down refresh so a failure keeps the current rows.
		isRefFlag = true;
		mLlFail.setVisibility(View.GONE);//把加载的失败显示隐藏，防止被缓存
		getNetData(null, "1");//不显示dialog遮盖层，下拉刷新自身就会有遮盖
	}
	
	@Override
	public void onLoadMore() {
		mLlFail.setVisibility(View.GONE);//把加载的失败显示隐藏，防止被缓存
		// With no cursor yet (no non-empty page so far) nothing is requested and the footer
		// spinner is stopped.
		if (TextUtils.isEmpty(mLastDataFlag)) {//没有最后的数据，取消加载更多效果
			mXlvList.stopLoadMore();//停止加载更多
		}else {
			getNetData(mLastDataFlag, "1");
		}
	}
	
	/**
	 * 根据条件获取不同状态的订单
	 * @param moreFlag 加载更多传的参数(已有数据中最后一条的提交时间)
	 * @param dialogFlag 对话框标识是否显示（拉伸刷新或者加载更多不显示 （1），其他显示(0)）
	 * */
	private void getNetData(String moreFlag, String dialogFlag) {
		// Null or empty moreFlag means the first page, sent as "".
		if (TextUtils.isEmpty(moreFlag)) {//从最前面加载的情况（即下拉刷新）
			moreFlag = "";
		}
		// Each branch shows the dialog only for dialogFlag "0" and asks for 10 rows; that 10 must
		// match the page-size checks in the handler. Tab 2 sends status 3 and tab 3 sends status
		// 2.
		if (0 == mFlag) {//显示全部
			if ("0".equals(dialogFlag)) {//显示对话框
				moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
			}
			Business.getOrdersByStatus(mContext, mHandler, Utils.getUserNo(mContext), 0, moreFlag, 10);//0:全部
		}else if (1 == mFlag) {//待提货
			if ("0".equals(dialogFlag)) {//显示对话框
				moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
			}
			Business.getOrdersByStatus(mContext, mHandler, Utils.getUserNo(mContext), 1, moreFlag, 10);//1:确认
		}else if (2 == mFlag) {//已取消
			if ("0".equals(dialogFlag)) {//显示对话框
				moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
			}
			Business.getOrdersByStatus(mContext, mHandler, Utils.getUserNo(mContext), 3, moreFlag, 10);//3:取消
		}else if (3 == mFlag) {//已完成
			if ("0".equals(dialogFlag)) {//显示对话框
				moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
			}
			Business.getOrdersByStatus(mContext, mHandler, Utils.getUserNo(mContext), 2, moreFlag, 10);//2:完成
		}
	}
	
	/**
	 * 初始化起售金额信息
	 * */
	private String initForMinFreeCost(Map<String, Object> pmGroupMap){
		// Returns "" when there is no minimum or the total reaches it. Otherwise the
		// x_money_left_to_free text gets %d replaced by the shortfall plus a type suffix: minimum
		// 100 and total 45.5 give 54.5, then type 1 with reduceAmt "10" appends "可减10", type 3
		// with discount "0.8" appends "打8.0折", type 2 appends the gift text and other types give
		// "".
		String tip = "";
		//解析营销方式
		String saleType = (String) pmGroupMap.get("saleType");
		String lfDiscount = (String) pmGroupMap.get("discount");//打折的折扣率
		
		double lfMinAmt;
		if (pmGroupMap.get("minAmt") == null) {
			lfMinAmt = 0.0;
		}else {
			// minAmt was stored as a Double, so this unboxes it.
			lfMinAmt = (double) pmGroupMap.get("minAmt");//打折，减免，满赠的起售金额
		}
		String lfReduceAmt = (String) pmGroupMap.get("reduceAmt");//减免的金额
		
		List<Map<String, Object>> llGoods = (List<Map<String, Object>>) pmGroupMap.get("items");
		double lfCost = calcGroupFree(llGoods);//参与营销的商品总价
		double lfLeft;
		if (lfMinAmt > 0 && lfCost < lfMinAmt) {//起售金额未满足
			// The shortfall is passed through Utils.to2Decimal before it goes into the text.
			lfLeft = Utils.to2Decimal(lfMinAmt - lfCost);
			if ("1".equals(saleType)) {
				//拼接变成： mIntent.putExtra("tip", "差54.5元可减10")
				tip = getResources().getString(R.string.x_money_left_to_free).replace("%d", String.valueOf(lfLeft)) + "可减" + lfReduceAmt;
			}else if ("2".equals(saleType)) {
				tip = getResources().getString(R.string.x_money_left_to_free).replace("%d", String.valueOf(lfLeft)) + "可获得赠品";
			}else if ("3".equals(saleType)) {
				tip = getResources().getString(R.string.x_money_left_to_free).replace("%d", String.valueOf(lfLeft)) + "打" + (Double.parseDouble(lfDiscount) * 10.0) + "折";
			}
		}
		return tip;
	}
	
	/**
	 * 计算参与营销且已选中商品的总价
	 * */
	private double calcGroupFree(List<Map<String, Object>> plGoods) {
		// Sums price times count over items that have a saleType and are checked; e.g. price 12.5
		// and count 2 add 25.0. Items without a saleType are skipped.
		double price = 0;
		for (Map<String, Object> map : plGoods) {
			String free = (String) map.get("saleType");
			if (!TextUtils.isEmpty(free) && (boolean) map.get("checked")) {
				price += (double)map.get("price") * (int)map.get("count");
			}
		}
		return price;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back either closes every activity except the main one and then this one, or, when the
		// main activity is not in the list, opens it; both paths set MyApplication.isMyFlag to
		// return to the personal center.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (closeAllActivity()) {
				finish();//当前Activity销毁
				MyApplication.isMyFlag = true;//回到个人中心
			}else {
				Utils.gotoActivity(this, MainFragmentActivity.class, true, null);
				MyApplication.isMyFlag = true;//回到个人中心
			}
		}
		// False is returned for every key, back included.
		return false;
	}

	/**
	 * 销毁所有Activity并回到主界面。
	 * @return true 存在并销毁。 false 主界面不存在。
	 * */
	private boolean closeAllActivity(){
		// Walks the application's activity list, finishing each activity whose class name differs
		// from the main screen's full name; returns true if the main screen was found.
		boolean res = false;
		List<Activity> list = MyApplication.getInstance().getActivityList();
		String mainName = "com.zalneno.community.MainFragmentActivity";
		String name = "";
		for (Activity activity : list) {
			name = activity.getComponentName().getClassName();
			if (mainName.equals(name)) {
				res = true;
			}else {
				activity.finish();
			}
		}
		return res;
	}
}
