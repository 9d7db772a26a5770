/*
 * Shows the coupons usable for a payment and keeps one selection in cbMap, a map from list
 * position to checked state. setCheckedAt must run before getView or setCheckAtPosition, because
 * cbMap starts empty and both unbox cbMap.get(position). setCheckAtPosition toggles one row and
 * clears the rest. getNo and getCurrentItem then read the checked row's id or its whole map. Each
 * change calls notifyDataSetChanged so the checkboxes redraw from cbMap.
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
 * 支付时，选择可用券页面ListView适配者
 */
public class PayTicketCanUseAdapter extends BaseAdapter{
	
	/**
	 * 选择券初始页面使用构造
	 * @param mContext
	 * @param dataList
	 */
	@SuppressLint("UseSparseArrays") 
	public PayTicketCanUseAdapter(Context mContext, ArrayList<Map<String, String>> dataList) {
		if (null != mContext) {
			this.mContext = mContext;
			this.inflater = LayoutInflater.from(this.mContext);
		}
		if (null != dataList) {
			this.dataList = dataList;
		} else {
			this.dataList = new ArrayList<Map<String,String>>();
		}
		// Left empty here; entries for positions 0 to size-1 are filled by setCheckedAt.
		cbMap = new HashMap<Integer, Boolean>();
	}
	
	/**
	 * Toggles the tapped row, then clears every other entry, so at most one row is checked.
	 * Tapping the checked row again leaves none checked.
	 */
	public void setCheckAtPosition(int position){
		cbMap.put(position, !cbMap.get(position));
		
		Set<?> set = cbMap.entrySet();
		Iterator<?> iterator = set.iterator();
		while (iterator.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<Integer, Boolean> keyPostion = (Map.Entry<Integer, Boolean>) iterator
					.next();
			// The Integer key is unboxed for this comparison, so it compares values rather than
			// object identity.
			if (keyPostion.getKey() != position) {
				// Replacing the value of an existing key is not a structural change, so the
				// iteration continues without a ConcurrentModificationException.
				cbMap.put(keyPostion.getKey(), false);
			}
		}
		
		notifyDataSetChanged();
	}
	
	
	
	/**
	 * 获取选中项的No
	 */
	public String getNo(){
		// Returns the id of the first checked entry in HashMap order, or "" when none is checked.
		String no = "";
		
		Set<?> set = cbMap.entrySet();
		Iterator<?> iterator = set.iterator();
		while (iterator.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<Integer, Boolean> keyPostion = (Map.Entry<Integer, Boolean>) iterator
					.next();
			boolean isChecked = cbMap.get(keyPostion.getKey());
			if (isChecked) {
				no = dataList.get(keyPostion.getKey()).get("id");
				break;
			} else {
				no = "";
			}
		}
		
		return no;
	}
	
	/**
	 * 获取参与的券的Map
	 * @return
	 */
	public Map<String,String> getCurrentItem(){
		// Returns the checked coupon's own map from dataList, not a copy. When nothing is checked
		// it returns a new empty map.
		Map<String,String> map = new HashMap<String, String>();
		
		if (null != cbMap) {
			Set<?> set = cbMap.entrySet();
			Iterator<?> iterator = set.iterator();
			while (iterator.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<Integer, Boolean> keyPostion = (Map.Entry<Integer, Boolean>)iterator
						.next();
				boolean isChecked = cbMap.get(keyPostion.getKey());
				if (isChecked) {
					map = dataList.get(keyPostion.getKey());
				}
			}
			return map;
		} else {
			return map;
		}
		
	}
	
	/**
	 * 设置选中项
	 */
	public void setCheckedAt(String checkedItem) {
		// Every position is reset to false first. Then each row whose id equals checkedItem is
		// checked. A null or empty argument leaves all rows unchecked, and duplicate ids would
		// check several rows.
		for (int i = 0; i < dataList.size(); i++) {
			cbMap.put(i, false);// 首先初始化所有项都不被选中
		}
		if (!TextUtils.isEmpty(checkedItem)) {
			for (int i = 0; i < dataList.size(); i++) {
				String id = dataList.get(i).get("id");
				if (checkedItem.equals(id)) {
					cbMap.put(i, true);// 选中id匹配的项
				}
			}
		}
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
			convertView = inflater.inflate(R.layout.item_pay_ticket_can_use, null);
			holder.mCbSelect = (CheckBox) convertView.findViewById(R.id.item_pay_ticket_canuse_cb_left);
			holder.mViewTop = convertView.findViewById(R.id.item_pay_ticket_canuse_view_top);
			holder.mTvName = (TextView) convertView.findViewById(R.id.item_pay_ticket_canuse_tv_name);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.item_pay_ticket_canuse_tv_time);
			holder.mTvMoney = (TextView) convertView.findViewById(R.id.item_pay_ticket_canuse_tv_money);
			holder.mTvType = (TextView) convertView.findViewById(R.id.item_pay_ticket_canuse_tv_tongorzhuan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The top spacer is hidden on the first row only.
		if (position == 0) {
			holder.mViewTop.setVisibility(View.GONE);
		} else {
			holder.mViewTop.setVisibility(View.VISIBLE);
		}
		
		Map<String,String> dataMap = dataList.get(position);
		
		//0:通用类型；1:商户类型
		if("0".equals(dataMap.get("useType"))){
			holder.mTvType.setBackground(mContext.getResources().getDrawable(R.drawable.ticket_blue));
			holder.mTvType.setText("通");
		} else {
			holder.mTvType.setBackground(mContext.getResources().getDrawable(R.drawable.ticket_green));
			holder.mTvType.setText("专");
		}
		
		if (!TextUtils.isEmpty(dataMap.get("couponName"))) {
			holder.mTvName.setText(dataMap.get("couponName"));
		} else {
			holder.mTvName.setText("");
		}
		
		if (!TextUtils.isEmpty(dataMap.get("endTime"))) {
			holder.mTvTime.setText("有效期至"+dataMap.get("endTime"));
		} else {
			holder.mTvTime.setText("");
		}
		
		if (!TextUtils.isEmpty(dataMap.get("unitPrice"))) {
			holder.mTvMoney.setText("¥"+dataMap.get("unitPrice"));
		} else {
			holder.mTvMoney.setText("");
		}
		
		// The checkbox does not take touches, so its state comes only from cbMap through the calls
		// above.
		holder.mCbSelect.setClickable(false);
		holder.mCbSelect.setChecked(cbMap.get(position));
		
		return convertView;
	}
	
	class ViewHolder{
		CheckBox mCbSelect;
		View mViewTop;
		TextView mTvName;
		TextView mTvTime;
		TextView mTvMoney;
		TextView mTvType;
	}
	
	private Context mContext;
	private ArrayList<Map<String,String>> dataList;
	private LayoutInflater inflater;
	/**
	 * Selection state keyed by list position; it stays valid only while positions match dataList.
	 */
	private Map<Integer,Boolean> cbMap;
}
