/*
 * Binds each recommended-product map to a list row showing title, credit level, yearly rate and
 * refund count, plus an action button whose look and target depend on an authentication flag. The
 * activity replaces the data with setData and the flag with setIsAuthFlag, and both trigger a
 * redraw. getView builds new rows or reuses old ones through ViewHolder.
 */
package com.zalneno.community.finance;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Utils;
import com.zalneno.community.finance.personborrow.InvestmentActivity;
import com.zalneno.community.finance.personborrow.RealNameAuthenticationActivity;

import java.util.ArrayList;
import java.util.Map;

public class ProductCenterAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Never null: the constructor substitutes an empty list, and setData ignores null.
	 */
	private ArrayList<Map<String, String>> dataList;
	/**
	 * Starts at 0, so rows show the authenticate prompt until the flag is set to 1.
	 */
	private int isAuth;
	private Context mContext;

	/**
	 * mContext must be the ProductCenterActivity because row clicks cast it to that type. A null
	 * context leaves the inflater unset, so getView cannot inflate rows.
	 */
	public ProductCenterAdapter(Context context, ArrayList<Map<String, String>> list) {
		if(context != null){
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		if (list != null) {
			this.dataList = list;
		} else {
			dataList = new ArrayList<Map<String, String>>();
		}

	}
	
	public void setData(ArrayList<Map<String, String>> data) {
		if(data != null){
	    	// Clears the old list object, then keeps a reference to the caller's list without
	    	// copying it.
	    	dataList.clear();
	    	dataList = data;
	        notifyDataSetChanged();
    	}
    }
	
	public void setIsAuthFlag(int flag){
		isAuth = flag;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Each row is inflated once and its views are stored in a ViewHolder tag, which recycled
		// rows read back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_product_center, null);
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.item_product_center_tv_title);
			holder.mTvLevel = (TextView) convertView.findViewById(R.id.item_product_center_tv_level);
			holder.mTvPercent = (TextView) convertView.findViewById(R.id.item_product_center_tv_percentage);
			holder.mTvMonth = (TextView) convertView.findViewById(R.id.item_product_center_tv_month);
			holder.mTvGoto = (TextView) convertView.findViewById(R.id.item_product_center_tv_status);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Map<String, String> map = dataList.get(position);
		String text = "";
		
		text = map.get("title");
		// Every field falls back to empty text when its value is missing, so a recycled row never
		// keeps another product's value.
		if(!TextUtils.isEmpty(text)){
			holder.mTvTitle.setText(text);
		} else {
			holder.mTvTitle.setText("");
		}
		
		text = map.get("creditLevel");
		if(!TextUtils.isEmpty(text)){
			holder.mTvLevel.setText(text);
		} else {
			holder.mTvLevel.setText("");
		}
		
		text = map.get("yearRate");
		if(!TextUtils.isEmpty(text)){
			// yearRate is a fraction: "0.5" parses to 0.5f and is shown as "50.0%". A non-numeric
			// value throws NumberFormatException.
			holder.mTvPercent.setText(Float.parseFloat(text)*100 +"%");
		} else {
			holder.mTvPercent.setText("");
		}
		
		text = map.get("refundNum");
		if(!TextUtils.isEmpty(text)){
			holder.mTvMonth.setText(text);
		} else {
			holder.mTvMonth.setText("");
		}
		
		if(1 == isAuth){
			holder.mTvGoto.setText("");
			holder.mTvGoto.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_pay_product_now));
		}else{
			holder.mTvGoto.setText("立即认证");
			holder.mTvGoto.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_bg_shape_orange_btn));
		}
		
		// The listener is attached again on every bind so it captures this row's map. It reads
		// isAuth at click time, not bind time, and ignores the tap when Utils.isFastDoubleClick
		// returns true.
		holder.mTvGoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 立即出借 需要认证成功，才能进行出借
				if(!Utils.isFastDoubleClick()){	
					if(1 == isAuth){
						// Authenticated users go to the investment screen with this product's map,
						// and everyone else goes to authentication with no extra.
						Utils.gotoActivity((ProductCenterActivity)mContext, InvestmentActivity.class, false, map);
					}else{
						Utils.gotoActivity((ProductCenterActivity)mContext, RealNameAuthenticationActivity.class, false, null);
					}
				}

			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView mTvTitle;// 标题
		TextView mTvLevel;// 信用等级
		TextView mTvPercent;// 年利率
		TextView mTvMonth;
		TextView mTvGoto;// 立即出借
	}




}
