/*
 * Runs a cross-platform loan application screen. On creation it binds the views, attaches
 * listeners, builds one message handler and requests the user's credit level and limit. Picking a
 * repayment period, or leaving the amount field, sends a repayment-plan query. Its reply comes
 * back to the same handler and fills the first payment, daily rate, total and the plan link. The
 * next button checks the amount, then queries the plan again with mBtnFlag set, so the handler
 * calls gotoNext. gotoNext checks the remaining fields and opens the submission screen with them.
 */
package com.zalneno.community.finance.borrowing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 跨平台借贷申请
 * */
public class BorrowingFromOtherActivity extends BaseActivity{
	private Context mContext;
	private Handler mHandler;
	/**
	 * Holds the loading dialog only while it is showing; progressDialogFinish sets it back to null
	 * after dismissing it.
	 */
	private ProgressDialog moProgressLoading;
	private TextView mTvLevel;
	private TextView mTvMax;
	private TextView mTvUpdateInfo;
	private ListView mLvMonth;	//选择还款时间的listview
	private ProvinceAndCityAdapter mAdapterMonth;
	private TextView mTvFirst;	//首期还款
	private TextView mTvDayIncome;	//日利息
	private TextView mTvAmount;	//还款总额
	private TextView mTvPlan;
	private ArrayList<Map<String, String>> mPlanList;	//还款计划列表
	
	private Button mBtnDialog;
	private Button mBtnTip;
	private EditText mEtTitle;
	private EditText mEtDetail;
	private TextView mTvCount;
	private CheckBox mCbAgree;
	private TextView mTvAgree;
	private Button mBtnNext;
	
	private EditText mEtBorrowHow;
	private TextView mTvMonth;
	/**
	 * Stays null until the credit reply arrives; while it is empty, the credit-limit check on the
	 * amount is skipped.
	 */
	private String maxBorrowMoney;	//用户最大借贷额度
	private boolean mBtnFlag;	//跳转键触发的请求，返回后自动跳转
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_borrowing_from_other);
		mContext = this;
		// Views are looked up first because setListener attaches listeners to them. The handler is
		// built before getNetData, because the credit query is given mHandler.
		initView();
		setListener();
		setHandler();
		getNetData();
	}
	/**
	 * 联网获取当前用户的信用级别
	 * */
	private void getNetData(){
		showProgressDialog();
		Business.getUserCredit(this, mHandler);
	}
	
	private void setHandler(){
		mHandler = new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Every network reply for this screen arrives here. Each of the four handled cases
				// closes the loading dialog first, so that dialog never outlives a reply.
				switch (msg.what) {
				case MsgTypes.GET_USER_CREDIT_SUCESS:	//获取信用信息成功
					progressDialogFinish();
					Map<String, String> infoMap = (Map<String, String>) msg.obj;
					if(infoMap != null){
						String creditLevel = infoMap.get("creditLevel");
						String creditLimit = infoMap.get("creditLimit");
						if(!TextUtils.isEmpty(creditLevel))
							mTvLevel.setText(creditLevel);
						if(!TextUtils.isEmpty(creditLimit))
							mTvMax.setText(creditLimit + " 元");
						
						// Saved even when empty or null, in which case later amount checks skip
						// the upper limit.
						maxBorrowMoney = creditLimit;
					}
					break;
				case MsgTypes.GET_USER_CREDIT_FAILED:	//获取信用信息失败
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.QUERY_REFUND_PLAN_SUCESS:	//查询还款计划成功
					progressDialogFinish();
					Map<String, Object> planMap = (Map<String, Object>) msg.obj;
					if(planMap != null){
						ArrayList<Map<String, String>> planList = (ArrayList<Map<String, String>>) planMap.get("dataList");
						// Stored even when null; the plan link's click listener checks for null
						// before opening the detail screen.
						mPlanList = planList;
						if(planList != null && planList.size() > 0){
							mTvPlan.setEnabled(true);
							mTvPlan.setText("查看");
						}else{
							mTvPlan.setEnabled(false);
							mTvPlan.setText("");
						}
						
						String first = (String) planMap.get("firstAmt");
						String day = (String) planMap.get("dayRate");
						String total = (String) planMap.get("totalAmt");
						if(!TextUtils.isEmpty(first))
							mTvFirst.setText(first);
						if(!TextUtils.isEmpty(day)){
							// If the rate text fails to parse, the value stays 0 and the rate
							// label keeps the empty text set when the query was sent. For example,
							// "0.0005" times 1000 shows roughly 0.5‰.
							float doubleDay = 0f;
							try {
								doubleDay = Float.parseFloat(day);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(doubleDay != 0f)
								mTvDayIncome.setText("日利率约为" + doubleDay * 1000 + "‰");
						}
						if(!TextUtils.isEmpty(total))
							mTvAmount.setText(total);
					}else{
						mTvPlan.setEnabled(false);
						mTvPlan.setText("");
					}
					// Only a query sent by the next button sets this flag. Period and focus
					// queries leave it false, so they only refresh the figures.
					if(mBtnFlag){
						mBtnFlag = false;
						gotoNext();
					}
					break;
				case MsgTypes.QUERY_REFUND_PLAN_FAILED:	//查询还款计划失败
					progressDialogFinish();
					// Clearing the flag here stops a later successful plan reply, caused by a
					// period change or focus change, from opening the submission screen.
					mBtnFlag = false;
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					mTvPlan.setEnabled(false);
					mTvPlan.setText("");
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void setListener(){
		mCbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The next button follows the agreement checkbox, so it can only be pressed while
				// the terms are accepted.
				mBtnNext.setEnabled(isChecked);
			}
		});
		
		mTvAgree.setOnTouchListener(new AgreeOnTuchListener());
		
		mTvUpdateInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.whoOpenLoanInfo = 1;	//表示来自跨平台借贷界面
				Utils.gotoActivity(BorrowingFromOtherActivity.this, PerfectInformationOneActivity.class, false, null);
			}
		});
		//下拉框选择还款期数
		setListShowOrGone(mTvMonth, mLvMonth);
		mLvMonth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items look like "12个月". Cutting the last two characters leaves the period count
				// "12", which is what queryRefundPlan is given.
				String name = mAdapterMonth.getItem(position);
				String beforeName = mTvMonth.getText().toString();
				String money = mEtBorrowHow.getText().toString();
				// A new query is sent only when the period actually changes and an amount is
				// present. Otherwise only the label changes and the dropdown closes.
				if(!beforeName.equals(name) && !TextUtils.isEmpty(money)){
					Business.queryRefundPlan(mContext, mHandler, money, name.substring(0, name.length()-2));
					mTvPlan.setEnabled(false);
					mTvPlan.setText("计算中...");
					mTvFirst.setText("");
					mTvDayIncome.setText("");
					mTvAmount.setText("");
				}
				mTvMonth.setText(name);
				mLvMonth.setVisibility(View.GONE);
				// Switches the arrow back to the down state, matching the collapse done in
				// setListShowOrGone.
				mTvMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
			}
		});
		//输入借款金额焦点消失时，获取还款计划
		mEtBorrowHow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String amount = mEtBorrowHow.getText().toString();
				String period = mTvMonth.getText().toString();
				// A query is sent only when focus leaves the field and both the amount and the
				// period are filled. No loading dialog is shown for it; the handler's dismiss call
				// does nothing when no dialog exists.
				if(!hasFocus && !TextUtils.isEmpty(amount) && !TextUtils.isEmpty(period)){
					Business.queryRefundPlan(mContext, mHandler, amount, period.substring(0, period.length()-2));
					// The old figures are cleared while the query runs, so no stale first payment,
					// rate or total can be read. The plan link stays disabled until a reply
					// re-enables it.
					mTvPlan.setEnabled(false);
					mTvPlan.setText("计算中...");
					mTvFirst.setText("");
					mTvDayIncome.setText("");
					mTvAmount.setText("");
				}
			}
		});
		//弹出dialog，介绍等额本金还款方式
		mBtnDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utils.isFastDoubleClick()){
					Utils.alertInfoDialog(BorrowingFromOtherActivity.this, mHandler, "采用等额本金的还款方式，每期偿还同等金额的本金和剩余贷款在改期所产生的利息", -1);
				}
			}
		});
		//弹出dialog，提示信用额度变更需审核
		mBtnTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utils.isFastDoubleClick()){
					Utils.alertInfoDialog(BorrowingFromOtherActivity.this, mHandler, "信用额度的变更需等待资料审核通过", -1);
				}
			}
		});
		//填写完信息，进入借款界面
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utils.isFastDoubleClick()){
					String applyAmt = mEtBorrowHow.getText().toString();
					String refundNum = mTvMonth.getText().toString();	//还款期数
					if(!TextUtils.isEmpty(refundNum))
						refundNum = refundNum.substring(0, refundNum.length()-2);
					
					// toastErrorText returns true after showing the message, so an empty amount
					// stops here.
					if(toastErrorText(applyAmt, "请输入借款金额")) return;
					
					if(!TextUtils.isEmpty(maxBorrowMoney)){
						float max = Float.parseFloat(maxBorrowMoney); //最大借款额度
						float now = Float.parseFloat(applyAmt);
						// Compares as floats. For example, with a limit of "5000", an amount of
						// 6000 is refused with the limit shown.
						if(now > max){	//大于最大借贷额度
							CustomToast.showToast(mContext, "您的信用额度为"+maxBorrowMoney+"元", 1000);
							return;
						}
					}
					
					//判断借款金额不能输入非整百金额或者小于1000元
					if(Float.parseFloat(applyAmt) < 1000f){
						CustomToast.showToast(mContext, "最少借款金额为1000元", 1000);
					}else if(Integer.parseInt(applyAmt) % 100 !=0){
						CustomToast.showToast(mContext, "输入金额需为100的整数倍", 1000);
					}else if(!toastErrorText(refundNum, "请选择还款期数")){
						// Once set, the flag makes the next successful plan result call gotoNext.
						// It is cleared when that plan result arrives, so later plan results do
						// not try to move on.
						mBtnFlag = true;
						showProgressDialog();
						Business.queryRefundPlan(mContext, mHandler, applyAmt, refundNum);
						mTvPlan.setEnabled(false);
						mTvPlan.setText("计算中...");
						mTvFirst.setText("");
						mTvDayIncome.setText("");
						mTvAmount.setText("");
					}
				}
			}
		});
		//查看还款计划明细。跳转
		mTvPlan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPlanList != null){
					Intent intent = new Intent(BorrowingFromOtherActivity.this, RefundPlanActivity.class);
					intent.putExtra("list", mPlanList);
					intent.putExtra("total", mTvAmount.getText().toString());
					startActivity(intent);
				}
			}
		});
		//借款描述字数限制
		Utils.setTextWatcher(mContext, mEtDetail, mTvCount, 500);
		mEtDetail.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true); 
				return false;
			}
		});
	}
	/**
	 * 跳转到借款提交界面
	 * */
	private void gotoNext(){
		// Repeats the button's amount checks against the current field values, because the plan
		// reply may arrive after the fields were edited.
		String applyAmt = mEtBorrowHow.getText().toString();
		String refundNum = mTvMonth.getText().toString();	//还款期数
		if(!TextUtils.isEmpty(refundNum))
			refundNum = refundNum.substring(0, refundNum.length()-2);
		String balance = mTvAmount.getText().toString();
		String title = mEtTitle.getText().toString();
		String content = mEtDetail.getText().toString();
		
		// The checks run in order: amount, credit limit, minimum, multiple of 100, period, total,
		// title, then description. Only the first failure is shown.
		if(toastErrorText(applyAmt, "请输入借款金额")) return;
		
		if(!TextUtils.isEmpty(maxBorrowMoney)){
			float max = Float.parseFloat(maxBorrowMoney); //最大借款额度
			float now = Float.parseFloat(applyAmt);
			if(now > max){	//大于最大借贷额度
				CustomToast.showToast(mContext, "您的信用额度为"+maxBorrowMoney+"元", 1000);
				return;
			}
		}
		
		//判断借款金额不能输入非整百金额或者小于1000元
		if(Float.parseFloat(applyAmt) < 1000f){
			CustomToast.showToast(mContext, "最少借款金额为1000元", 1000);
		}else if(Integer.parseInt(applyAmt) % 100 !=0){
			CustomToast.showToast(mContext, "输入金额需为100的整数倍", 1000);
		}else if(!toastErrorText(refundNum, "请选择还款期数") &&
				!toastErrorText(balance, "请计算还款总额") &&
				!toastErrorText(title, "请输入借款标题") &&
				!toastErrorText(content, "请输入借款描述")){
			mBtnFlag = false;
			// The map's keys are what the submission screen receives through Utils.gotoActivity.
			Map<String, String> sendMap = new HashMap<String, String>();
			sendMap.put("applyAmt", applyAmt);
			sendMap.put("refundNum", refundNum);
			sendMap.put("balance", balance);
			sendMap.put("title", title);
			sendMap.put("content", content);
			Utils.gotoActivity(this, SendLoanApplicationActivity.class, false, sendMap);
		}
	}
	/**
	 * 输入框为空时Toast消息
	 * */
	private boolean toastErrorText(String input, String text){
		// Returns true when the input is empty or null, after showing the given message; returns
		// false without showing anything otherwise.
		boolean result;
		if(TextUtils.isEmpty(input)){
			CustomToast.showToast(mContext, text, 1000);
			result = true;
		}else
			result = false;
		return result;
	}
	/**
	 * 控制下拉列表的显示和隐藏
	 * */
	private void setListShowOrGone(TextView tv, final ListView list){
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicking the label toggles the list. An empty adapter leaves the list hidden and
				// the arrow unchanged.
				if(!list.isShown()){
					if(list.getAdapter().getCount() > 0){
						//根据条目数调整listView的高度
						ViewGroup.LayoutParams params = list.getLayoutParams();
						// Each row is given 40dp converted to pixels plus 1 pixel. For example, if
						// dip2px gives 120 for the seven periods, the height is 7 × 121 = 847
						// pixels.
						params.height = list.getAdapter().getCount()*(Utils.dip2px(mContext, 40) + 1);
						list.setLayoutParams(params);
						
						list.setVisibility(View.VISIBLE);
						view.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_up));
					}
				}else{
					list.setVisibility(View.GONE);
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
				}
			}
		});
	}
	/**
	 * 初始化view
	 * */
	private void initView(){
		mTvLevel = (TextView) findViewById(R.id.borrow_from_other_tv_level);
		mTvMax = (TextView) findViewById(R.id.borrow_from_other_tv_max);
		mTvUpdateInfo = (TextView) findViewById(R.id.borrow_from_other_tv_update_info);
		mTvFirst = (TextView) findViewById(R.id.borrow_from_other_tv_first);
		mTvDayIncome = (TextView) findViewById(R.id.borrow_from_other_tv_ri_li_lv);
		mTvAmount = (TextView) findViewById(R.id.borrow_from_other_tv_total);
		mTvPlan = (TextView) findViewById(R.id.borrow_from_other_tv_plan);
		mBtnDialog = (Button) findViewById(R.id.borrow_from_other_btn_dialog);
		mBtnTip = (Button) findViewById(R.id.borrow_from_other_btn_tip);
		mEtTitle = (EditText) findViewById(R.id.borrow_from_other_et_title);
		mEtDetail = (EditText) findViewById(R.id.borrow_from_other_et_detail);
		mTvCount = (TextView) findViewById(R.id.borrow_from_other_tv_count);
		mCbAgree = (CheckBox) findViewById(R.id.borrow_from_other_cb_agree);
		mTvAgree = (TextView) findViewById(R.id.borrow_from_other_tv_agree);
		mBtnNext = (Button) findViewById(R.id.borrow_from_other_btn_next);
		mEtBorrowHow = (EditText) findViewById(R.id.borrow_from_other_et_borrow);
		mTvMonth = (TextView) findViewById(R.id.borrow_from_other_tv_month);
		mLvMonth = (ListView) findViewById(R.id.borrow_from_other_lv_month);
		//初始化下拉列表
		ArrayList<String> monthList = new ArrayList<String>();
		// Every entry ends in the two characters "个月". The listeners rely on this when they strip
		// the last two characters to get the period number.
		monthList.add("3个月");
		monthList.add("6个月");
		monthList.add("12个月");
		monthList.add("15个月");
		monthList.add("18个月");
		monthList.add("24个月");
		monthList.add("36个月");
		mAdapterMonth = new ProvinceAndCityAdapter(mContext, monthList);
		mLvMonth.setAdapter(mAdapterMonth);
	}
	/**
	 * 点击协议触发，弹出借款协议
	 */
	private class AgreeOnTuchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Returning true consumes every touch, so the text's colour works as a press state.
			// The agreement dialog opens on release, and also on cancel or outside.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: 	//按下
				mTvAgree.setTextColor(Color.parseColor("#4791c2"));
				break;
			case MotionEvent.ACTION_UP: 	//抬起
			case MotionEvent.ACTION_CANCEL: //事件被取消，重新设置颜色
			case MotionEvent.ACTION_OUTSIDE: 
				mTvAgree.setTextColor(Color.parseColor("#6db3e2"));
				Utils.alertInfoDialog(BorrowingFromOtherActivity.this, null, "借款协议", -1);
				break;
			default:
				break;
			}
			return true;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a loading dialog that is still showing when the screen is destroyed, for example
		// when a query is still pending.
		progressDialogFinish();
	}
	/* 显示进度条 */
	private void showProgressDialog() {
		// Shown only for the initial credit query and the next-button plan query; the handler's
		// reply closes it.
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
	}
	/* 关闭弹出的进度条 */
	private void progressDialogFinish() {
		// The null and showing checks make repeated calls, or calls with no dialog open, do
		// nothing.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	} 
}
