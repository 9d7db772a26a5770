/*
 * Shows a searchable, pull-to-refresh list of PiaoPiao entries. Pages are fetched through
 * Business, and the results come back as messages on mHandler. onCreate builds the handler, the
 * views and the listeners before the first fetch, because each fetch reports to that handler and
 * the handler updates the list views. A first-page result replaces mDataList, while later pages
 * are appended to it, and mMoreFlag carries the next page number from one result to the next
 * load-more. Tapping a row first fetches that row's shop info and then opens the goods detail
 * screen.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalneno.community.adapter.PiaoPiaoAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.entity.Shop;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 票票搜索界面
 *
 */
public class PiaoPiaoSearchActivity extends BaseActivity implements XListView.IXListViewListener{

	private Context mContext;
	private LinearLayout mLlSort;
	private EditText mEtSearch;
	private XListView mXlvList;
	private RelativeLayout mRlNoData;
	
	private PiaoPiaoAdapter mAdapter;
	private ArrayList<Map<String, String>> mDataList;
	private String mSendGoodsNo;		//点击列表时临时保存用变量
	private String mSearchStr;			//搜索字符串
	/**
	 * Holds the next page number as a string, or null once a short or empty page arrives; while it
	 * is null, onLoadMore sends no request.
	 */
	private String mMoreFlag;			//下一页标记位
	/**
	 * showProgressDialog sets it and progressDialogFinish clears it; it stays null during
	 * pull-to-refresh, because onRefresh shows no dialog.
	 */
	private ProgressDialog moProgressLoading;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_piaopiao);
		
		mContext = this;
		
		// The handler must exist before getNetData passes it to Business, and initView must run
		// before setListener, which uses mXlvList and mAdapter.
		setHandler();
		initView();
		setListener();
		
		getNetData();
	}

	/**
	 * 获得网络数据
	 */
	private void getNetData() {
		showProgressDialog();
		// Always asks for page "1" with the current mSearchStr, so every call here restarts paging
		// from the top.
		Business.getPiaoPiaoList(mContext, mHandler, "1", getPageSize(), "2", "DESC", mSearchStr);
	}
	
	private void setHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_NEW_PIAOPIAO_LIST_SUCCESS:			//刷新成功
					progressDialogFinish();
					
					mXlvList.stopRefresh();
					mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
					@SuppressWarnings("unchecked")
					Map<String, Object> newMap = (Map<String, Object>) msg.obj;
					@SuppressWarnings("unchecked")
					ArrayList<Map<String, String>> newList = (ArrayList<Map<String, String>>) newMap.get("dataList");
					
					// A null list leaves the old rows, the visibility and the paging state as they
					// were; only the dialog and the refresh indicator are reset.
					if(newList != null) {
						if(newList.size() > 0) {
							mXlvList.setVisibility(View.VISIBLE);
							mRlNoData.setVisibility(View.GONE);
						} else {
							mRlNoData.setVisibility(View.VISIBLE);
							mXlvList.setVisibility(View.GONE);
						}
						mDataList.clear();
						mDataList.addAll(newList);
						mAdapter.notifyDataSetChanged();
						
						// A full page means more may follow. With curPage "1" and 10 rows,
						// mMoreFlag becomes "2" and load-more is enabled; with 7 rows, load-more
						// is disabled and mMoreFlag is null.
						if(Integer.parseInt(getPageSize()) == newList.size()) {
							mXlvList.setPullLoadEnable(true);
							mMoreFlag = (Integer.parseInt((String)newMap.get("curPage")) + 1) + "";
						} else {
							mXlvList.setPullLoadEnable(false);
							mMoreFlag = null;
						}
					}
					break;
				case MsgTypes.GET_NEW_PIAOPIAO_LIST_FAILED:			//刷新失败
					progressDialogFinish();
					
					mXlvList.stopRefresh();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.GET_MORE_PIAOPIAO_LIST_SUCCESS:			//加载更多成功
					mXlvList.stopLoadMore();
					@SuppressWarnings("unchecked")
					Map<String, Object> moreMap = (Map<String, Object>) msg.obj;
					@SuppressWarnings("unchecked")
					ArrayList<Map<String, String>> moreList = (ArrayList<Map<String, String>>) moreMap.get("dataList");
					
					if(moreList != null) {
						// An empty extra page means the end was reached, so load-more is turned
						// off and the list is left untouched.
						if(moreList.size() == 0) {
							mXlvList.setPullLoadEnable(false);
							mMoreFlag = null;
						} else {
							mDataList.addAll(moreList);
							mAdapter.notifyDataSetChanged();
							
							// This uses the same full-page rule as a refresh: 10 appended rows on
							// curPage "3" set mMoreFlag to "4".
							if(Integer.parseInt(getPageSize()) == moreList.size()) {
								mXlvList.setPullLoadEnable(true);
								mMoreFlag = (Integer.parseInt((String)moreMap.get("curPage")) + 1) + "";
							} else {
								mXlvList.setPullLoadEnable(false);
								mMoreFlag = null;
							}
						}
					}
					break;
				case MsgTypes.GET_MORE_PIAOPIAO_LIST_FAILED:			//加载更多失败
					mXlvList.stopLoadMore();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
					
				case MsgTypes.GET_ONE_SHOP_INFO_SUCCESS:			//获取商家信息成功
					progressDialogFinish();
					
					@SuppressWarnings("unchecked")
					Map<String, String> shopMap = (Map<String, String>) msg.obj;
					Intent it = new Intent(PiaoPiaoSearchActivity.this, GoodsDetailActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					it.putExtra("shop", new Shop(shopMap));
					// mSendGoodsNo was stored when the row was tapped; a second tap before this
					// reply arrives overwrites it.
					it.putExtra("goodsNo", mSendGoodsNo);
					startActivity(it);
					
					break;
				case MsgTypes.GET_ONE_SHOP_INFO_FAILED:			//获取商家信息失败
					progressDialogFinish();
					
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				}
			};
		};
	}

	private void setListener() {
		mXlvList.setXListViewListener(this);						//设置上拉下拉监听
		mXlvList.setPullRefreshEnable(true);
		mXlvList.setPullLoadEnable(false);
		mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is shifted down by one before it indexes the adapter, so
				// position 0 and any position beyond the last row are ignored.
				if(mAdapter.getCount() > 0 && mAdapter.getCount() > position-1 && position-1 >= 0) {
					Map<String, String> dataMap = mAdapter.getItem(position-1);
					showProgressDialog();
					mSendGoodsNo = dataMap.get("goodsNo");
					Business.getOneShopInfo(mContext, mHandler, dataMap.get("shopNo"));
				}
			}
		});
		
		mEtSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter runs a search, so one press fires once; Enter is
				// consumed even when the text is empty, and then nothing else happens.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

					String str = mEtSearch.getText().toString();
					if(!Utils.isStrEmpty(str)) {
						// The old rows are cleared and the no-data view is shown until the new
						// first page arrives; clearing mMoreFlag means onLoadMore requests nothing
						// until that page sets it again.
						mRlNoData.setVisibility(View.VISIBLE);	
						mXlvList.setVisibility(View.GONE);
						mDataList.clear();
						mAdapter.notifyDataSetChanged();
						mMoreFlag = null;
						
						mSearchStr=str;
						getNetData();
						
					}
					return true;
				}
				return false;
			}
		});
	}

	private void initView() {
		mEtSearch = (EditText) findViewById(R.id.piaopiao_et_searth);
		// The starting search text comes from the launching intent's "str" extra and is also shown
		// in the search box.
		mSearchStr = getIntent().getStringExtra("str");
		mEtSearch.setText(mSearchStr);
		
		mLlSort = (LinearLayout) findViewById(R.id.piaopiao_ll_sort);
		// The sort bar in this layout is hidden on the search screen.
		mLlSort.setVisibility(View.GONE);
		mRlNoData = (RelativeLayout) findViewById(R.id.piaopiao_rl_nodata);
		mXlvList = (XListView) findViewById(R.id.piaopiao_xlv_list);
		mDataList = new ArrayList<Map<String,String>>();
		mAdapter = new PiaoPiaoAdapter(mContext, mDataList);
		mXlvList.setAdapter(mAdapter);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes any dialog still showing so it does not outlive the activity.
		progressDialogFinish();
	}
	
	/**
	 * 取消显示正在加载dialog
	 */
	private void progressDialogFinish() {
		// Only a dialog that is showing gets dismissed and forgotten; with no dialog, as after a
		// pull-to-refresh, this does nothing.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	/**
	 * 显示正在加载dialog
	 */
	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载...");
	}
	/**
	 * 获得一页获取多少条货
	 */
	private String getPageSize() {
		// It is kept as a string because it goes straight to Business; the handler parses it back
		// to compare against each page's row count.
		return "10";
	}
	
	@Override
	public void onRefresh() {
		// This is the same request as getNetData but without the progress dialog, because the
		// handler stops the list's own refresh indicator.
		Business.getPiaoPiaoList(mContext, mHandler, "1", getPageSize(), "2", "DESC", mSearchStr);
	}
	@Override
	public void onLoadMore() {
		// With no known next page, the pull does nothing.
		if(!Utils.isStrEmpty(mMoreFlag)) {
			Business.getPiaoPiaoList(mContext, mHandler, mMoreFlag, getPageSize(), "2", "DESC", mSearchStr);
		}
	}

}
