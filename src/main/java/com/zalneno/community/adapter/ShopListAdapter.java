/*
 * Binds a list of Shop records to rows of a list view. Each row's child views are cached in a
 * Holder stored as the row's tag, so a recycled row is only rebound. For each position, getView
 * toggles the status, payment, delivery and sale badges from string flags. It also loads the shop
 * image asynchronously through the shared ImageLoader using the options field, formats a distance
 * label from metres, and shows a read-only star rating with its numeric score. The adapter keeps
 * the list reference passed to its constructor and reads it on every call.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.zalneno.community.entity.Shop;
import com.zalneno.community.widget.StarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ShopListAdapter extends BaseAdapter {
	private Context mCtx;
	private List<Shop> mShopList;
	private LayoutInflater inflater;
	//Default options for image loading
	DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.bg_img_default)
		.showImageOnLoading(R.drawable.bg_img_default) // resource or drawable
		.showImageOnFail(R.drawable.bg_img_default) // resource or drawable
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.cacheOnDisc(true).build();
	
	public ShopListAdapter(Context mCtx,List<Shop> mShopList){
		this.mCtx = mCtx;
		this.mShopList = mShopList;
		inflater = LayoutInflater.from(this.mCtx);
	}
	@Override
	public int getCount() {
		// Reads the caller's list directly, so changes to it appear only once the list view is
		// told to refresh, e.g. via notifyDataSetChanged.
		return  mShopList.size();
	}

	@Override
	public Object getItem(int position) {
		return mShopList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow a shop when the list is reordered.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_shop_xlist, null);
			holder.iv_shopImg = (ImageView) convertView.findViewById(R.id.shopItem_iv_shopImg);
			holder.iv_shopState = (TextView) convertView.findViewById(R.id.shopItem_tv_work_status);
			holder.iv_free = (ImageView)convertView.findViewById(R.id.shopItem_tv_isGroupBuy);
			holder.iv_online_pay = (ImageView)convertView.findViewById(R.id.shopItem_iv_onlinepay);
			holder.iv_support_send = (ImageView)convertView.findViewById(R.id.shopItem_iv_issupportsend);
			holder.tv_shopName = (TextView) convertView.findViewById(R.id.shopItem_tv_shopName);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.shopItem_tv_distance);
			holder.tv_type = (TextView) convertView.findViewById(R.id.shopItem_tv_shop_type);
			holder.view_grayLine = convertView.findViewById(R.id.shopItem_shop_grayLine);
			holder.shopItem_tv_starView =  (StarView) convertView.findViewById(R.id.shopItem_tv_starView);
			holder.shopItem_tv_starText = (TextView) convertView.findViewById(R.id.shopItem_tv_starText);
			// Storing the holder as the tag lets recycled rows skip every findViewById lookup.
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
			// Clears the image, name, distance text and badge drawable so a recycled row does not
			// show the previous shop's values while the new image loads or if no distance branch
			// below matches.
			holder.reset();
		}
		// The separator line is hidden only above the first row.
		if(position==0){
			holder.view_grayLine.setVisibility(View.GONE);
		}else{
			holder.view_grayLine.setVisibility(View.VISIBLE);
		}
		//异步加载并缓存图片
		ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL+mShopList.get(position).getShopImg(), 1),holder.iv_shopImg,options);
		// A status of "1" hides the status label; any other value, including null, shows it.
		if (String.valueOf(1).equals(mShopList.get(position).getStatus())) {
			holder.iv_shopState.setVisibility(View.GONE);
		} else {
			holder.iv_shopState.setVisibility(View.VISIBLE);
		}
		//是否在线支付
		String onlinePayMark = mShopList.get(position).getOnlinePay();
		if ("1".equals(onlinePayMark)) {
			holder.iv_online_pay.setVisibility(View.VISIBLE);
		} else {
			holder.iv_online_pay.setVisibility(View.GONE);
		}
		//是否同城配送
		String isSupportSend = mShopList.get(position).getIsSupportSend();
		if ("1".equals(isSupportSend)) {
			holder.iv_support_send.setVisibility(View.VISIBLE);
		} else {
			holder.iv_support_send.setVisibility(View.GONE);
		}
		//是否免单、折扣、超低价
		String tip = mShopList.get(position).getSaleType();
		// saleType picks one of four badge drawables for "1", "2", "3" and "0"; any other value,
		// including null, hides the badge.
		if ("1".equals(tip)) {
			holder.iv_free.setVisibility(View.VISIBLE);
			holder.iv_free.setImageResource(R.drawable.tip_sub_free);
		} else if ("2".equals(tip)) {
			holder.iv_free.setVisibility(View.VISIBLE);
			holder.iv_free.setImageResource(R.drawable.tip_gave_free);
		} else if ("3".equals(tip)) {
			holder.iv_free.setVisibility(View.VISIBLE);
			holder.iv_free.setImageResource(R.drawable.tip_sale_free);
		} else if ("0".equals(tip)) {
			holder.iv_free.setVisibility(View.VISIBLE);
			holder.iv_free.setImageResource(R.drawable.tip_limited_free);
		} else {
			holder.iv_free.setVisibility(View.GONE);
		}
		holder.tv_shopName.setText(mShopList.get(position).getShopName()==null?"":mShopList.get(position).getShopName());
		String shopType = mShopList.get(position).getTypeName();
		// TextUtils.isEmpty treats both null and "" as empty, so the type label is hidden in
		// either case.
		if(!TextUtils.isEmpty(shopType)){
			holder.tv_type.setVisibility(View.VISIBLE);
			holder.tv_type.setText(shopType);
		}else{
			holder.tv_type.setVisibility(View.GONE);
			holder.tv_type.setText("");
		}
		// Distance is parsed as whole metres and bucketed: 0 is blank, 1–100 gets a fixed "within
		// 100 metres" label, 101–1000 shows the metres as given, and above 1000 shows kilometres.
		// Integer.MAX_VALUE is blank, and a negative value matches no branch, leaving the text
		// cleared by reset. Each branch parses the string again.
		if(Integer.parseInt(mShopList.get(position).getDistance())==0){
			holder.tv_distance.setText("");
		}else if(Integer.parseInt(mShopList.get(position).getDistance())>0&&Integer.parseInt(mShopList.get(position).getDistance())<=100){
			holder.tv_distance.setText("100米之内");
		}else if(Integer.parseInt(mShopList.get(position).getDistance())>100
				&&Integer.parseInt(mShopList.get(position).getDistance())<=1000){
			holder.tv_distance.setText("距离"+mShopList.get(position).getDistance()+"米");
		}else if(Integer.parseInt(mShopList.get(position).getDistance())>1000
				&&Integer.parseInt(mShopList.get(position).getDistance())<Integer.MAX_VALUE){
			int distance = Integer.parseInt(mShopList.get(position).getDistance());
			// Kilometres keep one truncated decimal: 2350 gives 2 and 3 for "2.3", while 5040
			// gives 5 and 0, so the decimal is dropped and the label reads "5" kilometres.
			int distance_k= distance / 1000;
			int distance_h = distance % 1000 / 100;
			
			// Only distances over 10000 km are blanked; the int range reaches about 2147483 km, so
			// this branch can be taken.
			if(distance_k > 10000){//公里数大于10000不显示距离
				holder.tv_distance.setText("");
			}else{
				holder.tv_distance.setText("距离"+distance_k+(distance_h == 0 ? "" : "."+distance_h)+"公里");
			}
		
		}else if(Integer.parseInt(mShopList.get(position).getDistance())==Integer.MAX_VALUE){
			holder.tv_distance.setText("");
		}
		
		//星级评分
		float shopLevel = Float.parseFloat(mShopList.get(position).getShopLevel());
		// The stars are made non-clickable before the rating is set. The text prints the float as
		// Java formats it (4.5 becomes "4.5分"), except that zero shows "0分" rather than "0.0分".
		holder.shopItem_tv_starView.setClick(false);
		holder.shopItem_tv_starView.setStarData(shopLevel);
		if(0.0F == shopLevel ){
			holder.shopItem_tv_starText.setText("0分");
		}else{
			holder.shopItem_tv_starText.setText(shopLevel+"分");
		}
		return convertView;
	}
	/**
	 * Caches one row's child views; iv_shopState holds a TextView despite its prefix.
	 */
	class Holder{
        ImageView iv_shopImg;
		TextView iv_shopState;
		ImageView iv_free;
		ImageView iv_online_pay;
		ImageView iv_support_send;
		TextView tv_shopName;
		TextView tv_type;
		TextView tv_distance;
		View view_grayLine;
		StarView shopItem_tv_starView;
		TextView shopItem_tv_starText;
		/**
		 * Clears only four views; getView sets visibility for every other view explicitly on each
		 * bind.
		 */
		public void reset(){
			iv_shopImg.setImageBitmap(null);
			tv_shopName.setText(null);
			tv_distance.setText(null);
			iv_free.setImageDrawable(null);
		}
	}
}
