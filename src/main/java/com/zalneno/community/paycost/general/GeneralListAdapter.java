/*
 * Binds each payment-record map to a row that shows amount, time, name and a coloured status label
 * with an icon. The list given to the constructor is kept by reference, so the caller's later
 * changes show up after notifyDataSetChanged; a null list is replaced by an empty one. Rows are
 * recycled through a ViewHolder stored as the view's tag.
 */
package com.zalneno.community.paycost.general;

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

public class GeneralListAdapter extends BaseAdapter {
    private ArrayList<Map<String,String>> dataList;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * The context is kept for inflating rows and loading the status drawables in getView.
     */
    public GeneralListAdapter(Context mContext, ArrayList<Map<String,String>> dataList) {
        if(mContext!=null){
            this.mContext = mContext;
            inflater = LayoutInflater.from(this.mContext);
        }
        if(dataList!=null){
            this.dataList = dataList;
        }else{
            this.dataList = new ArrayList<Map<String,String>>();
        }
    }

    public int getCount() {
        return dataList.size();
    }

    public Map<String,String> getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled view is offered; otherwise it reuses the holder tagged on
        // the view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_education_pay_list,
                    null);
            holder.mViewTop = convertView.findViewById(R.id.item_education_pay_view_top);
            holder.mIvTip = (ImageView)convertView.findViewById(R.id.item_education_pay_iv_tip);
            holder.mTvMoney = (TextView)convertView.findViewById(R.id.item_education_pay_tv_money);
            holder.mTvStatus = (TextView)convertView.findViewById(R.id.item_education_pay_tv_status);
            holder.mTvTime = (TextView)convertView.findViewById(R.id.item_education_pay_tv_time);
            holder.mTvName = (TextView)convertView.findViewById(R.id.item_education_pay_tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hides the top spacer on the first row only; both branches set visibility because a
        // recycled view keeps whatever it had before.
        if(position == 0){
            holder.mViewTop.setVisibility(View.GONE);
        }else{
            holder.mViewTop.setVisibility(View.VISIBLE);
        }
        Map<String,String> dataMap = dataList.get(position);
        // Values that are empty or the literal text "null" show as blank, and each field is set in
        // both branches so a recycled row never keeps another record's text.
        if(!TextUtils.isEmpty(dataMap.get("payAmt"))&&!"null".equals(dataMap.get("payAmt"))){
            // For example, a payAmt of "120.5" is shown as "¥ 120.5元".
            holder.mTvMoney.setText("¥ " + dataMap.get("payAmt") + "元");
        }else{
            holder.mTvMoney.setText("");
        }
        if(!TextUtils.isEmpty(dataMap.get("payTime")) &&! "null".equals(dataMap.get("payTime"))){
            holder.mTvTime.setText(dataMap.get("payTime"));
        }else{
            holder.mTvTime.setText("");
        }
        holder.mTvName.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(dataMap.get("educationalName"))&&!"null".equals(dataMap.get("educationalName"))){
            holder.mTvName.setText(dataMap.get("educationalName"));
        }else{
            holder.mTvName.setText("");
        }
        // Codes "0" to "4" each set the label, its colour and the icon; any other value, including
        // a missing one, leaves those as the recycled view last had them.
        String status = dataMap.get("payStatus");

        if("0".equals(status)){
            holder.mTvStatus.setText("等待缴费");
            holder.mTvStatus.setTextColor(Color.parseColor("#007eff"));
            holder.mIvTip.setImageDrawable(mContext.getResources().getDrawable(R.drawable.status_paycost_wait));
        }else if("1".equals(status)){
            holder.mTvStatus.setText("正在支付");
            holder.mTvStatus.setTextColor(Color.parseColor("#ff6c00"));
            holder.mIvTip.setImageDrawable(mContext.getResources().getDrawable(R.drawable.status_paycost_daijiao));
        }else if("2".equals(status)){
            holder.mTvStatus.setText("支付成功");
            holder.mTvStatus.setTextColor(Color.parseColor("#40cc57"));
            holder.mIvTip.setImageDrawable(mContext.getResources().getDrawable(R.drawable.status_paycost_yijiao));
        }else if("3".equals(status)){
            holder.mTvStatus.setText("取消支付");
            holder.mTvStatus.setTextColor(Color.parseColor("#999999"));
            holder.mIvTip.setImageDrawable(mContext.getResources().getDrawable(R.drawable.status_paycost_cancel));
        }else if("4".equals(status)){
            holder.mTvStatus.setText("支付失败");
            holder.mTvStatus.setTextColor(Color.parseColor("#ff0000"));
            holder.mIvTip.setImageDrawable(mContext.getResources().getDrawable(R.drawable.status_paycost_weijiao));
        }
        return convertView;
    }
    /**
     * Holds the row's child views so findViewById runs only once for each inflated row.
     */
    class ViewHolder {
        View mViewTop;
        ImageView mIvTip;
        TextView mTvMoney;
        TextView mTvStatus;
        TextView mTvTime;
        TextView mTvName;
    }
}
