/*
 * Shows a paged list of member cards that can be claimed, loaded through Business ten at a time,
 * with results returned as messages to mHandler. A first-page result replaces the list, and a
 * later page is appended to it. mMoreFlag holds the next page number, or is empty when there are
 * no more pages. A message -100 carrying a card map starts a claim request; when the claim
 * succeeds, "getCardOk" is posted on EventBus and the detail screen opens. String events from
 * EventBus can close this screen, reload the list or change one row's levelName.
 */
package com.zalneno.community.mymembercard;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CanGetMemberCardListActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private Context mContext;
	private Handler mHandler;
	
	private LinearLayout mLlNoData;
	private XListView mXlvList;
	private ArrayList<Map<String, String>> mDataList;
	private MyMemberCardListAdapter mAdapter;
	private String mMoreFlag;
	private Map<String, String> mSendMap;
	
	private ProgressDialog moProgressLoading;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_can_get_member_card_list);
		
		mContext = CanGetMemberCardListActivity.this;
		EventBus.getDefault().register(this);
		
		// The handler is created before initView because the adapter is built with mHandler; in
		// the reverse order the adapter would be given null.
		setHandler();
		initView();
		setListener();
		
		getNetData();
	}
	
	/**
	 * Loads the first page (an empty page argument) behind a progress dialog, which is dismissed
	 * by the NEW_SUCCESS and NEW_FAILED cases.
	 */
	private void getNetData(){
		showProgressDialog();
		Business.getCanGetMemberCardList(mContext, mHandler, getPageSize(), "");
	}
	
	@SuppressLint("HandlerLeak")
	private void setHandler(){
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// -1 is the code passed to Utils.alertInfoDialog in the GET_ONE_MEMBER_CARD_FAILED
				// case, so it arrives after that dialog.
				case -1:
					// 提示框关闭后重新加载列表
					getNetData();
					break;
				case MsgTypes.GET_MY_MEMBER_CARD_LIST_NEW_SUCCESS:
					progressDialogFinish();	
					mXlvList.stopRefresh();
					mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
					
					// Each dataList item becomes a map of its keys to string values. If parsing
					// throws a JSONException, newMap stays empty, newList is null and the no-data
					// view is shown.
					Map<String, Object> newMap = new HashMap<String, Object>();
					try {
						JSONObject jsonData = (JSONObject) msg.obj;
						if (jsonData != null) {
							ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
							JSONArray array = (JSONArray) jsonData.get("dataList");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = (JSONObject) array.get(i);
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
							newMap.put("pageNum", jsonData.getString("pageNum"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (newMap != null) {
						@SuppressWarnings("unchecked")
						ArrayList<Map<String, String>> newList = (ArrayList<Map<String, String>>) newMap.get("dataList");
						if (newList != null) {
							if (newList.size() > 0) {
								mXlvList.setVisibility(View.VISIBLE);;
								mLlNoData.setVisibility(View.GONE);
							} else {
								mXlvList.setVisibility(View.GONE);
								mLlNoData.setVisibility(View.VISIBLE);
							}
							// The list is cleared and refilled rather than replaced, because the
							// adapter holds this same list instance.
							mDataList.clear();
							mDataList.addAll(newList);
							mAdapter.notifyDataSetChanged();
							// A full page may have a successor. For example, pageNum "1" with 10
							// items sets mMoreFlag to "2", while 7 items turns load-more off.
							if (Integer.parseInt(getPageSize()) == newList.size()) {
								mXlvList.setPullLoadEnable(true);
								mMoreFlag = String.valueOf(Integer.parseInt((String)newMap.get("pageNum")) + 1);
							} else {
								mXlvList.setPullLoadEnable(false);
								mMoreFlag = "";
							}
						} else {
							mXlvList.setVisibility(View.GONE);
							mLlNoData.setVisibility(View.VISIBLE);
						}
					}	
					break;
	            case MsgTypes.GET_MY_MEMBER_CARD_LIST_NEW_FAILED:
	            	progressDialogFinish();	
	            	mXlvList.stopRefresh();
	            	CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
	            case MsgTypes.GET_MY_MEMBER_CARD_LIST_MORE_SUCCESS:
	            	mXlvList.stopLoadMore();
					// 拿到数据
					Map<String, Object> moreMap = new HashMap<String, Object>();
					try {
						JSONObject jsonData = (JSONObject) msg.obj;
						if (jsonData != null) {
							ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
							JSONArray array = (JSONArray) jsonData.get("dataList");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = (JSONObject) array.get(i);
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
							moreMap.put("pageNum", jsonData.getString("pageNum"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (moreMap != null) {
						@SuppressWarnings("unchecked")
						ArrayList<Map<String, String>> moreList = (ArrayList<Map<String, String>>) moreMap.get("dataList");
						if (moreList != null) {
							// An empty page ends paging and leaves the current rows untouched.
							if (moreList.size() == 0) {
								 mXlvList.setPullLoadEnable(false);
								 mMoreFlag = "";
							} else {
								mDataList.addAll(moreList);
								mAdapter.notifyDataSetChanged();
								if (Integer.parseInt(getPageSize()) == moreList.size()) {
									mXlvList.setPullLoadEnable(true);
									mMoreFlag = String.valueOf(Integer.parseInt((String)moreMap.get("pageNum")) + 1);
								} else {
									mXlvList.setPullLoadEnable(false);
									mMoreFlag = "";
								}
							}
						}
					}	
	            	break;
	        	case MsgTypes.GET_MY_MEMBER_CARD_LIST_MORE_FAILED:
	        		mXlvList.stopLoadMore();
	            	CustomToast.showToast(mContext, (String) msg.obj, 1000);
	        		break;
	            case MsgTypes.GET_ONE_MEMBER_CARD_SUCCESS:
	            	progressDialogFinish();	
	            	mSendMap.put("who", "1");
	            	EventBus.getDefault().post("getCardOk");
	    			Utils.gotoActivity(CanGetMemberCardListActivity.this, MemberCardDetailActivity.class, true, mSendMap);
	            	break;
	            case MsgTypes.GET_ONE_MEMBER_CARD_FAILED:
	            	progressDialogFinish();	
	            	Bundle bundle = msg.getData();
	    			if (bundle != null) {
	    				// With either of these two return codes, a dialog is shown whose message
	    				// -1 reloads the list; any other code, or a missing bundle, gives only a
	    				// toast.
	    				if (!"888888".equals(bundle.getString("rtnCode")) &&
	    						!"777777".equals(bundle.getString("rtnCode"))) {
	    					CustomToast.showToast(mContext, (String) msg.obj, 1000);
	    				} else {
	    					Utils.alertInfoDialog(CanGetMemberCardListActivity.this, mHandler, (String) msg.obj, -1);
						}
	    			} else {
	    				CustomToast.showToast(mContext, (String) msg.obj, 1000);
	    			}
					break;
	            // msg.obj must be a Map<String, String> with an "id" entry. It is kept in mSendMap
	            // so that the success case can add "who" to it and pass it to the detail screen.
	            case -100:	
	            	showProgressDialog();
	            	mSendMap = (Map<String, String>)msg.obj;
	            	Business.getOneMemberCard(mContext,mHandler,mSendMap.get("id"));
	            	break;
				default:
					break;	
				}
			};
		};	
	}
	
	private void setListener(){
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);
		mXlvList.setPullLoadEnable(false);
		mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row index is position - 1, so position 0 and positions past the data are
				// ignored. For example, position 3 opens item 2.
				if (mAdapter.getCount() > 0 && mAdapter.getCount() > position - 1 && position - 1 >=0) {
					Map<String, String> dataMap = mAdapter.getItem(position - 1);
					// These entries are written into the adapter's own map, so they also stay in
					// mDataList.
					dataMap.put("who", "2");
					// The index saved here is the one that a "refreshList" event uses to find this
					// row.
					dataMap.put("position", "" + (position - 1));
					Utils.gotoActivity(CanGetMemberCardListActivity.this, MemberCardDetailActivity.class, false, dataMap);
				}
			}
		});
	}
	
	private void initView(){
		mLlNoData = (LinearLayout)findViewById(R.id.can_get_member_card_ll_nodata);
		mXlvList = (XListView)findViewById(R.id.can_get_member_card_xlv_list);
		
		mDataList = new ArrayList<Map<String,String>>();
		mAdapter = new MyMemberCardListAdapter(mContext, mDataList, true, mHandler);
		mXlvList.setAdapter(mAdapter);	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * The page size is a string because it is passed to Business as one; it is parsed back to an
	 * int for the full-page checks.
	 */
	private String getPageSize(){
		 return "10";
	}
	
	/**
	 * The field is cleared after dismissing, so a second call does nothing.
	 */
	private void progressDialogFinish() {
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	private void showProgressDialog() {
		// The reference is kept so that progressDialogFinish can dismiss the dialog later.
		moProgressLoading = ProgressDialog
		.show(this, null, "正在加载...");
	}
	
	@Override
	public void onRefresh() {
		// A pull-to-refresh reloads the first page without a progress dialog. The success and
		// failure cases stop the refresh header.
		Business.getCanGetMemberCardList(mContext, mHandler, getPageSize(), "");
	}

	@Override
	public void onLoadMore() {
		// An empty mMoreFlag means the last page was reached, so no request is sent and no
		// stopLoadMore follows.
		if (!TextUtils.isEmpty(mMoreFlag)) {
			Business.getCanGetMemberCardList(mContext, mHandler, getPageSize(), mMoreFlag);
		}
	}
	
	/**
	 * A "refreshList" event has the form refreshList_<index>_<levelName>. For example,
	 * "refreshList_2_Gold" sets the levelName of row 2 to Gold.
	 */
	public void onEventMainThread(String info) {
		if ("getCardOk".equals(info)) {// 领取卡ok
			finish();
		}else if ("getCardFail".equals(info)) {
			Business.getCanGetMemberCardList(mContext, mHandler, getPageSize(), "");
		}else if ("deleteCardOk".equals(info)) {// 删除卡ok
			finish();
		}else if (info.startsWith("refreshList")) {
			String[] array = info.split("_");
			Map<String, String> map = mDataList.get(Integer.parseInt(array[1]));
			map.put("levelName", array[2]);
			mDataList.set(Integer.parseInt(array[1]), map);
			mAdapter.notifyDataSetChanged();
		}
	}

}
