/*
 * Binds the flattened fee rows held by the activities to list items. Each item shows its payment
 * name, group total, period and a unit-price line, and a group header is drawn only where the
 * payment name differs from the previous row's. The adapter keeps the list it was given, so
 * callers change that list and then call notifyDataSetChanged.
 */
package com.zalneno.community.paycost.education;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.Map;

public class EducationPayDetailAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<Map<String, String>> dataList;
	private LayoutInflater inflater;
	
	/**
	 * A null list is replaced by an empty one so getCount still works; a null context leaves the
	 * inflater unset.
	 */
	public EducationPayDetailAdapter(Context mContext,ArrayList<Map<String, String>> dataList){
		if(mContext != null) {
			this.mContext = mContext;
			inflater = LayoutInflater.from(this.mContext);
		}
		if(dataList != null) this.dataList = dataList;
		else this.dataList = new ArrayList<Map<String,String>>();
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
		ViewHolder holder;
		// The child views are looked up once per inflated row and kept in the tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_education_pay_detail, null);
			holder.mViewTop = convertView.findViewById(R.id.item_education_pay_detail_view_top);
			holder.mLlTop = (LinearLayout) convertView.findViewById(R.id.item_education_pay_detail_ll_top);
			holder.mTvType = (TextView) convertView.findViewById(R.id.item_education_pay_detail_tv_type);
			holder.mTvTotal = (TextView) convertView.findViewById(R.id.item_education_pay_detail_tv_total);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.item_education_pay_detail_tv_time);
			holder.mTvMoney = (TextView) convertView.findViewById(R.id.item_education_pay_detail_tv_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> dataMap = dataList.get(position);

		// the group header is shown only on the first row of each payment type
		String qianType = "";
		// Example: rows named A, A, B show headers at positions 0 and 2; row 0 compares against
		// the empty string, so it shows the header unless its own name is empty.
		if(position != 0){
			qianType = dataList.get(position - 1).get("paymentName");
		}
		if(qianType.equals(dataMap.get("paymentName"))){
			holder.mLlTop.setVisibility(View.GONE);
			holder.mViewTop.setVisibility(View.GONE);
		} else {
			holder.mLlTop.setVisibility(View.VISIBLE);
			holder.mViewTop.setVisibility(View.VISIBLE);
		}

		holder.mTvType.setText(getMapValue(dataMap, "paymentName"));
		holder.mTvTotal.setText(Utils.goodsPriceStrFormat(getMapValue(dataMap, "total")));
		holder.mTvTime.setText(getMapValue(dataMap, "year") + getMapValue(dataMap, "moon"));
		// E.g. unitPrice 100, unitName term and number 2 give "100元/term*2".
		holder.mTvMoney.setText(getMapValue(dataMap, "unitPrice") + "元/" + getMapValue(dataMap, "unitName") + "*" + getMapValue(dataMap, "number"));

		return convertView;
	}
	
	/**
	 * Null or empty values become "", so missing fields print nothing.
	 */
	private String getMapValue(Map<String, String> dataMap, String key){
		String str = dataMap.get(key);
		if(TextUtils.isEmpty(str)) str = "";
		
		return str;
	}
	
	class ViewHolder{
		View mViewTop;
		LinearLayout mLlTop;
		TextView mTvType;
		TextView mTvTotal;
		TextView mTvTime;
		TextView mTvMoney;
	}
}
