/*
 * Feeds a list view with one row per record map, showing its consumeAmt, an optional consumeTimes
 * count and its submitTime. The caller passes the list at construction and may swap it through
 * update, which redraws the list. getView recycles rows and caches their three text views in a
 * Holder, so setData only writes values.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.List;
import java.util.Map;

public class ConsumeRecordAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Row data read directly by getCount, getItem and setData, so it must not be null.
	 */
	private List<Map<String, String>> mMapList;
	
	public ConsumeRecordAdapter(Context mCtx, List<Map<String, String>> mMapList){
		this.context = mCtx;
		this.mMapList = mMapList;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Keeps the given list by reference, then asks the list view to rebind its visible rows.
	 */
	public void update(List<Map<String, String>> mMapList){
		this.mMapList = mMapList;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return mMapList.size();
	}
	public Object getItem(int position) {
		return mMapList.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Holder holder;
		// A new row is inflated only when no recycled view is offered; otherwise the Holder stored
		// as its tag is reused.
		if(convertView == null){
			view = mInflater.inflate(R.layout.item_consume_record, null);
			holder = new Holder();
			holder.consumePriceTv = (TextView) view.findViewById(R.id.consume_price_tv);
			holder.consumeNumTv = (TextView) view.findViewById(R.id.consume_num_tv);
			holder.consumeTimeTv = (TextView) view.findViewById(R.id.consume_time_tv);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (Holder) view.getTag();
		}
				
		setData(holder, position);
		
		return view;
	}
	
	private void setData(Holder holder, int position) {
		Map<String, String> mMap = mMapList.get(position);
		holder.consumePriceTv.setText(mMap.get("consumeAmt"));
		// A cardsFeeStatus of "0" hides the count. Any other value, including a missing key, shows
		// consumeTimes wrapped as （N次）.
		if("0".equals(mMap.get("cardsFeeStatus"))){
			holder.consumeNumTv.setVisibility(View.GONE);
		}else{
			holder.consumeNumTv.setVisibility(View.VISIBLE);
			holder.consumeNumTv.setText("（" + mMap.get("consumeTimes") + "次）");
		}
		holder.consumeTimeTv.setText(mMap.get("submitTime"));
	}
	
	class Holder{
		TextView consumePriceTv;
		TextView consumeNumTv;
		TextView consumeTimeTv;
	}
}
