/*
 * Shows the fourth profile step: a list of the user's property records, car-ownership and car-loan
 * yes/no buttons, and plate and model fields, then saves the car and loan answers. onCreate binds
 * the views, attaches the click listeners, builds mHandler and only then starts two fetches
 * through Business. Every network result comes back to mHandler as a MsgTypes code, which fills
 * the views and closes the shared progress dialog. mFlagCar and mFlagMoney are set by the fetch
 * result and by the buttons, and the finish button sends them as "1" or "0"; a successful save
 * closes every profile-step screen.
 */
package com.zalneno.community.finance.borrowing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 完善个人资料(4)
 */
public class PerfectInformationFourActivity extends BaseActivity {

	private Context mContext;

	private ListView mLvList;// 注：房产信息
	private EditText mEtCarNo;// 注：车牌号
	private EditText mEtCarType;// 注：车型
	private Button mBtnHasCar;// 注：有车
	private Button mBtnNoCar;// 注：无车
	private Button mBtnHasMoney;// 注：有贷款
	private Button mBtnNoMoney;// 注：无贷款
	private Button mBtnOk;// 注：完成
	private HouseAdapter mAdapter;// 注：房产信息适配器

	private ProgressDialog moProgressLoading;// 注：圆形进度条
	private Handler mHandler;// 注：接收消息
	private LinearLayout mLlNoCar;// 注：车的Layout
	/**
	 * Both flags start false and change only from the assets fetch result or the yes/no buttons;
	 * the finish button sends them as "1"/"0".
	 */
	private boolean mFlagCar;// 注：标记有无车
	private boolean mFlagMoney;// 注：标记有无车贷款

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_information_four);
		mContext = this;

		initView();
		setListener();
		// mHandler must exist before getNetData, because Business receives it there and posts its
		// results to it; listeners read mHandler only when clicked.
		setHandler();
		getNetData();
	}

	/**
	 * 获取网络数据
	 */
	private void getNetData() {
		// One dialog covers both requests: the first result to arrive dismisses it and sets it to
		// null, so the second result's dismiss call does nothing.
		showProgressDialog();
		// 房产信息
		Business.getUserHouseInfoList(this, mHandler);
		// 车及贷款信息
		Business.getAssetsInfo(this, mHandler);
	}

	/**
	 * 设置Handler
	 */
	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_USER_HOUSE_INFO_LIST_SUCCESS:// 房产信息成功
					progressDialogFinish();
					Map<String, Object> lmRoomData = (Map<String, Object>) msg
							.obj;
					// A null map leaves the list's visibility as the layout set it; a non-null map
					// with a null or empty "dataList" hides the list.
					if (lmRoomData != null) {
						ArrayList<Map<String, String>> myDataList = (ArrayList<Map<String, String>>) lmRoomData
								.get("dataList");
						if (myDataList != null && myDataList.size() > 0) {
							mAdapter.setData(myDataList);
							// 关于ListView的高度的设设置
							ViewGroup.LayoutParams params = mLvList.getLayoutParams();
							int mHeight = Utils.dip2px(mContext, 65.0F);
							// Sizes the list to show every row without its own scrolling: each row
							// gets a 3px gap after it except the last. At density 2, 65dp is
							// 130px, so three rows give (130+3)*3-3 = 396px.
							params.height = (mHeight + 3) * myDataList.size()
									- 3;
							mLvList.setLayoutParams(params);
							mLvList.setVisibility(View.VISIBLE);
						} else {
							mLvList.setVisibility(View.GONE);
						}
					}
					break;
				case MsgTypes.GET_USER_HOUSE_INFO_LIST_FAILED:// 房产信息失败
					progressDialogFinish();
					// The failure messages carry the text to show in msg.obj, shown for 1000 ms.
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.GET_ASSETS_INFO_SUCESS:// 车及贷款信息成功
					progressDialogFinish();
					Map<String, String> mapData = (Map<String, String>) msg.obj;
					if (mapData != null) {
						String isCar = mapData.get("isCar");
						String isLoan = mapData.get("isLoan");
						String carNo = mapData.get("carNo");// 注：车牌号
						String carBrank = mapData.get("carBrank");// 注：车型
						// Only the exact string "1" means yes; null, empty or any other value
						// selects the "no" button, clears the flag and hides the car detail
						// layout.
						if ("1".equals(isCar)) {// 注：有车
							mFlagCar = true;
							mBtnHasCar
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.bg_btn_orange_and_white));
							mBtnNoCar
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.bg_btn_black_and_white));
							mLlNoCar.setVisibility(View.VISIBLE);
						} else {
							mFlagCar = false;
							mBtnHasCar
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.bg_btn_black_and_white));
							mBtnNoCar
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.bg_btn_orange_and_white));
							mLlNoCar.setVisibility(View.GONE);
						}
						if ("1".equals(isLoan)) {// 注：有车贷款
							mFlagMoney = true;
							mBtnHasMoney.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.bg_btn_orange_and_white));
							mBtnNoMoney.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.bg_btn_black_and_white));
						} else {
							mFlagMoney = false;
							mBtnHasMoney.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.bg_btn_black_and_white));
							mBtnNoMoney.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.bg_btn_orange_and_white));
						}
						// An empty plate or model from the server leaves whatever the field
						// already holds.
						if (!TextUtils.isEmpty(carNo)) {
							mEtCarNo.setText(carNo);
						}
						if (!TextUtils.isEmpty(carBrank)) {
							mEtCarType.setText(carBrank);
						}
					}
					break;
				case MsgTypes.GET_ASSETS_INFO_FAILED:// 车及贷款信息失败
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.UPDATE_ASSETS_INFO_SUCESS:// 保存车及贷款信息成功
					progressDialogFinish();
					// The loan home screen is opened only when MyApplication.whoOpenLoanInfo is 0;
					// for other values the step screens just close and the user returns to the
					// screen below them.
					if(MyApplication.whoOpenLoanInfo == 0){
						// 借款首页
						Utils.gotoActivity(PerfectInformationFourActivity.this,
								BorrowingFromOtherActivity.class, false, null);	
				    }
					List<Activity> mMyList = MyApplication.getInstance().getActivityList();
					String nameOne = "com.zalneno.community.finance.borrowing.PerfectInformationOneActivity";
					String nameTwo = "com.zalneno.community.finance.borrowing.PerfectInformationTwoActivity";
					String nameThree = "com.zalneno.community.finance.borrowing.PerfectInformationThreeActivity";
					String nameFour = "com.zalneno.community.finance.borrowing.PerfectInformationFourActivity";
					// Compares full class names of every activity held by MyApplication and
					// finishes all four profile steps, this one included.
					for(Activity mActivity : mMyList) {
					     String myName = mActivity.getComponentName().getClassName();  
					     if( nameOne.equals(myName) || nameTwo.equals(myName) || nameThree.equals(myName) || nameFour.equals(myName)){
					    	 mActivity.finish();
					     }
					} 
					break;
				case MsgTypes.UPDATE_ASSETS_INFO_FAILED:// 保存车及贷款信息失败
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 设置事件监听器
	 */
	private void setListener() {
		// 有车
		mBtnHasCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFlagCar = true;
				mBtnHasCar.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_btn_orange_and_white));
				mBtnNoCar.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_btn_black_and_white));
				// Selecting "has car" reveals the plate and model fields; selecting "no car" hides
				// them again without clearing what was typed.
				mLlNoCar.setVisibility(View.VISIBLE);
			}
		});
		// 无车
		mBtnNoCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFlagCar = false;
				mBtnHasCar.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_btn_black_and_white));
				mBtnNoCar.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_btn_orange_and_white));
				mLlNoCar.setVisibility(View.GONE);
			}
		});
		// 有车贷款
		mBtnHasMoney.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFlagMoney = true;
				mBtnHasMoney.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_btn_orange_and_white));
				mBtnNoMoney.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_btn_black_and_white));
			}
		});
		// 无车贷款
		mBtnNoMoney.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFlagMoney = false;
				mBtnHasMoney.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_btn_black_and_white));
				mBtnNoMoney.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_btn_orange_and_white));
			}
		});
		// 完成
		mBtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that Utils.isFastDoubleClick reports as too quick are dropped, so a double
				// tap does not send two updates or open two dialogs.
				if (!Utils.isFastDoubleClick()) {
					// The plate and model are sent as typed even when "no car" is selected,
					// because hiding the layout does not clear the fields.
					String carNo = mEtCarNo.getText().toString();// 注：车牌号
					String carType = mEtCarType.getText().toString();// 注：车型
					String isCar = null;
					if (mFlagCar) {
						isCar = "1";
					} else {
						isCar = "0";
					}
					String isLoan = null;
					if (mFlagMoney) {
						isLoan = "1";
					} else {
						isLoan = "0";
					}
					showProgressDialog();
					Business.updateAssetsInfo(mContext, mHandler, isCar,
							isLoan, carNo, carType);
				}
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mLvList = (ListView) findViewById(R.id.perfect_info_four_lv_list);
		// The adapter starts with no data; the house-list result fills it later through setData.
		mAdapter = new HouseAdapter(mContext, null);
		mLvList.setAdapter(mAdapter);
		mEtCarNo = (EditText) findViewById(R.id.perfect_info_four_et_carno);
		mEtCarType = (EditText) findViewById(R.id.perfect_info_four_et_cartype);
		mBtnHasCar = (Button) findViewById(R.id.perfect_info_four_btn_hascar);
		mBtnNoCar = (Button) findViewById(R.id.perfect_info_four_btn_nocar);
		mBtnHasMoney = (Button) findViewById(R.id.perfect_info_four_btn_has_money);
		mBtnNoMoney = (Button) findViewById(R.id.perfect_info_four_btn_no_money);
		mBtnOk = (Button) findViewById(R.id.perfect_info_four_btn_finish);
		mLlNoCar = (LinearLayout) findViewById(R.id.perfect_info_four_ll_nocar);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still open when the screen closes before a result arrives.
		progressDialogFinish();
	}

	/**
	 * 打开进度条
	 */
	private void showProgressDialog() {
		// Each call replaces the reference with a new dialog, and progressDialogFinish dismisses
		// only the dialog held at that moment.
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
	}

	/**
	 * 关闭进度条
	 */
	private void progressDialogFinish() {
		// Setting the field to null after dismissing makes a repeat call, such as the second fetch
		// result, do nothing.
		if (null != moProgressLoading && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

}
