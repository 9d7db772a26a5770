/*
 * Lists the current user's red envelopes so that some can be selected and given away. onCreate
 * requests the list through Business, and onRefresh repeats the request; replies reach mHandler,
 * which filters them and passes them to the adapter. The give button either returns the selection
 * to the caller or, when the launch intent carries receive_redbag_id, looks up that user and then
 * opens ChatActivity with the selection. One progress dialog field serves both the loading and the
 * giving steps, and progressDialogFinish clears it.
 */
package com.zalneno.community.redenvelope;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.ChatActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.redenvelope.adapter.RedEnvelopeSendListAdapter;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

public class RedEnvelopeSendListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView mXlvRed;

	private Button mBtnGive;

	/**
	 * Created in onCreate on the UI thread, so the messages it handles run there and can touch
	 * views directly. It serves both the list request and the user info request.
	 */
	private Handler mHandler;

	private RedEnvelopeSendListAdapter adapter;

	private ArrayList<Map<String, String>> dataList;
	
	/**
	 * Holds whichever dialog is showing, for loading or for giving. It is set to null once
	 * dismissed, so a second progressDialogFinish call does nothing.
	 */
	private ProgressDialog moProgressLoading;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_redenvelope_sendlist);
		this.setHandler();
		this.initView();
		this.setListener();
		Business.getDiscountCouponData(this, mHandler,
				Utils.getUserNo(this));

		// Messages queued to mHandler are handled only after onCreate returns, so this dialog is
		// already in place before any queued reply is processed.
		moProgressLoading = ProgressDialog.show(this, null, "正在加载红包信息");
	}

	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// This case also answers pull-to-refresh. It stops the refresh header, stamps the
				// refresh time, and shows the reply's dataList after filtering.
				case MsgTypes.GET_DISCOUNT_COUPON_SUCCESS:
					mXlvRed.stopRefresh();
					mXlvRed.setRefreshTime(Utils.getTime(System
							.currentTimeMillis()));
					progressDialogFinish();
					Map<String, Object> map = (Map<String, Object>) msg.obj;

					ArrayList<Map<String, String>> objList = (ArrayList<Map<String, String>>) map
							.get("dataList");
					if (objList != null) {
					// 只获取使用状态是未使用的红包
					objList = getRedListByType(objList);
					}
					adapter.setData(objList);

					break;
				case MsgTypes.GET_DISCOUNT_COUPON_FAILED:
					mXlvRed.stopRefresh();
					progressDialogFinish();
					// The toast is skipped once the activity is finishing.
					if (!isFinishing()) {
						CustomToast.showToast(RedEnvelopeSendListActivity.this,
								msg.obj.toString(), 1000);
					}
					break;
				// This is the reply to the give button's user lookup. A null or empty map only
				// closes the dialog and leaves the screen as it is.
				case MsgTypes.GET_USER_INFO_SUCCESS:
					progressDialogFinish();

					Map<String, String> lmUserInfo = (Map<String, String>) msg.obj;
					if (lmUserInfo != null && lmUserInfo.size() > 0) {
						Intent gotoChatIntent = new Intent(
								RedEnvelopeSendListActivity.this,
								ChatActivity.class);
						// FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from counting as the user
						// leaving, so onUserLeaveHint is not called on this activity.
						gotoChatIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						// 发送者id
						gotoChatIntent.putExtra("senderId",
								Utils.getUserNo(RedEnvelopeSendListActivity.this));
						// 接收者昵称
						gotoChatIntent.putExtra("nickName",
								lmUserInfo.get("nickName"));
						// 接收者id
						gotoChatIntent.putExtra("receiverId",
								lmUserInfo.get("userNo"));
						gotoChatIntent.putExtra("receive_redbag_id",
								getIntent().getStringExtra("receive_redbag_id"));
						
						// The chosen red envelope ids are read straight from the adapter's current
						// selection and passed under redNo.
						gotoChatIntent.putExtra("redNo",
								adapter.getFlagMap());
						startActivity(gotoChatIntent);
						// This screen closes, so going back from the chat does not return to it.
						finish();
					}
					break;
				case MsgTypes.GET_USER_INFO_FAILED:
					progressDialogFinish();
					if (!isFinishing()) {
						CustomToast.showToast(RedEnvelopeSendListActivity.this,
								msg.obj.toString(), 1000);

					}
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * @方法描述：获取未失效或未使用红包
	 */
	private ArrayList<Map<String, String>>
			getRedListByType(ArrayList<Map<String, String>> objList) {
		ArrayList<Map<String, String>> resList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < objList.size(); i++) {
			Map<String, String> map = objList.get(i);
			// Entries whose status is "2" or "3" are dropped. All others keep their order,
			// including entries with no status. For statuses 1, 2, absent and 3, the result holds
			// the first and third entries.
			if("3".equals(map.get("status"))
					|| "2".equals(map.get("status"))) {

			} else {
				resList.add(map);
			}
		}
		return resList;
	}

	private void setListener() {
		mXlvRed.setXListViewListener(this);
		mXlvRed.setPullRefreshEnable(true);
		mXlvRed.setPullLoadEnable(false);

		mBtnGive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click that Utils.isFastDoubleClick reports is ignored, so a quick second tap
				// does not run the give steps again.
				if (Utils.isFastDoubleClick()) {
				} else {
					ArrayList<String> flagList = adapter.getFlagMap();
					if (flagList == null || flagList.size() == 0) {
						CustomToast.showToast(
								RedEnvelopeSendListActivity.this, "请选择红包",
								1000);
					} else {
						Intent startIntent = getIntent();
						if (startIntent != null) {
							// With no receive_redbag_id, the caller gets the ids back under
							// redNoList with RESULT_OK. Otherwise the id names the receiver, whose
							// info is fetched and then handled in GET_USER_INFO_SUCCESS.
							if (TextUtils.isEmpty(startIntent
									.getStringExtra("receive_redbag_id"))) {
								Intent intent = new Intent();
								intent.putExtra("redNoList", flagList);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								String id = startIntent
										.getStringExtra("receive_redbag_id");
								moProgressLoading = ProgressDialog.show(
										RedEnvelopeSendListActivity.this,
										null,
										"正在赠送");

								Business.getUserInfo(
										RedEnvelopeSendListActivity.this,
										mHandler, id);
							}
						}
					}

				}
			}
		});
	}

	private void initView() {

		mXlvRed = (XListView) findViewById(R.id.red_sendlist_xlv);

		mBtnGive = (Button) findViewById(R.id.red_sendlist_btn_give);

		dataList = new ArrayList<Map<String, String>>();

		adapter = new RedEnvelopeSendListAdapter(this, dataList);

		mXlvRed.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}
	
	/**
	 * Called from each reply case and from onDestroy, so a dialog still open when the screen is
	 * destroyed gets dismissed.
	 */
	private void progressDialogFinish() {
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	@Override
	public void onRefresh() {
		Business.getDiscountCouponData(this, mHandler,
				Utils.getUserNo(this));
	}

	/**
	 * Paging is switched off in setListener, so there is nothing more to load.
	 */
	@Override
	public void onLoadMore() {

	}

}
