/*
 * Binds a list of borrow records, each a map of strings, to rows built from item_my_ready_borrow.
 * setData replaces the whole list and addData appends a page; both refresh the view. getView
 * reuses recycled rows through a ViewHolder stored in the row's tag and fills every field on each
 * bind.
 */
package com.zalneno.community.finance.mymoney;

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
 * [我的借款]
 *
 */
public class MyReadyBorrowAdapter extends BaseAdapter {

	private ArrayList<Map<String, String>> dataList;
	private Context mContext;
	private LayoutInflater inflater;

	/**
	 * A null context leaves inflater null, so getView would fail when it creates a row. A null
	 * list is replaced with an empty one, so getCount returns 0.
	 */
	public MyReadyBorrowAdapter(Context mContext, ArrayList<Map<String, String>> dataList) {
		if (mContext != null) {
			this.mContext = mContext;
			inflater = LayoutInflater.from(this.mContext);
		}
		if (dataList != null) {
			this.dataList = dataList;
		} else {
			this.dataList = new ArrayList<Map<String, String>>();
		}
	}

	/**
	 * Empties the old list and then keeps the caller's list object itself rather than a copy; a
	 * null list is ignored.
	 */
	public void setData(ArrayList<Map<String, String>> dataList) {
		if (dataList != null) {
			this.dataList.clear();
			this.dataList = dataList;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Appends into whichever list is current, which after setData is the caller's object; a null
	 * or empty page is skipped without a refresh.
	 */
	public void addData(ArrayList<Map<String, String>> dataList) {
		if (dataList != null && dataList.size() != 0) {
			this.dataList.addAll(dataList);
			this.notifyDataSetChanged();
		}
	}
	
	class ViewHolder {
		TextView mTvTitle;
		TextView mTvJieMoney;
		TextView mTvHuanMoney;
		TextView mTvShengMoney;
		TextView mTvShengTime;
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
		final ViewHolder holder;
		// Inflates and looks up the views only for a new row; a recycled row gets its holder back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_my_ready_borrow, null);
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.item_my_ready_borrow_tv_title);
			holder.mTvJieMoney = (TextView) convertView.findViewById(R.id.item_my_ready_borrow_tv_jiemoney);
			holder.mTvHuanMoney = (TextView) convertView.findViewById(R.id.item_my_ready_borrow_tv_huanmoney);
			holder.mTvShengMoney = (TextView) convertView.findViewById(R.id.item_my_ready_borrow_tv_shengmoney);
			holder.mTvShengTime = (TextView) convertView.findViewById(R.id.item_my_ready_borrow_tv_shengtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> map = dataList.get(position);
		String title = map.get("title");
		// Every field is set on each bind, to "" when a value is missing, so a recycled row never
		// shows the previous row's text.
		if (!TextUtils.isEmpty(title)) {
			holder.mTvTitle.setText(title);
		} else {
			holder.mTvTitle.setText("");
		}
		String jieMoney = map.get("applyAmt");
		if (!TextUtils.isEmpty(jieMoney)) {
			// Amounts get " 元" appended, for example "5000" becomes "5000 元".
			holder.mTvJieMoney.setText(jieMoney + " 元");
		} else {
			holder.mTvJieMoney.setText("");
		}
		String huanMoney = map.get("alsoRefundAmt");
		if (!TextUtils.isEmpty(huanMoney)) {
			holder.mTvHuanMoney.setText(huanMoney + " 元");
		} else {
			holder.mTvHuanMoney.setText("");
		}
		String shengMoney = map.get("surplusApplyAmt");
		if (!TextUtils.isEmpty(shengMoney)) {
			holder.mTvShengMoney.setText(shengMoney + " 元");
		} else {
			holder.mTvShengMoney.setText("");
		}
		String timeLeft = map.get("surplusNum");
		String timeRight = map.get("refundNum");
		if (!TextUtils.isEmpty(timeLeft) && !TextUtils.isEmpty(timeRight)) {
			// Both counts are needed: surplusNum "3" and refundNum "12" give "3月/12月"; if either
			// is missing, the field is blank.
			holder.mTvShengTime.setText(timeLeft + "月/" + timeRight + "月");
		} else {
			holder.mTvShengTime.setText("");
		}
		return convertView;
	}

}
