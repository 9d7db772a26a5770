/*
 * Shows a pull-to-refresh, paged list of search results for one institution type, city and search
 * string taken from the launching intent, and opens GeneralSelectTimeActivity for the tapped row.
 * Requests go through Business.searchGeneralPayJigouList, which reports back to mHandler. The
 * handler turns each returned JSON page into string maps. A refresh replaces mDataList and a
 * load-more appends to it, and both update mMoreFlag to the next page number or clear it. onCreate
 * builds the handler before the first request, because the request needs it.
 */
package com.zalneno.community.paycost.general;

import android.annotation.SuppressLint;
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
 * 
 * 生活缴费
 * 
 */
@SuppressLint("HandlerLeak")
public class GeneralSearchInstitutionsActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private Context mContext;
	private XListView mXlvList;
	private ArrayList<Map<String, String>> mDataList;
	private GeneralSelectInstitutionsAdapter mAdapter;
	private Handler mHandler;
	/**
	 * Next page number to request as a string, or empty once a short or empty page shows there is
	 * nothing more; onLoadMore sends no request while it is empty.
	 */
	private String mMoreFlag;
	/**
	 * Only the first request shows this dialog, and only the refresh results dismiss it.
	 */
	private ProgressDialog moProgressLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_pay_search_jigou);
		mContext = this;
		setHandler();
		initView();
		setListener();
		showProgressDialog();
		getNetData("");
	}

	private void setHandler() {
		// Created with no Looper argument inside onCreate, so messages are handled on the main
		// thread, where the list views can be touched.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_GENERAL_PAY_JIGOU_LIST_SUCCESS:
					progressDialogFinish();
					mXlvList.stopRefresh();
					mXlvList.setRefreshTime(Utils.getTime(System
							.currentTimeMillis()));
					try {
						// Success messages carry a JSONObject and failure messages carry a String;
						// the casts rely on Business keeping to this.
						JSONObject jsonData = (JSONObject) msg.obj;
						if (jsonData != null) {
							Map<String, Object> newMap = new HashMap<String, Object>();
							ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
							// org.json's get throws JSONException when "institutionList" or "page"
							// is absent, which ends up in the catch with the list left as it was.
							JSONArray array = (JSONArray) jsonData
									.get("institutionList");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = (JSONObject) array.get(i);
									Iterator<?> loIterator = item.keys();
									Map<String, String> itemMap = new HashMap<String, String>();
									while (loIterator.hasNext()) {
										String lsKey = (String) loIterator
												.next();
										// Every field of an item is stored as its string form, so
										// the adapter and the next screen only see strings.
										itemMap.put(lsKey, item.getString(lsKey));
									}
									list.add(itemMap);
								}
							}
							newMap.put("dataList", list);
							newMap.put("curPage", jsonData.getString("page"));
							ArrayList<Map<String, String>> newList = (ArrayList<Map<String, String>>) newMap
									.get("dataList");
							if (newList != null) {
								// A refresh always replaces the whole list, even when the new page
								// is empty.
								mDataList.clear();
								mDataList.addAll(newList);
								mAdapter.notifyDataSetChanged();

								// With a page size of 10, a 10-row reply to page "1" enables
								// pull-up loading and sets mMoreFlag to "2"; a 7-row reply
								// disables it and clears the flag.
								if (Integer.parseInt(getPageSize()) == newList
										.size()) {
									mXlvList.setPullLoadEnable(true);
									mMoreFlag = Integer.parseInt((String) newMap
											.get("curPage")) + 1 + "";
								} else {
									mXlvList.setPullLoadEnable(false);
									mMoreFlag = "";
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// 获取列表数据（刷新）
				case MsgTypes.GET_GENERAL_PAY_JIGOU_LIST_FAILED:
					progressDialogFinish();
					mXlvList.stopRefresh();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.GET_MORE_GENERAL_PAY_JIGOU_LIST_SUCCESS:
					mXlvList.stopLoadMore();
					try {
						JSONObject jsonData = (JSONObject) msg.obj;
						if (jsonData != null) {
							Map<String, Object> moreMap = new HashMap<String, Object>();
							ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
							JSONArray array = (JSONArray) jsonData
									.get("institutionList");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = (JSONObject) array.get(i);
									Iterator<?> loIterator = item.keys();
									Map<String, String> itemMap = new HashMap<String, String>();
									while (loIterator.hasNext()) {
										String lsKey = (String) loIterator
												.next();
										itemMap.put(lsKey, item.getString(lsKey));
									}
									list.add(itemMap);
								}
							}
							moreMap.put("dataList", list);
							moreMap.put("curPage", jsonData.getString("page"));
							ArrayList<Map<String, String>> moreList = (ArrayList<Map<String, String>>) moreMap
									.get("dataList");
							if (moreList != null) {
								// An empty load-more page only stops further loading and leaves
								// the rows already shown in place.
								if (moreList.size() == 0) {
									mXlvList.setPullLoadEnable(false);
									mMoreFlag = "";
								} else {
									mDataList.addAll(moreList);
									mAdapter.notifyDataSetChanged();
									if (Integer.parseInt(getPageSize()) == moreList
											.size()) {
										mXlvList.setPullLoadEnable(true);
										mMoreFlag = Integer
												.parseInt((String) moreMap
														.get("curPage")) + 1
												+ "";
									} else {
										mXlvList.setPullLoadEnable(false);
										mMoreFlag = "";
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// 获取列表数据（添加）
				case MsgTypes.GET_MORE_GENERAL_PAY_JIGOU_LIST_FAILED:
					mXlvList.stopLoadMore();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				}
			}
		};
	}

	private void initView() {
		mXlvList = (XListView) findViewById(R.id.general_pay_search_jigou_xlv_list);
		mDataList = new ArrayList<Map<String, String>>();
		mAdapter = new GeneralSelectInstitutionsAdapter(mContext, mDataList);
		mXlvList.setAdapter(mAdapter);
	}

	private void setListener() {
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);
		mXlvList.setPullLoadEnable(false);
		
		mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// List positions are one ahead of adapter indexes, so a tap at position 3 opens
				// adapter item 2 and a tap at position 0 is ignored.
				if(mAdapter.getCount()>0&&(mAdapter.getCount()>(position-1))&&((position-1)>=0)){
					Map<String, String> sendMap = mAdapter.getItem(position-1);
					// Adds the type from this screen's intent to the row's fields before they are
					// handed to the next screen.
					sendMap.put("institutionType", getIntent().getStringExtra("institutionType"));
					Utils.gotoActivity(GeneralSearchInstitutionsActivity.this, GeneralSelectTimeActivity.class, false, sendMap);
				}
			}
		});
	}

	private void getNetData(String more) {
		// An empty page argument requests the first page; "str" is the search text that the
		// selection screen passes in.
		Business.searchGeneralPayJigouList(mContext, mHandler, more,
				getPageSize(), getIntent().getStringExtra("institutionType"), getIntent().getStringExtra("cityName"),getIntent().getStringExtra("str"));
	}
	
	private String getPageSize() {
		return "10";
	}

	@Override
	public void onRefresh() {
		getNetData("");
	}

	@Override
	public void onLoadMore() {
		// Guards against load-more gestures that arrive after the last page has been reached.
		if (!TextUtils.isEmpty(mMoreFlag)) {
			getNetData(mMoreFlag);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog if the activity ends before the first reply arrives.
		progressDialogFinish();
	}
	
	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载...");
	}

	private void progressDialogFinish() {
		// Nulling the field makes later calls do nothing, so both refresh results and onDestroy
		// may call this.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
}
