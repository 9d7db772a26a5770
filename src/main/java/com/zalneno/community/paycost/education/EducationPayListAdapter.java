/*
 * Binds each education fee record map to a list row showing amount, payment time and a status
 * label with colour and icon. It reads the same ArrayList instance it is given, so the activity's
 * changes show after notifyDataSetChanged. Rows are recycled through a ViewHolder stored in the
 * view tag.
 */
package com.zalneno.community.paycost.education;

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

import java.util.ArrayList;
import java.util.Map;

public class EducationPayListAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private Context mContext;
	private ArrayList<Map<String, String>> dataList;
	
	
	/**
	 * Keeps the caller's list by reference rather than copying it. A null list is replaced by an
	 * empty one, so getCount returns 0. A null context leaves inflater and mContext unset, and
	 * getView needs both.
	 */
	public EducationPayListAdapter(Context context,
			ArrayList<Map<String, String>> dataList){
		if (context != null) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		if (dataList != null) {
			this.dataList = dataList;
		}else {
			this.dataList = new ArrayList<Map<String,String>>();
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
		
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view; otherwise the holder cached
		// in its tag is reused, which avoids repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_education_pay_list, null);
			holder.mViewTop 	= convertView.findViewById(R.id.item_education_pay_view_top);
			holder.mIvTip 		= (ImageView)convertView.findViewById(R.id.item_education_pay_iv_tip);
			holder.mTvMoney 	= (TextView)convertView.findViewById(R.id.item_education_pay_tv_money);
			holder.mTvStatus 	= (TextView)convertView.findViewById(R.id.item_education_pay_tv_status);
			holder.mTvTime 		= (TextView)convertView.findViewById(R.id.item_education_pay_tv_time);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		
		
		// Hides the top view on the first row only. Both branches set visibility, because a
		// recycled view may come from either case.
		if (position == 0) {
			holder.mViewTop.setVisibility(View.GONE);
		}else {
			holder.mViewTop.setVisibility(View.VISIBLE);
		}
		Map<String, String> dataMap = dataList.get(position);
		// Skips empty values and the literal "null". The field is then cleared, since row views
		// are reused.
		if (!TextUtils.isEmpty(dataMap.get("payAmt")) &&
				!"null".equals(dataMap.get("payAmt"))) {
			holder.mTvMoney.setText("¥ " + dataMap.get("payAmt") + "元");
		} else {
			holder.mTvMoney.setText("");
		}
		if (!TextUtils.isEmpty(dataMap.get("payTime")) &&
				!"null".equals(dataMap.get("payTime"))) {
			holder.mTvTime.setText(dataMap.get("payTime"));
		} else {
			holder.mTvTime.setText("");
		}
		
		// Status codes "0" to "4" each set text, colour and icon. Any other value, including null,
		// sets nothing, so a recycled row keeps the previous row's status.
		String status = dataMap.get("payStatus");
		if ("0".equals(status)) {
			holder.mTvStatus.setText("等待缴费");
			holder.mTvStatus.setTextColor(Color.parseColor("#007eff"));
			holder.mIvTip.setImageDrawable(mContext.getResources().getDrawable(R.drawable.status_paycost_wait));
		} else if ("1".equals(status)) {
			holder.mTvStatus.setText("正在支付");
			holder.mTvStatus.setTextColor(Color.parseColor("#ff6c00"));
			holder.mIvTip.setImageDrawable(mContext.getResources().getDrawable(R.drawable.status_paycost_daijiao));
		} else if ("2".equals(status)) {
			holder.mTvStatus.setText("支付成功");
			holder.mTvStatus.setTextColor(Color.parseColor("#40cc57"));
			holder.mIvTip.setImageDrawable(mContext.getResources().getDrawable(R.drawable.status_paycost_yijiao));
		} else if ("3".equals(status)) {
			holder.mTvStatus.setText("取消支付");
			holder.mTvStatus.setTextColor(Color.parseColor("#999999"));
			holder.mIvTip.setImageDrawable(mContext.getResources().getDrawable(R.drawable.status_paycost_cancel));
		} else if ("4".equals(status)) {
			holder.mTvStatus.setText("支付失败");
			holder.mTvStatus.setTextColor(Color.parseColor("#ff0000"));
			holder.mIvTip.setImageDrawable(mContext.getResources().getDrawable(R.drawable.status_paycost_weijiao));
		}
		
		
		return convertView;
	}

	
	/**
	 * Holds the row's child views found once at inflation.
	 */
	class ViewHolder {
		View 		mViewTop;
		ImageView 	mIvTip;
		TextView 	mTvMoney;
		TextView 	mTvStatus;
		TextView 	mTvTime;
	}
}
