/*
 * Shows a paged list of loans that can be sorted three ways, pulled to refresh, and extended by
 * loading further pages. Every request goes through Business.getPersonBorrowingList with the sort
 * flag, a start marker and the page size. The result comes back as a message to mHandler, which
 * updates the adapter, the list's pull states and the "no more" footer. The first page is fetched
 * again on every onResume and whenever a different sort tab is chosen, while later pages use the
 * "startRows" marker from the last response. mLoadingMore ties a load-more reply to the list it
 * was asked for, so a page arriving after the list was replaced is dropped.
 */
package com.zalneno.community.finance.personborrow;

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
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 普通借款列表页面
 */
public class PersonBorrowingListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/**
	 * Set in onCreate before initView, which uses it for the adapter and to inflate the footer.
	 */
	private Context mContext;
	private TextView mTvLeft;
	private TextView mTvMid;
	private TextView mTvRight;
	private Handler mHandler;
	// 排序标识，0、1、2分别对应左、中、右三个选项
	private int mOrderFlag;
	private XListView mXlvList;
	private PersonBorrowingAdapter mAdapter;
	/**
	 * Start marker for the next page, taken from the last response's "startRows". Null or empty
	 * means there is nothing more to load.
	 */
	private String mMoreDataFlag;
	// 底部没有更多数据的布局
	private LinearLayout mLinlayoutNoMore;
	// limit为每页多少条数据
	private int mLimit = 20;
	// 加载中
	private ProgressDialog moProgressLoading;
	// 是否有加载更多请求属于当前列表
	private boolean mLoadingMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_borrowing);
		mContext = PersonBorrowingListActivity.this;
		initView();
		setListener();
		setHandler();
	}

	private void setHandler() {
		// Created in onCreate, before onResume sends the first request, so that request already
		// has a handler to reply to.
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// 消息（state）类型
				switch (msg.what) {

				case MsgTypes.GET_PERSON_BORROW_NEW_LIST_SUCESS:
					// 获取借款列表成功
					progressDialogFinish();
					mXlvList.stopRefresh();
					mXlvList.setRefreshTime(Utils.getTime(System
							.currentTimeMillis()));

					Map<String, Object> newDataMap = (Map<String, Object>) msg.obj;

					if (newDataMap != null) {
						// 获取返回标识，判断是否有更多数据
						mMoreDataFlag = (String) newDataMap.get("startRows");

						// 获取数据列表，进行列表展示的适配
						ArrayList<Map<String, String>> newDataList = (ArrayList<Map<String, String>>) newDataMap
								.get("dataList");

						if (newDataList != null) {
							// 刷新完成，重绘列表
							mAdapter.setData(newDataList);
							// 判断是否显示底部加载更多
							if (newDataList.size() == mLimit) {
								// 数据列表数据等于本地设置每页数据条数，出现可点击加载更多
								mXlvList.setPullLoadEnable(true);
								mXlvList.removeFooterView(mLinlayoutNoMore);
							} else {
								mXlvList.setPullLoadEnable(false);
								// 没有更多数据
								mXlvList.removeFooterView(mLinlayoutNoMore);
								mXlvList.addFooterView(mLinlayoutNoMore);
							}
						}
					}

					break;
				case MsgTypes.GET_PERSON_BORROW_NEW_LIST_FAILED:
					// 获取借款列表失败
					progressDialogFinish();
					mXlvList.stopRefresh();
					String failMsg = (String) msg.obj;
					CustomToast.showToast(mContext, failMsg, 1000);
					break;
				case MsgTypes.GET_PERSON_BORROW_MORE_LIST_SUCESS:
					// 加载更多成功
					mXlvList.stopLoadMore();
					// getNetData clears this flag, so a page requested before a sort change or
					// resume finds false here and is not appended to the new list.
					if (!mLoadingMore) {
						// 该页属于已被替换的列表，不再追加
						break;
					}
					mLoadingMore = false;
					progressDialogFinish();
					Map<String, Object> moreDataMap = (Map<String, Object>) msg.obj;

					if (moreDataMap != null) {
						// 获取返回标识，判断是否有更多数据
						mMoreDataFlag = (String) moreDataMap.get("startRows");

						// 获取数据列表，进行列表展示的适配
						ArrayList<Map<String, String>> moreDataList = (ArrayList<Map<String, String>>) moreDataMap
								.get("dataList");
						if (moreDataList != null) {
							// 加载完，再绘制
							mAdapter.addData(moreDataList);
							// 判断是否显示底部加载更多
							if (moreDataList.size() == mLimit) {
								// 数据列表数据等于本地设置每页数据条数，出现可点击加载更多
								mXlvList.setPullLoadEnable(true);
								mXlvList.removeFooterView(mLinlayoutNoMore);
							} else {
								mXlvList.setPullLoadEnable(false);
								// 没有更多数据
								mXlvList.removeFooterView(mLinlayoutNoMore);
								mXlvList.addFooterView(mLinlayoutNoMore);
							}
						}
					}

					break;
				case MsgTypes.GET_PERSON_BORROW_MORE_LIST_FAILED:
					// 加载更多失败
					progressDialogFinish();
					mXlvList.stopLoadMore();
					String moreFailMsg = (String) msg.obj;
					CustomToast.showToast(mContext, moreFailMsg, 1000);
					break;
				}
			}
		};
	}

	private void setListener() {
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);
		mXlvList.setPullLoadEnable(false);
		mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are offset by one from adapter indexes, so position 1 is row 0. A
				// click past the last row falls on the footer and is ignored.
				if (position - 1 >= mAdapter.getCount()) {
					// 底部布局，不是数据行
					return;
				}
				Map<String, String> dataMap = mAdapter.getItem(position - 1);
				// 到产品详情
				Utils.gotoActivity(PersonBorrowingListActivity.this,
						ProductDetailActivity.class, false, dataMap);
			}
		});

		mTvLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 防重复点击，已选中的排序不再切换
				if (!Utils.isFastDoubleClick() && mOrderFlag != 0) {
					mOrderFlag = 0;
					// 切换选中样式
					mTvLeft.setBackgroundColor(getResources().getColor(
							R.color.orange));
					mTvLeft.setTextColor(getResources().getColor(R.color.white));
					mTvMid.setBackgroundColor(getResources().getColor(
							R.color.white));
					mTvMid.setTextColor(getResources().getColor(
							R.color.blankText));
					mTvRight.setBackgroundColor(getResources().getColor(
							R.color.white));
					mTvRight.setTextColor(getResources().getColor(
							R.color.blankText));
					// 清空展示，
					mAdapter.setData(new ArrayList<Map<String, String>>());
					mMoreDataFlag = null;
					mXlvList.setPullLoadEnable(false);
					getNetData();
				}
			}
		});

		mTvMid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 防重复点击，已选中的排序不再切换
				if (!Utils.isFastDoubleClick() && mOrderFlag != 1) {
					mOrderFlag = 1;
					// 切换选中样式
					mTvLeft.setBackgroundColor(getResources().getColor(
							R.color.white));
					mTvLeft.setTextColor(getResources().getColor(
							R.color.blankText));
					mTvMid.setBackgroundColor(getResources().getColor(
							R.color.orange));
					mTvMid.setTextColor(getResources().getColor(R.color.white));
					mTvRight.setBackgroundColor(getResources().getColor(
							R.color.white));
					mTvRight.setTextColor(getResources().getColor(
							R.color.blankText));
					// 清空展示，
					mAdapter.setData(new ArrayList<Map<String, String>>());
					mMoreDataFlag = null;
					mXlvList.setPullLoadEnable(false);
					getNetData();
				}
			}
		});
		mTvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 防重复点击，已选中的排序不再切换
				if (!Utils.isFastDoubleClick() && mOrderFlag != 2) {
					mOrderFlag = 2;
					// 切换选中样式
					mTvLeft.setBackgroundColor(getResources().getColor(
							R.color.white));
					mTvLeft.setTextColor(getResources().getColor(
							R.color.blankText));
					mTvMid.setBackgroundColor(getResources().getColor(
							R.color.white));
					mTvMid.setTextColor(getResources().getColor(
							R.color.blankText));
					mTvRight.setBackgroundColor(getResources().getColor(
							R.color.orange));
					mTvRight.setTextColor(getResources().getColor(R.color.white));
					// 清空展示，
					mAdapter.setData(new ArrayList<Map<String, String>>());
					mMoreDataFlag = null;
					mXlvList.setPullLoadEnable(false);
					getNetData();
				}
			}
		});

	}

	private void initView() {
		mTvLeft = (TextView) findViewById(R.id.person_borrow_tv_left);
		mTvMid = (TextView) findViewById(R.id.person_borrow_tv_mid);
		mTvRight = (TextView) findViewById(R.id.person_borrow_tv_right);
		mXlvList = (XListView) findViewById(R.id.person_borrow_xlv_list);

		mAdapter = new PersonBorrowingAdapter(mContext, null);
		mXlvList.setAdapter(mAdapter);

		mLinlayoutNoMore = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.view_nomore_preferential_info, null);

	}

	@Override
	protected void onResume() {
		super.onResume();
		getNetData();
	}

	/**
	 * Always requests the first page: the start marker is empty and the limit is sent as "20".
	 * Resetting mLoadingMore here invalidates any load-more still in flight.
	 */
	private void getNetData() {
		mLoadingMore = false;
		showProgressDialog();
		// 获取普通借款列表
		Business.getPersonBorrowingList(PersonBorrowingListActivity.this,
				mHandler, mOrderFlag + "", "", mLimit + "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}

	private void showProgressDialog() {
		// Each call stores a new dialog in place of the previous reference.
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
	}

	private void progressDialogFinish() {
		// The reference is nulled after dismissing, so a second call from another handler branch
		// or from onDestroy does nothing.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/**
	 * Asks for the first page again without the loading dialog. The success branch then replaces
	 * all rows.
	 */
	@Override
	public void onRefresh() {
		// 下拉刷新，获取数据
		Business.getPersonBorrowingList(PersonBorrowingListActivity.this,
				mHandler, mOrderFlag + "", "", mLimit + "");
	}

	@Override
	public void onLoadMore() {
		// With no marker, the pull is closed at once and no request is sent.
		if (TextUtils.isEmpty(mMoreDataFlag)) {
			mXlvList.stopLoadMore();
		} else {
			// 上拉加载更多
			mLoadingMore = true;
			Business.getPersonBorrowingList(PersonBorrowingListActivity.this,
					mHandler, mOrderFlag + "", mMoreDataFlag, mLimit + "");
		}
	}

}
