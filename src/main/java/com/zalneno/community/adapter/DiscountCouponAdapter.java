/*
 * Shows discount coupon maps as ticket-style rows. The list comes from the constructor or from
 * setDataList. getView recycles rows through a ViewHolder and maps each map's effect, remark,
 * status and isFenjie codes to labels, backgrounds and visibility. setTextContent renders the
 * formatted credit amount with two text styles, one for the last three characters and one for the
 * rest.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 卡券平台
 * 优惠券列表 Adapter
 *
 */
public class DiscountCouponAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> dataList;
	
	/**
	 * A null list becomes an empty one. mContext and inflater stay unset when the context is null.
	 */
	public DiscountCouponAdapter(Context mContext, ArrayList<Map<String, String>> dataList){
		if(mContext != null){
			this.mContext = mContext;
			inflater = LayoutInflater.from(this.mContext);
		}
		if(dataList != null){
			this.dataList = dataList;
		}else{
			this.dataList = new ArrayList<Map<String,String>>();
		}
	}
	
	/**
	 * A null argument is ignored, so the previous list and display remain. Otherwise it replaces
	 * the reference and redraws.
	 */
	public void setDataList(ArrayList<Map<String, String>> dataList){
		if(dataList != null){
			this.dataList = dataList;
			notifyDataSetChanged();
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_discount_coupon, null);
			holder.mLlShixiao = (LinearLayout) convertView.findViewById(R.id.red_list_ll_shixiao);
			holder.mLlParent = (LinearLayout) convertView.findViewById(R.id.send_redlist_ll_big);
			holder.mIvLeftSanjiao = (ImageView) convertView.findViewById(R.id.red_list_iv_sanjiao_left);
			holder.mIvRightSanjiao = (ImageView) convertView.findViewById(R.id.red_list_iv_sanjiao_right);
			holder.mIvShixiaoTip = (ImageView) convertView.findViewById(R.id.red_list_iv_shixiao_tip);
			holder.mTvTypeTip = (TextView) convertView.findViewById(R.id.red_list_tv_type_tip);
			holder.mViewXxHeng = convertView.findViewById(R.id.red_list_view_xx_heng);
			holder.mTvFanwei = (TextView) convertView.findViewById(R.id.red_list_tv_fanwei);
			holder.mTvName = (TextView) convertView.findViewById(R.id.send_redlist_item_text_name);
			holder.mTvMoney = (TextView) convertView.findViewById(R.id.send_redlist_item_text_money);
			holder.mTvMoneyTip = (TextView) convertView.findViewById(R.id.send_redlist_item_text_money_tip);
			holder.mTvDiedLine = (TextView) convertView.findViewById(R.id.send_redlist_item_text_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> redMap = dataList.get(position);
		// Effect "2" and "3" each get a fixed scope label. Any other value clears the text, so a
		// recycled row shows none.
		if("2".equals(redMap.get("effect"))){
			holder.mTvFanwei.setText("全场通用");
		}else if("3".equals(redMap.get("effect"))){
			holder.mTvFanwei.setText("活动店铺优惠券");
		}else{
			holder.mTvFanwei.setText("");
		}
		
		// remark "0", "1" and "2" each pick a one-character badge; other values leave it blank.
		if("0".equals(redMap.get("remark"))){
			holder.mTvTypeTip.setText("抢");
		}else if("1".equals(redMap.get("remark"))){
			holder.mTvTypeTip.setText("奖");
		}else if("2".equals(redMap.get("remark"))){
			holder.mTvTypeTip.setText("赠");
		}else{
			holder.mTvTypeTip.setText("");
		}
		
		
		String name = redMap.get("actName");
		
		if(TextUtils.isEmpty(name)){
			name = "";
		}

		// The validity text is built only when both times are present. Each time is cut to its
		// first 16 characters, so both must be at least that long.
		String start = redMap.get("beginTime");
		String end = redMap.get("endTime");
		String mEndLine = "";
		if(!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)){
			mEndLine = start.substring(0, 16) + " 到\n" + end.substring(0, 16) + " 可使用";
		}
		String money = redMap.get("credit");
		if(TextUtils.isEmpty(money)){
			money = "";
		}
		
		holder.mTvName.setText(name);
		holder.mTvDiedLine.setText(mEndLine);
		// setTextContent clears the view when the formatted string is empty.
		setTextContent(holder.mTvMoney, Utils.goodsPriceStrFormat(money));
		
		String type = redMap.get("status");
		
		// Status "2" or "3" switches the whole row to the gray drawables, shows mIvShixiaoTip and
		// colors the amount #222222. Every other status uses the white drawables and #ff6c00.
		if("3".equals(type) || "2".equals(type)){
			//灰色
			holder.mLlParent.setBackground(mContext.getResources().getDrawable(R.drawable.shape_redlist_item_gray));
			holder.mViewXxHeng.setBackground(mContext.getResources().getDrawable(R.drawable.shape_xvxian_white));
			holder.mTvTypeTip.setBackground(mContext.getResources().getDrawable(R.drawable.red_list_gray_tip));
			holder.mIvLeftSanjiao.setBackground(mContext.getResources().getDrawable(R.drawable.sanjiao_gray_left));
			holder.mIvRightSanjiao.setBackground(mContext.getResources().getDrawable(R.drawable.sanjiao_gray_right));
			holder.mIvShixiaoTip.setVisibility(View.VISIBLE);
			holder.mTvMoney.setTextColor(Color.parseColor("#222222"));
			holder.mTvMoneyTip.setTextColor(Color.parseColor("#222222"));
		}else{
			//白色
			holder.mLlParent.setBackground(mContext.getResources().getDrawable(R.drawable.shape_redlist_item_white));
			holder.mViewXxHeng.setBackground(mContext.getResources().getDrawable(R.drawable.shape_xvxian_gray));
			holder.mTvTypeTip.setBackground(mContext.getResources().getDrawable(R.drawable.red_list_red_tip));
			holder.mIvLeftSanjiao.setBackground(mContext.getResources().getDrawable(R.drawable.sanjiao_white_left));
			holder.mIvRightSanjiao.setBackground(mContext.getResources().getDrawable(R.drawable.sanjiao_white_right));
			holder.mIvShixiaoTip.setVisibility(View.GONE);
			holder.mTvMoney.setTextColor(Color.parseColor("#ff6c00"));
			holder.mTvMoneyTip.setTextColor(Color.parseColor("#ff6c00"));
		}
		
		// mLlShixiao is shown only when isFenjie is "1".
		if("1".equals(redMap.get("isFenjie"))){
			holder.mLlShixiao.setVisibility(View.VISIBLE);
		}else{
			holder.mLlShixiao.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		LinearLayout mLlShixiao,mLlParent;
		ImageView mIvLeftSanjiao,mIvRightSanjiao,mIvShixiaoTip;
		TextView mTvTypeTip,mTvFanwei,mTvName,mTvMoney,mTvMoneyTip,mTvDiedLine;
		View mViewXxHeng;
	}
	
	/**
	 * Splits str at its length minus 3, so str must be at least three characters long. style5
	 * covers the head and style4 the tail; for example, "12.50" (length 5) gets style5 on "12" and
	 * style4 on ".50".
	 */
	public void setTextContent(TextView textView,String str){
		if(TextUtils.isEmpty(str)) {
			textView.setText("");
			return;
		}else {
			
			SpannableString builder = new SpannableString(str);
			builder.setSpan(new TextAppearanceSpan(mContext, R.style.style5), 0, str.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new TextAppearanceSpan(mContext, R.style.style4), str.length() - 3, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
			textView.setText(builder, TextView.BufferType.SPANNABLE);
		}
	}
}
