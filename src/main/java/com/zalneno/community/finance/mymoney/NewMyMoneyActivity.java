/*
 * Shows the wallet screen with total assets and available balance, and routes the recharge,
 * withdraw and other entries to their screens. Each onResume sends three Business requests. Their
 * replies arrive as messages on mHandler, which fills the views and sets the pay-password and
 * real-name flags that gate recharging. Withdrawing is gated on the balance string kept as the tag
 * of mTvYue. Dialog button codes 997 to 999 come back through the same handler, and one shared
 * progress dialog covers every request.
 */
package com.zalneno.community.finance.mymoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MyWalletActivity;
import com.zalneno.community.R;
import com.zalneno.community.bindcard.MyAccountActivity;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.finance.personborrow.RealNameAuthenticationActivity;
import com.zalneno.community.finance.personborrow.RechargeHasCardActivity;
import com.zalneno.community.finance.personborrow.RechargeNoCardActivity;
import com.zalneno.community.paypsw.BuildPayCodeInputLoginPswActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的钱包
 */
public class NewMyMoneyActivity extends BaseActivity implements View.OnClickListener{

	private Context mContext;
	private Handler mHandler;
	private ProgressDialog moProgressLoading;// 进度条加载
	
	private TextView mTvTop;		// 顶部文本
	private TextView mTvAmount;		// 总资产
	private TextView mTvYue;		// 余额
	private Button mBtnChongzhi;	// 充值
	private Button mBtnTixian;		// 提现
	private LinearLayout mLlTouzi;		// 投资
	private LinearLayout mLlJiekuan;		// 借款
	private LinearLayout mLlYouhuijuan;		// 优惠券
	private LinearLayout mLlBankcard;	// 银行卡
	private LinearLayout mLlInvite;		// 邀请
	
	/**
	 * Stays false until a GET_USERINFO_HAS_PAYCODE_SUCCESS reply arrives, so a recharge click
	 * before that asks the user to set a pay password.
	 */
	private boolean mPayPswFlag;	// 是否已设置支付密码:true已设置
	/**
	 * Null until the auth reply arrives, and onClick treats null like "0", so recharging is
	 * refused until the server confirms "1".
	 */
	private String mIsAuthFlag;		// 是否实名认证标识:1已认证
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_my_money);
		mContext = this;
		// Views must be found before setListener registers clicks on them; the handler is only
		// needed from onResume on, which runs after onCreate.
		initView();
		setListener();
		setHandler();
	}

	private void setHandler() {
		// Built without a Looper argument, so it binds to the looper of the thread running
		// onCreate, the main thread, which lets the cases below touch views directly.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_AMOUNT_AND_BANLANCE_SUCESS:	// 我的资产和可用余额
					// getNetData shares one dialog across three requests, so the first reply of
					// any kind dismisses it while the others may still be pending.
					progressDialogFinish();
					@SuppressWarnings("unchecked")
					Map<String, String> infoMap = (Map<String, String>) msg.obj;
					if (infoMap != null) {
						String amount = infoMap.get("totalAssets");
						String shengyu = infoMap.get("availAmt");
						if (!TextUtils.isEmpty(amount)) {
							mTvAmount.setText(amount + " 元");
							mTvAmount.setEnabled(true); 
						}
						if (!TextUtils.isEmpty(shengyu)) {
							mTvYue.setText(shengyu + " 元");
							// The tag keeps the bare number without the " 元" suffix so the
							// withdraw click can parse it: "120.50" is shown as "120.50 元" and
							// tagged "120.50".
							mTvYue.setTag(shengyu);
						}
					}
					break;
				case MsgTypes.GET_AMOUNT_AND_BANLANCE_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.GET_IS_AUTH_SUCESS:	// 判断是否实名认证
					progressDialogFinish();
					@SuppressWarnings("unchecked")
					Map<String, String> dataMap = (Map<String, String>) msg.obj;
					// A null map leaves mIsAuthFlag at its previous value; otherwise anything but
					// "1", including a missing key, becomes "0".
					if (dataMap != null) {
						String isAuth = dataMap.get("isAuth");
						if ("1".equals(isAuth)) {	// 1已实名认证
							mIsAuthFlag = "1";
						} else {
							mIsAuthFlag = "0";
						}
					}
					break;
				case MsgTypes.GET_IS_AUTH_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.GET_USERINFO_HAS_PAYCODE_SUCCESS:	// 获取账号
					progressDialogFinish();
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) msg.obj;
					String lAccountNo = map.get("accountNo");
					String lPayPwd = map.get("payPwd");
					// Only the exact value "-1" means no pay password; any other value, including
					// a missing key, counts as set.
					if("-1".equals(lPayPwd)){
						mPayPswFlag = false;
					}else{
						mPayPswFlag = true;
					}
					// Saves the account number to the "user_info" config under "accountNo", so it
					// is rewritten on every resume.
					Utils.setCfg(mContext, "user_info", "accountNo",
							lAccountNo);
					break;
				case MsgTypes.GET_USERINFO_HAS_PAYCODE_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				
				// 获取充值银行卡列表
				case MsgTypes.GET_RECHARGE_BANK_CARD_LIST_SUCESS:
					progressDialogFinish();
					@SuppressWarnings("unchecked")
					ArrayList<Map<String, String>> cardList = (ArrayList<Map<String, String>>) msg.obj;
					// A non-empty card list opens the has-card recharge screen; a null or empty
					// list opens the no-card one.
					if (cardList != null && cardList.size() > 0) {
						Utils.gotoActivity(NewMyMoneyActivity.this, RechargeHasCardActivity.class, false, null);
					} else {
						Utils.gotoActivity(NewMyMoneyActivity.this, RechargeNoCardActivity.class, false, null);
					}
					break;
				case MsgTypes.GET_RECHARGE_BANK_CARD_LIST_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.GET_MY_BANK_CARD_LIST_SUCESS:
					progressDialogFinish();
					@SuppressWarnings("unchecked")
					ArrayList<Map<String, String>> bankcardList = (ArrayList<Map<String, String>>) msg.obj;
					if(bankcardList != null && bankcardList.size() > 0) {
						Utils.gotoActivity(NewMyMoneyActivity.this, WithdrawalSelectCardActivity.class, false, null);
					} else {
						// The 998 code passed here is the one handled below, which opens the bank
						// card account screen.
						Utils.alertConfirmDialog(NewMyMoneyActivity.this, mHandler, "无法提现\n您还没有绑定银行卡", 998, "立即绑定", "取消提现");
					}
					break;
				case MsgTypes.GET_MY_BANK_CARD_LIST_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				// Codes 999, 998 and 997 are the ones passed to the alert dialogs in onClick and
				// above; each opens the screen that action needs.
				case 999:
					Utils.gotoActivity(NewMyMoneyActivity.this, BuildPayCodeInputLoginPswActivity.class, false, null);
					break;
				case 998:
					Utils.gotoActivity(NewMyMoneyActivity.this, MyAccountActivity.class, false, null);
					break;
				case 997:
					Utils.gotoActivity(NewMyMoneyActivity.this, RealNameAuthenticationActivity.class, false, null);
					break;
				default:
					break;
				}
			};
		};
	}
	
	private void setListener() {
		mTvTop.setOnClickListener(this);
		mTvAmount.setOnClickListener(this);
		mBtnChongzhi.setOnClickListener(this);
		mBtnTixian.setOnClickListener(this);
		mLlTouzi.setOnClickListener(this);
		mLlJiekuan.setOnClickListener(this);
		mLlYouhuijuan.setOnClickListener(this);
		mLlBankcard.setOnClickListener(this);
		mLlInvite.setOnClickListener(this);
	}

	private void initView() {
		mTvTop = (TextView) findViewById(R.id.new_my_money_tv_top);
		mTvAmount = (TextView) findViewById(R.id.new_my_money_tv_amount);
		mTvYue = (TextView) findViewById(R.id.new_my_money_tv_yue);
		mBtnChongzhi = (Button) findViewById(R.id.new_my_money_btn_chongzhi);
		mBtnTixian = (Button) findViewById(R.id.new_my_money_btn_tixian);
		mLlTouzi = (LinearLayout) findViewById(R.id.new_my_money_ll_touzi);
		mLlJiekuan = (LinearLayout) findViewById(R.id.new_my_money_ll_jiekuan);
		mLlYouhuijuan = (LinearLayout) findViewById(R.id.new_my_money_ll_youhuijuan);
		mLlBankcard = (LinearLayout) findViewById(R.id.new_my_money_ll_bankcard);
		mLlInvite = (LinearLayout) findViewById(R.id.new_my_money_ll_invite);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_my_money_tv_top:	// 交易记录
			Utils.gotoActivity(this, TransactionRecordsListActivity.class, false, null);
			break;
		case R.id.new_my_money_tv_amount:	// 总资金
			Utils.gotoActivity(this, TotalAssetsActivity.class, false, null);
			break;
		case R.id.new_my_money_btn_chongzhi:	// 充值
			// Recharge checks run in order: pay password first, then real-name status, and only
			// then the card-list request, whose reply picks the recharge screen.
			if (!Utils.isFastDoubleClick()) {
				if (!mPayPswFlag) {
					Utils.alertInfoDialog(NewMyMoneyActivity.this, mHandler, "请先设置支付密码", 999);
				} else if (!"1".equals(mIsAuthFlag)) {
					Utils.alertConfirmDialog(NewMyMoneyActivity.this, mHandler, "充值需要实名认证哦，请先去认证吧", 997, "认证", "取消");
				} else {
					showProgressDialog();
					Business.getRechargeBankCardList(mContext, mHandler, "1");
				}
			}
			break;
		case R.id.new_my_money_btn_tixian:	// 提现
			if (!Utils.isFastDoubleClick()) {
				// The tag is null until a balance reply has set it, which falls into the toast
				// branch. "0.00" parses to 0 and also shows the toast, while "15.3" starts the
				// bank card request.
				String shengyu = (String) mTvYue.getTag();
				if (!TextUtils.isEmpty(shengyu)
						&& !(0 >= Float.parseFloat(shengyu))) {
					showProgressDialog();
					Business.getMyBankCardList(mContext, mHandler, "2");
				}else {
					CustomToast.showToast(mContext, "当前账户无可用余额", 1000);
				}
			}
			break;
		case R.id.new_my_money_ll_touzi:	// 投资
			Utils.gotoActivity(this, MyInvestmentListActivity.class, false, null);
			break;
		case R.id.new_my_money_ll_jiekuan:	// 借款
			Utils.gotoActivity(this, MyBorrowingListActivity.class, false, null);
			break;
		case R.id.new_my_money_ll_youhuijuan:	// 优惠券
				// The coupon entry opens MyWalletActivity.
				Utils.gotoActivity(this, MyWalletActivity.class, false, null);
			break;
		case R.id.new_my_money_ll_bankcard:		// 银行卡管理
			Utils.gotoActivity(this, MyAccountActivity.class, false, null);
			break;
		case R.id.new_my_money_ll_invite:		// 邀请朋友
			CustomToast.showToast(mContext, "功能升级中，敬请期待……", 1000);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes balances and flags after returning from recharge,
		// withdraw or card screens.
		getNetData();
	}
	
	private void getNetData() {
		showProgressDialog();
		Business.getIsAuthUser(mContext, mHandler);	// 判断是否实名认证
		Business.getMyAmountAndBalance(mContext, mHandler); // 获取我的总资产和可用余额
		Business.getAccountNo(mContext, mHandler, Utils.getUserNo(mContext));	// 获取账户号
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here stops the dialog from outliving the activity if it is destroyed while a
		// request is pending.
		progressDialogFinish();
	}

	// 显示加载progress
	private void showProgressDialog() {
		// Closing any open dialog first keeps only one on screen, since the field would otherwise
		// be overwritten while the old dialog stays showing.
		progressDialogFinish();
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
	}

	// 进度条取消
	private void progressDialogFinish() {
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
}
