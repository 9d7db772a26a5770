/*
 * Binds ticket rows, each a string map, to a recycled list row whose layout depends on one status
 * code fixed at construction. getView inflates the row layout only when no row is recycled, caches
 * its child views in a Holder kept as the view tag, and then lets setData write every field for
 * the row. update swaps in a new list and redraws, so callers replace the data through it.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.List;
import java.util.Map;

public class ElectronTicketAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, String>> mMapList;
	private Context context;
	/**
	 * Fixed per adapter: 1 and 2 each pick their own row layout in setData, and any other value
	 * picks the refund layout.
	 */
	private int status;

	public ElectronTicketAdapter(Context mCtx,
			List<Map<String, String>> mMapList, int status) {
		this.context = mCtx;
		this.mMapList = mMapList;
		this.status = status;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list reference as given; notifyDataSetChanged makes the list call
	 * getCount and getView again against it.
	 */
	public void update(List<Map<String, String>> mMapList) {
		this.mMapList = mMapList;
		this.notifyDataSetChanged();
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

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means no recycled row exists, so the layout is inflated and its
		// children looked up once; a recycled row reuses the Holder from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_electron_ticket, null);
			holder = new Holder();
			holder.priceTv = (TextView) convertView
					.findViewById(R.id.price_tv);
			holder.ticketNameTv = (TextView) convertView
					.findViewById(R.id.ticket_name_tv);
			holder.payTimeTv = (TextView) convertView
					.findViewById(R.id.pay_time_tv);
			holder.quitTimeTv = (TextView) convertView
					.findViewById(R.id.quit_time_tv);
			holder.usedImg = (ImageView) convertView
					.findViewById(R.id.used_img);
			holder.newSignImg = (ImageView) convertView
					.findViewById(R.id.new_sign_img);
			holder.contentRL = (RelativeLayout) convertView
					.findViewById(R.id.content_rl);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setData(holder, position);
		return convertView;
	}

	/**
	 * Each branch sets every visibility explicitly because a recycled row still carries the
	 * settings of the row it showed before.
	 */
	private void setData(Holder holder, int position) {
		Map<String, String> item = mMapList.get(position);
		if (status == 1) {
			holder.priceTv.setVisibility(View.GONE);
			holder.usedImg.setVisibility(View.GONE);
			holder.quitTimeTv.setVisibility(View.GONE);
			// Only the exact string "0" shows the new badge; a missing isRead key or any other
			// value hides it.
			if ("0".equals(item.get("isRead"))) {
				holder.newSignImg.setVisibility(View.VISIBLE);
			} else {
				holder.newSignImg.setVisibility(View.GONE);
			}
			holder.contentRL
					.setBackgroundResource(R.drawable.shape_round_ltlbrtrb_white);
		} else {
			if (status == 2) {
				holder.priceTv.setVisibility(View.GONE);
				holder.usedImg.setVisibility(View.VISIBLE);
				holder.newSignImg.setVisibility(View.GONE);
				holder.quitTimeTv.setVisibility(View.VISIBLE);
				holder.quitTimeTv.setText("使用时间"+"\t"+item.get("useTime"));
				holder.contentRL
						.setBackgroundResource(R.drawable.shape_round_ltlbrtrb_white);
			} else {

				holder.priceTv.setVisibility(View.VISIBLE);
				holder.usedImg.setVisibility(View.GONE);
				holder.newSignImg.setVisibility(View.GONE);
				holder.quitTimeTv.setVisibility(View.VISIBLE);
				holder.contentRL
						.setBackgroundResource(R.drawable.shape_round_rtrb_white);
				// In the refund layout, status "31" shows the refundTime value, "30" and "32" show
				// fixed text, and any other value hides the line.
				if ("30".equals(item.get("status"))) {
					holder.quitTimeTv.setText("退款状态"+"\t"+"等待退款");
				} else if ("31".equals(item.get("status"))) {
					holder.quitTimeTv.setText("退票时间"+"\t"+item.get("refundTime"));
				} else if ("32".equals(item.get("status"))) {
					holder.quitTimeTv.setText("退款状态"+"\t"+"正在退款");
				} else {
					holder.quitTimeTv.setVisibility(View.GONE);
				}
			}
		}
		// The price text is written in every layout, even where priceTv was just hidden.
		holder.priceTv.setText("￥"+item.get("refundAmt"));
		holder.ticketNameTv.setText(item.get("goodsName"));
		// Both bounds must be non-empty and at least 10 characters long before they are cut; for a
		// 19-character timestamp each side keeps its first 10 characters, and shorter values are
		// shown unchanged.
		if (!TextUtils.isEmpty(item.get("beginTime")) && !TextUtils.isEmpty(item.get("endTime"))
				&& item.get("beginTime").length()>= 10 && item.get("endTime").length()>= 10) {
			holder.payTimeTv.setText("有效期"+"\t"+item.get("beginTime").substring(0, 10) + "\t"+"至 " + "\t"
					+ item.get("endTime").substring(0, 10));
		} else {
			holder.payTimeTv.setText("有效期"+"\t"+item.get("beginTime") + "\t"+"至 " +"\t"
					+ item.get("endTime"));
		}

	}

	class Holder {
		TextView priceTv;
		TextView ticketNameTv;
		TextView payTimeTv;
		TextView quitTimeTv;
		ImageView usedImg;
		ImageView newSignImg;
		TextView orderNumberTv;
		RelativeLayout contentRL;
	}

}
