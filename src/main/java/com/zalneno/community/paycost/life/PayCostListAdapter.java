/*
 * Turns each record map into one list row showing category, time, amount and status. The list
 * passed in is kept rather than copied, so the owning activity refreshes rows by changing that
 * list and calling notifyDataSetChanged. getView inflates a row view once, stores its child views
 * in a ViewHolder tag, and reuses them when the row is recycled.
 */
package com.zalneno.community.paycost.life;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.ArrayList;
import java.util.Map;

public class PayCostListAdapter extends BaseAdapter{
	
	private Context mContext;
	private LayoutInflater inflater;
	
	private ArrayList<Map<String, String>> dataList;

	public PayCostListAdapter(Context context, ArrayList<Map<String, String>> data) {
		if (context != null) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		
		// A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		if (data != null) {
			dataList = data;
		} else {
			dataList = new ArrayList<Map<String,String>>();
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
		// Ids are just positions, so an item's id changes when rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_pay_cost_list, null);
			holder.mViewTop = convertView.findViewById(R.id.item_pay_cost_view_top);
			holder.mTvType = (TextView) convertView.findViewById(R.id.item_pay_cost_tv_type);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.item_pay_cost_tv_time);
			holder.mTvMoney = (TextView) convertView.findViewById(R.id.item_pay_cost_tv_money);
			holder.mTvStatus = (TextView) convertView.findViewById(R.id.item_pay_cost_tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The top view is hidden on the first row and shown on every other row, so it only appears
		// between rows.
		if (position == 0) {
			holder.mViewTop.setVisibility(View.GONE);
		} else {
			holder.mViewTop.setVisibility(View.VISIBLE);
		}
		
		Map<String, String> dataMap = dataList.get(position);
		// Each field is cleared when empty, because a recycled row would otherwise keep the
		// previous row's text.
		if (!TextUtils.isEmpty(dataMap.get("payFeesName"))) {
			holder.mTvType.setText(dataMap.get("payFeesName"));
		} else {
			holder.mTvType.setText("");
		}
		if (!TextUtils.isEmpty(dataMap.get("payFeesRecTime"))) {
			holder.mTvTime.setText(dataMap.get("payFeesRecTime"));
		} else {
			holder.mTvTime.setText("");
		}
		if (!TextUtils.isEmpty(dataMap.get("tranAmt"))) {
			// A tranAmt of 30 reads "已缴 ￥ 30元".
			holder.mTvMoney.setText("已缴 ￥ " + dataMap.get("tranAmt") + "元");
		} else {
			holder.mTvMoney.setText("");
		}
		if (!TextUtils.isEmpty(dataMap.get("orderState"))) {
			holder.mTvStatus.setText(dataMap.get("orderState"));
		}
		
		// This mapping always replaces the text set above: "90" and "50" get their own text and
		// colour, and any other value, a missing one included, shows failure.
		String status = dataMap.get("orderState");
		if ("90".equals(status)) {
			holder.mTvStatus.setText("支付成功");
			holder.mTvStatus.setTextColor(Color.parseColor("#40cc57"));
		} else if ("50".equals(status)) {
			holder.mTvStatus.setText("正在支付...");
			holder.mTvStatus.setTextColor(Color.parseColor("#00baff"));
		} else {
			holder.mTvStatus.setText("支付失败");
			holder.mTvStatus.setTextColor(Color.parseColor("#ff0000"));
		}
		
		return convertView;
	}
	
	class ViewHolder {
		View mViewTop;
		TextView mTvType;
		TextView mTvTime;
		TextView mTvMoney;
		TextView mTvStatus;
	}

}
