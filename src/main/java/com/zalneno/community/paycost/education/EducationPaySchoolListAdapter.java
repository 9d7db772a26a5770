/*
 * Binds the activity's list of school maps to rows showing each school name, with a district
 * heading above it. The heading and its divider are shown only when a row's district differs from
 * the previous row's, so consecutive schools in the same district appear grouped under one
 * heading. The list object passed in is kept and read directly, so the activity's later changes
 * appear after notifyDataSetChanged.
 */
package com.zalneno.community.paycost.education;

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
 * Description: 学生缴费学校列表
 */
public class EducationPaySchoolListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> dataList;

	public EducationPaySchoolListAdapter(Context mContext,
			ArrayList<Map<String, String>> dataList) {
		if (mContext != null) {
			this.mContext = mContext;
			inflater = LayoutInflater.from(this.mContext);
		}

		// A null list is replaced by an empty one, so getCount returns 0 rather than failing.
		if (dataList != null) {
			this.dataList = dataList;
		} else {
			this.dataList = new ArrayList<Map<String, String>>();
		}
	}

	@Override
	public int getCount() {
		return this.dataList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// New rows are inflated once and their views are cached in a ViewHolder tag; recycled rows
		// reuse that holder instead of searching the views again.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_education_pay_school,
					null);

			mHolder.mViewTop = convertView.findViewById(R.id.item_education_pay_school_view_top);
			mHolder.mTvTop = (TextView) convertView.findViewById(R.id.item_education_pay_school_tv_top);
			mHolder.mTvName = (TextView) convertView.findViewById(R.id.item_education_pay_school_tv_name);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> dataMap = this.dataList.get(position);
		String qianQuyu = "";
		// Row 0 has no previous row, so it compares against "".
		if(position!=0){
			qianQuyu = getMapValue(this.dataList.get(position-1), "districtName");
		}
		// The previous district, normalised by getMapValue, is compared with the current raw
		// value. For example, districts A, A, B show headings only on rows 0 and 2.
		if(qianQuyu.equals(dataMap.get("districtName"))){
			mHolder.mTvTop.setVisibility(View.GONE);
			mHolder.mViewTop.setVisibility(View.GONE);
		}else{
			mHolder.mTvTop.setVisibility(View.VISIBLE);
			mHolder.mViewTop.setVisibility(View.VISIBLE);
		}

		// The heading text is set even when it is hidden, so a recycled row shows the correct
		// district once it becomes visible.
		mHolder.mTvTop.setText(getMapValue(dataMap, "districtName"));
		mHolder.mTvName.setText(getMapValue(dataMap, "educationalName"));

		return convertView;
	}

	/**
	 * Returns "" in place of a missing or empty value, so setText and the comparison above never
	 * receive null from this method.
	 */
	private String getMapValue(Map<String, String> dataMap, String key) {
		String temp = dataMap.get(key);
		if (TextUtils.isEmpty(temp)) {
			temp = "";
		}
		return temp;
	}

	class ViewHolder {
		View mViewTop;
		TextView mTvTop;
		TextView mTvName;
	}

}
