/*
 * Binds a list of repayment-plan rows to the item_ready_borrow_plan layout, one map per instalment
 * with refundNum, repayTime, refundAmt and status keys. The adapter holds the list by reference,
 * so setData and addData change the caller's list. Rows are recycled through a ViewHolder kept in
 * the view tag, and status picks both the amount color and the state icon.
 */
package com.zalneno.community.finance.mymoney;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 按每笔贷款显示还款计划的适配器
 */
public class ReadyBorrowPlanAdapter extends BaseAdapter {

	/**
	 * Left null when the constructor gets a null context, and getView needs both it and inflater.
	 */
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> dataList;
	
	public ReadyBorrowPlanAdapter(Context pContext,
			ArrayList<Map<String, String>> pList) {
		if (pContext != null) {
			mContext = pContext;
			inflater = LayoutInflater.from(mContext);
		}
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (pList != null) {
			dataList = pList;
		} else {
			dataList = new ArrayList<Map<String,String>>();
		}
	}
	
	public void setData(ArrayList<Map<String, String>> pList) {
		if (pList != null) {
			// Clears the old list, which may be the caller's, before adopting the new one by
			// reference, unless both are the same list. A null argument is ignored.
			if (dataList != pList) {
				dataList.clear();
			}
			dataList = pList;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends in place to the held list, which may belong to the caller; a null or empty argument
	 * changes nothing and skips the refresh.
	 */
	public void addData(ArrayList<Map<String, String>> pList) {
		if (pList != null && pList.size() != 0) {
			dataList.addAll(pList);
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
		// The id is just the position, so it changes when rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only for a new row; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_ready_borrow_plan,
					null);
			holder.mTvNum = (TextView) convertView
					.findViewById(R.id.item_ready_borrow_plan_tv_num);
			holder.mTvTime = (TextView) convertView
					.findViewById(R.id.item_ready_borrow_plan_tv_time);
			holder.mTvMoney = (TextView) convertView
					.findViewById(R.id.item_ready_borrow_plan_tv_money);
			holder.mIvType = (ImageView) convertView
					.findViewById(R.id.item_ready_borrow_plan_iv_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 设置数据
		Map<String, String> map = dataList.get(position);
		String num = map.get("refundNum");
		holder.mTvNum.setText(TextUtils.isEmpty(num) ? "" : num);
		String time = map.get("repayTime");
		holder.mTvTime.setText(TextUtils.isEmpty(time) ? "" : time);
		String money = map.get("refundAmt");
		// An amount of "500.00" is shown as "￥500.00"; a missing amount leaves the field blank.
		holder.mTvMoney.setText(TextUtils.isEmpty(money) ? "" : "￥" + money);
		String type = map.get("status");  // 是否还款：0：未还款，1：已还款，其他：逾期
		// Every branch sets both color and icon, because a recycled row would otherwise keep the
		// previous row's values. "1" gives orange with the paid icon, "0" gives grey with the
		// unpaid icon, and null or any other value such as "2" shows the overdue icon.
		if ("1".equals(type)) {
			holder.mTvMoney.setTextColor(Color.parseColor("#ff6c00"));
			holder.mIvType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.huankuan_yihuan));
		}else if ("0".equals(type)) {
			holder.mTvMoney.setTextColor(Color.parseColor("#515151"));
			holder.mIvType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.huankuan_weihuan));
		}else {
			holder.mTvMoney.setTextColor(Color.parseColor("#515151"));
			holder.mIvType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.huankuan_yuqi));
		}
		return convertView;
	}

	class ViewHolder {
		TextView mTvNum;	// 期
		TextView mTvTime;	// 时间
		TextView mTvMoney;	// 金额
		ImageView mIvType;	// 还款状态
	}

}
