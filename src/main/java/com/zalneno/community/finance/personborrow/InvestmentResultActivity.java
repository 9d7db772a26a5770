/*
 * Shows the result of an investment from values passed in the launching Intent. onCreate binds the
 * views and attaches the two button handlers before filling the screen, so getSendData relies on
 * initView having run first. An "isFullProduct" extra of "0" shows the success panel with the
 * product details. Any other value, including a missing extra, shows only the failure panel. Both
 * buttons close this screen and go through the application's activity list, finishing every
 * activity whose class is not in a small keep set.
 */
package com.zalneno.community.finance.personborrow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.common.Utils;

import java.util.List;

/**
 * 投资结果界面
 */
public class InvestmentResultActivity extends BaseActivity {

	// 满标
	private LinearLayout mLlFail;
	// 未满标
	private LinearLayout mLlOk;
	/**
	 * These are filled only in the success branch. Each keeps its layout text when its extra is
	 * missing or empty.
	 */
	private TextView mTvTitle;
	private TextView mTvYearPercent;
	private TextView mTvMonth;
	private TextView mTvShengou;
	private TextView mTvYouhui;
	private TextView mTvShiji;
	private Button mBtnCenter;
	private Button mBtnFirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_investment_result);
		initView();
		setListener();
		getSendData();
	}

	/**
	 * textview赋值，空值不赋
	 * 
	 * @param data
	 * @param tv
	 */
	private void setViewText(String data, TextView tv) {
		// Leaves the view's layout text untouched rather than writing null or an empty string into
		// it.
		if (!TextUtils.isEmpty(data)) {
			tv.setText(data);
		}
	}

	private void getSendData() {
		Intent intent = getIntent();
		// 0：未满标
		String isFullProduct = intent.getStringExtra("isFullProduct");

		// Comparing with the constant first means a missing extra (null) falls to the failure
		// branch instead of throwing.
		if ("0".equals(isFullProduct)) {
			mLlFail.setVisibility(View.GONE);
			mLlOk.setVisibility(View.VISIBLE);

			String title = intent.getStringExtra("title");
			String yearRate = intent.getStringExtra("yearRate");
			String refundNum = intent.getStringExtra("refundNum");
			String investAmt = intent.getStringExtra("investAmt");
			String yhAmt = intent.getStringExtra("yh");
			String actualAmt = intent.getStringExtra("actualAmt");

			setViewText(title, mTvTitle);

			// Units are appended as text: a yearRate of "8.5" shows "8.5%" and a refundNum of "12"
			// shows "12个月". The rate is shown as passed, with none of the ×100 scaling the list
			// adapter applies.
			if (!TextUtils.isEmpty(yearRate)) {
				mTvYearPercent.setText(yearRate + "%");
			}
			if (!TextUtils.isEmpty(refundNum)) {
				mTvMonth.setText(refundNum + "个月");
			}
			if (!TextUtils.isEmpty(investAmt)) {
				mTvShengou.setText(investAmt + " 元");
			}
			if (!TextUtils.isEmpty(yhAmt)) {
				mTvYouhui.setText(yhAmt + " 元");
			}
			if (!TextUtils.isEmpty(actualAmt)) {
				mTvShiji.setText(actualAmt + " 元");
			}

		} else {
			// Any value other than "0", null included, takes this branch and hides the detail
			// panel.
			mLlFail.setVisibility(View.VISIBLE);
			mLlOk.setVisibility(View.GONE);
		}

	}

	private void setListener() {

		mBtnCenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 防重复点击
				if (!Utils.isFastDoubleClick()) {
					// This activity is finished before the loop. The loop then closes every
					// tracked activity except the product-center and main screens, so whichever of
					// those two is in the stack is what remains.
					finish();
					List<Activity> actList = MyApplication.getInstance()
							.getActivityList();
					String classNameCmpCenter = "com.zalneno.community.finance.ProductCenterActivity";
					String classNameMainAct = "com.zalneno.community.MainFragmentActivity";
					for (Activity activity : actList) {
						// 获取当前Activity的信息
						String activityClassName = activity.getComponentName()
								.getClassName();
						// 对比类名，将不是主界面和理财中心类的activity结束掉
						if (classNameCmpCenter.equals(activityClassName)
								|| classNameMainAct.equals(activityClassName)) {
						} else {
							activity.finish();
						}
					}
				}
			}
		});

		mBtnFirst.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 防重复点击
				if (!Utils.isFastDoubleClick()) {
					// Same sequence as the center button, but the keep set holds only the main
					// screen, so the product center is closed as well.
					finish();
					List<Activity> actList = MyApplication.getInstance()
							.getActivityList();
					String classNameMainAct = "com.zalneno.community.MainFragmentActivity";
					for (Activity activity : actList) {
						// 获取当前Activity的信息
						String activityClassName = activity.getComponentName()
								.getClassName();
						// 对比类名，将不是主界面的activity结束掉
						if (classNameMainAct.equals(activityClassName)) {
						} else {
							activity.finish();
						}
					}
				}
			}
		});
	}

	private void initView() {
		mLlFail = (LinearLayout) findViewById(R.id.invest_res_ll_fail);
		mLlOk = (LinearLayout) findViewById(R.id.invest_res_ll_ok);
		mTvTitle = (TextView) findViewById(R.id.invest_res_tv_title);
		mTvYearPercent = (TextView) findViewById(R.id.invest_res_tv_year_percent);
		mTvMonth = (TextView) findViewById(R.id.invest_res_tv_month);
		mTvShengou = (TextView) findViewById(R.id.invest_res_tv_shengou);
		mTvYouhui = (TextView) findViewById(R.id.invest_res_tv_youhui);
		mTvShiji = (TextView) findViewById(R.id.invest_res_tv_shiji);
		mBtnCenter = (Button) findViewById(R.id.invest_res_btn_center);
		mBtnFirst = (Button) findViewById(R.id.invest_res_btn_first);
	}

}
