/*
 * Shows one row per bill record from a query result: period, area, unit price, amount owed,
 * discount, late fee and total. A pay button is visible only when the total is present and
 * non-zero. Tapping it merges that row's map into the map given through setSendMap and opens
 * PayCostActivity. The click handler casts the adapter's context to CostOfQueryResultActivity, and
 * setSendMap must have been called before any tap.
 */
package com.zalneno.community.paycost.life;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 物业费缴费 查询adapter
 * 
 * @ClassName: CostOfQueryAdapter
 */
public class CostOfQueryAdapter extends BaseAdapter {

	private ArrayList<Map<String, String>> dataList;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * A single map shared by all rows. Each tap adds that row's keys to it, so keys from an
	 * earlier tapped row stay unless the new row has the same keys.
	 */
	private Map<String, String> mSendMap;
	public void setSendMap(Map<String, String> mSendMap){
		this.mSendMap=mSendMap;
	}

	public CostOfQueryAdapter(Context context, ArrayList<Map<String, String>> data) {
		if (context != null) {
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		// A null list becomes an empty one, so getCount returns 0. Otherwise the caller's list is
		// used as is.
		if (data != null) {
			this.dataList = data;
		} else {
			this.dataList = new ArrayList<Map<String, String>>();
		}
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_cost_query, null);
			viewHolder.mLlTop = (LinearLayout) convertView.findViewById(R.id.item_cost_query_ll_top);
			viewHolder.mBtnBottom = (Button) convertView.findViewById(R.id.item_cost_query_btn_bottom);
			viewHolder.mTvYear = (TextView) convertView.findViewById(R.id.item_cost_query_tv_year);
			viewHolder.mTvArea = (TextView) convertView.findViewById(R.id.item_cost_query_tv_area);
			viewHolder.mTvUnitPrice = (TextView) convertView.findViewById(R.id.item_cost_query_tv_unitprice);
			viewHolder.mTvOwe = (TextView) convertView.findViewById(R.id.item_cost_query_tv_owe);
			viewHolder.mTvPreferential = (TextView) convertView.findViewById(R.id.item_cost_query_tv_preferential);
			viewHolder.mTvZhina = (TextView) convertView.findViewById(R.id.item_cost_query_tv_zhina);
			viewHolder.mTvTotal = (TextView) convertView.findViewById(R.id.item_cost_query_tv_total);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The first row hides its top block, and every later row shows it.
		if (position == 0) {
			viewHolder.mLlTop.setVisibility(View.GONE);
		} else {
			viewHolder.mLlTop.setVisibility(View.VISIBLE);
		}

		final Map<String, String> dataMap = dataList.get(position);

		// Each field is set only when its value is non-empty. An empty value leaves the TextView's
		// current text as it is.
		if (!TextUtils.isEmpty(dataMap.get("PeriodTime"))) {
			viewHolder.mTvYear.setText(dataMap.get("PeriodTime"));
		}
		if (!TextUtils.isEmpty(dataMap.get("feeArea"))) {
			viewHolder.mTvArea.setText(dataMap.get("feeArea") + "平方米");
		}
		if (!TextUtils.isEmpty(dataMap.get("cpdj"))) {
			// Money values are wrapped with a currency sign and unit, so "12.5" becomes "￥ 12.5元".
			// Area gets a square-metre suffix in the same way.
			viewHolder.mTvUnitPrice.setText("￥ " + dataMap.get("cpdj") + "元");
		}
		if (!TextUtils.isEmpty(dataMap.get("qfje"))) {
			viewHolder.mTvOwe.setText("￥ " + dataMap.get("qfje") + "元");
		}
		if (!TextUtils.isEmpty(dataMap.get("yhje"))) {
			viewHolder.mTvPreferential.setText("￥ " + dataMap.get("yhje") + "元");
		}
		if (!TextUtils.isEmpty(dataMap.get("LateFee"))) {
			viewHolder.mTvZhina.setText("￥ " + dataMap.get("LateFee") + "元");
		}
		if(!TextUtils.isEmpty(dataMap.get("totleRbl"))){
			
			viewHolder.mTvTotal.setText("￥ " + dataMap.get("totleRbl") + "元");
		}
		
		// 无应缴金额时隐藏缴费按钮
		if (TextUtils.isEmpty(dataMap.get("totleRbl")) || 0.0 == Double.parseDouble(dataMap.get("totleRbl"))) {
			viewHolder.mBtnBottom.setVisibility(View.GONE);
		} else {
			viewHolder.mBtnBottom.setVisibility(View.VISIBLE);
		}

		// The listener is set again on every bind, so a reused view always captures this
		// position's dataMap.
		viewHolder.mBtnBottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					mSendMap.putAll(dataMap);
					// The cast needs the adapter to have been built with a
					// CostOfQueryResultActivity context; any other context throws
					// ClassCastException on tap.
					Utils.gotoActivity((CostOfQueryResultActivity) mContext, PayCostActivity.class, false, mSendMap);
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		LinearLayout mLlTop;
		Button mBtnBottom;
		TextView mTvYear, mTvArea, mTvUnitPrice, mTvOwe, mTvPreferential, mTvZhina, mTvTotal;
	}

}
