/*
 * Shows one shop's checked cart items for confirmation, computes the price breakdown (goods total,
 * shop promotion discount, red packet or coupon deduction, payable amount) and submits the order.
 * onCreate reads the intent extras, builds the item list and prices it. It then asks the Business
 * layer for the default address, the shop's payment configuration and the shop info, and each
 * reply arrives on mHandler. The payment-configuration reply picks the pay way and may auto-select
 * a red packet or coupon, which re-runs setGoodsPrice, the single place where all amounts are
 * recomputed and where per-item tijiaoFlag markers are written into the shared item maps.
 * Submission validates the address, extra info, times and exchange items, serialises the items and
 * routes the reply to online payment, the order-generated screen or failure handling that updates
 * the cart database.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.adapter.ConfimorderGoodsAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.db.CartDBAdapter;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Every network reply and dialog callback arrives as a Message on mHandler, and address changes
 * made on other screens arrive through EventBus in onEventMainThread.
 */
public class ConfimOrderActivity extends BaseActivity {

	private TextView mTvLocation;
	private TextView mTvPhone;
	private TextView mTvNickName;
	/**
	 * Address row; the click target depends on mAddressFlag (add-address screen versus address
	 * list).
	 */
	private LinearLayout moLlUpdate;
	/**
	 * mLlHasInfo and mLlNoInfo are toggled as a pair, and submit treats a visible mLlNoInfo as "no
	 * usable address".
	 */
	private LinearLayout mLlHasInfo;
	private LinearLayout mLlNoInfo;
	private TextView mTvShopName;
	private LinearLayout mLlTipFastsend;
	private LinearLayout mLlTipCantsend;
	/**
	 * The service-time and hope-time rows start hidden here and are only shown by the shop-info
	 * reply; submit validates a time only when its row is shown.
	 */
	private LinearLayout mLlTimeFuwu;
	private LinearLayout mLlTimeHope;
	private TextView mTvTimeFuwu;
	private TextView mTvTimeHope;
	private TextView mTvActRedTip;

	private ListView mLvGoodsList;

	private ConfimorderGoodsAdapter mAdapter;

	private LinearLayout mLlContext;

	private TextView mTvContext;

	private LinearLayout mLlOnline;

	private LinearLayout mLlDownline;

	private ImageView mIvOnline;

	private ImageView mIvDownline;

	private TextView mTvMoneySpzj;

	private TextView mTvMoneyDpyh;

	private TextView mTvMoneyZj;

	private TextView mTvMoneyHb;

	private TextView mTvMoneyGwq;

	private TextView mTvMoneyYf;

	private TextView mTvUserPay;

	private Button mBtnSubmit;

	/**
	 * Request code for the address screens, matched in onActivityResult.
	 */
	private static final int UPDATE_ADDRESS = 100;

	private Context mContext;

	/**
	 * A new list, but it holds the same map objects as mSendMap's "items" list, so flags written
	 * into these maps are also visible through mSendMap.
	 */
	private ArrayList<Map<String, Object>> mListShow;

	/**
	 * Order remark text; kept as "" rather than null so its length can be checked and it can be
	 * sent directly.
	 */
	private String mMessageContext = "";

	/**
	 * Serializable map from the "confim" extra; the code reads "shopNo", "shopName" and "items"
	 * from it.
	 */
	private Map<String, Object> mSendMap;

	/** 支付方式。 0货到付款，1在线支付 */
	private int miPayWay = 1;

	private ProgressDialog moProgressLoading;

	private LinearLayout mLlUseRed;

	private LinearLayout mLlUseCoupon;

	private TextView mTvRedName;

	private TextView mTvCouponName;

	/**
	 * UPDATE_BEIZHU, UPDATE_RED and UPDATE_COUPON are request codes for onActivityResult, while
	 * UPDATE_TIME_FUWU, UPDATE_TIME_HOPE and UPDATE_SUBMIT come back as Message.what values on
	 * mHandler.
	 */
	private static final int UPDATE_BEIZHU = 200;

	private static final int UPDATE_RED = 300;

	private static final int UPDATE_TIME_FUWU = 500;

	private static final int UPDATE_TIME_HOPE = 600;

	private static final int UPDATE_COUPON = 400;

	private static final int UPDATE_ORDER = 800;

	/**
	 * Last default-address reply; its "addressNo" is also reused when another screen returns or
	 * broadcasts an address.
	 */
	private Map<String, String> mShouhuoInfoMap;

	/**
	 * True when the default-address reply reports "addressCount" of "0", or when an
	 * address-deleted event arrives without flag "1"; then the address row opens the add screen
	 * instead of the list.
	 */
	private boolean mAddressFlag;

	/** 用户实际支付 */
	private double mUsePay;

	/**
	 * Selected red packet (keys read: "actName", "credit", "ticketNo"); if both this and
	 * mCouponMap are set, setGoodsPrice uses only the red packet.
	 */
	private Map<String, String> mRedBagMap;

	/**
	 * Selected coupon; the code reads "id", "couponName", "actType", "useType", "unitPrice",
	 * "shopNos", "goodsNos" and "changeType" from it.
	 */
	private Map<String, String> mCouponMap;

	/** 商品总金额 */
	private double mGoodsPrice;

	/** 用户实际商品支付总金额 */
	private double mActPrice;

	/** 店铺优惠 */
	private double mYhPrice;

	/** 红包的抵扣金额 */
	private double mRedDikouPrice;

	/** 礼券的抵扣金额 */
	private double mCouponDikouPrice;

	/** 运费 */
	private double mYfPrice;

	/**
	 * Set from the "duihuan" extra; when true, the coupon is built from intent extras instead of
	 * being fetched from the server.
	 */
	private boolean mDuihuanFlag;

	/**
	 * goodsNo of the exchange item picked when an exchange coupon is applied; sent with the order.
	 */
	private String mDuihuanGoodsNo;

	/**
	 * Number of the address currently shown, or null when no complete address is shown; passed to
	 * the address list screen.
	 */
	private String mAddressNo;

	private static final int UPDATE_SUBMIT = 700;

	/**
	 * Promotion number from the "no" extra, assigned only when a saleType extra is present.
	 */
	private String mActNo;

	/**
	 * Must run before initWidgets, because setViewData reads mSendMap.
	 */
	private void getSendData() {
		mSendMap = (Map<String, Object>) getIntent().getExtras().getSerializable("confim");
		if ("1".equals(getIntent().getStringExtra("duihuan"))) {
			mDuihuanFlag = true;
		}
	}

	/**
	 * Binds every view and then calls setViewData, so the first price calculation happens here,
	 * before the listeners and network calls exist.
	 */
	private void initWidgets() {
		mTvPhone = (TextView) findViewById(R.id.confirm_order_tv_phone);
		mTvLocation = (TextView) findViewById(R.id.confirm_order_tv_address);
		mTvNickName = (TextView) findViewById(R.id.confirm_order_tv_nickname);

		moLlUpdate = (LinearLayout) findViewById(R.id.confirm_order_ll_address);

		mLlHasInfo = (LinearLayout) findViewById(R.id.confirm_order_ll_address_has_info);
		mLlNoInfo = (LinearLayout) findViewById(R.id.confirm_order_ll_address_no_info);

		mLlTipFastsend = (LinearLayout) findViewById(R.id.confirm_order_ll_fastsend_tip);
		mLlTipCantsend = (LinearLayout) findViewById(R.id.confirm_order_ll_cantsend_tip);

		mLlTimeFuwu = (LinearLayout) findViewById(R.id.confirm_order_ll_time_yuyue);

		mLlTimeHope = (LinearLayout) findViewById(R.id.confirm_order_ll_time_hope);
		mTvTimeFuwu = (TextView) findViewById(R.id.confirm_order_tv_time_yuyue);
		mTvTimeHope = (TextView) findViewById(R.id.confirm_order_tv_time_hope);
		mTvShopName = (TextView) findViewById(R.id.confirm_order_tv_shopname);

		mTvActRedTip = (TextView) findViewById(R.id.confirm_order_tv_act_tip);

		// 商品列表
		mLvGoodsList = (ListView) findViewById(R.id.confimorder_listview);

		// 备注相关
		mLlContext = (LinearLayout) findViewById(R.id.confirm_order_ll_beizhu);
		mTvContext = (TextView) findViewById(R.id.confirm_order_tv_beizhu);

		// 支付方式
		mLlOnline = (LinearLayout) findViewById(R.id.confirm_order_ll_pay_online);
		mLlDownline = (LinearLayout) findViewById(R.id.confirm_order_ll_pay_downline);
		mIvOnline = (ImageView) findViewById(R.id.confirm_order_iv_pay_online);
		mIvDownline = (ImageView) findViewById(R.id.confirm_order_iv_pay_downline);

		// 红包
		mLlUseRed = (LinearLayout) findViewById(R.id.confirm_order_ll_red);
		mTvRedName = (TextView) findViewById(R.id.confirm_order_tv_red_name);

		// 礼券
		mLlUseCoupon = (LinearLayout) findViewById(R.id.confirm_order_ll_gouwuquan);
		mTvCouponName = (TextView) findViewById(R.id.confirm_order_tv_gouwuquan_name);

		// 底部金额栏
		mTvMoneySpzj = (TextView) findViewById(R.id.confirm_order_tv_money_spzj);
		mTvMoneyDpyh = (TextView) findViewById(R.id.confirm_order_tv_money_dpyh);
		mTvMoneyZj = (TextView) findViewById(R.id.confirm_order_tv_money_zj);
		mTvMoneyHb = (TextView) findViewById(R.id.confirm_order_tv_money_hb);
		mTvMoneyGwq = (TextView) findViewById(R.id.confirm_order_tv_money_gwq);
		mTvMoneyYf = (TextView) findViewById(R.id.confirm_order_tv_money_yf);
		mTvUserPay = (TextView) findViewById(R.id.confirm_order_tv_shiji_pay);

		// 提交按钮
		mBtnSubmit = (Button) findViewById(R.id.confirm_order_btn_submit);

		setViewData();
	}

	// 设置一次礼券
	private void setOneCouponTicket(boolean onlineFlag) {
		if (!mDuihuanFlag) {
			// 0:普通商品，1:代金券商品，2:兑换商品
			boolean hasDuihuanFlag = false;
			boolean hasXianjinFlag = false;
			StringBuffer sbGoodsNo = new StringBuffer();
			StringBuffer sbGoodsType = new StringBuffer();
			for (Map<String, Object> itemMap : mListShow) {
				if ("1".equals((String) itemMap.get("isExchange"))) {
					hasDuihuanFlag = true;
				}
				if ("1".equals((String) itemMap.get("isCoupon"))) {
					hasXianjinFlag = true;
				}

				sbGoodsNo.append((String) itemMap.get("goodsNo")).append(",");
				if ("1".equals((String) itemMap.get("isExchange"))) {
					sbGoodsType.append("2,");
				} else if ("1".equals((String) itemMap.get("isCoupon"))) {
					sbGoodsType.append("1,");
				} else {
					sbGoodsType.append("0,");
				}
			}
			// With no exchange or coupon items, a red packet is requested only when paying online;
			// offline leaves both selections empty.
			if (!hasDuihuanFlag && !hasXianjinFlag) {
				// 什么礼券也没有,系统默认为用红包
				if (onlineFlag) {
					Business.getRedList(mContext, mHandler, (String) mSendMap.get("shopNo"), Utils.getUserNo(mContext));
				}
			} else {
				// The reply is handled as ADD_ORDER_GET_COUPON_SUCCESS, which auto-selects the
				// first coupon returned.
				Business.getUseGoodsConpon(mContext, mHandler, (String) mSendMap.get("shopNo"), sbGoodsNo.substring(0, sbGoodsNo.length() - 1).toString(), Utils.getUserNo(mContext), "" + miPayWay, sbGoodsType.substring(0, sbGoodsType.length() - 1).toString());
			}
		} else {
			// Exchange mode fills only "id", "couponName" and "actType" from the extras and prices
			// immediately, with no server request.
			mCouponMap = new HashMap<String, String>();
			mCouponMap.put("id", getIntent().getStringExtra("couponId"));
			mCouponMap.put("couponName", getIntent().getStringExtra("couponName"));
			mCouponMap.put("actType", getIntent().getStringExtra("actType"));
			setGoodsPrice();
		}
	}

	/** 计算并设置商品相关钱 */
	private void setGoodsPrice() {
		/** 商品总金额 */
		mGoodsPrice = 0.00;
		/** 店铺优惠 */
		mYhPrice = 0.00;
		mActPrice = 0.00;
		/** 红包和礼券的抵扣金额 */
		mRedDikouPrice = 0.00;
		mCouponDikouPrice = 0.00;
		/** 运费 */
		mYfPrice = 0.00;
		/** 用户实际支付 */
		mUsePay = 0.00;

		// "price" must be a boxed Double and "count" a boxed Integer, otherwise the casts throw.
		for (int i = 0; i < mListShow.size(); i++) {
			mGoodsPrice += (((Double) mListShow.get(i).get("price")) * ((Integer) mListShow.get(i).get("count")));
			mListShow.get(i).remove("tijiaoFlag");
		}
		/** 处理店铺活动优惠 */
		Intent in = getIntent();
		String saleType = in.getStringExtra("saleType");
		// The literal string "null" is treated the same as a missing saleType.
		if (!TextUtils.isEmpty(saleType) && !saleType.equals("null")) {
			// 设置活动编号
			mActNo = getIntent().getStringExtra("no");
			// Starts at 1 and is multiplied by "free", so for saleType "1" it becomes the
			// reduction amount and for "3" the discount factor.
			double sub = 1.00;
			String moTip = in.getStringExtra("tip");
			// When a "tip" extra exists, no promotion amount is applied; only mActNo is set, and
			// the tip text is shown by setViewData.
			if (TextUtils.isEmpty(moTip)) {
				String moFree = in.getStringExtra("free");
				if ("2".equals(saleType)) {
					// Gift promotion: requests the gift goods, handled as GET_GIFT_SUCCESS; this
					// request is sent on every recalculation that reaches here.
					Business.getGoods(mContext, mHandler, (String) mSendMap.get("shopNo"), moFree);
				} else if ("1".equals(saleType)) {
					sub *= Double.parseDouble(moFree);
				} else if ("3".equals(saleType)) {
					sub *= Double.parseDouble(moFree);
				}

				if (saleType.equals("2")) {
					// 赠品活动不设置任何金额
				} else if ("1".equals(saleType)) {
					// 减免后总金额和优惠金额
					mActPrice = mGoodsPrice - sub;
					mYhPrice = sub;
				} else if ("3".equals(saleType)) {
					// 打折优惠,折后总金额和优惠金额
					double actPrice = 0.00;
					double noActPrice = 0.00;
					for (Map<String, Object> itemMap : mListShow) {
						String type = (String) itemMap.get("saleType");
						if ("3".equals(type)) {
							actPrice += ((Double) itemMap.get("price")) * ((Integer) itemMap.get("count"));
						} else {
							noActPrice += ((Double) itemMap.get("price")) * ((Integer) itemMap.get("count"));
						}
					}
					mActPrice = actPrice * sub + noActPrice;
					mYhPrice = mGoodsPrice - mActPrice;
				}
			}
		}

		// The red packet is checked first, so the coupon row is disabled and labelled as not
		// combinable.
		if (mRedBagMap != null) {
			// 已选择红包
			mLlUseRed.setEnabled(true);
			mLlUseCoupon.setEnabled(false);
			mTvRedName.setText(mRedBagMap.get("actName"));
			mTvCouponName.setText("不可与红包同时使用");
			mRedDikouPrice = Double.parseDouble(mRedBagMap.get("credit"));
		} else if (mCouponMap != null) {
			// 已选择礼券
			mLlUseRed.setEnabled(false);
			mLlUseCoupon.setEnabled(true);
			mTvRedName.setText("不可与购物券同时使用");
			mTvCouponName.setText(mCouponMap.get("couponName"));
			/** 礼券的抵扣金额 */
			if (!"1".equals(mCouponMap.get("actType"))) {
				// 换商品购物券
				for (int i = 0; i < mListShow.size(); i++) {
					Map<String, Object> itemMap = mListShow.get(i);
					if ("1".equals((String) itemMap.get("isExchange"))) {
						mCouponDikouPrice = (Double) itemMap.get("price");
						// Flags written here are cleared from the shared item maps at the start
						// of each recalculation.
						itemMap.put("tijiaoFlag", "2");
						mListShow.set(i, itemMap);
						mDuihuanGoodsNo = (String) itemMap.get("goodsNo");
						break;
					}
				}
			} else {
				// 金额券
				if ("0".equals(mCouponMap.get("useType"))) {
					// 通用类型
					double tongyongPrice = 0.00;
					double quanPrice = Double.parseDouble(mCouponMap.get("unitPrice"));

					for (int i = 0; i < mListShow.size(); i++) {
						Map<String, Object> itemMap = mListShow.get(i);
						if ("1".equals((String) itemMap.get("isCoupon"))) {
							tongyongPrice += ((Double) itemMap.get("price")) * ((Integer) itemMap.get("count"));
							itemMap.put("tijiaoFlag", "1");
							mListShow.set(i, itemMap);
						}
					}
					if (tongyongPrice > quanPrice) {
						mCouponDikouPrice = quanPrice;
					} else {
						mCouponDikouPrice = tongyongPrice;
					}
				} else {
					// 专用,先判断店铺专用还是商品专用
					String nowShopNo = (String) mSendMap.get("shopNo");
					String shopNos = mCouponMap.get("shopNos");
					boolean mShopNoFlag = false;
					if (!TextUtils.isEmpty(shopNos)) {
						String[] array = shopNos.split(",");
						for (String shopNo : array) {
							if (shopNo.equals(nowShopNo)) {
								mShopNoFlag = true;
								break;
							}
						}
					}

					if (mShopNoFlag) {
						// 专用店铺专用的
						double zhuanyongPrice = 0.00;
						double quanPrice = Double.parseDouble(mCouponMap.get("unitPrice"));
						for (int i = 0; i < mListShow.size(); i++) {
							Map<String, Object> itemMap = mListShow.get(i);
							if ("1".equals((String) itemMap.get("isCoupon"))) {
								zhuanyongPrice += ((Double) itemMap.get("price")) * ((Integer) itemMap.get("count"));
								itemMap.put("tijiaoFlag", "1");
								mListShow.set(i, itemMap);
							}
						}
						if (zhuanyongPrice > quanPrice) {
							mCouponDikouPrice = quanPrice;
						} else {
							mCouponDikouPrice = zhuanyongPrice;
						}

					} else {
						// 专用商品专用的
						String goodsNos = mCouponMap.get("goodsNos");
						if (!TextUtils.isEmpty(goodsNos)) {
							String[] array = goodsNos.split(",");
							double zhuanyongPrice = 0.00;
							double quanPrice = Double.parseDouble(mCouponMap.get("unitPrice"));
							for (int i = 0; i < mListShow.size(); i++) {
								Map<String, Object> itemMap = mListShow.get(i);
								if ("1".equals((String) itemMap.get("isCoupon"))) {
									boolean nowGoodsFlag = false;
									for (String goodsNo : array) {
										if (goodsNo.equals((String) itemMap.get("goodsNo"))) {
											nowGoodsFlag = true;
											break;
										}
									}
									if (nowGoodsFlag) {
										zhuanyongPrice += ((Double) itemMap.get("price")) * ((Integer) itemMap.get("count"));
										itemMap.put("tijiaoFlag", "1");
										mListShow.set(i, itemMap);
									}
								}
							}
							if (zhuanyongPrice > quanPrice) {
								mCouponDikouPrice = quanPrice;
							} else {
								mCouponDikouPrice = zhuanyongPrice;
							}
						} else {
							// An empty "goodsNos" deducts nothing and marks no item.
							mCouponDikouPrice = 0.00;
						}
					}
				}
			}
		} else {
			// With nothing selected, both rows are enabled so either can be picked.
			mLlUseRed.setEnabled(true);
			mLlUseCoupon.setEnabled(true);
		}
		// Only the goods total is rounded to two decimals; the other amounts keep full double
		// precision.
		mGoodsPrice = Utils.to2Decimal(mGoodsPrice);

		// An mActPrice of exactly 0.00 means "no promotion price", so the goods total is used as
		// the base instead.
		if (0.00 != mActPrice) {
			// 有实际活动价格
			mUsePay = mActPrice - mRedDikouPrice - mCouponDikouPrice;
		} else {
			mUsePay = mGoodsPrice - mRedDikouPrice - mCouponDikouPrice;
		}

		mTvMoneySpzj.setText("¥" + Utils.goodsPriceStrFormat("" + mGoodsPrice));

		mTvMoneyDpyh.setText("-¥" + Utils.goodsPriceStrFormat("" + mYhPrice));

		if (0.00 != mActPrice) {
			// 有实际活动价格
			mTvMoneyZj.setText("¥" + Utils.goodsPriceStrFormat("" + mActPrice));
		} else {
			mTvMoneyZj.setText("¥" + Utils.goodsPriceStrFormat("" + mGoodsPrice));
		}

		mTvMoneyGwq.setText("-¥" + Utils.goodsPriceStrFormat("" + mCouponDikouPrice));

		mTvMoneyHb.setText("-¥" + Utils.goodsPriceStrFormat("" + mRedDikouPrice));

		mTvMoneyYf.setText("¥" + Utils.goodsPriceStrFormat("" + mYfPrice));

		// Only the payable amount is clamped at zero; the deduction labels above keep the full
		// values. Example: goods 10 with red credit 15 shows -¥15 but a payable amount of ¥0.
		if (mUsePay < 0) {
			mUsePay = 0.00;
		}
		mTvUserPay.setText("¥" + Utils.goodsPriceStrFormat("" + mUsePay));
	}

	/**
	 * Removes unchecked items from mSendMap's own "items" list, walking backwards so that removals
	 * do not shift indexes still to be visited, then copies the survivors into mListShow.
	 */
	private void setViewData() {
		mTvShopName.setText((String) mSendMap.get("shopName"));

		ArrayList<Map<String, Object>> llItems = (ArrayList<Map<String, Object>>) mSendMap.get("items");
		// 清除未选中的商品
		for (int i = llItems.size() - 1; i >= 0; i--) {
			if (!(((Boolean) llItems.get(i).get("checked")))) {
				llItems.remove(i);
			}
		}

		mListShow = new ArrayList<Map<String, Object>>();
		mListShow.addAll(llItems);

		mAdapter = new ConfimorderGoodsAdapter(mContext, mListShow, getIntent().getStringExtra("saleType"));
		mLvGoodsList.setAdapter(mAdapter);

		// Sizes the list to the full height of all its rows so it does not scroll by itself.
		setListViewHeightBasedOnChildren(mLvGoodsList);

		if (!TextUtils.isEmpty(getIntent().getStringExtra("tip"))) {
			mTvActRedTip.setText(getIntent().getStringExtra("tip"));
			mTvActRedTip.setVisibility(View.VISIBLE);
		}

		setGoodsPrice();
	}

	/**
	 * Both pay-way handlers clear the red packet and coupon and reprice. Unlike the configuration
	 * reply, they do not call setOneCouponTicket, so nothing is auto-selected afterwards.
	 */
	private void setListener() {

		mLlOnline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIvOnline.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_true));
				mIvDownline.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
				miPayWay = 1;
				// 用红包
				mLlUseRed.setVisibility(View.VISIBLE);
				mTvRedName.setText("未使用");
				mRedBagMap = null;
				// 不用购物券
				mLlUseCoupon.setVisibility(View.VISIBLE);
				mTvCouponName.setText("未使用");
				mCouponMap = null;

				setGoodsPrice();
			}
		});

		mLlDownline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIvDownline.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_true));
				mIvOnline.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));

				miPayWay = 0;
				// 不用红包
				mLlUseRed.setVisibility(View.GONE);
				mTvRedName.setText("未使用");
				mRedBagMap = null;

				mLlUseCoupon.setVisibility(View.VISIBLE);
				mTvCouponName.setText("未使用");
				mCouponMap = null;
				setGoodsPrice();
			}
		});

		mLlContext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> sendMap = new HashMap<String, String>();
				sendMap.put("msg", mMessageContext);
				// Opens the remark editor with the current text; the result comes back as
				// UPDATE_BEIZHU.
				Utils.gotoActivityForResult(ConfimOrderActivity.this, ActivityConfirmOrderSetContext.class, sendMap, UPDATE_BEIZHU);
			}
		});

		mLlTimeFuwu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isFastDoubleClick blocks a second picker on quick repeated taps; the picked time
				// comes back on mHandler as UPDATE_TIME_FUWU.
				if (!Utils.isFastDoubleClick()) {
					Utils.alertTimePickerDialog(ConfimOrderActivity.this, mHandler, UPDATE_TIME_FUWU, mTvTimeFuwu.getText().toString());
				}
			}
		});

		mLlTimeHope.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					String hopeTime = mTvTimeHope.getText().toString();
					// "不限" is the no-preference label, turned into an empty preset before opening
					// the picker.
					if ("不限".equals(hopeTime)) {
						hopeTime = "";
					}
					Utils.alertTimePickerDialog(ConfimOrderActivity.this, mHandler, UPDATE_TIME_HOPE, hopeTime);
				}
			}
		});

		moLlUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAddressFlag) {
					Utils.gotoActivityForResult(ConfimOrderActivity.this, AddAddressActivity.class, null, UPDATE_ADDRESS);
				} else {
					Map<String, String> sendMap = new HashMap<String, String>();
					sendMap.put("addressNo", mAddressNo);
					Utils.gotoActivityForResult(ConfimOrderActivity.this, AddressActivity.class, sendMap, UPDATE_ADDRESS);
				}
			}
		});

		mLlUseRed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current ticketNo, or "" when none is selected; the result arrives as
				// UPDATE_RED.
				Map<String, String> sendMap = new HashMap<String, String>();
				sendMap.put("shopNo", (String) mSendMap.get("shopNo"));
				sendMap.put("redNo", (mRedBagMap != null ? mRedBagMap.get("ticketNo") : ""));
				Utils.gotoActivityForResult(ConfimOrderActivity.this, UseRedOfShopActivity.class, sendMap, UPDATE_RED);
			}
		});

		mLlUseCoupon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> sendMap = new HashMap<String, String>();
				// Builds the same goodsNos and goodsType strings as setOneCouponTicket, plus the
				// pay way and the current coupon id, for the coupon chooser.
				StringBuffer sbGoodsNo = new StringBuffer();
				StringBuffer sbGoodsType = new StringBuffer();
				for (Map<String, Object> itemMap : mListShow) {
					sbGoodsNo.append((String) itemMap.get("goodsNo")).append(",");

					// 0:普通商品，1:代金券商品，2:兑换商品
					if ("1".equals((String) itemMap.get("isExchange"))) {
						sbGoodsType.append("2,");
					} else if ("1".equals((String) itemMap.get("isCoupon"))) {
						sbGoodsType.append("1,");
					} else {
						sbGoodsType.append("0,");
					}
				}

				sendMap.put("shopNo", (String) mSendMap.get("shopNo"));

				sendMap.put("goodsNos", sbGoodsNo.substring(0, sbGoodsNo.length() - 1).toString());
				sendMap.put("goodsType", sbGoodsType.substring(0, sbGoodsType.length() - 1).toString());
				sendMap.put("payWay", "" + miPayWay);

				if (mCouponMap != null) {
					sendMap.put("id", mCouponMap.get("id"));
				} else {
					sendMap.put("id", "");
				}

				Utils.gotoActivityForResult(ConfimOrderActivity.this, CouponCanUseListActivity.class, sendMap, UPDATE_COUPON);
			}
		});

		// Checks run in a fixed order: address, extra item info, hope time, service time,
		// exchange-coupon rule, and only then the request. Each failing check shows a message and
		// returns without submitting.
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String lsMobile = mTvPhone.getText().toString();
				String lsAddress = mTvLocation.getText().toString();
				String nickname = mTvNickName.getText().toString();
				if (mLlNoInfo.isShown()) {
					Utils.alertInfoDialog(ConfimOrderActivity.this, mHandler, "请完善收货信息", -1);
				} else {
					if (mAdapter.getAddInfoFlag()) {

						String deliveryTime = "";
						String serviceTime = "";

						if (mLlTimeHope.isShown()) {
							String hopeTime = mTvTimeHope.getText().toString();
							if ("不限".equals(hopeTime)) {
								deliveryTime = "";
							} else {
								if (isPastDue(hopeTime)) {
									showMsg("现在已过您所设置的时间,请重新设置希望送货时间");
									return;
								}
								// The 5-day window is 1000×60×60×24×5 = 432,000,000 ms, which
								// still fits in an int, so the multiplication does not overflow.
								long myTime = Utils.dateToTimeMillis(hopeTime + ":00");
								long nowTime = System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 5;
								if (myTime > nowTime) {
									showMsg("希望送货时间需在5天之内");
									return;
								}

								deliveryTime = hopeTime;
							}
						}
						if (mLlTimeFuwu.isShown()) {
							String yuyueTime = mTvTimeFuwu.getText().toString();
							if (isPastDue(yuyueTime)) {
								showMsg("现在已过您所设置的时间,请重新设置的预约服务时间");
								return;
							}
							long myTime = Utils.dateToTimeMillis(yuyueTime + ":00");
							long nowTime = System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 5;// 预约五天之内
							if (myTime > nowTime) {
								showMsg("预约服务时间需在5天之内");
								return;
							}
							// 1000×60×60×2 = 7,200,000 ms. A service time less than two hours away
							// opens a confirm dialog instead of submitting; confirming posts
							// UPDATE_SUBMIT, which runs confirmOrder() without repeating these
							// checks.
							nowTime = System.currentTimeMillis() + 1000 * 60 * 60 * 2;// 预约两小时之内

							if (myTime < nowTime) {
								Utils.alertConfirmDialog(ConfimOrderActivity.this, mHandler, "距离预约服务时间不足两小时，商户确认后订单不能取消", UPDATE_SUBMIT, "确认订单", "修改时间");
								return;
							}
							serviceTime = yuyueTime;
						}

						String lsShopNo = (String) mSendMap.get("shopNo");

						// Sent as "1" here, while confirmOrder() sends the coupon's "changeType"
						// in the same argument position.
						String payStatus = "1";

						// Items are joined with ";", and each is "goodsNo,count,saleType,price"
						// immediately followed by the adapter's extra info for that index, then
						// ",tijiaoFlag". Gift items are skipped, and a "null" saleType or a
						// missing flag is sent as empty.
						String lsGoods = "";
						for (int i = 0; i < mListShow.size(); i++) {
							Map<String, Object> lmItem = mListShow.get(i);
							String isGift = (String) lmItem.get("isGift");
							if (!TextUtils.isEmpty(isGift) && isGift.equals("1")) {
								continue;
							}
							String goodSaleType = "";
							if (!"null".equals((String) lmItem.get("saleType"))) {
								goodSaleType = (String) lmItem.get("saleType");
							}

							String tijiaoFlag = (String) lmItem.get("tijiaoFlag");
							if (TextUtils.isEmpty(tijiaoFlag)) {
								tijiaoFlag = "";
							}
							lsGoods += (";" + ((String) lmItem.get("goodsNo")) + "," + String.valueOf(lmItem.get("count")) + "," + goodSaleType + "," + lmItem.get("price").toString() + "" + mAdapter.getAddInfo().get(i) + "," + tijiaoFlag);
						}
						// Drops the leading ";"; this needs at least one non-gift item.
						lsGoods = lsGoods.substring(1);

						// 礼券的抵扣金额
						String dikouStr = "";

						if (0.00 != mCouponDikouPrice) {
							if ("1".equals(mCouponMap.get("actType"))) {
								dikouStr = mCouponMap.get("unitPrice");
							} else {
								dikouStr = "" + mCouponDikouPrice;
							}
						}

						// 提交前，判断是否是换购礼券，不选礼券执行提示
						for (int i = 0; i < mListShow.size(); i++) {
							Map<String, Object> itemMap = mListShow.get(i);
							if ("1".equals((String) itemMap.get("isExchange"))) {
								if (mCouponMap != null) {
									if ("1".equals(mCouponMap.get("actType"))) {
										Utils.alertInfoDialog(ConfimOrderActivity.this, mHandler, "订单中包含的兑换商品只能使用对应的购物券购买，因您未选对应购物券，该订单不能提交", UPDATE_ORDER);
										return;
									}
								} else {
									Utils.alertInfoDialog(ConfimOrderActivity.this, mHandler, "订单中包含的兑换商品只能使用对应的购物券购买，因您未选对应购物券，该订单不能提交", UPDATE_ORDER);
									return;
								}
							}
						}

						showProgressDialog();
						// The payable amount sent is the clamped mUsePay, mGoodsPrice is sent
						// twice, and the displayed total is re-read from its label with the "¥"
						// stripped.
						Business.confirmOrder(mContext, mHandler, Utils.getUserNo(mContext), "" + mGoodsPrice, lsGoods, "" + miPayWay, mCouponMap != null ? mCouponMap.get("id") : "", dikouStr, mDuihuanGoodsNo, lsShopNo, lsMobile, nickname, lsAddress, deliveryTime, serviceTime, payStatus, "" + mUsePay, mRedBagMap != null ? mRedBagMap.get("ticketNo") : "", mRedBagMap != null ? mRedBagMap.get("credit") : "", mMessageContext, mActNo, "" + mGoodsPrice, "" + mYhPrice, mTvMoneyZj.getText().toString().replace("¥", ""), "" + mYfPrice);
					} else {
						showMsg("请您填写附加信息");
					}
				}
			}
		});
	}

	/**
	 * Submission path used after the under-two-hours confirmation. It skips the address,
	 * extra-info and time checks, which already passed before the dialog, and reads both time
	 * labels directly, mapping "不限" to empty.
	 */
	private void confirmOrder() {
		String lsMobile = mTvPhone.getText().toString();
		String lsAddress = mTvLocation.getText().toString();
		String nickname = mTvNickName.getText().toString();

		String serviceTime = mTvTimeFuwu.getText().toString();

		String hopeTime = mTvTimeHope.getText().toString();
		String deliveryTime = "";
		if ("不限".equals(hopeTime)) {
			deliveryTime = "";
		} else {
			deliveryTime = hopeTime;
		}

		String lsShopNo = (String) mSendMap.get("shopNo");

		String lsGoods = "";
		for (int i = 0; i < mListShow.size(); i++) {
			Map<String, Object> lmItem = mListShow.get(i);
			String isGift = (String) lmItem.get("isGift");
			if (!TextUtils.isEmpty(isGift) && isGift.equals("1")) {
				continue;
			}

			String goodSaleType = "";
			if (!"null".equals((String) lmItem.get("saleType"))) {
				goodSaleType = (String) lmItem.get("saleType");
			}

			String tijiaoFlag = (String) lmItem.get("tijiaoFlag");
			if (TextUtils.isEmpty(tijiaoFlag)) {
				tijiaoFlag = "";
			}
			lsGoods += (";" + ((String) lmItem.get("goodsNo")) + "," + String.valueOf(lmItem.get("count")) + "," + goodSaleType + "," + lmItem.get("price").toString() + "" + mAdapter.getAddInfo().get(i) + "," + tijiaoFlag);
		}
		lsGoods = lsGoods.substring(1);

		// 礼券的抵扣金额
		String dikouStr = "";

		if (0.00 != mCouponDikouPrice) {
			if ("1".equals(mCouponMap.get("actType"))) {
				dikouStr = mCouponMap.get("unitPrice");
			} else {
				dikouStr = "" + mCouponDikouPrice;
			}
		}

		// 提交前，判断是否是换购礼券，不选礼券执行提示
		for (int i = 0; i < mListShow.size(); i++) {
			Map<String, Object> itemMap = mListShow.get(i);
			if ("1".equals((String) itemMap.get("isExchange"))) {
				if (mCouponMap != null) {
					if ("1".equals(mCouponMap.get("actType"))) {
						Utils.alertInfoDialog(ConfimOrderActivity.this, mHandler, "订单中包含的兑换商品只能使用对应的购物券购买，因您未选对应购物券，该订单不能提交", UPDATE_ORDER);
						return;
					}
				} else {
					Utils.alertInfoDialog(ConfimOrderActivity.this, mHandler, "订单中包含的兑换商品只能使用对应的购物券购买，因您未选对应购物券，该订单不能提交", UPDATE_ORDER);
					return;
				}
			}
		}

		showProgressDialog();
		Business.confirmOrder(mContext, mHandler, Utils.getUserNo(mContext), "" + mGoodsPrice, lsGoods, "" + miPayWay, mCouponMap != null ? mCouponMap.get("id") : "", dikouStr, mDuihuanGoodsNo, lsShopNo, lsMobile, nickname, lsAddress, deliveryTime, serviceTime, mCouponMap != null ? mCouponMap.get("changeType") : "", "" + mUsePay, mRedBagMap != null ? mRedBagMap.get("ticketNo") : "", mRedBagMap != null ? mRedBagMap.get("credit") : "", mMessageContext, mActNo, "" + mGoodsPrice, "" + mYhPrice, mTvMoneyZj.getText().toString().replace("¥", ""), "" + mYfPrice);
	}

	/**
	 * Shows the loading dialog, which only the payment-configuration success or failure reply
	 * dismisses. The account comes from the stored login info or, when not logged in, from the
	 * "not_login_user_info" config.
	 */
	private void getNetData() {
		showProgressDialog();
		String account;
		if (Utils.getIsLogion(mContext)) {
			account = Utils.getUserInfoLocal(mContext).get("userAccount");
		} else {
			account = Utils.getCfg(mContext, "not_login_user_info", "userAccount");
		}
		Business.getDefaultAddress(mContext, mHandler, Utils.getUserNo(mContext), account);

		String shopNo = (String) mSendMap.get("shopNo");

		// Without a shopNo, neither shop request is sent, so the loading dialog stays open.
		if (!TextUtils.isEmpty(shopNo)) {
			Business.getMerchantsPayConfig(mContext, mHandler, shopNo);
			Business.getOneShopInfo(mContext, mHandler, shopNo);
		}
	}

	/** 是否已过期, true 表示时间已过 */
	private boolean isPastDue(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;
		try {
			date = format.parse(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (System.currentTimeMillis() > date.getTime());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK results are handled; super is called in every case.
		if (resultCode == RESULT_OK) {
			if (requestCode == UPDATE_ADDRESS) {
				Map<String, String> userAdd = (Map<String, String>) data.getExtras().get("address");

				mTvPhone.setText(userAdd.get("mobile"));
				mTvLocation.setText(userAdd.get("address"));
				mTvNickName.setText(userAdd.get("name"));

				// Switches to the filled address view only when mobile, address and name are all
				// non-empty. mAddressNo is then taken from the default-address reply, not from the
				// returned map.
				if (!TextUtils.isEmpty(userAdd.get("mobile")) && !TextUtils.isEmpty(userAdd.get("address")) && !TextUtils.isEmpty(userAdd.get("name"))) {
					mAddressFlag = false;
					mLlHasInfo.setVisibility(View.VISIBLE);
					mLlNoInfo.setVisibility(View.GONE);
					if (mShouhuoInfoMap != null) {
						mAddressNo = mShouhuoInfoMap.get("addressNo");
					}
				}
			} else if (requestCode == UPDATE_BEIZHU) {
				if (data != null) {
					String context = data.getStringExtra("context");
					if (TextUtils.isEmpty(context)) {
						mMessageContext = "";
					} else {
						mMessageContext = context;
					}

					// Long remarks are cut to 8 characters plus "..." (10 characters show the
					// first 8 and "..."); an empty remark shows the add-remark placeholder.
					if (mMessageContext.length() > 8) {
						mTvContext.setText(mMessageContext.substring(0, 8) + "...");
					} else {
						mTvContext.setText(mMessageContext);
						if (mMessageContext.length() == 0) {
							mTvContext.setText("点击添加备注");
						}
					}
				}
			} else if (requestCode == UPDATE_RED) {
				Map<String, String> redInfo = (Map<String, String>) data.getExtras().get("redInfo");
				if (redInfo != null) {
					// An empty map returned by the chooser means "none selected", which clears
					// both the red packet and the coupon before repricing.
					if (redInfo.size() > 0) {
						mRedBagMap = redInfo;
						setGoodsPrice();
					} else {
						mLlUseRed.setVisibility(View.VISIBLE);
						mTvRedName.setText("未使用");
						mRedBagMap = null;
						mLlUseCoupon.setVisibility(View.VISIBLE);
						mTvCouponName.setText("未使用");
						mCouponMap = null;
						setGoodsPrice();
					}
				}
			} else if (requestCode == UPDATE_COUPON) {
				Map<String, String> couponInfo = (Map<String, String>) data.getExtras().get("couponInfo");
				if (couponInfo != null) {
					if (couponInfo.size() > 0) {
						mCouponMap = couponInfo;
						setGoodsPrice();
					} else {
						mLlUseRed.setVisibility(View.VISIBLE);
						mTvRedName.setText("未使用");
						mRedBagMap = null;
						mLlUseCoupon.setVisibility(View.VISIBLE);
						mTvCouponName.setText("未使用");
						mCouponMap = null;
						setGoodsPrice();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Measures each row with unspecified size (0, 0) and sums the heights plus one divider between
	 * each pair of rows. Example: 3 rows of 100 px with 2 px dividers give 304.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * Created in setHandler during onCreate, before any Business call uses it.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		mContext = this;

		EventBus.getDefault().register(mContext);

		setHandler();
		getSendData();
		initWidgets();
		setListener();
		getNetData();
	}

	// 处理赠品信息
	protected void dealGift(ArrayList<Map<String, Object>> list) {
		if (list != null && list.size() > 0) {
			ArrayList<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> map : list) {
				Map<String, Object> map2 = new HashMap<String, Object>();
				map2.put("goodsName", map.get("goodsName"));
				map2.put("goodsNo", map.get("goodsNo"));
				map2.put("count", 1);
				map2.put("saleType", "2");
				map2.put("price", 0.00);
				map2.put("isGift", "1");
				map2.put("image_path", map.get("image1"));
				map2.put("goodsSum", map.get("goodsSum"));
				map2.put("goodsType", map.get("goodsType"));
				list2.add(map2);
			}
			mAdapter.showGift(list2);
			setListViewHeightBasedOnChildren(mLvGoodsList);

			// 判断赠品和本身商品是否全部都是家政,是则不显示配送提示
			boolean isAllJiazhengFlag = true;
			for (Map<String, Object> map : mListShow) {
				if (!"1".equals((String) map.get("goodsType"))) {
					isAllJiazhengFlag = false;
					break;
				}
			}
			for (Map<String, Object> map : list) {
				if (!"1".equals((String) map.get("goodsType"))) {
					isAllJiazhengFlag = false;
					break;
				}
			}

			if (isAllJiazhengFlag) {
				mLlTipCantsend.setVisibility(View.GONE);
				mLlTipFastsend.setVisibility(View.GONE);
			}
		}
	}

	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_USER_DEFAULT_ADDRESS_SUCCESS:
					// An "addressCount" of "0" sets mAddressFlag; a missing or partial address
					// shows the no-info view and clears mAddressNo.
					mShouhuoInfoMap = (Map<String, String>) msg.obj;
					if (mShouhuoInfoMap != null) {
						if ("0".equals(mShouhuoInfoMap.get("addressCount"))) {
							mAddressFlag = true;
						}

						mTvLocation.setText(mShouhuoInfoMap.get("address"));
						mTvPhone.setText(mShouhuoInfoMap.get("mobile"));
						mTvNickName.setText(mShouhuoInfoMap.get("name"));

						if (!TextUtils.isEmpty(mShouhuoInfoMap.get("address")) && !TextUtils.isEmpty(mShouhuoInfoMap.get("mobile")) && !TextUtils.isEmpty(mShouhuoInfoMap.get("name"))) {
							mLlHasInfo.setVisibility(View.VISIBLE);
							mLlNoInfo.setVisibility(View.GONE);
							mAddressNo = mShouhuoInfoMap.get("addressNo");
						} else {
							mLlHasInfo.setVisibility(View.GONE);
							mLlNoInfo.setVisibility(View.VISIBLE);
							mAddressNo = null;
						}
					}
					break;

				case MsgTypes.CONFRIM_ORDER_SUCCESS:
					Map<String, String> map = (Map<String, String>) msg.obj;
					// Online pay ("payType" "1") with a positive "payAmt" opens the payment screen
					// and deletes this shop's cart rows; any other reply opens the order-generated
					// screen.
					if ("1".equals(map.get("payType")) && (Double.parseDouble(map.get("payAmt")) > 0)) {
						progressDialogFinish();
						map.put("amount", map.get("payAmt"));
						map.put("shopNo", map.get("shopNo"));
						Utils.gotoActivity(ConfimOrderActivity.this, OnlinePaymentActivity.class, true, map);
						CartDBAdapter cartDb = new CartDBAdapter(ConfimOrderActivity.this, null, Utils.getUserNo(ConfimOrderActivity.this));
						cartDb.deleteOrder((String) mSendMap.get("shopNo"));
						cartDb.close();
					} else {
						progressDialogFinish();
						Map<String, String> sendMap = new HashMap<String, String>();
						sendMap.put("shopNo", (String) mSendMap.get("shopNo"));
						Utils.gotoActivity(ConfimOrderActivity.this, OrdersGenerateActivity.class, true, sendMap);
					}
					break;
				case MsgTypes.GET_GIFT_SUCCESS:
					// Gifts are shown only if some item still has saleType "2".
					ArrayList<Map<String, Object>> giftList = (ArrayList<Map<String, Object>>) msg.obj;
					for (Map<String, Object> itemMap : mListShow) {
						if ("2".equals((String) itemMap.get("saleType"))) {
							dealGift(giftList);
							break;
						}
					}
					break;
				case MsgTypes.ADD_ORDER_GET_COUPON_SUCCESS:
					ArrayList<Map<String, String>> couponDataList = (ArrayList<Map<String, String>>) msg.obj;
					if (couponDataList != null && couponDataList.size() > 0) {
						// The first coupon (or, below, the first red packet) in the reply is
						// auto-selected and the order is repriced.
						mCouponMap = couponDataList.get(0);
						setGoodsPrice();
					}
					break;
				case MsgTypes.GET_RED_LIST_SUCCESS:
					ArrayList<Map<String, String>> redDataList = (ArrayList<Map<String, String>>) msg.obj;
					if (redDataList != null && redDataList.size() > 0) {
						mRedBagMap = redDataList.get(0);
						setGoodsPrice();
					}
					break;

				case MsgTypes.GET_ONE_SHOP_INFO_SUCCESS:
					Map<String, String> shopMap = (Map<String, String>) msg.obj;
					if (shopMap != null) {
						// An "isExpress" of "0" can show the cannot-deliver tip, "1" shows the
						// hope-time row and "2" can show the fast-delivery tip; both tips are
						// suppressed when every item has goodsType "1".
						String isExpress = shopMap.get("isExpress");
						if ("0".equals(isExpress)) {
							// typeNo为12的店铺不显示提示
							if (!"12".equals(shopMap.get("typeNo"))) {
								// 商品不全是家政时显示提示
								boolean isAllJiazhengFlag = true;
								for (Map<String, Object> itemMap : mListShow) {
									if (!"1".equals((String) itemMap.get("goodsType"))) {
										isAllJiazhengFlag = false;
										break;
									}
								}
								if (!isAllJiazhengFlag) {
									mLlTipCantsend.setVisibility(View.VISIBLE);
								} else {
									mLlTipCantsend.setVisibility(View.GONE);
								}
							}
						} else if ("1".equals(isExpress)) {
							mLlTimeHope.setVisibility(View.VISIBLE);
						} else if ("2".equals(isExpress)) {
							// 极速送货,商品不全是家政时显示提示
							boolean isAllJiazhengFlag = true;
							for (Map<String, Object> itemMap : mListShow) {
								if (!"1".equals((String) itemMap.get("goodsType"))) {
									isAllJiazhengFlag = false;
									break;
								}
							}
							if (!isAllJiazhengFlag) {
								mLlTipFastsend.setVisibility(View.VISIBLE);
							} else {
								mLlTipFastsend.setVisibility(View.GONE);
							}
						}

						// 判断本店铺是否有家政商品
						boolean jiazhengFlag = false;
						for (Map<String, Object> itemMap : mListShow) {
							if ("1".equals((String) itemMap.get("goodsType"))) {
								jiazhengFlag = true;
								break;
							}
						}
						// Any item with goodsType "1" shows the service-time row, preset to now
						// plus 3 hours (10,800,000 ms).
						if (jiazhengFlag) {
							mLlTimeFuwu.setVisibility(View.VISIBLE);
							long nowTime = System.currentTimeMillis() + 1000 * 60 * 60 * 3;// 三小时之后
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							String time = format.format(new Date(nowTime));
							mTvTimeFuwu.setText(time);
						}
					}

					// Runs after the settings above and overrides them: clearing and hiding the
					// time rows also means submit skips their time checks.
					for (Map<String, Object> itemMap : mListShow) {
						if ("3".equals((String) itemMap.get("goodsType")) || "4".equals((String) itemMap.get("goodsType"))) {
							// 商品类型为3或4时,隐藏所有提示和时间设置
							mLlTipFastsend.setVisibility(View.GONE);
							mLlTipCantsend.setVisibility(View.GONE);
							mLlTimeFuwu.setVisibility(View.GONE);
							mLlTimeHope.setVisibility(View.GONE);
							mTvTimeFuwu.setText("");
							mTvTimeHope.setText("");
							break;
						}
					}
					break;
				case MsgTypes.GET_MERCHANTS_PAYCONFIG_SUCESS:
					progressDialogFinish();
					Map<String, String> payConfigMap = (Map<String, String>) msg.obj;
					if (payConfigMap != null) {
						String onlinePay = payConfigMap.get("onLinePay");
						String offlinePay = payConfigMap.get("offLinePay");

						// Joins the two flags, so "10" means online only, "01" offline only and
						// "11" both. Any other result, including a missing flag that becomes
						// "null", changes nothing and keeps miPayWay at its initial 1.
						String flag = onlinePay + offlinePay;
						if ("10".equals(flag)) {
							// 在线
							mLlOnline.setVisibility(View.VISIBLE);
							mLlDownline.setVisibility(View.GONE);
							mIvOnline.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_true));
							mIvDownline.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
							miPayWay = 1;
							// 用红包
							mLlUseRed.setVisibility(View.VISIBLE);
							mTvRedName.setText("未使用");
							mRedBagMap = null;
							// 用礼券
							mLlUseCoupon.setVisibility(View.VISIBLE);
							mTvCouponName.setText("未使用");
							mCouponMap = null;

							setOneCouponTicket(true);
						} else if ("01".equals(flag)) {
							// 离线
							mLlOnline.setVisibility(View.GONE);
							mLlDownline.setVisibility(View.VISIBLE);
							mIvOnline.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
							mIvDownline.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_true));
							miPayWay = 0;
							// 不用红包
							mLlUseRed.setVisibility(View.GONE);
							mTvRedName.setText("未使用");
							mRedBagMap = null;

							// 重置礼券
							mLlUseCoupon.setVisibility(View.VISIBLE);
							mTvCouponName.setText("未使用");
							mCouponMap = null;

							setOneCouponTicket(false);

						} else if ("11".equals(flag)) {
							// 都有
							mLlOnline.setVisibility(View.VISIBLE);
							mLlDownline.setVisibility(View.VISIBLE);
							mIvOnline.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_true));
							mIvDownline.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));

							for (Map<String, Object> itemMap : mListShow) {
								if ("3".equals((String) itemMap.get("goodsType")) || "4".equals((String) itemMap.get("goodsType"))) {
									// With both pay ways available, items of goodsType "3" or "4"
									// disable the offline option while online stays selected.
									mLlDownline.setEnabled(false);
									break;
								}
							}

							miPayWay = 1;
							// 用红包
							mLlUseRed.setVisibility(View.VISIBLE);
							mTvRedName.setText("未使用");
							mRedBagMap = null;
							// 用礼券
							mLlUseCoupon.setVisibility(View.VISIBLE);
							mTvCouponName.setText("未使用");
							mCouponMap = null;

							setOneCouponTicket(true);
						}
					}
					break;
				case MsgTypes.GET_MERCHANTS_PAYCONFIG_FAIL:
					progressDialogFinish();
					break;

				// Code given to the sold-out dialogs below; it posts the "shouqin" event and
				// closes this screen.
				case -100:
					EventBus.getDefault().post("shouqin");
					finish();
					break;
				case UPDATE_SUBMIT:
					confirmOrder();
					break;
				case UPDATE_TIME_FUWU:
					String fuwuTime = (String) msg.obj;
					if (!TextUtils.isEmpty(fuwuTime)) {
						mTvTimeFuwu.setText(fuwuTime);
					}
					break;

				case UPDATE_TIME_HOPE:
					String hopeTime = (String) msg.obj;
					if (!TextUtils.isEmpty(hopeTime)) {
						mTvTimeHope.setText(hopeTime);
					}
					break;

				// The dialogs for an ended or changed promotion both lead here, reopening the main
				// screen with no history entry and closing this one.
				case MsgTypes.CLOSE_DIALOG: {
					Intent intent = new Intent(ConfimOrderActivity.this, MainFragmentActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
					finish();
					break;
				}
				case MsgTypes.ACT_DIALOG: {
					Intent intent = new Intent(ConfimOrderActivity.this, MainFragmentActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
					finish();
					break;
				}

				case MsgTypes.CONFRIM_ORDER_FAIL:
					progressDialogFinish();

					String moTip = (String) msg.obj;
					// A message containing "@" is handed to dealAct first; the keyword checks
					// below still run on the same text.
					if (moTip.indexOf("@") != -1) {
						String[] strs = moTip.split("@");
						dealAct(strs);
					}
					if (moTip.equals("对不起，该优惠活动已经结束！")) {
						dealTimeUp();
					} else if (moTip.contains("售罄") || moTip.contains("少买几个") || moTip.contains("限购")) {
						// Text with "$$" is split into two dialogs, and only the second one
						// carries mHandler, so only it posts -100.
						if (moTip.contains("$$")) {

							Utils.alertInfoDialog(ConfimOrderActivity.this, null, moTip.split("\\$\\$")[0], -100, true);
							Utils.alertInfoDialog(ConfimOrderActivity.this, mHandler, moTip.split("\\$\\$")[1], -100, false);
						} else {
							Utils.alertInfoDialog(ConfimOrderActivity.this, mHandler, moTip, -100);
						}
					} else if (moTip.indexOf("@") == -1) {
						Utils.alertInfoDialog(ConfimOrderActivity.this, null, moTip, -1);
					}
					break;
				default:
					break;
				}
			};
		};
	}

	/** 活动已结束,清除数据库中该店铺商品的活动信息 */
	protected void dealTimeUp() {
		Utils.alertInfoDialog(ConfimOrderActivity.this, mHandler, "对不起，活动已结束，请再次提交订单", MsgTypes.CLOSE_DIALOG);

		CartDBAdapter db = new CartDBAdapter(mContext, null, Utils.getUserNo(mContext));
		db.clearShopGoodsActInfo((String) mSendMap.get("shopNo"));
		db.close();
	}

	/**
	 * strs[1] holds "key,value" pairs separated by ";", so "A,x;B,y" becomes {A=x, B=y}, which is
	 * written to the cart database for this shop. Each pair needs at least one comma. strs[0] is
	 * shown, and its dialog leads to ACT_DIALOG.
	 */
	protected void dealAct(String[] strs) {
		Map<String, String> map = new HashMap<String, String>();
		String[] str1 = strs[1].split(";");
		for (int i = 0; i < str1.length; i++) {
			String[] str2 = str1[i].split(",");
			map.put(str2[0], str2[1]);
		}

		CartDBAdapter db = new CartDBAdapter(mContext, null, Utils.getUserNo(mContext));
		db.updateGoodsActInfo(map, (String) mSendMap.get("shopNo"));
		db.close();

		Utils.alertInfoDialog(ConfimOrderActivity.this, mHandler, strs[0], MsgTypes.ACT_DIALOG);
	}

	/**
	 * EventBus delivers Map events here on the main thread. A "status" of "1" clears the shown
	 * address, and "flag" decides whether the next tap opens the address list ("1") or the add
	 * screen; any other status shows the event's address.
	 */
	public void onEventMainThread(Map<String, String> event) {
		if ("1".equals(event.get("status"))) {
			mTvPhone.setText("");
			mTvLocation.setText("");
			mTvNickName.setText("");
			mLlHasInfo.setVisibility(View.GONE);
			mLlNoInfo.setVisibility(View.VISIBLE);
			mAddressNo = null;
			if ("1".equals(event.get("flag"))) {
				mAddressFlag = false;
			} else {
				mAddressFlag = true;
			}
		} else {
			mTvPhone.setText(event.get("mobile"));
			mTvLocation.setText(event.get("address"));
			mTvNickName.setText(event.get("name"));
			mAddressFlag = false;
			mLlHasInfo.setVisibility(View.VISIBLE);
			mLlNoInfo.setVisibility(View.GONE);
			if (mShouhuoInfoMap != null) {
				mAddressNo = mShouhuoInfoMap.get("addressNo");
			}
		}
	}

	private void showMsg(String text) {
		CustomToast.showToast(mContext, text, 1000);
	}

	@Override
	protected void onDestroy() {
		// Dismisses any open loading dialog and unregisters the same object registered in
		// onCreate.
		super.onDestroy();
		progressDialogFinish();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Nulls the reference after dismissing, so repeated calls do nothing.
	 */
	private void progressDialogFinish() {
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/**
	 * Replaces the stored reference on each call; progressDialogFinish only dismisses the dialog
	 * it currently refers to.
	 */
	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(ConfimOrderActivity.this, null, "正在加载...");
	}
}
