/*
 * Binds a list of maps to item_my_pay_ticket_detail rows, one TextView each, reusing recycled rows
 * through a ViewHolder stored in the view's tag.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Adapter for the institutions a pay ticket can be used at; each row shows "shopName".
 */
public class MyPayTicketDetailAdapter extends BaseAdapter{

	private ArrayList<Map<String, String>> dataList;
	private LayoutInflater inflater;

	public MyPayTicketDetailAdapter(Context context,
			ArrayList<Map<String, String>> list) {
		inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount returns 0 instead of throwing; a non-null
		// list is kept by reference, so the caller's later changes show after
		// notifyDataSetChanged.
		if (list != null) {
			this.dataList = list;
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

	class ViewHolder {
		TextView mTvName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_my_pay_ticket_detail, null);
			holder.mTvName = (TextView) convertView.findViewById(R.id.item_my_pay_ticket_detail_tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind so recycled rows are overwritten; a map without "shopName" sets null,
		// leaving the row blank.
		holder.mTvName.setText(dataList.get(position).get("shopName"));
		return convertView;
	}

}
