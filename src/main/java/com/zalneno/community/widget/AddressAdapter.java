/*
 * Shows a list of address strings as plain text rows. The list is kept by reference, so changes to
 * it appear after notifyDataSetChanged.
 */
package com.zalneno.community.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.ArrayList;

/**
 * The addresses AddressView offers under its field, one text row each.
 */
public class AddressAdapter extends BaseAdapter {
	private ArrayList<String> dataList;
	private LayoutInflater inflater;

	public AddressAdapter(Context context, ArrayList<String> data) {
		inflater = LayoutInflater.from(context);
		dataList = data;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public String getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated. A recycled row is reused, but its text view is looked up on
		// every call because no holder is kept.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_address, null);
		}
		((TextView) convertView.findViewById(R.id.item_address_tv)).setText(dataList.get(position));
		return convertView;
	}
}
