/*
 * Shows saved addresses, one row per map, with name, mobile and address plus edit and delete
 * buttons. The adapter never changes the list itself. Both buttons post a message to the Handler
 * with the row position in arg1: what -111 for edit and -222 for delete. The Handler's owner acts
 * on it. A null data list becomes an empty one.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.ArrayList;
import java.util.Map;

public class MyAddressAdapter extends BaseAdapter{
	private ArrayList<Map<String, String>> dataList;
	private Context mContext;
	private LayoutInflater inflater;
	private Handler mHandler;
	
	public MyAddressAdapter(Context context , ArrayList<Map<String, String>> data, Handler handler){
		if(context != null){
			mContext = context;
			// The inflater is created only when a context is given, and getView relies on it to
			// inflate new rows.
			inflater = LayoutInflater.from(mContext);
		}
		
		if(data != null){
			dataList = data;
		}else{
			dataList = new ArrayList<Map<String,String>>();
		}
		mHandler = handler;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_address_item,null);
			holder.mTvName = (TextView) convertView.findViewById(R.id.my_address_tv_name);
			holder.mTvPhone = (TextView) convertView.findViewById(R.id.my_address_tv_tel);
			holder.mTvAddress = (TextView) convertView.findViewById(R.id.my_address_tv_address);
			holder.mTvBianji = (TextView) convertView.findViewById(R.id.my_address_tv_bianji);
			holder.mTvDelete = (TextView) convertView.findViewById(R.id.my_address_tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The map for the position is read directly, so each key lookup below runs against the
		// row's own data.
		Map<String, String> dataMap = dataList.get(position);
		// Empty fields clear their view, so a recycled row shows none of the previous row's text.
		if(!TextUtils.isEmpty(dataMap.get("name"))){
			holder.mTvName.setText(dataMap.get("name"));
		}else{
			holder.mTvName.setText("");
		}
		if(!TextUtils.isEmpty(dataMap.get("mobile"))){
			holder.mTvPhone.setText(dataMap.get("mobile"));
		}else{
			holder.mTvPhone.setText("");
		}
		if(!TextUtils.isEmpty(dataMap.get("address"))){
			holder.mTvAddress.setText(dataMap.get("address"));
		}else{
			holder.mTvAddress.setText("");
		}
		
		
		
		// The listener is set again on every bind, so a recycled row reports its current position,
		// not the one it was first built for.
		holder.mTvBianji.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a Handler, an edit tap does nothing.
				if (mHandler!=null) {
					Message msg = new Message();
					msg.what = -111;
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				}
				
			}
		});
		
		holder.mTvDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The delete message carries what -222 and the row position in arg1; the receiver
				// decides how to remove the entry.
				Message msg = new Message();
				msg.what = -222;
				msg.arg1 = position;
				mHandler.sendMessage(msg);
				
			}
		});
		return convertView;
	}

	class ViewHolder{
		TextView mTvName;
		TextView mTvPhone;
		TextView mTvAddress;
		
		TextView mTvBianji;
		TextView mTvDelete;
	}
}
