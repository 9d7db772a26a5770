/*
 * Lists the user's recent one-to-one chats so the user can pick contacts and send them the post
 * named by the intent extra "postNo". Business.getP2pChats results arrive in mHandler, which
 * replaces or extends mDataList, the list the adapter renders. The give button asks for
 * confirmation, and the confirm dialog posts CLICK_OK back to mHandler. That case turns the
 * selected chats into a comma-separated list of the other party's user numbers and calls
 * sendPostToUsers; success closes the screen.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.zalneno.community.adapter.SharePostChatListAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

public class SharePostChatListActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * What-code the confirm dialog posts to mHandler to start the send.
	 */
	private final int CLICK_OK = 999;
	
	private Context mContext;
	private Handler mHandler;
	
	private XListView mXlvChatlist;
	private Button mBtnGive;
	/**
	 * Same list instance the adapter holds; it is changed in place and followed by
	 * notifyDataSetChanged, so the reference must not be replaced.
	 */
	private ArrayList<Map<String, String>> mDataList;
	private SharePostChatListAdapter mAdapter;
	private ProgressDialog mProgressLoading;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_sharepost_chatlist);
		mContext = this;
		// Must run before the first request so a non-null handler is passed to Business.
		setHandler();
		initView();
		setListener();
		// 获取之前聊天记录
		Business.getP2pChats(mContext, mHandler, Utils.getUserNo(mContext), "", 10);
		showProgressDialog();
	}

	private void setListener() {
		mXlvChatlist.setXListViewListener(this);
		mXlvChatlist.setPullRefreshEnable(true);
		// Load-more stays off until a page returns a full ten rows.
		mXlvChatlist.setPullLoadEnable(false);
		// 赠送
		mBtnGive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					ArrayList<Map<String, String>> selectList = mAdapter.getSelectList();
					if(selectList!=null && selectList.size()>0) {
						StringBuffer sb = new StringBuffer();
						sb.append("确定发送给:\n");
						for(Map<String, String> map: selectList) {
							sb.append(map.get("nickName")).append("、");
						}
						// Removes the trailing separator, e.g. nicknames A and B give
						// "确定发送给:\nA、B".
						sb.deleteCharAt(sb.length()-1);
						Utils.alertConfirmDialog(SharePostChatListActivity.this, mHandler, sb.toString(), CLICK_OK, "确定", "取消");
					} else {
						CustomToast.showToast(mContext, "请选择发送对象", 1000);
					}
				}
			}
		});
	}

	private void initView() {
		mXlvChatlist = (XListView) findViewById(R.id.sharepost_chatlist_xlv);
		mBtnGive = (Button) findViewById(R.id.sharepost_chatlist_btn_give);
		
		mDataList = new ArrayList<Map<String,String>>();
		mAdapter = new SharePostChatListAdapter(mContext, mDataList);
		mXlvChatlist.setAdapter(mAdapter);
	}

	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				// 获取好友聊天记录OK
				case MsgTypes.GET_NEW_P2P_CHATS_SUCCESS:
					progressDialogFinish();
					mXlvChatlist.stopRefresh();
					mXlvChatlist.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
					@SuppressWarnings("unchecked")
					ArrayList<Map<String, String>>llData = (ArrayList<Map<String, String>>)msg.obj;
					if(llData!=null) {
						mDataList.clear();
						mDataList.addAll(llData);
						mAdapter.notifyDataSetChanged();
						// 如果返回数据小于10条则设置不显示加载更多
						if(llData.size()<10) {
							mXlvChatlist.setPullLoadEnable(false);
						} else {
							mXlvChatlist.setPullLoadEnable(true);
						}
					}
					break;
				// 获取好友聊天记录失败
				case MsgTypes.GET_NEW_P2P_CHATS_FAILED:
					progressDialogFinish();
					mXlvChatlist.stopRefresh();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				// 加载更多聊天记录OK
				case MsgTypes.GET_HISTORY_P2P_CHATS_SUCCESS:
					mXlvChatlist.stopLoadMore();
					@SuppressWarnings("unchecked")
					ArrayList<Map<String, String>>moreData = (ArrayList<Map<String, String>>)msg.obj;
					if(moreData!=null) {
						// Older rows are appended after the current ones rather than replacing
						// them.
						mDataList.addAll(moreData);
						mAdapter.notifyDataSetChanged();
						// 如果返回数据小于10条则设置不显示加载更多
						if(moreData.size()<10) {
							mXlvChatlist.setPullLoadEnable(false);
						} else {
							mXlvChatlist.setPullLoadEnable(true);
						}
					}
					break;
				// 加载更多聊天记录失败
				case MsgTypes.GET_HISTORY_P2P_CHATS_FAILED:
					mXlvChatlist.stopLoadMore();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				case CLICK_OK:
					showProgressDialog();
					String myUserNo = Utils.getUserNo(mContext);
					// Selection is read again at confirm time, so it reflects any change made
					// while the dialog was open.
					ArrayList<Map<String,String>> selectList = mAdapter.getSelectList();
					StringBuffer sb = new StringBuffer();
					for(Map<String,String> itemMap: selectList) {
						String userNo = itemMap.get("senderId");
						// Each chat row has a sender and a receiver; whichever is not the current
						// user is the recipient, e.g. me U1 with sender U1 and receiver U2 gives
						// U2.
						if(myUserNo.equals(userNo)) {
							userNo = itemMap.get("receiverId");
						}
						sb.append(userNo).append(",");
					}
					// Drops the final comma, giving e.g. "U2,U3"; the give button only opens the
					// dialog when the selection is non-empty.
					sb.deleteCharAt(sb.length()-1);
					Business.sendPostToUsers(mContext, mHandler, Utils.getUserNo(mContext), sb.toString(), getIntent().getStringExtra("postNo"));
					break;
				// 发送成功
				case MsgTypes.SEND_POST_TO_USERS_SUCCESS:
					progressDialogFinish();
					CustomToast.showToast(mContext, "已发送", 1000);
					finish();
					break;
				// 发送失败
				case MsgTypes.SEND_POST_TO_USERS_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				}
			};
		};
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog still showing so it does not outlive the activity window.
		progressDialogFinish();
	}
	
	private void showProgressDialog(){
		mProgressLoading = ProgressDialog.show(mContext, null, getResources().getString(R.string.loading_p2pmsgchat));
	}
	
	private void progressDialogFinish(){
		if (mProgressLoading != null && mProgressLoading.isShowing()) {
			mProgressLoading.dismiss();	
			mProgressLoading = null;
		}
	}
	
	@Override
	public void onRefresh() {
		Business.getP2pChats(mContext, mHandler, Utils.getUserNo(mContext), "", 10);
	}

	@Override
	public void onLoadMore() {
		// Uses the last row's sendTime as the paging point; load-more is only enabled after a full
		// page, so the list is never empty here.
		Business.getP2pChats(mContext, mHandler, Utils.getUserNo(mContext), mDataList.get(mDataList.size()-1).get("sendTime"), 10);
	}
	
}
