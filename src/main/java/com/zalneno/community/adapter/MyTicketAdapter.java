/*
 * Shows a list of tickets, one string map per ticket, as list rows, reusing inflated rows through
 * a ViewHolder kept in each row's tag. How each row looks depends on "status" together with the
 * pair of "actType" and "useType". When actType is "1" and useType is "0" or "1", the row shows
 * the price and a 通 or 专 tag. Any other combination hides the price and tag and shows the
 * mTvDuihuan text and icon instead. Status "3" switches the backgrounds, icon and tag to grey and
 * shows mIvShixiao. The caller's list is kept by reference, and null becomes an empty list.
 */
package com.zalneno.community.adapter;

import android.content.Context;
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

public class MyTicketAdapter extends BaseAdapter{

	/**
	 * This is the caller's list, not a copy, so later edits to it are what getCount and getView
	 * read.
	 */
	private ArrayList<Map<String, String>> dataList;
	private LayoutInflater inflater;
	private Context mContext;

	/**
	 * getView uses mContext and the inflater, so a non-null context is needed before any row is
	 * built.
	 */
	public MyTicketAdapter(Context context,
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
		// Ids are positions, so they shift when items are added or removed.
		return position;
	}

	/**
	 * Holds the row's children, looked up once per inflated row and then reused on every rebind.
	 */
	class ViewHolder {
		LinearLayout mLlLeft, mLlRight;
		TextView mTvDuihuan, mTvName, mTvTime, mTvMoney;
		ImageView mIvDuihuan;
		ImageView mIvNew, mIvShixiao;
		View mViewTop;
		TextView mTvType;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflate and cache only when there is no recycled row; otherwise take the holder stored
		// in the tag by the earlier inflate.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_my_ticket, null);
			
			holder.mViewTop = convertView.findViewById(R.id.item_my_ticket_view_top);
			holder.mLlLeft = (LinearLayout) convertView.findViewById(R.id.item_my_ticket_ll_left);
			holder.mLlRight = (LinearLayout) convertView.findViewById(R.id.item_my_ticket_ll_right);
			holder.mTvName = (TextView) convertView.findViewById(R.id.item_my_ticket_tv_name);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.item_my_ticket_tv_time);
			holder.mTvMoney = (TextView) convertView.findViewById(R.id.item_my_ticket_tv_money);
			holder.mTvDuihuan = (TextView) convertView.findViewById(R.id.item_my_ticket_tv_duihuan);
			holder.mIvDuihuan = (ImageView) convertView.findViewById(R.id.item_my_ticket_iv_duihuan);
			holder.mIvNew = (ImageView) convertView.findViewById(R.id.item_my_ticket_iv_new);
			holder.mIvShixiao = (ImageView) convertView.findViewById(R.id.item_my_ticket_iv_shixiao);
			holder.mTvType = (TextView) convertView.findViewById(R.id.item_my_ticket_tv_tongorzhuan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only the first row hides the top view. The else branch restores it on recycled rows that
		// were once at position 0.
		if (position == 0) {
			holder.mViewTop.setVisibility(View.GONE);
		} else {
			holder.mViewTop.setVisibility(View.VISIBLE);
		}
		
		Map<String, String> map = dataList.get(position);
		// The grey look for status "3": the tag background is set once here for all three
		// sub-cases, because in the last case the tag is hidden anyway.
		if ("3".equals(map.get("status"))) {
			holder.mLlLeft.setBackground(mContext.getResources().getDrawable(R.drawable.shape_ticket_item_bg_3));
			holder.mLlRight.setBackground(mContext.getResources().getDrawable(R.drawable.shape_ticket_item_bg_4));
			holder.mIvShixiao.setVisibility(View.VISIBLE);
			holder.mIvDuihuan.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ticket_icon_gray));
			holder.mTvType.setBackground(mContext.getResources().getDrawable(R.drawable.ticket_gray));
			// actType "1" with useType "0" shows the raw unitPrice with no currency sign, for
			// example "20", and the 通 tag, and hides the mTvDuihuan text and icon.
			if ("1".equals(map.get("actType")) && "0".equals(map.get("useType"))) {
				if (!TextUtils.isEmpty(map.get("unitPrice"))) {
					holder.mTvMoney.setText(map.get("unitPrice"));
				} else {
					holder.mTvMoney.setText("");
				}
				holder.mTvMoney.setVisibility(View.VISIBLE);
				holder.mTvDuihuan.setVisibility(View.GONE);
				holder.mIvDuihuan.setVisibility(View.GONE);
				holder.mTvType.setVisibility(View.VISIBLE);
				holder.mTvType.setText("通");
			} else if ("1".equals(map.get("actType")) && "1".equals(map.get("useType"))) {
				if (!TextUtils.isEmpty(map.get("unitPrice"))) {
					holder.mTvMoney.setText(map.get("unitPrice"));
				} else {
					holder.mTvMoney.setText("");
				}
				holder.mTvMoney.setVisibility(View.VISIBLE);
				holder.mTvDuihuan.setVisibility(View.GONE);
				holder.mIvDuihuan.setVisibility(View.GONE);
				holder.mTvType.setVisibility(View.VISIBLE);
				holder.mTvType.setText("专");
			} else {
				holder.mTvMoney.setText("");
				holder.mTvMoney.setVisibility(View.GONE);
				holder.mTvDuihuan.setVisibility(View.VISIBLE);
				holder.mIvDuihuan.setVisibility(View.VISIBLE);
				holder.mTvType.setVisibility(View.GONE);
				holder.mTvType.setText("");
			}
		} else {
			// Any status other than "3", including a missing one, gets the coloured backgrounds
			// and the red icon, and mIvShixiao is hidden.
			holder.mLlLeft.setBackground(mContext.getResources().getDrawable(R.drawable.shape_ticket_item_bg_1));
			holder.mLlRight.setBackground(mContext.getResources().getDrawable(R.drawable.shape_ticket_item_bg_2));
			holder.mIvShixiao.setVisibility(View.GONE);
			holder.mIvDuihuan.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ticket_icon_red));
			// The tag background is chosen per case here, blue for useType "0" and green for
			// useType "1", because each case has its own colour when the status is not "3".
			if ("1".equals(map.get("actType")) && "0".equals(map.get("useType"))) {
				holder.mTvType.setBackground(mContext.getResources().getDrawable(R.drawable.ticket_blue));
				if (!TextUtils.isEmpty(map.get("unitPrice"))) {
					holder.mTvMoney.setText(map.get("unitPrice"));
				} else {
					holder.mTvMoney.setText("");
				}
				holder.mTvMoney.setVisibility(View.VISIBLE);
				holder.mTvDuihuan.setVisibility(View.GONE);
				holder.mIvDuihuan.setVisibility(View.GONE);
				holder.mTvType.setVisibility(View.VISIBLE);
				holder.mTvType.setText("通");
			} else if ("1".equals(map.get("actType")) && "1".equals(map.get("useType"))) {
				holder.mTvType.setBackground(mContext.getResources().getDrawable(R.drawable.ticket_green));
				if (!TextUtils.isEmpty(map.get("unitPrice"))) {
					holder.mTvMoney.setText(map.get("unitPrice"));
				} else {
					holder.mTvMoney.setText("");
				}
				holder.mTvMoney.setVisibility(View.VISIBLE);
				holder.mTvDuihuan.setVisibility(View.GONE);
				holder.mIvDuihuan.setVisibility(View.GONE);
				holder.mTvType.setVisibility(View.VISIBLE);
				holder.mTvType.setText("专");
			} else {
				holder.mTvMoney.setText("");
				holder.mTvMoney.setVisibility(View.GONE);
				holder.mTvDuihuan.setVisibility(View.VISIBLE);
				holder.mIvDuihuan.setVisibility(View.VISIBLE);
				holder.mTvType.setVisibility(View.GONE);
				holder.mTvType.setText("");
			}
		}
		
		// The new badge shows only for status "1" when isRead is not "1". For example, isRead "0"
		// or missing shows it, and any other status hides it.
		if ("1".equals(map.get("status"))) {
			if ("1".equals(map.get("isRead"))) {
				holder.mIvNew.setVisibility(View.GONE);
			} else {
				holder.mIvNew.setVisibility(View.VISIBLE);
			}
		} else {
			holder.mIvNew.setVisibility(View.GONE);
		}
		
		// Empty values clear the text so a recycled row does not show the previous ticket's name
		// or date.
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
		
		return convertView;
	}

}
