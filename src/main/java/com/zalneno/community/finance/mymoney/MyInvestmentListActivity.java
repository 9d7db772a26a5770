/*
 * Shows two paged lists of the user's investments, switched by two tab labels, and loads both
 * through Business calls that report back to one Handler. onCreate must run initView before
 * setListener, because the listeners use the list views and adapters, and setHandler before
 * getNetData, because the first requests are given mHandler. Each list keeps its own paging cursor
 * (the "startRows" value from its last response) and its own "no more" footer. A page of exactly
 * mLimit rows turns load-more on; a shorter page turns it off and shows the footer.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.finance.personborrow.ProductDetailActivity;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

/** 
 * 我的投资列表
 *
 */
public class MyInvestmentListActivity extends BaseActivity {
	
	private Context mContext;
	
	private Handler mHandler;
	
	private TextView mTvLeft;
	private TextView mTvRight;
	
	private XListView mXlvListLeft;
	private XListView mXlvListRight;
	
	private MyReadyInvestmentAdapter mAdapterLeft;
	private MyApplyInvestmentAdapter mAdapterRight;
	
	private ProgressDialog moProgressLoading;
	
	/**
	 * Paging cursors taken from each list's latest response; while one is null or empty, load-more
	 * on that list requests nothing.
	 */
	private String mMoreDataFlagLeft;
	private String mMoreDataFlagRight;
	/**
	 * Page size sent with every request, and also compared with the returned row count to decide
	 * whether more rows may exist.
	 */
	private int mLimit = 20;
	
	/**
	 * Footers inflated once in initView and attached to or detached from the lists by the handler.
	 */
	private LinearLayout mLinlayoutNoMoreLeft;
	private LinearLayout mLinlayoutNoMoreRight;
	
	/**
	 * The call order below matters: views and adapters first, then listeners, then the handler,
	 * then the first requests that need the handler.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_investment_list);
		
		mContext = this;
		
		initView();
		
		setListener();
		
		setHandler();
		
		getNetData();
	}
	
	private void setListener() {
		// 下拉刷新，加载更多
		mXlvListLeft.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				// Passes an empty cursor instead of mMoreDataFlagLeft, so a refresh does not
				// continue from the stored paging position.
				Business.getReadyMyInvestmentList(mContext, mHandler, "", mLimit + "");
			}

			public void onLoadMore() {
				// With no cursor there is nothing to request, so only the loading indicator is
				// stopped.
				if (TextUtils.isEmpty(mMoreDataFlagLeft)) {
					mXlvListLeft.stopLoadMore();
				} else {
					Business.getReadyMyInvestmentList(mContext, mHandler, mMoreDataFlagLeft, mLimit + "");
				}
			}
		});
		// 设置是否能够下拉刷新
		mXlvListLeft.setPullRefreshEnable(true);
		// 设置是否加载更多
		mXlvListLeft.setPullLoadEnable(false);// 默认不能点加载更多
		// 下拉刷新，加载更多
		mXlvListRight.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				Business.getApplyMyInvestmentList(mContext, mHandler, "", mLimit + "");
			}

			public void onLoadMore() {
				if (TextUtils.isEmpty(mMoreDataFlagRight)) {
					mXlvListRight.stopLoadMore();
				} else {
					Business.getApplyMyInvestmentList(mContext, mHandler, mMoreDataFlagRight, mLimit + "");
				}
			}
		});
		// 设置是否能够下拉刷新
		mXlvListRight.setPullRefreshEnable(true);
		// 设置是否加载更多
		mXlvListRight.setPullLoadEnable(false);// 默认不能点加载更多
		// 点击条目事件
		mXlvListLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Item positions are shifted by one header row, so position 1 maps to adapter item
				// 0; a tap at a position past the last item, such as the footer, is ignored.
				if (position - 1 >= mAdapterLeft.getCount()) {
					return;
				}
				Map<String, String> dataMap = mAdapterLeft.getItem(position - 1);
				Utils.gotoActivity(MyInvestmentListActivity.this, MyInvestmentDetailActivity.class, false, dataMap);
			}
		});
		// 点击条目事件
		mXlvListRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position - 1 >= mAdapterRight.getCount()) {
					return;
				}
				Map<String, String> dataMap = mAdapterRight.getItem(position - 1);
				// Writes the "whoopen" marker into the adapter's own row map before passing it on,
				// so the marker stays in that row's data afterwards.
				dataMap.put("whoopen", "investment");
				Utils.gotoActivity(MyInvestmentListActivity.this, ProductDetailActivity.class, false, dataMap);
			}
		});
		
		// OnClick事件
		mTvLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignores rapid repeat taps; otherwise highlights this tab and shows its list.
				// Neither list reloads when the tabs are switched.
				if (Utils.isFastDoubleClick()) {
				} else {
					mTvLeft.setBackgroundColor(getResources().getColor(R.color.orange));
					mTvLeft.setTextColor(getResources().getColor(R.color.white));
					mTvRight.setBackgroundColor(getResources().getColor(R.color.white));
					mTvRight.setTextColor(getResources().getColor(R.color.blankText));
					mXlvListLeft.setVisibility(View.VISIBLE);
					mXlvListRight.setVisibility(View.GONE);
				}
			}
		});
		
		// OnClick事件
		mTvRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
				} else {
					mTvLeft.setBackgroundColor(getResources().getColor(R.color.white));
					mTvLeft.setTextColor(getResources().getColor(R.color.blankText));
					mTvRight.setBackgroundColor(getResources().getColor(R.color.orange));
					mTvRight.setTextColor(getResources().getColor(R.color.white));
					mXlvListLeft.setVisibility(View.GONE);
					mXlvListRight.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private void setHandler() {
		// Created on the UI thread in onCreate, so every response below is handled on that thread
		// and may touch the views directly.
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A first-page response: stops the refresh indicator, stamps the refresh time and
				// replaces the whole left list.
				case MsgTypes.GET_NEW_READY_MY_INVESTMENT_LIST_SUCESS: {// 成功
					progressDialogFinish();
					mXlvListLeft.stopRefresh();
					mXlvListLeft.setRefreshTime(Utils.getTime(System.currentTimeMillis()));

					// msg.obj is expected to be a map holding a "startRows" cursor and a
					// "dataList" of rows; if the map or the list is null, the adapter and
					// load-more state are left unchanged.
					Map<String, Object> newDataMap = (Map<String, Object>) msg.obj;
					if (newDataMap != null) {
						mMoreDataFlagLeft = (String) newDataMap.get("startRows");
						ArrayList<Map<String, String>> newDataList = (ArrayList<Map<String, String>>) newDataMap.get("dataList");
						if (newDataList != null) {
							mAdapterLeft.setData(newDataList);
							// With mLimit 20, a 20-row page enables load-more and removes the
							// footer; a 7-row page disables it and shows the footer.
							if (newDataList.size() == mLimit) {
								mXlvListLeft.setPullLoadEnable(true);
								mXlvListLeft.removeFooterView(mLinlayoutNoMoreLeft);
							} else {
								mXlvListLeft.setPullLoadEnable(false);
								// Removing before adding keeps the footer from being attached
								// twice after repeated short pages.
								mXlvListLeft.removeFooterView(mLinlayoutNoMoreLeft);
								mXlvListLeft.addFooterView(mLinlayoutNoMoreLeft);
							}
						}
					}
					break;
				}
				case MsgTypes.GET_NEW_READY_MY_INVESTMENT_LIST_FAIL:// 失败
					progressDialogFinish();
					mXlvListLeft.stopRefresh();

					// On failure msg.obj carries the message text, which is shown as a toast.
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				// A further page: the rows are appended with addData and the cursor is replaced by
				// the new "startRows".
				case MsgTypes.GET_MORE_READY_MY_INVESTMENT_LIST_SUCESS: {// 成功
					progressDialogFinish();
					mXlvListLeft.stopLoadMore();

					Map<String, Object> moreDataMap = (Map<String, Object>) msg.obj;
					if (moreDataMap != null) {
						mMoreDataFlagLeft = (String) moreDataMap.get("startRows");
						ArrayList<Map<String, String>> moreDataList = (ArrayList<Map<String, String>>) moreDataMap.get("dataList");
						if (moreDataList != null) {
							mAdapterLeft.addData(moreDataList);
							if (moreDataList.size() == mLimit) {
								mXlvListLeft.setPullLoadEnable(true);
								mXlvListLeft.removeFooterView(mLinlayoutNoMoreLeft);
							} else {
								mXlvListLeft.setPullLoadEnable(false);
								mXlvListLeft.removeFooterView(mLinlayoutNoMoreLeft);
								mXlvListLeft.addFooterView(mLinlayoutNoMoreLeft);
							}
						}
					}
					break;
				}
				case MsgTypes.GET_MORE_READY_MY_INVESTMENT_LIST_FAIL:// 失败
					progressDialogFinish();
					mXlvListLeft.stopLoadMore();
					
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
					
				// The right list follows the same protocol with its own cursor, adapter and
				// footer.
				case MsgTypes.GET_NEW_APPLY_MY_INVESTMENT_LIST_SUCESS: {// 成功
					progressDialogFinish();
					mXlvListRight.stopRefresh();
					mXlvListRight.setRefreshTime(Utils.getTime(System.currentTimeMillis()));

					Map<String, Object> newDataMapRight = (Map<String, Object>) msg.obj;
					if (newDataMapRight != null) {
						mMoreDataFlagRight = (String) newDataMapRight.get("startRows");
						ArrayList<Map<String, String>> newDataList = (ArrayList<Map<String, String>>) newDataMapRight.get("dataList");
						if (newDataList != null) {
							mAdapterRight.setData(newDataList);
							if (newDataList.size() == mLimit) {
								mXlvListRight.setPullLoadEnable(true);
								mXlvListRight.removeFooterView(mLinlayoutNoMoreRight);
							} else {
								mXlvListRight.setPullLoadEnable(false);
								mXlvListRight.removeFooterView(mLinlayoutNoMoreRight);
								mXlvListRight.addFooterView(mLinlayoutNoMoreRight);
							}
						}
					}
					break;
				}
				case MsgTypes.GET_NEW_APPLY_MY_INVESTMENT_LIST_FAIL:// 失败
					progressDialogFinish();
					mXlvListRight.stopRefresh();

					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.GET_MORE_APPLY_MY_INVESTMENT_LIST_SUCESS: {// 成功
					progressDialogFinish();
					mXlvListRight.stopLoadMore();

					Map<String, Object> moreDataMapRight = (Map<String, Object>) msg.obj;
					if (moreDataMapRight != null) {
						mMoreDataFlagRight = (String) moreDataMapRight.get("startRows");
						ArrayList<Map<String, String>> moreDataList = (ArrayList<Map<String, String>>) moreDataMapRight.get("dataList");
						if (moreDataList != null) {
							mAdapterRight.addData(moreDataList);
							if (moreDataList.size() == mLimit) {
								mXlvListRight.setPullLoadEnable(true);
								mXlvListRight.removeFooterView(mLinlayoutNoMoreRight);
							} else {
								mXlvListRight.setPullLoadEnable(false);
								mXlvListRight.removeFooterView(mLinlayoutNoMoreRight);
								mXlvListRight.addFooterView(mLinlayoutNoMoreRight);
							}
						}
					}
					break;
				}
				case MsgTypes.GET_MORE_APPLY_MY_INVESTMENT_LIST_FAIL:// 失败
					progressDialogFinish();
					mXlvListRight.stopLoadMore();
					
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				}
			}
		};
	}
	
	/**
	 * Both adapters start with null data, which they replace with an empty list; the footers are
	 * inflated without a parent and are not shown until the handler attaches them.
	 */
	private void initView() {
		mTvLeft = (TextView) findViewById(R.id.my_investment_list_tv_left);
		mTvRight = (TextView) findViewById(R.id.my_investment_list_tv_right);
		
		mXlvListLeft = (XListView) findViewById(R.id.my_investment_list_xlv_list_left);
		mAdapterLeft = new MyReadyInvestmentAdapter(mContext, null);
		mXlvListLeft.setAdapter(mAdapterLeft);
		// 填充"没有更多"布局
		mLinlayoutNoMoreLeft = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_nomore_preferential_info, null);
		
		mXlvListRight = (XListView) findViewById(R.id.my_investment_list_xlv_list_right);
		mAdapterRight = new MyApplyInvestmentAdapter(mContext, null);
		mXlvListRight.setAdapter(mAdapterRight);
		// 填充"没有更多"布局
		mLinlayoutNoMoreRight = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_nomore_preferential_info, null);
	}
	
	/**
	 * One dialog covers both requests; whichever response arrives first dismisses it.
	 */
	private void getNetData() {
		showProgressDialog();
		Business.getApplyMyInvestmentList(mContext, mHandler, "", mLimit + "");
		Business.getReadyMyInvestmentList(mContext, mHandler, "", mLimit + "");
	}
	
	/**
	 * Dismisses a dialog that is still showing, so it does not outlive the activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		
		progressDialogFinish();
	}
	
	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
	}

	/**
	 * Nulling the reference makes later calls, such as the second response or onDestroy, skip the
	 * dismiss.
	 */
	private void progressDialogFinish() {
		if (null != moProgressLoading && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

}
