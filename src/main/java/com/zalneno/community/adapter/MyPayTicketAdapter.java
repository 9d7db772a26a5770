/*
 * Shows a list of payment tickets, one string map per ticket, as rows of a list view, and reuses
 * each inflated row through a ViewHolder stored in the row's tag. getView sets the row's
 * backgrounds, badges and type tag from the map's "status", "useType" and "isRead" keys, then
 * fills in the name, end time and price text. The list passed in is kept by reference, so getCount
 * and getView always read the caller's current contents. A null list is replaced by an empty one.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.ArrayList;
import java.util.Map;

public class MyPayTicketAdapter extends BaseAdapter{

	/**
	 * This is the caller's list, not a copy, and it is never null after construction.
	 */
	private ArrayList<Map<String, String>> dataList;
	private LayoutInflater inflater;
	private Context mContext;

	/**
	 * getView uses both the inflater and mContext, so rows can only be built when a non-null
	 * context is given here.
	 */
	public MyPayTicketAdapter(Context context,
			ArrayList<Map<String, String>> list) {
		if (context != null) {
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		if (list != null) {
			this.dataList = list;
		} else {
			this.dataList = new ArrayList<Map<String, String>>();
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
		// The position is used as the id, so an item's id changes when items are inserted or
		// removed ahead of it.
		return position;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	class ViewHolder {
		LinearLayout mLlLeft, mLlRight;
		View mViewTop;
		TextView mTvTypeName, mTvName, mTvTime, mTvMoney;
		ImageView mIvNew, mIvShixiao;
		TextView mTvType;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row: inflate one, look up its children
		// once and store the holder as its tag. Otherwise reuse the holder stored when that row
		// was inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_my_pay_ticket, null);
			
			holder.mViewTop = convertView.findViewById(R.id.item_my_pay_ticket_view_top);
			holder.mLlLeft = (LinearLayout) convertView.findViewById(R.id.item_my_pay_ticket_ll_left);
			holder.mLlRight = (LinearLayout) convertView.findViewById(R.id.item_my_pay_ticket_ll_right);
			holder.mTvTypeName = (TextView) convertView.findViewById(R.id.item_my_pay_ticket_tv_type_name);
			holder.mTvName = (TextView) convertView.findViewById(R.id.item_my_pay_ticket_tv_name);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.item_my_pay_ticket_tv_time);
			holder.mTvMoney = (TextView) convertView.findViewById(R.id.item_my_pay_ticket_tv_money);
			holder.mIvNew = (ImageView) convertView.findViewById(R.id.item_my_pay_ticket_iv_new);
			holder.mIvShixiao = (ImageView) convertView.findViewById(R.id.item_my_pay_ticket_iv_shixiao);
			holder.mTvType = (TextView) convertView.findViewById(R.id.item_my_pay_ticket_tv_tongorzhuan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The top view is hidden on the first row only. Both branches are needed because a
		// recycled row keeps its last visibility.
		if (position == 0) {
			holder.mViewTop.setVisibility(View.GONE);
		} else {
			holder.mViewTop.setVisibility(View.VISIBLE);
		}
		
		Map<String, String> map = dataList.get(position);
		// Status "3" gets the grey backgrounds, the mIvShixiao badge, a dark name and a grey tag.
		// Every other status gets the coloured set, with a blue tag for useType "0" and green
		// otherwise. Each branch sets the same views, so nothing carries over from a recycled row.
		if ("3".equals(map.get("status"))) {
			holder.mLlLeft.setBackground(mContext.getResources().getDrawable(R.drawable.shape_ticket_item_bg_3));
			holder.mLlRight.setBackground(mContext.getResources().getDrawable(R.drawable.shape_ticket_item_bg_4));
			holder.mIvShixiao.setVisibility(View.VISIBLE);
			holder.mTvName.setTextColor(Color.parseColor("#222222"));
			holder.mTvType.setBackground(mContext.getResources().getDrawable(R.drawable.ticket_gray));
		} else {
			holder.mLlLeft.setBackground(mContext.getResources().getDrawable(R.drawable.shape_ticket_item_bg_1));
			holder.mLlRight.setBackground(mContext.getResources().getDrawable(R.drawable.shape_pay_ticket_item_bg_yellow));
			holder.mIvShixiao.setVisibility(View.GONE);
			holder.mTvName.setTextColor(Color.parseColor("#fb4e28"));
			if ("0".equals(map.get("useType"))) {
				holder.mTvType.setBackground(mContext.getResources().getDrawable(R.drawable.ticket_blue));
			} else {
				holder.mTvType.setBackground(mContext.getResources().getDrawable(R.drawable.ticket_green));
			}
		}
		
		// The tag text depends only on useType, whatever the status. Any value other than "0",
		// including a missing key, gives 专.
		if ("0".equals(map.get("useType"))) {
			holder.mTvType.setText("通");
		} else {
			holder.mTvType.setText("专");
		}
		
		// The new badge shows only when status is "1" and isRead is not "1". For example, status
		// "1" with no isRead shows it, and status "2" never does.
		if ("1".equals(map.get("status"))) {
			if ("1".equals(map.get("isRead"))) {
				holder.mIvNew.setVisibility(View.GONE);
			} else {
				holder.mIvNew.setVisibility(View.VISIBLE);
			}
		} else {
			holder.mIvNew.setVisibility(View.GONE);
		}
		
		// The shop-name line shows only for status "2" or "4". In all other states it is cleared
		// and set to GONE, so it takes no space.
		if ("2".equals(map.get("status")) || "4".equals(map.get("status"))) {
			if (!TextUtils.isEmpty(map.get("useShopName"))) {
				holder.mTvTypeName.setText(map.get("useShopName"));
			} else {
				holder.mTvTypeName.setText("");
			}
			holder.mTvTypeName.setVisibility(View.VISIBLE);
		} else {
			holder.mTvTypeName.setText("");
			holder.mTvTypeName.setVisibility(View.GONE);
		}
		
		// Missing or empty values are written as "" rather than skipped, so stale text from a
		// recycled row is overwritten.
		if (!TextUtils.isEmpty(map.get("couponName"))) {
			holder.mTvName.setText(map.get("couponName"));
		} else {
			holder.mTvName.setText("");
		}
		if (!TextUtils.isEmpty(map.get("endTime"))) {
			holder.mTvTime.setText("有效期至" + map.get("endTime"));
		} else {
			holder.mTvTime.setText("");
		}
		// The price is shown as given after a ¥ sign, with no number formatting: a unitPrice of
		// "12.5" shows as ¥12.5.
		if (!TextUtils.isEmpty(map.get("unitPrice"))) {
			holder.mTvMoney.setText("¥" + map.get("unitPrice"));
		} else {
			holder.mTvMoney.setText("");
		}
		
		return convertView;
	}

}
