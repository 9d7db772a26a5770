/*
 * Shows the current user's discount coupons whose status is "4", loaded through
 * Business.getDiscountCouponData and delivered back as Handler messages. onCreate builds the
 * handler before starting the request, since the handler is passed into it. It also shows a
 * progress dialog that either result message or onDestroy dismisses. Pull-to-refresh repeats the
 * same request, and loading more is turned off. Tapping a row opens that coupon's detail screen,
 * and the menu icon opens a bottom dialog; both paths that start another screen also finish this
 * one.
 */
package com.zalneno.community.redenvelope;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.redenvelope.adapter.RedEnvelopeDiedLineAdapter;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

public class RedEnvelopeAboutToExpireActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView mXlvList;
	private ImageView mIvMore;
	private RedEnvelopeDiedLineAdapter mAdapter;
	private ProgressDialog moProgressLoading;
	private Handler mHandler;
	/**
	 * Backs item clicks. Each successful load replaces it with the same filtered list the adapter
	 * receives.
	 */
	private ArrayList<Map<String, String>> dataList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redenvelope_aboutto_expire);
		setHandler();
		initView();
		setListener();
		Business.getDiscountCouponData(this, mHandler, Utils.getUserNo(this));
		moProgressLoading = ProgressDialog.show(this, null, "正在加载数据");
	}
	
	private void setListener(){
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);
		mXlvList.setPullLoadEnable(false);
		mIvMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSendRedDialog();
			}
		});
		mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is one ahead of the data index, so position 1 reads dataList
				// index 0. Rows without a ticketNo do nothing.
				int curPosition = position-1;
				String redNo = dataList.get(curPosition).get("ticketNo");
				if(!TextUtils.isEmpty(redNo)){
					Intent intent = new Intent(RedEnvelopeAboutToExpireActivity.this, RedEnvelopeDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.putExtra("ticketNo", redNo);
					startActivity(intent);
					finish();
				}
			}
		});
	}
	
	private void initView(){
		mXlvList = (XListView) findViewById(R.id.diedline_xlv_paper);
		mIvMore = (ImageView) findViewById(R.id.diedline_iv_more);
		dataList = new ArrayList<Map<String,String>>();
		mAdapter = new RedEnvelopeDiedLineAdapter(this, dataList);
		mXlvList.setAdapter(mAdapter);
		mXlvList.setBigLlBg("#efeff4");
	}

	private void setHandler(){
		// Created in onCreate, so it runs on the main thread and can touch the list and dialogs
		// directly. A success message carries a map whose "dataList" entry holds the coupons, and
		// a failure message carries text shown as a toast unless the activity is finishing.
		mHandler = new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_DISCOUNT_COUPON_SUCCESS:
					mXlvList.stopRefresh();
					mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
					progressDialogFinish();
					Map<String, Object>  resmap = (Map<String, Object>) msg.obj;
					ArrayList<Map<String, String>> objList = (ArrayList<Map<String, String>>) resmap.get("dataList");
					if(objList != null){
						objList = getRedListByType(objList);//只保留状态为 4 的（快要过期的）优惠券
						dataList = objList;
					}
					mAdapter.setDataList(objList);
					break;
				case MsgTypes.GET_DISCOUNT_COUPON_FAILED:
					mXlvList.stopRefresh();
					progressDialogFinish();
					if (!isFinishing()) {
						CustomToast.showToast(RedEnvelopeAboutToExpireActivity.this, msg.obj.toString(), 1000);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Builds a new list holding only entries whose status equals "4", in their original order; for
	 * example, statuses 1, 4, 2, 4 keep the second and fourth entries. The input list is not
	 * modified.
	 */
	private ArrayList<Map<String, String>> getRedListByType(ArrayList<Map<String, String>> objList){
		ArrayList<Map<String, String>> resList = new ArrayList<Map<String,String>>();
		for (int i = 0; i < objList.size(); i++) {
				Map<String, String> map = objList.get(i);
				if("4".equals(map.get("status"))){
					resList.add(map);
				}
		}
		return resList;
	}
	
	private void showSendRedDialog(){
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyleBottom);
		//创建视图
		View contentview = View.inflate(this, R.layout.redbag_list_more_dialog, null);
		Button spread = (Button) contentview.findViewById(R.id.redbag_list_btn_spread);
		Button cancel = (Button) contentview.findViewById(R.id.redbag_list_btn_cancel);
		Button send = (Button) contentview.findViewById(R.id.redbag_list_btn_send);
		dialog.setContentView(contentview);
		dialog.show();
		spread.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RedEnvelopeAboutToExpireActivity.this, RedEnvelopeChatListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
				dialog.dismiss();
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Stretches the dialog window to the full screen width and to the screen height less 40
		// pixels.
		Window diaWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = diaWindow.getAttributes();
		lp.width = getResources().getDisplayMetrics().widthPixels;
		lp.height = getResources().getDisplayMetrics().heightPixels-40;
		diaWindow.setAttributes(lp);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}
	
	/**
	 * Nulls the field after dismissing, so later calls from onDestroy or a second result message
	 * do nothing.
	 */
	private void progressDialogFinish(){
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/**
	 * Re-requests the full coupon list. The same success message stops the refresh indicator and
	 * stamps the refresh time.
	 */
	@Override
	public void onRefresh() {
		Business.getDiscountCouponData(this, mHandler, Utils.getUserNo(this));
	}

	@Override
	public void onLoadMore() {
	
	}

}
