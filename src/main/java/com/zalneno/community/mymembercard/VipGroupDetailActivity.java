/*
 * Shows the member's current level and totals taken from intent extras, plus a horizontally swiped
 * gallery of level groups fetched from the server. onCreate must create the Handler before the
 * fetch, because Business.getVipGroupDetail is given mHandler and reports back through it. On
 * success the handler flattens the JSON "dataList" array into string maps, and setViewList builds
 * one page per level for a MyViewPagerAdapter; on failure the message text is shown as a toast. A
 * progress dialog covers the request and is dismissed by either outcome or when the activity is
 * destroyed.
 */
package com.zalneno.community.mymembercard;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipGroupDetailActivity extends BaseActivity {

	private ProgressDialog moProgressLoading;

	private Context mContext;
	private Handler mHandler;

	private TextView mTvLevelName, mTvMoney, mTvTimes;
	private ViewPager mViewPager;

	private ArrayList<View> mDataList;
	private MyViewPagerAdapter mAdapter;

	private LinearLayout mLlOut;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_vip_gruop_detail);

		mContext = VipGroupDetailActivity.this;

		setHandler();

		initView();

		getNetData();

	}

	private void getNetData() {
		// The dialog is shown before the request so that moProgressLoading is set by the time the
		// handler dismisses it.
		showProgressDialog();

		Business.getVipGroupDetail(mContext, mHandler,
				getIntent().getStringExtra("levelArrayId"));

	}

	private void setHandler() {

		// Created in onCreate on the main thread, so results are handled on the UI thread, where
		// the views may be updated.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Group detail loaded
				case MsgTypes.GET_VIP_GROUP_DETAIL_SUCCESS:

					progressDialogFinish();

					Map<String, Object> detailMap = new HashMap<String, Object>();

					JSONObject jsonData;

					try {
						// If "dataList" is absent, JSONObject.get throws JSONException; it is
						// caught, detailMap stays empty and no pages are built.
						jsonData = (JSONObject) msg.obj;

						if (jsonData != null) {

							ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

							JSONArray array = (JSONArray) jsonData
									.get("dataList");

							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									jsonData = (JSONObject) array.get(i);

									// The nested "levelArray" is removed before flattening so that
									// it is not copied into the flat string map.
									jsonData.remove("levelArray");

									Iterator<String> loIterator = jsonData
											.keys();

									Map<String, String> itemMap = new HashMap<String, String>();

									while (loIterator.hasNext()) {

										String lsKey = loIterator.next();

										// getString turns every value into its string form, so a
										// number 1 becomes "1", which the "1".equals checks in
										// setViewList rely on.
										itemMap.put(lsKey,
												jsonData.getString(lsKey));

									}

									list.add(itemMap);

								}
							}

							detailMap.put("dataList", list);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (detailMap != null) {

						ArrayList<Map<String, String>> levelList = (ArrayList<Map<String, String>>) detailMap
								.get("dataList");

						// With an empty or missing list no adapter is set and the pager stays
						// blank.
						if (levelList != null && levelList.size() > 0) {
							setViewList(levelList);
						}
					}

					break;
				// Loading failed, msg.obj holds the error text
				case MsgTypes.GET_VIP_GROUP_DETAIL_FAILED:
					progressDialogFinish();

					CustomToast.showToast(mContext, (String) msg.obj, 1000);

					break;
				default:
					break;
				}
			};
		};

	}

	/**
	 * Inflates one page per level map in list order, then replaces mDataList and sets a new
	 * adapter on every call.
	 */
	private void setViewList(ArrayList<Map<String, String>> levelList) {

		mDataList = new ArrayList<View>();

		LayoutInflater inflater = LayoutInflater.from(mContext);

		for (int i = 0; i < levelList.size(); i++) {

			View convertView = inflater.inflate(
					R.layout.item_vip_group_detail, null);

			TextView tvLevelNameTop = (TextView) convertView
					.findViewById(R.id.item_vip_group_detail_tv_levelname_top);
			TextView tvJi = (TextView) convertView
					.findViewById(R.id.item_vip_group_detail_tv_ji);
			LinearLayout llMoney = (LinearLayout) convertView
					.findViewById(R.id.item_vip_group_detail_ll_money);
			TextView tvMoney = (TextView) convertView
					.findViewById(R.id.item_vip_group_detail_tv_money);
			LinearLayout llTimes = (LinearLayout) convertView
					.findViewById(R.id.item_vip_group_detail_ll_times);
			TextView tvTimes = (TextView) convertView
					.findViewById(R.id.item_vip_group_detail_tv_times);
			TextView tvLevelNameBottom = (TextView) convertView
					.findViewById(R.id.item_vip_group_detail_tv_levelname_bottom);

			Map<String, String> dataMap = levelList.get(i);

			String msLevelName = dataMap.get("levelName");

			// An empty level name leaves both labels with the layout's own text.
			if (!TextUtils.isEmpty(msLevelName)) {
				tvLevelNameTop.setText(msLevelName);
				tvLevelNameBottom.setText(msLevelName + "专属特权：");
			}

			String msJi = dataMap.get("multiConditionDealMethod");

			// Only the exact value "AND" selects the all-conditions heading; any other value, or a
			// missing one, selects the any-condition heading.
			if ("AND".equals(msJi)) {
				tvJi.setText("满足下列所有条件：");
			} else {
				tvJi.setText("满足下列任意条件：");
			}

			String msMoneyUse = dataMap.get("isCnsmAmtLimitUse");

			// The amount row is made visible only when the flag is "1"; otherwise it keeps the
			// visibility the layout gives it. The count row below follows the same rule.
			if ("1".equals(msMoneyUse)) {
				llMoney.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(dataMap.get("cnsmAmtLimit"))) {
					tvMoney.setText(dataMap.get("cnsmAmtLimit"));
				}
			}

			String msTimesUse = dataMap.get("isCnsmTimeLimitUse");

			if ("1".equals(msTimesUse)) {
				llTimes.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(dataMap.get("cnsmTimeLimit"))) {
					tvTimes.setText(dataMap.get("cnsmTimeLimit"));
				}
			}

			mDataList.add(convertView);
		}

		mAdapter = new MyViewPagerAdapter(mDataList);

		mViewPager.setAdapter(mAdapter);

	}

	private void initView() {
		mTvLevelName = (TextView) findViewById(R.id.vip_group_detail_tv_levelname);
		mTvMoney = (TextView) findViewById(R.id.vip_group_detail_tv_money);
		mTvTimes = (TextView) findViewById(R.id.vip_group_detail_tv_times);

		mViewPager = (ViewPager) findViewById(R.id.vip_group_detail_vp_group);

		// Example: a 1080-pixel-wide screen gives 1080 * 7 / 10 = 756 px; multiplying before
		// dividing avoids losing the fraction in integer math.
		int width = getResources().getDisplayMetrics().widthPixels * 7 / 10;

		ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();

		if (lp == null)
			lp = new ViewGroup.LayoutParams(width,
					ViewGroup.LayoutParams.MATCH_PARENT);
		else
			lp.width = width;

		mViewPager.setLayoutParams(lp);

		// Keeping two pages on each side attached lets neighbouring pages stay drawn beside the
		// narrowed pager.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setPageMargin(Utils.dip2px(mContext, 10));

		// The transformer is applied with reverse drawing order set to true.
		mViewPager.setPageTransformer(true, new GallyPageTransformer());

		// Forward touches on the surrounding area to the pager so side pages can be swiped
		mLlOut = (LinearLayout) findViewById(R.id.vip_group_detail_ll_out);
		mLlOut.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// The outer layout consumes the event whenever the pager does, so swipes that
				// start outside the pager still move it.
				return mViewPager.dispatchTouchEvent(motionEvent);
			}
		});

		String msLevelName = getIntent().getStringExtra("levelName");

		// Missing extras fall back to an empty level name, a zero amount with the currency sign,
		// and a count of "0"; values that are present are shown as given, without formatting.
		if (TextUtils.isEmpty(msLevelName)) {
			mTvLevelName.setText("当前等级 : ");
		} else {
			mTvLevelName.setText("当前等级 : " + msLevelName);
		}

		String totalCnsmAmt = getIntent().getStringExtra("totalCnsmAmt");

		if (TextUtils.isEmpty(totalCnsmAmt)) {
			mTvMoney.setText("\u00a50.00");
		} else {
			mTvMoney.setText("\u00a5" + totalCnsmAmt);
		}

		String totalCnsmTimes = getIntent().getStringExtra("totalCnsmTimes");

		if (TextUtils.isEmpty(totalCnsmTimes)) {
			mTvTimes.setText("0");
		} else {
			mTvTimes.setText(totalCnsmTimes);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing here keeps the dialog from outliving the activity when it closes during
		// loading.
		progressDialogFinish();
	}

	private void progressDialogFinish() {
		// The field is nulled after dismissing, so later calls, including the one from onDestroy,
		// do nothing.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {

			moProgressLoading.dismiss();
			moProgressLoading = null;

		}
	}

	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(VipGroupDetailActivity.this,
				null, "正在加载...");
	}

}
