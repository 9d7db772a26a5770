/*
 * Shows one dropdown whose rows are string maps, with type picking which entry of a row is drawn;
 * setData swaps in a new list and redraws, while a null list leaves the current one.
 */
package com.zalneno.community.finance;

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
 * 贷款申请下拉列表适配器。type: 1证件类型、2贷款用途(name)，3省、4市、5区县(名称-编号)，6小区(commName)
 */
public class LoanAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> dataList;
	private String type;

	public LoanAdapter(Context context, ArrayList<Map<String, String>> list, String type) {
		if (context != null) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		if (list != null) {
			dataList = list;
		} else {
			dataList = new ArrayList<Map<String, String>>();
		}
		this.type = type;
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
			// A recycled row carries its TextView as its tag, so the lookup is done only once per
			// row view.
			tvName = (TextView) convertView.getTag();
		}

		Map<String, String> map = dataList.get(position);
		String name = "";
		// Any other type, including null, uses the key branch below.
		if ("1".equals(type) || "2".equals(type)) {
			name = map.get("name");
		} else if ("6".equals(type)) {
			name = map.get("commName");
		} else {
			// 省市区：名称为键，跳过市所属的"PROVINCE"
			for (String key : map.keySet()) {
				if (!"PROVINCE".equals(key)) {
					// The name is the first key other than PROVINCE; if a row held two such keys,
					// which one shows would depend on the map's iteration order.
					name = key;
					break;
				}
			}
		}
		// A row without the wanted key, e.g. a type 6 row lacking commName, shows blank rather
		// than null.
		tvName.setText(name == null ? "" : name);
		return convertView;
	}

}
