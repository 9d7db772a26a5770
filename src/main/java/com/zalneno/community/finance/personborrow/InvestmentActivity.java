/*
 * Shows the investment form for the loan named by the "applyNo" extra and decides where a
 * confirmed amount goes next. Each onResume asks the server for the maximum investable amount, the
 * account balance and the account info. The handler stores those replies in mMaxMoney,
 * mShengyuMoney and mPayPswFlag, which the confirm button's click handler then reads. A valid
 * amount leads to one of three places: pay-password setup, a recharge screen after a bank card
 * lookup when the balance is short, or InvestmentInputPswActivity with applyNo and money. onCreate
 * must create mHandler before onResume first passes it to the requests.
 */
package com.zalneno.community.finance.personborrow;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.paypsw.BuildPayCodeInputLoginPswActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Description: 点击投资按钮页面
 *
 */
public class InvestmentActivity extends BaseActivity {

	private Context mContext;
	
	private EditText mEtMoney;//投资金额
	private TextView mTvAgree;//同意并签署《借款协议》
	private TextView mTvMaxMoney;//最大可投资金额
	private TextView mTvShengyu;//账户中余额
	private TextView mTvTicket;//使用可用券张数
	private Button mBtnOk;//确认投资按钮
	
	private CheckBox mCbAgree;//是否现在同意《借款协议》
	
	private Handler mHandler;
	private ProgressDialog moProgressLoading;
	
	/**
	 * False until the account-info reply arrives, so a tap before then is treated as having no pay
	 * password.
	 */
	private boolean mPayPswFlag;//是否设置过支付密码标志
	/**
	 * Raw strings from the max-amount reply. They stay null until it arrives, and the click
	 * handler stops silently while either is empty.
	 */
	private String mMaxMoney,mShengyuMoney;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_investment);
		
		mContext = this;
		initView();
		setListener();
		setHandler();
		
	}
	
	/** 监听器 */
	private void setListener(){
		
		mCbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// The confirm button is enabled exactly while the agreement box is checked.
				mBtnOk.setEnabled(isChecked);
				
			}
		});
		
		mTvAgree.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
					
					mTvAgree.setTextColor(Color.parseColor("#4791c2"));
					
					break;

				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					
					mTvAgree.setTextColor(Color.parseColor("#6db3e2"));
					// Only a release inside the view's bounds opens the agreement dialog.
					// Releasing outside or cancelling just restores the normal colour, as with a
					// button press.
					if(event.getAction() == MotionEvent.ACTION_UP
							&& event.getX() >= 0 && event.getX() < v.getWidth()
							&& event.getY() >= 0 && event.getY() < v.getHeight()){
						Utils.alertInfoDialog(InvestmentActivity.this, null, "借款协议", -1);
					}
					
					break;

				default:
					break;
				}
				
				// Returning true consumes ACTION_DOWN, which is what lets this view receive the
				// later ACTION_UP.
				return true;
			}
		});
		
		// Only gives pressed-colour feedback; no action is attached to the ticket text here.
		mTvTicket.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
					
					mTvTicket.setTextColor(Color.parseColor("#4791c2"));
					
					break;

				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					
					mTvTicket.setTextColor(Color.parseColor("#6db3e2"));
					
					break;

				default:
					break;
				}
				
				return true;
			}
		});
		
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(Utils.isFastDoubleClick()){
					
					return;
					
				}
				
				if(!mPayPswFlag){
					
					// mHandler and 999 are handed to the dialog. Case 999 of the handler is the
					// branch for that value and opens BuildPayCodeInputLoginPswActivity.
					Utils.alertInfoDialog(InvestmentActivity.this, mHandler, "请先设置支付密码", 999);
					
				} else {
					
					String sMoney = mEtMoney.getText().toString();
					
					if(TextUtils.isEmpty(sMoney)){
						
						CustomToast.showToast(mContext, "请输入投资金额", 1000);
						
						return;
						
					}
					
					// Catches input such as "0" or "00" that got past the empty check.
					if(Integer.parseInt(sMoney) == 0){
						
						CustomToast.showToast(mContext, "请输入投资金额", 1000);
						
						return;
						
					}
					
					// Example: "250" gives 250 % 100 = 50 and is rejected, while "300" passes.
					if(Integer.parseInt(sMoney) % 100 != 0){
						
						CustomToast.showToast(mContext, "输入金额需为100的整数倍", 1000);
						
						return;
						
					}
					
					if(TextUtils.isEmpty(mMaxMoney) || TextUtils.isEmpty(mShengyuMoney)){
						
						return;
						
					}
					
					// Float parsing lets server values such as "1000.00" be compared with the
					// whole-number input.
					float money = Float.parseFloat(sMoney);//输入的金额
					
					float maxMoney = Float.parseFloat(mMaxMoney);//最大可投资金额
					float shengyuMoney = Float.parseFloat(mShengyuMoney);//余额
					
					// Example: with a max of "1000.00", an input of 1100 stops here, while an
					// equal amount passes.
					if(money > maxMoney){
						
						CustomToast.showToast(mContext, "输入金额应小于最大可投资金额", 1000);
						
						return;
						
					}
					
					// Example: an input of 300 against a balance of "200.00" is short, so the bank
					// card list is fetched and its reply picks a recharge screen instead of
					// continuing.
					if(money > shengyuMoney){
						
						showProgressDialog();
						Business.getRechargeBankCardList(mContext, mHandler, "1");
						
						return;
						
					}
					
					// InvestmentInputPswActivity reads these two extras back when it places the
					// investment.
					Map<String, String> sendMap = new HashMap<String, String>();
					sendMap.put("applyNo", getIntent().getStringExtra("applyNo"));
					sendMap.put("money", sMoney);
					Utils.gotoActivity(InvestmentActivity.this, InvestmentInputPswActivity.class, false, sendMap);
					
				}
				
			}
		});
		
	}
	
	/** 设置Handler */
	private void setHandler(){
		
		mHandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				
				case MsgTypes.GET_MAX_MONEY_SUCESS://查询可投资金额
					
					// Both queries from getNetData share one dialog, so the first reply of either
					// kind dismisses it.
					progressDialogFinish();
					
					Map<String, String> logMap = (Map<String, String>) msg.obj;
					
					if(logMap != null){
						
						String maxMoney = logMap.get("maxInvestAmt");
						String shengyuMoney = logMap.get("balance");
						
						if(!TextUtils.isEmpty(maxMoney)){
							
							mTvMaxMoney.setText(maxMoney + " 元");
							
						}
						
						if(!TextUtils.isEmpty(shengyuMoney)){
							
							mTvShengyu.setText(shengyuMoney + " 元");
							
						}
						
						// Assigned even when empty, so a reply without a value stops the click
						// handler at its empty check instead of reusing an older value.
						mMaxMoney = maxMoney;
						mShengyuMoney = shengyuMoney;
						
					}
					
					break;
					
				case MsgTypes.GET_MAX_MONEY_FAILED://查询可投资金额-出错处理
					
					progressDialogFinish();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					
					break;
					
				case MsgTypes.GET_USERINFO_HAS_PAYCODE_SUCCESS://查询个人账户信息接口
					
					progressDialogFinish();
					
					Map<String, String> logMap2 = (Map<String, String>) msg.obj;
					String accountNo = logMap2.get("accountNo");
					String sPayPwd = logMap2.get("payPwd");
					// Only the literal "-1" marks a missing pay password; any other value, null
					// included, counts as set.
					if("-1".equals(sPayPwd)){
						
						mPayPswFlag = false;
						
					} else {
						
						mPayPswFlag = true;
						
					}
					// Persists accountNo under the "user_info" config key.
					Utils.setCfg(mContext, "user_info", "accountNo", accountNo);
					
					break;
					
				case MsgTypes.GET_USERINFO_HAS_PAYCODE_FAILED://查询个人账户信息接口-出错处理
					
					progressDialogFinish();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					
					break;

				case MsgTypes.GET_RECHARGE_BANK_CARD_LIST_SUCESS://查询绑卡列表
					
					progressDialogFinish();
					
					ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) msg.obj;
					
					// A null or empty card list goes to the no-card recharge screen, and any card
					// goes to the screen for users with cards. The balance toast is shown in both
					// cases.
					if(list != null && list.size() > 0){
						
						Utils.gotoActivity(InvestmentActivity.this, RechargeHasCardActivity.class, false, null);
						
					} else {
						
						Utils.gotoActivity(InvestmentActivity.this, RechargeNoCardActivity.class, false, null);
						
					}
					
					CustomToast.showToast(mContext, "余额不足，请先充值", 1000);
					
					break;

				case MsgTypes.GET_RECHARGE_BANK_CARD_LIST_FAILED://查询绑卡列表-出错处理
					
					progressDialogFinish();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					
					break;
					
				case 999:
					
					Utils.gotoActivity(InvestmentActivity.this, BuildPayCodeInputLoginPswActivity.class, false, null);
					
					break;
					
				default:
					break;
				}
				
			}
		};
		
	}
	
	/** 初始化 */
	private void initView(){
		
		mEtMoney = (EditText) findViewById(R.id.investment_et_money);
		mTvAgree = (TextView) findViewById(R.id.investment_tv_agree);
		mTvMaxMoney = (TextView) findViewById(R.id.investment_tv_max);
		mTvShengyu = (TextView) findViewById(R.id.investment_tv_shengyu);
		mTvTicket = (TextView) findViewById(R.id.investment_tv_ticket);
		mCbAgree = (CheckBox) findViewById(R.id.investment_cb_agree);
		mBtnOk = (Button) findViewById(R.id.investment_btn_ok);
		
		
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Runs on every resume, so coming back from recharge or pay-password setup refreshes the
		// amounts and the flag.
		getNetData();
		
	}
	
	/** 获取网络数据 */
	private void getNetData(){
		
		String applyNo = getIntent().getStringExtra("applyNo");
		
		if(!TextUtils.isEmpty(applyNo)){
			
			showProgressDialog();
			Business.getMaxMoney(this, mHandler, applyNo);
			
			Business.getAccountNo(mContext, mHandler, Utils.getUserNo(mContext));
			
		}
		
	}
	
	@Override
	protected void onDestroy() {
	
		super.onDestroy();
		
		progressDialogFinish();
		
	}
	
	/** 显示进度对话框 */
	private void showProgressDialog(){
		
		// Dismisses any dialog still showing, so a second call does not leave behind a dialog that
		// nothing references.
		progressDialogFinish();
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
		
	}
	
	/** 隐藏进度对话框 */
	private void progressDialogFinish(){
		
		if(moProgressLoading != null && moProgressLoading.isShowing()){
			
			moProgressLoading.dismiss();
			// Clearing the reference makes repeated calls, such as the one in onDestroy, do
			// nothing.
			moProgressLoading = null;
			
		}
		
	}
	
}
