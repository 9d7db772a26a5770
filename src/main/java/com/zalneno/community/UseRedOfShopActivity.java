/*
 * Lets the user pick a red packet for a shop from a pull-to-refresh list and returns the choice to
 * the caller. onCreate creates the handler first, because getData passes it to Business.getRedList
 * together with the shopNo extra and the user number, and replies arrive there. A successful reply
 * fills RedUseAdapter and marks the entry matching mRedNo, which is taken from the redNo extra.
 * The use button returns the adapter's current item under redInfo.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.zalneno.community.adapter.RedUseAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class UseRedOfShopActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private RedUseAdapter mAdapter;
	private ArrayList<Map<String, String>> mList;
	private XListView mXlv;
	private String mRedNo;
	private Button mBtnUse;
	private Handler mHandler;

	private ProgressDialog moProgressLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useredofshop);
		sethandler();
		initMembers();
		addListeners();
		mRedNo = getIntent().getStringExtra("redNo");
		getData();
	}
	
	private void progressDialogFinish() {
		if (null != moProgressLoading && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		progressDialogFinish();
		super.onDestroy();
	}

	private void sethandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Cases 510 and 511 both stop the refresh and close the dialog; 510 additionally
				// expects msg.obj to be a Map whose dataList entry is the list of rows, and
				// replaces the adapter data without marking any entry.
				case 510: {
					mXlv.stopRefresh();
					mXlv.setRefreshTime(Utils.getTime(System
							.currentTimeMillis()));
					progressDialogFinish();
					ArrayList<Map<String, String>> objList = (ArrayList<Map<String, String>>) ((Map<String, Object>) msg.obj)
							.get("dataList");
					mAdapter.setData(objList);

				}
					break;
				case 511: {
					mXlv.stopRefresh();
					progressDialogFinish();

				}
					break;
				case MsgTypes.GET_RED_LIST_SUCCESS: {
					progressDialogFinish();
					mXlv.stopRefresh();
					mXlv.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
					ArrayList<Map<String, String>> poList = (ArrayList<Map<String, String>>) msg.obj;

					mAdapter.setData(poList);
					mAdapter.setCheckedAt(mRedNo);

				}
					break;
				case MsgTypes.GET_RED_LIST_FAILED: {
					progressDialogFinish();
					mXlv.stopRefresh();

				}
					break;
				}

			};
		};
	}

	private void addListeners() {
		mXlv.setXListViewListener(this);
		mXlv.setPullRefreshEnable(true);
		// Only pull-to-refresh is enabled, which is why onLoadMore is left empty.
		mXlv.setPullLoadEnable(false);
		mBtnUse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				Map<String, String> map = mAdapter.getCurrentItem();
				bundle.putSerializable("redInfo", (Serializable)map);
				intent.putExtras(bundle);
				// The result code depends on whether an item is selected: RESULT_OK with the map,
				// or RESULT_CANCELED with a null redInfo; either way the activity finishes.
				if (map!=null) {
					setResult(RESULT_OK, intent);
				}else {
					setResult(RESULT_CANCELED, intent);
				}
				finish();
				
			}
		});
		
		mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Position 1, the first row under the header, becomes adapter index 0.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 列表头部占一个位置
				mAdapter.setCheckAtPosition(position-1);

			}

		});

	}

	private void initMembers() {
		mXlv = (XListView) findViewById(R.id.xlv_redlist);
		mBtnUse = (Button) findViewById(R.id.btn_red_use);
		mAdapter = new RedUseAdapter(this, mList);
		mXlv.setAdapter(mAdapter);
	}

	private void getData() {
		Business.getRedList(this, this.mHandler, getIntent().getStringExtra("shopNo"),Utils.getUserNo(this));
		// The dialog is shown after the request is dispatched; every handled reply case closes it
		// through progressDialogFinish, and onDestroy also closes it before calling super.
		moProgressLoading = ProgressDialog.show(UseRedOfShopActivity.this, null,
				"正在加载红包信息");
	}

	@Override
	public void onRefresh() {
		// Clearing mRedNo means the reloaded list is no longer matched against the redNo extra
		// when GET_RED_LIST_SUCCESS arrives.
		mRedNo = "";
		getData();

	}

	@Override
	public void onLoadMore() {
		// 未开启上拉加载
	}
}
