/*
 * Lets the user pick one usable payment ticket and return it to the caller. onCreate requests the
 * tickets that match the educationalId extra. On success the handler refills the list the adapter
 * was built with and pre-checks the ticket named by the ticketId extra. Tapping a row checks it.
 * The use button returns that ticket's id, name, price and type under ticketInfo with RESULT_OK,
 * then finishes.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalneno.community.adapter.PayTicketCanUseAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.MsgTypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择可用住缴费劵
 */
public class PayTicketCanUseListActivity extends BaseActivity {
	private Context mContext;
	private ProgressDialog moProgressLoading;
	private Button mBtnUse;
	private ListView mLvList;
	private ArrayList<Map<String, String>> mDataList;
	private PayTicketCanUseAdapter mAdapter;
	private Handler mHandler;
	private String mNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_ticket_can_use_list);

		mContext = this;
		// The handler is built before getData so the request gets a non-null handler, and
		// initMembers creates mDataList and mAdapter, which the success case uses.
		sethandler();
		initMembers();
		addListeners();
		getData();
		// Assigned after getData, which resets mNo to empty. Handler messages are handled only
		// after onCreate returns, so the success case reads this intent value.
		mNo = getIntent().getStringExtra("ticketId");
	}

	private void sethandler() {
		mHandler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_CAN_USE_PAY_TICKET_LIST_SUCCESS:
					progressDialogFinish();
					ArrayList<Map<String, String>> dataList = (ArrayList<Map<String, String>>) msg.obj;
					if (null != dataList) {
						// The list is cleared and refilled in place, keeping the object passed to
						// the adapter in initMembers. A null list leaves the old rows and the
						// checked item unchanged.
						mDataList.clear();
						mDataList.addAll(dataList);  
						mAdapter.setCheckedAt(mNo);
					}
					break;
				case MsgTypes.GET_CAN_USE_PAY_TICKET_LIST_FAILED:
					// On failure only the dialog closes; the list stays as it was, which is empty
					// on the first load.
					progressDialogFinish();
					break;
				}

			}
		};
	}

	private void addListeners() {
		// 使用
		mBtnUse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				Map<String, String> itemMap = mAdapter.getCurrentItem();
				Map<String, String> map = new HashMap<String, String>();
				// Adapter keys are renamed for the caller: id to ticketId, couponName to
				// ticketName, unitPrice to ticketPrice, actType to ticketType. When the current
				// item has no entries, an empty ticketInfo map is still returned with RESULT_OK.
				if (itemMap.size() > 0) {
					map.put("ticketId", itemMap.get("id"));
					map.put("ticketName", itemMap.get("couponName"));
					map.put("ticketPrice", itemMap.get("unitPrice"));
					map.put("ticketType", itemMap.get("actType"));
					
				}
				bundle.putSerializable("ticketInfo", (Serializable) map);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// 选择单个
		mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the tapped row as the checked ticket, which the use button then reads
				// through getCurrentItem.
				mAdapter.setCheckAtPosition(position);

			}
		});
	}

	private void initMembers() {
		mLvList = (ListView) findViewById(R.id.pay_ticket_can_use_lv_list);
		mDataList = new ArrayList<Map<String, String>>();
		mAdapter = new PayTicketCanUseAdapter(mContext, mDataList);
		mLvList.setAdapter(mAdapter);

		mBtnUse = (Button) findViewById(R.id.pay_ticket_can_use_btn_top);
	}

	/**
	 * 获取信息
	 */
	private void getData() {
		showProgressDialog();
		mNo = "";
		// 按educationalId获取可用缴费券
		Business.getCanUsePayTicketList(mContext, mHandler, getIntent().getStringExtra("educationalId"));
	}

	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}

	/**
	 * 加载dialog
	 */
	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载...");
	}

	/**
	 * 关闭加载dialog
	 */
	private void progressDialogFinish() {
		// Dismisses and clears the dialog only while it is showing, so the call from onDestroy
		// after a reply does nothing.
		if (moProgressLoading != null) {
			if (moProgressLoading.isShowing()) {
				moProgressLoading.dismiss();
				moProgressLoading = null;
			}
		}
	}
}
