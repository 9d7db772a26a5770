/*
 * Turns each record map in the list shared with the activity into a row showing the institution
 * name, the keyword and one of two status labels. Views are reused through a ViewHolder stored in
 * each view's tag.
 */
package com.zalneno.community.paycost.general;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 缴费记录列表adapter
 */
public class GeneralHistoryRecordListAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<Map<String, String>> dataList;
	private LayoutInflater inflater;
	
	
	/**
	 * Keeps the caller's list reference rather than a copy, so the activity's in-place changes
	 * appear after notifyDataSetChanged. A null list becomes an empty one, and a null context
	 * leaves the inflater unset.
	 */
	public GeneralHistoryRecordListAdapter(Context moContext,
			ArrayList<Map<String, String>> dataList) {
		super();
		if (moContext != null) {
			this.mContext = moContext;
			this.inflater = LayoutInflater.from(mContext);
		}
		if (dataList != null) {
			this.dataList = dataList;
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
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and looks up the child views only for new rows; recycled rows get their holder
		// back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_general_history_record_list, null);
			holder.mViewTop = convertView.findViewById(R.id.item_history_record_view_top);
			holder.mTvName = (TextView) convertView.findViewById(R.id.item_history_record_tv_top);
			holder.mTvKey = (TextView) convertView.findViewById(R.id.item_history_record_tv_bottom);
			holder.mTvYes = (TextView) convertView.findViewById(R.id.item_history_record_tv_yes);
			holder.mTvNo = (TextView) convertView.findViewById(R.id.item_history_record_tv_no);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The top view is hidden only on the first row. Both branches set visibility because a
		// recycled view may keep the previous row's state.
		if(position == 0){
			holder.mViewTop.setVisibility(View.GONE);
		}else{
			holder.mViewTop.setVisibility(View.VISIBLE);
		}
		
		Map<String, String> dataMap = dataList.get(position);
		// Blank values are set to "" explicitly so a recycled row does not keep old text.
		if(!Utils.isStrEmpty(dataMap.get("educationalName"))){
			holder.mTvName.setText(dataMap.get("educationalName"));
		}else{
			holder.mTvName.setText("");
		}
		if(!Utils.isStrEmpty(dataMap.get("keyword"))){
			holder.mTvKey.setText(dataMap.get("keyword"));
		}else{
			holder.mTvKey.setText("");
		}
		// "isPay" equal to "0" shows mTvYes; any other value, including a missing one, shows
		// mTvNo.
		if("0".equals(dataMap.get("isPay"))){
			holder.mTvYes.setVisibility(View.VISIBLE);
			holder.mTvNo.setVisibility(View.GONE);
		}else{
			holder.mTvYes.setVisibility(View.GONE);
			holder.mTvNo.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder{
		View mViewTop;
		TextView mTvName;
		TextView mTvKey;
		TextView mTvYes;
		TextView mTvNo;
	}

	
	
}
