/*
 * Binds a list of maps to row views. Each row shows labelled "year" and "period" text, hides its
 * top view on the first row only, and picks the left indicator drawable from whether "flag" equals
 * "1". Looked-up views are cached in a ViewHolder stored as the row's tag. The caller's list is
 * kept by reference, so the caller changes it and calls notifyDataSetChanged to refresh the rows.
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

public class GeneralFastSelectTimeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private ArrayList<Map<String,String>> dataList;
	
	public GeneralFastSelectTimeAdapter(Context context,ArrayList<Map<String,String>> data) {
		if (null != context)
		{
			mContext = context;

			inflater = LayoutInflater.from(mContext);

		}
		// A null list is replaced by a private empty list, so getCount returns 0. Otherwise the
		// caller's list is shared, not copied.
		if (null != data)
		{
			dataList = data;
		}else{
			dataList = new ArrayList<Map<String,String>>();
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
		// The row position itself serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no view to recycle, and its child lookups are
		// stored in the tag. A recycled row reuses the holder it already has.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_general_fast_select_time,
					null);
			holder.mViewTop = convertView.findViewById(R.id.item_general_fast_select_time_view_top);
			holder.mViewLeft = convertView.findViewById(R.id.item_general_fast_select_time_view_left);
			holder.mTvTop = (TextView)convertView.findViewById(R.id.item_general_fast_select_time_tv_top);
			holder.mTvBottom = (TextView)convertView.findViewById(R.id.item_general_fast_select_time_tv_bottom);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the visibility, because a recycled view keeps whatever state it was
		// last given.
		if(position == 0){
			holder.mViewTop.setVisibility(View.GONE);
		}else{
			holder.mViewTop.setVisibility(View.VISIBLE);
		}
		
		Map<String, String> dataMap = dataList.get(position);
		
		// When Utils.isStrEmpty reports the value as empty, only the label is shown.
		if(Utils.isStrEmpty(dataMap.get("year"))){
			holder.mTvTop.setText("缴费年度：");
		}else{
			holder.mTvTop.setText("缴费年度：" + dataMap.get("year"));
		}
		if(Utils.isStrEmpty(dataMap.get("period"))){
			holder.mTvBottom.setText("缴费时段：");
		}else{
			holder.mTvBottom.setText("缴费时段：" + dataMap.get("period"));
		}
		// Any value other than "1", including a missing flag, shows the unchecked drawable. Both
		// cases are set because rows are recycled.
		if("1".equals(dataMap.get("flag"))){
			//选中状态
			holder.mViewLeft.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.address_btn_checked_true));
		}else{
			holder.mViewLeft.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.address_btn_checked_false));
		}
		return convertView;
	}
	
	class ViewHolder {
		View mViewTop;
		View mViewLeft;
		TextView mTvTop;
		TextView mTvBottom;
	}
}
