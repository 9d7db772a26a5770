/*
 * Shows the payment years and periods for the "educationalId" and "keyword" intent extras, and
 * lets the user pick one row and then ask for its pending-payment detail. Both network requests
 * post their results to mHandler, and each handled result closes the progress dialog. Rows are
 * maps in mDataList, a list shared with GeneralFastSelectTimeAdapter, and selection is kept as a
 * "flag" entry inside those maps. A status of "0" in the detail reply opens
 * GeneralWaitPayActivity. onCreate must create the handler and views before the first request is
 * sent.
 */
package com.zalneno.community.paycost.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFastSelectTimeActivity extends BaseActivity {
	private Context mContext;
	private Handler mHandler;
	/** 加载中菊花 */
	private ProgressDialog moProgressLoading;
	
	private TextView mTvTop;                 //通知栏头部
	private TextView mTvBottom;              //通知栏底部
	private ListView mLvList;                //列表
	private Button mBtnOk;                   //确定按钮
	private GeneralFastSelectTimeAdapter mAdapter;
	/**
	 * The same list instance is handed to the adapter in initView, so it is only changed in place.
	 * Each map holds "year" and "period", plus "flag" once its row has been tapped.
	 */
	private ArrayList<Map<String,String>> mDataList;
	/**
	 * Holds the selected row's map, or null when nothing is selected; the confirm button does
	 * nothing while this is null.
	 */
	private Map<String, String> mClickMap;   //点击对象
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_fast_select_time);
		mContext = this;
		// Runs first because getNetData posts its result to mHandler. initView must run before
		// setListener, since the listeners attach to views found there.
		setHandler();
		initView();
		setListener();
		getNetData();
	}
	
	/**
	 * 根据传递的参数获取网络数据
	 */
	private void getNetData() {
		showProgressDialog("正在加载...");
		// The result comes back as GET_GENERAL_TIME_LIST_BY_KEY_SUCCESS or _FAILED.
		Business.getTimeListByKey(mContext, mHandler, getIntent().getStringExtra("educationalId"), getIntent().getStringExtra("keyword"),null);
	}
	
	private void setHandler() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what)
				{
					case MsgTypes.GET_GENERAL_TIME_LIST_BY_KEY_SUCCESS:    // 获取时段列表成功
						progressDialogFinish();
						try {
							// Expects an object whose "dataList" array holds objects with "year"
							// and "period". If either key is missing, the JSONException is caught
							// and the rows on screen stay as they were.
							JSONObject objData = (JSONObject) msg.obj;
							if(objData != null){
								JSONArray jArray = (JSONArray) objData.get("dataList");
								// If the array is empty, the current rows are left in place
								// instead of being cleared.
								if(jArray != null && jArray.length() > 0){
									ArrayList<Map<String,String>> tempList = new ArrayList<Map<String,String>>();
									for(int i = 0 ; i < jArray.length(); i++){
										JSONObject tempObj = (JSONObject) jArray.get(i);
										Map<String,String> tempMap = new HashMap<String,String>();
										tempMap.put("year", tempObj.getString("year"));
										tempMap.put("period", tempObj.getString("period"));
										tempList.add(tempMap);
									}
									// The whole array is parsed into tempList first, so a failure
									// partway through never leaves a half-filled list. The
									// contents are then swapped into the shared list in place,
									// because the adapter holds that same reference.
									mDataList.clear();
									mDataList.addAll(tempList);
									mAdapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case MsgTypes.GET_GENERAL_TIME_LIST_BY_KEY_FAILED:    // 获取时段列表失败
						progressDialogFinish();
						// msg.obj is cast to a String here and shown for 1000 ms.
						CustomToast.showToast(mContext, (String) msg.obj, 1000);
						break;
					case MsgTypes.GET_GENERAL_PAYCOST_DAIJIAO_DETAIL_SUCCESS:    //待缴费查询成功
						progressDialogFinish();
						JSONObject jsonData = (JSONObject) msg.obj;
						if(jsonData != null){
							try
							{
								// The status string picks the outcome. "0" forwards the whole
								// reply as "jsonStr" along with three intent extras. "1" and "2"
								// show an info dialog. Any other value only closes the progress
								// dialog.
								String sts = jsonData.getString("status");
								if ("0".equals(sts))
								{
									Map<String, String> sendMap = new HashMap<String, String>();
									sendMap.put("institutionType", getIntent().getStringExtra("institutionType"));
									sendMap.put("educationalName", getIntent().getStringExtra("educationalName"));
									sendMap.put("educationalId", getIntent().getStringExtra("educationalId"));
									sendMap.put("jsonStr", jsonData.toString());
									Utils.gotoActivity(GeneralFastSelectTimeActivity.this, GeneralWaitPayActivity.class, false, sendMap);
								}
								else if ("1".equals(sts))// 已缴清，查询出的数据均没有待缴费记录
								{
									Utils.alertInfoDialog(GeneralFastSelectTimeActivity.this, mHandler, "费用已缴清", -1);
								}
								else if("2".equals(sts))//表示待缴费与历史缴费信息均没有  
								{
									Utils.alertInfoDialog(GeneralFastSelectTimeActivity.this, mHandler, "没有缴费信息", -1);
								}
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						break;
					case MsgTypes.GET_GENERAL_PAYCOST_DAIJIAO_DETAIL_FAILED:    //待缴费查询失败
						progressDialogFinish();
						CustomToast.showToast(mContext, (String) msg.obj, 1000);
						break;
				}
			}
		};
	}
	
	private void setListener(){
		mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Map<String, String> dataMap = mDataList.get(position);
				
				// Keeps at most one row flagged. For example, with rows A, B and C and nothing
				// selected, tapping B resets every flag to "0", then sets B to "1" and mClickMap
				// to B. Tapping B again sets its flag to "0" and mClickMap to null. Tapping C
				// while B is selected resets all flags and selects C.
				if(!"1".equals(dataMap.get("flag"))){
					//之前全部置恢复状态,将选中的对象设置为选中状态
					for(int i = 0 ; i < mDataList.size(); i ++){
						Map<String, String> tempMap = mDataList.get(i);
						tempMap.put("flag", "0");
						mDataList.set(i, tempMap);
					}
					dataMap.put("flag", "1");
					mDataList.set(position, dataMap);
					mAdapter.notifyDataSetChanged();
					mClickMap = dataMap;
				}else{
					//当前点击是选中状态,改为未选中
					dataMap.put("flag", "0");
					mDataList.set(position, dataMap);
					mAdapter.notifyDataSetChanged();
					mClickMap = null;
				}
			}
		});
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns early when Utils.isFastDoubleClick reports a quick repeat tap, so one
				// tap does not send two requests.
				if(Utils.isFastDoubleClick()){
					return;
				}else{
					if(mClickMap != null ){
						showProgressDialog("正在加载...");
						// The keyword is wrapped in commas, so "A01" is sent as ",A01,". The reply
						// comes back as GET_GENERAL_PAYCOST_DAIJIAO_DETAIL_SUCCESS or _FAILED.
						Business.getGeneralPayCostDaijiao(mContext, mHandler, getIntent().getStringExtra("educationalId"), mClickMap.get("year"), mClickMap.get("period"), "," + getIntent().getStringExtra("keyword") + ",", null);
					}else{
						return;
					}
				}
			}
		});
	}
	
	private void initView(){
		mTvTop = (TextView) findViewById(R.id.general_fast_select_time_tv_top);
		mTvBottom = (TextView) findViewById(R.id.general_fast_select_time_tv_bottom);
		mBtnOk = (Button) findViewById(R.id.general_fast_select_time_btn_ok);
		
		mTvTop.setText(getIntent().getStringExtra("educationalName"));
		mTvBottom.setText(getIntent().getStringExtra("keyword"));
		
		mLvList = (ListView) findViewById(R.id.general_fast_select_time_lv_list);
		mDataList = new ArrayList<Map<String,String>>();
		mAdapter = new GeneralFastSelectTimeAdapter(mContext, mDataList);
		mLvList.setAdapter(mAdapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any open progress dialog so it does not outlive the activity's window.
		progressDialogFinish();
	}
	/**
	 * 关闭加载转盘
	 */
	private void progressDialogFinish()
	{
		// Only calls dismiss when a dialog exists and is showing, then drops the reference so a
		// later call does nothing.
		if (null != moProgressLoading && moProgressLoading.isShowing())
		{
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/**
	 * 加载中方法
	 */
	private void showProgressDialog(String ms)
	{
		// Each call creates and shows a new dialog with no title and replaces the stored
		// reference.
		moProgressLoading = ProgressDialog.show(this, null, ms);
	}
}
