/*
 * List adapter for choosing a house: each row shows a community name, a building-unit-floor-room
 * line and a house icon whose colour follows the status. Rows come from a list of string maps held
 * by reference, and getView recycles rows through a ViewHolder tag.
 */
package com.zalneno.community.finance.borrowing;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 选房产适配器
 *
 */
public class HouseAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<Map<String,String>> dataList;

	public HouseAdapter(Context context,ArrayList<Map<String,String>> data) {
		if(context!=null){
			mContext=context;
			inflater = LayoutInflater.from(mContext);
		}

		// A null list becomes an empty one, so getCount returns 0.
		if(data!=null){
			dataList=data;
		}else{
			dataList=new ArrayList<Map<String,String>>();
		}

	}

	public void setData(ArrayList<Map<String,String>> data){
		if(data!=null){
			// A different list causes the old list object to be cleared first, which also empties
			// it for any caller still holding it; null changes nothing.
			if(data!=dataList){
				dataList.clear();
			}
			dataList=data;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Map<String,String> getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView = inflater.inflate(R.layout.item_house_info, null);
			holder.mTvName=(TextView) convertView.findViewById(R.id.item_house_info_tv_comm_name);
			holder.mTvNo=(TextView) convertView.findViewById(R.id.item_house_info_tv_no);
			holder.mIvStatus=(ImageView) convertView.findViewById(R.id.item_house_info_iv_status);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		Map<String, String> map=dataList.get(position);
		
		String name=map.get("commName");
		if(!TextUtils.isEmpty(name)){
			holder.mTvName.setText(name);
		}else{
			holder.mTvName.setText("");
		}
		
		// Missing keys appear as the text null, and the dashes make the string non-empty, so the
		// check below always passes.
		String info=map.get("floorNo")+"—"+map.get("unitNo")+"—"+map.get("floorNum")+"—"+map.get("roomNo");
		if(!TextUtils.isEmpty(info)){
			holder.mTvNo.setText(info);
		}
		
		String status=map.get("status");
		// Only the exact status 已审核 selects the orange icon; any other value, null included, gets
		// gray.
		if("已审核".equals(status)){
			holder.mIvStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.orange_house));
		}else{
			holder.mIvStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gray_house));
		}
		
		return convertView;
	}

	class ViewHolder{
		TextView  mTvName;
		TextView  mTvNo;
		ImageView mIvStatus;
	}
}
