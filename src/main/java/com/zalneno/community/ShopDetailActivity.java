/*
 * Shows one shop's header details and a paged, sortable list of its goods, and lets the user add
 * goods to a local cart database. The shop arrives as a serialized intent extra and setShopInfo
 * fills the header. Each onResume requests the first page sorted by price or sales in the current
 * direction. All network replies and add-to-cart taps from the list adapter pass through the one
 * Handler built in setHandler. That Handler merges each page with this shop's cart counts, keeps a
 * separate page counter per sort, and switches load-more on or off by comparing the reply size
 * with the page size of 10.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.adapter.ShopDetailListAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.Utils;
import com.zalneno.community.db.CartDBAdapter;
import com.zalneno.community.entity.Shop;
import com.zalneno.community.register.FastLoginActivity;
import com.zalneno.community.widget.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 店铺详情页面
 */
public class ShopDetailActivity extends BaseActivity implements XListView.IXListViewListener {
	private Context mCtx = ShopDetailActivity.this;// 上下文
	/**
	 * Built in setHandler before initView, because initView passes it to the list adapter; it is
	 * also handed to every Business request made by this page.
	 */
	private Handler mHandler;						// 消息接收器
	
	/* 列表相关 */
	private View mHeaderView;								// 列表头部
	private XListView mXlv;									// 商品列表
	private ShopDetailListAdapter mAdapter;					// 商品列表适配器
	/**
	 * The same list object is given to the adapter in initView. Afterwards it is only cleared,
	 * refilled or edited in place, and each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<Map<String, String>> mListOrders;		// 商品列表数据
	private LinearLayout mLlShoppingCar;					// 购物车
	private TextView mTvShopCarSum;							// 购物车中的商品总数
	
	// 兑换商品校验时记录的商品位置
	private int mPosition;
	private ProgressDialog moProgressLoading;				// 网络加载框

	/** 左右标签页相关的控件 */
	private LinearLayout mLlRight;
	private LinearLayout mLlLeft;
	private TextView mTvLeft;
	private TextView mTvRight;

	/** 头部控件 */
	private TextView mTvTipFree;				// 免费标签
	// 控件属性相关
	private Shop shop;							// 商铺实体类
	private ImageView mIvShopImg;				// 商铺图片
	private TextView mTvSales;					// 【销量】文字
	private TextView mTvCost;					// 【价格】文字
	private TextView mTvShopName;				// 商铺名称
	private TextView mTvShopAddress;			// 商铺地址
	private TextView mTvShopAddressMore;		// 商铺地址 查看更多
	private TextView mTvShare;					// 分享详情
	private ImageView mIvStatus;				// 店铺状态（营业中 或 休息中）
	private TextView mTvShopNotice;				// 商家公告
	private TextView mTvShopNoticeMore;			// 商家公告 查看更多
	private TextView mTvShopMinCost;			// 最低配送金额
	private TextView mTvOpenTime;				// 营业时间
	private TextView mTvShopPhone;				// 商家电话
	private TextView mTvSendScope;				// 配送范围
	private TextView mTvSendScopeMore;			// 配送范围 查看更多
	private TextView mTvDelieryTime;			// 配送时间
	// 点击后相关
	private LinearLayout mLlCostSort;			// 价格排序
	private LinearLayout mLlSalesSort;			// 销量排序
	private ImageView mIvCost;					// 【价格】箭头
	private ImageView mIvSales;					// 【销量】箭头	
	private ImageView mIvCallPhone;				// 拨打电话
	
	// 支持配送标识
	private LinearLayout mLlIsSupportSend;
	
	/** 控件 */
	private boolean mbIsSortByCost = true;		// 按照价格 还是 销量
	/**
	 * True shows the up arrow and sends order code 1 with a price-sorted request; false shows the
	 * down arrow and sends code 2. It is reset to true whenever the user switches to price sorting
	 * from sales.
	 */
	private boolean mbIsPriceDesc = true;		// 按价格 升序 / 降序
	/**
	 * Same role as mbIsPriceDesc for sales sorting, reset to true when switching from price to
	 * sales.
	 */
	private boolean mbIsSellCountDesc = true;	// 按销量 升序 / 降序
	
	/** 请求数据 */
	private int mJiagePage = 1;
	/**
	 * Next page for load-more in sales order, kept apart from mJiagePage (price order) so each
	 * sort keeps its own position. A full first page sets it to 2, and each full load-more page
	 * adds 1.
	 */
	private int mXiaoliangPage = 1;
	
	// 购物车宽度，在 onPreDraw 中赋值
	private int miShopCarWidth;
	// 本地已经存储的订单
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> mListOrderInCar = new ArrayList<Map<String,Object>>();
	
	// 购物车滑动动画
	private TranslateAnimation translateIn;
	/**
	 * Both animations are built in the pre-draw listener from the shopping-car width. translateIn
	 * moves the car left by its full width and translateOut brings it back from there; both stay
	 * null until the first pre-draw.
	 */
	private TranslateAnimation translateOut;

	// 数据库
	CartDBAdapter db;
	ViewTreeObserver mViewTO;
	
	/** 加载图片相关 */
	// 显示图片的配置
	DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.shop_detail_bg_img_default)
		.showImageOnLoading(R.drawable.shop_detail_bg_img_default) 
		.showImageOnFail(R.drawable.shop_detail_bg_img_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	
	// 添加的商品数,用于 购物车的商品数量
	int sum;
		
	/** Handler消息 */	
	private static final int MSG_TYPE_CONFIRM_LOGIN = -1;
	// 添加到购物车
	private static final int MSG_TYPE_ADD_TO_CART = -99;
	// 请求店铺商品列表 - 结果
	private static final int MSG_TYPE_GET_SHOP_GOODS_LIST_HOT_DESC_SUCCEED = 254;
	private static final int MSG_TYPE_GET_SHOP_GOODS_LIST_HOT_DESC_FAIL = 255;
	private static final int MSG_TYPE_GET_SHOP_GOODS_LIST_HOT_DESC_SUCCEED_LOAD_MORE = 252;
	private static final int MSG_TYPE_GET_SHOP_GOODS_LIST_HOT_DESC_FAIL_LOAD_MORE = 253;
	// 兑换商品校验结果
	private static final int MSG_TYPE_SHOP_SHOPPING = 2077;
	private static final int MSG_TYPE_SHOP_SHOPPING_NO = 2078;
	
	/** 当前是否显示左侧标签页，以及切换时保存的左侧数据 */
	private boolean mIsLeftFlag = true;
	/**
	 * Copy of the left tab's rows, taken when switching to the right tab (which empties
	 * mListOrders) and restored when switching back. While the right tab is shown, refresh and
	 * load-more results are not applied to the list.
	 */
	private List<Map<String, String>> mListLeft = new ArrayList<Map<String,String>>();
	
	/**
	 * Turns every null or empty text field covered here into an empty string. Later calls such as
	 * shop.getShopNo().equals(...) and shop.getStatus().equals(...) therefore never run on null.
	 * getDelieryTime and getSaleType are not covered, so they are checked with TextUtils.isEmpty
	 * where they are read.
	 */
	private void setShopInfoIfNull() {
		// 判断 shop 中的 所有字段 是否为null
		if (TextUtils.isEmpty(shop.getShopNo())) {
			shop.setShopNo("");
		}
		if (TextUtils.isEmpty(shop.getShopName())) {
			shop.setShopName("");
		}
		if (TextUtils.isEmpty(shop.getTypeNo())) {
			shop.setTypeNo("");
		}
		if (TextUtils.isEmpty(shop.getTypeName())) {
			shop.setTypeName("");
		}
		if (TextUtils.isEmpty(shop.getShopImg())) {
			shop.setShopImg("");
		}
		if (TextUtils.isEmpty(shop.getAddress())) {
			shop.setAddress("");
		}
		if (TextUtils.isEmpty(shop.getGpsAddress())) {
			shop.setGpsAddress("");
		}
		if (TextUtils.isEmpty(shop.getDelieryAmount())) {
			shop.setDelieryAmount("");
		}
		if (TextUtils.isEmpty(shop.getDeliveryScope())) {
			shop.setDeliveryScope("");
		}
		if (TextUtils.isEmpty(shop.getPhone())) {
			shop.setPhone("");
		}
		if (TextUtils.isEmpty(shop.getStatus())) {
			shop.setStatus("");
		}
		if (TextUtils.isEmpty(shop.getShopDesc())) {
			shop.setShopDesc("");
		}
		if (TextUtils.isEmpty(shop.getDistance())) {
			shop.setDistance("");
		}
		if (TextUtils.isEmpty(shop.getOpenTime())) {
			shop.setOpenTime("");
		}
		if (TextUtils.isEmpty(shop.getIsSupportSend())) {
			shop.setIsSupportSend("");
		}
	}

    @Override    
	protected void onCreate(Bundle savedInstanceState) {    
		super.onCreate(savedInstanceState);    	 	    	
    	// Order matters here. setHandler must run before initView, which hands mHandler to the
    	// adapter. initView must run before setEventListeners, which attaches listeners to the
    	// views and to the ViewTreeObserver it looks up.
    	setContentView(R.layout.activity_shop_detail);
    	
    	// 设置 Handler 
    	setHandler();
    	
    	// 加载 各个控件
    	initView();
    	
    	setEventListeners();
	}
    
    /**
	 * 将购物车中 所有的 商品数据 拿出来 <br/>
	 * 如果 商品数据 中 有当前店铺的数据 即 改店铺的商品数据添加到购物车了 <br/>
	 * 取出所有当前店铺的商品数据
	 */
    @SuppressWarnings("unchecked")
	private void getLocalData() {
    	// Reset first, so a shop with no cart entry ends with an empty list. When a matching shop
    	// is found, the field is assigned the items list from the database result by reference.
    	mListOrderInCar.clear();
    	// 当前 商品数量 存储 到 适配器 中，以修改 数量 和 价格
    	mAdapter.setShop(shop);
    	mAdapter.setmTvShopCar(mTvShopCarSum);
    	
    	// 首先拿出 所有商品数据 的店铺信息
    	List<Map<String, Object>> lListAllData = db.getCartData();
    	
    	// 检查 所有的商品数据 中的 店铺号 是否 当前的店铺号
    	for (int i = 0; i < lListAllData.size(); i++) {
    		// Matches by shopNo and stops at the first match. Each item is read as a map holding a
    		// String goodsNo and an Integer count.
    		if (shop.getShopNo().equals(lListAllData.get(i).get("shopNo"))) {
    			mListOrderInCar = (List<Map<String, Object>>) lListAllData.get(i).get("items");
    			break;
    		}
    	}
    	
		// Collects the distinct goods numbers, since the cart rows of one shop may repeat a
		// goodsNo.
		Set<String> goodsNoSet = new HashSet<String>();
		for (Map<String, Object> map : mListOrderInCar) {
			String goodsNo = (String) map.get("goodsNo");
			goodsNoSet.add(goodsNo);
		} 
		
		// 同一商品的数量累加
		Map<String, String> map = new HashMap<String, String>();
		// Sums the Integer counts of all rows per goodsNo. Example: rows A:1, A:2, B:4 give
		// {A:"3", B:"4"}.
		for (Iterator<String> iterator = goodsNoSet.iterator(); iterator.hasNext();) {
			String goodsNo = iterator.next();
			int count = 0;
			for (Map<String, Object> itemMap : mListOrderInCar) {
				String no = (String) itemMap.get("goodsNo");
				if (goodsNo.equals(no)) {
					Integer num = (Integer)itemMap.get("count");
					count += num;
				}
			}
			map.put(goodsNo, "" + count);
		}
		// Overwrites each row's count with the String total for its goods, so both A rows above
		// end with "3". From here on count holds a String, which processAdapterData reads with
		// toString().
		for (int i = 0; i < mListOrderInCar.size(); i++) {
			Map<String, Object> itemMap = mListOrderInCar.get(i);
			itemMap.put("count", map.get((String) itemMap.get("goodsNo")));
			mListOrderInCar.set(i, itemMap);
		}
	}

	@Override
	protected void onResume() {
		// Reloads the first page with a progress dialog each time the page returns to the
		// foreground, so row counts are merged again with whatever the cart holds now.
		super.onResume();
    	
		/**
		 * 加载第一页数据
		 */
    	getNetData(true);
	}
	
	/**
	 * 计算控件中 的文字 是否需要 【查看更多】按钮 <br/>
	 * 文字宽度 + 左右的padding 与 一行可用宽度 比较
	 * @return 在 一行内可以展现的 返回true 否则 返回false
	 */
	private boolean setMoreBtnVorG(TextView tv) {
		// 文字的宽度 + 左右的padding
		int allLength = (int) (measureTextLength(tv) + 0.5f) + tv.getPaddingLeft() + tv.getPaddingRight();			
		
		// Compares against the screen width less 26 dp, taken as the width one line of these
		// header texts has. Example: if widthPixels is 1080 and Utils.dip2px returns 78, the limit
		// is 1002. Text 950 px wide plus 20 px padding on each side gives 990, so it fits and true
		// is returned.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int oneLength = dm.widthPixels - Utils.dip2px(this, 26);
		// 判断一行是否可以显示完全
		int line = allLength - oneLength * 1;
		
		return line <= 0 ? true : false;
	}
    
    /**
	 * 动态计算 textview 字符串的width
	 * @param tv 
	 * @return 给定的 textview 的字符串 的宽度
	 */
	private float measureTextLength(TextView tv) {
		// Measures with a new Paint that carries only the TextView's text size. The caller adds
		// 0.5f before the int cast to round the float width to the nearest pixel.
		Paint paint = new Paint();
		paint.setTextSize(tv.getTextSize());
		return paint.measureText(tv.getText() + "");
	}
    
	/**
	 * 根据传递过来的 店铺信息 设置头部控件
	 */
	private void setShopInfo() {
		// 接收传递过来的 店铺信息
		shop = (Shop) getIntent().getSerializableExtra("shop");
		// Must run before any getter below is dereferenced. The intent has to carry a Shop under
		// "shop"; otherwise shop is null and the next line throws.
		setShopInfoIfNull();

		mTvShopName.setText(shop.getShopName());

		mTvShopAddress.setText(shop.getAddress());

		mTvShopNotice.setText(shop.getShopDesc());

		mTvSendScope.setText(shop.getDeliveryScope());

		// 【查看更多】 控制
		if (!setMoreBtnVorG(mTvShopNotice)) {
			mTvShopNoticeMore.setVisibility(View.VISIBLE);
		}
		if (!setMoreBtnVorG(mTvShopAddress)) {
			mTvShopAddressMore.setVisibility(View.VISIBLE);
		}
		if (!setMoreBtnVorG(mTvSendScope)) {
			mTvSendScopeMore.setVisibility(View.VISIBLE);
		}

		// 配送时间
		String delieryTimeStr = shop.getDelieryTime();
		// An empty delivery time leaves the layout's text unchanged.
		if (!TextUtils.isEmpty(delieryTimeStr)) {
			mTvDelieryTime.setText(delieryTimeStr);
		}

		// 开始时间与结束时间相同 即 24小时营业
		String openTime = shop.getOpenTime();
		if (!TextUtils.isEmpty(openTime)) {
			String timeStart = "";
			String timeEnd = "";

			// Both the ASCII hyphen and the long dash are accepted as separators. Example:
			// "00:00-00:00" splits into two equal halves and is shown as 24小时营业, while
			// "08:00-22:00" is shown unchanged.
			if (openTime.contains("-")) {
				String[] str = openTime.split("-");
				timeStart = str[0];
				timeEnd = str[1];
				if (timeStart.equals(timeEnd)) {
					openTime = "24小时营业";
				}
			} else if (openTime.contains("—")) {
				String str[] = openTime.split("—");
				timeStart = str[0];
				timeEnd = str[1];
				if (timeStart.equals(timeEnd)) {
					openTime = "24小时营业";
				}
			}
		}
		mTvOpenTime.setText(openTime);
		mTvShopPhone.setText(shop.getPhone());

		// 配送标志
		String isSupportSend = shop.getIsSupportSend();
		// Only the exact string "1" shows the delivery mark.
		if ("1".equals(isSupportSend)) { // 配送
			mLlIsSupportSend.setVisibility(View.VISIBLE);
		} else {
			mLlIsSupportSend.setVisibility(View.GONE);
		}

		// 免费标签是否需要显示
		String freeTip = shop.getSaleType();
		// A non-empty saleType shows the activity tag. Its text comes from activity info cached in
		// the local database for this shop and user, which initWidgets(Map) later refreshes from
		// each server reply.
		if (!TextUtils.isEmpty(freeTip)) {
			mTvTipFree.setVisibility(View.VISIBLE);

			Map<String, String> map = db.getShopInfo(shop.getShopNo(),
					Utils.getUserNo(this));
			if (map != null && map.size() > 0) {
				mTvTipFree.setText(map.get("actName"));
			}
		}

		/** 设置店铺的 状态 1-营业 0-休息 */
		String lsStatus = shop.getStatus();
		// Only "1" counts as open. The empty string set by setShopInfoIfNull, or any other value,
		// shows the resting icon.
		if (lsStatus != null
				&& lsStatus.equals(String
						.valueOf(1))) {
			mIvStatus.setImageResource(R.drawable.ic_shopitem_tip_business);
		} else {
			mIvStatus.setImageResource(R.drawable.ic_shopitem_tip_rest);
		}

		/** 设置最小配送金额 */
		mTvShopMinCost.setText((Double.parseDouble(TextUtils.isEmpty(shop
				.getDelieryAmount()) ? "0.00" : shop.getDelieryAmount()) + "元"));

		/** 设置商铺的 图片 取到地址 */
		String urlStr = shop.getShopImg();
		// The stored path is appended to Consts.RESOURCES_URL. The options show the default header
		// drawable while loading, on failure or for an empty URI, and cache in memory and on disk.
		if (!Utils.isStrEmpty(urlStr)) {
			/** 加载图片 */
			ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL + shop.getShopImg(),
					mIvShopImg, options);
		}
	}

	/**
	 * Looks up the header and page views, configures the list and runs setShopInfo. The field db
	 * must be created first, because setShopInfo reads cached activity info from it. setShopInfo
	 * must also run before any goods request, since every request reads shop.getShopNo().
	 */
	private void initView() {
    	// 初始化 数据库
		db = new CartDBAdapter(ShopDetailActivity.this, null, Utils.getUserNo(ShopDetailActivity.this));
    	
		// 顶部相关控件 ListView 头部参数信息
		mHeaderView = LayoutInflater.from(mCtx).inflate(R.layout.shop_detail_header, null);
		mTvTipFree = (TextView) mHeaderView.findViewById(R.id.tip_free_shop);
		/** 商家公告 相关 */
		mTvShopNotice = (TextView) mHeaderView.findViewById(R.id.shop_detail_tv_shopNotice);
		mTvShopNoticeMore = (TextView) mHeaderView.findViewById(R.id.shop_detail_tv_shopNotice_more);
		/** 配送时间 */
		mTvDelieryTime = (TextView)mHeaderView.findViewById(R.id.shop_detail_tv_delierytime);
		/** 配送范围 */
		mTvSendScope = (TextView)mHeaderView.findViewById(R.id.shop_detail_tv_sendScope);
		mTvSendScopeMore = (TextView)mHeaderView.findViewById(R.id.shop_detail_tv_sendScope_more);
		/** 联系电话 */
		mIvCallPhone = (ImageView) mHeaderView.findViewById(R.id.shop_detail_iv_callPhone);
		// 排序 标红的文字 和 箭头
		mLlCostSort = (LinearLayout) mHeaderView.findViewById(R.id.shop_detail_ll_sortByCost);
		mLlSalesSort = (LinearLayout) mHeaderView.findViewById(R.id.shop_detail_ll_sortBySalesNum);
		mIvCost = (ImageView) mHeaderView.findViewById(R.id.shop_detail_iv_sortByCost);
		mIvSales = (ImageView) mHeaderView.findViewById(R.id.shop_detail_iv_sortSalesNum);
		mIvStatus = (ImageView) mHeaderView.findViewById(R.id.shop_detail_iv_status);
		
		mTvCost = (TextView) mHeaderView.findViewById(R.id.shop_detail_tv_sortByCost);
		mTvSales = (TextView) mHeaderView.findViewById(R.id.shop_detail_tv_sortSalesNum);
		// 商铺图片
		mIvShopImg = (ImageView) mHeaderView.findViewById(R.id.shop_detail_iv_shopImg);
		// 地址
		mTvShopAddress = (TextView) mHeaderView.findViewById(R.id.shop_detail_tv_shopAddress);
		mTvShopAddressMore = (TextView) mHeaderView.findViewById(R.id.shop_detail_tv_shopAddress_more);
		// 最低配送金额
		mTvShopMinCost = (TextView) mHeaderView.findViewById(R.id.shop_detail_tv_sendMinPrice);
		// 营业时间
		mTvOpenTime = (TextView) mHeaderView.findViewById(R.id.shop_detail_tv_openTime);
		// 商家电话
		mTvShopPhone = (TextView) mHeaderView.findViewById(R.id.shop_detail_tv_callPhone);

		// 配送
		mLlIsSupportSend = (LinearLayout) mHeaderView.findViewById(R.id.shop_detail_ll_send);

		// 左
		mTvLeft = (TextView) mHeaderView.findViewById(R.id.shop_detail_tv_left);
		// 右
		mTvRight = (TextView) mHeaderView.findViewById(R.id.shop_detail_tv_right);
		
		// 左右标签页对应的布局
		mLlLeft = (LinearLayout) mHeaderView.findViewById(R.id.shop_detail_ll_left);
		mLlRight = (LinearLayout) mHeaderView.findViewById(R.id.shop_detail_ll_right);

		// 商品列表
		mXlv = (XListView) findViewById(R.id.shop_detail_xlv_orders);

		// 购物车部分
		mLlShoppingCar = (LinearLayout) findViewById(R.id.shop_detail_ll_shoppingCar);
		mTvShopCarSum = (TextView) findViewById(R.id.shop_detail_tv_shoppingCar_sum);
		
		// 商家名称
		mTvShopName = (TextView) findViewById(R.id.shop_detail_tv_shopName);
		
		// 设置列表头部
		// Add header view
		mXlv.addHeaderView(mHeaderView);
		// 禁止加载更多
		mXlv.setPullLoadEnable(false);
		// Load-more starts off and is only turned on by a full page in the handler.
		// mCanLoadMoreFlag mirrors that state so the left tab can restore it after a tab switch.
		mCanLoadMoreFlag = false;
		mXlv.setPullRefreshEnable(true);	// 允许下拉刷新
		mListOrders = new ArrayList<Map<String, String>>();

		// 设置头部信息
		setShopInfo();

		// 设置 适配器
		mAdapter = new ShopDetailListAdapter(ShopDetailActivity.this, mListOrders, mHandler);
		// mListOrders is still empty at this point; rows arrive with the first refresh result
		// triggered from onResume.
		mXlv.setAdapter(mAdapter);

		// 购物车布局的 ViewTreeObserver，用于创建滑动动画
		mViewTO = mLlShoppingCar.getViewTreeObserver();
		
		mTvShare = (TextView) findViewById(R.id.shop_detail_tv_share);
	};
	
	@Override
	public void onStart() {
		super.onStart();
    	// 初始化购物车
    	initCart();
	}
	
	/**
	 * Refreshes the cart badge from the database on every onStart and resets sum to the stored
	 * item count. It opens its own CartDBAdapter local variable, which shadows the field db.
	 */
	private void initCart() {
		CartDBAdapter db = new CartDBAdapter(ShopDetailActivity.this, null, Utils.getUserNo(ShopDetailActivity.this));
		
		// 添加 商品总数
		sum = db.getItemCount();
		mTvShopCarSum.setText(sum + "");
	}
	
	/**
	 * One listener class shared by the phone icon, the two sort headers and the shopping car. Each
	 * setOnClickListener call creates a new instance, and the behavior is chosen by view id.
	 */
	private class onClickLin implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Opens CartActivity only when the cart database holds at least one item; an empty
			// cart shows a hint dialog instead.
			case R.id.shop_detail_ll_shoppingCar:
				// 购物车 点击后 跳转 CartActivity
				// 首先判断 购物车 中是否 有商品
				if (db.getItemCount() == 0) {
					Utils.alertInfoDialog(ShopDetailActivity.this, null, "你还没有商品呢,先去逛逛吧!", MSG_TYPE_CONFIRM_LOGIN);
					return;
				}

				Utils.gotoActivity(ShopDetailActivity.this, CartActivity.class, false, null);
				break;
			case R.id.shop_detail_ll_sortByCost:
				// Tapping the active price header flips its direction. Tapping it while sales is
				// active switches to price, resets both direction flags to true and greys the
				// sales header. Example: on price with the flag true, one tap shows the down arrow
				// and requests order code 2; from sales, one tap requests price with code 1.
				if (mbIsSortByCost) {
					mbIsPriceDesc = !mbIsPriceDesc;
					mIvCost.setImageResource(mbIsPriceDesc ? R.drawable.ic_shop_detail_orange_up : R.drawable.ic_shop_detail_orange_down);
				} else {
					mbIsPriceDesc = true;
					mIvCost.setImageResource(R.drawable.ic_shop_detail_orange_up);

					mbIsSellCountDesc = true;
					mIvSales.setImageResource(R.drawable.ic_shop_detail_gray_up);

					mTvCost.setTextColor(getResources().getColor(R.color.orange));
					mTvSales.setTextColor(getResources().getColor(R.color.main_text_black));
				}
				mbIsSortByCost = true;

				// Always reloads page 1. The page counter for this sort is set when the result
				// arrives.
				getNetData(true);
				break;
			case R.id.shop_detail_ll_sortBySalesNum:
				// Mirror of the price case. Switching from price resets both direction flags to
				// true and highlights sales; tapping the active sales header flips
				// mbIsSellCountDesc.
				if (mbIsSortByCost) {
					mbIsPriceDesc = true;
					mIvCost.setImageResource(R.drawable.ic_shop_detail_gray_up);

					mbIsSellCountDesc = true;
					mIvSales.setImageResource(R.drawable.ic_shop_detail_orange_up);

					mTvCost.setTextColor(getResources().getColor(R.color.main_text_black));
					mTvSales.setTextColor(getResources().getColor(R.color.orange));
				} else {
					mbIsSellCountDesc = !mbIsSellCountDesc;
					mIvSales.setImageResource(mbIsSellCountDesc ? R.drawable.ic_shop_detail_orange_up : R.drawable.ic_shop_detail_orange_down);
				}
				mbIsSortByCost = false;

				getNetData(true);
				break;
			case R.id.shop_detail_iv_callPhone:
				// 拨打电话
				Utils.call(ShopDetailActivity.this, shop.getPhone());
				break;
			default:
				break;
			}
		}
	}
	
	
	private void setEventListeners() {
        // 设置此页面的listener
		mXlv.setXListViewListener(this);
		// 滑动监听
		mXlv.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A touch scroll slides the car out of view to the left by its width, and it
				// slides back when the list goes idle. Fling states are ignored, and fill-after
				// keeps the car where the last animation ended.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					mLlShoppingCar.startAnimation(translateOut);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mLlShoppingCar.startAnimation(translateIn);
					break;
				default:
					break;
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Row positions are offset by two, so position 2 opens mListOrders.get(0). Only
			// goodsNo and the whole Shop are passed on to GoodsDetailActivity.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表前两项为头部，不是商品
				if (position >= 2) {
					Intent intent = new Intent(mCtx, GoodsDetailActivity.class);
					intent.putExtra("goodsNo", mListOrders.get(position - 2).get("goodsNo"));
					intent.putExtra("shop", shop);
					startActivity(intent);
				}
			}
		});
		
		// 拨打电话
		mIvCallPhone.setOnClickListener(new onClickLin());

		// 排序相关的点击事件，只需要进行切换 已经对应的文字颜色 和 箭头方向 即可
		mLlCostSort.setOnClickListener(new onClickLin());
		mLlSalesSort.setOnClickListener(new onClickLin());

		// 购物车 点击后 跳转 CartActivity
		mLlShoppingCar.setOnClickListener(new onClickLin());

		// ViewTreeObserver 接口，允许你注册 ViewTree 的 Observer 来监听 ViewTree 的变化，比如当 ViewTree 被绘制、
		// 及布局发生改变时，使用这个接口的回调函数可以得到通知，
		// 绘制前获取 mLlShoppingCar 的宽度，创建滑动动画
		mViewTO.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Runs before every draw, so the animations are rebuilt from the current width
				// each time; returning true lets the draw go ahead. While the width is still 0,
				// the animations move nothing.
				miShopCarWidth = mLlShoppingCar.getWidth();
				translateIn = new TranslateAnimation(0, -miShopCarWidth, 0, 0);
				translateOut = new TranslateAnimation(-miShopCarWidth, 0, 0, 0);

				translateOut.setDuration(300);
				translateOut.setFillAfter(true);
				translateIn.setDuration(300);
				translateIn.setFillAfter(true);
				return true;
			}
		});

		// 左右标签 切换的监听器
		mTvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when already on the left tab; otherwise mListLeft would overwrite
				// the visible list. It restores the rows saved by the right tab, re-enables
				// pull-to-refresh, and turns load-more back on only if the last page was full.
				if (mIsLeftFlag)
					return;

				mIsLeftFlag = true;

				mTvLeft.setTextColor(getResources().getColor(R.color.orange));
				mTvRight.setTextColor(getResources().getColor(
						R.color.main_text_black));

				mLlLeft.setVisibility(View.VISIBLE);
				mLlRight.setVisibility(View.GONE);

				// 添加 左边的数据
				mListOrders.clear();
				mListOrders.addAll(mListLeft);

				// 数据数量变化 更新适配器
				mAdapter.notifyDataSetChanged();

				// 左右切换
				mXlv.setPullRefreshEnable(true);

				if (mCanLoadMoreFlag)
					mXlv.setPullLoadEnable(true);
				else
					mXlv.setPullLoadEnable(false);
			}
		});
		mTvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the current rows before clearing the list and disables both refresh and
				// load-more. Handler results that arrive while this tab is showing are dropped,
				// because they check mIsLeftFlag.
				if (!mIsLeftFlag)
					return;

				mIsLeftFlag = false;
				mTvLeft.setTextColor(getResources().getColor(
						R.color.main_text_black));
				mTvRight.setTextColor(getResources().getColor(R.color.orange));

				mLlLeft.setVisibility(View.GONE);
				mLlRight.setVisibility(View.VISIBLE);

				mListLeft.clear();
				mListLeft.addAll(mListOrders);

				// 清空
				mListOrders.clear();
				// 数据数量变化 更新适配器
				mAdapter.notifyDataSetChanged();

				mXlv.setPullRefreshEnable(false);
				mXlv.setPullLoadEnable(false);
			}
		});
		
		// 配送范围 查看更多
		mTvSendScopeMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The link's own text stores the state. 详情 expands the text to multiple lines and
				// relabels the link 收起; any other text collapses it back to one line.
				String clValue = mTvSendScopeMore.getText().toString();
				if ("详情".equals(clValue)) {
					mTvSendScopeMore.setText("收起");
					mTvSendScope.setSingleLine(false);
				} else {
					mTvSendScopeMore.setText("详情");
					mTvSendScope.setSingleLine(true);
				}
			}
		});
		
		// 地址 查看更多
		mTvShopAddressMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same text-driven toggle as the delivery scope, applied to the address.
				String clValue = mTvShopAddressMore.getText().toString();
				if ("详情".equals(clValue)) {
					mTvShopAddressMore.setText("收起");
					mTvShopAddress.setSingleLine(false);
				} else {
					mTvShopAddressMore.setText("详情");
					mTvShopAddress.setSingleLine(true);
				}
			}
		});
		
		// 商家公告 查看更多
		mTvShopNoticeMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same text-driven toggle, applied to the shop notice.
				String clValue = mTvShopNoticeMore.getText().toString();
				if ("详情".equals(clValue)) {
					mTvShopNoticeMore.setText("收起");
					mTvShopNotice.setSingleLine(false);
				} else {
					mTvShopNoticeMore.setText("详情");
					mTvShopNotice.setSingleLine(true);
				}
			}
		});
		
		// 分享详情
		mTvShare.setOnClickListener(new View.OnClickListener() {
			// Only a logged-in user reaches the share page; otherwise a go-to-login dialog is
			// shown. The map sends type "12", the shop number twice (as no and shopNo), the
			// description as content and the full image URL.
			@Override
			public void onClick(View v) {
				// 判断 是否 登录
				if (Utils.getIsLogion(ShopDetailActivity.this)) { // true 一定登录
					// 跳转 到 分享详情
					Map<String, String> sendMap = new HashMap<String, String>();
					sendMap.put("type", "12");
					sendMap.put("no", shop.getShopNo());
					sendMap.put("shopNo", shop.getShopNo());
					sendMap.put("content", shop.getShopDesc());
					// 图片
					sendMap.put("url", Consts.RESOURCES_URL + shop.getShopImg());

					Utils.gotoActivity(ShopDetailActivity.this, ShareShopOrGoodsActivity.class, false, sendMap);
				} else {
					Utils.alertGotoLoginShareDialog(ShopDetailActivity.this);
				}
			}
		});
	}
	
	/**
	 * 设置Handler - handleMessage 中的 功能实现
	 */
    @SuppressLint("HandlerLeak")
	private void setHandler() {
    	// Every goods result, exchange check result and add-to-cart request for this page arrives
    	// on this one Handler. It is created with the default constructor, so it runs on the
    	// thread that builds it, the main thread in onCreate.
    	mHandler = new Handler()
    	{@Override
    	public void handleMessage(Message poMsg)
    	{
    		// 页面已销毁，数据库已关闭
    		if (db == null)
    			return;
    		switch(poMsg.what)
    		{
    		/** 店铺商品列表 刷新请求成功 */
    		case MSG_TYPE_GET_SHOP_GOODS_LIST_HOT_DESC_SUCCEED:
    			// The dialog and refresh header are always cleared, but the rows are only applied
    			// while the left tab is shown.
    			progressDialogFinish();
        		mXlv.stopRefresh();
        		
        		if(mIsLeftFlag)
        		{
        			// 所有商品的数据
        			Map<String, Object> llNewMap = (Map<String, Object>) poMsg.obj;
        			// The reply is one map. Removing "dataList" takes out the goods rows and
        			// leaves only the activity fields, such as no and actName, for
        			// initWidgets(Map).
        			List<Map<String,String>> llNewData = (List<Map<String,String>>)llNewMap.remove("dataList");
        			
        			initWidgets(llNewData);
        			// 活动信息
        			initWidgets(llNewMap);
        			
        			// A short first page means there is nothing more to load. Example: 7 rows
        			// against the limit of 10 resets the current sort's page to 1 and disables
        			// load-more. Exactly 10 rows set it to 2, so the next load-more asks for page
        			// 2.
        			if(llNewData.size() < getNetLimit())
        			{
        				// 不足一页的 刷新 将页数 置为第一页
       					if(mbIsSortByCost)
       						mJiagePage = 1;
       					else
       						mXiaoliangPage = 1;
        				mXlv.setPullLoadEnable(false);
        				mCanLoadMoreFlag = false;
        			}
        			else
        			{
        				
        				// 排序方式不同，刷新了那个 页面就 需要 改变对应的页码
       					if(mbIsSortByCost)
       						mJiagePage = 2;
       					else
       						mXiaoliangPage = 2;
        				mXlv.setPullLoadEnable(true);
        				mCanLoadMoreFlag = true;
        			}
        		}
    			break;
    			
        	/** 店铺商品列表 加载更多请求成功 */
    		case MSG_TYPE_GET_SHOP_GOODS_LIST_HOT_DESC_SUCCEED_LOAD_MORE:
    			
    			progressDialogFinish();
        		// Appends rows and advances the current sort's page counter only on a full page.
        		// Example: after a full refresh mJiagePage is 2. A full page-2 reply makes it 3,
        		// while a reply of 4 rows leaves it at 2 and turns load-more off.
        		mXlv.stopLoadMore();
        		
        		if(mIsLeftFlag)
        		{
        			// 所有商品的数据
        			Map<String, Object> llHisMap = (Map<String, Object>) poMsg.obj;
        			List<Map<String,String>> llHistoryData = (List<Map<String,String>>)llHisMap.remove("dataList");
        			
        			//加载更多
        			initHistoryList(llHistoryData);
        			// 活动信息
        			initWidgets(llHisMap);
        			
        			
        			if(llHistoryData.size() < getNetLimit())
        			{
        				// 不足一页，不能再加载更多
        				mXlv.setPullLoadEnable(false);
        				mCanLoadMoreFlag = false;
        			}
        			else
        			{
        				// 排序方式不同，刷新了那个 页面就 需要 改变对应的页码
       					if(mbIsSortByCost)
       						mJiagePage ++;
       					else
       						mXiaoliangPage ++;
        				mXlv.setPullLoadEnable(true);
        				mCanLoadMoreFlag = true;
        			}
        		}
  
        		break;
        	/** 店铺商品列表 刷新请求失败 */
    		case MSG_TYPE_GET_SHOP_GOODS_LIST_HOT_DESC_FAIL:
    			// A failure keeps the current rows; it only stops the spinner and refresh header
    			// and shows a toast.
    			progressDialogFinish();
    			mXlv.stopRefresh();
    			
    			showMsg("获取店铺商品列表失败");
    			break;
    			/** 店铺商品列表 加载更多请求失败 */
    		case MSG_TYPE_GET_SHOP_GOODS_LIST_HOT_DESC_FAIL_LOAD_MORE:
    			progressDialogFinish();
    			mXlv.stopLoadMore();
    			
    			showMsg("获取店铺商品列表失败");
    			break;
    			/** 兑换商品校验通过 - 加入购物车 */
	        case MSG_TYPE_SHOP_SHOPPING:
	        	progressDialogFinish();
	        	// The exchange check passed. The row saved in mPosition gets exactly one more unit
	        	// in its list count, in sum and in the database, with empty digital-hall fields.
	        	// The badge is then re-read from the database rather than taken from sum.
	        	String strCount = mListOrders.get(mPosition).get("count");
	        	if (Utils.isStrEmpty(strCount)) {strCount="0";	}
				// 添加购物车成功后,添加在购物车数据库中
	         	mListOrders.get(mPosition).put("count", (Integer.parseInt(strCount) + 1) + "");
	         	
	         	sum++;
	         	
	        	// 数据数量变化 更新适配器
	         	mAdapter.notifyDataSetChanged();
	         	
	         	// An empty delivery amount is stored on the shop as "0", so Double.parseDouble
	         	// below does not fail on "".
	         	if(TextUtils.isEmpty(shop.getDelieryAmount())){
	         		shop.setDelieryAmount("0");
	         	}	         	
	         	
	         	db.addGoodsToCart(shop.getShopNo(),shop.getShopName(), Double.parseDouble(shop.getDelieryAmount()),
	         			mListOrders.get(mPosition).get("goodsNo"),// 商品编号
	         			mListOrders.get(mPosition).get("goodsName"),//商品名称
	         			1, //商品数量 
	         			Double.parseDouble(mListOrders.get(mPosition).get("goodsPrice")),//商品价格
	         			mListOrders.get(mPosition).get("saleType"),//标志
	         			mListOrders.get(mPosition).get("image1"),	//图片
	         			mListOrders.get(mPosition).get("goodsType"), //商品类型
	         			"",//数字营业厅 商品单位
	         			"",//数字营业厅 商品电话
	         			"",//数字营业厅 合约计划
	         			"",//数字营业厅 备注信息
	         			"",//数字营业厅 购物须知
	         			mListOrders.get(mPosition).get("isExchange"),	//是否是兑换
	         			mListOrders.get(mPosition).get("isCoupon"));//是否是优惠券
	         	
	         	mTvShopCarSum.setText(db.getItemCount() + "");
	        	break;
	        	/** 兑换商品校验失败 */
	        case MSG_TYPE_SHOP_SHOPPING_NO:
	        	progressDialogFinish();
	        	// The server text is matched by substring. "No exchange coupon" or "expired" gives
	        	// one dialog and "exchanged out" gives another. Any other non-empty text is shown
	        	// as a toast, and an empty text shows nothing.
	        	String msgStr= (String)poMsg.obj;
	        	if(!TextUtils.isEmpty(msgStr)){
	        		if(msgStr.contains("没有兑换购物券")||msgStr.contains("过期")){
	        			Utils.alertInfoDialog(ShopDetailActivity.this, null, "兑换专用商品，您还没有购物券", MSG_TYPE_CONFIRM_LOGIN);
	        			
	        			return;
	        		}else if(msgStr.contains("兑换完毕")){
	        			Utils.alertInfoDialog(ShopDetailActivity.this, null, "商品已经兑换完啦", MSG_TYPE_CONFIRM_LOGIN);
	        			return;
	        		}
        		CustomToast.showToast(mCtx, msgStr, 1000);
	        	}
	        	break;
	        /** 用户未登录 */
    		case MSG_TYPE_CONFIRM_LOGIN:
    			Utils.gotoActivity(ShopDetailActivity.this, FastLoginActivity.class,true, null);
    			break;
    			
    		case MSG_TYPE_ADD_TO_CART:
    			{
					// obj carries the row index as a String, used directly on mListOrders with no
					// header offset. A shop whose status is "0" ignores the tap silently; status
					// is never null here thanks to setShopInfoIfNull.
					int position = Integer.parseInt((String) poMsg.obj);
					// 判断 商铺 是否可用
					if (shop.getStatus().equals(String.valueOf(0))) {
						return;
					}
					
					// 点击购物车加号之后，改变是否要在列表里面显示对应数量的标志
					mListOrders.get(position).put("select", "true");
					
					// The select flag set just above stays set even when the add is refused by the
					// checks below.
					String str = mListOrders.get(position).get("count");
					if (Utils.isStrEmpty(str)) {
						str = "0";
					}
					// 首先判断添加购物车的数量是否小于99
					if (db.getItemCount() >= 99) {
						// Refused once the database already reports 99 or more items.
						Utils.alertInfoDialog(ShopDetailActivity.this, null, "亲，购物车满了，最多只能添加99个商品哦", MSG_TYPE_CONFIRM_LOGIN);
						return;
					}
					
					//判断该商品是否是兑换商品 1 -是兑换类型 0 - 普通库存类型
					if("1".equals(mListOrders.get(position).get("isExchange"))){
						// 首先查询数据库
						List<Map<String, Object>> dbData = db.getCartData();
						
						// Only one exchange item per shop may sit in the cart, so any of this
						// shop's cart rows with isExchange "1" refuses the add. Otherwise the row
						// index is kept in mPosition and a server check is sent. The add itself is
						// done by the MSG_TYPE_SHOP_SHOPPING case, which reads mPosition.
						boolean hasDuihuanFlag = false;
						if (dbData != null && dbData.size() > 0) {
							@SuppressWarnings("unchecked")
							List<Map<String, Object>> goodsList = null;
							for (Map<String, Object> shopMap : dbData) {
								if (shop.getShopNo().equals((String)shopMap.get("shopNo"))) {
									goodsList = (List<Map<String, Object>>) shopMap.get("items");
									break;
								}
							}
							
							// 判断 兑换类型的 商品数量
							if (goodsList != null && goodsList.size() > 0) {
								// 首先 查询内容中是否包含 兑换商品
								for (Map<String, Object> itemMap : goodsList) {
									if("1".equals((String)itemMap.get("isExchange"))){	// 为兑换商品
										hasDuihuanFlag = true;
										break;
									}
								}
							}
						}
						
						if (hasDuihuanFlag) {
							Utils.alertInfoDialog(ShopDetailActivity.this, null, "您每次只能兑换1个该商品",  MSG_TYPE_CONFIRM_LOGIN);
							return;
						}
						
						mPosition = position;
						
	    				showProgressDialog("正在加载...");
			         	// 获取商品的信息
	    				Business.checkUserAndGoodsData(mCtx, mHandler, mListOrders.get(position).get("goodsNo"));
						
	    				return;
					}
					
					// Digital-hall goods (goodsType "1") open the bottom dialog when goodsTelNo or
					// goodsOrderNo is anything but "0", including missing, or when buyDesc is
					// non-empty. Otherwise one unit is added directly, and goodsUnit is stored
					// with it.
					if("1".equals(mListOrders.get(position).get("goodsType"))){
			         	// 数字营业厅 加购物车的逻辑
			         	String addPhoneFlag = mListOrders.get(position).get("goodsTelNo");	// 加号码标识
			         	String addContractFlag = mListOrders.get(position).get("goodsOrderNo");	// 加合约标识
			         	String addDescribeFlag = mListOrders.get(position).get("buyDesc");	// 加描述标识
			         	
			         	// 是否需要加号码 合约 备注
			         	if(!"0".equals(addPhoneFlag) || !"0".equals(addContractFlag) || !TextUtils.isEmpty(addDescribeFlag)){
			         		// 弹出 bottom Dialog
			         		showBottomDialog(addPhoneFlag, addContractFlag, addDescribeFlag, str, position);
			         	}else{
			         		// 以下走原来的 加购物车和 数据库操作
			         		mListOrders.get(position).put("count", (Integer.parseInt(str) + 1) + "");
			         		
			         		sum++;
			         		
			         		// 数据数量变化 更新适配器
			         		mAdapter.notifyDataSetChanged();
			         		
			         		if(TextUtils.isEmpty(shop.getDelieryAmount())){
			         			shop.setDelieryAmount("0");
			         		}
			         		// 添加购物车成功后,添加在购物车数据库中
			         		db.addGoodsToCart(shop.getShopNo(),shop.getShopName(), Double.parseDouble(shop.getDelieryAmount()),
			         				mListOrders.get(position).get("goodsNo"),// 商品编号
			         				mListOrders.get(position).get("goodsName"),//商品名称
			         				1, //商品数量
			         				Double.parseDouble(mListOrders.get(position).get("goodsPrice")),//商品价格
			         				mListOrders.get(position).get("saleType"),//标志
			         				mListOrders.get(position).get("image1"),//静态图片
			         				mListOrders.get(position).get("goodsType"), //商品类型
			         				mListOrders.get(position).get("goodsUnit"),//数字营业厅 商品单位,
			         				"",//数字营业厅 商品电话
			         				"",//数字营业厅 合约计划
			         				"",//数字营业厅 备注信息
			         				"",	//数字营业厅 购物须知
			         				mListOrders.get(position).get("isExchange"),
			         				mListOrders.get(position).get("isCoupon"));
			         		mTvShopCarSum.setText(db.getItemCount() + "");
			         	}
					}else{
						// Ordinary goods add one unit, with an empty unit and empty digital-hall
						// fields.
						mListOrders.get(position).put("count", (Integer.parseInt(str) + 1) + "");
				         
				         sum++;
				         
				         // 数据数量变化 更新适配器
				         mAdapter.notifyDataSetChanged();
				         
				         if(TextUtils.isEmpty(shop.getDelieryAmount())){
				        	 shop.setDelieryAmount("0");
				         }
				      // 添加购物车成功后,添加在购物车数据库中
			         	db.addGoodsToCart(shop.getShopNo(),shop.getShopName(), Double.parseDouble(shop.getDelieryAmount()),
			         			mListOrders.get(position).get("goodsNo"),// 商品编号
			         			mListOrders.get(position).get("goodsName"),//商品名称
			         			1, //商品数量
			         			Double.parseDouble(mListOrders.get(position).get("goodsPrice")),//商品价格
			         			mListOrders.get(position).get("saleType"),//标志
			         			mListOrders.get(position).get("image1"),//静态图片
			         			mListOrders.get(position).get("goodsType"), //商品类型
			         			"",//数字营业厅 商品单位
			         			"",//数字营业厅 商品电话
			         			"",//数字营业厅 合约计划
			         			"",//数字营业厅 备注信息
		         				"",	//数字营业厅 购物须知
			         			mListOrders.get(position).get("isExchange"),
			         			mListOrders.get(position).get("isCoupon"));
			         	mTvShopCarSum.setText(db.getItemCount() + "");
					}
    			}
	         	break;
    		default:
				break;
    		}
    	}
    	};
    }
    
    /**
	 * 加载更多时，将处理后的数据 追加到 列表
	 * @param list
	 */
	protected void initHistoryList(List<Map<String, String>> list){
		// Appends rather than replaces. processAdapterData first sets each new row's count from
		// the cart.
		List<Map<String, String>> list1 = processAdapterData(list);
		// 修改 适配器的 内容 添加新数据
		mListOrders.addAll(list1);
		// 数据数量变化 更新适配器
		mAdapter.notifyDataSetChanged();
	}
	
    /**
	 * 刷新数据时，用处理后的数据 替换 列表内容 并刷新适配器
	 * @param list 请求返回的商品数据
	 */
	protected void initWidgets(List<Map<String, String>> list){
		// Replaces all rows with the processed page. The Map overload below handles the activity
		// info of the same reply.
		List<Map<String, String>> list1 = processAdapterData(list);
		// 修改 适配器的 内容
		mListOrders.clear();
		mListOrders.addAll(list1);
		// 数据数量变化 更新适配器
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示店铺的活动信息
	 */
	@SuppressWarnings("unchecked")
	protected void initWidgets(Map<String, Object> map){
		// 首先判断 是否有 服务器有活动信息返回
		if (!((String)map.get("no")).equals("0")) { // 服务器有 返回 活动信息
			// 本地储存 活动信息
			// 以下的步骤则需要 存储到 数据库 以 店铺 编号 关联
			db.updateShopActInfo(map, shop.getShopNo());
			
			// A "no" other than "0" means activity info came back. It is stored for this shop in
			// the database, which setShopInfo reads next time, and actName becomes the tag text.
			// With "0" the tag is hidden and the stored info cleared. The map must hold "no" as a
			// String.
			mTvTipFree.setVisibility(View.VISIBLE);
			mTvTipFree.setText((String)map.get("actName"));
		}else {	// 服务器没有 返回 活动信息
			// 将原始 店铺对应的活动信息 清空
			mTvTipFree.setText(null);
			mTvTipFree.setVisibility(View.GONE);
			db.clearShopGoodsActInfo(shop.getShopNo());
		}
	}

	/** 请求参数控制相关 */
	private boolean mCanLoadMoreFlag;
	/**
	 * Page size for every goods request; the handler compares reply sizes with it to decide
	 * whether more pages exist.
	 */
	private int getNetLimit()
	{
		return 10;
	}
	
	/** 获取网络数据 */
	private void getNetData(boolean pbShowDialog)
	{
		// Always requests page 1. The arguments after the limit are: sort code (1 price, 2 sales),
		// order code (1 when the chosen direction flag is true, 2 when false), then the page.
		// Example: sales sort with mbIsSellCountDesc false sends 2, 2, 1.
		if(pbShowDialog)
			showProgressDialog("正在加载...");
		if(mbIsSortByCost)
		{
			if(mbIsPriceDesc)
				Business.getShopGoods(
						ShopDetailActivity.this,
						mHandler,
						shop.getShopNo(),
						getNetLimit(),
						1,
						1,
						1);
			else
				Business.getShopGoods(
						ShopDetailActivity.this,
						mHandler,
						shop.getShopNo(),
						getNetLimit(),
						1,
						2,
						1);
		}
		else
		{
			if(mbIsSellCountDesc)
				Business.getShopGoods(
						ShopDetailActivity.this,
						mHandler,
						shop.getShopNo(),
						getNetLimit(),
						2,
						1,
						1);
			else
				Business.getShopGoods(
						ShopDetailActivity.this, 
						mHandler, 
						shop.getShopNo(), 
						getNetLimit(), 
						2,
						2,
						1);
		}	
	}

	/**
     * 处理下拉刷新接口
     */
	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads page 1 without a progress dialog; the refresh-success case then
		// sets the page counter.
		getNetData(false);
	}

	/**
     * 处理加载更多接口
     */
	@Override
	public void onLoadMore() {
		// Uses the same codes as getNetData but passes the current sort's page counter, which a
		// full earlier page set to 2 or more. No progress dialog is shown, and the counter only
		// advances when a full page comes back.
		if(mbIsSortByCost)
		{
			if(mbIsPriceDesc)
				Business.getShopGoods(
						ShopDetailActivity.this,
						mHandler,
						shop.getShopNo(),
						getNetLimit(),
						1,
						1,
						mJiagePage);
			else
				Business.getShopGoods(
						ShopDetailActivity.this,
						mHandler,
						shop.getShopNo(),
						getNetLimit(), 
						1,
						2,
						mJiagePage);
		}
		else
		{
			if(mbIsSellCountDesc)
				Business.getShopGoods(
						ShopDetailActivity.this,
						mHandler,
						shop.getShopNo(),
						getNetLimit(),
						2,
						1,
						mXiaoliangPage);
			else
				Business.getShopGoods(
						ShopDetailActivity.this,
						mHandler,
						shop.getShopNo(),
						getNetLimit(),
						2,
						2,
						mXiaoliangPage);
		}	
	}

	/** 显示toast消息 */
	private void showMsg(String text)
	{
		CustomToast.showToast(mCtx, text, 1000);
	}

	/**
	 * 请求的数据 转换成 adapter 需要的数据 的 处理过程
	 * @param list
	 */
	private List<Map<String, String>> processAdapterData(List<Map<String, String>> list) {
		// 本地 查询的 相对应的 店铺订单数据
		getLocalData();
		
		// Calls getLocalData first, so mListOrderInCar holds this shop's cart rows with per-goods
		// totals. Every incoming row gets count "0", then the first cart row with the same goodsNo
		// replaces it. Example: cart total A "3" turns rows A and C into "3" and "0". The rows are
		// changed in place and the same list is returned.
		if (mListOrderInCar == null || mListOrderInCar.size() == 0) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).put("count", "0");	// 购物车中没有该店铺的商品
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).put("count", "0");
				for (int j = 0; j < mListOrderInCar.size(); j++) {
					if (list.get(i).get("goodsNo").equals(mListOrderInCar.get(j).get("goodsNo"))) {
						list.get(i).put("count",mListOrderInCar.get(j).get("count").toString());
						break;
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * 获取店铺的编号
	 * @return 店铺编号
	 */
	public String getShopNo() {
		return shop.getShopNo();
	}
	
	@Override
	protected void onDestroy() {
		// Closing and nulling db lets the handler's db == null check drop results that arrive
		// afterwards. The progress dialog is also dismissed here.
		super.onDestroy();
		
		if (db != null) {
			db.close();
			db = null;
		}
		
		progressDialogFinish();
	}
	
	private void progressDialogFinish()
	{
		// The reference is only cleared when the dialog was showing. A dialog that is no longer
		// showing keeps its reference until showProgressDialog replaces it.
		if(moProgressLoading != null && moProgressLoading.isShowing())
		{
			moProgressLoading.dismiss();
			moProgressLoading=null;
		}
	}
	
    /**
	 * 等待对话框
	 */
	private void showProgressDialog(String str)
	{
		// Dismisses any previous dialog first, so at most one loading dialog is tracked.
		progressDialogFinish();
		moProgressLoading = ProgressDialog.show(this, null, str);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// On back, a page opened with who "service" calls the application's exit() and opens
		// MainFragmentActivity with redirect act_shop. A page opened with isStart "StartActivity"
		// opens MainFragmentActivity with no extras. Otherwise the page just finishes. Every key
		// returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String who = getIntent().getStringExtra("who");
			String isStart = getIntent().getStringExtra("isStart");
			if ("service".equals(who)) {
				MyApplication.getInstance().exit();
				Map<String, String> sendMap = new HashMap<String, String>();
				sendMap.put("redirect", "act_shop");
				Utils.gotoActivity(ShopDetailActivity.this, MainFragmentActivity.class, true, sendMap);
			}else if("StartActivity".equals(isStart)){
				Utils.gotoActivity(ShopDetailActivity.this, 
						MainFragmentActivity.class, 
						true, 
						null);
			}
			else {				
				finish();
			}   
		}
		return false;  
	}
	
	/**
	 * A String-to-String HashMap that compares by one numeric value; K and V play no part in the
	 * map itself. Call setCompareKey before sorting. compareTo parses both values as doubles,
	 * returns -1 when either is missing (not flipped by direction), and negates the result after
	 * setIsDesc(true). Example with key goodsPrice: 3.5 against 2 gives 1, or -1 when descending.
	 */
	protected class ComparableMap<K, V> extends HashMap<String, String> implements Comparable<ComparableMap<K, V>>
	{
		private static final long serialVersionUID = 1234567890L;
		private String msCompareKey = null;
		private boolean mbIsDesc = false;
		public ComparableMap()
		{
			super();
		}
		
		public void setCompareKey(String psKey)
		{
			msCompareKey = psKey;
		}
		
		public void setIsDesc(boolean pbIsDesc)
		{
			mbIsDesc = pbIsDesc;
		}

		public int compareTo(ComparableMap<K, V> another) {
			int i;
			String lsMyValue = this.get(msCompareKey);
			String lsTargetValue = another.get(msCompareKey);
			if(lsMyValue == null || lsTargetValue == null)
				i=-1;
			else
			{
				double lfMyValue = Double.parseDouble(lsMyValue);
				double lfTargetValue = Double.parseDouble(lsTargetValue);
				if(lfMyValue > lfTargetValue)
					i = 1;
				else if(lfMyValue == lfTargetValue)
					i = 0;
				else
					i = -1;
				
				if(mbIsDesc)
					i = -i;
			}
			
			return i;
		}
	}
	
	 /**
     * 显示一个底部的 Dialog，填写号码 合约 备注 和数量后加入购物车
     */
    @SuppressLint({ "InflateParams", "InflateParams" })
	private void showBottomDialog(final String addPhoneFlag, final String addContractFlag, final String addDescribeFlag, final String str, final int position) {
    	// Bottom sheet for digital-hall goods. It shows only the inputs the flags ask for, lets
    	// the user pick a quantity, and on save adds that quantity with the entered details. str
    	// is the row's count before the add, and position is the row index.
    	final Dialog dialog = new Dialog(this, R.style.MyDialogStyleBottom); 
    	View contentview = View.inflate(this, R.layout.add_cart_bottom_dialog, null);
    	
		final Button subBtn = (Button)contentview.findViewById(R.id.add_cart_btn_subone);
		final Button addBtn = (Button)contentview.findViewById(R.id.add_cart_btn_addone);
		final TextView numTv = (TextView)contentview.findViewById(R.id.add_cart_tv_perGoodsNum);
		
		final EditText phoneEt = (EditText)contentview.findViewById(R.id.add_cart_et_phone);
		final EditText hetongEt = (EditText)contentview.findViewById(R.id.add_cart_et_hetong);
		final EditText qitaEt = (EditText)contentview.findViewById(R.id.add_cart_et_qita);
		final Button saveBtn = (Button)contentview.findViewById(R.id.add_cart_btn_save);
		
		// A flag of exactly "0" hides the phone or contract field. A non-empty description becomes
		// the note field's hint and is also saved as the shopping notes.
		if("0".equals(addPhoneFlag)){
			phoneEt.setVisibility(View.GONE);
		}
		
		if("0".equals(addContractFlag)){
			hetongEt.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(addDescribeFlag)){
			qitaEt.setVisibility(View.GONE);
		}else{
			qitaEt.setHint(addDescribeFlag);
		}
		
		// The dialog is shown before the watchers are attached. isShown is false for a GONE field,
		// so hidden fields never block the save button.
		dialog.setContentView(contentview);
		dialog.show();
		
		// 所有显示的输入框都不为空时 保存按钮 才可用
		class MyTextWatcher implements TextWatcher{

			private EditText phoneEt,hetongEt,qitaEt;
			
			public MyTextWatcher(EditText phoneEt, EditText hetongEt,
					EditText qitaEt) {
				super();
				this.phoneEt = phoneEt;
				this.hetongEt = hetongEt;
				this.qitaEt = qitaEt;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty text in the field that just changed disables save at once. Otherwise
				// save is enabled only when every visible field has text. Example: phone and
				// contract visible, phone filled, contract empty → disabled.
				if(TextUtils.isEmpty(s.toString())){
					saveBtn.setBackgroundResource(R.drawable.register_gray_btn_bg_n);
					saveBtn.setEnabled(false);
					
					return;
				}
				
				boolean phoneFlag = true;
				if(phoneEt.isShown() && TextUtils.isEmpty(phoneEt.getText().toString())){
					phoneFlag = false;
				}
				boolean hetongFlag = true;
				if(hetongEt.isShown() && TextUtils.isEmpty(hetongEt.getText().toString())){
					hetongFlag = false;
				}
				
				boolean qitaFlag = true;
				if(qitaEt.isShown() && TextUtils.isEmpty(qitaEt.getText().toString())){
					qitaFlag = false;
				}
				
				if(phoneFlag && hetongFlag && qitaFlag){
					saveBtn.setBackgroundResource(R.drawable.selector_btn_orange);
					saveBtn.setEnabled(true);
				}else{
					saveBtn.setBackgroundResource(R.drawable.register_gray_btn_bg_n);
					saveBtn.setEnabled(false);
				}
				
				
			}
		}
		
		// Each field gets its own watcher holding all three fields, so typing in any one of them
		// re-checks them all.
		phoneEt.addTextChangedListener(new MyTextWatcher(phoneEt,hetongEt,qitaEt));
		hetongEt.addTextChangedListener(new MyTextWatcher(phoneEt,hetongEt,qitaEt));
		qitaEt.addTextChangedListener(new MyTextWatcher(phoneEt,hetongEt,qitaEt));
		
		// max is how many more units this dialog may add: goodsSum, or 99 when missing, minus the
		// row's current count. Example: goodsSum 5 and count 3 give max 2.
		String shengyuNumStr = "99";
		
		// 商品的剩余数量，没有的话 默认 99
		if(!TextUtils.isEmpty(mListOrders.get(position).get("goodsSum"))){
			shengyuNumStr = mListOrders.get(position).get("goodsSum");
		}
		 
		String nowNumStr = "0";
		if(!TextUtils.isEmpty(mListOrders.get(position).get("count"))){
			nowNumStr = mListOrders.get(position).get("count");
		}
		
		int nowNumInt = Integer.parseInt(nowNumStr);
		
		// 还能添加到购物车的 最大数量
		final int max = Integer.parseInt(shengyuNumStr) - nowNumInt;
				
		// With max 1 the plus button starts disabled.
		if(1 == max){	// 只能再加 1 个，加号 不可点击
			addBtn.setClickable(false);
			addBtn.setBackground(mCtx.getResources().getDrawable(R.drawable.add_gray_2));
		}
		
		subBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any decrement re-enables plus. When the count drops from 1 to 0 the dialog
				// closes without adding anything.
				addBtn.setClickable(true);
				addBtn.setBackground(mCtx.getResources().getDrawable(R.drawable.selector_add_n_or_p));
				
				String num = numTv.getText().toString();
				numTv.setText((Integer.parseInt(num) - 1) + "");
				
				if ((Integer.parseInt(num) - 1) == 0) {
					dialog.dismiss();
				}
			}
		});
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String numStr = numTv.getText().toString();
				int nowNum = Integer.parseInt(numStr);
				// The cart limit counts database items plus the units chosen here. Example: 97 in
				// the cart with 1 chosen gives 98 < 99, so the count rises to 2. With 2 chosen the
				// total is 99, and a cart-full toast is shown instead.
				if(db.getItemCount() + nowNum < 99){
					nowNum++;
					numTv.setText(nowNum + "");
					
					if(nowNum == max){	// 最大了  则不允许点击
						addBtn.setClickable(false);
						addBtn.setBackground(mCtx.getResources().getDrawable(R.drawable.add_gray_2));
					}
					
				}else{
					CustomToast.showToast(mCtx, "亲，购物车满了，最多只能添加99个商品哦", 1000);
				}
			}
		});
		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	// 即：数字营业厅 的保存按钮 （商品加入购物车）
				String phone = phoneEt.getText().toString();
				String hetong = hetongEt.getText().toString();
				String qita = qitaEt.getText().toString();
				
				// Save checks the inputs again. A visible phone must pass Utils.isMobileNO, or a
				// toast is shown. Visible contract or note fields must be non-empty, or the tap is
				// silently ignored.
				if(phoneEt.isShown() && !Utils.isMobileNO(phone)){
					CustomToast.showToast(mCtx, "手机号输入不正确", 1000);
					
					return;
				}
						
				if(hetongEt.isShown() && TextUtils.isEmpty(hetong)){
					return;
				}
				if(qitaEt.isShown() && TextUtils.isEmpty(qita)){
					return;
				}
				
				// The row count becomes the old count plus the chosen quantity, e.g. str "2" with
				// 3 chosen gives "5". sum grows by the same amount, and the database gets one
				// entry with that quantity and the entered phone, contract and note.
				String numStr = numTv.getText().toString();
				
				// 点击 dialog 的  保存 按钮 商品 才真正 加入到 购物车
				mListOrders.get(position).put("count", (Integer.parseInt(str) + Integer.parseInt(numStr)) + "");
		         
		         sum += Integer.parseInt(numStr);
		         
		         // 数据数量变化 更新适配器
		         mAdapter.notifyDataSetChanged();
		         
		         if(TextUtils.isEmpty(shop.getDelieryAmount())){
		        	 shop.setDelieryAmount("0");
		         }
		         
		         // 添加购物车成功后,添加在购物车数据库中
	         	db.addGoodsToCart(shop.getShopNo(),shop.getShopName(), Double.parseDouble(shop.getDelieryAmount()),
	         			mListOrders.get(position).get("goodsNo"),// 商品编号
	         			mListOrders.get(position).get("goodsName"),//商品名称
	         			Integer.parseInt(numStr), //商品数量
	         			Double.parseDouble(mListOrders.get(position).get("goodsPrice")),//商品价格
	         			mListOrders.get(position).get("saleType"),//标志
	         			mListOrders.get(position).get("image1"),//静态图片
	         			mListOrders.get(position).get("goodsType"), //商品类型
	         			mListOrders.get(position).get("goodsUnit"),//数字营业厅 商品单位,
	         			phone,//数字营业厅 商品电话
	         			hetong,//数字营业厅 合约计划
	         			qita,//数字营业厅 备注信息
	         			addDescribeFlag,	//数字营业厅 购物须知
	         			mListOrders.get(position).get("isExchange"),
	         			mListOrders.get(position).get("isCoupon"));
	         	
	         	mTvShopCarSum.setText(db.getItemCount() + "");
	         	
	         	dialog.dismiss();
			}
		});
		
		Window diaWindow = dialog.getWindow();

		// 以下这两句是为了保证对话框在底部并且水平满屏
		diaWindow.setGravity(Gravity.BOTTOM);
		diaWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
}
