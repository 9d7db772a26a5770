/*
 * Binds the user's investment records, each a map of strings, to rows built from
 * item_my_ready_investment, for the left list of the investment screen. setData replaces the whole
 * list and addData appends a page; both refresh the view. getView reuses rows through a ViewHolder
 * kept in the row's tag.
 */
package com.zalneno.community.finance.mymoney;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * [我的投资]
 *
 */
public class MyReadyInvestmentAdapter extends BaseAdapter {

	private ArrayList<Map<String, String>> dataList;
	private Context mContext;
	private LayoutInflater inflater;

	/**
	 * A null list becomes an empty one, so getCount returns 0 until data arrives.
	 */
	public MyReadyInvestmentAdapter(Context mContext, ArrayList<Map<String, String>> dataList) {
		if (mContext != null) {
			this.mContext = mContext;
			inflater = LayoutInflater.from(this.mContext);
		}
		if (dataList != null) {
			this.dataList = dataList;
		} else {
			this.dataList = new ArrayList<Map<String, String>>();
		}
	}

	/**
	 * Empties the previous list, then adopts the caller's list object without copying it; null is
	 * ignored.
	 */
	public void setData(ArrayList<Map<String, String>> dataList) {
		if (dataList != null) {
			this.dataList.clear();
			this.dataList = dataList;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Null or empty pages are skipped, so no refresh happens for them.
	 */
	public void addData(ArrayList<Map<String, String>> dataList) {
		if (dataList != null && dataList.size() != 0) {
			this.dataList.addAll(dataList);
			this.notifyDataSetChanged();
		}
	}
	
	class ViewHolder {
		LinearLayout mLlTypePerson;// 个人
		TextView mTvTypePersonTitle;
		TextView mTvTypePersonTouziMoney;
		TextView mTvTypePersonShouMoney;
		TextView mTvTypePersonShengTime;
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
		final ViewHolder holder;
		// New rows are inflated and their views looked up once; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_my_ready_investment, null);
			holder.mLlTypePerson = (LinearLayout) convertView.findViewById(R.id.item_my_ready_investment_ll_type_person);
			holder.mTvTypePersonTitle = (TextView) convertView.findViewById(R.id.item_my_ready_investment_tv_type_person_title);
			holder.mTvTypePersonTouziMoney = (TextView) convertView.findViewById(R.id.item_my_ready_investment_tv_type_person_touzimoney);
			holder.mTvTypePersonShouMoney = (TextView) convertView.findViewById(R.id.item_my_ready_investment_tv_type_person_shoumoney);
			holder.mTvTypePersonShengTime = (TextView) convertView.findViewById(R.id.item_my_ready_investment_tv_type_person_shengtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> map = dataList.get(position);
		// The person block is made visible on every bind, whatever state a recycled row was in.
		holder.mLlTypePerson.setVisibility(View.VISIBLE);
		String title = map.get("title");
		if (!TextUtils.isEmpty(title)) {
			holder.mTvTypePersonTitle.setText(title);
		} else {
			holder.mTvTypePersonTitle.setText("");
		}
		String touziMoney = map.get("investAmt");
		if (!TextUtils.isEmpty(touziMoney)) {
			// The invested amount is shown with " 元" appended, and is blank when missing, so
			// recycled rows never show stale amounts.
			holder.mTvTypePersonTouziMoney.setText(touziMoney + " 元");
		} else {
			holder.mTvTypePersonTouziMoney.setText("");
		}
		String shouMoney = map.get("receivedAmt");
		if (!TextUtils.isEmpty(shouMoney)) {
			holder.mTvTypePersonShouMoney.setText(shouMoney + " 元");
		} else {
			holder.mTvTypePersonShouMoney.setText("");
		}
		String timeLeft = map.get("surplusNum");
		String timeRight = map.get("refundNum");
		// Shows remaining and total months as in "3月/12月" only when both surplusNum and refundNum
		// are present; otherwise the field is cleared.
		if (!TextUtils.isEmpty(timeLeft) && !TextUtils.isEmpty(timeRight)) {
			holder.mTvTypePersonShengTime.setText(timeLeft + "月/" + timeRight + "月");
		} else {
			holder.mTvTypePersonShengTime.setText("");
		}
		return convertView;
	}

}
