/*
 * Shows one goods item of a shop, lets the user add it to the local cart, buy it at once or redeem
 * it, and sends orders to ConfimOrderActivity. onCreate reads goodsNo, shop and isStart from the
 * Intent, then loadData shows a progress dialog and asks Business.queryGoodsDetail to post its
 * answer to mHandler. The success case stores the reply in dataMap, sets which buttons and tips
 * are visible by isExchange and goodsType, and calls fillData. dataMap and discountData are the
 * shared state that onClick, setBtnEnabled, the bottom dialogs and setSendDataBuyNow read, so the
 * detail must have arrived before they act. Cart writes go through cartDBAdapter and are followed
 * by loadCart and setBtnEnabled, which refresh the badge and the button states.
 */
package com.zalneno.community;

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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.db.CartDBAdapter;
import com.zalneno.community.entity.Shop;
import com.zalneno.community.widget.PageView;
import com.zalneno.community.widget.StarView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity implements OnClickListener{
	/**
	 * Same object as this, set in onCreate; used as the Context for Business calls and toasts.
	 */
	private Context instance;
	private PageView pageView;
	private TextView goodsName , goodsPrice  , goodsSelled , goodsDesc;
	private TextView commentStarLevel , commentNumText;
	private StarView commentStarView ;
	private LinearLayout saleLinear;
	private TextView saleInfo;
	private LinearLayout mLlPutong;
	private RelativeLayout cartRelative ;
	private TextView goodsNum ;
	private LinearLayout mLlCart;
	private TextView addCart ;
	private TextView mTvDuihuanBtn,mTvBuyNow;
	private LinearLayout mLlDuihuan;
	private TextView mTvDuihuan;
	private TextView mTvOldPrice,mTvShengyuNum;
	private TextView mTvTime;
	private RelativeLayout mRlTop;
	private LinearLayout mLlDuihuanTip,mLlDianziTip;
	private LinearLayout mLlCouponTip;
	
	private TextView mTvXiangou,mTvCardDuihuanTip;
	
	private LinearLayout mLlTuika;
	private LinearLayout mLlTuikaGuoqi;
	private LinearLayout mLlTuikaSuishi;
	private TextView mTvTuika;
	
	private LinearLayout mLlCardTime;
	private TextView mTvCardTime;
	
	private LinearLayout mLlCardTequanTip;
	private LinearLayout mLlCardShiyongTip;
	
	/**
	 * Overwritten in onCreate by the Intent extra, so it is null if the caller sent none; it keys
	 * the detail query and is matched against cart rows.
	 */
	private String goodsNo = "" ;
	/**
	 * Review count as text; it stays "0" until fillData sets it, and while it is "0" tapping the
	 * count opens nothing.
	 */
	private String goodsEvaluateTimes = "0" ;
	/**
	 * Shop passed in the Intent and read without null checks; its number, name, status, delivery
	 * minimum and isSupportSend drive cart grouping and the closed-shop and minimum-amount checks.
	 */
	private Shop shop ;
	/**
	 * Built in initView for the current user's number; every cart read and write in this screen
	 * goes through it.
	 */
	CartDBAdapter cartDBAdapter = null;
	private ImageView mIvShare;
	
	/**
	 * Goods detail from the server, set only in the GOODS_DETAIL_MSG_SUCCESS case; values are read
	 * by string key throughout, and the handler and fillData write goodsPrice and saleType back
	 * into it.
	 */
	Map<String,Object> dataMap = null;
	/**
	 * First entry of dataMap's discountVOs, set in fillData; it stays null when the goods has no
	 * promotion.
	 */
	Map<String,Object> discountData = null;
	/**
	 * Total item count from the cart database across all shops, refreshed by loadCart for the
	 * badge.
	 */
	int cartNum = 0 ;
	/**
	 * Created by progressDialogShow and cleared by progressDialogFinish; for exchange goods it
	 * stays open until the user-and-goods check answers.
	 */
	private ProgressDialog moProgressLoading;
	/**
	 * When equal to "StartActivity", leaving this screen opens MainFragmentActivity instead of
	 * only finishing.
	 */
	private String isStart ;
	
	public GoodsDetailActivity() {
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_goods_detail);
		// Registered here and unregistered in onDestroy, so onEventMainThread receives posted
		// strings only while this activity exists.
		EventBus.getDefault().register(this);//EventBus注册
		instance = this ;
		goodsNo =  getIntent().getStringExtra("goodsNo");
		shop =  (Shop)getIntent().getSerializableExtra("shop");
		isStart = getIntent().getStringExtra("isStart");
		// initView must run before loadData, because the handler callbacks write into the views it
		// looks up.
		initView();
		loadData();
	}
	
	/**
	 * EventBus delivers String events here on the main thread; only "shouqin" triggers a full
	 * reload, which shows the loading dialog again.
	 */
	public void onEventMainThread(String msgStr){ //EventBus事件执行方法
		if("shouqin".equals(msgStr)){
			loadData();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs when returning from the cart or order screens, so the badge and add-to-cart
		// limit reflect cart changes made there; setBtnEnabled does nothing until dataMap has
		// arrived.
		loadCart(); //购物车角标
		setBtnEnabled();
	}

	private void initView() {
		// The adapter is tied to Utils.getUserNo, so counts and rows belong to the signed-in user.
		cartDBAdapter = new CartDBAdapter(this,null,Utils.getUserNo(this));
		mRlTop = (RelativeLayout)findViewById(R.id.goods_detail_rl_top_img);
		pageView = (PageView)findViewById(R.id.pageView);
		mLlDuihuanTip = (LinearLayout) findViewById(R.id.goodsdetail_ll_duihuan_tip);
		mLlCouponTip = (LinearLayout) findViewById(R.id.goodsdetail_ll_xianjin_tip);
		mIvShare = (ImageView) findViewById(R.id.goods_detail_iv_share);
		// Makes the top image area square, width and height both equal to the screen width in
		// pixels, for example 1080 by 1080 on a screen 1080 pixels wide.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().widthPixels);
		mRlTop.setLayoutParams(params);
		
		goodsName = (TextView)findViewById(R.id.goodsName);
		goodsPrice = (TextView)findViewById(R.id.goodsPrice);
		goodsSelled = (TextView)findViewById(R.id.goodsSelled);
		commentStarLevel = (TextView)findViewById(R.id.commentStarLevel);
		// The rating is display-only: clicks are turned off on both the score text and the star
		// view.
		commentStarLevel.setClickable(false);
		commentStarView = (StarView)findViewById(R.id.commentStarView);
		commentStarView.setClick(false);
		commentStarView.setStarSize(20);
		commentNumText = (TextView)findViewById(R.id.commentNumText);
		saleLinear = (LinearLayout)findViewById(R.id.saleLinear);
		saleInfo = (TextView)findViewById(R.id.saleInfo);
		goodsDesc = (TextView)findViewById(R.id.goodsDesc);
		
		mLlPutong = (LinearLayout) findViewById(R.id.operateLinear);
		
		cartRelative = (RelativeLayout)findViewById(R.id.cartRelative);
		goodsNum = (TextView)findViewById(R.id.goodsNum);
		addCart = (TextView)findViewById(R.id.addCart);
		mLlCart = (LinearLayout) findViewById(R.id.goods_detail_ll_cart);
		
		mTvDuihuanBtn = (TextView) findViewById(R.id.goods_detail_tv_red_duihuan);
		mTvBuyNow = (TextView) findViewById(R.id.goods_detail_tv_red_buy_now);
		mLlDuihuan = (LinearLayout) findViewById(R.id.goods_detail_ll_duihuan);
		mTvDuihuan = (TextView) findViewById(R.id.goods_detail_tv_duihuan);
		mTvOldPrice = (TextView) findViewById(R.id.goodsdetail_tv_old_goodsPrice);
		mTvShengyuNum = (TextView) findViewById(R.id.goodsdetail_tv_shengyu);
		mTvTime = (TextView) findViewById(R.id.goodsdetail_tv_time);
		mLlDianziTip = (LinearLayout) findViewById(R.id.goodsdetail_ll_dianzi_tip);
		
		mTvXiangou = (TextView) findViewById(R.id.goodsdetail_tv_card_xiangou_tip);
		mTvCardDuihuanTip = (TextView) findViewById(R.id.goodsdetail_tv_duihuan_card_tip);
		
		mLlTuika = (LinearLayout) findViewById(R.id.goods_detail_ll_tuika);
		mLlTuikaGuoqi = (LinearLayout) findViewById(R.id.goods_detail_ll_tuika_guoqi);
		mLlTuikaSuishi = (LinearLayout) findViewById(R.id.goods_detail_ll_tuika_suishi);
		mTvTuika = (TextView) findViewById(R.id.goods_detail_tv_tuika);
		
		mLlCardTime = (LinearLayout) findViewById(R.id.goods_detail_ll_card_time);
		mTvCardTime = (TextView) findViewById(R.id.goods_detail_tv_card_time);
		
		mLlCardTequanTip = (LinearLayout) findViewById(R.id.goods_detail_ll_card_tequan_tip);
		mLlCardShiyongTip = (LinearLayout) findViewById(R.id.goods_detail_ll_card_shuoming_tip);
		
		
		// All clickable views share this activity as listener; onClick tells them apart by view
		// id.
		mIvShare.setOnClickListener(this);
		commentNumText.setOnClickListener(this);
		saleLinear.setOnClickListener(this);
		cartRelative.setOnClickListener(this);
		addCart.setOnClickListener(this);
		mTvDuihuanBtn.setOnClickListener(this);
		mTvBuyNow.setOnClickListener(this);
	}
	
	/**
	 * Builds the redeem order: one item with count 1 and an empty saleType, wrapped in a "confim"
	 * map with the shop number and name and an empty orderNo. Unlike setSendDataBuyNow it adds no
	 * promotion extras and no input fields.
	 */
	private void setSendData(){
		Intent intent = new Intent(this,ConfimOrderActivity.class);
		List<Map<String , Object>> items = new ArrayList<Map<String,Object>>();
		Map<String,Object> newMap = new HashMap<String, Object>();
		// goodsPrice is a string in dataMap; the handler replaces an empty one with "0.00" so this
		// parse gets a number.
		newMap.put("price", Double.parseDouble((String)dataMap.get("goodsPrice")));
		newMap.put("count", 1);
		newMap.put("goodsNo", (String)dataMap.get("goodsNo"));
		newMap.put("goodsName", (String)dataMap.get("goodsName"));
		newMap.put("saleType", "");
		newMap.put("image_path", (String)dataMap.get("image1"));
		newMap.put("checked", true);
		newMap.put("goodsType", (String)dataMap.get("goodsType"));
		newMap.put("goodsUnit", (String)dataMap.get("goodsUnit"));
		newMap.put("isExchange", (String)dataMap.get("isExchange"));
		items.add(newMap);
		Map<String , Object> confim = new HashMap<String, Object>();
		confim.put("shopNo",shop.getShopNo());
		confim.put("shopName",shop.getShopName());
		confim.put("orderNo", "");
		confim.put("items", items);
		Bundle bundle = new Bundle();
		// HashMap and ArrayList are Serializable, which lets the nested map travel in the Bundle.
		bundle.putSerializable("confim", (Serializable) confim);
		intent.putExtras(bundle);
		
		
		// When this screen was opened with a couponId, the redeem flag and the coupon extras are
		// forwarded to the order screen.
		String id = getIntent().getStringExtra("couponId");
		if(!TextUtils.isEmpty(id)){
			intent.putExtra("duihuan", "1");
			intent.putExtra("couponId",getIntent().getStringExtra("couponId"));
			intent.putExtra("actType",getIntent().getStringExtra("actType"));
			intent.putExtra("couponName",getIntent().getStringExtra("couponName"));
		}
		
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.goods_detail_iv_share:
			// Sharing needs a logged-in user, otherwise a dialog offers login; the image URL is
			// RESOURCES_URL joined with the relative image1 path, and dataMap must already be
			// loaded.
			if(Utils.getIsLogion(this)){
				Map<String,String> sendGoodsMap = new HashMap<String, String>();
				sendGoodsMap.put("type", "11");
				sendGoodsMap.put("no", goodsNo);
				sendGoodsMap.put("shopNo", shop.getShopNo());
				sendGoodsMap.put("content", (String)dataMap.get("goodsName"));
				sendGoodsMap.put("url", Consts.RESOURCES_URL+dataMap.get("image1"));
				Utils.gotoActivity(this, ShareShopOrGoodsActivity.class, false, sendGoodsMap);
			}else{
				Utils.alertGotoLoginShareDialog(this);
			}
			break;
		case R.id.commentNumText : //查看评价
			// Opens the review list only when the count text is not "0".
			if(!"0".equals(goodsEvaluateTimes)){
				Map<String,String> sendMap = new HashMap<String, String>();
				sendMap.put("goodsNo", goodsNo);
				Utils.gotoActivity(this, GoodsDetailCommentListActivity.class,false , sendMap);
			}
			break;
		case R.id.saleLinear : //查看优惠信息
			// Both maps must be loaded; the promotion query answers with
			// GOODS_SALE_DETAIL_MSG_SUCCESS or FAILED in mHandler.
			if(discountData!=null && dataMap!=null){
				String discountNo = discountData.get("no").toString();
				String isAll = discountData.get("isAll").toString();
				Business.queryGoodsSaleDetail(instance, mHandler, dataMap.get("saleType").toString() , discountNo , isAll);
			}
			break;
		case R.id.cartRelative : //进入购物车
			// An empty cart shows a hint dialog instead of opening CartActivity.
			if(cartDBAdapter.getItemCount()==0){
				Utils.alertInfoDialog(this, null, "你还没有商品呢,先去逛逛吧!",-1);
			}else{
				Utils.gotoActivity(this, CartActivity.class, false , null);
			}
			break;
		case R.id.addCart: //添加商品到购物车
			// Shop status "0" blocks adding; status is compared as a string.
			if(shop.getStatus().equals(String.valueOf(0))){
				Utils.alertInfoDialog(this, null, "店铺下班，不能添加商品到购物车了~",-1);
				return;
			}
			if(dataMap!=null){
				// Exchange goods: only one exchange item per shop may sit in the cart. getCartData
				// groups rows by shopNo with an items list; the first loop finds this shop's
				// entry, the second stops at the first item whose isExchange is "1".
				if("1".equals((String)dataMap.get("isExchange"))){//兑换
					//先判断购物车中是否已经有一个兑换商品了
					List<Map<String,Object>> dbData = cartDBAdapter.getCartData();
					boolean hasDuihuanFlag = false;//默认没有兑换商品
					if(dbData!=null && dbData.size()>0){
						List<Map<String,Object>> goodsList = null;
						for(Map<String , Object> shopMap : dbData){
							if(shop.getShopNo().equals((String)shopMap.get("shopNo"))){
								goodsList = (List<Map<String, Object>>) shopMap.get("items");
								break;
							}
						}
						if(goodsList!=null && goodsList.size()>0){
							for(Map<String , Object> itemMap : goodsList){
								if("1".equals((String)itemMap.get("isExchange"))){//有兑换商品了
									hasDuihuanFlag = true;
									break;
								}
							}
						}
					}
					if(hasDuihuanFlag){
						Utils.alertInfoDialog(this, null, "您每次只能兑换1个该商品", -1);
						return;
					}
				}
				// The cart holds at most 99 items in total across all shops, as counted by
				// getItemCount.
				if(cartDBAdapter.getItemCount()>=99){
					Utils.alertInfoDialog(this, null, "亲，购物车满了，最多只能添加99个商品哦", -1);
					return;
				}
				String addPhoneFlag = null;
				String addContractFlag = null;
				String addDescribeFlag = null;
				String saleType = "";
				// fillData sets saleType only when a promotion exists; otherwise an empty string
				// goes into the cart row.
				if(dataMap.containsKey("saleType")){
					saleType = dataMap.get("saleType").toString();
				}
				// goodsType "1" may ask the buyer for input: a goodsTelNo flag of "0", a
				// goodsOrderNo flag of "0" and an empty buyDesc mean no input is needed and one
				// unit is added directly; any other combination opens showBottomDialog to collect
				// the fields and a count.
				if("1".equals((String) dataMap.get("goodsType"))){//家政商品
					addPhoneFlag = (String) dataMap.get("goodsTelNo");
					addContractFlag = (String) dataMap.get("goodsOrderNo");
					addDescribeFlag = (String) dataMap.get("buyDesc");
					if("0".equals(addPhoneFlag) && "0".equals(addContractFlag) && TextUtils.isEmpty(addDescribeFlag)){
						// The delivery amount falls back to 0 when the shop has none; the four
						// empty strings sit in the slots that showBottomDialog fills with phone,
						// hetong, qita and addDescribeFlag.
						cartDBAdapter.addGoodsToCart(shop.getShopNo(), shop.getShopName() , TextUtils.isEmpty(shop.getDelieryAmount()) ? 0 : Double.parseDouble(shop.getDelieryAmount()) , dataMap.get("goodsNo").toString()  , dataMap.get("goodsName").toString(), 1, Double.parseDouble(dataMap.get("goodsPrice").toString()), saleType,dataMap.get("image1").toString(),(String) dataMap.get("goodsType") ,(String) dataMap.get("goodsUnit") , "", "", "", "", (String)dataMap.get("isExchange"), (String)dataMap.get("isCoupon"));
						// After the insert the badge and the add-to-cart limit are refreshed from
						// the database.
						loadCart();
						CustomToast.showToast(instance, "已成功添加到购物车！", 1000);
						setBtnEnabled();
						
					}else{
						showBottomDialog(addPhoneFlag,addContractFlag,addDescribeFlag);
					}
				}else{
					// Other goods types pass empty strings for goodsUnit and the four input slots.
					cartDBAdapter.addGoodsToCart(shop.getShopNo(), shop.getShopName() , TextUtils.isEmpty(shop.getDelieryAmount()) ? 0 : Double.parseDouble(shop.getDelieryAmount()) , dataMap.get("goodsNo").toString()  , dataMap.get("goodsName").toString(), 1, Double.parseDouble(dataMap.get("goodsPrice").toString()), saleType,dataMap.get("image1").toString(),(String) dataMap.get("goodsType"),"","","","","", (String)dataMap.get("isExchange"), (String)dataMap.get("isCoupon"));
					loadCart();
					CustomToast.showToast(instance, "已成功添加到购物车！", 1000);
					setBtnEnabled();
				}
			}
			break;
		case R.id.goods_detail_tv_red_buy_now:
			//立即购买
			btnBuyNow();
			break;
		case R.id.goods_detail_tv_red_duihuan:
			//立即兑换
			setSendData();
			break;
		}
	}

	/**
	 * Closed shops stop here. goodsType "2", "3" and "4" skip the delivery minimum and open the
	 * quantity dialog. Other types compare one unit's price with the shop's delivery minimum when
	 * the shop delivers, then goodsType "1" may collect input first and the rest order one unit
	 * directly.
	 */
	private void btnBuyNow() {
		if(dataMap != null){
			if(String.valueOf(0).equals(shop.getStatus())){
				Utils.alertInfoDialog(this, null, "店铺下班，不能立即购买商品了~", -1);
			}else{
				if("2".equals((String)dataMap.get("goodsType")) || "3".equals((String)dataMap.get("goodsType")) || "4".equals((String)dataMap.get("goodsType"))){
					//虚拟商品不用判断起送金额
					showBottomDialogBuyNowAddGoods();
				}else{
					//普通商品要判断起送金额
					if("1".equals(shop.getIsSupportSend()) && !TextUtils.isEmpty(shop.getDelieryAmount())){//支持送货上门
						// Example: price "8.5" against a minimum of "20" stops with a hint; price
						// "25" goes on.
						double goodsPrice = Double.parseDouble((String)dataMap.get("goodsPrice"));
						double delieryAmount = Double.parseDouble(shop.getDelieryAmount());
						if(goodsPrice<delieryAmount){
							Utils.alertInfoDialog(this, null, "不够起送金额呢，多加几个商品到购物车吧~", -1);
							return;
						}
					}
					if("1".equals((String) dataMap.get("goodsType"))){//家政商品
						String addPhoneFlag = (String) dataMap.get("goodsTelNo");
						String addContractFlag = (String) dataMap.get("goodsOrderNo");
						String addDescribeFlag = (String) dataMap.get("buyDesc");
						if("0".equals(addPhoneFlag) && "0".equals(addContractFlag) && TextUtils.isEmpty(addDescribeFlag)){
							setSendDataBuyNow(null, 1);
						}else{
							showBottomDialogBuyNow(addPhoneFlag,addContractFlag,addDescribeFlag);
						}
					}else{//其他普通商品
						setSendDataBuyNow(null, 1);
					}
				}
			}
		}
	}

	/**
	 * Sends one item of myGoodsCount units to ConfimOrderActivity. A non-null jiazhengMap adds the
	 * four input fields from showBottomDialogBuyNow. With a promotion set, the intent carries
	 * saleType and either the promotion number and its value in "free", or the tip text when the
	 * minimum is not met.
	 */
	private void setSendDataBuyNow(Map<String, String> jiazhengMap, int myGoodsCount) {
		Intent intent = new Intent(this,ConfimOrderActivity.class);
		List<Map<String , Object>> items = new ArrayList<Map<String,Object>>();
		Map<String,Object> newMap = new HashMap<String, Object>();
		newMap.put("price", Double.parseDouble((String)dataMap.get("goodsPrice")));
		newMap.put("count", myGoodsCount);
		newMap.put("goodsNo", (String)dataMap.get("goodsNo"));
		newMap.put("goodsName", (String)dataMap.get("goodsName"));
		newMap.put("image_path", (String)dataMap.get("image1"));
		newMap.put("checked", true);
		newMap.put("goodsType", (String)dataMap.get("goodsType"));
		newMap.put("goodsUnit", (String)dataMap.get("goodsUnit"));
		newMap.put("isExchange", (String)dataMap.get("isExchange"));
		newMap.put("isCoupon", (String)dataMap.get("isCoupon"));
		if(jiazhengMap!=null){
			newMap.put("goodsTelNo",jiazhengMap.get("goodsTelNo"));
			newMap.put("goodsOrderNo",jiazhengMap.get("goodsOrderNo"));
			newMap.put("buyDesc",jiazhengMap.get("buyDesc"));
			newMap.put("addInfoDesc",jiazhengMap.get("addInfoDesc"));
		}
		String saleType = (String)dataMap.get("saleType");
		// The text "null" is excluded along with empty; the lines below read discountData, which
		// fillData stores together with saleType.
		if(!TextUtils.isEmpty(saleType) && !"null".equals(saleType)){
			newMap.put("saleType", saleType);
			intent.putExtra("saleType", saleType);
			String tip = initForMinFreeCost();
			// An empty tip means the minimum is met; the check inside initForMinFreeCost uses one
			// unit's price, not price times myGoodsCount.
			if(TextUtils.isEmpty(tip)){
				//已经满足活动条件
				intent.putExtra("no", (String)discountData.get("no"));
				// "free" carries giftNos for saleType "2", reduceAmt for "1" and disCount for "3";
				// any other type sends only "no".
				if("2".equals(saleType)){//赠品
					intent.putExtra("free", (String)discountData.get("giftNos"));
				}else if("1".equals(saleType)){//减
					intent.putExtra("free", (String)discountData.get("reduceAmt"));
				}else if("3".equals(saleType)){//折扣
					intent.putExtra("free", (String)discountData.get("disCount"));
				}
			}else{
				//没有满足活动条件
				intent.putExtra("tip", tip);
			}
		}
		items.add(newMap);
		Map<String , Object> confim = new HashMap<String, Object>();
		confim.put("shopNo",shop.getShopNo());
		confim.put("shopName",shop.getShopName());
		confim.put("orderNo", "");
		confim.put("items", items);
		Bundle bundle = new Bundle();
		bundle.putSerializable("confim", (Serializable) confim);
		intent.putExtras(bundle);
		
		startActivity(intent);
	}
	
	/**
	 * Returns an empty string when the promotion applies or has no minimum, otherwise a hint built
	 * from x_money_left_to_free with "%d" replaced by the shortfall. Example: minAmt "30" and
	 * goodsPrice "18.5" give lfLeft 11.5; saleType "1" with reduceAmt "5" appends the reduce text
	 * and "5", and saleType "3" with disCount "0.8" appends 8.0 with the discount words.
	 */
	private String initForMinFreeCost(){
		String tipRes = "";
		String saleType = (String)discountData.get("saleType");//1,减  2，赠  3，折
		double lfMinAmt = 0;
		// A missing or zero minAmt means no threshold, so no tip is produced.
		if(discountData.get("minAmt") == null){
			lfMinAmt = 0;
		}else{
			lfMinAmt = Double.parseDouble((String)discountData.get("minAmt"));
		}
		
		String lfReduceAmt = (String)discountData.get("reduceAmt");
		String lfDiscount = (String)discountData.get("disCount");
		double lfCost = Double.parseDouble((String)dataMap.get("goodsPrice"));
		// Unknown saleType values leave the tip empty even below the minimum, which the caller
		// then treats as met.
		if (lfMinAmt > 0 && lfCost < lfMinAmt) {// 未满足具体活动条件
			double lfLeft = Utils.to2Decimal(lfMinAmt - lfCost);
			if ("1".equals(saleType)) {// 折扣金额
				tipRes = getResources().getString(R.string.x_money_left_to_free).replace("%d", String.valueOf(lfLeft))+"可减"+lfReduceAmt;
			} else if ("2".equals(saleType)) {// 赠送
				tipRes = getResources().getString(R.string.x_money_left_to_free).replace("%d", String.valueOf(lfLeft))+"可获得赠品";
			} else if ("3".equals(saleType)) {// 打折
				tipRes = getResources().getString(R.string.x_money_left_to_free).replace("%d", String.valueOf(lfLeft))+"打"+Double.parseDouble(lfDiscount)*10+"折";
			}
		}
		return tipRes;
	}

	/**
	 * Each call creates a new loading dialog; the request answers in mHandler with
	 * GOODS_DETAIL_MSG_SUCCESS or FAILED.
	 */
	private void loadData(){
		progressDialogShow();
		Business.queryGoodsDetail(instance, mHandler, goodsNo);
	}
	
	/**
	 * Sets buy-now and add-to-cart for non-exchange goods; exchange goods or a missing dataMap
	 * leave them untouched. An empty goodsSum counts as stock 99, and stock "0" greys both
	 * buttons. Otherwise buy-now is enabled unless card goods ("3" or "4") have isLimitId "1" and
	 * leftUseTimes "0".
	 */
	private void setBtnEnabled(){
		if(dataMap != null && !"1".equals((String)dataMap.get("isExchange"))){
			String shengyuNum = (String) dataMap.get("goodsSum");
			if(TextUtils.isEmpty(shengyuNum)){
				shengyuNum = "99";
			}
			
			if(!"0".equals(shengyuNum)){
				mTvBuyNow.setBackground(getResources().getDrawable(R.drawable.shape_jianbian_red));
				mTvBuyNow.setEnabled(true);
				if("3".equals((String) dataMap.get("goodsType")) || "4".equals((String) dataMap.get("goodsType"))){
					String isLimitId = (String) dataMap.get("isLimitId");
					if("1".equals(isLimitId)){
						String leftUseTimes = (String) dataMap.get("leftUseTimes");
						if("0".equals(leftUseTimes)){
							mTvBuyNow.setBackground(getResources().getDrawable(R.drawable.shape_set_gary_bg));
							mTvBuyNow.setEnabled(false);
						}
					}
				}
				String nowNumStr = "0";
				List<Map<String,Object>> lListAllData = cartDBAdapter.getCartData();
				List<Map<String,Object>> mListOrderInCar = new ArrayList<Map<String,Object>>();
				// Only this shop's items list is searched; if the shop has no cart entry the empty
				// list gives a count of 0.
				for(int i = 0 ; i < lListAllData.size() ; i++){
					if(shop.getShopNo().equals(lListAllData.get(i).get("shopNo"))){
						mListOrderInCar = (List<Map<String, Object>>) lListAllData.get(i).get("items");
						break;
					}
				}
				// The same goodsNo can appear in more than one row, so counts are summed per
				// number: rows of 2 and 3 give "5".
				Set<String> goodsNoSet = new HashSet<String>();
				//取出集合中所有的商品编号
				for(Map<String,Object> itemMap : mListOrderInCar){
					String goodsNo = (String) itemMap.get("goodsNo");
					goodsNoSet.add(goodsNo);
				}
				//保存每个商品的购买数量
				Map<String,String> map = new HashMap<String, String>();
				Iterator<String> iterator = goodsNoSet.iterator();
				while (iterator.hasNext()) {
					String goodsNo = iterator.next();
					int count = 0;
					for(Map<String,Object> itemMap : mListOrderInCar){//再遍历list集合，求出每个商品的数量
						String no = (String) itemMap.get("goodsNo");
						if(goodsNo.equals(no)){
							Integer num = (Integer) itemMap.get("count");
							count = count+num;
						}
					}
					map.put(goodsNo, count+"");
				}
				//在HashMap集合中提取出购物车里含此商品的商品数量
				if(!TextUtils.isEmpty(map.get(this.goodsNo))){
					nowNumStr = map.get(this.goodsNo);
				}
				// Add-to-cart stays enabled only while units already in the cart are below stock:
				// stock 5 with 5 in the cart disables it, and so does any higher count.
				int myNum = Integer.parseInt(nowNumStr);
				int goodsNum = Integer.parseInt(shengyuNum);
				if(myNum<goodsNum){//还可以再加入商品到购物车
					addCart.setBackground(getResources().getDrawable(R.drawable.shape_jianbian_orange));
					addCart.setEnabled(true);
				}else if(myNum==goodsNum){
					addCart.setBackground(getResources().getDrawable(R.drawable.shape_set_gary_bg));
					addCart.setEnabled(false);
				}else{
					addCart.setBackground(getResources().getDrawable(R.drawable.shape_set_gary_bg));
					addCart.setEnabled(false);
				}
			}else{
				addCart.setBackground(getResources().getDrawable(R.drawable.shape_set_gary_bg));
				mTvBuyNow.setBackground(getResources().getDrawable(R.drawable.shape_set_gary_bg));
				addCart.setEnabled(false);
				mTvBuyNow.setEnabled(false);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void fillData() {
		if(dataMap != null){
			if ("1".equals((String) dataMap.get("isCoupon"))) {
				mLlCouponTip.setVisibility(View.VISIBLE);// 显示现金提示
			}
			
			List<Map<String , Object>> discountVOs = (List<Map<String, Object>>) dataMap.get("discountVOs");
			if(discountVOs!=null && discountVOs.size()>0){
				// Only the first promotion is used; saleType is copied into dataMap so the cart
				// and order code can read it there.
				discountData = discountVOs.get(0);//存起来存起来
				dataMap.put("saleType",(String)discountData.get("saleType"));
				String actName = discountData.get("actName").toString();
				saleLinear.setVisibility(View.VISIBLE);
				saleInfo.setText(new StringBuilder("促销   ").append(actName).toString());
			}else{
				saleLinear.setVisibility(View.GONE);
			}
			goodsName.setText(dataMap.get("goodsName").toString());
			// goodsType "1" shows the formatted price followed by "/" and goodsUnit.
			if("1".equals((String)dataMap.get("goodsType"))){//家政显示单位
				goodsPrice.setText(new StringBuilder(String.valueOf(Utils.goodsPriceStrFormat(dataMap.get("goodsPrice").toString())))
				.append("/")
				.append((String)dataMap.get("goodsUnit")).toString());
			}else{
				goodsPrice.setText(Utils.goodsPriceStrFormat(dataMap.get("goodsPrice").toString()));
			}
			
			goodsSelled.setText("已售"+dataMap.get("sellNum").toString());
			goodsDesc.setText(dataMap.get("goodsDesc").toString());
			goodsEvaluateTimes = dataMap.get("goodsEvaluateTimes").toString();
			commentNumText.setText(new StringBuilder(goodsEvaluateTimes).append("条评价").toString());
			// goodsLevel must parse as a float; the same value feeds the stars and the score text.
			float starLevel = Float.parseFloat(dataMap.get("goodsLevel").toString());
			commentStarView.setStarData(starLevel);
			commentStarLevel.setText(new StringBuilder(String.valueOf(starLevel)).append("分").toString());
			
			ArrayList<String> pathStrs = new ArrayList<String>() ;
			// Collects up to eight image paths, skipping empty ones; with none, a single "img_url"
			// entry is passed to the pager.
			for(int i = 1 ; i <=8 ; i++){
				String item = dataMap.get("image"+i).toString();
				if(!TextUtils.isEmpty(item) && !"".equals(item)){
					pathStrs.add(item);
				}
			}
			if(pathStrs.size()==0){
				pathStrs.add("img_url");
			}
			pageView.setData(pathStrs);
			
			// 原价
			String originalPrice = (String) dataMap.get("originalPrice");
			if (!TextUtils.isEmpty(originalPrice)) {
				mTvOldPrice.setText(new StringBuilder("¥").append(originalPrice).toString());
			}
			// The strike-through is set whether or not an original price was shown.
			mTvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
			// Same fallback as setBtnEnabled: an empty goodsSum is shown as 99 left.
			String shengyuNum = (String) dataMap.get("goodsSum");
			if (TextUtils.isEmpty(shengyuNum)) {
				shengyuNum = "99";
			}
			mTvShengyuNum.setText(new StringBuilder("/剩余").append(shengyuNum).toString());
			// 商品有效期
			String beginTime = (String) dataMap.get("beginTime");
			String endTime = (String) dataMap.get("endTime");
			// Both times must be non-empty and at least ten characters long, because only their
			// first ten characters are shown.
			if (!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)) {
				mTvTime.setText("有效期:" + beginTime.substring(0, 10) + "至" + endTime.substring(0, 10));
			}
			// Exchange card goods show the exchange tip, the usage tip and the validity row, but
			// no purchase limit or refund rows.
			if("1".equals((String)dataMap.get("isExchange"))){
				if("3".equals((String) dataMap.get("goodsType")) || "4".equals((String) dataMap.get("goodsType"))){//卡券
					mTvCardDuihuanTip.setVisibility(View.VISIBLE);
					mLlCardShiyongTip.setVisibility(View.VISIBLE);
					
					if(!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)){
						mTvCardTime.setText(beginTime.substring(0, 10)+"至"+endTime.substring(0, 10));
						mLlCardTime.setVisibility(View.VISIBLE);
					}
				}
				
			}else{
				// Non-exchange card goods show a per-ID purchase limit when isLimitId is "1" and
				// idCount is not empty, plus the privilege, usage, validity and refund rows.
				if("3".equals((String) dataMap.get("goodsType")) || "4".equals((String) dataMap.get("goodsType"))){//卡券
					//限购
					String isLimitId = (String)dataMap.get("isLimitId");
					String idCount = (String)dataMap.get("idCount");
					if("1".equals(isLimitId) && !TextUtils.isEmpty(idCount)){
						mTvXiangou.setVisibility(View.VISIBLE);
						mTvXiangou.setText(new StringBuilder("每个ID限购").append(idCount).append("张").toString());
					}
					
					mLlCardTequanTip.setVisibility(View.VISIBLE);
					mLlCardShiyongTip.setVisibility(View.VISIBLE);
					
					if(!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)){
						mTvCardTime.setText(beginTime.substring(0, 10)+"至"+endTime.substring(0, 10));
						mLlCardTime.setVisibility(View.VISIBLE);
					}
					mLlTuika.setVisibility(View.VISIBLE);
					String overdueBack = (String) dataMap.get("overdueBack");
					String atAnyTime = (String) dataMap.get("atAnyTime");
					// overdueBack and atAnyTime are joined as text: "11" keeps both refund rows,
					// "10" hides the any-time row, "01" hides the overdue row; any other result,
					// such as "00" or one containing "null", changes nothing.
					String flag = new StringBuilder(String.valueOf(overdueBack)).append(atAnyTime).toString();
					if("11".equals(flag)){
						// 两种退款方式都显示
					}else if("10".equals(flag)){
						mLlTuikaSuishi.setVisibility(View.GONE);
						mTvTuika.setText("过期退：储值卡超过有效期后会自动退款");
					}else if("01".equals(flag)){
						mLlTuikaGuoqi.setVisibility(View.GONE);
						mTvTuika.setText("随时退：购买后买家可随时发起退款");
					}
					
				}
			}
		}
	}
	
	/**
	 * Shows the badge with the total item count, or hides it when the cart is empty.
	 */
	private void loadCart(){
		cartNum = cartDBAdapter.getItemCount();
		if(cartNum>0){
			goodsNum.setVisibility(View.VISIBLE);
			goodsNum.setText(""+cartNum);
		}else{
			goodsNum.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Receives every Business callback and the -1 code from alert dialogs; it is created with the
	 * activity on the main thread, so all cases run there.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Answers checkUserAndGoodsData for exchange goods: a message about no coupon or
			// expiry, or about being fully redeemed, swaps the normal action bar mLlPutong for
			// mLlDuihuan with matching text; other messages only close the loading dialog.
			case MsgTypes.CHECK_USER_AND_GOODS_DATA_FAILED: //如果兑换，判断是否已兑换、是否过期、是否有优惠券
				progressDialogFinish();
				String msgStr = (String) msg.obj;
				if(!TextUtils.isEmpty(msgStr)){
					if(msgStr.contains("没有兑换购物券") || msgStr.contains("过期")){
						mLlDuihuan.setVisibility(View.VISIBLE);
						mLlPutong.setVisibility(View.GONE);
						mTvDuihuan.setText("兑换专用商品，您还没有购物券");
						
					}else if(msgStr.contains("兑换完毕")){
						mLlDuihuan.setVisibility(View.VISIBLE);
						mLlPutong.setVisibility(View.GONE);
						mTvDuihuan.setText("商品已经兑换完啦");
					}
				}
				break;
			case MsgTypes.GOODS_DETAIL_MSG_SUCCESS: //商品详情
				dataMap = (Map<String, Object>) msg.obj;
				// isGrounding "1" shows the removed-goods alert with mHandler and -1, the code the
				// -1 case below handles; fillData is not called.
				if("1".equals((String) dataMap.get("isGrounding"))){
					progressDialogFinish();
					Utils.alertInfoDialog(GoodsDetailActivity.this, mHandler, "商品已经下架", -1);
				}else{
					// An empty price becomes "0.00" so every later Double.parseDouble of
					// goodsPrice gets a number.
					if(TextUtils.isEmpty((String) dataMap.get("goodsPrice"))){
						dataMap.put("goodsPrice", "0.00");
					}
					// Exchange goods keep the loading dialog until the check answers, hide
					// buy-now, the old price and the remaining count, and never call
					// setBtnEnabled.
					if("1".equals((String) dataMap.get("isExchange"))){
						Business.checkUserAndGoodsData(instance, mHandler, goodsNo);
						mLlDuihuanTip.setVisibility(View.VISIBLE);
						mTvDuihuanBtn.setVisibility(View.VISIBLE);
						mTvBuyNow.setVisibility(View.GONE);
						mTvOldPrice.setVisibility(View.GONE);
						mTvShengyuNum.setVisibility(View.GONE);
						//判断是否已兑换、是否过期、是否有券
					}else{
						progressDialogFinish();
						setBtnEnabled();
					}
					// goodsType "2", "3" and "4" hide the cart controls, so their only purchase
					// path is buy-now or redeem.
					if("2".equals((String)dataMap.get("goodsType"))){//电子商品
						mLlDianziTip.setVisibility(View.VISIBLE);
						addCart.setVisibility(View.GONE);//电子商品不显示加入购物车
						mLlCart.setVisibility(View.GONE);
					}else if("3".equals((String)dataMap.get("goodsType")) || "4".equals((String)dataMap.get("goodsType"))){//卡券
						addCart.setVisibility(View.GONE);//卡券不显示加入购物车
						mLlCart.setVisibility(View.GONE);
					}
					// Runs after the visibility changes above, on every successful load including
					// exchange goods.
					fillData();
				}
				break;
			// A failed load is treated like removed goods and also leaves through the -1 case.
			case MsgTypes.GOODS_DETAIL_MSG_FAILED:
				progressDialogFinish();
				Utils.alertInfoDialog(GoodsDetailActivity.this, mHandler, "商品已经下架", -1);
				break;
			case MsgTypes.GOODS_SALE_DETAIL_MSG_SUCCESS: // 促销详情
				JSONObject result = (JSONObject) msg.obj;
				if (result != null) {
					Utils.alertGoodsSaleInfo(instance, result);
				}
				break;
			case MsgTypes.GOODS_SALE_DETAIL_MSG_FAILED:
				CustomToast.showToast(instance, (String) msg.obj, 1000);
				break;
			case MsgTypes.CHECK_USER_AND_GOODS_DATA_SUCCESS:
				progressDialogFinish();
				break;
			// Leaves the screen the same way as the back key.
			case -1 :
				if("StartActivity".equals(isStart)){
					Utils.gotoActivity(GoodsDetailActivity.this, MainFragmentActivity.class, true, null);
				}else{
					finish();
				}
				break;
			}
		};
	};
	
	/**
	 * Clears the field after dismiss, so a second call does nothing.
	 */
	private void progressDialogFinish() {
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	private void progressDialogShow() {
		// Overwrites the field, so only the latest dialog can be dismissed by
		// progressDialogFinish.
		moProgressLoading = ProgressDialog.show(this, null, "商品详情加载中...");
	}
	
	/**
	 * Bottom dialog for adding goodsType "1" with input. Fields whose flag is "0" are hidden and
	 * the description field shows addDescribeFlag as its hint. The text watchers drive the save
	 * button, and a valid save adds the chosen count with the entered values to the cart.
	 */
	private void showBottomDialog(String addPhoneFlag,String addContractFlag, String addDescribeFlag){
		final Dialog dialog = new Dialog(this,R.style.MyDialogStyleBottom);
        View contentview = View.inflate(this, R.layout.add_cart_bottom_dialog, null);
        final Button subBtn = (Button) contentview.findViewById(R.id.add_cart_btn_subone);
		final Button addBtn = (Button) contentview.findViewById(R.id.add_cart_btn_addone);
		final  TextView numTv = (TextView) contentview.findViewById(R.id.add_cart_tv_perGoodsNum);
		final EditText phoneEt = (EditText) contentview.findViewById(R.id.add_cart_et_phone);
		final EditText hetongEt = (EditText) contentview.findViewById(R.id.add_cart_et_hetong);
		EditText qitaEt = (EditText) contentview.findViewById(R.id.add_cart_et_qita);
		final Button saveBtn = (Button) contentview.findViewById(R.id.add_cart_btn_save);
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
		dialog.setContentView(contentview);
		dialog.show();
		// After each edit, save is enabled only when every visible field has text; an edit that
		// empties the current field disables it at once.
		class MyTextWatcher implements TextWatcher{
			private EditText phoneEt,hetongEt,qitaEt;
			public MyTextWatcher(EditText phoneEt, EditText hetongEt,EditText qitaEt) {
				this.phoneEt = phoneEt;
				this.hetongEt = hetongEt;
				this.qitaEt = qitaEt;
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s.toString())){
					saveBtn.setBackgroundResource(R.drawable.register_gray_btn_bg_n);
					saveBtn.setEnabled(false);
				}else{
					boolean phoneFlag = true;
					boolean hetongFlag = true;
					boolean qitaFlag = true;
					if(phoneEt.isShown() && TextUtils.isEmpty(phoneEt.getText().toString())){
						phoneFlag = false;
					}
					if(hetongEt.isShown() && TextUtils.isEmpty(hetongEt.getText().toString())){
						hetongFlag = false;
					}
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
		}

		// The same check is attached to all three fields, so any edit re-evaluates the whole form.
		phoneEt.addTextChangedListener(new MyTextWatcher(phoneEt, hetongEt, qitaEt));
		hetongEt.addTextChangedListener(new MyTextWatcher(phoneEt, hetongEt, qitaEt));
		qitaEt.addTextChangedListener(new MyTextWatcher(phoneEt, hetongEt, qitaEt));
		//总共可以购买的商品数量
		String shengyuNumStr = "99";
		if(!TextUtils.isEmpty((String) dataMap.get("goodsSum"))){
			shengyuNumStr = (String) dataMap.get("goodsSum"); 
		}
		String nowNumStr = "0";
		//获取购物车中含有此商品的商品数量
		List<Map<String,Object>> lListAllData = cartDBAdapter.getCartData();
		List<Map<String,Object>> mListOrderInCar = new ArrayList<Map<String,Object>>();
		//提取出当前店铺在购物车中的商品列表
		for(int i = 0 ; i < lListAllData.size() ; i++){
			if(shop.getShopNo().equals(lListAllData.get(i).get("shopNo"))){
				mListOrderInCar = (List<Map<String, Object>>) lListAllData.get(i).get("items");
				break;
			}
		}
		Set<String> goodsNoSet = new HashSet<String>();
		//取出集合中所有的商品编号
		for(Map<String,Object> itemMap : mListOrderInCar){
			String goodsNo = (String) itemMap.get("goodsNo");
			goodsNoSet.add(goodsNo);
		}
		//保存每个商品的购买数量
		Map<String,String> map = new HashMap<String, String>();
		Iterator<String> iterator = goodsNoSet.iterator();
		while (iterator.hasNext()) {
			String goodsNo = iterator.next();
			int count = 0;
			for(Map<String,Object> itemMap : mListOrderInCar){//再遍历list集合，求出每个商品的数量
				String no = (String) itemMap.get("goodsNo");
				if(goodsNo.equals(no)){
					count = count+(Integer) itemMap.get("count");
				}
			}
			map.put(goodsNo, count+"");
		}
		//在HashMap集合中提取出购物车里含此商品的商品数量
		if(!TextUtils.isEmpty(map.get(goodsNo))){
			nowNumStr = map.get(goodsNo);
		}
		int nowNumInt = Integer.parseInt(nowNumStr);
		final int max = Integer.parseInt(shengyuNumStr)-nowNumInt;
		// Only a max of exactly 1 greys the plus button before any tap.
		if(1==max){//如果剩余的商品数量只够再次添加一个，则此时在初始化商品数量的时候就置灰加号的btn
			addBtn.setClickable(false);
			addBtn.setEnabled(false);
			addBtn.setBackground(getResources().getDrawable(R.drawable.add_gray_2));
		}
		// Each minus tap re-enables plus and lowers the count by one; reaching 0 closes the dialog
		// without adding anything.
		subBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addBtn.setClickable(true);
				addBtn.setBackground(getResources().getDrawable(R.drawable.selector_add_n_or_p));
				String num = numTv.getText().toString();
				numTv.setText(""+(Integer.parseInt(num)-1));
				if(Integer.parseInt(num)-1 == 0 ){//要减到0了就直接让对话框消失
					dialog.dismiss();
				}
			}
		});
		// Plus raises the count only while cart items plus the current count stay under 99: with
		// 95 in the cart, a count of 3 gives 98 and may rise to 4, then 99 stops it with a toast.
		// Reaching max greys the button.
		addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String numStr = numTv.getText().toString();
				int nowNum = Integer.parseInt(numStr);
				if(cartDBAdapter.getItemCount()+nowNum<99){//购物车小于99个商品才可以继续添加
					nowNum++;
					numTv.setText(""+nowNum);
					if(nowNum==max){//当前数量等于商品库存，按钮置灰
						addBtn.setClickable(false);
						addBtn.setBackground(getResources().getDrawable(R.drawable.add_gray_2));
					}
				}else{
					CustomToast.showToast(GoodsDetailActivity.this, "亲，购物车满了，最多只能添加99个商品哦", 1000);
				}
				
			}
		});
		// Saves when a shown phone passes Utils.isMobileNO and the other shown fields are
		// non-empty; an empty hetong or qita field keeps the dialog open with no message. The
		// count comes from numTv and addDescribeFlag is stored with the entered values.
		saveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneEt.getText().toString();
				String hetong = hetongEt.getText().toString();
				String qita = qitaEt.getText().toString();
				if(phoneEt.isShown() && !Utils.isMobileNO(phone)){
					CustomToast.showToast(GoodsDetailActivity.this, "手机号输入不正确", 1000);
				}else if(!hetongEt.isShown() || !TextUtils.isEmpty(hetong)){
					if(!qitaEt.isShown() || !TextUtils.isEmpty(qita)){
						String saleType = "";
						if(dataMap.containsKey("saleType")){
							saleType = dataMap.get("saleType").toString();
						}
						cartDBAdapter.addGoodsToCart(shop.getShopNo(), shop.getShopName() , TextUtils.isEmpty(shop.getDelieryAmount()) ? 0 : Double.parseDouble(shop.getDelieryAmount()) , dataMap.get("goodsNo").toString()  , dataMap.get("goodsName").toString(), Integer.parseInt(numTv.getText().toString()), Double.parseDouble(dataMap.get("goodsPrice").toString()), saleType,dataMap.get("image1").toString(),(String) dataMap.get("goodsType") ,(String) dataMap.get("goodsUnit") , phone, hetong, qita,addDescribeFlag, (String)dataMap.get("isExchange"), (String)dataMap.get("isCoupon"));
						loadCart();
						CustomToast.showToast(instance, "已成功添加到购物车！", 1000);
						setBtnEnabled();
						dialog.dismiss();
					}
					
				}
				
			}
		});
		// The window is set after show(): bottom gravity, full width and wrapped height.
		Window diaWindow = dialog.getWindow();
		diaWindow.setGravity(Gravity.BOTTOM);
		diaWindow.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Same form as showBottomDialog with the quantity row hidden and the button relabelled; a
	 * valid submit orders one unit through setSendDataBuyNow with the entered values under the
	 * keys it copies into the item.
	 */
	private void showBottomDialogBuyNow(final String addPhoneFlag, final String addContractFlag, final String addDescribeFlag) {
		final Dialog dialog = new Dialog(this,R.style.MyDialogStyleBottom);
        View contentview = View.inflate(this, R.layout.add_cart_bottom_dialog, null);
        LinearLayout topLl = (LinearLayout) contentview.findViewById(R.id.add_cart_ll_top);
		final EditText phoneEt = (EditText) contentview.findViewById(R.id.add_cart_et_phone);
		final EditText hetongEt = (EditText) contentview.findViewById(R.id.add_cart_et_hetong);
		final EditText qitaEt = (EditText) contentview.findViewById(R.id.add_cart_et_qita);
		final Button saveBtn = (Button) contentview.findViewById(R.id.add_cart_btn_save);
		topLl.setVisibility(View.GONE);
		saveBtn.setText("确定");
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
		dialog.setContentView(contentview);
		dialog.show();
		// Same rule as the watcher in showBottomDialog: save is enabled only when every visible
		// field has text.
		class MyTextWatcher implements TextWatcher{
			private EditText phoneEt,hetongEt,qitaEt;
			public MyTextWatcher(EditText phoneEt, EditText hetongEt,EditText qitaEt) {
				this.phoneEt = phoneEt;
				this.hetongEt = hetongEt;
				this.qitaEt = qitaEt;
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s.toString())){
					saveBtn.setBackgroundResource(R.drawable.register_gray_btn_bg_n);
					saveBtn.setEnabled(false);
				}else{
					boolean phoneFlag = true;
					boolean hetongFlag = true;
					boolean qitaFlag = true;
					if(phoneEt.isShown() && TextUtils.isEmpty(phoneEt.getText().toString())){
						phoneFlag = false;
					}
					if(hetongEt.isShown() && TextUtils.isEmpty(hetongEt.getText().toString())){
						hetongFlag = false;
					}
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
		}

		phoneEt.addTextChangedListener(new MyTextWatcher(phoneEt, hetongEt, qitaEt));
		hetongEt.addTextChangedListener(new MyTextWatcher(phoneEt, hetongEt, qitaEt));
		qitaEt.addTextChangedListener(new MyTextWatcher(phoneEt, hetongEt, qitaEt));
		saveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneEt.getText().toString();
				String hetong = hetongEt.getText().toString();
				String qita = qitaEt.getText().toString();
				if(phoneEt.isShown() && !Utils.isMobileNO(phone)){
					CustomToast.showToast(GoodsDetailActivity.this, "手机号输入不正确", 1000);
				}else if(!hetongEt.isShown() || !TextUtils.isEmpty(hetong)){
					if(!qitaEt.isShown() || !TextUtils.isEmpty(qita)){
						Map<String,String> map = new HashMap<String, String>();
						map.put("goodsTelNo", phone);
						map.put("goodsOrderNo", hetong);
						map.put("buyDesc", qita);
						map.put("addInfoDesc", addDescribeFlag);
						setSendDataBuyNow(map, 1);
						dialog.dismiss();
					}
				}
			}
		});
		Window diaWindow = dialog.getWindow();
		diaWindow.setGravity(Gravity.BOTTOM);
		diaWindow.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/** 
     * 立即购买虚拟商品时，弹出选择购买数量的对话框
     */
    private void showBottomDialogBuyNowAddGoods() {
		final Dialog dialog = new Dialog(this,R.style.MyDialogStyleBottom);
        View contentview = View.inflate(this, R.layout.goods_detail_add_goods_bottom_dialog, null);
        final Button subBtn = (Button) contentview.findViewById(R.id.dialog_add_goods_btn_subone);
		final Button addBtn = (Button) contentview.findViewById(R.id.dialog_add_goods_btn_addone);
		final  TextView numTv = (TextView) contentview.findViewById(R.id.dialog_add_goods_tv_perGoodsNum);
		final TextView buyTv = (TextView) contentview.findViewById(R.id.dialog_add_goods_tv_red_buy_now);

		dialog.setContentView(contentview);
		dialog.show();
        
		// 总共可以购买的商品数量
		String shengyuNumStr = "99";
        // An empty goodsSum counts as 99, the same fallback used elsewhere in this screen.
        if(!TextUtils.isEmpty((String) dataMap.get("goodsSum"))){//库存
        	shengyuNumStr = (String) dataMap.get("goodsSum");
        }
        // Caps the count at stock, or for card goods with isLimitId "1" at the smaller of
        // leftUseTimes and stock: leftUseTimes "2" with stock "5" gives "2", and a tie gives
        // stock.
        final String maxStr ;
		if("3".equals((String) dataMap.get("goodsType")) || "4".equals((String) dataMap.get("goodsType"))){//卡券，看限购
        	String isLimitId = (String) dataMap.get("isLimitId");
        	if("1".equals(isLimitId)){
        		 String leftUseTimes = (String) dataMap.get("leftUseTimes");
        		 int xiangouInt = Integer.parseInt(leftUseTimes);
        		 int shengyuInt = Integer.parseInt(shengyuNumStr);
        		 if(xiangouInt<shengyuInt){//如果还能购买的数量小于库存
        			 maxStr = leftUseTimes;
        		 }else{
        			 maxStr = shengyuNumStr;
        		 }
        	}else{
				maxStr = shengyuNumStr;
			}
        }else{
        	maxStr = shengyuNumStr;
        }
		// With a cap of "1", plus is greyed before any tap.
		if("1".equals(maxStr)){//如果剩余的商品数量只够再次添加一个，则此时在初始化商品数量的时候就置灰加号的btn
			addBtn.setClickable(false);
			addBtn.setEnabled(false);
			addBtn.setBackground(getResources().getDrawable(R.drawable.add_gray_2));
		}
		final int maxInt = Integer.parseInt(maxStr);
		// Minus never goes below 1, and each decrease re-enables plus.
		subBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String num = numTv.getText().toString();
				if(!"1".equals(num)){
					addBtn.setClickable(true);
					addBtn.setEnabled(true);
					addBtn.setBackground(getResources().getDrawable(R.drawable.selector_add_n_or_p));
					numTv.setText(""+(Integer.parseInt(num)-1));
				}
			}
		});
		// Plus increments, then greys itself once the count equals maxInt; no cart limit applies
		// because nothing is written to the cart here.
		addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String numStr = numTv.getText().toString();
				int nowNum = Integer.parseInt(numStr);
				
				nowNum++;
				numTv.setText(""+nowNum);
				if(nowNum==maxInt){//当前数量等于商品库存，按钮置灰
					addBtn.setClickable(false);
					addBtn.setEnabled(false);
					addBtn.setBackground(getResources().getDrawable(R.drawable.add_gray_2));
				}
			}
		});
		// Compares price times count with the delivery minimum when the shop delivers: price 6
		// with count 3 gives 18, below a minimum of 20, so it stops with a hint; count 4 gives 24
		// and the order proceeds.
		buyTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String myGoodsCountStr = numTv.getText().toString();
				int myGoodsCountInt = Integer.parseInt(myGoodsCountStr);
				
				if("1".equals(shop.getIsSupportSend()) && !TextUtils.isEmpty(shop.getDelieryAmount())){//是否支持配送，起送费
					double goodsPrice = Double.parseDouble((String)dataMap.get("goodsPrice"));
					double delieryAmount = Double.parseDouble(shop.getDelieryAmount());
					if(goodsPrice*myGoodsCountInt<delieryAmount){//不够起送金额
						Utils.alertInfoDialog(GoodsDetailActivity.this, null, "不够起送金额呢，多加几个商品吧~", -1);
						return;
					}
				}
				setSendDataBuyNow(null, myGoodsCountInt);
				dialog.dismiss();
			}

			
		});
		Window diaWindow = dialog.getWindow();
		diaWindow.setGravity(Gravity.BOTTOM);
		diaWindow.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	 }
	
	/**
	 * Back opens MainFragmentActivity when launched with isStart "StartActivity", otherwise
	 * finishes; the key event is still passed to super afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if("StartActivity".equals(isStart)){
				Utils.gotoActivity(GoodsDetailActivity.this, MainFragmentActivity.class, true, null);
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
