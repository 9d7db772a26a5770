/*
 * Shows a dropdown of constant rows, each a map of one code to its name; setData replaces the list
 * and redraws, ignoring null, and rows use the same item layout as the loan dropdown.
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
import java.util.Map;

/**
 * 基础常量下拉列表适配器：每行一个"编号-名称"，显示名称
 */
public class BasicConstsAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> dataList;

	public BasicConstsAdapter(Context context, ArrayList<Map<String, String>> list) {
		if (context != null) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		// A null list becomes an empty one, so getCount returns 0 rather than failing.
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
		TextView tvName;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_loan_dropdown, null);
			tvName = (TextView) convertView.findViewById(R.id.item_loan_dropdown_tv_name);
			convertView.setTag(tvName);
		} else {
			tvName = (TextView) convertView.getTag();
		}
		// 每行只有一项，显示其名称
		Map<String, String> map = dataList.get(position);
		// Shows the first value the map yields, which is the name only because a row holds a
		// single entry; a row with several entries shows whichever value iteration meets first,
		// and an empty map shows blank.
		tvName.setText(map.isEmpty() ? "" : map.values().iterator().next());
		return convertView;
	}

}
