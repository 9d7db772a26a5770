/*
 * Renders a list of the user's loan applications, with each row built from a map of string fields.
 * Rows come in through the constructor, are replaced by setData or are extended by a page through
 * addData, and each change notifies the list so getView runs again. getView reuses row views
 * through ViewHolder and drives each row from its "status" value. Status 3 shows a progress area
 * instead of the status icon, and each known status picks its own icon and time field.
 */
package com.zalneno.community.finance.mymoney;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.TasksCompletedView;

import java.util.ArrayList;
import java.util.Map;

/** 
 * 理财--我的-申请借款
 */
public class MyApplyBorrowAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Never null after construction, because a null list argument is replaced by a new empty list,
	 * so getCount can always call size().
	 */
	private ArrayList<Map<String, String>> dataList;
	
	public MyApplyBorrowAdapter(Context context,ArrayList<Map<String, String>> list){
		if(context != null){
			this.mContext = context;
			// The inflater is built once here and reused for every new row that getView inflates.
			inflater = LayoutInflater.from(mContext);
		}
		if(list != null){
			this.dataList = list;
		}else{
			this.dataList = new ArrayList<Map<String,String>>();
		}
	}
	/**
	 * 设置数据
	 * @param list
	 */
	public void setData(ArrayList<Map<String, String>> list){
		if(list != null){
			// The list held so far is emptied before the field is pointed at the caller's list,
			// and a null argument leaves both the data and the view unchanged.
			this.dataList.clear();
			this.dataList = list;
			notifyDataSetChanged();
		}
	}
	/**
	 * 添加数据
	 * @param list
	 */
	public void addData(ArrayList<Map<String, String>> list){
		// A null or empty page is ignored, so a load that returns nothing triggers no redraw.
		if(list != null && list.size() != 0){
			this.dataList.addAll(list);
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
		// The position doubles as the id, so an id names a slot in the list rather than a
		// particular record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only when a row is first inflated, and the holder is stored as
		// the view's tag so a recycled row skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_my_apply_borrow, null);
			holder.mTvLoanName = (TextView) convertView.findViewById(R.id.item_my_apply_borrow_tv_name);
			holder.mTvLoanMoney = (TextView) convertView.findViewById(R.id.item_my_apply_borrow_tv_money);			
			holder.mTvLoanTime = (TextView) convertView.findViewById(R.id.item_my_apply_borrow_tv_time);			
			holder.mIvLoanIcon = (ImageView) convertView.findViewById(R.id.item_my_apply_borrow_iv_status);			
			holder.mRlProgress = (RelativeLayout) convertView.findViewById(R.id.item_my_apply_borrow_rl_progress);			
			holder.mTcvProgress = (TasksCompletedView) convertView.findViewById(R.id.item_my_apply_borrow_tcv_progress);			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}	
		
		Map<String, String> lmData = dataList.get(position);
		String name = lmData.get("title");
		String money = lmData.get("applyAmt");
		String flag = lmData.get("status");
		// Status 3 swaps the status icon for the progress area, while every other status,
		// including a missing one, shows the icon.
		if("3".equals(flag)){
			holder.mRlProgress.setVisibility(View.VISIBLE);
			holder.mIvLoanIcon.setVisibility(View.GONE);
		}else{
			holder.mRlProgress.setVisibility(View.GONE);
			holder.mIvLoanIcon.setVisibility(View.VISIBLE);
		}
		// An empty title hides the name view instead of leaving a blank line.
		if(!TextUtils.isEmpty(name)){
			holder.mTvLoanName.setText(name);
			holder.mTvLoanName.setVisibility(View.VISIBLE);
		}else{
			holder.mTvLoanName.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(money)){
			// The amount is shown as given with ￥ in front, so "5000" becomes "￥5000".
			holder.mTvLoanMoney.setText("￥"+money);
		}else{
			holder.mTvLoanMoney.setText("");
		}
		// Each status reads its time from a different field: 0 uses applyTime, 1 and 2 use
		// auditorTime, 3 uses groundingTime, 4 uses endTime and 5 uses raiseTime. An unknown
		// status leaves both the icon image and the time empty.
		holder.mTvLoanTime.setText("");
		// Together with the text reset just above, this wipes the time and icon that a recycled
		// row still shows from its previous item.
		holder.mIvLoanIcon.setImageDrawable(null);
		if("0".equals(flag)){
			holder.mIvLoanIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.loan_app_send));
			String date = lmData.get("applyTime");
			if(!TextUtils.isEmpty(date)){
				holder.mTvLoanTime.setText(Utils.getDatebefore(date));
			}
		}else if("1".equals(flag)){
			holder.mIvLoanIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.loan_app_ok));
			String date = lmData.get("auditorTime");//判断时间
			if(!TextUtils.isEmpty(date)){
				holder.mTvLoanTime.setText(Utils.getDatebefore(date));
			}
		}else if("2".equals(flag)){
			holder.mIvLoanIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.loan_app_jujue));
			String date = lmData.get("auditorTime");//判断时间
			if(!TextUtils.isEmpty(date)){
				holder.mTvLoanTime.setText(Utils.getDatebefore(date));
			}
		}else if("3".equals(flag)){
			// Status 3 sets no icon image because the icon is hidden. The progress takes "percent"
			// parsed as a whole number, so "45" sets 45.
			String percent = lmData.get("percent");
			if(!TextUtils.isEmpty(percent)){
				holder.mTcvProgress.setProgress(Integer.parseInt(percent));
			}
			String date = lmData.get("groundingTime");//判断时间
			if(!TextUtils.isEmpty(date)){
				holder.mTvLoanTime.setText(Utils.getDatebefore(date));
			}
		}else if("4".equals(flag)){
			holder.mIvLoanIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.liubiao));
			String date = lmData.get("endTime");//判断时间
			if(!TextUtils.isEmpty(date)){
				holder.mTvLoanTime.setText(Utils.getDatebefore(date));
			}
		}else if("5".equals(flag)){
			holder.mIvLoanIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.manbiao_xiao));
			String date = lmData.get("raiseTime");//判断时间
			if(!TextUtils.isEmpty(date)){
				holder.mTvLoanTime.setText(Utils.getDatebefore(date));
			}
		}
		return convertView;
	}

	/**
	 * Holds the child views of one row so a recycled row can be refilled without searching its
	 * layout again.
	 */
	class ViewHolder {
		TextView mTvLoanName;
		TextView mTvLoanMoney;
		TextView mTvLoanTime;
		ImageView mIvLoanIcon;
		RelativeLayout mRlProgress;
		TasksCompletedView mTcvProgress;
	}
	
	}
