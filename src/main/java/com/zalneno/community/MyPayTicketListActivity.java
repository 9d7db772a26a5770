/*
 * Lists the user's pay tickets in three tabs selected by mIntFlag (0 available, 1 used, 2
 * expired), with pull-to-refresh and paged loading. Every fetch goes through getNetData, which
 * passes a page token, the page size "10" and the tab type mIntFlag+1 to Business. Replies arrive
 * at mHandler as "new" (first page) or "more" messages. A first-page reply replaces mDataList and
 * a more reply appends to it; both use the row count to decide whether another page exists and
 * keep its number in mMoreFlag for onLoadMore. The list reloads on every onResume and every tab
 * switch, and tapping a row opens a payment detail or the ticket detail depending on its status.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.adapter.MyPayTicketAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.paycost.general.GeneralPayDetailActivity;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功  能：缴费优惠劵<br>
 * 文件名：MyPayTicketListActivity.java<br>
 *
 */
public class MyPayTicketListActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private Context mContext;
	private ProgressDialog moProgressLoading;
	private Handler mHandler;
	/**
	 * Starts at 0, the default int value, so the available tab is selected first.
	 */
	private int mIntFlag;//当前状态  0可用 1已用 2失效
	/**
	 * Page number to request on the next load-more, or "" when no further page is expected.
	 */
	private String mMoreFlag;
	
	/**
	 * Shared with mAdapter and changed in place: cleared and refilled by a first-page reply,
	 * appended to by later pages.
	 */
	private ArrayList<Map<String, String>> mDataList;
	private MyPayTicketAdapter mAdapter;
	
	private TextView mTvLeft, mTvMid, mTvRight;
	private XListView mXlvList;
	private ImageView mIvNoData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pay_ticket_list);
        mContext = this;
        setHandler();
        initView();
        setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetches the first page each time the screen comes back, including on the first launch;
		// no loading dialog is shown here, only tab switches show one.
		getNetData("");
	}
	/**
	 * hanler回调
	 */
	@SuppressWarnings("unchecked")
	private void setHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_NEW_PAY_TICKET_LIST_SUCCESS: //首获取列表
					progressDialogFinish();
					mXlvList.stopRefresh();
					mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
					Map<String, Object> newMap = (Map<String, Object>) msg.obj;
					// The payload is cast without a null check, so the reply must carry a map; if
					// its "dataList" is null, the list and paging state stay unchanged.
					ArrayList<Map<String, String>> newList = (ArrayList<Map<String, String>>) newMap.get("dataList");
					if (newList != null) {
						if(newList.size()>0) {
							mXlvList.setVisibility(View.VISIBLE);
							mIvNoData.setVisibility(View.GONE);
						} else {//展示空数据界面
							mIvNoData.setVisibility(View.VISIBLE);
							mXlvList.setVisibility(View.GONE);
							// The empty-state image follows the current tab; a flag outside 0–2
							// keeps whatever image was set before.
							switch (mIntFlag) {
							case 0:
								mIvNoData.setImageDrawable(getResources().getDrawable(R.drawable.my_pay_ticket_list_keyong));
								break;
							case 1:
								mIvNoData.setImageDrawable(getResources().getDrawable(R.drawable.my_pay_ticket_list_yiyong));
								break;
							case 2:
								mIvNoData.setImageDrawable(getResources().getDrawable(R.drawable.my_pay_ticket_list_shixiao));
								break;
							default:
								break;
							}
						}
						mDataList.clear();
						mDataList.addAll(newList);
						mAdapter.notifyDataSetChanged();
						// A full page means more may exist. With a page size of 10 and curPage
						// "1", 10 rows set mMoreFlag to "2"; 7 rows disable load-more and clear
						// it.
						if(Integer.parseInt(getPageSize()) == newList.size()) { //响应数据和约定数据一致，可加载更多
							mXlvList.setPullLoadEnable(true);
							mMoreFlag = (Integer.parseInt((String) newMap.get("curPage")) + 1) + "";
						} else { //响应数据小于约定数据，已判定为本数据最底
							mXlvList.setPullLoadEnable(false);
							mMoreFlag = "";
						}
					}
					break;
				case MsgTypes.GET_NEW_PAY_TICKET_LIST_FAILED:
					progressDialogFinish();
					mXlvList.stopRefresh();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				case MsgTypes.GET_MORE_PAY_TICKET_LIST_SUCCESS: //点击加载更多
					mXlvList.stopLoadMore();
					Map<String, Object> moreMap = (Map<String, Object>) msg.obj;
					ArrayList<Map<String, String>> moreList = (ArrayList<Map<String, String>>) moreMap.get("dataList");
					if (moreList != null) {
						// An empty later page ends paging; the return leaves handleMessage at
						// once, after stopLoadMore has already run.
						if(moreList.size()==0) {
							mXlvList.setPullLoadEnable(false);
							mMoreFlag = "";
							return;
						}
						mDataList.addAll(moreList);
						mAdapter.notifyDataSetChanged();
						if(Integer.parseInt(getPageSize()) == moreList.size()) { //响应数据和约定数据一致，可加载更多
							mXlvList.setPullLoadEnable(true);
							mMoreFlag = (Integer.parseInt((String) moreMap.get("curPage")) + 1) + "";
						} else { //响应数据小于约定数据，已判定为本数据最底
							mXlvList.setPullLoadEnable(false);
							mMoreFlag = "";
						}
					}
					break;
				case MsgTypes.GET_MORE_PAY_TICKET_LIST_FAILED:
					mXlvList.stopLoadMore();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				default:
					break;
				}
			}
		};
	}
	
	/** 初始化布局 */
	private void initView() {
		mIvNoData = (ImageView) findViewById(R.id.my_pay_ticket_list_iv_nodata);
		mTvLeft = (TextView) findViewById(R.id.my_pay_ticket_list_tv_left);
		mTvMid = (TextView) findViewById(R.id.my_pay_ticket_list_tv_mid);
		mTvRight = (TextView) findViewById(R.id.my_pay_ticket_list_tv_right);
		mXlvList = (XListView) findViewById(R.id.my_pay_ticket_list_xlv_list);
		mDataList = new ArrayList<Map<String,String>>();
		mAdapter = new MyPayTicketAdapter(mContext, mDataList);
		mXlvList.setAdapter(mAdapter);
	}
	/** 设置监听 */
	private void setListener() {
		mXlvList.setXListViewListener(this);
		// Refresh is on from the start, but load-more stays off until a first-page reply brings
		// back a full page.
		mXlvList.setPullRefreshEnable(true);
		mXlvList.setPullLoadEnable(false);
		mTvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the current tab does nothing. Otherwise the colours swap, the old rows
				// are cleared at once so the previous tab's tickets never show under the new one,
				// and the new tab's first page is requested behind a dialog. The other two tabs
				// work the same way.
				if(mIntFlag == 0) return;
				mIntFlag = 0;
				mTvLeft.setTextColor(Color.parseColor("#ff6c00"));
				mTvMid.setTextColor(Color.parseColor("#666666"));
				mTvRight.setTextColor(Color.parseColor("#666666"));
				mDataList.clear();
				mAdapter.notifyDataSetChanged();
				showProgressDialog();
				getNetData("");
			}
		});
		mTvMid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(1 == mIntFlag) return;
				mIntFlag = 1;
				mTvLeft.setTextColor(Color.parseColor("#666666"));
				mTvMid.setTextColor(Color.parseColor("#ff6c00"));
				mTvRight.setTextColor(Color.parseColor("#666666"));
				mDataList.clear();
				mAdapter.notifyDataSetChanged();
				showProgressDialog();
				getNetData("");
			}
		});
		mTvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(2 == mIntFlag) return;
				mIntFlag = 2;
				mTvLeft.setTextColor(Color.parseColor("#666666"));
				mTvMid.setTextColor(Color.parseColor("#666666"));
				mTvRight.setTextColor(Color.parseColor("#ff6c00"));
				mDataList.clear();
				mAdapter.notifyDataSetChanged();
				showProgressDialog();
				getNetData("");
			}
		});
		mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {//条目点击
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are shifted by one: position 0 is ignored and position p maps to
				// adapter item p-1. The check also rejects positions past the last item.
				if(mAdapter.getCount()>0 && mAdapter.getCount() > position-1 && position-1 >= 0){
					Map<String, String> dataMap = mAdapter.getItem(position-1);
					// Status "3" rows do nothing. Status "2" and "4" open the payment record by
					// its educationalPaymentRecId, and any other status opens
					// MyPayTicketDetailActivity with the whole row map.
					if(!"3".equals(dataMap.get("status"))) { //状态为3时不跳转
						if("2".equals(dataMap.get("status")) || "4".equals(dataMap.get("status"))) {	//状态为2或4时跳转缴费详情
							Map<String, String> sendMap = new HashMap<String, String>();
							sendMap.put("educationalPaymentRecId", dataMap.get("educationalPaymentRecId"));
							Utils.gotoActivity(MyPayTicketListActivity.this, GeneralPayDetailActivity.class, true, sendMap);
						}else{
							Utils.gotoActivity(MyPayTicketListActivity.this, MyPayTicketDetailActivity.class, false, dataMap);
						}
					}
				}
			}
		});
	}

	private void getNetData(String more) {
		// Callers pass "" for the first page and mMoreFlag for the next one. The tab is sent as
		// mIntFlag+1, so the available tab sends "1" and the expired tab sends "3".
		Business.getMyPayTicketListByType(mContext, mHandler, more, getPageSize(), (mIntFlag + 1) + "");
	}
	
	private String getPageSize() {
		// Compared with each reply's row count to decide whether another page exists, so it must
		// stay a parseable integer string.
		return "10";
	}
	@Override
	public void onRefresh() {
		getNetData("");
	}
	@Override
	public void onLoadMore() {
		// Ignored while mMoreFlag is empty, that is, before any full page has arrived or after the
		// last page.
		if(!TextUtils.isEmpty(mMoreFlag)){
			getNetData(mMoreFlag);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog that is left showing if the activity ends while a tab's request is still
		// pending.
		progressDialogFinish();
	}
	/** 展示进度框 */
	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载...");		
	}
	
	/** 关闭进度条 */
	private void progressDialogFinish() {
		// Dismisses only a showing dialog and then drops the reference, so repeated calls from
		// several handler cases are harmless.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
}
