/*
 * Lists coupon maps as single-choice rows. cbMap holds a checked flag per position. setCheckedAt
 * fills it for every position and must run before rows are drawn, because getView unboxes the flag
 * for each position it shows. setCheckAtPosition then toggles one row and clears the rest, and
 * getNo and getCurrentItem read the selection back as an id or as the whole map. getView picks
 * backgrounds, icons and text from each map's status, actType and useType strings.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 卡券平台
 * 可以使用的卡券类表 Adapter
 *
 */
@SuppressLint("UseSparseArrays")
public class CouponCanUseAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> dataList;
	/**
	 * Keys are list indices, so the flags only match the rows while dataList stays the same.
	 */
	private Map<Integer,Boolean> cbMap;
	
	/**
	 * A null list becomes an empty one, so getCount returns 0; a non-null list is kept by
	 * reference.
	 */
	public CouponCanUseAdapter(Context mContext, ArrayList<Map<String, String>> dataList){
		if(mContext != null){
			this.mContext = mContext;
			inflater = LayoutInflater.from(this.mContext);
		}
		if(dataList != null){
			this.dataList = dataList;
		}else{
			this.dataList = new ArrayList<Map<String,String>>();
		}
		cbMap = new HashMap<Integer, Boolean>();
	}
	
	public void setCheckAtPosition(int position){
		// Flips the tapped row, so tapping an already checked row unchecks it and leaves nothing
		// selected.
		cbMap.put(position, !cbMap.get(position));
		Set<?> set = cbMap.entrySet();
		Iterator<?> iterator = set.iterator();
		while(iterator.hasNext()){
			Map.Entry keyPostion = (Map.Entry)iterator.next();
			// Every other entry is cleared. For example, with row 1 checked, tapping row 3 gives
			// {1:false, 3:true}.
			if((Integer) keyPostion.getKey() != position ){
				cbMap.put((Integer) keyPostion.getKey(), false);
			}
		}
		notifyDataSetChanged();
	}
	
	
	/**
	 * Returns the id of the first checked entry met while iterating. It returns an empty string
	 * when no entry is checked or the map is empty.
	 */
	public String getNo(){
		String no = "";
		Set<?> set = cbMap.entrySet();
		Iterator<?> iterator = set.iterator();
		while(iterator.hasNext()){
			Map.Entry keyPostion = (Map.Entry)iterator.next();
			boolean isChecked = cbMap.get((Integer)keyPostion.getKey());
			if(isChecked){
				no = dataList.get((Integer)keyPostion.getKey()).get("id");
				break;
			}else{
				no = "";
			}
		}
		return no;
	}
	
	/**
	 * Unlike getNo, this keeps scanning, so it returns the map of the last checked entry found.
	 * With no entry checked it returns a new empty map.
	 */
	public Map<String, String> getCurrentItem(){
		Map<String, String> map = new HashMap<String, String>();
		if(cbMap != null){
			Set<?> set = cbMap.entrySet();
			Iterator<?> iterator = set.iterator();
			while(iterator.hasNext()){
				Map.Entry keyPostion = (Map.Entry)iterator.next();
				boolean isChecked = cbMap.get((Integer)keyPostion.getKey());
				if(isChecked){
					map = dataList.get((Integer)keyPostion.getKey());
				}
			}
		}
		return map;
	}
	
	/**
	 * Resets every position to false, then checks each row whose id equals checkedItem. An empty
	 * or null checkedItem leaves all rows unchecked, and several rows sharing that id would all be
	 * checked.
	 */
	public void setCheckedAt(String checkedItem){
		for(int i = 0; i < dataList.size(); i ++){
			cbMap.put(i, false);
		}
		if(!TextUtils.isEmpty(checkedItem)){
			for (int i = 0; i < dataList.size(); i++) {
				Map<String, String> map = dataList.get(i);
				String id = map.get("id");
				if(checkedItem.equals(id)){
					cbMap.put(i, true);
				}
			}
		}
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return dataList.size();
	}

	public Map<String, String> getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Rows are recycled through a ViewHolder tag. Because views are reused, each branch below sets
	 * text and visibility for every field it touches, so nothing carries over from a previous row.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_coupon_can_use, null);
			holder.mCbSelect = (CheckBox) convertView.findViewById(R.id.item_coupon_can_use_cb_left);
			holder.mViewTop = convertView.findViewById(R.id.item_coupon_can_use_view_top);
			holder.mLlLeft = (LinearLayout) convertView.findViewById(R.id.item_coupon_can_use_ll_left);
			holder.mLlRight = (LinearLayout) convertView.findViewById(R.id.item_coupon_can_use_ll_right);
			holder.mTvName = (TextView) convertView.findViewById(R.id.item_coupon_can_use_tv_name);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.item_coupon_can_use_tv_time);
			holder.mTvMoney = (TextView) convertView.findViewById(R.id.item_coupon_can_use_tv_money);
			holder.mTvDuihuan = (TextView) convertView.findViewById(R.id.item_coupon_can_use_tv_duihuan);
			holder.mIvDuihuan = (ImageView) convertView.findViewById(R.id.item_coupon_can_use_iv_duihuan);
			holder.mIvNew = (ImageView) convertView.findViewById(R.id.item_coupon_can_use_iv_new);
			holder.mIvShixiao = (ImageView) convertView.findViewById(R.id.item_coupon_can_use_iv_shixiao);
			holder.mTvType = (TextView) convertView.findViewById(R.id.item_coupon_can_use_tv_tongorzhuan);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The top spacer is hidden on the first row only.
		if(position == 0){
			holder.mViewTop.setVisibility(View.GONE);
		}else{
			holder.mViewTop.setVisibility(View.VISIBLE);
		}
		// Status "3" selects the _3/_4 backgrounds, the gray icon and badge, and the mIvShixiao
		// overlay. Any other status uses the _1/_2 backgrounds, the red icon and no overlay.
		Map<String, String> dataMap = dataList.get(position);
		
		//左边背景
		if("3".equals(dataMap.get("status"))){
			holder.mLlLeft.setBackground(mContext.getResources().getDrawable(R.drawable.shape_ticket_item_bg_3));
			holder.mLlRight.setBackground(mContext.getResources().getDrawable(R.drawable.shape_ticket_item_bg_4));
			holder.mIvShixiao.setVisibility(View.VISIBLE);
			holder.mIvDuihuan.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ticket_icon_gray));
			holder.mTvType.setBackground(mContext.getResources().getDrawable(R.drawable.ticket_gray));
			
			// actType "1" with useType "0" or "1" shows unitPrice and the type badge. Any other
			// combination hides the price and the badge and shows the mTvDuihuan text and icon
			// instead.
			if("1".equals(dataMap.get("actType")) && "0".equals(dataMap.get("useType"))){
				if(!TextUtils.isEmpty(dataMap.get("unitPrice"))){
					holder.mTvMoney.setText(dataMap.get("unitPrice"));
				}else{
					holder.mTvMoney.setText("");
				}
				holder.mTvMoney.setVisibility(View.VISIBLE);
				holder.mTvDuihuan.setVisibility(View.GONE);
				holder.mIvDuihuan.setVisibility(View.GONE);
				holder.mTvType.setVisibility(View.VISIBLE);
				holder.mTvType.setText("通");
			}else if("1".equals(dataMap.get("actType")) && "1".equals(dataMap.get("useType"))){
				if(!TextUtils.isEmpty(dataMap.get("unitPrice"))){
					holder.mTvMoney.setText(dataMap.get("unitPrice"));
				}else{
					holder.mTvMoney.setText("");
				}
				holder.mTvMoney.setVisibility(View.VISIBLE);
				holder.mTvDuihuan.setVisibility(View.GONE);
				holder.mIvDuihuan.setVisibility(View.GONE);
				holder.mTvType.setVisibility(View.VISIBLE);
				holder.mTvType.setText("专");
			}else{
				holder.mTvMoney.setText("");
				holder.mTvMoney.setVisibility(View.GONE);
				holder.mTvDuihuan.setVisibility(View.VISIBLE);
				holder.mIvDuihuan.setVisibility(View.VISIBLE);
				holder.mTvType.setVisibility(View.GONE);
				holder.mTvType.setText("");
			}
			
		}else{
			holder.mLlLeft.setBackground(mContext.getResources().getDrawable(R.drawable.shape_ticket_item_bg_1));
			holder.mLlRight.setBackground(mContext.getResources().getDrawable(R.drawable.shape_ticket_item_bg_2));
			holder.mIvShixiao.setVisibility(View.GONE);
			holder.mIvDuihuan.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ticket_icon_red));
			
			// On this branch the badge background also follows the type: ticket_blue for useType
			// "0", ticket_green for useType "1".
			if("1".equals(dataMap.get("actType")) && "0".equals(dataMap.get("useType"))){
				holder.mTvType.setBackground(mContext.getResources().getDrawable(R.drawable.ticket_blue));
				if(!TextUtils.isEmpty(dataMap.get("unitPrice"))){
					holder.mTvMoney.setText(dataMap.get("unitPrice"));
				}else{
					holder.mTvMoney.setText("");
				}
				holder.mTvMoney.setVisibility(View.VISIBLE);
				holder.mTvDuihuan.setVisibility(View.GONE);
				holder.mIvDuihuan.setVisibility(View.GONE);
				holder.mTvType.setVisibility(View.VISIBLE);
				holder.mTvType.setText("通");
			}else if("1".equals(dataMap.get("actType")) && "1".equals(dataMap.get("useType"))){
				holder.mTvType.setBackground(mContext.getResources().getDrawable(R.drawable.ticket_green));
				if(!TextUtils.isEmpty(dataMap.get("unitPrice"))){
					holder.mTvMoney.setText(dataMap.get("unitPrice"));
				}else{
					holder.mTvMoney.setText("");
				}
				holder.mTvMoney.setVisibility(View.VISIBLE);
				holder.mTvDuihuan.setVisibility(View.GONE);
				holder.mIvDuihuan.setVisibility(View.GONE);
				holder.mTvType.setVisibility(View.VISIBLE);
				holder.mTvType.setText("专");
			}else{
				holder.mTvMoney.setText("");
				holder.mTvMoney.setVisibility(View.GONE);
				holder.mTvDuihuan.setVisibility(View.VISIBLE);
				holder.mIvDuihuan.setVisibility(View.VISIBLE);
				holder.mTvType.setVisibility(View.GONE);
				holder.mTvType.setText("");
			}
		}
		
		//new小图标
		if("1".equals(dataMap.get("status"))){
			// The new marker appears only on status "1" rows whose isRead is not "1".
			if("1".equals(dataMap.get("isRead"))){
				holder.mIvNew.setVisibility(View.GONE);
			}else{
				holder.mIvNew.setVisibility(View.VISIBLE);
			}
		}else{
			holder.mIvNew.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(dataMap.get("couponName"))){
			holder.mTvName.setText(dataMap.get("couponName"));
		}else{
			holder.mTvName.setText("");
		}
		
		// The prefix is added only when endTime is present, so an empty value leaves the line
		// blank.
		if(!TextUtils.isEmpty(dataMap.get("endTime"))){
			holder.mTvTime.setText("有效期至" + dataMap.get("endTime"));
		}else{
			holder.mTvTime.setText("");
		}
		
		// The check box is not clickable, so the checked state changes only through
		// setCheckAtPosition or setCheckedAt.
		holder.mCbSelect.setClickable(false);
		holder.mCbSelect.setChecked(cbMap.get(position));
		
		return convertView;
	}
	
	class ViewHolder{
		CheckBox mCbSelect;
		View mViewTop;
		LinearLayout mLlLeft,mLlRight;
		TextView mTvName,mTvTime,mTvMoney,mTvDuihuan,mTvType;
		ImageView mIvDuihuan,mIvNew,mIvShixiao;
	}
}
