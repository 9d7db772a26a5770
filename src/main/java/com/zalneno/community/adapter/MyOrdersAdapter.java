/*
 * Renders the user's order list. Each row shows the pay amount, shop name, submit time and a
 * status button whose text, colour and background come from the numeric userOperation field. The
 * status text chosen during binding later decides what a tap does. It may open
 * OnlinePaymentActivity with orderNo, amount and shopNo, or post what 999 with the order number.
 * It may start CommentGoodsActivity or CommentGoodsDetailActivity depending on isAllEvaluate. For
 * the two confirm states it posts what 888 with the whole row map. appendData, setData and
 * clearData edit the backing list in place and redraw.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.community.CommentGoodsActivity;
import com.zalneno.community.CommentGoodsDetailActivity;
import com.zalneno.community.MyOrdersActivity;
import com.zalneno.community.OnlinePaymentActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrdersAdapter extends BaseAdapter {
	
	private List<Map<String,String>> mDataList;
	private Context mContext;
	private LayoutInflater mInflater;
	private Handler mHandler;
	
	public MyOrdersAdapter(Context context , List<Map<String,String>> data , Handler handler){
		if(context != null){
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		// A null list is replaced by a new empty one, so the in-place edits below always have a
		// list to work on; when a list is given, those edits change the caller's list too.
		if(data != null){
			mDataList = data;
		}else{
			mDataList = new ArrayList<Map<String,String>>();
		}
		mHandler = handler;
	}
	
	public void appendData(List<Map<String,String>> plData) {
		// An empty page changes nothing and triggers no redraw.
		if (plData.size() != 0) {
			mDataList.addAll(plData);
			notifyDataSetChanged();
		}
	}
	
	public void setData(List<Map<String,String>> plData) {
		// The list is cleared before adding, so passing the very list held here leaves it empty.
		mDataList.clear();
		mDataList.addAll(plData);
		notifyDataSetChanged();
	}
	
	/**
	 * 清除所有数据
	 */
	public void clearData() {
		mDataList.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.item_my_orders, null);
			holder.mTvMoney = (TextView)convertView.findViewById(R.id.item_my_order_tv_amount);
			holder.mTvShopName = (TextView)convertView.findViewById(R.id.item_my_order_tv_shopname);
			holder.mTvSubTime = (TextView)convertView.findViewById(R.id.item_my_order_tv_subtime);
			holder.mTvStatus = (TextView)convertView.findViewById(R.id.item_my_order_tv_status);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		//我的订单列表数据
		final Map<String,String> dataMap = getItem(position);
		
		String money = dataMap.get("payAmt");
		String name = dataMap.get("shopName");
		String subTime = dataMap.get("submitTime");
		if(TextUtils.isEmpty(money)){
			holder.mTvMoney.setText("");
		}else{
			// The amount is formatted by Utils.goodsPriceStrFormat and prefixed with the yuan sign
			// and a space.
			holder.mTvMoney.setText("¥ "+ Utils.goodsPriceStrFormat(money));
		}
		
		if(TextUtils.isEmpty(name)){
			holder.mTvShopName.setText("");
		}else{
			holder.mTvShopName.setText(name);
		}
		
		if(TextUtils.isEmpty(subTime)){
			holder.mTvSubTime.setText("");
		}else{
			holder.mTvSubTime.setText(""+subTime);
		}
		
		// Both tips default to empty, so the confirm and cancel cases then show only the label.
		String autoConfirmTip = dataMap.get("autoConfirmTip");
		if(TextUtils.isEmpty(autoConfirmTip)){
			autoConfirmTip = "";
		}
		
		String autoCancelTip = dataMap.get("autoCancelTip");
		if(TextUtils.isEmpty(autoCancelTip)){
			autoCancelTip = "";
		}
		
		// This reset runs first. A recycled row whose userOperation is empty, "null" or a code
		// missing from the switch would otherwise keep the previous row's status. Instead it gets
		// empty white text on the order_kong background.
		setTvStatus(holder.mTvStatus , "#ffffff", "", R.drawable.order_kong);
		String userOperation = dataMap.get("userOperation");
		if(!TextUtils.isEmpty(userOperation) && !"null".equals(userOperation)){
			// The code must parse as a decimal integer; e.g. "12" selects the confirm-delivery
			// case, which can carry a tip line.
			int opNum = Integer.parseInt(userOperation);
			switch (opNum) {
			case 3:
				//等待服务
				setTvStatus(holder.mTvStatus , "#3ba0ff", "等待服务", R.drawable.order_kong);
				break;
			case 5:
				//等待商户确认
				setTvStatus(holder.mTvStatus , "#ff0101", "等待商户确认", R.drawable.order_kong);
				break;
			case 8:
				//等待送货
				setTvStatus(holder.mTvStatus , "#3ba0ff", "等待送货", R.drawable.order_kong);
				break;
			case 12:
				//确认送达,显示的自动确认时长
				holder.mTvStatus.setTextColor(Color.parseColor("#ffffff"));
				if(TextUtils.isEmpty(autoConfirmTip)){
					setTextContent(holder.mTvStatus, "确认送达");
				}else{
					setTextContent(holder.mTvStatus, "确认送达" + "\n"+autoConfirmTip);
				}
				holder.mTvStatus.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_order_blue));
				break;
			case 14:
				//评价
				setTvStatus(holder.mTvStatus , "#ffffff", "评价", R.drawable.selector_order_red);
				break;
			case 15:
				//评价详情
				setTvStatus(holder.mTvStatus , "#ffffff", "评价详情", R.drawable.selector_order_blue);
				break;
			case 16:
				//再次提交
				setTvStatus(holder.mTvStatus , "#ffffff", "再次提交", R.drawable.selector_order_blue);
				break;
			case 17:
				setTvStatus(holder.mTvStatus , "#ff0101", "正在退款", R.drawable.order_kong);
				break;
			case 18:
				setTvStatus(holder.mTvStatus , "#999999", "已退款", R.drawable.order_kong);
				break;
			case 19:
				//申请取消,显示的自动取消时长
				holder.mTvStatus.setTextColor(Color.parseColor("#999999"));
				if(TextUtils.isEmpty(autoCancelTip)){
					setTextContent(holder.mTvStatus, "申请取消");
				}else{
					setTextContent(holder.mTvStatus, "申请取消" + "\n"+autoCancelTip);
				}
				holder.mTvStatus.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.order_kong));
				
				break;
			case 22:
				//取消被拒绝
				setTvStatus(holder.mTvStatus , "#ff0101", "取消被拒绝", R.drawable.order_kong);
				break;
			case 24:
				//确认完成,显示的自动确认时长
				holder.mTvStatus.setTextColor(Color.parseColor("#ffffff"));
				if(TextUtils.isEmpty(autoConfirmTip)){
					setTextContent(holder.mTvStatus , "确认完成");
				}else{
					setTextContent(holder.mTvStatus , "确认完成" + "\n"+autoConfirmTip);
				}
				holder.mTvStatus.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_order_blue));
				break;
			case 30:
				//已取消
				setTvStatus(holder.mTvStatus , "#999999", "已取消", R.drawable.order_kong);
				break;
			case 31:
				//正在付款
				setTvStatus(holder.mTvStatus , "#222222", "正在付款", R.drawable.order_kong);
				break;
			case 32:
				//立即付款
				setTvStatus(holder.mTvStatus , "#ffffff", "立即付款", R.drawable.selector_order_blue);
				break;
			}		
		}
		
		// isAllEvaluate must be present and numeric. A value of 0 sends the evaluate tap to
		// CommentGoodsActivity; any other value sends it to CommentGoodsDetailActivity.
		final int isEvaulate = Integer.parseInt(dataMap.get("isAllEvaluate"));
		final String amount = dataMap.get("payAmt");
		// The status text is read after the switch, so the listener acts on the label this row was
		// just given. startsWith is needed because codes 12 and 24 may append a tip line to their
		// label.
		final String statusText = holder.mTvStatus.getText().toString();
		final String orderNo = dataMap.get("orderNo");
		final String shopNo = dataMap.get("shopNo");
		holder.mTvStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!statusText.startsWith("确认送达") && !statusText.startsWith("确认完成")){
					if ("立即付款".equals(statusText)) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("orderNo", orderNo);
						map.put("amount", amount);
						map.put("shopNo", shopNo);
						// This cast only succeeds when the adapter was built with a
						// MyOrdersActivity as its context.
						Utils.gotoActivity((MyOrdersActivity)mContext, OnlinePaymentActivity.class, false, map);
					} else if ("再次提交".equals(statusText)) {
						Message msg = new Message();
						msg.what = 999;
						msg.obj = orderNo;
						mHandler.sendMessage(msg);
					}else if ("评价".equals(statusText) || "评价详情".equals(statusText)) {
						// Both evaluate labels are routed by isAllEvaluate, not by which label was
						// shown.
						if (isEvaulate == 0) {
							//跳转到评价
							Intent intent = new Intent(mContext, CommentGoodsActivity.class);
							intent.putExtra("orderNo", dataMap.get("orderNo").toString());
							mContext.startActivity(intent);
						} else {
							//跳转到评价详情
							Intent intent = new Intent(mContext, CommentGoodsDetailActivity.class);
							intent.putExtra("orderNo", dataMap.get("orderNo").toString());
							mContext.startActivity(intent);
						}
					}
				} else {
					// Confirm-delivery and confirm-completion taps hand the full row map to the
					// Handler under what 888.
					Message msg = new Message();
					msg.what = 888;
					msg.obj = dataMap;
					mHandler.sendMessage(msg);
				}
			}
		});

		return convertView;
	}
	
	class ViewHolder{
		TextView mTvMoney;
		TextView mTvShopName;
		TextView mTvSubTime;
		TextView mTvStatus;
	}
	
	/**
	 * Applies the text, a colour parsed from a #rrggbb string and a drawable background in one
	 * step.
	 */
	private void setTvStatus(TextView tv,String color , String str , int bg){
		tv.setText(str);
		tv.setTextColor(Color.parseColor(color));
		tv.setBackgroundDrawable(mContext.getResources().getDrawable(bg));
	}
	
	/**
	 * 订单样式转换
	 */
	public void setTextContent (TextView textView, String content){
        SpannableString styledText = new SpannableString(
        		content);
        // The first four characters, the status label, get style0; the rest, a newline and tip
        // when present, gets style1. The content must be at least four characters long, which each
        // caller in this file meets by passing a four-character label.
        styledText.setSpan(new TextAppearanceSpan(mContext, R.style.style0), 0, 4,  
        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        styledText.setSpan(new TextAppearanceSpan(mContext, R.style.style1), 4, content.length(),  
        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(styledText, TextView.BufferType.SPANNABLE);
	}
}
