/*
 * Lists point-to-point chat conversations. onCreate shows a loading dialog and asks the server
 * whether new chat messages exist since the last stored check time. onResume requests a batch of
 * 10 chats. Every reply arrives on moHandler, which saves the server's check time, refills the
 * adapter and closes the dialog, or shows the error as a toast. Touching the screen hides the soft
 * keyboard. The back key either returns to the main screen with redirect=msg or just finishes.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import com.zalneno.community.adapter.P2pmsgAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class P2pmsgActivity extends BaseActivity {
	
	private ListView moPrivateMsg;
	private List<Map<String, String>> llData;

	private ProgressDialog moProgressLoading;

	private P2pmsgAdapter moAdapter;
	private Handler moHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p2pmsg);
		initMembers();
		initWidgets();
		setHandler();
		moProgressLoading = ProgressDialog.show(this, null, getResources().getString(R.string.loading_p2pmsgchat));
		checkNewChatMsg();  //判断是否有最新消息（在线聊天）
	}
	
	/**
	 * 判断是否有最新消息（在线聊天）
	 */
	private void checkNewChatMsg() {
		// The check time is kept in the cfg_utils settings under LastCheckMsgTime. When it is
		// empty, as on the first check, the current time is sent and stored instead.
		String lsLastMsgTime = Utils.getCfg(this, "cfg_utils", "LastCheckMsgTime");
		if(TextUtils.isEmpty(lsLastMsgTime)) {//首次检查
			//获取当前时间
			lsLastMsgTime = Utils.getTime(System.currentTimeMillis());
		}
		//请求网络
		Business.checkNewMsgs(this, moHandler, Utils.getUserNo(this), lsLastMsgTime);
		//保存本次检查所用的时间
		Utils.setCfg(this, "cfg_utils", "LastCheckMsgTime", lsLastMsgTime);
	}
	
	/**
	 * 重新刷新数据
	 */
	public void updateData() {
		// Requests a batch of 10 chats with an empty time, the same value onResume sends when
		// there is no local data.
		Business.getP2pChats(this, moHandler, Utils.getUserNo(this),  "", 10);
	}

	@Override
	protected void onDestroy() {
		if (moProgressLoading != null) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
		if (moHandler != null) {
			// Passing null removes every callback and message queued on the handler at this point,
			// so replies already posted are not handled after destruction.
			moHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	private void initMembers() {
		
		moPrivateMsg = (ListView) findViewById(R.id.privateMsg_listview);

	}

	private void initWidgets() {
		moAdapter=new P2pmsgAdapter(this, moHandler);

		// 加载到listview
		moAdapter.notifyDataSetChanged();
		moPrivateMsg.setAdapter(moAdapter);
	}

	protected void onResume() {
		String earlyTime = "";
		// When rows exist, the sendTime of the last row is sent; otherwise the time is empty. In
		// both cases the count sent is 10.
		if (llData != null && llData.size() > 0) {
			// 本地数据时间最早的一条的时间，返回此后的消息。
			earlyTime = llData.get(llData.size() - 1).get("sendTime");
		}
		Business.getP2pChats(this, moHandler, Utils.getUserNo(this),
				earlyTime, 10);
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent poEvent) {
		boolean flag = false;
		try {
			InputMethodManager loInputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus is null when no view has focus. The resulting exception is caught
			// and false is returned, so the touch counts as not consumed.
			flag = loInputMgr.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	
	
	@SuppressLint("HandlerLeak")
	private void setHandler() {
		moHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message poMsg) {
				switch (poMsg.what) {
				
				case MsgTypes.CHECK_NEW_MSGS_SUCCESS: // 检查新消息处理成功
					Map<String, String> lmMsgTipData = (Map<String, String>) poMsg.obj;
					//更新上次检查消息的时间
					Utils.setCfg(P2pmsgActivity.this, "cfg_utils", "LastCheckMsgTime", lmMsgTipData.get("time"));
					break;

				case MsgTypes.GET_NEW_P2P_CHATS_SUCCESS:
					// 点对点消息处理成功
					if (moProgressLoading != null) {
						moProgressLoading.dismiss();
					}
					// The field is cleared even if it was already null, so a second reply does not
					// dismiss the dialog again.
					moProgressLoading = null;

					//刷新listview
					List<Map<String, String>> llData = (List<Map<String, String>>) poMsg.obj;
					// The new rows go to the adapter, and the adapter is set on the list again to
					// redraw it.
					moAdapter.setData(llData);
					moPrivateMsg.setAdapter(moAdapter);
					break;

				case MsgTypes.GET_NEW_P2P_CHATS_FAILED:
					// 点对点消息处理失败
					// 关闭数据加载提示对话框
					if (moProgressLoading != null) {
						moProgressLoading.dismiss();
					}
					moProgressLoading = null;
					// The toast is skipped once the activity is finishing.
					if (!P2pmsgActivity.this.isFinishing()) {
						Toast.makeText(P2pmsgActivity.this,
								(String) poMsg.obj, Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		};
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String who = getIntent().getStringExtra("who");
			// For a service launch, back exits the app and opens MainFragmentActivity with
			// redirect=msg; otherwise it only finishes.
			if ("service".equals(who)) {
				MyApplication.getInstance().exit();
				Map<String, String> sendMap = new HashMap<String, String>();
				sendMap.put("redirect", "msg");
				Utils.gotoActivity(this, MainFragmentActivity.class, true,
						sendMap);
			} else {
			
				finish();
		}
		}
		return false;
}
}
