/*
 * Lists notices in an XListView fetched ten at a time through Business.getTopNoticeList, with each
 * reply delivered to moHandler. A refresh clears and refills moNoticeList only when the reply has
 * rows, and a load-more appends rows after the startRows cursor saved in mLastDataFlag. Tapping a
 * row records its index and notice id and opens NoticeDetailActivity. When this activity resumes,
 * it refetches that one notice, swaps it into the list, and then clears the selection. Load-more
 * stays enabled only while replies return at least ten rows.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zalneno.community.adapter.NoticeAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.entity.Notice;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统消息
 */
public class NoticeActivity extends BaseActivity implements XListView.IXListViewListener {

	private Handler moHandler;
	private List<Notice> moNoticeList;
	private XListView moListViewNotice;
	private NoticeAdapter moAdapter;

	/**
	 * -1 means no notice is waiting to be refetched; an item click sets it, and either detail
	 * reply resets it to -1.
	 */
	private int mSelectPoint = -1;
	private String mSelectNoticeNo;
	/**
	 * Paging cursor copied from the "startRows" of the latest list reply; when it is empty,
	 * onLoadMore stops the footer without sending a request.
	 */
	private String mLastDataFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		initMembers();
		setHandler();
		setEventListeners();

		// The first page is fetched through the same path as a pull-down refresh.
		onRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, but mSelectPoint is still -1 then, so nothing
		// is fetched until a row has been opened.
		refreshOneNotice();
	}
	
	/**
	 * 刷新一条通知数据状态
	 */
	private void refreshOneNotice() {
		if (-1 != mSelectPoint && !TextUtils.isEmpty(mSelectNoticeNo)) {
			Business.getNoticeDetailByNo(this, moHandler, mSelectNoticeNo);
		}
	}

	@SuppressLint("HandlerLeak")
	private void setHandler() {
		moHandler = new Handler() {
			@SuppressWarnings({ "unchecked" })
			public void handleMessage(Message poMsg) {
				super.handleMessage(poMsg);
				switch (poMsg.what) {
				case MsgTypes.GET_NOTICE_DETAIL_SUCCESS:
					Map<String, Object> map = (Map<String, Object>) poMsg.obj;
					if (map != null) {
						String status = (String) map.get("status");
						// A status of "0" keeps the old entry; any other status, including none,
						// replaces the row at the remembered index with a Notice built from the
						// reply.
						if (!"0".equals(status)) {
							moNoticeList.set(mSelectPoint, new Notice(map));
							moAdapter.notifyDataSetChanged();
						}
					}
					mSelectPoint = -1;
					mSelectNoticeNo = null;
					break;
				case MsgTypes.GET_NOTICE_DETAIL_FAIL:
					mSelectPoint = -1;
					mSelectNoticeNo = null;
					break;
				case MsgTypes.GET_NEW_TOP_NOTICE_LIST_SUCESS:
					moListViewNotice.stopRefresh();
					Map<String, Object> newDataMap = (Map<String, Object>) poMsg.obj;
					if (newDataMap != null) {
						List<Map<String, Object>> llNewData = (List<Map<String, Object>>) newDataMap
								.get("dataList");
						if (llNewData != null) {
							// A refresh with zero rows keeps the current list on screen but still
							// updates paging: 10 rows turn load-more on, 7 rows (or 0) turn it
							// off.
							if (llNewData.size() > 0) {
								moNoticeList.clear();
								initList(llNewData);
							}

							if (llNewData.size() < 10) {
								moListViewNotice.setPullLoadEnable(false);
							} else {
								moListViewNotice.setPullLoadEnable(true);
							}

							mLastDataFlag = (String) newDataMap.get("startRows");
						}
					}

					break;
				case MsgTypes.GET_NEW_TOP_NOTICE_LIST_FAIL:
					moListViewNotice.stopRefresh();
					// On failure the message object is taken as a string and shown in a long
					// toast.
					Toast.makeText(NoticeActivity.this, (String) (poMsg.obj), Toast.LENGTH_LONG).show();
					break;
				case MsgTypes.GET_MORE_TOP_NOTICE_LIST_SUCESS:
					moListViewNotice.stopLoadMore();
					Map<String, Object> moreDataMap = (Map<String, Object>) poMsg.obj;
					if (moreDataMap != null) {
						List<Map<String, Object>> llHisData = (List<Map<String, Object>>) moreDataMap
								.get("dataList");
						if (llHisData != null) {
							// Unlike a refresh, a load-more reply appends without clearing the
							// list.
							if (llHisData.size() > 0) {
								initList(llHisData);
							}

							if (llHisData.size() < 10) {
								moListViewNotice.setPullLoadEnable(false);
							} else {
								moListViewNotice.setPullLoadEnable(true);
							}

							mLastDataFlag = (String) moreDataMap
									.get("startRows");
						}
					}

					break;
				case MsgTypes.GET_MORE_TOP_NOTICE_LIST_FAIL:
					moListViewNotice.stopLoadMore();
					Toast.makeText(NoticeActivity.this, (String) (poMsg.obj), Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
	}

	/**
	 * Converts each map to a Notice and appends it, then notifies the adapter once after the whole
	 * batch.
	 */
	protected void initList(List<Map<String, Object>> poList) {
		for (int i = 0; i < poList.size(); i++) {
			Notice loNotice = new Notice(poList.get(i));
			moNoticeList.add(loNotice);
		}

		moAdapter.notifyDataSetChanged();
	}

	private void setEventListeners() {
		moListViewNotice.setXListViewListener(this);
		moListViewNotice.setOnItemClickListener(new OnListItemClick());
	}

	private void initMembers() {
		moListViewNotice = (XListView) findViewById(R.id.notice_listview);
		// Load-more starts off and is only turned on once a reply returns ten rows.
		moListViewNotice.setPullLoadEnable(false);
		moListViewNotice.setPullRefreshEnable(true);
		moNoticeList = new ArrayList<Notice>();
		moAdapter = new NoticeAdapter(this, moNoticeList);
		moListViewNotice.setAdapter(moAdapter);
	}

	@Override
	public void onRefresh() {
		// Type "2" users query only the current community. Others query the joined list plus the
		// current one: "A,B" with current "C" becomes "A,B,C", and an empty list gives just "C".
		// The empty cursor asks for the first page of ten.
		String realType = Utils.getOriginalUserType(this);
		if ("2".equals(realType)) {
			Business.getTopNoticeList(this, moHandler, Utils.getUserNo(this),
					Utils.getCommNo(this), "", "10");
		} else {
			String commNos = Utils.getAllCommNos(this);
			if (TextUtils.isEmpty(commNos)) {
				commNos = Utils.getCommNo(this);
			} else {
				commNos += "," + Utils.getCommNo(this);
			}
			
			Business.getTopNoticeList(this, moHandler, Utils.getUserNo(this),
					commNos, "", "10");
		}
	}

	@Override
	public void onLoadMore() {
		if (TextUtils.isEmpty(mLastDataFlag)) {
			moListViewNotice.stopLoadMore();
		} else {
			// Builds the same community list as onRefresh but passes the saved cursor, so the next
			// page follows on from the last reply.
			String realType = Utils.getOriginalUserType(this);
			if ("2".equals(realType)) {
				Business.getTopNoticeList(this, moHandler, Utils.getUserNo(this),
						Utils.getCommNo(this), mLastDataFlag, "10");
			} else {
				String commNos = Utils.getAllCommNos(this);
				if (TextUtils.isEmpty(commNos)) {
					commNos = Utils.getCommNo(this);
				} else {
					commNos += "," + Utils.getCommNo(this);
				}
				
				Business.getTopNoticeList(this, moHandler, Utils.getUserNo(this),
						commNos, mLastDataFlag, "10");
			}
		}
	}

	private class OnListItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (moNoticeList == null || moNoticeList.size() <= 0) {
				return;
			}
			// The list header takes position 0, so list index = position - 1; this index and the
			// notice id are what refreshOneNotice uses after returning.
			mSelectPoint = position-1;
			mSelectNoticeNo = moNoticeList.get(position-1).getNoticeId();
			Intent loIntentDetail = new Intent(NoticeActivity.this,
					NoticeDetailActivity.class);
			loIntentDetail.putExtra("notice",(Notice) moAdapter.getItem(position));
			loIntentDetail.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(loIntentDetail);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// who = "detail" calls MyApplication.exit and then opens MainFragmentActivity with
		// redirect = "property_service". isStart = "StartActivity" opens MainFragmentActivity
		// plainly, and anything else just finishes. Every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String who = getIntent().getStringExtra("who");
			String isStart = getIntent().getStringExtra("isStart");//来自启动页
			if ("detail".equals(who)) {
				MyApplication.getInstance().exit();
				Map<String, String> sendMap = new HashMap<String, String>();
				sendMap.put("redirect", "property_service");
				Utils.gotoActivity(this, MainFragmentActivity.class, true,
						sendMap);
			} else if ("StartActivity".equals(isStart)) {
				Utils.gotoActivity(this, MainFragmentActivity.class, true, null);
			} else {
				finish();
			}

		}
		return false;
	}
}
