/*
 * Shows the user's ticket stubs in three tabs, loading them page by page through
 * Business.getMyTicketListByType and receiving the results as Handler messages. Each first-page
 * load, whether from resume, pull-to-refresh or a tab switch, replaces mDataList, and each
 * load-more appends to it. mIntFlag holds the selected tab and is sent as type mIntFlag+1.
 * mMoreFlag holds the next page number, or is empty when no more pages are expected. Tapping a row
 * opens a detail screen chosen by the row's status.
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

import com.zalneno.community.adapter.MyTicketAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 通用卡卷我的票根
 */
public class MyTicketListActivity extends BaseActivity implements XListView.IXListViewListener {
	
	private Context mContext;
	/**
	 * Receives the network results; all the list, adapter and view updates happen in its
	 * handleMessage.
	 */
	private Handler mHandler;
	
	private ImageView mIvNoData;
	private TextView mTvLeft;
	private TextView mTvMid;
	private TextView mTvRight;
	private XListView mXlvList;
	private MyTicketAdapter mAdapter;
	private ArrayList<Map<String,String>> mDataList;
	private ProgressDialog moProgressLoading;
	/**
	 * Next page number as a string, set only when the last page came back full; empty means
	 * load-more does nothing.
	 */
	private String mMoreFlag;
	
	/**
	 * Selected tab: 0, 1 or 2. It picks the empty-state image and is sent to the server as type 1,
	 * 2 or 3.
	 */
	private int mIntFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ticket_list);
		
		mContext = this;
		setHandler();
		initView();
		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the first page each time the screen returns to the foreground, so edits made on
		// a detail screen show up. No progress dialog is shown here, so progressDialogFinish has
		// nothing to dismiss.
		getNetData("");
	}
	
	private void setHandler(){
		mHandler = new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				case MsgTypes.GET_NEW_TICKET_LIST_SUCCESS:
					progressDialogFinish();
					mXlvList.stopRefresh();
					mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
					Map<String, Object> newMap = (Map<String, Object>) msg.obj;
					ArrayList<Map<String, String>> newList = (ArrayList<Map<String, String>>) newMap.get("dataList");
					if(null != newList){
						if(newList.size()>0) {
							mXlvList.setVisibility(View.VISIBLE);
							mIvNoData.setVisibility(View.GONE);
						} else {
							mIvNoData.setVisibility(View.VISIBLE);
							mXlvList.setVisibility(View.GONE);
							// Each tab has its own empty-state image; a value outside 0 to 2 keeps
							// whatever image was shown before.
							switch(mIntFlag){
							case 0:
								mIvNoData.setImageDrawable(getResources().getDrawable(R.drawable.my_ticket_list_keyong));
								break;
							case 1:
								mIvNoData.setImageDrawable(getResources().getDrawable(R.drawable.my_ticket_list_yiyong));
								break;
							case 2:
								mIvNoData.setImageDrawable(getResources().getDrawable(R.drawable.my_ticket_list_shixiao));
								break;
							}
						}
						mDataList.clear();
						mDataList.addAll(newList);
						mAdapter.notifyDataSetChanged();
						
						// A full page means more data may exist. For example, curPage "1" with 10
						// items sets mMoreFlag to "2", while 7 items turns load-more off.
						if(Integer.parseInt(getPageSize()) == newList.size()) {
							mXlvList.setPullLoadEnable(true);
							mMoreFlag = (Integer.parseInt((String)newMap.get("curPage")) + 1)+"";
						} else {
							mXlvList.setPullLoadEnable(false);
							mMoreFlag = "";
						}
					}
					break;
				case MsgTypes.GET_NEW_TICKET_LIST_FAILED:
					progressDialogFinish();
					mXlvList.stopRefresh();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				case MsgTypes.GET_MORE_TICKET_LIST_SUCCESS:
					mXlvList.stopLoadMore();
					Map<String, Object> moreMap = (Map<String, Object>) msg.obj;
					ArrayList<Map<String, String>> moreList = (ArrayList<Map<String, String>>) moreMap.get("dataList");
					if(null != moreList){
						// An empty extra page ends paging. The break leaves the whole switch, so
						// the adapter is not notified.
						if(moreList.size() == 0){
							mXlvList.setPullLoadEnable(false);
							mMoreFlag = "";
							break;
						}
						mDataList.addAll(moreList);
						mAdapter.notifyDataSetChanged();
						
						if(Integer.parseInt(getPageSize()) == moreList.size()) {
							mXlvList.setPullLoadEnable(true);
							mMoreFlag = (Integer.parseInt((String)moreMap.get("curPage")) + 1)+"";
						} else {
							mXlvList.setPullLoadEnable(false);
							mMoreFlag = "";
						}
					}
					break;
				case MsgTypes.GET_MORE_TICKET_LIST_FAILED:
					mXlvList.stopLoadMore();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				}
				
			}
		};
	}
	
	private void initView(){
		mIvNoData = (ImageView) findViewById(R.id.my_ticket_list_iv_nodata);
		mTvLeft = (TextView) findViewById(R.id.my_ticket_list_tv_left);
		mTvMid = (TextView) findViewById(R.id.my_ticket_list_tv_mid);
		mTvRight = (TextView) findViewById(R.id.my_ticket_list_tv_right);
		mXlvList = (XListView) findViewById(R.id.my_ticket_list_xlv_list);
		
		mDataList = new ArrayList<Map<String,String>>();
		mAdapter = new MyTicketAdapter(mContext, mDataList);
		mXlvList.setAdapter(mAdapter);
	}
	
	private void setListener(){
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);
		mXlvList.setPullLoadEnable(false);
		
		mTvLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking the tab that is already selected does nothing. Otherwise the list is
				// cleared at once so the old tab's rows are not shown while the new tab loads.
				if(0 != mIntFlag){
					mIntFlag = 0;
					mTvLeft.setTextColor(Color.parseColor("#ff6c00"));
					mTvMid.setTextColor(Color.parseColor("#666666"));
					mTvRight.setTextColor(Color.parseColor("#666666"));
					mDataList.clear();
					mAdapter.notifyDataSetChanged();
					showProgressDialog();
					getNetData("");
				}
			}
		});
		
		mTvMid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(1 != mIntFlag){
					mIntFlag = 1;
					mTvLeft.setTextColor(Color.parseColor("#666666"));
					mTvMid.setTextColor(Color.parseColor("#ff6c00"));
					mTvRight.setTextColor(Color.parseColor("#666666"));
					mDataList.clear();
					mAdapter.notifyDataSetChanged();
					showProgressDialog();
					getNetData("");
				}
			}
		});
		
		mTvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(2 != mIntFlag){
					mIntFlag = 2;
					mTvLeft.setTextColor(Color.parseColor("#666666"));
					mTvMid.setTextColor(Color.parseColor("#666666"));
					mTvRight.setTextColor(Color.parseColor("#ff6c00"));
					mDataList.clear();
					mAdapter.notifyDataSetChanged();
					showProgressDialog();
					getNetData("");
				}
			}
		});
		
		mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is one ahead of the adapter index, so position 0 and any
				// position past the data are ignored. For example, position 1 maps to item 0.
				if(mAdapter.getCount()>0 && mAdapter.getCount() > position-1 && position-1>=0){
					Map<String,String> dataMap = mAdapter.getItem(position-1);
					if("3".equals(dataMap.get("status"))){
						// status 3 opens no detail page
					} else if("2".equals(dataMap.get("status")) || "4".equals(dataMap.get("status"))){
						Map<String,String> sendMap = new HashMap<String, String>();
						sendMap.put("orderNo", dataMap.get("orderNo"));
						Utils.gotoActivity(MyTicketListActivity.this, OrderDetailActivity.class, false, sendMap);
					} else {
						Utils.gotoActivity(MyTicketListActivity.this, MyTicketDetailActivity.class, false, dataMap);
					}
				}
			}
		});
	}
	
	private void getNetData(String more){
		// An empty "more" loads the first page, and the success message type then tells the
		// handler whether to replace or append.
		Business.getMyTicketListByType(mContext, mHandler, more, getPageSize(),(mIntFlag+1)+"");
	}
	
	private String getPageSize(){
		// Fixed page size. The handler compares each result's size against this to decide whether
		// paging continues.
		return "10";
	}

	@Override
	public void onRefresh() {
		getNetData("");
	}

	@Override
	public void onLoadMore() {
		// Load-more only runs when a next page was recorded, so a pull after the last page sends
		// no request.
		if(!TextUtils.isEmpty(mMoreFlag)){
			getNetData(mMoreFlag);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}
	
	private void showProgressDialog(){
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载...");
	}
	
	private void progressDialogFinish(){
		// The reference is cleared only when the dialog was still showing.
		if(moProgressLoading != null){
			if(moProgressLoading.isShowing()){
				moProgressLoading.dismiss();
				moProgressLoading = null;
			}
		}
	}
	
}
