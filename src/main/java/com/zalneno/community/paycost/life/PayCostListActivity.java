/*
 * Lists the user's payment records and opens the detail screen for a tapped row. onCreate builds
 * the views and the adapter, wires the listeners, installs a Handler and fetches the list through
 * Business.getPayCostList, which the pull-to-refresh callback also calls. The Handler replaces the
 * contents of mDataList, which the adapter holds by reference, and notifies the adapter, or
 * switches to the no-data layout when nothing came back. A top button opens a separate query
 * screen for a new payment.
 */
package com.zalneno.community.paycost.life;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

/**
 *缴费记录列表页
 */
public class PayCostListActivity extends BaseActivity implements XListView.IXListViewListener{

	private Context mContext;
	
	private Handler mHandler;
	private ProgressDialog moProgressLoading;
	
	private Button mBtnTop;
	private RelativeLayout mRlNoData;
	private XListView mXlvList;
	
	/**
	 * Shared with mAdapter and only ever changed in place, never reassigned after initView, so the
	 * adapter sees every update.
	 */
	private ArrayList<Map<String, String>> mDataList;
	
	private PayCostListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_pay_cost_list);
		
		mContext = this;
		
		// initView must come first, because setListener and the Handler use the list view and
		// adapter it creates; setHandler must precede getNetData so the request gets a non-null
		// mHandler.
		initView();
		setListener();
		setHandler();
		getNetData();
	}
	
	/**
	 * 发送请求
	 */
	private void getNetData() {
		showProgressDialog("正在加载...");
		
		Business.getPayCostList(mContext, mHandler);
	}

	private void setHandler() {
		mHandler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_PAYCOST_LIST_SUCCESS:
					progressDialogFinish();
					mXlvList.stopRefresh();
					mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
					ArrayList<Map<String, String>> resultList = (ArrayList<Map<String, String>>) msg.obj;
					// A null or empty result shows the no-data layout but leaves the old rows in
					// mDataList.
					if (resultList != null && resultList.size() > 0) {
						mDataList.clear();
						mDataList.addAll(resultList);
						mAdapter.notifyDataSetChanged();
						mXlvList.setVisibility(View.VISIBLE);
						mRlNoData.setVisibility(View.GONE);
					} else {
						mXlvList.setVisibility(View.GONE);
						mRlNoData.setVisibility(View.VISIBLE);
					}
					break;

				case MsgTypes.GET_PAYCOST_LIST_FAILED:
					progressDialogFinish();
					// On failure the refresh is stopped and the rows already shown stay as they
					// were.
					mXlvList.stopRefresh();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				}
			}

		};
	}

	/**
	 * 监听
	 */
	private void setListener() {
		//设置并激活监听
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);
		// Only pull-down refresh is on; loading more is off, so onLoadMore is never needed.
		mXlvList.setPullLoadEnable(false);
		
		//listview的点击监听
		mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions include the list header, so row i sits at position i+1: with 3 rows,
				// positions 1 to 3 map to items 0 to 2, while the header at 0 and anything past 3
				// are ignored.
				if (mAdapter.getCount() > 0
						&& mAdapter.getCount() > position - 1
						&& position - 1 >= 0) {
					Map<String, String> dataMap = mAdapter.getItem(position - 1);	//减去列表头所占的位置
					// This writes into the row map held by the adapter, so the row keeps who=list;
					// the detail screen reads it to decide how back behaves.
					dataMap.put("who", "list");
					Utils.gotoActivity(PayCostListActivity.this, PayCostDetailActivity.class, false, dataMap);
				}
			}
			
		});
		
		//添加按钮的监听
		mBtnTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap is ignored when Utils.isFastDoubleClick reports a quick repeat.
				if (Utils.isFastDoubleClick()) {
					return;
				}
				//缴纳新费用
				Utils.gotoActivity(PayCostListActivity.this, CostOfQueryActivity.class, false, null);
			}
			
		});
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		mBtnTop = (Button) findViewById(R.id.pay_cost_list_btn_top);
		mRlNoData = (RelativeLayout) findViewById(R.id.pay_cost_list_rl_nodata);
		mXlvList = (XListView) findViewById(R.id.pay_cost_list_xlv_list);
		
		mDataList = new ArrayList<Map<String,String>>();
		mAdapter = new PayCostListAdapter(mContext, mDataList);
		mXlvList.setAdapter(mAdapter);
	}
	
	/* (non-Javadoc)
	 * @see com.zalneno.community.BaseActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}

	/**
	 * 关闭进度对话框
	 */
	private void progressDialogFinish() {
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/**
	 * 显示进度对话框
	 * 
	 * @param message
	 */
	private void showProgressDialog(String message) {
		moProgressLoading = ProgressDialog.show(this, null, message);
	}

	@Override
	public void onRefresh() {
		// Pull refresh sends the same request but shows no loading dialog; the Handler's
		// stopRefresh closes the pull header.
		Business.getPayCostList(mContext, mHandler);
	}

	@Override
	public void onLoadMore() {
	}
}
