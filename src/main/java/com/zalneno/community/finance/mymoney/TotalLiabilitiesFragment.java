/*
 * Shows the user's total debt in a list header above a paged borrowing list. When the view is
 * created, two requests go out through Business with mHandler: one for the total and one for the
 * first page. Each answer comes back as a Message whose what code picks a branch in the handler.
 * The handler fills the header or the adapter, keeps the next-page cursor in mMoreDataFlag, and
 * decides from the page size whether pull-to-load stays on. mHandler is built in onCreate, so it
 * exists before onCreateView sends the first requests.
 */
package com.zalneno.community.finance.mymoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

public class TotalLiabilitiesFragment extends Fragment implements XListView.IXListViewListener {

	private Context mContext;
	private Handler mHandler;
	private XListView mXlvList;
	/**
	 * Page size sent with every list request and compared with each returned page; only a page of
	 * exactly this many rows, such as 20 of 20, turns on loading more.
	 */
	private int mLimit = 20;
	private LinearLayout mLinlayoutNoMore;
	private TotalLiabilitiesAdapter mAdapter;
	/**
	 * Cursor taken from the last page's startRows value; onLoadMore sends it as the start of the
	 * next request, and empty or null means there is nothing more to fetch.
	 */
	private String mMoreDataFlag;
	private ProgressDialog moProgressLoading;
	private TextView mTvTotal;  // 总负债

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = getActivity();
		setHandler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_total_liabilities, null);
		mXlvList = (XListView) view.findViewById(R.id.frag_total_liabilities_xlv_list);
		// Starts with no data; rows arrive later through setData and addData in the handler.
		mAdapter = new TotalLiabilitiesAdapter(mContext, null);
		mXlvList.setAdapter(mAdapter);
		// Footer telling the user the list has ended; it is inflated once here and attached by the
		// handler only when a page comes back short.
		mLinlayoutNoMore = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_nomore_preferential_info, null);
		View headView = LayoutInflater.from(mContext).inflate(R.layout.headview_total_liabilities, null);
		mTvTotal = (TextView) headView.findViewById(R.id.frag_total_liabilities_tv_total);
		// The header holds mTvTotal, which the total-debt response fills; it scrolls with the
		// list, and pull-to-refresh reloads both the total and the list.
		mXlvList.addHeaderView(headView);
		setListener();
		getNetData();
		return view;
	}
	
	private void setListener() {
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);
		// Load-more stays off until a full first page arrives.
		mXlvList.setPullLoadEnable(false);
		mXlvList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lets parent views intercept this list's touches again; returning false leaves
				// the event to the list's own scrolling and pull gestures.
				v.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
	}
	
	private void setHandler() {
		// Runs on the thread that created it, so the list and header views are changed here from
		// the responses. Every branch dismisses the loading dialog, so whichever of the two
		// first-load responses arrives first closes it.
		mHandler = new Handler() {
			@SuppressWarnings({ "unchecked", "unused" })
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_NEW_MY_BORROWING_LIST_SUCESS:  // 借款列表获取成功
					progressDialogFinish();
					mXlvList.stopRefresh();
					mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
					Map<String, Object> newDataMap = (Map<String, Object>) msg.obj;
					if (newDataMap != null) {
						mMoreDataFlag = (String) newDataMap.get("startRows");
						ArrayList<Map<String, String>> newDataList = (ArrayList<Map<String, String>>) newDataMap.get("dataList");
						if (newDataList != null) {
							mAdapter.setData(newDataList);
							// A full page means more rows may exist. A short page, e.g. 13 of 20,
							// turns load-more off and shows the footer. The footer is removed
							// before it is added, so repeated short pages never stack two copies.
							if (newDataList.size() == mLimit) {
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
				case MsgTypes.GET_NEW_MY_BORROWING_LIST_FAIL:  // 借款列表获取失败
					progressDialogFinish();
					mXlvList.stopRefresh();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.GET_MORE_MY_BORROWING_LIST_SUCESS:  // 加载更多成功
					progressDialogFinish();
					mXlvList.stopLoadMore();
					Map<String, Object> moreDataMap = (Map<String, Object>) msg.obj;
					if (moreDataMap != null) {
						// Each more-page replaces the cursor, so the next onLoadMore continues
						// from here.
						mMoreDataFlag = (String) moreDataMap.get("startRows");
						ArrayList<Map<String, String>> moreDataList = (ArrayList<Map<String, String>>) moreDataMap.get("dataList");
						if (moreDataList != null) {
							// Appends rather than replaces, unlike the first-page branch.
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
				case MsgTypes.GET_MORE_MY_BORROWING_LIST_FAIL:  // 加载更多失败
					progressDialogFinish();
					mXlvList.stopLoadMore();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.GET_TOTAL_LIABILITIES_AMOUNT_SUCESS:  // 总负债获取成功
					progressDialogFinish();
					Map<String, String> infoMap = (Map<String, String>) msg.obj;
					if (infoMap != null) {
						String total = infoMap.get("totalDebt");
						// An empty or missing totalDebt leaves the header text as it was.
						if (!TextUtils.isEmpty(total)) {
							mTvTotal.setText(total);
						}
					}
					break;
				case MsgTypes.GET_TOTAL_LIABILITIES_AMOUNT_FAIL:  // 总负债获取失败
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				}
			}
		};
	}
	
	private void getNetData() {
		showProgressDialog();
		Business.getTotalLiabilitiesAmount(mContext, mHandler);  // 获取总负债
		// An empty start value asks for the first page; the limit is passed as text.
		Business.getMyBorrowingList(mContext, mHandler, "", mLimit + "");
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes a dialog that is still showing if the fragment is destroyed before any response
		// arrives.
		progressDialogFinish();
	}
	
	
	/**
	 * 显示 dialog
	 */
	private void showProgressDialog() {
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
		// Refresh resends both first-load requests without the dialog; the list's own refresh
		// header shows progress, and stopRefresh in the handler ends it.
		Business.getTotalLiabilitiesAmount(mContext, mHandler);  // 获取总负债
		Business.getMyBorrowingList(mContext, mHandler, "", mLimit + "");
	}

	@Override
	public void onLoadMore() {
		// With no cursor, the load-more indicator is stopped at once instead of sending a request.
		if (TextUtils.isEmpty(mMoreDataFlag)) {
			mXlvList.stopLoadMore();
		} else {
			Business.getMyBorrowingList(mContext, mHandler, mMoreDataFlag, mLimit + "");
		}
	}

}
