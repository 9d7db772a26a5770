/*
 * Turns a list of string maps, one per loan, into rows. Each row shows the title, credit level,
 * yearly rate, term, and either a full badge or a progress view. The adapter holds the list;
 * setData replaces it and addData extends it, and each of them notifies the list view to redraw.
 * getView reuses rows through a ViewHolder stored as the view tag, so every field it draws must be
 * set again on each call.
 */
package com.zalneno.community.finance.personborrow;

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
 * 普通借款列表适配器
 */
public class PersonBorrowingAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Never null: the constructor substitutes an empty list, so getCount returns 0 rather than
	 * failing.
	 */
	private ArrayList<Map<String, String>> dataList;
	private LayoutInflater inflater;

	public PersonBorrowingAdapter(Context context,
			ArrayList<Map<String, String>> dList) {

		if (context != null) {
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		if (dList != null) {
			this.dataList = dList;
		} else {
			this.dataList = new ArrayList<Map<String, String>>();
		}
	}
	
	/**
	 * 刷新完成，重绘列表
	 * @param newDataList
	 */
	public void setData(ArrayList<Map<String, String>> newDataList) {
		// A null list is ignored and the current rows stay on screen. Pass an empty list to clear
		// them.
		if (newDataList != null) {
			dataList.clear();
			dataList = newDataList;
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * 加载完，再绘制
	 * @param moreDataList
	 */
	public void addData(ArrayList<Map<String, String>> moreDataList) {
		// Null or empty pages are skipped, so no redraw happens when there is nothing new.
		if (moreDataList != null && moreDataList.size() != 0) {
			dataList.addAll(moreDataList);
			this.notifyDataSetChanged();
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
		// Row ids are just positions, so they change when the rows are replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and looked up only for a new row. A recycled row gets them back
		// from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_person_borrowing,
					null);
			holder.mTvTitle = (TextView) convertView
					.findViewById(R.id.item_person_borrow_tv_title);
			holder.mTvLevel = (TextView) convertView
					.findViewById(R.id.item_person_borrow_tv_level);
			holder.mTvPercent = (TextView) convertView
					.findViewById(R.id.item_person_borrow_tv_percentage);
			holder.mTvMonth = (TextView) convertView
					.findViewById(R.id.item_person_borrow_tv_month);
			holder.mIvManbiao = (ImageView) convertView
					.findViewById(R.id.item_person_borrow_iv_manbiao);
			holder.mTcvGo = (TasksCompletedView) convertView
					.findViewById(R.id.item_person_borrow_tcv_go);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> map = dataList.get(position);
		// Each map is read by fixed keys; a missing key gives null, which the empty checks below
		// treat like an empty string.
		String title = map.get("title");
		// An empty field clears the view, so a recycled row does not keep the previous item's
		// text.
		if (!TextUtils.isEmpty(title)) {
			holder.mTvTitle.setText(title);
		} else {
			holder.mTvTitle.setText("");
		}
		String userLevel = map.get("creditLevel");
		if (!TextUtils.isEmpty(userLevel)) {
			holder.mTvLevel.setText(userLevel);
		} else {
			holder.mTvLevel.setText("");
		}
		String percentage = map.get("yearRate");
		if (!TextUtils.isEmpty(percentage)) {
			// The rate arrives as a fraction and is scaled to percent: "0.5" becomes 50.0 and is
			// shown as "50.0%". A value that is not a number makes parseFloat throw.
			float percent = Float.parseFloat(percentage);
			percent = percent * 100;
			holder.mTvPercent.setText(percent + "%");
		} else {
			holder.mTvPercent.setText("");
		}
		String month = map.get("refundNum");
		if (!TextUtils.isEmpty(month)) {
			holder.mTvMonth.setText(month);
		} else {
			holder.mTvMonth.setText("");
		}
		// 5为满标
		String status = map.get("status");
		// Status "5" shows the full badge in place of the progress view. Every other status, null
		// included, shows progress.
		if("5".equals(status)){
			holder.mIvManbiao.setVisibility(View.VISIBLE);
			holder.mTcvGo.setVisibility(View.GONE);
		}else{
			holder.mIvManbiao.setVisibility(View.GONE);
			holder.mTcvGo.setVisibility(View.VISIBLE);
			String schedule = map.get("percent");
			if (!TextUtils.isEmpty(schedule)) {
				// "percent" must be an integer string such as "40", or parseInt throws. An empty
				// value sets no progress here.
				holder.mTcvGo.setProgress(Integer.parseInt(schedule));
			}
		}

		return convertView;
	}

	class ViewHolder {
		// 标题
		TextView mTvTitle;
		// 用户等级
		TextView mTvLevel;
		// 百分比
		TextView mTvPercent;
		// 期数
		TextView mTvMonth;
		// 满标
		ImageView mIvManbiao;
		// 进度
		TasksCompletedView mTcvGo;

	}
}
