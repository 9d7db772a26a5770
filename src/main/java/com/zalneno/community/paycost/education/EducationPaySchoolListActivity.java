/*
 * Shows a paged, pull-to-refresh list of schools for the city in the "cityName" intent extra, and
 * returns the tapped school's name and ID to the caller through setResult. onCreate sets up the
 * handler, views and listener, then requests the first page. mHandler is passed to
 * Business.getSchoolListByCity and receives its success and failure messages. A first-page result
 * replaces the contents of mDataList, and a further page is appended to it; the adapter reads this
 * same list. mMoreFlag holds the next page number, and onLoadMore only fetches another page when
 * that flag is non-empty.
 */
package com.zalneno.community.paycost.education;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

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
 * Description: 学校列表页面
 */
public class EducationPaySchoolListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private Context mContext; // 上下文

	private Handler mHandler; // 网络数据用Handler

	private ProgressDialog moProgressLoading; // 加载进度框

	private XListView mXlvList; // 列表

	private EducationPaySchoolListAdapter mAdapter; // 列表数据适配器

	private ArrayList<Map<String, String>> mDataList; // 列表数据

	/**
	 * Holds the next page number as a string, or "" when no further page is expected; it is null
	 * before the first load, which TextUtils.isEmpty also treats as empty.
	 */
	private String mMoreFlag; // 是否继续加载数据
	private RelativeLayout mRlNoData;// 没有数据的界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_education_pay_school_list);

		mContext = this;

		// The handler must exist before getNetData runs, because the request is given mHandler to
		// report back to.
		setHandler();

		// initView must run before setListener, since setListener uses mXlvList and mAdapter,
		// which initView creates.
		initView();
		setListener();

		// The blocking dialog is shown only for the initial load; pull refresh and load-more rely
		// on the list's own indicators.
		showProgressDialog();

		// An empty page argument requests the first page.
		getNetData("");
	}

	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 首次加载数据成功
				case MsgTypes.GET_NEW_SCHOOL_LIST_SUCCESS:

					progressDialogFinish();

					mXlvList.stopRefresh();
					mXlvList.setRefreshTime(Utils.getTime(System
							.currentTimeMillis()));

					try {
						JSONObject jsonData = (JSONObject) msg.obj;

						if (jsonData != null) {
							Map<String, Object> newMap = new HashMap<String, Object>();
							ArrayList<Map<String, String>> educationalList = new ArrayList<Map<String, String>>();
							// JSONObject.get throws JSONException when "educationalList" is
							// absent; the catch below only logs it, so the visible list keeps its
							// previous contents.
							JSONArray array = (JSONArray) jsonData
									.get("educationalList");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = (JSONObject) array.get(i);
									Iterator<String> loIterator = item.keys();
									Map<String, String> itemMap = new HashMap<String, String>();
									while (loIterator.hasNext()) {
										String lsKey = loIterator.next();
										// Each field is stored through getString, so numeric JSON
										// values become strings in the row map.
										itemMap.put(lsKey, item.getString(lsKey));
									}
									educationalList.add(itemMap);
								}
							}
							newMap.put("dataList", educationalList);
							// A missing "page" key also throws and skips the whole update, even
							// when the array parsed successfully.
							newMap.put("curPage", jsonData.getString("page"));

							ArrayList<Map<String, String>> newList = (ArrayList<Map<String, String>>) newMap
									.get("dataList");
							if (newList != null) {
								// Switches between the list and the no-data layout, depending on
								// whether the first page has any rows.
								if(newList.size()>0){
									mXlvList.setVisibility(View.VISIBLE);
									mRlNoData.setVisibility(View.GONE);
								}else{
									mRlNoData.setVisibility(View.VISIBLE);
									mXlvList.setVisibility(View.GONE);
								}
								
								// The list is cleared and refilled in place because the adapter
								// holds this same list object; assigning a new list to the field
								// would leave the adapter showing the old one.
								mDataList.clear();
								mDataList.addAll(newList);
								mAdapter.notifyDataSetChanged();

								// A full page means more may follow. For example, page "1" with 10
								// rows enables load-more and sets mMoreFlag to "2", while 7 rows
								// disables it and clears the flag.
								if (Integer.parseInt(getPageSize()) == newList
										.size()) {
									mXlvList.setPullLoadEnable(true);
									mMoreFlag = (Integer.parseInt((String) newMap
											.get("curPage")) + 1) + "";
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
				// 首次加载数据失败
				case MsgTypes.GET_NEW_SCHOOL_LIST_FAILED:
					progressDialogFinish();

					mXlvList.stopRefresh();
					// msg.obj is cast to String here, so failure messages are expected to carry
					// the error text.
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				// 翻页加载更多数据成功
				case MsgTypes.GET_MORE_SCHOOL_LIST_SUCCESS:

					mXlvList.stopLoadMore();

					try {
						JSONObject jsonData = (JSONObject) msg.obj;

						if (jsonData != null) {
							Map<String, Object> moreMap = new HashMap<String, Object>();
							ArrayList<Map<String, String>> educationalList = new ArrayList<Map<String, String>>();
							JSONArray array = (JSONArray) jsonData
									.get("educationalList");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = (JSONObject) array.get(i);
									Iterator<String> loIterator = item.keys();
									Map<String, String> itemMap = new HashMap<String, String>();
									while (loIterator.hasNext()) {
										String lsKey = loIterator.next();
										itemMap.put(lsKey, item.getString(lsKey));
									}
									educationalList.add(itemMap);
								}
							}
							moreMap.put("dataList", educationalList);
							moreMap.put("curPage", jsonData.getString("page"));

							ArrayList<Map<String, String>> moreList = (ArrayList<Map<String, String>>) moreMap
									.get("dataList");
							if (moreList != null) {
								// An empty further page ends paging; the break leaves the switch
								// before the adapter is notified, since nothing was added.
								if (moreList.size() == 0) {
									mXlvList.setPullLoadEnable(false);
									mMoreFlag = "";
									break;
								}

								// Rows from further pages are appended after those already shown,
								// keeping the server's order.
								mDataList.addAll(moreList);
								mAdapter.notifyDataSetChanged();

								if (Integer.parseInt(getPageSize()) == moreList
										.size()) {
									mXlvList.setPullLoadEnable(true);
									mMoreFlag = (Integer.parseInt((String) moreMap
											.get("curPage")) + 1) + "";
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
				// 翻页加载更多数据失败
				case MsgTypes.GET_MORE_SCHOOL_LIST_FAILED:
					mXlvList.stopLoadMore();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				}
			}
		};
	}

	private void initView() {

		mRlNoData=(RelativeLayout) findViewById(R.id.education_pay_school_list_rl_nodata);
		mXlvList = (XListView) findViewById(R.id.education_pay_school_list_xlv_list);

		mDataList = new ArrayList<Map<String, String>>();
		mAdapter = new EducationPaySchoolListAdapter(mContext, mDataList);
		mXlvList.setAdapter(mAdapter);
	}

	private void setListener() {
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);
		mXlvList.setPullLoadEnable(false);

		mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (mAdapter.getCount() > 0) {
					// The click position is shifted down by one before indexing the adapter.
					// Clicks that fall outside 0..count-1 after the shift, such as position 0 or
					// position count+1, are ignored.
					if(mAdapter.getCount()<=position-1||position-1<0) return;
					Map<String, String> dataMap = mAdapter.getItem(position-1);
					Intent intent = new Intent();
					intent.putExtra("educationalName", dataMap.get("educationalName"));
					intent.putExtra("educationalID", dataMap.get("educationalID"));
					// Hands the chosen school's name and ID back to the calling activity, then
					// closes this screen.
					setResult(RESULT_OK,intent);
					finish();
				}
			}
		});
	}

	private void getNetData(String more) {

		// more is either "" for the first page or the page number taken from mMoreFlag; the city
		// comes from the launching intent.
		Business.getSchoolListByCity(mContext, mHandler, more,
				getPageSize(), getIntent().getStringExtra("cityName"),"");

	}

	/**
	 * This value is both sent as the request size and parsed with Integer.parseInt for the
	 * full-page check, so it must stay a numeric string.
	 */
	private String getPageSize() {
		return "10";
	}

	@Override
	public void onRefresh() {
		getNetData("");
	}

	@Override
	public void onLoadMore() {
		// Prevents a request when the last response ended paging or no page has loaded yet.
		if (!TextUtils.isEmpty(mMoreFlag)) {
			getNetData(mMoreFlag);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismisses the loading dialog if it is still showing when the activity goes away.
		progressDialogFinish();
	}

	/**
	 * @Title: showProgressDialog
	 * @Description: 动态显示进度条
	 */
	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载...");
	}

	/**
	 * @Title: progressDialogFinish
	 * @Description: 关闭动态进度条
	 */
	private void progressDialogFinish() {
		// The field is cleared after dismissing, so repeated calls from the handler and onDestroy
		// do nothing.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	};

}
