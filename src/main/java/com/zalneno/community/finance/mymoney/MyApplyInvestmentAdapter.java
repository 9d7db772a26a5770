/*
 * Renders the user's investments as list rows built from string maps. Data enters through the
 * constructor, setData or addData, and each change notifies the list to redraw. getView reuses
 * rows through ViewHolder and writes every text field, blanking it when the value is missing so a
 * recycled row does not keep old text. The "status" value chooses between a fixed icon for 4 and 5
 * and a progress widget for every other value.
 */
package com.zalneno.community.finance.mymoney;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.widget.TasksCompletedView;

import java.util.ArrayList;
import java.util.Map;

/** 
 * 理财--我的-投资
 */
public class MyApplyInvestmentAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Never null after construction, because a null argument is replaced by an empty list.
	 */
	private ArrayList<Map<String, String>> dataList;
	
	public MyApplyInvestmentAdapter(Context context,ArrayList<Map<String, String>> dataList){
		if(context != null){
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		if(dataList != null){
			this.dataList = dataList;
		}else{
			this.dataList = new ArrayList<Map<String,String>>();
		}
	}
	/**
	 * 设置数据
	 * @param dataList
	 */
	public void setData(ArrayList<Map<String, String>> dataList){
		if(dataList != null){
			// Clears the list held so far, then adopts the caller's list as the backing data. A
			// null argument is ignored.
			this.dataList.clear();
			this.dataList = dataList;
			notifyDataSetChanged();
		}
	}
	/**
	 * 添加数据
	 * @param dataList
	 */
	public void addData(ArrayList<Map<String, String>> dataList){
		// Only a non-empty page is appended and triggers a redraw.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row's child views are looked up once at inflation and cached in the tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_my_apply_investment, null);
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.item_my_apply_investment_tv_title);
			holder.mTvLevel = (TextView) convertView.findViewById(R.id.item_my_apply_investment_tv_level);			
			holder.mTvPercent = (TextView) convertView.findViewById(R.id.item_my_apply_investment_tv_percentage);	
			holder.mTvMonth = (TextView) convertView.findViewById(R.id.item_my_apply_investment_tv_month);	
			holder.mTvTouziMoney = (TextView) convertView.findViewById(R.id.item_my_apply_investment_tv_touzimoney);
			holder.mIvIcon = (ImageView) convertView.findViewById(R.id.item_my_apply_investment_iv_icon);
			holder.mTcvGo = (TasksCompletedView) convertView.findViewById(R.id.item_my_apply_investment_tcv_go);	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}	
		
		Map<String, String> lmData = dataList.get(position);
		String title = lmData.get("title");
		if(!TextUtils.isEmpty(title)){
			holder.mTvTitle.setText(title);
		}else{
			holder.mTvTitle.setText("");
		}
		String level = lmData.get("creditLevel");
		if(!TextUtils.isEmpty(level)){
			holder.mTvLevel.setText(level);
		}else{
			holder.mTvLevel.setText("");
		}
		String percentage = lmData.get("yearRate");
		if(!TextUtils.isEmpty(percentage)){
			// yearRate is read as a fraction and scaled by 100 as a float, so "0.5" shows "50.0%".
			// The float's own string form decides how many decimals appear.
			float f = Float.parseFloat(percentage);
			holder.mTvPercent.setText(f*100+"%");
		}else{
			holder.mTvPercent.setText("");
		}
		String month = lmData.get("refundNum");
		if(!TextUtils.isEmpty(month)){
			holder.mTvMonth.setText(month);
		}else{
			holder.mTvMonth.setText("");
		}
		String touziMoney = lmData.get("investAmt");
		if(!TextUtils.isEmpty(touziMoney)){
			// The amount gets a trailing unit, so "1000" shows "1000 元".
			holder.mTvTouziMoney.setText(touziMoney+" 元");
		}else{
			holder.mTvTouziMoney.setText("");
		}
		String status = lmData.get("status");
		// Statuses 5 and 4 show an icon and hide the progress widget. Any other value, null
		// included, shows progress taken from "percent".
		if("5".equals(status)){
			holder.mIvIcon.setVisibility(View.VISIBLE);
			holder.mTcvGo.setVisibility(View.GONE);
			holder.mIvIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.manbiao));
		}else if("4".equals(status)){
			holder.mIvIcon.setVisibility(View.VISIBLE);
			holder.mTcvGo.setVisibility(View.GONE);
			holder.mIvIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.liubiao));
		}else{
			holder.mIvIcon.setVisibility(View.GONE);
			holder.mTcvGo.setVisibility(View.VISIBLE);
			String per = lmData.get("percent");
			if(!TextUtils.isEmpty(per)){
				holder.mTcvGo.setProgress(Integer.parseInt(per));
			}else{
				// A missing percent resets progress to 0, so a recycled row does not keep the
				// previous item's value.
				holder.mTcvGo.setProgress(0);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView mTvTitle;
		TextView mTvLevel;
		TextView mTvPercent;
		TextView mTvMonth;
		TextView mTvTouziMoney;
		ImageView mIvIcon;
		TasksCompletedView mTcvGo;
	}
	
	}
