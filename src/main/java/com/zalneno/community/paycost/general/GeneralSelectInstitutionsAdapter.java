/*
 * Shows a list of institution entries, each a map of strings, as rows with a name and a grouping
 * header taken from the entry's pinyin value. getView reuses row views through ViewHolder and
 * compares each row's pinyin with the row before it. The header text appears only where that value
 * changes between adjacent rows; otherwise a plain divider view is shown in its place.
 */
package com.zalneno.community.paycost.general;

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
 * 选择缴费机构adapter
 * @ClassName:   GeneralSelectInstitutionsAdapter
 */
public class GeneralSelectInstitutionsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Map<String, String>> dataList;
	private LayoutInflater inflater;


	public GeneralSelectInstitutionsAdapter(Context context, ArrayList<Map<String, String>> data) {

		// A null data list is replaced by an empty one, so getCount returns 0. Otherwise the
		// caller's own list object is kept rather than copied.
		if (context != null) {
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		if (data != null) {
			this.dataList = data;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_general_pay_select_jigou, null);
			viewHolder.mViewTop = convertView.findViewById(R.id.item_general_pay_select_jigou_view_top);
			viewHolder.mTvTop = (TextView) convertView.findViewById(R.id.item_general_pay_select_jigou_tv_top);
			viewHolder.mTvName = (TextView) convertView.findViewById(R.id.item_general_pay_select_jigou_tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> dataMap = dataList.get(position);
		String qian = "";
		// Row 0 compares against an empty string, so its header shows whenever its pinyin is
		// non-empty. For pinyin values A, A, B, the rows show header A, then a divider, then
		// header B.
		if (position != 0) {
			qian = getMapValue(dataList.get(position - 1), "educationalNamePinyin");
		}
		// This reads the raw map value rather than going through getMapValue. A missing current
		// value is null, so the check fails and the header branch is taken.
		if (qian.equals(dataMap.get("educationalNamePinyin"))) {
			viewHolder.mTvTop.setVisibility(View.GONE);
			viewHolder.mViewTop.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mTvTop.setVisibility(View.VISIBLE);
			viewHolder.mViewTop.setVisibility(View.GONE);
		}
		
		
		viewHolder.mTvTop.setText(getMapValue(dataMap, "educationalNamePinyin"));
		viewHolder.mTvName.setText(getMapValue(dataMap, "educationalName"));
		return convertView;
	}

	/**
	 * Turns a missing or empty value into an empty string, so equals and setText above never
	 * receive null.
	 */
	private String getMapValue(Map<String, String> map, String key) {
		String value = map.get(key);
		if (TextUtils.isEmpty(value)) {
			value = "";
		}
		return value;
	}

	class ViewHolder {
		TextView mTvTop, mTvName;
		View mViewTop;
	}

}
