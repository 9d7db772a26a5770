/*
 * Shows one loan's repayment plan as a pull-to-refresh, pageable list under a header with the
 * loan's title and amounts. The "applyNo" intent extra keys two Business requests, one for the
 * loan summary and one for a page of the plan, and both are answered on mHandler with MsgTypes
 * codes. Paging uses a cursor: each successful page stores its "startRows" value, load-more sends
 * that value back, and refresh sends an empty cursor to start over. A page of exactly mLimit rows
 * enables pull-to-load, while a shorter page disables it and shows the no-more footer.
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
 * 理财--我的借款--明细
 */
public class MyBorrowingDetailActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView mXlvList;
	private ReadyBorrowPlanAdapter mAdapter;
	private Context mContext;
	private TextView mTvTitle,mTvJieMoney,mTvHuanMoney,mTvShengMoney;//项目名称，借款金额，已还金额，剩余金额
	
	private LinearLayout mLinlayoutNoMore;//没有更多数据
	
	/**
	 * Built in setHandler and handed to every Business call, so it must exist before the first
	 * request.
	 */
	private Handler mHandler;
	/**
	 * Holds a dialog only while one is showing, and progressDialogFinish clears it after
	 * dismissing.
	 */
	private ProgressDialog moProgressLoading;// 加载数据的进度
	
	/**
	 * Page size sent with each plan request, and a reply of exactly this many rows is taken to
	 * mean more may follow.
	 */
	private int mLimit = 20;// 分页
	private String mMoreDataFlag;// 是否有更多数据标记， 若为空则代表没有
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_borrowing_detail);
		mContext = this;
		// Order matters: initView creates the list that setListener configures, and setHandler
		// must run before getNetData passes mHandler to Business.
		initView();
		setListener();
		setHandler();
		getNetData();
	}
	
	private void setHandler() {
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_READY_BORROW_DETAIL_SUCESS:// 借款详情成功
					progressDialogFinish();
					Map<String, String> map = (Map<String, String>)msg.obj;
					// Each header field is set only when its value is present, so an absent value
					// leaves the text view as it was.
					if(map != null){
						String title = map.get("title");
						if(!TextUtils.isEmpty(title)){
							mTvTitle.setText(title);
						}
						String jieMoney = map.get("applyAmt");
						if(!TextUtils.isEmpty(jieMoney)){
							mTvJieMoney.setText(jieMoney+" 元");
						}
						String huanMoney = map.get("alsoRefundAmt");
						if(!TextUtils.isEmpty(huanMoney)){
							mTvHuanMoney.setText(huanMoney+" 元");
						}
						String shengMoney = map.get("surplusApplyAmt");
						if(!TextUtils.isEmpty(shengMoney)){
							mTvShengMoney.setText(shengMoney+" 元");
						}
					}
					break;
				case MsgTypes.GET_READY_BORROW_DETAIL_FAIL:// 借款详情失败
					progressDialogFinish();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				case MsgTypes.GET_NEW_READY_MY_BORROWING_PLAN_LIST_SUCESS:// 明细列表刷新成功
					progressDialogFinish();
					mXlvList.stopRefresh();
					mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
					Map<String, Object> newDataMap = (Map<String, Object>) msg.obj;
					if (newDataMap != null) {
						// The cursor is taken from the reply whether or not rows came back, and an
						// empty or missing one ends paging.
						mMoreDataFlag = (String) newDataMap.get("startRows");
						ArrayList<Map<String, String>> newDataList = (ArrayList<Map<String, String>>) newDataMap.get("dataList");
						if (newDataList != null) {
							mAdapter.setData(newDataList);
							// A full page means more may exist. With mLimit 20, a 20-row reply
							// enables pull-to-load, and a 12-row reply disables it and adds the
							// footer.
							if (newDataList.size() == mLimit) {
								mXlvList.setPullLoadEnable(true);// 设置可加载
								mXlvList.removeFooterView(mLinlayoutNoMore);
							} else {
								mXlvList.setPullLoadEnable(false);// 设置不可加载
								// Removing the footer before adding it keeps it from being
								// attached twice when two short pages arrive in a row.
								mXlvList.removeFooterView(mLinlayoutNoMore);
								mXlvList.addFooterView(mLinlayoutNoMore);
							}
						}
					}
					break;
				case MsgTypes.GET_NEW_READY_MY_BORROWING_PLAN_LIST_FAIL:// 明细列表刷新失败
					progressDialogFinish();
					mXlvList.stopRefresh();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;

				case MsgTypes.GET_MORE_READY_MY_BORROWING_PLAN_LIST_SUCESS:// 明细列表加载更多成功
					progressDialogFinish();
					mXlvList.stopLoadMore();
					Map<String, Object> moreDataMap = (Map<String, Object>) msg.obj;
					if (moreDataMap != null) {
						mMoreDataFlag = (String) moreDataMap.get("startRows");
						ArrayList<Map<String, String>> moreDataList = (ArrayList<Map<String, String>>) moreDataMap.get("dataList");
						if (moreDataList != null) {
							// Load-more appends to the rows already shown, whereas refresh
							// replaces them through setData.
							mAdapter.addData(moreDataList);
							if (moreDataList.size() == mLimit) {
								mXlvList.setPullLoadEnable(true);// 设置可加载
								mXlvList.removeFooterView(mLinlayoutNoMore);
							} else {
								mXlvList.setPullLoadEnable(false);// 设置不可加载
								mXlvList.removeFooterView(mLinlayoutNoMore);
								mXlvList.addFooterView(mLinlayoutNoMore);
							}
						}
					}
					break;
				case MsgTypes.GET_MORE_READY_MY_BORROWING_PLAN_LIST_FAIL:// 明细列表加载更多失败
					progressDialogFinish();
					mXlvList.stopLoadMore();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void setListener() {
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);// 设置可刷新
		mXlvList.setPullLoadEnable(false);// 设置初始不可加载
	}
	
	private void initView(){
		mXlvList = (XListView) findViewById(R.id.my_borrow_detail_xlv_list);
		
		// Passing null gives the adapter an empty list until the first page arrives.
		mAdapter = new ReadyBorrowPlanAdapter(mContext, null);
		mXlvList.setAdapter(mAdapter);
		
		mLinlayoutNoMore = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_nomore_preferential_info, null);
		
		View headView = LayoutInflater.from(mContext).inflate(R.layout.headview_my_borrowing_detail, null);
		mTvTitle = (TextView) headView.findViewById(R.id.my_borrow_detail_tv_title);
		mTvJieMoney = (TextView) headView.findViewById(R.id.my_borrow_detail_tv_jiemoney);
		mTvHuanMoney = (TextView) headView.findViewById(R.id.my_borrow_detail_tv_huanmoney);
		mTvShengMoney = (TextView) headView.findViewById(R.id.my_borrow_detail_tv_shengmoney);
		
		// The header carries the summary fields that the loan detail reply fills in.
		mXlvList.addHeaderView(headView);
	}
	
	private void getNetData(){
		String applyNo = getIntent().getStringExtra("applyNo");
		// Without an applyNo nothing is requested and no dialog is shown.
		if(!TextUtils.isEmpty(applyNo)){
			showProgressDialog();
			// The empty cursor asks for the first page, and the limit is passed as a string.
			Business.getReadyMyBorrowingPlanList(mContext, mHandler, "", new StringBuilder(
					String.valueOf(mLimit)).toString(), applyNo);
			Business.getReadyBorrowDetail(mContext, mHandler, applyNo);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing when the screen closes.
		progressDialogFinish();
	}
	
	/**
	 * 显示数据加载进度示意框
	 */
	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
	}

	/**
	 * 数据加载完成， 关闭数据加载进度示意框
	 */
	private void progressDialogFinish() {
		// The field is nulled only when a showing dialog is dismissed.
		if (moProgressLoading != null) {
			if (moProgressLoading.isShowing()) {
				moProgressLoading.dismiss();
				moProgressLoading = null;
			}
			}
	}

	@Override
	public void onRefresh() {
		// Repeats both requests of getNetData without a progress dialog. The empty cursor restarts
		// paging, and the plan-list reply stops the refresh indicator.
		Business.getReadyMyBorrowingPlanList(mContext, mHandler, "", new StringBuilder(
				String.valueOf(mLimit)).toString(), getIntent().getStringExtra("applyNo"));
		Business.getReadyBorrowDetail(mContext, mHandler, getIntent().getStringExtra("applyNo"));
	}

	@Override
	public void onLoadMore() {
		// An empty cursor means there is no later page, so the load indicator is stopped without
		// sending a request.
		if (TextUtils.isEmpty(mMoreDataFlag)) {
			mXlvList.stopLoadMore();
		} else {
			Business.getReadyMyBorrowingPlanList(mContext, mHandler, mMoreDataFlag, new StringBuilder(
					String.valueOf(mLimit)).toString(),getIntent().getStringExtra("applyNo"));
		}
	}
	
	}
