/*
 * Shows a product-centre screen with four category buttons and a list of recommended products
 * whose row buttons depend on whether the user is authenticated. Each onResume opens one loading
 * dialog and starts the authentication check and the product-list request, handing both mHandler.
 * The handler's cases dismiss the dialog and either pass results into the shared
 * ProductCenterAdapter or show the failure text as a toast.
 */
package com.zalneno.community.finance;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.finance.personborrow.PersonBorrowingListActivity;
import com.zalneno.community.finance.personborrow.ProductDetailActivity;

import java.util.ArrayList;
import java.util.Map;

public class ProductCenterActivity extends BaseActivity {

	private Context mContext;
	private Handler mHandler;
	
	private Button mBtnPersonalCredit;
	private Button mBtnQiye;
	private Button mBtnJijin;
	private Button mBtnLicai;
	
	private ListView mLvList;
	private ProductCenterAdapter mAdapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_center);
		
		mContext = this;
		
		// The handler must exist before onResume hands it to the requests, and initView must run
		// before setListener, which uses the views it finds.
		setHandler();
		initView();
		setListener();
	}
	
	private void setHandler(){
		// Created in onCreate without a looper argument, so it runs on the main thread and can
		// update views directly.
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				Map<String, String> map = null;
				ArrayList<Map<String, String>> list = null;
				ViewGroup.LayoutParams params = null;
				switch (msg.what) {
				case MsgTypes.GET_TUIJIAN_CHANPIN_LIST_SUCESS:{
					progressDialogFinish();
					list = (ArrayList<Map<String, String>>) msg.obj;
					// A null or empty list hides the ListView instead of showing an empty one.
					if(list != null && list.size() > 0){
						mAdapter.setData(list);
						params = mLvList.getLayoutParams();
						// Fits every row, with a 5 px gap between rows and none after the last
						// one: for 3 rows, if Utils.dip2px returns 150, the height is 3 × 155 − 5
						// = 460.
						params.height = list.size() * (Utils.dip2px(mContext,75) + 5) - 5;
						mLvList.setLayoutParams(params);
						mLvList.setVisibility(View.VISIBLE);
					}else{
						mLvList.setVisibility(View.GONE);
					}
				}
					break;	
				case MsgTypes.GET_TUIJIAN_CHANPIN_LIST_FAILED:{
					progressDialogFinish();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
				}
					break;	
				case MsgTypes.GET_IS_AUTH_SUCESS:{// 是否认证成功
					progressDialogFinish();
					map = (Map<String, String>) msg.obj;
					// Only the string "1" sets the flag to 1, and any other value or a missing key
					// sets it to 0. A null map leaves the earlier flag unchanged.
					if(map != null){
						String isAuth = map.get("isAuth");
						if("1".equals(isAuth)){
							mAdapter.setIsAuthFlag(1);
						}else{
							mAdapter.setIsAuthFlag(0);
						}
					}
				}
					break;	
				case MsgTypes.GET_IS_AUTH_FAILED:{// 是否认证失败
					progressDialogFinish();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
				}
					break;
				default:
					break;
				}
			};
		};
	}
	
	private void setListener(){
		mBtnPersonalCredit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击进去 投资列表
				Utils.gotoActivity(ProductCenterActivity.this, PersonBorrowingListActivity.class, false, null);
			}
		});
		mBtnQiye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomToast.showToast(mContext, "功能升级中，敬请期待……", 1000);
				
			}
		});
		mBtnJijin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomToast.showToast(mContext, "功能升级中，敬请期待……", 1000);
			}
		});
		mBtnLicai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomToast.showToast(mContext, "功能升级中，敬请期待……", 1000);
			}
		});
		
		// Passes the clicked row's own map from the adapter to the detail screen.
		mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 进入产品详情
				Utils.gotoActivity(ProductCenterActivity.this, ProductDetailActivity.class, false, mAdapter.getItem(position));
			}
		});
		
	}

	
	private void initView(){
		mLvList = (ListView) findViewById(R.id.product_center_lv_list);
		mAdapter = new ProductCenterAdapter(mContext, null);
		mLvList.setAdapter(mAdapter);
		mBtnPersonalCredit = (Button) findViewById(R.id.product_center_btn_personal_credit);
		mBtnQiye = (Button) findViewById(R.id.product_center_btn_qiye_credit);
		mBtnLicai = (Button) findViewById(R.id.product_center_btn_licai);
		mBtnJijin = (Button) findViewById(R.id.product_center_btn_jijin);
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the activity returns to the foreground, so the list and the
		// authentication flag are reloaded then, not only when the activity is created.
		getNetData();
	}
	
	/**
	 * 获取网络数据（推荐产品列表，是否认证）
	 */
	private void getNetData(){
		// One dialog covers both requests; whichever handler case runs first dismisses it, and
		// later cases find it already gone.
		showProgressDialog();
		//是否认证
		Business.getIsAuthUser(this, mHandler);
		//获取推荐产品列表
		Business.getRecommendedProductsList(mContext, mHandler);
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}

	private ProgressDialog moProgressLoading;
	/* 弹出调用系统对话框 */
	private void showProgressDialog(){
		// Closes a dialog still showing from an earlier call before opening a new one.
		progressDialogFinish();
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
	}
	
	private void progressDialogFinish(){
		// The reference is cleared only when a dialog was showing.
		if (moProgressLoading!= null && moProgressLoading.isShowing()){
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
}
