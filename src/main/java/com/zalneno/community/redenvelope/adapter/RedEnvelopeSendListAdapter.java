/*
 * Shows the red envelopes the user can pick to send, one row per map, and records the picked ones
 * by their ticketNo in flagList. getView fills in the name, validity window and amount, restores
 * each checkbox from flagList, and then attaches a listener that adds or removes that row's
 * ticketNo as the user toggles it. Callers read the selection through getFlagMap. setData replaces
 * the rows but leaves flagList as it is, so a ticketNo stays selected across reloads.
 */
package com.zalneno.community.redenvelope.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 发送红包 红包列表
 *
 */
public class RedEnvelopeSendListAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private ArrayList<Map<String, String>> dataList;// 适配器所用数据
	/**
	 * getFlagMap hands callers this list itself, so any change they make alters which rows show as
	 * checked on the next bind.
	 */
	private ArrayList<String> flagList;// 选中的红包ID

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param dataList
	 */
	public RedEnvelopeSendListAdapter(Context context,
			ArrayList<Map<String, String>> dataList) {
		if (context != null) {
			this.inflater = LayoutInflater.from(context);
		}
		if (dataList != null) {
			this.dataList = dataList;
		} else {
			this.dataList = new ArrayList<Map<String, String>>();
		}
		flagList = new ArrayList<String>();
	}

	/**
	 * 返回私聊发红包红包列表选中的红包的ID
	 *
	 * @return
	 */
	public ArrayList<String> getFlagMap() {
		return flagList;
	}

	/**
	 * 设置数据
	 *
	 * @param dataList
	 */
	public void setData(ArrayList<Map<String, String>> dataList) {
		// Empties the old list in place before swapping the reference, so the caller's earlier
		// list is emptied too, unless the same list is passed again.
		if (this.dataList != dataList) {
			this.dataList.clear();
		}
		this.dataList = dataList;
		notifyDataSetChanged();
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

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_send_redlist, null);
			// 是否选中
			holder.mCbSelect = (CheckBox) convertView
					.findViewById(R.id.send_redlist_item_checked_btn);
			// 活动名称
			holder.mTvName = (TextView) convertView
					.findViewById(R.id.send_redlist_item_text_name);
			// 有效期
			holder.mTvDiedLine = (TextView) convertView
					.findViewById(R.id.send_redlist_item_text_time);
			// 金额
			holder.mTvMoney = (TextView) convertView
					.findViewById(R.id.send_redlist_item_text_money);
			// 领取时间
			holder.mTvGetTime = (TextView) convertView
					.findViewById(R.id.send_redlist_item_text_gettime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 获得数据
		Map<String, String> redMap = dataList.get(position);

		// 活动名称
		String name = redMap.get("actName");
		if (TextUtils.isEmpty(name)) {
			name = "";
		}

		// 使用时限
		String startTime = redMap.get("beginTime");
		String endTime = redMap.get("endTime");
		String diedLine = "";
		if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
			// Needs both times with at least 16 characters each, because substring(0, 16) throws
			// on shorter strings.
			diedLine = "使用时限 " + startTime.substring(0, 16) + " 到\n"
					+ endTime.substring(0, 16);
		}

		// 金额
		String money = redMap.get("credit");
		if (TextUtils.isEmpty(money)) {
			money = "";
		} else {
			// A present credit gets the "￥ " prefix, so "20" shows as "￥ 20"; a missing one leaves
			// the amount blank.
			money = "￥ " + money;
		}

		// 领取时间
		String getTime = redMap.get("getTime");
		if (TextUtils.isEmpty(getTime)) {
			getTime = "";
		} else {
			getTime = "";
		}

		// 红包ID
		String redNo = redMap.get("ticketNo");
		// Rows with a missing or empty ticketNo all use "", so they share one entry in flagList
		// and show the same checked state.
		if (TextUtils.isEmpty(redNo)) {
			redNo = "";
		}
		final String resRedNo = redNo;

		holder.mTvName.setText(name);// 活动名称
		holder.mTvDiedLine.setText(diedLine);// 有效期
		holder.mTvMoney.setText(money);// 金额
		holder.mTvGetTime.setText(getTime);// 领取时间

		// The listener is detached before setChecked because a recycled view still carries the
		// previous row's listener. Left attached, it would add or remove that row's ticketNo while
		// this row's state is being restored.
		holder.mCbSelect.setOnCheckedChangeListener(null);
		holder.mCbSelect.setChecked(flagList.contains(resRedNo));

		// 设置CheckBox监听事件
		holder.mCbSelect
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							flagList.add(resRedNo);
						} else {
							flagList.remove(resRedNo);
						}
					}
				});

		return convertView;
	}

	class ViewHolder {
		CheckBox mCbSelect;
		TextView mTvName;
		TextView mTvDiedLine;// 有效期
		TextView mTvMoney;// 金额
		TextView mTvGetTime;// 领取时间
	}
}
