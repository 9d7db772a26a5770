/*
 * Shows a list of community maps, each with a checkbox, and tracks at most one choice.
 * mSelectArray holds the checked state for each position and is seeded from the commNo in preMap.
 * chechBoxArray keeps the most recently bound checkbox for each position so that checking one row
 * can uncheck the others. getSelectList returns the maps whose flags are set.
 */
package com.zalneno.community.selectcomm;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.ArrayList;
import java.util.Map;

public class SelectCommAdapter extends BaseAdapter {
	private ArrayList<Map<String, String>> dataList;

	private Context mContext;
	private LayoutInflater inflater;

	private boolean[] mSelectArray;
	private CheckBox[] chechBoxArray;

	public SelectCommAdapter(Context context,
			ArrayList<Map<String, String>> list, Map<String, String> preMap) {
		if (context != null) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		// A null list becomes an empty one, so both arrays are sized zero and every method still
		// works.
		if (list != null) {
			dataList = list;
		} else {
			dataList = new ArrayList<Map<String, String>>();
		}

		chechBoxArray = new CheckBox[dataList.size()];
		mSelectArray = new boolean[dataList.size()];
		
		// Only the first row whose commNo equals the preselected one is marked.
		if(preMap != null && !TextUtils.isEmpty(preMap.get("commNo"))){
			String commNo = preMap.get("commNo");
			for(int i = 0; i < dataList.size(); i++){ 
				if (commNo.equals(dataList.get(i).get("commNo"))) {
					mSelectArray[i] = true;
					break;
				}
			}
		}
	}

	/**
	 * Collects the checked rows in list order.
	 */
	public ArrayList<Map<String, String>> getSelectList() {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < mSelectArray.length; i++) {
			if (mSelectArray[i]) {
				list.add(dataList.get(i));
			}
		}
		return list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every bind and convertView is never reused, so each position's
		// checkbox is replaced by the latest one bound.
		convertView = inflater.inflate(R.layout.item_select_city_comm, null);

		CheckBox mCbLeft = (CheckBox) convertView.findViewById(R.id.item_select_comm_cb_left);
		TextView mTvName = (TextView) convertView.findViewById(R.id.item_select_comm_tv_name);
		TextView mTvAddress = (TextView) convertView.findViewById(R.id.item_select_comm_tv_address);

		Map<String, String> commMap = dataList.get(position);
		String commName = commMap.get("commName");
		if (!TextUtils.isEmpty(commName)) {
			mTvName.setText(commName);
		}
		StringBuffer address = new StringBuffer();
		String province = commMap.get("province");
		// For these province values the province part is dropped, so the address starts from the
		// city field.
		if ("北京市".equals(province) || "天津市".equals(province) || "上海市".equals(province) || "重庆市".equals(province) || "香港".equals(province) || "澳门".equals(province)) {
			province = "";
		}
		String city = commMap.get("city");
		if ("澳门特别行政区".equals(city)) {
			city = "";
		}
		String region = commMap.get("region");
		String detailAddress = commMap.get("address");
		if (!TextUtils.isEmpty(province)) {
			address.append(province);
		}
		if (!TextUtils.isEmpty(city)) {
			address.append(city);
		}
		if (!TextUtils.isEmpty(region)) {
			address.append(region);
		}
		if (!TextUtils.isEmpty(detailAddress)) {
			address.append(detailAddress);
		}
		// The address TextView keeps its layout text when every part is empty.
		if (!TextUtils.isEmpty(address)) {
			mTvAddress.setText(address);
		}

		// The state is set before the listener is attached, so binding a row does not fire the
		// listener.
		mCbLeft.setChecked(mSelectArray[position]);
		chechBoxArray[position] = mCbLeft;
		// 单选：选中一项时取消其他所有项
		mCbLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					for (CheckBox cb : chechBoxArray) {
						if(cb !=null){
							cb.setChecked(false);
						}
					}
					for (int i = 0; i < mSelectArray.length; i++) {
						mSelectArray[i] = false;
					}
					chechBoxArray[position].setChecked(true);
					mSelectArray[position] = true;
				} else {
					// Unchecking a row clears only its own flag, so the list can end up with no
					// selection.
					chechBoxArray[position].setChecked(false);
					mSelectArray[position] = false;
				}
			}
		});
		return convertView;
	}
}
