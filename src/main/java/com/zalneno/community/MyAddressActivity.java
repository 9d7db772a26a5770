/*
 * Lists the user's saved addresses and lets them add, edit or delete one. A single Handler
 * receives both the Business replies and the -222 delete and -111 edit requests, whose arg1 is
 * read as a row position in moList. Fetched rows are copied into the list the adapter already
 * holds. A successful delete, or a RESULT_OK return from the add or edit screen, triggers a fresh
 * fetch. A progress dialog covers each fetch and delete and is dismissed when the fetch reply or a
 * failure arrives.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zalneno.community.adapter.MyAddressAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.Map;

/**我的地址列表Activity
 */
public class MyAddressActivity extends BaseActivity {

	private ListView moListViewAdd;
	private MyAddressAdapter moAdapter;
	/**
	 * The same list object is shared with the adapter, so it is refilled in place rather than
	 * replaced.
	 */
	private ArrayList<Map<String, String>> moList;
	private Button moBtnadd;
	private Context mContext;
	private ProgressDialog moProgressLoading;
	private Handler moHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address);
		mContext = this;
		// Must run before initMembers, because the adapter is given moHandler and would otherwise
		// receive null.
		setHandler();
		initMembers();
		addEventListeners();

		getNetData();
	}

	private void getNetData() {
		showProgressDialog("正在加载...");
		Business.getUserAddresses(mContext, moHandler,
				Utils.getUserNo(mContext));
	}

	/**初始化成员
	 */
	private void initMembers() {
		// 1.获得ListView对象
		moListViewAdd = (ListView) findViewById(R.id.my_address_listview_address);

		// 2.获取默认list
		moList = new ArrayList<Map<String, String>>();
		// 3.待绑定的Adapter对象，并为ListView准备数据
		moAdapter = new MyAddressAdapter(mContext, moList, moHandler);

		// 4.绑定
		moListViewAdd.setAdapter(moAdapter);

		// 5.添加地址按钮
		moBtnadd = (Button) findViewById(R.id.my_address_btn_add);
	}

	/**注册网络访问消息处理handler
	 */
	@SuppressLint("HandlerLeak")
	private void setHandler() {
		moHandler = new Handler() {
			public void handleMessage(Message poMsg) {
				switch (poMsg.what) {
				case MsgTypes.GET_USER_ADDRESSES_SUCCESS:
					progressDialogFinish();
					ArrayList<Map<String, String>> lList = (ArrayList<Map<String, String>>) poMsg.obj;
					if (lList != null) {
						// A null list keeps the old rows; otherwise the contents are swapped in
						// place so the adapter's reference stays valid.
						moList.clear();
						moList.addAll(lList);
						moAdapter.notifyDataSetChanged();
					}
					break;
				case MsgTypes.GET_USER_ADDRESSES_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) poMsg.obj,
							1000);
					break;
				case MsgTypes.DEL_ADDRESS_INFO_SUCCESS:
					// Refetches without opening a new dialog; the deletion dialog stays up until
					// the fetch reply dismisses it.
					Business.getUserAddresses(mContext, moHandler,
							Utils.getUserNo(mContext));
					break;
				case MsgTypes.DEL_ADDRESS_INFO_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) poMsg.obj,
							1000);
					break;
				case -222:
					// arg1 must be a valid position in moList; a row without an addressNo is
					// skipped and no dialog is shown.
					String lsAddressNo = moList.get(poMsg.arg1).get("addressNo");
					if (!TextUtils.isEmpty(lsAddressNo)) {
						showProgressDialog("正在删除...");
						Business.deleteAddressInfoByNo(mContext, moHandler,
								lsAddressNo);
					}
					break;
				case -111:
					Map<String, String> lMap = moList.get(poMsg.arg1);
					// Request code 998 marks the edit screen so onActivityResult can refresh the
					// list on return.
					Utils.gotoActivityForResult(MyAddressActivity.this, UpdateAddressActivity.class, lMap, 998);
					
					break;
				}
			}
		};
	}

	/**为View对象添加监听器
	 */
	private void addEventListeners() {

		moBtnadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.gotoActivityForResult(MyAddressActivity.this, AddAddressActivity.class, null, 999);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Refresh only when the add (999) or edit (998) screen reports RESULT_OK; cancelled
		// returns leave the list unchanged.
		if (requestCode == 999 && resultCode == RESULT_OK) {
			getNetData();
		} else if (requestCode == 998 && resultCode == RESULT_OK){
			getNetData();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing when the screen closes, for example during a fetch that
		// has not yet replied.
		progressDialogFinish();
	}

	/**等待框消失
	 */
	private void progressDialogFinish() {
		// Clearing the reference makes repeated calls harmless once the dialog is gone.
		if ((moProgressLoading != null) && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/**显示等待框
	 */
	private void showProgressDialog(String psTips) {
		moProgressLoading = ProgressDialog.show(this, null, psTips);
	}
}
