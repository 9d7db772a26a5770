/*
 * Adapts a list of goods, each a map of string fields, into rows of a shop's goods list, and lets
 * the user change how many of each are in the cart. getView binds badges, stock, sales, price and
 * the cart controls from the map at a position. Add clicks only post a message with what -99 and
 * the position to the handler given at construction, while subtract clicks change the map's
 * "count", the cart database and the cart badge here. setShop and setmTvShopCar must be called
 * before any subtract click, since that path reads both.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.zalneno.community.db.CartDBAdapter;
import com.zalneno.community.entity.Shop;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 商户详情页 商品列表适配器
 */
public class ShopDetailListAdapter extends BaseAdapter {
	/**
	 * Cached addTime from the last getMlastTime call; it is returned unchanged when the list is
	 * empty.
	 */
	private String mlastTime = "";
	private Context mCtx;
	private LayoutInflater inflater;
	private Handler mHandler;
	private TextView mTvShopCar;	//购物车数量提示
	private Shop shop;	// 所属商户
	/**
	 * Cart store opened in the constructor for the current user's number; subtract clicks write to
	 * it and read the cart's item count back.
	 */
	CartDBAdapter db;
	/**
	 * Held by reference from the constructor, so the caller's list and this adapter share the same
	 * maps and "count" edits.
	 */
	public List<Map<String,String>> mDishesList;
	/**
	 * The same default drawable is shown for an empty URI, during loading and on failure, and
	 * images are cached in memory and on disk.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.bg_img_default)
	.showImageOnLoading(R.drawable.bg_img_default)
	.showImageOnFail(R.drawable.bg_img_default)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();

	/**
	 * Sorts a copy, so mDishesList keeps its order. The comparator returns 1 when dishOne's
	 * addTime is later, so the copy ends up oldest first; for example 10:00 against 09:00 gives t1
	 * < t2 and 1, placing the 10:00 entry after the 09:00 one, and element 0 is the earliest
	 * parsed time.
	 */
	public String getMlastTime() {
		// 按addTime倒序，取最新的时间
		List<Map<String,String>> lListTmp = new ArrayList<Map<String, String>>();
		lListTmp.clear();
		lListTmp.addAll(mDishesList);
		Collections.sort(lListTmp, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> dishOne, Map<String, String> dishTwo) {
				int x = 0;
				String pattern = "yyyy-MM-dd HH:mm:ss";
				SimpleDateFormat sf = new SimpleDateFormat(pattern);
				try {
					long t1 = sf.parse(dishTwo.get("addTime")).getTime();
					long t2 = sf.parse(dishOne.get("addTime")).getTime();
					if (t1 < t2) {
						x = 1;
					} else if (t1 > t2) {
						x = -1;
					} else {

						x = 0;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return x;
			}
		});
		if (lListTmp != null && lListTmp.size() > 0) {
			mlastTime = lListTmp.get(0).get("addTime");
		}
		return mlastTime;
	}

	public ShopDetailListAdapter(Context ctx,List<Map<String,String>> dishesList,Handler handler) {
		this.mCtx = ctx;
		this.mDishesList = dishesList;
		this.mHandler = handler;
		inflater = LayoutInflater.from(mCtx);
		db = new CartDBAdapter(mCtx, null, Utils.getUserNo(mCtx));
	}

	public List<Map<String, String>> getmDishesList() {
		return mDishesList;
	}
	/**
	 * Clears the shared list and then copies the argument in, so the argument must be a different
	 * list object: passing mDishesList itself would empty it before the copy.
	 */
	public void setmDishesList(List<Map<String, String>> mDishesList) {
		this.mDishesList.clear();
		this.mDishesList.addAll(mDishesList);
		notifyDataSetChanged();
	}
	public TextView getmTvShopCar() {
		return mTvShopCar;
	}
	public void setmTvShopCar(TextView mTvShopCar) {
		this.mTvShopCar = mTvShopCar;
	}

	public Shop getShop() {
		return shop;
	}

	public void setShop(Shop shop) {
		this.shop = shop;
	}

	@Override
	public int getCount() {
		return mDishesList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDishesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each view state below is set in both branches; otherwise a reused
		// row would keep the previous item's badges and buttons.
		Holder holder;
		if(convertView==null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_shop_detail_xlist, null);
			holder.mViewTop = convertView.findViewById(R.id.item_shop_detail_view_top_line);
			holder.ivGoodsImg = (ImageView) convertView.findViewById(R.id.iv_item_shop_detail_goods_img);
			holder.tvDishesName = (TextView) convertView.findViewById(R.id.shop_detail_item_tv_dishes_name);
			holder.tvDishesShengyu = (TextView) convertView.findViewById(R.id.shop_detail_item_tv_remain_num);
			holder.tvDishesDesc = (TextView) convertView.findViewById(R.id.shop_detail_item_tv_dishes_des);
			holder.tvDishesSales = (TextView) convertView.findViewById(R.id.shop_detail_item_tv_dishes_sales);
			holder.tvDishesPrice = (TextView) convertView.findViewById(R.id.shop_detail_item_tv_dishes_price);
			holder.mLlAdd = (LinearLayout) convertView.findViewById(R.id.shop_detail_item_ll_add);
			holder.btnGoodsCar = (Button) convertView.findViewById(R.id.shop_detail_item_btn_car);
			holder.mLlAddOrSub = (LinearLayout) convertView.findViewById(R.id.shop_detail_item_ll_num);
			holder.btnSubOne = (Button) convertView.findViewById(R.id.shop_detail_item_btn_subone);
			holder.tvPerGoodsSum = (TextView) convertView.findViewById(R.id.shop_detail_item_tv_perGoodsNum);
			holder.btnAddOne = (Button) convertView.findViewById(R.id.shop_detail_item_btn_addone);
			holder.mIvShopType = (ImageView) convertView.findViewById(R.id.item_shop_detail_iv_shop_type);
			holder.mIvGoodsTypeCard = (ImageView) convertView.findViewById(R.id.item_shop_detail_iv_goods_type_card);
			holder.mIvDikouTip = (ImageView) convertView.findViewById(R.id.item_shop_detail_iv_dikou_tip);
			holder.mIvDuihuanTip = (ImageView) convertView.findViewById(R.id.item_shop_detail_iv_duihuan_tip);
			holder.ivTipFree = (ImageView) convertView.findViewById(R.id.iv_tip_free);
			holder.mViewTip = convertView.findViewById(R.id.item_shop_detail_view_tip);
			holder.mLlTip = (LinearLayout) convertView.findViewById(R.id.item_shop_detail_ll_tip);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// The top divider is hidden only on the first row.
		if(position==0){
			holder.mViewTop.setVisibility(View.GONE);
		}else{
			holder.mViewTop.setVisibility(View.VISIBLE);
		}
        //商品图片
		ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL + mDishesList.get(position).get("image1"),1),
                holder.ivGoodsImg,options);
        // 减单免单/赠单免单/折扣免单
		final String saleType = mDishesList.get(position).get("saleType");
		//传回的是是否可以抵扣
		String xianjinFlag = mDishesList.get(position).get("isCoupon");
		if("1".equals(xianjinFlag)){
			holder.mIvDikouTip.setVisibility(View.VISIBLE);
		}else{
			holder.mIvDikouTip.setVisibility(View.GONE);
		}
		//传回的是是否可以兑换
		final String duihuanFlag = mDishesList.get(position).get("isExchange");
		if("1".equals(duihuanFlag)){
			holder.mIvDuihuanTip.setVisibility(View.VISIBLE);
			//兑换商品不显示剩余数量
			holder.tvDishesShengyu.setVisibility(View.GONE);
		}else{
			holder.mIvDuihuanTip.setVisibility(View.GONE);
			holder.tvDishesShengyu.setVisibility(View.VISIBLE);
			// A missing or empty goodsSum is treated as 99 in stock.
			String shengyuNum = "99";
			if(!(TextUtils.isEmpty(mDishesList.get(position).get("goodsSum")))){
				shengyuNum = mDishesList.get(position).get("goodsSum");
			}
			holder.tvDishesShengyu.setText("剩余"+shengyuNum+"件");
		}
		//商品类型  2套餐商品 3购物卡 4代金券
		String goodsType = mDishesList.get(position).get("goodsType");
		// Bundle items ("2") and card or voucher items ("3", "4") hide the add-to-cart section
		// entirely, so their rows have no cart controls.
		if("2".equals(goodsType)){
			holder.mIvShopType.setVisibility(View.VISIBLE);
			holder.mIvGoodsTypeCard.setVisibility(View.GONE);
			holder.mLlAdd.setVisibility(View.GONE);
		}else if("3".equals(goodsType)||"4".equals(goodsType)){
			holder.mIvGoodsTypeCard.setVisibility(View.VISIBLE);
			holder.mIvShopType.setVisibility(View.GONE);
			holder.mLlAdd.setVisibility(View.GONE);
		}
		else{
			holder.mIvShopType.setVisibility(View.GONE);
			holder.mIvGoodsTypeCard.setVisibility(View.GONE);
			holder.mLlAdd.setVisibility(View.VISIBLE);
		}
		//商品saleType  1是减单免单  2 赠单免单  3折扣免单
		if(!TextUtils.isEmpty(saleType)){
			if(saleType.equals("1")){
				holder.ivTipFree.setImageResource(R.drawable.tip_sub_free);
			}else if(saleType.equals("2")){
				holder.ivTipFree.setImageResource(R.drawable.tip_gave_free);
			}else if(saleType.equals("3")){
				holder.ivTipFree.setImageResource(R.drawable.tip_sale_free);
			}
			//saleType为0表示限免
			else if(saleType.equals("0")){
				holder.ivTipFree.setImageResource(R.drawable.tip_limited_free);
			}
		}else{
			holder.ivTipFree.setImageDrawable(null);
		}
		//显示tip
		if("1".equals(xianjinFlag)||"1".equals(duihuanFlag)||!TextUtils.isEmpty(saleType)||"2".equals(goodsType)||"3".equals(goodsType)||"4".equals(goodsType)){
			holder.mViewTip.setVisibility(View.VISIBLE);
			holder.mLlTip.setVisibility(View.VISIBLE);
		}else{
			holder.mViewTip.setVisibility(View.GONE);
			holder.mLlTip.setVisibility(View.GONE);
		}
		//商品名称和简介
		boolean isJiaZheng = false;
		// Goods type "1" items show their unit after the price, for example ¥12.00/hour style text
		// built from goodsPrice and goodsUnit.
		if("1".equals(mDishesList.get(position).get("goodsType"))){
			isJiaZheng = true;
		}
		holder.tvDishesName.setText(mDishesList.get(position).get("goodsName"));
		String goodsDesc = mDishesList.get(position).get("goodsDesc");
		if(TextUtils.isEmpty(goodsDesc)){
			holder.tvDishesDesc.setText("");
		}else{
			holder.tvDishesDesc.setText(goodsDesc);
		}
		//已售
		String sellNum = mDishesList.get(position).get("sellNum");
		if(TextUtils.isEmpty(sellNum)){
			holder.tvDishesSales.setText("已售0件");
		}else{
			holder.tvDishesSales.setText("已售"+sellNum+"件");
		}
        //商品价格 ,是否家政商品 (家政商品显示单位)
		if(isJiaZheng){
			holder.tvDishesPrice.setText("¥"+Utils.goodsPriceStrFormat(mDishesList.get(position).get("goodsPrice"))+"/"+mDishesList.get(position).get("goodsUnit"));
		}else{
			holder.tvDishesPrice.setText("¥"+Utils.goodsPriceStrFormat(mDishesList.get(position).get("goodsPrice")));
		}

        //加入购物车数量 count
		if(mDishesList.get(position).get("count")==null||Integer.parseInt(mDishesList.get(position).get("count"))==0){
			holder.btnGoodsCar.setVisibility(View.VISIBLE);
			holder.mLlAddOrSub.setVisibility(View.GONE);
			holder.tvPerGoodsSum.setText("0");
		}
		else{
			holder.btnGoodsCar.setVisibility(View.GONE);
			holder.mLlAddOrSub.setVisibility(View.VISIBLE);
			holder.tvPerGoodsSum.setText(mDishesList.get(position).get("count").toString());
		}
		// Only non-exchange items are limited by stock: with goodsSum "5" and count "5", 5 < 5
		// fails and both add buttons get the gray background. A stock of 0 is always gray, and
		// exchange items are always active.
		if(!"1".equals(duihuanFlag)){
			String shengyuNumStr = "99";
			if(!(TextUtils.isEmpty(mDishesList.get(position).get("goodsSum")))){
				shengyuNumStr = mDishesList.get(position).get("goodsSum");
			}
			String nowNumStr = "0";
			if(!(TextUtils.isEmpty(mDishesList.get(position).get("count")))){
				nowNumStr = mDishesList.get(position).get("count");
			}
			int nowNumInt = Integer.parseInt(nowNumStr);
			int shengyuNumInt = Integer.parseInt(shengyuNumStr);
			if(shengyuNumInt != 0 && nowNumInt<shengyuNumInt){
				holder.btnGoodsCar.setBackground(mCtx.getResources().getDrawable(R.drawable.selector_add_n_or_p));
				holder.btnAddOne.setBackground(mCtx.getResources().getDrawable(R.drawable.selector_add_n_or_p));
			}else{
				holder.btnGoodsCar.setBackground(mCtx.getResources().getDrawable(R.drawable.add_gray));
				holder.btnAddOne.setBackground(mCtx.getResources().getDrawable(R.drawable.add_gray_2));
			}

		}else{
			holder.btnGoodsCar.setBackground(mCtx.getResources().getDrawable(R.drawable.selector_add_n_or_p));
			holder.btnAddOne.setBackground(mCtx.getResources().getDrawable(R.drawable.selector_add_n_or_p));
		}
		final Holder viewHolder = holder;


		// The stock check is repeated at click time from the map, not from bind-time values,
		// because the handler may change "count" after this row was bound. A gray button still
		// receives clicks, but this check then sends nothing.
		holder.btnGoodsCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!"1".equals(duihuanFlag)){
					String shengyuNumStr = "99";
					if(!(TextUtils.isEmpty(mDishesList.get(position).get("goodsSum")))){
						shengyuNumStr = mDishesList.get(position).get("goodsSum");
					}
					String nowNumStr = "0";
					if(!(TextUtils.isEmpty(mDishesList.get(position).get("count")))){
						nowNumStr = mDishesList.get(position).get("count");
					}
					int nowNumInt = Integer.parseInt(nowNumStr);
					int shengyuNumInt = Integer.parseInt(shengyuNumStr);
					if(shengyuNumInt != 0 && nowNumInt<shengyuNumInt){
						// No count change happens here; the position is sent as a string in
						// msg.obj for the handler to act on.
						Message msg = new Message();
						msg.what = -99;
						msg.obj = position+"";
						mHandler.sendMessage(msg);
					}
				}else{
					Message msg = new Message();
					msg.what = -99;
					msg.obj = position+"";
					mHandler.sendMessage(msg);
				}
			}
		});
		// Same rule and message as the cart button, so the two add controls behave identically.
		holder.btnAddOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!"1".equals(duihuanFlag)){
					String shengyuNumStr = "99";
					if(!(TextUtils.isEmpty(mDishesList.get(position).get("goodsSum")))){
						shengyuNumStr = mDishesList.get(position).get("goodsSum");
					}
					String nowNumStr = "0";
					if(!(TextUtils.isEmpty(mDishesList.get(position).get("count")))){
						nowNumStr = mDishesList.get(position).get("count");
					}
					int nowNumInt = Integer.parseInt(nowNumStr);
					int shengyuNumInt = Integer.parseInt(shengyuNumStr);
					if(shengyuNumInt != 0 && nowNumInt<shengyuNumInt){
						Message msg = new Message();
						msg.what = -99;
						msg.obj = position+"";
						mHandler.sendMessage(msg);
					}
				}else{
					Message msg = new Message();
					msg.what = -99;
					msg.obj = position+"";
					mHandler.sendMessage(msg);
				}
			}
		});

		// Handles removing one unit. It first redraws the add buttons as they will look after the
		// decrement, then updates the map, the cart database and the badge. The minus button is
		// only visible when count is non-zero, so "count" is expected to parse as an integer here.
		holder.btnSubOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!"1".equals(duihuanFlag)){
					String shengyuNumStr = "99";
					if(!(TextUtils.isEmpty(mDishesList.get(position).get("goodsSum")))){
						shengyuNumStr = mDishesList.get(position).get("goodsSum");
					}
					String nowNumStr = "0";
					if(!(TextUtils.isEmpty(mDishesList.get(position).get("count")))){
						nowNumStr = mDishesList.get(position).get("count");
					}
					// Uses count minus one to decide the new button state: with goodsSum "5" and
					// count "5" this gives 4 < 5, so the gray buttons become active again.
					int nowNumInt = Integer.parseInt(nowNumStr)-1;
					int shengyuNumInt = Integer.parseInt(shengyuNumStr);
					if(shengyuNumInt != 0 && nowNumInt<shengyuNumInt){
						viewHolder.btnGoodsCar.setBackground(mCtx.getResources().getDrawable(R.drawable.selector_add_n_or_p));
						viewHolder.btnAddOne.setBackground(mCtx.getResources().getDrawable(R.drawable.selector_add_n_or_p));
					}else{
						viewHolder.btnGoodsCar.setBackground(mCtx.getResources().getDrawable(R.drawable.add_gray));
						viewHolder.btnAddOne.setBackground(mCtx.getResources().getDrawable(R.drawable.add_gray_2));
					}

				}else{
					viewHolder.btnGoodsCar.setBackground(mCtx.getResources().getDrawable(R.drawable.selector_add_n_or_p));
					viewHolder.btnAddOne.setBackground(mCtx.getResources().getDrawable(R.drawable.selector_add_n_or_p));
				}
				// Reads "count" again as the basis for the new value written back to the map.
				int i = Integer.parseInt(mDishesList.get(position).get("count"));
				i-=1;
				// From count 3 the new value is 2, so the map is updated and the store gets a
				// change of -1 for this goods item. From count 1 the new value is 0, so the row
				// goes back to the single cart button and the goods row is deleted instead.
				if(i>=1){
					mDishesList.get(position).put("count",i+"");
					viewHolder.tvPerGoodsSum.setText(mDishesList.get(position).get("count"));
					// Needs shop set and both its delivery amount and the item's goodsPrice
					// parseable as doubles, otherwise Double.parseDouble throws.
					db.addGoodsToCart(shop.getShopNo(), shop.getShopName(), Double.parseDouble(shop.getDelieryAmount()), mDishesList.get(position).get("goodsNo"), mDishesList.get(position).get("goodsName"), -1, Double.parseDouble(mDishesList.get(position).get("goodsPrice")), saleType, mDishesList.get(position).get("image1"), "", "","","","","",mDishesList.get(position).get("isExchange"),mDishesList.get(position).get("isCoupon"));
				}else{
					mDishesList.get(position).put("count",i+"");
					viewHolder.btnGoodsCar.setVisibility(View.VISIBLE);
					viewHolder.mLlAddOrSub.setVisibility(View.GONE);
					viewHolder.tvPerGoodsSum.setText("0");
					db.deleteGoods(shop.getShopNo(), shop.getShopName(), Double.parseDouble(shop.getDelieryAmount()), mDishesList.get(position).get("goodsNo"), mDishesList.get(position).get("goodsName"), 0, Double.parseDouble(mDishesList.get(position).get("goodsPrice")), "", "", "","","");
					// Once no goods for this shop remain in the cart, the shop's order record is
					// also removed.
					if (db.getOrdersNumByShopNo(shop.getShopNo()) == 0) {
						db.deleteOrder(shop.getShopNo());
					}
				}
				// The badge is refreshed from the database count, not from the map, so it reflects
				// every shop's items held in the store.
				mTvShopCar.setText(""+db.getItemCount());
			}
		});
		return convertView;
	}

	/**
	 * Caches each row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups done on first inflation.
	 */
	public class Holder{
		ImageView ivGoodsImg;	//商品图片
		TextView tvDishesName;	//商品名称
		TextView tvDishesShengyu;	//剩余商品数量
		TextView tvDishesDesc,tvDishesSales,tvDishesPrice;	//商品描述，销量，价格
		LinearLayout mLlAdd,mLlAddOrSub;	//加入购物车部分， 增加减少商品数量部分
		Button btnGoodsCar;	//加入购物车
		Button btnSubOne,btnAddOne;	//减少商品数量，增加商品数量
		TextView tvPerGoodsSum;	//单个商品的选购数量
		ImageView mIvGoodsTypeCard,mIvShopType,mIvDikouTip,mIvDuihuanTip,ivTipFree;	//购物卡标示  套餐标识   抵扣标示  兑换标示    折扣免单标示
		/**
		 * mViewTop is the divider hidden on the first row; mViewTip and mLlTip together form the
		 * badge strip toggled in getView.
		 */
		View mViewTop,mViewTip;
		LinearLayout mLlTip;
	}

}
