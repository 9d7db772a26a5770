/*
 * Binds a list of goods records, each a map of string fields, to list rows, reusing recycled rows
 * through a Holder kept in each row view's tag. For each row, getView starts an asynchronous image
 * load through the shared ImageLoader with one options object built in the constructor, then sets
 * name, description, price and count texts and shows or hides badge icons from "1"-style flag
 * values. The adapter keeps the caller's list itself, not a copy, so rows reflect whatever that
 * list holds when the list view next asks for them.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class PiaoPiaoAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The caller's own list object; getCount and getView read it directly, so the caller must
	 * notify the adapter after changing it.
	 */
	private ArrayList<Map<String, String>> mDataList;
	
	private DisplayImageOptions options;
	
	public PiaoPiaoAdapter(Context ctx,ArrayList<Map<String, String>> list){
		mContext = ctx;
		mDataList = list;
		
		mInflater = LayoutInflater.from(mContext);
		
		// One options object is shared by all rows: the default drawable covers empty URIs,
		// loading and failures, and memory plus disc caching avoids refetching when rows scroll
		// back into view.
		options = new DisplayImageOptions.Builder()  
		.showImageForEmptyUri(R.drawable.bg_img_default)  
		.showImageOnLoading(R.drawable.bg_img_default)  
		.showImageOnFail(R.drawable.bg_img_default)  
		.cacheInMemory(true)  
		.cacheOnDisc(true)  
		.build();
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Map<String, String> getItem(int pos) {
		return mDataList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The id is the position itself, so it does not follow an item when the list is reordered.
		return pos;
	}
	
	@Override
	public View getView(int pos, View v, ViewGroup group) {
		Holder pHolder;
		// Only a fresh row is inflated and looked up; a recycled row already carries its Holder as
		// its tag.
		if (v == null) {
			pHolder = new Holder();
			v = mInflater.inflate(R.layout.item_piaopiao, null);
			pHolder.mViewTop = v.findViewById(R.id.item_piaopiao_view_top);
			pHolder.mIvImg = (ImageView) v.findViewById(R.id.item_piaopiao_iv_img);
			pHolder.mTvName = (TextView) v.findViewById(R.id.item_piaopiao_tv_name);
			pHolder.mTvDesc = (TextView) v.findViewById(R.id.item_piaopiao_tv_content);
			pHolder.mTvPrice = (TextView) v.findViewById(R.id.item_piaopiao_tv_price);
			pHolder.mTvSales = (TextView) v.findViewById(R.id.item_piaopiao_tv_num_sale);
			pHolder.mTvShengyu = (TextView) v.findViewById(R.id.item_piaopiao_tv_num_remine);
			pHolder.mIvTipDikou = (ImageView) v.findViewById(R.id.item_piaopiao_iv_tip_xianjindikou);
			pHolder.mIvTipDuihuan = (ImageView) v.findViewById(R.id.item_piaopiao_iv_tip_duihuan);
			pHolder.mIvTipAct = (ImageView) v.findViewById(R.id.item_piaopiao_iv_tip_act);

			v.setTag(pHolder);
		}else{
			pHolder = (Holder) v.getTag();
		}
		
		// The top spacer is hidden only on the first row, and it is set in both branches because a
		// recycled row keeps the visibility from its previous position.
		if(pos == 0){
			pHolder.mViewTop.setVisibility(View.GONE);
		}else{
			pHolder.mViewTop.setVisibility(View.VISIBLE);
		}
		Map<String, String>itemMap = mDataList.get(pos);
		// The URL is Consts.RESOURCES_URL followed by the "image1" value, passed with type 1 to
		// Utils.getImgUrlByType; a missing key concatenates as the text null.
		ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL +itemMap.get("image1") , 1), pHolder.mIvImg, options);
		pHolder.mTvName.setText(itemMap.get("goodsName") );
		pHolder.mTvDesc.setText(itemMap.get("goodsDesc"));
		pHolder.mTvPrice.setText("¥ " + itemMap.get("goodsPrice")   );
		pHolder.mTvSales.setText("已售出" + itemMap.get("sellNum") + "件");
		pHolder.mTvShengyu.setText("剩余" + itemMap.get("goodsSum") + "件");
		
		/*
		 * 是否支持现金抵扣：1-支持
		 */
		if ("1".equals(itemMap.get("isCoupon"))) {
			pHolder.mIvTipDikou.setVisibility(View.VISIBLE);
		} else {
			pHolder.mIvTipDikou.setVisibility(View.GONE);
		}
		
		/*
		 * 是否支持抵换券：1-支持，此时不显示库存量
		 */
		if ("1".equals(itemMap.get("isExchange"))) {
			// When exchange is supported, the remaining-count text is hidden; the else branch
			// restores it for recycled rows.
			pHolder.mIvTipDuihuan.setVisibility(View.VISIBLE);
			pHolder.mTvShengyu.setVisibility(View.GONE);
		} else {
			pHolder.mIvTipDuihuan.setVisibility(View.GONE);
			pHolder.mTvShengyu.setVisibility(View.VISIBLE);
		}
		
		/*
		 * 商品权益：1-代金券 2-赠品 3-促销
		 */
		String saleType = itemMap.get("saleType");
		// saleType picks one of three badges; any other value, including a missing one, clears the
		// image so a recycled row does not keep an old badge.
		if ("1".equals( saleType) ) {
			pHolder.mIvTipAct.setImageResource(R.drawable.tip_sub_free);
		} else if ("2".equals( saleType)) {
			pHolder.mIvTipAct.setImageResource(R.drawable.tip_gave_free);
		} else if ("3".equals( saleType)) {
			pHolder.mIvTipAct.setImageResource(R.drawable.tip_sale_free);
		} else {
			pHolder.mIvTipAct.setImageDrawable(null);
		}
		
		return v;
	}

	private class Holder {

		private View mViewTop;
		private ImageView mIvImg;
		private TextView mTvName;
		private TextView mTvPrice;
		private TextView mTvSales;
		private TextView mTvShengyu;
		private TextView mTvDesc;
		private ImageView mIvTipDikou;
		private ImageView mIvTipDuihuan;
		private ImageView mIvTipAct;

	}

}
