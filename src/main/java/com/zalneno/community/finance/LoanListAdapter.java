/*
 * Feeds loan application rows to a list view from a list of string maps, one map per row. setData
 * swaps in a new list and addData appends to the current one, and each then tells the list to
 * redraw. getView reuses row views through a ViewHolder kept in the view's tag. It fills status,
 * time and amount from the keys "status", "createTime" and "amount".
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

import java.util.ArrayList;
import java.util.Map;

/**
 * @filename:LoanListAdapter.java
 * 我的申请列表适配器
 *
 */
public class LoanListAdapter extends BaseAdapter 
{
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> dataList;
	
	public LoanListAdapter(Context context, ArrayList<Map<String, String>> list) 
	{
		super();
		// With a null context neither mContext nor inflater is set, yet getView uses both.
		if (context != null) {
			this.mContext = context;
			inflater = LayoutInflater.from(this.mContext);
		}
		// A null list is replaced by an empty one so that getCount and getView never meet null. A
		// non-null list is kept by reference, so later changes the caller makes to it show in the
		// rows.
		if (list != null) {
			dataList = list;
		} else {
			dataList = new ArrayList<Map<String, String>>();
		}
	}
	
	public void setData(ArrayList<Map<String, String>> list) 
	{
		// A null argument is ignored and the current rows stay. Otherwise the old list object is
		// emptied before the reference moves to the new one.
		if (list != null) 
		{
			dataList.clear();
			dataList = list;
			notifyDataSetChanged();
		}
	}
	
	public void addData(ArrayList<Map<String, String>> list) 
	{
		// A null or empty list adds nothing and triggers no redraw.
		if (list != null && list.size() != 0) 
		{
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
		// The row id is simply the position.
		return position;
	}

	class ViewHolder 
	{
		TextView mTvTime;
		TextView mTvStatus;
		TextView mTvMoney;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if (view == null) 
		{
			holder = new ViewHolder();
			// Inflates only when there is no recycled view. The holder's three lookups then run
			// once per view rather than on every bind.
			view = inflater.inflate(R.layout.item_loan_application,	null);
			
			holder.mTvTime = (TextView) view.findViewById(R.id.item_loan_apc_tv_time);
			holder.mTvMoney = (TextView) view.findViewById(R.id.item_loan_apc_tv_money);
			holder.mTvStatus = (TextView) view.findViewById(R.id.item_loan_apc_tv_status);
			
			view.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) view.getTag();
		}
		
		Map<String, String> map = dataList.get(position);
		
		String status = map.get("status");
		String time = map.get("createTime");
		String money = map.get("amount");
		
		// Uses the same status rule as the detail screen: "1" shows completed on gray, and
		// anything else shows waiting on orange.
		if ("1".equals(status)) 
		{
			holder.mTvStatus.setText("已完成");
			holder.mTvStatus.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_btn_gray_rounded_corner));
		} 
		else 
		{
			holder.mTvStatus.setText("等待响应");
			holder.mTvStatus.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_btn_orange_rounded_corner));
		}
		
		// An empty time is cleared explicitly, because a recycled row would otherwise keep the
		// previous row's text. A non-empty time loses its last three characters, so "12:34:56"
		// shows as "12:34".
		if (TextUtils.isEmpty(time)) 
		{
			holder.mTvTime.setText("");
		} 
		else 
		{
			holder.mTvTime.setText(time.substring(0, time.length() - 3));
		}
		
		// An empty amount is also cleared on purpose, for the same recycling reason.
		if (TextUtils.isEmpty(money)) 
		{
			holder.mTvMoney.setText("");
		} 
		else 
		{
			holder.mTvMoney.setText("￥ " + money);
		}
		
		return view;
	}

}
