/*
 * Backs a single-choice list of red packets, where each row is a string map shown as name,
 * validity span, amount and receive time, with a checkbox that reflects the selection. The
 * selection lives in cbMap, keyed by row position. setCheckedAt must run after data is loaded so
 * that every row has an entry, because getView and setCheckAtPosition unbox that entry directly.
 * setCheckAtPosition then toggles one row and clears the rest, and getRedNo or getCurrentItem read
 * the result back.
 */
package com.zalneno.community.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 可用红包列表的适配器（单选）
 *
 */
@SuppressLint("UseSparseArrays")
public class RedUseAdapter extends BaseAdapter{

	/**
	 * When the constructor gets a non-null list, this field is the caller's own list, and setData
	 * refills that same list in place.
	 */
	private ArrayList<Map<String, String>> dataList;
	private LayoutInflater inflater;
	/* 保存checkBox的选中情况 */
	private Map<Integer, Boolean> cbMap = new HashMap<Integer, Boolean>();
	
	
	public RedUseAdapter(Context poContext,ArrayList<Map<String, String>> poList){
		if (poList != null){
			dataList = poList;
		}else{
			dataList = new ArrayList<Map<String,String>>();
		}
		inflater = LayoutInflater.from(poContext);
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return dataList.get(position);
	}
	
	/**
	 * 设置选定
	 * 
	 * @param checkedPosistion
	 */
	public void setCheckAtPosition(int checkedPosistion) {
		// Toggles the tapped row, so tapping the checked row again leaves nothing selected, and
		// then forces every other key to false. Example: with rows 0 to 2 and row 1 true, calling
		// with 2 sets 2 true, then 0 and 1 false.
		cbMap.put(checkedPosistion, !cbMap.get(checkedPosistion));
		Set<?> set = cbMap.entrySet();
		for (Iterator<?> iterator = set.iterator(); iterator.hasNext();) {
			@SuppressWarnings("unchecked")
			Map.Entry<Integer, Boolean> keyPostion = (Map.Entry<Integer, Boolean>) iterator.next();
			// The Integer key is unboxed for this comparison, so it compares values rather than
			// references.
			if (keyPostion.getKey() != checkedPosistion) {
				cbMap.put(keyPostion.getKey(), false);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// 获取选中红包的ticketNo
	public String getRedNo(){
		// Returns the ticketNo of the first true entry met in HashMap iteration order, or an empty
		// string when no row is checked or the map is empty.
		String ls = "";
		Set<?> set = cbMap.entrySet();
		for (Iterator<?> iterator = set.iterator(); iterator.hasNext();) {
			@SuppressWarnings("unchecked")
			Map.Entry<Integer, Boolean> keyPostion = (Map.Entry<Integer, Boolean>) iterator.next();		
			boolean flag = cbMap.get(keyPostion.getKey());
			if(flag){
				ls = dataList.get(keyPostion.getKey()).get("ticketNo");
				break;
			}else{
				ls = "";
			}
		}
		return ls;
	}
	
	/**
	 * 获取当前被选中的元素
	 * @return
	 */
	public Map<String, String> getCurrentItem(){
		// Starts as a fresh empty map so callers get an empty result rather than null when nothing
		// is checked. When a row is checked, that row's own map from dataList is returned.
		Map<String, String> currentItem = new HashMap<String, String>();
		if(cbMap != null){
			Set<?> set = cbMap.entrySet();
			for (Iterator<?> iterator = set.iterator(); iterator.hasNext();) {
				@SuppressWarnings("unchecked")
				Map.Entry<Integer, Boolean> keyPostion = (Map.Entry<Integer, Boolean>) iterator.next();		
					boolean flag = cbMap.get(keyPostion.getKey());
					// There is no break, so if several rows were true, the last one in iteration
					// order wins.
					if(flag){
						currentItem = dataList.get(keyPostion.getKey());
					}
			}
		}
		return currentItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and looked up only for a new row; recycled rows reuse the
		// holder stored as the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_send_redlist, null);
			holder.mCbSelect = (CheckBox)convertView.findViewById(R.id.send_redlist_item_checked_btn);
			holder.mTvName = (TextView) convertView.findViewById(R.id.send_redlist_item_text_name);
			holder.mTvDiedLine = (TextView) convertView.findViewById(R.id.send_redlist_item_text_time);
			holder.mTvMoney = (TextView) convertView.findViewById(R.id.send_redlist_item_text_money);
			holder.mTvGetTime = (TextView)convertView.findViewById(R.id.send_redlist_item_text_gettime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> redMap = dataList.get(position);
		
		// 设置名称
		String redName = redMap.get("actName");
		if(TextUtils.isEmpty(redName)){
			redName = "";
		}
		
		//设置时限
		String endTime = "";
		String startTime = redMap.get("beginTime");
		String diedLine = redMap.get("endTime");
		// Both times must be present and at least 10 characters long. The leading yyyy-MM-dd part
		// becomes yyyy.MM.dd, and if either time is missing the line stays blank.
		if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(diedLine)){
			startTime = startTime.substring(0, 10).replaceAll("-", ".");
			diedLine = diedLine.substring(0, 10).replaceAll("-", ".");
			endTime = "使用时限 " + startTime + " - " + diedLine;
		}
		
		//设置金额
		String money = redMap.get("credit");
		if(TextUtils.isEmpty(money)){
			money = "";
		}else{
			money = "￥ " + money;
		}
		
		// 设置领取时间
		String getTime = redMap.get("getTime");
		if(TextUtils.isEmpty(getTime)){
			getTime = "";
		}else{
			// Turns the leading yyyy-MM-dd into yyyy年MM月dd日: the first dash becomes 年, the next
			// remaining dash becomes 月, and 日 is appended.
			getTime = getTime.substring(0,10).replaceFirst("-", "年").replaceFirst("-", "月") + "日";
		}
		
		// 序列号ticketNo
		String ticketNo = redMap.get("ticketNo");
		if(TextUtils.isEmpty(ticketNo)){
		}else{
		}
		holder.mTvName.setText(redName);
		holder.mTvDiedLine.setText(endTime);
		holder.mTvMoney.setText(money);
		holder.mTvGetTime.setText(getTime);
		// The checkbox only mirrors cbMap. Selection changes go through setCheckAtPosition, so the
		// box itself must not react to taps.
		holder.mCbSelect.setClickable(false);
		// Unboxes the entry for this position, so setCheckedAt must have covered every row
		// currently shown.
		holder.mCbSelect.setChecked(cbMap.get(position));
			
		return convertView;
	}
	
	class ViewHolder {
		CheckBox mCbSelect;
		TextView mTvName;
		TextView mTvDiedLine; 
		TextView mTvMoney; 
		TextView mTvGetTime;
	}
	
	/**
	 * 设置数据
	 * 
	 * @param poList
	 */
	public void setData(ArrayList<Map<String, String>> poList) {
		// Skipping the copy when poList is dataList itself avoids clearing the source before
		// addAll reads it. cbMap is left untouched, so setCheckedAt has to follow to match the new
		// row count.
		if (poList != null && poList != dataList) {
			dataList.clear();
			dataList.addAll(poList);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 设置默认选定
	 * 
	 * @param checkedItem
	 */
	public void setCheckedAt(String checkedItem) {
		// Rebuilds the selection from scratch: every row is set false, then rows whose ticketNo
		// equals checkedItem are set true. An empty checkedItem leaves all rows unchecked, and
		// duplicate ticket numbers mark several rows.
		cbMap.clear();
		for (int i = 0; i < dataList.size(); i++) {
			cbMap.put(i, false);
		}
		if (!TextUtils.isEmpty(checkedItem)) {
			for (int i = 0; i < dataList.size(); i++) {
				String ticketNo = dataList.get(i).get("ticketNo");
				if (checkedItem.equals(ticketNo)) {
					cbMap.put(i, true);
				}
			}
		}
		notifyDataSetChanged();
	}
}
