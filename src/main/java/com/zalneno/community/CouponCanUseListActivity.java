/*
 * Shows the coupons that can be applied to an order and returns the one the user picks to the
 * calling screen. onCreate builds the handler and views, then sends the request with the intent's
 * shop, goods, payment and goods-type extras and the stored user number. The reply comes back
 * through mHandler, which refills the list the adapter was built on and preselects the coupon
 * named by the "id" extra. The use button closes the screen and returns the adapter's current item
 * as the "couponInfo" result.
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
import android.widget.Toast;

import com.zalneno.community.adapter.CouponCanUseAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 获取可用优惠券列表
 */
public class CouponCanUseListActivity extends BaseActivity {

	private Context mContext;

	private ListView mLvList;
	/**
	 * The adapter holds this same list object, so the handler refills it in place instead of
	 * replacing it.
	 */
	private ArrayList<Map<String, String>> mDataList;
	private CouponCanUseAdapter mAdapter;

	private Button mBtnUse;
	private Handler mHandler;

	/**
	 * Coupon to preselect; getData blanks it, then onCreate sets it from the "id" extra.
	 */
	private String mNo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_can_use_list);
		mContext = this;
		sethandler();
		initMembers();
		addListeners();
		getData();
		// This runs after getData, yet the preselection still sees it, because mHandler's messages
		// are dispatched on the main thread only after onCreate returns.
		mNo = getIntent().getStringExtra("id");
	}


	private void sethandler() {
		mHandler = new Handler(){

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.ADD_ORDER_GET_COUPON_SUCCESS:
					progressDialogFinish();
					ArrayList<Map<String,String>> couponDataList = (ArrayList<Map<String,String>>)msg.obj;
					// A null list keeps whatever was shown before.
					if(couponDataList!=null){
						mDataList.clear();
						mDataList.addAll(couponDataList);
						mAdapter.setCheckedAt(mNo);
					}
					break;
				case MsgTypes.ADD_ORDER_GET_COUPON_FAIL:
					progressDialogFinish();
					// Falls back to a generic text when the failure carries no String.
					Toast.makeText(mContext, msg.obj instanceof String ? (String) msg.obj : "加载失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}

		};
	}


	private void addListeners() {
		mBtnUse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				Bundle bundle= new Bundle();
				Map<String, String> map = mAdapter.getCurrentItem();
				bundle.putSerializable("couponInfo",(Serializable) map);
				data.putExtras(bundle);
				// With nothing selected the caller gets RESULT_CANCELED, and the bundle still
				// holds the null map.
				if(map!= null){
					setResult(RESULT_OK, data);
				}else{
					setResult(RESULT_CANCELED, data);
				}

				CouponCanUseListActivity.this.finish();
			}
		});

		mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mAdapter.setCheckAtPosition(position);
			}
		});
	}


	private void initMembers() {
		mLvList = (ListView) findViewById(R.id.coupon_can_use_lv_list);
		mDataList = new ArrayList<Map<String,String>>();
		mAdapter = new CouponCanUseAdapter(mContext, mDataList);
		mLvList.setAdapter(mAdapter);
		mBtnUse = (Button) findViewById(R.id.coupon_can_use_btn_use);
	}


	private void getData() {
		showProgressDialog();
		mNo="";
		Business.getUseGoodsConpon(mContext, mHandler, getIntent().getStringExtra("shopNo"), getIntent().getStringExtra("goodsNos"), Utils.getUserNo(mContext), getIntent().getStringExtra("payWay"),getIntent().getStringExtra("goodsType"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}

	private ProgressDialog moProgressLoading;
	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载...");
	}

	/**
	 * Guarded so the failure case and onDestroy can both call it; the reference is cleared once
	 * dismissed.
	 */
	private void progressDialogFinish() {
		if ((moProgressLoading != null) && (moProgressLoading.isShowing())) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
}
