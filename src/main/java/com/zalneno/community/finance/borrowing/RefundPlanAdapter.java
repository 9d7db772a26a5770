/*
 * Lists a repayment plan, one map per instalment, showing its refundNum, repayTime and refundAmt
 * entries in three columns; setData swaps the list and redraws, ignoring null.
 */
package com.zalneno.community.finance.borrowing;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 还款计划适配器：期数、还款日期、还款金额
 */
public class RefundPlanAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> dataList;

	public RefundPlanAdapter(Context context, ArrayList<Map<String, String>> list) {
		if (context != null) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		if (list != null) {
			dataList = list;
		} else {
			dataList = new ArrayList<Map<String, String>>();
		}
	}

	public void setData(ArrayList<Map<String, String>> list) {
		if (list != null) {
			dataList = list;
			notifyDataSetChanged();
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
		ViewHolder holder;
		// New rows are inflated once and their three TextViews kept in a ViewHolder tag, so
		// recycled rows skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_refund_plan, null);
			holder.mTvNum = (TextView) convertView.findViewById(R.id.item_refund_plan_tv_num);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.item_refund_plan_tv_time);
			holder.mTvMoney = (TextView) convertView.findViewById(R.id.item_refund_plan_tv_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> map = dataList.get(position);
		String num = map.get("refundNum");
		// Each column falls back to blank when its key is missing or empty, so a recycled row
		// never keeps the previous instalment's text.
		holder.mTvNum.setText(TextUtils.isEmpty(num) ? "" : num);
		String time = map.get("repayTime");
		holder.mTvTime.setText(TextUtils.isEmpty(time) ? "" : time);
		String money = map.get("refundAmt");
		// Only a present amount gets the yuan sign: "1200.50" shows as "￥1200.50", and a missing
		// amount shows blank rather than a lone sign.
		holder.mTvMoney.setText(TextUtils.isEmpty(money) ? "" : "￥" + money);
		return convertView;
	}

	/**
	 * Holds a row's views; it is not static, so each holder keeps a reference to its adapter.
	 */
	class ViewHolder {
		TextView mTvNum;	// 期
		TextView mTvTime;	// 还款日期
		TextView mTvMoney;	// 金额
	}

}
