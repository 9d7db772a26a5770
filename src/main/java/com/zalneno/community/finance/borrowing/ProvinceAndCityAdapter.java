/*
 * Shows a dropdown of plain strings, one per row in list order; setData swaps the list and
 * redraws, and a null list is ignored.
 */
package com.zalneno.community.finance.borrowing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.ArrayList;

/**
 * 下拉列表适配器：省、市、还款期数等文字
 */
public class ProvinceAndCityAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<String> dataList;

	public ProvinceAndCityAdapter(Context context, ArrayList<String> list) {
		if (context != null) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		// A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		if (list != null) {
			dataList = list;
		} else {
			dataList = new ArrayList<String>();
		}
	}

	public void setData(ArrayList<String> list) {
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
	public String getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvName;
		// Only a fresh row is inflated and its TextView stored as the tag; a recycled row reads it
		// back from there.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_loan_dropdown, null);
			tvName = (TextView) convertView.findViewById(R.id.item_loan_dropdown_tv_name);
			convertView.setTag(tvName);
		} else {
			tvName = (TextView) convertView.getTag();
		}
		tvName.setText(dataList.get(position));
		return convertView;
	}

}
