/*
 * Shows the user's transaction records as a paged list and reloads the first page, with a loading
 * dialog, each time the activity resumes. Requests go through Business with mHandler. The
 * handler's four branches replace or append rows in TransactionRecordAdapter, store the next-page
 * cursor in mMoreDataFlag, and decide from the page size whether pull-to-load stays on. Views and
 * the listener are set up in onCreate before the handler, and both exist before onResume sends the
 * first request.
 */
package com.zalneno.community.finance.mymoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

public class TransactionRecordsListActivity extends BaseActivity implements XListView.IXListViewListener {
	private Context mContext;
	private Handler mHandler;
	private XListView mXlvList;
	/**
	 * Page size for every request; a returned page of exactly 20 rows keeps loading more enabled,
	 * and anything shorter ends it.
	 */
	private int mLimit = 20;
	private LinearLayout mLinlayoutNoMore;
	private TransactionRecordAdapter mAdapter;
	/**
	 * Next-page cursor taken from the last startRows; empty or null means there is no further
	 * page.
	 */
	private String mMoreDataFlag;
	private ProgressDialog moProgressLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_records_list);
		this.mContext = this;
		initView();
		setListener();
		setHandler();
	}
	
	private void setHandler() {
		mHandler = new Handler() {
			@SuppressWarnings({ "unchecked" })
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_NEW_TRANSACTION_RECORDS_LIST_SUCESS:  // 交易记录获取成功
					progressDialogFinish();
					mXlvList.stopRefresh();
					// Records when this refresh finished, for the list's refresh header.
					mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
					Map<String, Object> newDataMap = (Map<String, Object>) msg.obj;
					if (newDataMap != null) {
						mMoreDataFlag = (String) newDataMap.get("startRows");
						ArrayList<Map<String, String>> newDataList = (ArrayList<Map<String, String>>) newDataMap.get("dataList");
						if (newDataList != null) {
							// A first page replaces all rows, so a resume or pull-to-refresh never
							// duplicates records.
							mAdapter.setData(newDataList);
							if (newDataList.size() == mLimit) {
								mXlvList.setPullLoadEnable(true);
								mXlvList.removeFooterView(mLinlayoutNoMore);
							} else {
								mXlvList.setPullLoadEnable(false);
								// Removing first keeps a single footer when several short pages
								// arrive in turn, such as 5 rows on one resume and 8 on the next.
								mXlvList.removeFooterView(mLinlayoutNoMore);
								mXlvList.addFooterView(mLinlayoutNoMore);
							}
						}
					}
					break;
				case MsgTypes.GET_NEW_TRANSACTION_RECORDS_LIST_FAIL:  // 交易记录获取失败
					progressDialogFinish();
					mXlvList.stopRefresh();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.GET_MORE_TRANSACTION_RECORDS_LIST_SUCESS:  // 加载更多成功
					progressDialogFinish();
					mXlvList.stopLoadMore();
					Map<String, Object> moreDataMap = (Map<String, Object>) msg.obj;
					if (moreDataMap != null) {
						// Each more-page moves the cursor forward for the next onLoadMore.
						mMoreDataFlag = (String) moreDataMap.get("startRows");
						ArrayList<Map<String, String>> moreDataList = (ArrayList<Map<String, String>>) moreDataMap.get("dataList");
						if (moreDataList != null) {
							mAdapter.addData(moreDataList);
							if (moreDataList.size() == mLimit) {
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
				case MsgTypes.GET_MORE_TRANSACTION_RECORDS_LIST_FAIL:  // 加载更多失败
					progressDialogFinish();
					mXlvList.stopLoadMore();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				}
			}
		};
	}
	
	private void setListener() {
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);
		// Load-more starts off and is turned on only by a full page in the handler.
		mXlvList.setPullLoadEnable(false);
	}
	
	private void initView() {
		mXlvList = (XListView) findViewById(R.id.transaction_records_xlv_list);
		mAdapter = new TransactionRecordAdapter(mContext, null);
		mXlvList.setAdapter(mAdapter);
		// The end-of-list footer is inflated once and attached only when a page comes back short.
		mLinlayoutNoMore = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_nomore_preferential_info, null);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the list whenever the user returns to the screen, not just on
		// first launch.
		getNetData();
	}
	
	
	private void getNetData() {
		showProgressDialog();
		Business.getTransactionRecordsList(mContext, mHandler, "", mLimit + "");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}
	
	
	/**
	 * 显示 dialog
	 */
	private void showProgressDialog() {
		// Dismissing first keeps a single dialog when the activity resumes again before an earlier
		// request has answered.
		progressDialogFinish();
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
	}

	/**
	 * 隐藏 dialog
	 */
	private void progressDialogFinish() {
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh sends the same first-page request without a dialog; stopRefresh in the
		// handler ends the list's indicator.
		Business.getTransactionRecordsList(mContext, mHandler, "", mLimit + "");
	}

	@Override
	public void onLoadMore() {
		// With no cursor, the load-more indicator is stopped instead of sending a request.
		if (TextUtils.isEmpty(mMoreDataFlag)) {
			mXlvList.stopLoadMore();
		} else {
			Business.getTransactionRecordsList(mContext, mHandler, mMoreDataFlag, mLimit + "");
		}
	}

}
