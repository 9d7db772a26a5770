/*
 * Binds investment records to list rows, each record a map read by the keys "investTime",
 * "investrName" and "investAmt". setData replaces the list and addData appends a page to it, and
 * both refresh the view. getView reuses recycled rows through ViewHolder.
 */
package com.zalneno.community.finance.personborrow;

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

public class InvestmentRecordAdapter extends BaseAdapter{
	
	private Context mContext;
	private LayoutInflater inflater;
	
	private ArrayList<Map<String,String>> dataList;
	
	class ViewHolder{
		
		TextView mTvNum;
		TextView mTvName;
		TextView mTvTime;
		TextView mTvMoney;
		
	}

	public InvestmentRecordAdapter(Context mContext,ArrayList<Map<String,String>> dataList){
		
		if(mContext != null){
			
			this.mContext = mContext;
			inflater = LayoutInflater.from(this.mContext);
			
		}

		// A null list becomes an empty one, so getCount returns 0.
		if(dataList != null){
			
			this.dataList = dataList;
			
		} else {
			
			this.dataList = new ArrayList<Map<String, String>>();
			
		}

	}
	
	public void setData(ArrayList<Map<String,String>> dataList){
		
		// Null is ignored and the current rows stay.
		if(dataList != null){
			
			this.dataList = dataList;
			notifyDataSetChanged();
			
		}
		
	}
	
	public void addData(ArrayList<Map<String,String>> dataList){
		
		if(dataList == null || dataList.size() == 0){
			
			return;
			
		}
		
		// Appends into the list object now held, which is the caller's own list when one was
		// passed in, since no copy is made.
		this.dataList.addAll(dataList);
		
		notifyDataSetChanged();
		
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
		// Row ids are simply positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder =null;
		
		if(convertView == null){
			
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_touzi_record, null);
			holder.mTvNum = (TextView) convertView.findViewById(R.id.item_touzi_record_tv_num);
			holder.mTvName = (TextView) convertView.findViewById(R.id.item_touzi_record_tv_name);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.item_touzi_record_tv_time);
			holder.mTvMoney = (TextView) convertView.findViewById(R.id.item_touzi_record_tv_money);
			
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		Map<String, String> map = dataList.get(position);
		
		// Numbers rows from 1, padded to two digits up to 9: position 0 shows "01" and position 9
		// shows "10".
		String num =(position + 1 < 10 ) ?  "0" + (position + 1) : "" + (position + 1);
		holder.mTvNum.setText(num);
		
		String time = map.get("investTime");
		
		if(!TextUtils.isEmpty(time)){
			
			// Drops the last three characters; for example, a 19-character value keeps its first
			// 16.
			holder.mTvTime.setText(time.substring(0, time.length() - 3));
			
		} else {
			
			holder.mTvTime.setText("");
			
		}
		
		String name = map.get("investrName");
		
		if(!TextUtils.isEmpty(name)){
			
			holder.mTvName.setText("投资人 - " + name);
			
		} else {
			
			holder.mTvName.setText("");
			
		}
		
		String money = map.get("investAmt");
		
		if(!TextUtils.isEmpty(money)){
			
			holder.mTvMoney.setText(money + "元");
			
		} else {
			
			holder.mTvMoney.setText("");
			
		}
		
		return convertView;
	}

}
