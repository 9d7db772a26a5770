/*
 * Binds the caller's address maps to item_address_list rows, recycling row views through a
 * ViewHolder kept in each view's tag.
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
 * The user's delivery addresses: name, mobile and address of each. The list is the caller's own,
 * so the caller refills it and calls notifyDataSetChanged.
 */
public class AddressAdapter extends BaseAdapter {
	private ArrayList<Map<String, String>> dataList;
	private LayoutInflater inflater;

	public AddressAdapter(Context context, ArrayList<Map<String, String>> data) {
		inflater = LayoutInflater.from(context);
		dataList = data;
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
		// The row position serves as the id, so ids do not stay with an address when the list is
		// refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its three TextViews looked up once, then stored as the view's
		// tag so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_address_list, null);
			holder.mTvName = (TextView) convertView.findViewById(R.id.item_address_list_tv_name);
			holder.mTvPhone = (TextView) convertView.findViewById(R.id.item_address_list_tv_tel);
			holder.mTvAddress = (TextView) convertView.findViewById(R.id.item_address_list_tv_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three fields are set on every call because a recycled row still shows the previous
		// item's text; a missing key sets null, which shows as empty.
		Map<String, String> dataMap = dataList.get(position);
		holder.mTvName.setText(dataMap.get("name"));
		holder.mTvPhone.setText(dataMap.get("mobile"));
		holder.mTvAddress.setText(dataMap.get("address"));
		return convertView;
	}

	class ViewHolder {
		TextView mTvName;
		TextView mTvPhone;
		TextView mTvAddress;
	}
}
