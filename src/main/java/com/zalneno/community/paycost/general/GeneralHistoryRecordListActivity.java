/*
 * Shows a paged list of pay-cost history records and lets the user continue paying an unpaid one.
 * onCreate builds the handler, list and listeners, then requests the first page; every reply from
 * Business comes back as a Message on mHandler, which updates mDataList in place, turns pull-up
 * loading on or off and stores the next page number in mMoreFlag. Tapping an unpaid row saves it
 * in mClickMap and starts two lookups in a row: first the payment periods for its keyword, then
 * the proxy-payment bill. The result opens the period selection screen, the waiting-pay screen or
 * an info dialog.
 */
package com.zalneno.community.paycost.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴费历史记录列表
 */
public class GeneralHistoryRecordListActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private Context mContext;
	/**
	 * Holds the dialog from showProgressDialog; it is set back to null once dismissed.
	 */
	private ProgressDialog moProgressLoading;
	private Handler mHandler;
	
	/** 列表 */
	private XListView mXlvList;
	/**
	 * This is the same list instance the adapter reads, so the handler clears and fills it in
	 * place and never reassigns it; mMoreFlag (next page number as a string, empty when there are
	 * no more pages) and mClickMap (the tapped row, read by later replies) are shared the same
	 * way.
	 */
	private ArrayList<Map<String, String>> mDataList;
	private GeneralHistoryRecordListAdapter mAdapter;
	/** 分页 */
	private String mMoreFlag;
	/** 点击的条目数据*/
	private Map<String, String> mClickMap;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_history_record_list);
		mContext = this;
		
		// The handler must exist before getNetData passes it to Business, and initView must run
		// first because every reply touches mXlvList and mAdapter.
		setHandler();
		initView();
		setListener();
		getNetData();
	}
	
	/**
	 * 获取网络数据
	 */
	private void getNetData(){
		showProgressDialog("正在加载...");
		// Passes an empty page marker, as onRefresh does, whereas onLoadMore passes mMoreFlag.
		Business.getGeneralHistoryRecordList(mContext, mHandler, getPageSize(), "");
	}
	
	private void setHandler(){
		mHandler = new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_GENERAL_PAYCOST_LIST_SUCCESS: // 列表加载成功
					progressDialogFinish();
					mXlvList.stopRefresh();
					mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
					
					// Copies each JSON row into a String map with getString and records "nowPage"
					// as "curPage". If msg.obj is null or parsing throws before "dataList" is put,
					// newMap stays empty and the shown list is left unchanged.
					Map<String, Object> newMap = new HashMap<String, Object>();
					try {
						JSONObject jsonData = (JSONObject) msg.obj;
						if (jsonData != null) {
							ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
							JSONArray array = (JSONArray)jsonData.get("dataList");
							if(array != null){
								for(int i = 0; i < array.length(); i++){
									JSONObject item = (JSONObject)array.get(i);
									Iterator<String> loIterator = item.keys();
									Map<String, String> itemMap = new HashMap<String, String>();
									while (loIterator.hasNext()) {
										String lsKey = loIterator.next();
										itemMap.put(lsKey, item.getString(lsKey));
									}
									list.add(itemMap);
								}
							}
							newMap.put("dataList", list);
							newMap.put("curPage", jsonData.getString("nowPage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// A fresh load replaces the whole list rather than appending.
					ArrayList<Map<String, String>> newList = (ArrayList<Map<String, String>>) newMap.get("dataList");
					if(newList != null){
						mDataList.clear();
						mDataList.addAll(newList);
						mAdapter.notifyDataSetChanged();
						
						// A full page suggests more rows exist. For example, nowPage "1" with 10
						// rows sets mMoreFlag to "2", while 7 rows disables pull-up and clears the
						// flag.
						if(Integer.parseInt(getPageSize()) == newList.size()){
							mXlvList.setPullLoadEnable(true);
							mMoreFlag = new StringBuilder(String.valueOf(Integer.parseInt((String)newMap.get("curPage")) + 1)).toString();
						}else{
							mXlvList.setPullLoadEnable(false);
							mMoreFlag = "";
						}
					}
					break;
				case MsgTypes.GET_GENERAL_PAYCOST_LIST_FAILED: // 列表加载失败
					progressDialogFinish();
					mXlvList.stopRefresh();
					
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
					
				// Load-more appends to the list instead. An empty page stops further loading and
				// leaves the current rows untouched.
				case MsgTypes.GET_MORE_GENERAL_PAYCOST_LIST_SUCCESS: // 加载更多成功
					mXlvList.stopLoadMore();
					
					Map<String, Object> moreMap = new HashMap<String, Object>();
					try {
						JSONObject jsonData = (JSONObject) msg.obj;
						if (jsonData != null) {
							ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
							JSONArray array = (JSONArray)jsonData.get("dataList");
							if(array != null){
								for(int i = 0; i < array.length(); i++){
									JSONObject item = (JSONObject)array.get(i);
									Iterator<String> loIterator = item.keys();
									Map<String, String> itemMap = new HashMap<String, String>();
									while (loIterator.hasNext()) {
										String lsKey = loIterator.next();
										itemMap.put(lsKey, item.getString(lsKey));
									}
									list.add(itemMap);
								}
							}
							moreMap.put("dataList", list);
							moreMap.put("curPage", jsonData.getString("nowPage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					ArrayList<Map<String, String>> moreList = (ArrayList<Map<String, String>>) moreMap.get("dataList");
					if(moreList != null){
						if(moreList.size() == 0){
							mXlvList.setPullLoadEnable(false);
							mMoreFlag = "";
						}else{
							mDataList.addAll(moreList);
							mAdapter.notifyDataSetChanged();
							
							if(Integer.parseInt(getPageSize()) == moreList.size()){
								mXlvList.setPullLoadEnable(true);
								mMoreFlag = new StringBuilder(String.valueOf(Integer.parseInt((String)moreMap.get("curPage")) + 1)).toString();
							}else{
								mXlvList.setPullLoadEnable(false);
								mMoreFlag = "";
							}
						}
					}
					break;
				case MsgTypes.GET_MORE_GENERAL_PAYCOST_LIST_FAILED: // 加载更多失败
					mXlvList.stopLoadMore();
					
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
					
				// If exactly one period matches, the bill is fetched at once with that year and
				// period, and the keyword is wrapped in commas. The progress dialog stays up until
				// the bill reply. Zero or several periods close the dialog and open the selection
				// screen with the tapped row's fields. Any exception here also closes the dialog.
				case MsgTypes.GET_GENERAL_TIME_LIST_BY_KEY_SUCCESS: // 按关键字查询缴费时间成功
					try {
						JSONObject jsonData = (JSONObject) msg.obj;
						if (jsonData != null) {
							JSONArray array = jsonData.getJSONArray("dataList");
							if(array != null){
								if(array.length() == 1){
									Business.getGeneralPayCostDaijiao(mContext, mHandler, mClickMap.get("educationalId"), array.getJSONObject(0).getString("year"), array.getJSONObject(0).getString("period"), ","+ mClickMap.get("keyword") + ",", null);
								}else{
									progressDialogFinish();
									Map<String, String> sendMap = new HashMap<String, String>();
									sendMap.put("institutionType", mClickMap.get("institutionType"));
									sendMap.put("educationalId", mClickMap.get("educationalId"));
									sendMap.put("educationalName", mClickMap.get("educationalName"));
									sendMap.put("keyword", mClickMap.get("keyword"));
									Utils.gotoActivity(GeneralHistoryRecordListActivity.this, GeneralFastSelectTimeActivity.class, false, sendMap);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						progressDialogFinish();
					}
					
					break;
				case MsgTypes.GET_GENERAL_TIME_LIST_BY_KEY_FAILED: // 按关键字查询缴费时间失败
					progressDialogFinish();
					
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
					
				case MsgTypes.GET_GENERAL_PAYCOST_DAIJIAO_DETAIL_SUCCESS: // 代缴账单查询成功
					progressDialogFinish();
					// Status "0" forwards the whole bill JSON as a string to the waiting-pay
					// screen. Other status values only show a dialog or do nothing.
					JSONObject jsonData = (JSONObject) msg.obj;
					if (jsonData != null) {
						String status;
						try {
							status = jsonData.getString("status");
							// 0-待缴费 1-已缴清 2-没有查询到账单
							if("0".equals(status)){
								Map<String, String> sendMap = new HashMap<String, String>();
								sendMap.put("institutionType", mClickMap.get("institutionType"));
								sendMap.put("educationalName", mClickMap.get("educationalName"));
								sendMap.put("educationalId", mClickMap.get("educationalId"));
								sendMap.put("jsonStr", jsonData.toString());
								Utils.gotoActivity(GeneralHistoryRecordListActivity.this, GeneralWaitPayActivity.class, false, sendMap);
							}else if("1".equals(status)){
								Utils.alertInfoDialog(GeneralHistoryRecordListActivity.this, mHandler, "费用已缴清", -1);
							}else if("2".equals(status)){
								Utils.alertInfoDialog(GeneralHistoryRecordListActivity.this, mHandler, "没有缴费信息", -1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case MsgTypes.GET_GENERAL_PAYCOST_DAIJIAO_DETAIL_FAILED: // 代缴账单查询失败
					progressDialogFinish();
					
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
					
				default:
					break;
				}
			}
		};
	}
	
	private void setListener(){
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);//设置下拉刷新
		mXlvList.setPullLoadEnable(false);//设置不要上拉加载更多
		
		mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of adapter indices, because position 0 is not a
				// data row. The guard rejects position 0 and any position past the last item.
				if (mAdapter.getCount() <= 0 || mAdapter.getCount() <= position -1 || position -1 < 0) {
					return;
				}
				Map<String, String> dataMap = mAdapter.getItem(position -1);
				// Only unpaid rows ("isPay" equal to "0") react. The row is saved before the
				// request because the time-list and bill replies read mClickMap.
				if("0".equals(dataMap.get("isPay"))){
					showProgressDialog("正在加载...");
					mClickMap = dataMap;
					 Business.getTimeListByKey(mContext, mHandler, dataMap.get("educationalId"), dataMap.get("keyword"), null);
				}
			}
		});
	}

	
	private void  initView(){
		mXlvList = (XListView) findViewById(R.id.general_history_record_list_xlv_list);
		
		mDataList = new ArrayList<Map<String,String>>();
		mAdapter = new GeneralHistoryRecordListAdapter(mContext, mDataList);
		mXlvList.setAdapter(mAdapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dismisses any open dialog so it does not outlive the activity's window.
		progressDialogFinish();
	}
	
	/**
	 * Kept as a String for the Business calls; the handler parses it to compare with the number of
	 * rows returned.
	 */
	private String getPageSize(){
		return "10";
	}
	
	/**
	 * 关闭进度框
	 */
	private void progressDialogFinish(){
		// The reference is cleared only when a showing dialog was dismissed.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	/**
	 * 显示等待进度框
	 * @param acMessage
	 */
	private void showProgressDialog(String acMessage) {
		// Stores the new dialog so that progressDialogFinish can dismiss it when a reply arrives.
		moProgressLoading = ProgressDialog.show(this, null, acMessage);
	}

	@Override
	public void onRefresh() {
		// Pull-down reloads the first page without a progress dialog.
		Business.getGeneralHistoryRecordList(mContext, mHandler, getPageSize(), "");
	}

	@Override
	public void onLoadMore() {
		// The request is skipped when no next page is known, which is the case after a short or
		// empty page.
		if(!TextUtils.isEmpty(mMoreFlag)){
			Business.getGeneralHistoryRecordList(mContext, mHandler, getPageSize(), mMoreFlag);
		}
		
	}
}
