/*
 * Binds a list of investment payback-plan rows to the same row layout as the borrowing plan, one
 * map per payment with repayDays, repayTime and repayAmt keys. The list is held by reference, so
 * setData and addData alter the caller's list. Views are recycled through a ViewHolder stored in
 * the view tag.
 */
package com.zalneno.community.finance.mymoney;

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

/**
 * 按每笔投资显示回款计划的适配器
 */
public class ReadyInvestmentPlanAdapter extends BaseAdapter {

	/**
	 * Stays null if the constructor gets a null context, and getView then cannot inflate rows.
	 */
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> dataList;
	
	public ReadyInvestmentPlanAdapter(Context pContext,
			ArrayList<Map<String, String>> pList) {
		if (pContext != null) {
			mContext = pContext;
			inflater = LayoutInflater.from(mContext);
		}
		// A null list becomes an empty one, so getCount returns 0.
		if (pList != null) {
			dataList = pList;
		} else {
			dataList = new ArrayList<Map<String,String>>();
		}
	}
	
	public void setData(ArrayList<Map<String, String>> pList) {
		if (pList != null) {
			// Clears the old list, possibly the caller's, unless it is the same instance,
			// before adopting the new one by reference. A null argument is ignored.
			if (dataList != pList) {
				dataList.clear();
			}
			dataList = pList;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Adds to the held list in place; a null or empty argument is ignored and no refresh is sent.
	 */
	public void addData(ArrayList<Map<String, String>> pList) {
		if (pList != null && pList.size() != 0) {
			dataList.addAll(pList);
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
		ViewHolder holder;
		// A new row is inflated and its children found once; recycled rows reuse the holder from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			// Uses the borrowing plan's layout and ids, so both adapters share one row design.
			convertView = inflater.inflate(R.layout.item_ready_borrow_plan,
					null);
			holder.mTvNum = (TextView) convertView
					.findViewById(R.id.item_ready_borrow_plan_tv_num);
			holder.mTvTime = (TextView) convertView
					.findViewById(R.id.item_ready_borrow_plan_tv_time);
			holder.mTvMoney = (TextView) convertView
					.findViewById(R.id.item_ready_borrow_plan_tv_money);
			holder.mIvType = (ImageView) convertView
					.findViewById(R.id.item_ready_borrow_plan_iv_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 设置数据
		Map<String, String> map = dataList.get(position);
		// The number column shows repayDays here, and each field is cleared when its key is
		// missing so recycled rows never keep old text.
		String num = map.get("repayDays");	
		if (!TextUtils.isEmpty(num)) {
			holder.mTvNum.setText(num);
		} else {
			holder.mTvNum.setText("");
		}
		String time = map.get("repayTime");
		if (!TextUtils.isEmpty(time)) {
			holder.mTvTime.setText(time);
		} else {
			holder.mTvTime.setText("");
		}
		String money = map.get("repayAmt");
		if (!TextUtils.isEmpty(money)) {
			// "800" is shown as "￥800".
			holder.mTvMoney.setText("￥" + money);
		} else {
			holder.mTvMoney.setText("");
		}
		// The color is reset on every bind so a recycled row never keeps a color set elsewhere.
		holder.mTvMoney.setTextColor(Color.parseColor("#515151"));
		
		return convertView;
	}

	class ViewHolder {
		TextView mTvNum;	// 期
		TextView mTvTime;	// 时间
		TextView mTvMoney;	// 金额
		ImageView mIvType;
	}

}
