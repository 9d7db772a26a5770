/*
 * Binds transaction rows, each a map of strings, to list items that show time, type label and
 * amount. setData swaps in a whole list and addData appends to it; both refresh the list. getView
 * reads tradeTime, tradeType and payAmt from a row and picks the label, sign and color from the
 * type code.
 */
package com.zalneno.community.finance.mymoney;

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

public class TransactionRecordAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> dataList;
	
	public TransactionRecordAdapter(Context context,
			ArrayList<Map<String, String>> dataList) {
		if (null != context) {
			this.mContext = context;
			inflater = LayoutInflater.from(this.mContext);
		}
		// A null list becomes an empty one, so getCount works before any data arrives.
		if (null != dataList) {
			this.dataList = dataList;
		} else {
			this.dataList = new ArrayList<Map<String, String>>();
		}
	}
	
	
	/**
	 * 设置 数据
	 * @param list
	 */
	public void setData(ArrayList<Map<String, String>> list) {
		if (null != list) {
			// The previous list is emptied and the given list itself is kept, not copied, so later
			// addData calls append into the caller's list; a null argument leaves the data
			// unchanged.
			dataList.clear();
			this.dataList = list;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 添加 数据
	 * @param list
	 */
	public void addData(ArrayList<Map<String, String>> list) {
		// Null or empty pages are ignored, so no needless redraw happens.
		if (null != list && list.size() != 0) {
			dataList.addAll(list);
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
		// Row views are reused: a new view is inflated only when none is recycled, and the holder
		// stored as its tag saves repeated findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_transaction_records, null);
			holder.mTvMoney = (TextView) convertView.findViewById(R.id.item_transaction_record_tv_money);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.item_transaction_record_tv_time);
			holder.mTvType = (TextView) convertView.findViewById(R.id.item_transaction_record_tv_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> map = dataList.get(position);
		String time = map.get("tradeTime");
		if (!TextUtils.isEmpty(time)) {
			holder.mTvTime.setText(time);
		}
		
		String type = map.get("tradeType");
		String money = map.get("payAmt");
		// Clears text left on a recycled row, so an unknown type code shows a blank type and
		// amount.
		holder.mTvType.setText("");
		holder.mTvMoney.setText("");
		// Codes 6 (top-up) and 9 (investment income) show the amount in orange with a plus sign,
		// e.g. payAmt 100.00 as +100.00. Codes 7 (investment) and 8 (repayment) show the amount in
		// green exactly as sent.
		if ("6".equals(type)) {  // 充值
			holder.mTvMoney.setTextColor(Color.parseColor("#ff6c00"));
			holder.mTvType.setText("充值");
			if (!TextUtils.isEmpty(money)) {
				holder.mTvMoney.setText("+" + money);
			}
		} else if ("7".equals(type)) {  // 投资
			holder.mTvMoney.setTextColor(Color.GREEN);
			holder.mTvType.setText("投资");
			if (!TextUtils.isEmpty(money)) {
				holder.mTvMoney.setText(money);
			}
		} else if ("8".equals(type)) {  // 还款
			holder.mTvMoney.setTextColor(Color.GREEN);
			holder.mTvType.setText("还款");
			if (!TextUtils.isEmpty(money)) {
				holder.mTvMoney.setText(money);
			}
		} else if ("9".equals(type)) {  // 投资收益
			holder.mTvMoney.setTextColor(Color.parseColor("#ff6c00"));
			holder.mTvType.setText("投资收益");
			if (!TextUtils.isEmpty(money)) {
				holder.mTvMoney.setText("+" + money);
			}
		}
		
		return convertView;
	}

	
	class ViewHolder {
		TextView mTvMoney;  // 金额
		TextView mTvTime;
		TextView mTvType;  // 类型
	}

}
