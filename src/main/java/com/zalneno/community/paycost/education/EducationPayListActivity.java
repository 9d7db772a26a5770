/*
 * Shows the user's education fee records in a pull-to-refresh list, with paging, and opens a
 * record's detail screen on tap. onCreate wires the handler, the views and the listeners, then
 * requests the first page through Business.getEducationPayCostList. Results come back as messages
 * to mHandler. A refresh replaces mDataList, and a load-more appends to it. mDataList is the same
 * list the adapter reads. mMoreFlag holds the next page to request, or "" when the last reply
 * shows no more pages. The back key finishes every tracked activity except the main one.
 */
package com.zalneno.community.paycost.education;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.selectcomm.DBManager;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教育收费列表
 */
public class EducationPayListActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private Context 						mContext;
	private Handler 						mHandler;
	private XListView 						mXlvList;
	private RelativeLayout 					mRlNoData;
	private Button 							mBtnTop;
	private EducationPayListAdapter 		mAdapter;
	private ArrayList<Map<String, String>> 	mDataList;
	private String 							mMoreFlag;
	private ProgressDialog 					moProgressLoading;	// 等待提示框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_education_pay_list);
		this.mContext = this;
		// The handler and views must exist before getNetData runs, because the reply is delivered
		// to mHandler and handled there by touching mXlvList and mAdapter.
		setHandler();
		initView();
		setListener();
		getNetData();
		
		// 开启数据库初始化线程
		new Thread() {
			@Override
			public void run() {
				DBManager dbManager = new DBManager(mContext);
				dbManager.openDateBase();
			}
		}.start();
	}
	
	
	private void getNetData(){
		showProgressDialog("正在加载...");
		// An empty page argument is what both the first load and onRefresh send, and the success
		// case below treats the reply as a full replacement of the list.
		Business.getEducationPayCostList(mContext, mHandler, getPageSize(), "");
	}
	
	private void setHandler(){
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// If parsing throws, newMap never gets "dataList", newList is null and the
					// list, the footer and mMoreFlag all stay as they were.
					case MsgTypes.GET_EDUCATION_PAYCOST_LIST_SUCCESS:
						progressDialogFinish();
						mXlvList.stopRefresh();
						mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
						Map<String, Object> newMap = new HashMap<String, Object>();
						try {
							JSONObject jsonData = (JSONObject)msg.obj;
							if (jsonData != null) {
								ArrayList<Map<String, String>> educationalList = new ArrayList<Map<String,String>>();
								// Each record object is flattened into a String map of all its
								// keys. Values come from getString, so a JSON null is stored in
								// its string form, which the adapter filters out.
								JSONArray array = (JSONArray)jsonData.get("educationalPaymentRecList");
								if (array != null) {
									for(int i = 0;i<array.length();i++){
										JSONObject danju = (JSONObject)array.get(i);
										Iterator<String> loIterator = danju.keys();
										Map<String, String> itemMap = new HashMap<String, String>();
										while(loIterator.hasNext()){
											String lsKey = loIterator.next();
											itemMap.put(lsKey, danju.getString(lsKey));
										}
										educationalList.add(itemMap);
									}
								}
								newMap.put("dataList", educationalList);
								newMap.put("curPage", jsonData.getString("page"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ArrayList<Map<String, String>> newList = (ArrayList<Map<String, String>>) newMap.get("dataList");
						if (newList != null) {
							if (newList.size() > 0) {
								mXlvList.setVisibility(View.VISIBLE);
								mRlNoData.setVisibility(View.GONE);
							}else {
								mRlNoData.setVisibility(View.VISIBLE);
								mXlvList.setVisibility(View.GONE);
							}
							// Replaces rather than appends, so a refresh drops any pages loaded
							// earlier.
							mDataList.clear();
							mDataList.addAll(newList);
							mAdapter.notifyDataSetChanged();

							// A full page means more may follow. With page size 10, 10 rows and
							// "page" "1" give mMoreFlag "2" and enable load-more. With 7 rows,
							// load-more is disabled and mMoreFlag is cleared.
							if (Integer.parseInt(getPageSize()) == newList.size()) {
								mXlvList.setPullLoadEnable(true);
								mMoreFlag = Integer.parseInt((String) newMap.get("curPage")) + 1 + "";
							}else {
								mXlvList.setPullLoadEnable(false);
								mMoreFlag = "";
							}
						}
						break;
					case MsgTypes.GET_EDUCATION_PAYCOST_LIST_FAILED:
						progressDialogFinish();
						mXlvList.stopRefresh();
						CustomToast.showToast(mContext, (String)msg.obj, 1000);
						break;
						
						
					// Same parsing as the first-page case, but the rows are appended to mDataList
					// instead of replacing it.
					case MsgTypes.GET_MORE_EDUCATION_PAYCOST_LIST_SUCCESS://加载更多
						mXlvList.stopLoadMore();
						Map<String, Object> moreMap = new HashMap<String, Object>();
						try {
							JSONObject jsonData = (JSONObject)msg.obj;
							if (jsonData != null) {
								ArrayList<Map<String, String>> educationalList = new ArrayList<Map<String,String>>();
								JSONArray array = (JSONArray)jsonData.get("educationalPaymentRecList");
								if (array != null) {
									for(int i = 0;i<array.length();i++){
										JSONObject danju = (JSONObject)array.get(i);
										Iterator<String> loIterator = danju.keys();
										Map<String, String> itemMap = new HashMap<String, String>();
										while(loIterator.hasNext()){
											String lsKey = loIterator.next();
											itemMap.put(lsKey, danju.getString(lsKey));
										}
										educationalList.add(itemMap);
									}
								}
								moreMap.put("dataList", educationalList);
								moreMap.put("curPage", jsonData.getString("page"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ArrayList<Map<String, String>> moreList = (ArrayList<Map<String, String>>) moreMap.get("dataList");
						if (moreList != null) {
							// An empty page ends paging without touching the list.
							if (moreList.size() == 0) {
								mXlvList.setPullLoadEnable(false);
								mMoreFlag = "";
							} else {
								mDataList.addAll(moreList);
								mAdapter.notifyDataSetChanged();
								
								if (Integer.parseInt(getPageSize()) == moreList.size()) {
									mXlvList.setPullLoadEnable(true);
									mMoreFlag = Integer.parseInt((String) moreMap.get("curPage")) + 1 + "";
								}else {
									mXlvList.setPullLoadEnable(false);
									mMoreFlag = "";
								}
							}
						}
						break;
					case MsgTypes.GET_MORE_EDUCATION_PAYCOST_LIST_FAILED://加载更多
						mXlvList.stopLoadMore();
						CustomToast.showToast(mContext, (String)msg.obj, 1000);
						break;				
							
				}
			}
		};
	}
	
	private void setListener(){
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);
		// Load-more starts off and is only switched on by a full first page in the handler.
		mXlvList.setPullLoadEnable(false);
		mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// List positions are shifted by one from adapter indexes, so position 1 maps to
				// item 0. Position 0 and positions past the data are ignored.
				if (mAdapter.getCount() > 0 && mAdapter.getCount() > (position - 1) && (position - 1) >= 0) {
					Map<String, String> dataMap = mAdapter.getItem(position - 1);
					// The "who" marker is written into the row map itself, so that map, still held
					// by mDataList, carries it from then on.
					dataMap.put("who", "list");
					Utils.gotoActivity(EducationPayListActivity.this, EducationPayDetailActivity.class, false, dataMap);
				}
			}
		});
		
		mBtnTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Utils.isFastDoubleClick filters repeated taps so the select screen is not opened
				// twice.
				if (!Utils.isFastDoubleClick()) {
					Utils.gotoActivity(EducationPayListActivity.this, EducationPaySelectActivity.class, false, null);
				}
			}
		});
	}
	
	private void initView(){
		mBtnTop = (Button)this.findViewById(R.id.education_pay_list_btn_top);
		mRlNoData = (RelativeLayout)this.findViewById(R.id.education_pay_list_rl_nodata);
		mXlvList = (XListView)this.findViewById(R.id.education_pay_list_xlv_list);
		mDataList = new ArrayList<Map<String,String>>();
		mAdapter = new EducationPayListAdapter(mContext, mDataList);
		mXlvList.setAdapter(mAdapter);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a loading dialog still on screen when the activity goes away.
		progressDialogFinish();
	}
	
	
	
	/**
	 * Returned as a String for the request call; the handler parses it back with Integer.parseInt
	 * to compare against the number of rows received.
	 */
	private String getPageSize(){
		return "10";
	}
	// 最后取消提示框
	private void progressDialogFinish(){
		// Also nulls the field, so a second call does nothing.
		if ( moProgressLoading  !=null &&  moProgressLoading .isShowing()){//显示
			moProgressLoading.dismiss();
			moProgressLoading  = null;
		}
	}
	// 显示提示框
	private void showProgressDialog(String message){
		moProgressLoading  = ProgressDialog.show(this,null, message);
	}


	@Override
	public void onRefresh() {
		// Shows no dialog; the pull-to-refresh header is stopped by the success or failure case in
		// the handler.
		Business.getEducationPayCostList(mContext, mHandler, getPageSize(), "");
	}


	@Override
	public void onLoadMore() {
		// An empty mMoreFlag means the last reply had fewer rows than a page, or none at all, so
		// no request is sent.
		if (!TextUtils.isEmpty(mMoreFlag)) {
			Business.getEducationPayCostList(mContext, mHandler, getPageSize(), mMoreFlag);
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishing all other activities clears the stack down to the main screen. The method
			// still returns false, so the key event is not consumed here.
			closeAllButMainfrag();
		}
		return false;
	}
	
	/**
	 * 关闭除了主界面的其他所有activity
	 */
	private void closeAllButMainfrag(){
		//得到所有activity对象
		List<Activity> mlist = MyApplication.getInstance().getActivityList();
		//主界面的name路径
		String mainname = "com.zalneno.community.MainFragmentActivity";
		for(Activity ac : mlist){
			//得到当前activity的name路径
			String activityname = ac.getComponentName().getClassName();
			/*如果该activity不是主activity时，finish掉*/
			if(!mainname.equals(activityname)){
				ac.finish();
			}
		}
	}
}
