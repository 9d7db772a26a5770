/*
 * Binds a list of string maps to rows of one shared layout that holds two alternative panels. Rows
 * whose type is "1" or empty fill the service panel, which is coloured and labelled by a numeric
 * status and named through the serviceNo lookup held in the service-type list. Any other type
 * fills the loan panel, which shows an icon or a progress ring plus a time chosen by status.
 * Callers load rows with setData or appendData and the service names with setServiceTypes, and
 * getMinTime reads the sendTime of the last loaded row.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.TasksCompletedView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommunityListAdapter extends BaseAdapter {
	private Context moContext;
	/**
	 * Rows in display order, read by key in getView; the adapter owns this list and copies
	 * callers' rows into it.
	 */
	private List<Map<String, String>> mlData;
	/**
	 * Lookup from serviceNo to serviceName; replaced by reference in setServiceTypes and never
	 * null.
	 */
	private List<Map<String, String>> mlServiceTypes;

	public CommunityListAdapter(Context poContext) {
		moContext = poContext;
		mlData = new ArrayList<Map<String, String>>();
		mlServiceTypes = new ArrayList<Map<String, String>>();
	}

	/**
	 * Adds rows after the existing ones without notifying the view, so the caller must call
	 * notifyDataSetChanged for the list to redraw.
	 */
	public void appendData(List<Map<String, String>> plData) {
		mlData.addAll(plData);
	}

	/**
	 * Replaces all rows inside the same list object; as with appendData, no redraw is triggered
	 * here.
	 */
	public void setData(List<Map<String, String>> plData) {
		mlData.clear();
		mlData.addAll(plData);
	}

	/**
	 * A null argument becomes an empty list, so the lookup loop in getView needs no null check. A
	 * non-null list is kept by reference, so later changes to it show on the next bind.
	 */
	public void setServiceTypes(List<Map<String, String>> plServiceTypes) {
		if (plServiceTypes == null) {
			mlServiceTypes = new ArrayList<Map<String, String>>();
		} else {
			mlServiceTypes = plServiceTypes;
		}

	}

	@Override
	public int getCount() {
		return mlData.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return mlData.get(position);
	}

	/**
	 * Returns the stored sendTime of the last row, or null when there are no rows. No comparison
	 * is made, so it is the smallest time only if rows arrive sorted newest first.
	 */
	public String getMinTime() {
		return mlData.size() > 0 ? mlData.get(mlData.size() - 1).get("sendTime") : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a row's id changes when rows are inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A layout is inflated only when no view is recycled, and child views are looked up on
		// every call. A recycled row may have shown the other panel or another status, so each
		// branch below resets the visibility, colours and text it relies on.
		LayoutInflater loInflater = LayoutInflater.from(moContext);
		if (convertView == null) {
			convertView = loInflater.inflate(R.layout.item_community, null);
		}

		View loViewLeft = convertView.findViewById(R.id.item_community_view_left);
		TextView loTextStatus = (TextView) convertView.findViewById(R.id.item_community_text_status);
		TextView loTextType = (TextView) convertView.findViewById(R.id.item_community_text_type);
		TextView loTextDesc = (TextView) convertView.findViewById(R.id.item_community_text_desc);
		TextView loTextSubmitTime = (TextView) convertView.findViewById(R.id.item_community_text_submit_time);
		
		LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.item_comm_linlayout);
		TextView mTvLoanName = (TextView)convertView.findViewById(R.id.item_comm_loan_tv_name);
		TextView mTvLoanMoney = (TextView)convertView.findViewById(R.id.item_comm_loan_tv_money);
		TextView mTvLoanTime = (TextView)convertView.findViewById(R.id.item_comm_loan_tv_time);
		ImageView mIvLoanIcon = (ImageView)convertView.findViewById(R.id.item_comm_loan_iv_status);
		RelativeLayout mRlProgress = (RelativeLayout)convertView.findViewById(R.id.item_comm_loan_rl_progress);
		TasksCompletedView mTcvProgress = (TasksCompletedView)convertView.findViewById(R.id.item_comm_loan_tcv_progress);
		LinearLayout mLlLoanOut = (LinearLayout)convertView.findViewById(R.id.item_comm_loan_ll_out);//贷款整个跳转部分
		
		final Map<String, String> lmData = mlData.get(position);
		String type = lmData.get("type");
		// A missing or empty type is handled as type "1", so only a non-empty value other than "1"
		// reaches the loan panel.
		if("1".equals(type) || TextUtils.isEmpty(type)){
			//物业，如果type是空也认为是物业
			layout.setVisibility(View.VISIBLE);
			mLlLoanOut.setVisibility(View.GONE);
			
			loTextSubmitTime.setText(Utils.getDatebefore(lmData.get("sendTime")));
			// The first time this TextView is bound, its original text colours are stored in its
			// tag. Every later bind restores them, which undoes the light grey that status 4
			// applies when the view is recycled for another status.
			if (loTextSubmitTime.getTag() == null) {
				loTextSubmitTime.setTag(loTextSubmitTime.getTextColors());
			}
			loTextSubmitTime.setTextColor((ColorStateList) loTextSubmitTime.getTag());

			// Cleared first so a recycled row never keeps an old name when no serviceNo matches.
			// The loop does not break, so when several entries match, the last one wins.
			loTextType.setText("");
			for (int i = 0; i < mlServiceTypes.size(); i++) {
				if (mlServiceTypes.get(i).get("serviceNo") != null && mlServiceTypes.get(i).get("serviceNo").equals(lmData.get("serviceNo"))) {
					loTextType.setText(mlServiceTypes.get(i).get("serviceName"));
				}
			}

			// An empty commName adds nothing; otherwise it is prefixed and appended to whichever
			// description the status picks below.
			String commName = lmData.get("commName");
			if (TextUtils.isEmpty(commName)) {
				commName = "";
			} else {
				commName = "—来自 " + commName;
			}
			// status must parse as a decimal integer; a null or non-numeric value makes parseInt
			// throw NumberFormatException.
			int liStatus = Integer.parseInt(lmData.get("status"));
			switch (liStatus) {
			// Statuses 0 and 1 render the same way, with the orange accent and the name and
			// description stored at index 0.
			case 0:
				layout.setBackgroundResource(R.drawable.selector_layout_community);
				loViewLeft.setBackgroundColor(moContext.getResources().getColor(R.color.orange));
				loTextStatus.setTextColor(moContext.getResources().getColor(R.color.orange));

				loTextType.setTextColor(moContext.getResources().getColor(R.color.text_gray_property_list_type));
				loTextDesc.setTextColor(moContext.getResources().getColor(R.color.text_gray_property_list_desc));

				loTextStatus.setText(Consts.PropertyServiceStatus.NAMES.get(0));
				loTextDesc.setText(Consts.PropertyServiceStatus.DESCS.get(0) + commName);
				break;
			case 1:
				layout.setBackgroundResource(R.drawable.selector_layout_community);
				loViewLeft.setBackgroundColor(moContext.getResources().getColor(R.color.orange));
				loTextStatus.setTextColor(moContext.getResources().getColor(R.color.orange));

				loTextType.setTextColor(moContext.getResources().getColor(R.color.text_gray_property_list_type));
				loTextDesc.setTextColor(moContext.getResources().getColor(R.color.text_gray_property_list_desc));

				loTextStatus.setText(Consts.PropertyServiceStatus.NAMES.get(0));
				loTextDesc.setText(Consts.PropertyServiceStatus.DESCS.get(0) + commName);
				break;
			case 2:
				layout.setBackgroundResource(R.drawable.selector_layout_community);
				loViewLeft.setBackgroundColor(moContext.getResources().getColor(R.color.blue));
				loTextStatus.setTextColor(moContext.getResources().getColor(R.color.blue));

				loTextType.setTextColor(moContext.getResources().getColor(R.color.text_gray_property_list_type));
				loTextDesc.setTextColor(moContext.getResources().getColor(R.color.text_gray_property_list_desc));

				loTextStatus.setText(Consts.PropertyServiceStatus.NAMES.get(2));
				loTextDesc.setText(Consts.PropertyServiceStatus.DESCS.get(2) + commName);
				break;
			case 3:
				layout.setBackgroundResource(R.drawable.selector_layout_community);
				loViewLeft.setBackgroundColor(moContext.getResources().getColor(R.color.blue));
				loTextStatus.setTextColor(moContext.getResources().getColor(R.color.blue));

				loTextType.setTextColor(moContext.getResources().getColor(R.color.text_gray_property_list_type));
				loTextDesc.setTextColor(moContext.getResources().getColor(R.color.text_gray_property_list_desc));

				loTextStatus.setText(Consts.PropertyServiceStatus.NAMES.get(3));
				// The index 3 description is a template: %name and %mobile are replaced by the
				// row's personName and mobile before commName is appended.
				loTextDesc.setText(Consts.PropertyServiceStatus.DESCS.get(3).replace("%name", lmData.get("personName"))
						.replace("%mobile", lmData.get("mobile")) + commName);
				break;
			case 4:
				// Status 4 swaps the selector background for a flat colour and greys every text,
				// including the submit time, which is why that colour is restored from the tag
				// above.
				layout.setBackgroundColor(moContext.getResources().getColor(R.color.gray_property_list_bg));
				loViewLeft.setBackgroundColor(moContext.getResources().getColor(R.color.light_gray));

				loTextType.setTextColor(moContext.getResources().getColor(R.color.light_gray));
				loTextStatus.setTextColor(moContext.getResources().getColor(R.color.light_gray));
				loTextStatus.setText(Consts.PropertyServiceStatus.NAMES.get(4));
				loTextDesc.setTextColor(moContext.getResources().getColor(R.color.light_gray));
				loTextDesc.setText(Consts.PropertyServiceStatus.DESCS.get(4) + commName);
				loTextSubmitTime.setTextColor(moContext.getResources().getColor(R.color.light_gray));
				break;
			}
		}else {
			// In the loan panel, the row's serviceName, commName and status keys serve as title,
			// amount and status.
			layout.setVisibility(View.GONE);
			mLlLoanOut.setVisibility(View.VISIBLE);
			
			//贷款状态：全部  未受理   已受理   已拒绝    已放款   已流标
			
			String title = lmData.get("serviceName");
			String money = lmData.get("commName");
			String status = lmData.get("status");
			
			// Status "3" shows the progress ring in place of the status icon; every other status
			// value shows the icon.
			if("3".equals(status)){
				mRlProgress.setVisibility(View.VISIBLE);
				mIvLoanIcon.setVisibility(View.GONE);
			}else {
				mRlProgress.setVisibility(View.GONE);
				mIvLoanIcon.setVisibility(View.VISIBLE);
			}
			
			if(!TextUtils.isEmpty(title)){
				mTvLoanName.setText(title);
				mTvLoanName.setVisibility(View.VISIBLE);
			}else {
				mTvLoanName.setVisibility(View.GONE);
			}
			
			// The amount gets a currency sign prefix; an empty amount clears the text so a
			// recycled row shows no old value.
			if(!TextUtils.isEmpty(money)){
				mTvLoanMoney.setText("￥"+money);
			}else {
				mTvLoanMoney.setText("");
			}
			
			// Each loan status reads its time from a different key: 0 reads sendTime, 1 and 2 read
			// acceptTime, 3 reads groundingTime, 4 reads assignTime and 5 reads completeTime. An
			// empty time leaves the text blank.
			mTvLoanTime.setText("");
			if("0".equals(status)){
				//发送申请
				mIvLoanIcon.setImageDrawable(moContext.getResources().getDrawable(R.drawable.loan_app_send));
				String time = lmData.get("sendTime");
				if(!TextUtils.isEmpty(time)){
					mTvLoanTime.setText(Utils.getDatebefore(time));
				}
			}else if("1".equals(status)){
				//受理
				mIvLoanIcon.setImageDrawable(moContext.getResources().getDrawable(R.drawable.loan_app_ok));
				String time = lmData.get("acceptTime");
				if(!TextUtils.isEmpty(time)){
					mTvLoanTime.setText(Utils.getDatebefore(time));
				}
			}else if("2".equals(status)){
				//拒绝
				mIvLoanIcon.setImageDrawable(moContext.getResources().getDrawable(R.drawable.loan_app_jujue));
				String time = lmData.get("acceptTime");
				if(!TextUtils.isEmpty(time)){
					mTvLoanTime.setText(Utils.getDatebefore(time));
				}
			}else if("3".equals(status)){
				//进度条
				String percent = lmData.get("percent");
				// percent is parsed as an int for setProgress; when it is empty, setProgress is
				// not called.
				if(!TextUtils.isEmpty(percent)){
					mTcvProgress.setProgress(Integer.parseInt(percent));
				}
				String time = lmData.get("groundingTime");
				if(!TextUtils.isEmpty(time)){
					mTvLoanTime.setText(Utils.getDatebefore(time));
				}
			}else if("4".equals(status)){
				//流标表
				mIvLoanIcon.setImageDrawable(moContext.getResources().getDrawable(R.drawable.liubiao));
				String time = lmData.get("assignTime");
				if(!TextUtils.isEmpty(time)){
					mTvLoanTime.setText(Utils.getDatebefore(time));
				}
			}else if("5".equals(status)){
				//满标小字
				mIvLoanIcon.setImageDrawable(moContext.getResources().getDrawable(R.drawable.manbiao_xiao));
				String time = lmData.get("completeTime");
				if(!TextUtils.isEmpty(time)){
					mTvLoanTime.setText(Utils.getDatebefore(time));
				}
			}
		}

		return convertView;
	}
}
