/*
 * Binds the caller's phone-group maps to item_contact_phone rows, reusing recycled row views.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.List;
import java.util.Map;

/**
 * The property's phone groups, one row each showing "groupName". The list is the caller's own, so
 * the caller refills it and calls notifyDataSetChanged.
 */
public class ContactPhoneAdapter extends BaseAdapter {
	private List<Map<String, String>> dataList;
	private LayoutInflater inflater;

	public ContactPhoneAdapter(Context context, List<Map<String, String>> data) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated; a recycled row is reused as it is.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_contact_phone, null);
		}
		// With no ViewHolder the TextView is looked up on every bind; the text is always reset so
		// a recycled row does not keep the previous group name.
		TextView name = (TextView) convertView.findViewById(R.id.item_contact_phone);
		name.setText(dataList.get(position).get("groupName"));
		return convertView;
	}
}
