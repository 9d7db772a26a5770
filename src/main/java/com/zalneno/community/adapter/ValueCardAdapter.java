/*
 * Renders stored-value card records, each a map of string fields, into rows built from
 * item_value_card. The row layout depends on the status mode fixed at construction. getView
 * creates or reuses a Holder cached in the row tag, then setData sets the visibility, text and
 * background of the row's views for that mode. update swaps in a new list and triggers a rebind.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.List;
import java.util.Map;

public class ValueCardAdapter extends BaseAdapter{
	
	private Context context;
	private List<Map<String, String>> mMapList;
	private LayoutInflater mInflater;
	private int status;//1代表可用储值卡 2代表已使用储值卡 3代表失效储值卡
	
	/**
	 * status stays fixed for the adapter's life; 1 and 2 select their own layouts, and any other
	 * value falls into the last branch of setData.
	 */
	public ValueCardAdapter(Context mCtx,List<Map<String, String>> mMapList,int status){
		this.context = mCtx;
		this.mMapList = mMapList;
		this.status = status;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the list reference rather than copying into it, then notifyDataSetChanged makes the
	 * list view call getView again.
	 */
	public void update(List<Map<String, String>> mMapList){
		this.mMapList = mMapList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMapList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.item_value_card, null);
			holder = new Holder();
			holder.useFinishImg = (ImageView) convertView.findViewById(R.id.use_finish_img);
			holder.newSignImg = (ImageView) convertView.findViewById(R.id.new_sign_img);
			holder.shopNameTv = (TextView) convertView.findViewById(R.id.shop_name_tv);
			holder.cardNameTv = (TextView) convertView.findViewById(R.id.card_name_tv);
			holder.payTimeTv = (TextView) convertView.findViewById(R.id.pay_time_tv);
			holder.refundStatusTv = (TextView) convertView.findViewById(R.id.refund_status_tv);
			holder.payPracticalTv = (TextView) convertView.findViewById(R.id.pay_practical_tv);
			holder.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
			holder.countTv = (TextView) convertView.findViewById(R.id.count_tv);
			holder.priceLL = (LinearLayout) convertView.findViewById(R.id.price_ll);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// Runs for new and recycled rows alike, so setData must set every view whose state differs
		// between items.
		setData(holder,position);
		return convertView;
	}

	/**
	 * Absent keys make item.get return null, which string concatenation below prints as "null".
	 */
	private void setData(Holder holder, int position) {
		Map<String, String> item = mMapList.get(position);
		if(status == 1){
			holder.cardNameTv.setVisibility(View.GONE);
			holder.refundStatusTv.setVisibility(View.GONE);
			holder.useFinishImg.setVisibility(View.GONE);
			holder.payPracticalTv.setVisibility(View.GONE);
			//是否是新增储值卡
			if("0".equals(item.get("isRead"))){
				holder.newSignImg.setVisibility(View.VISIBLE);
			}else{
				holder.newSignImg.setVisibility(View.GONE);
			}
			//有效期内才显示剩余次数
			if("1".equals(item.get("cardsFeeStatus"))){
				holder.countTv.setVisibility(View.VISIBLE);
				holder.countTv.setText("（"+item.get("leftUseTimes")+"次）");
			}	else{
				holder.countTv.setVisibility(View.GONE);
			}
			
			holder.priceLL.setBackgroundResource(R.drawable.shape_round_rtrb_blue);
			holder.shopNameTv.setText(item.get("useShopName"));
			holder.priceTv.setText("￥"+item.get("leftDisplayAmt"));
			
			// When both dates are at least 10 characters, each is cut to its first 10, so
			// "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd". Otherwise the raw values are shown.
			if(!TextUtils.isEmpty(item.get("beginTime"))&&!TextUtils.isEmpty(item.get("endTime"))&&item.get("beginTime").length()>=10&&item.get("endTime").length()>=10){
				holder.payTimeTv.setText("有效期\t"+item.get("beginTime").substring(0,10)+"\t至\t"+item.get("endTime").substring(0,10));
			}else{
				holder.payTimeTv.setText("有效期\t"+item.get("beginTime")+"\t至\t"+item.get("endTime"));
			}
		}else if(status == 2){
			holder.cardNameTv.setVisibility(View.VISIBLE);
			holder.refundStatusTv.setVisibility(View.GONE);
			holder.useFinishImg.setVisibility(View.VISIBLE);
			holder.payPracticalTv.setVisibility(View.VISIBLE);
			holder.countTv.setVisibility(View.GONE);
			
			holder.newSignImg.setVisibility(View.GONE);
			
			holder.priceLL.setBackgroundResource(R.drawable.shape_round_rtrb_blue);
			holder.shopNameTv.setText(item.get("useShopName"));
			holder.cardNameTv.setText(item.get("goodsName"));
			holder.priceTv.setText("￥"+item.get("refundAmt"));
			holder.payTimeTv.setText(item.get("useTime"));
		}else{
			holder.cardNameTv.setVisibility(View.GONE);
			holder.refundStatusTv.setVisibility(View.VISIBLE);
			holder.useFinishImg.setVisibility(View.GONE);
			holder.payPracticalTv.setVisibility(View.GONE);
			holder.countTv.setVisibility(View.GONE);
			
			holder.newSignImg.setVisibility(View.GONE);
			
			holder.priceLL.setBackgroundResource(R.drawable.shape_round_rtrb_gray);
			// "31" shows the refund time, while "30" and "32" show a status label. For any other
			// value, this view keeps whatever text it already had.
			if("31".equals(item.get("status"))){
				holder.refundStatusTv.setText("退款时间\t"+item.get("refundTime"));
			}else if("30".equals(item.get("status"))){
				String statusStr = "退款状态\t等待退款";
				Spannable span = new SpannableString(statusStr);
				// length()-4 to length() spans the four-character status word after the tab, so
				// only that word is coloured.
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#429DFF")), statusStr.length()-4, statusStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
				holder.refundStatusTv.setText(span);
			}else if("32".equals(item.get("status"))){
				String statusStr = "退款状态\t正在退款";
				Spannable span = new SpannableString(statusStr);
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7C22")), statusStr.length()-4, statusStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
				holder.refundStatusTv.setText(span);
			}
			
			holder.shopNameTv.setText(item.get("goodsName"));
			holder.priceTv.setText("￥"+item.get("leftRefundAmt"));
			
			if(!TextUtils.isEmpty(item.get("beginTime"))&&!TextUtils.isEmpty(item.get("endTime"))&&item.get("beginTime").length()>=10&&item.get("endTime").length()>=10){
				holder.payTimeTv.setText("有效期\t"+item.get("beginTime").substring(0,10)+"\t至\t"+item.get("endTime").substring(0,10));
			}else{
				holder.payTimeTv.setText("有效期\t"+item.get("beginTime")+"\t至\t"+item.get("endTime"));
			}
		}
		
	}
	
	/**
	 * Cached per row through the view tag, so the views are looked up once per inflated row.
	 */
	class Holder{
		ImageView useFinishImg;//储值卡已使用显示图片状态
		ImageView newSignImg;//新增储值卡标志
		TextView shopNameTv;//店铺名称
		TextView cardNameTv;//储值卡名称
		TextView payTimeTv;//有效期
		TextView refundStatusTv;//退款状态
		TextView payPracticalTv;//实付金额
		TextView priceTv;//价格
		TextView countTv;//储值卡剩余次数
		LinearLayout priceLL;//上层布局
	}

}
