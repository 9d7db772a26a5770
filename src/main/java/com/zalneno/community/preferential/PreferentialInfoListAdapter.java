/*
 * Binds a list of string maps, one per promotion, to rows of a list view, and reuses inflated rows
 * through a ViewHolder stored in each row's tag. Callers replace the data with setData or append
 * to it with addData, and both trigger a redraw. getView then reads fixed keys from the map at
 * that position and picks one of two row styles from the infoSource value.
 */
package com.zalneno.community.preferential;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class PreferentialInfoListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Never null after construction, because the constructor substitutes an empty list and setData
	 * ignores null.
	 */
	private ArrayList<Map<String, String>> dataList;
	
	public PreferentialInfoListAdapter(Context mContext, ArrayList<Map<String, String>> dataList) {
		if(mContext != null) {
			this.mContext = mContext;
			inflater = LayoutInflater.from(this.mContext);
		}
		if(dataList != null) {
			this.dataList = dataList;
		} else {
			this.dataList = new ArrayList<Map<String,String>>();
		}
	}
	
	/**
	 * Swaps in the given list. When it differs from the held one, the old list is first cleared in
	 * place, so a caller still holding that old list sees it emptied.
	 */
	public void setData(ArrayList<Map<String, String>> dataList){
		if(dataList != null){
			if(this.dataList != dataList) {
				this.dataList.clear();
			}
			this.dataList = dataList;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends in place to the held list, which may be the very list a caller passed in. Null or
	 * empty input leaves the list unchanged and skips the redraw.
	 */
	public void addData(ArrayList<Map<String, String>> dataList){
		if(dataList != null && dataList.size() != 0){
			this.dataList.addAll(dataList);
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
		// The position doubles as the id, so ids do not stay fixed across setData or addData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views are looked up only once. Recycled rows carry
		// their holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_preferential_info,null);
			holder.mIvBg = (ImageView) convertView.findViewById(R.id.item_preferential_info_iv_bg);
			holder.mTvName =  (TextView) convertView.findViewById(R.id.item_preferential_info_tv_name);
			holder.mTvTime =  (TextView) convertView.findViewById(R.id.item_preferential_info_tv_time);
			holder.mTvContent =  (TextView) convertView.findViewById(R.id.item_preferential_info_tv_content);
			holder.mTvCount = (TextView) convertView.findViewById(R.id.item_preferential_info_tv_count);
			holder.mTvStatus =  (TextView) convertView.findViewById(R.id.item_preferential_info_tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = dataList.get(position);
		String type = map.get("infoSource");
		String status = map.get("status");
		String count = map.get("counter");
		String name = map.get("shopName");
		String time = Utils.setBeginTimeAndEndTime(map.get("beginTime"), map.get("endTime"));
		String imagePath = map.get("image1");
		String content = map.get("infoContent");
		// Status "0" shows not started, "1" shows in progress, and any other non-empty value shows
		// ended, so "2" and "9" both read as ended. An empty status clears the text left over from
		// a recycled row.
		if(TextUtils.isEmpty(status)){
			holder.mTvStatus.setText("");
		} else {
			if("0".equals(status)){
				holder.mTvStatus.setText("未开始");
			} else if("1".equals(status)){
				holder.mTvStatus.setText("正在进行");
			} else {
				holder.mTvStatus.setText("已结束");
			}
		}
		// The click-count label is always set, and the number is appended only when present.
		if(TextUtils.isEmpty(count)){
			holder.mTvCount.setText("点击数 : ");
		} else {
			holder.mTvCount.setText("点击数 : "+count);
		}
		if(TextUtils.isEmpty(name)){
			holder.mTvName.setText("");
		}else {
			holder.mTvName.setText(name);
		}
		if(TextUtils.isEmpty(time)){
			holder.mTvTime.setText("");
		}else {
			holder.mTvTime.setText(time);
		}
		// Each branch sets both backgrounds, both visibilities and the text or image, so a
		// recycled row never keeps the look of the other style. infoSource "1" gives a text card,
		// and anything else, including null, gives an image card.
		if("1".equals(type)){
			holder.mTvStatus.setBackgroundColor(Color.parseColor("#ff6c00"));
			holder.mTvCount.setBackgroundColor(Color.parseColor("#ff6c00"));
			holder.mTvContent.setVisibility(View.VISIBLE);
			holder.mIvBg.setVisibility(View.GONE);
			if(TextUtils.isEmpty(content)){
				holder.mTvContent.setText("");
			} else {
				holder.mTvContent.setText(content);
			}
		} else {
			holder.mTvStatus.setBackgroundColor(Color.parseColor("#aa000000"));
			holder.mTvCount.setBackgroundColor(Color.parseColor("#aa000000"));
			holder.mTvContent.setVisibility(View.GONE);
			holder.mIvBg.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(imagePath)){
				ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL+imagePath, holder.mIvBg);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.mIvBg);
				holder.mIvBg.setImageDrawable(null);
			}
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView mIvBg;
		TextView mTvName;
		TextView mTvTime;
		TextView mTvContent;
		TextView mTvCount;
		TextView mTvStatus;
	}

}
