/*
 * Shows one investment application's detail: a header with its title and amounts, and under it a
 * paged list of plan rows. The application number comes from the launching intent's "applyNo"
 * extra. onCreate builds the views, wires the pull listener, creates the Handler, then sends a
 * plan-list request and a detail request that pass it mHandler; results are handled by MsgTypes
 * code in handleMessage. A "startRows" value from each list page is kept as the cursor for the
 * next page.
 */
package com.zalneno.community.finance.mymoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 待投计划详情
 */
public class MyInvestmentDetailActivity extends BaseActivity implements XListView.IXListViewListener {

	private Context mContext;
	
	private ProgressDialog moProgressLoading;
	private Handler mHandler;
	private XListView mXlvList;
	private ReadyInvestmentPlanAdapter mAdapter;
	private LinearLayout mLinlayoutNoMore;
	/**
	 * Page size sent with each list request; a page of exactly this many rows means more may
	 * follow, e.g. 20 rows keeps load-more on, while 7 turns it off and shows the no-more footer.
	 */
	private int mLimit = 20;
	/**
	 * Cursor taken from the last page's "startRows"; while it is null or empty, onLoadMore sends
	 * no request.
	 */
	private String mMoreDataFlag;
	
	private TextView mTvTitle;
	private TextView mTvTouziMoney;
	private TextView mTvShouMoney;
	private TextView mTvYuqiMoney;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_my_investment_detail);
		
		mContext = this;
		
		initView();
		setListener();
		// The Handler must exist before getNetData runs, since both requests are given mHandler.
		setHandler();
		getNetData();
	}
	
	private void setHandler() {
		mHandler = new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// plan list loaded (first page)
				case MsgTypes.GET_NEW_READY_MY_INVESTMENT_PLAN_LIST_SUCESS:
					progressDialogFinish();
					mXlvList.stopRefresh();
					mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
					Map<String, Object> newDataMap = (Map<String, Object>) msg.obj;
					if(newDataMap != null) {
						// The cursor is updated even when "dataList" is missing from the map.
						mMoreDataFlag = (String) newDataMap.get("startRows");
						ArrayList<Map<String, String>> newDataList = (ArrayList<Map<String, String>>) newDataMap.get("dataList");
						if(newDataList != null) {
							mAdapter.setData(newDataList);
							if(newDataList.size() == mLimit) {
								mXlvList.setPullLoadEnable(true);
								mXlvList.removeFooterView(mLinlayoutNoMore);
							} else {
								mXlvList.setPullLoadEnable(false);
								// Removing before adding keeps the footer from being attached
								// twice when repeated refreshes each return a short page.
								mXlvList.removeFooterView(mLinlayoutNoMore);
								mXlvList.addFooterView(mLinlayoutNoMore);
							}
						}
					}
					break;

				// plan list failed
				case MsgTypes.GET_NEW_READY_MY_INVESTMENT_PLAN_LIST_FAIL:
					progressDialogFinish();
					mXlvList.stopRefresh();
					// Failure messages carry the text to show as obj.
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
					
				// further page of the plan list loaded
				case MsgTypes.GET_MORE_READY_MY_INVESTMENT_PLAN_LIST_SUCESS:
					progressDialogFinish();
					mXlvList.stopLoadMore();
					Map<String, Object> moreDataMap = (Map<String, Object>) msg.obj;
					if(moreDataMap != null) {
						mMoreDataFlag = (String) moreDataMap.get("startRows");
						ArrayList<Map<String, String>> moreDataList = (ArrayList<Map<String, String>>) moreDataMap.get("dataList");
						if(moreDataList != null) {
							// Appends to the rows already shown, unlike the first-page case, which
							// replaces them.
							mAdapter.addData(moreDataList);
							if(moreDataList.size() == mLimit) {
								mXlvList.setPullLoadEnable(true);
								mXlvList.removeFooterView(mLinlayoutNoMore);
							} else {
								mXlvList.setPullLoadEnable(false);
								mXlvList.removeFooterView(mLinlayoutNoMore);
								mXlvList.addFooterView(mLinlayoutNoMore);
							}
						}
					}
					break;
				
				// further page failed
				case MsgTypes.GET_MORE_READY_MY_INVESTMENT_PLAN_LIST_FAIL:
					progressDialogFinish();
					mXlvList.stopLoadMore();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
					
				// investment detail loaded
				case MsgTypes.GET_READY_INVESTMENT_DETAIL_SUCESS:
					progressDialogFinish();
					Map<String,String> resultMap = (Map<String, String>) msg.obj;
					if(resultMap != null) {
						String title = resultMap.get("title");
						// Empty fields leave the previous text in place, so a refresh missing a
						// value keeps the old one.
						if(!TextUtils.isEmpty(title)) {
							mTvTitle.setText(title);
						}
						String touziMoney = resultMap.get("investAmt");
						if(!TextUtils.isEmpty(touziMoney)) {
							mTvTouziMoney.setText(touziMoney + " 元");
						}
						String shouMoney = resultMap.get("receivedAmt");
						if(!TextUtils.isEmpty(shouMoney)) {
							mTvShouMoney.setText(shouMoney + " 元");
						}
						String yuqiMoney = resultMap.get("expectInterest");
						if(!TextUtils.isEmpty(yuqiMoney)) {
							mTvYuqiMoney.setText(yuqiMoney + " 元");
						}
					}
					break;
					
				// investment detail failed
				case MsgTypes.GET_READY_INVESTMENT_DETAIL_FAIL:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;

				default:
					break;
				}
			}
		};
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing so it is not left on a finished activity.
		progressDialogFinish();
	}

	private void setListener() {
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);
		// Load-more stays off until a first page comes back full.
		mXlvList.setPullLoadEnable(false);
	}

	private void initView() {
		mXlvList = (XListView) findViewById(R.id.my_investment_detail_xlv_list);
		// The adapter starts with no rows; the first successful page fills it through setData.
		mAdapter = new ReadyInvestmentPlanAdapter(mContext, null);
		mXlvList.setAdapter(mAdapter);
		// The no-more footer is inflated once here and then only added or removed.
		mLinlayoutNoMore = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_nomore_preferential_info, null);
		
		View headView = LayoutInflater.from(mContext).inflate(R.layout.headview_my_investment_detail, null);
		mTvTitle = (TextView) headView.findViewById(R.id.my_investment_detail_tv_title);
		mTvTouziMoney = (TextView) headView.findViewById(R.id.my_investment_detail_tv_touzimoney);
		mTvShouMoney = (TextView) headView.findViewById(R.id.my_investment_detail_tv_shoumoney);
		mTvYuqiMoney = (TextView) headView.findViewById(R.id.my_investment_detail_tv_yuqimoney);
		
		mXlvList.addHeaderView(headView);
	}
	
	private void getNetData() {
		String no = getIntent().getStringExtra("applyNo");
		// Without an application number no dialog appears and nothing is requested, so the list
		// stays empty.
		if(!TextUtils.isEmpty(no)) {
			showProgressDialog();
			// An empty start value asks for the first page.
			Business.getReadyInvestmentPlanList(mContext, mHandler, "", mLimit + "", no);
			Business.getReadyInvestmentDetail(mContext, mHandler, no);
		}
	}
	
	private void showProgressDialog() {
		// One dialog covers both requests; the first response of either kind dismisses it, and the
		// other's dismiss finds the field null and does nothing.
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
	}

	private void progressDialogFinish() {
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	@Override
	public void onRefresh() {
		// Refresh shows no dialog and skips the empty-number check made in getNetData; the list's
		// refresh indicator stops when a list result arrives.
		Business.getReadyInvestmentPlanList(mContext, mHandler, "", mLimit + "", getIntent().getStringExtra("applyNo"));
		Business.getReadyInvestmentDetail(mContext, mHandler, getIntent().getStringExtra("applyNo"));
	}

	@Override
	public void onLoadMore() {
		if(TextUtils.isEmpty(mMoreDataFlag)) {
			// With no cursor the footer spinner is stopped at once.
			mXlvList.stopLoadMore();
		} else {
			Business.getReadyInvestmentPlanList(mContext, mHandler, mMoreDataFlag, mLimit + "", getIntent().getStringExtra("applyNo"));
		}
	}
}
