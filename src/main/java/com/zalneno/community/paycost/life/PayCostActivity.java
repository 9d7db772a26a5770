/*
 * Collects a bank card number, an amount, a keypad password and an SMS code, then submits the bill
 * payment started from the query result screen. Bill data arrives as intent extras. The function
 * code decides whether the amount is editable with DebtAmt as its minimum, or fixed and prefilled.
 * Payment takes two requests in order: the verify code reply stores msgUniqID in the "user_info"
 * config, and the pay button reads it back before calling Business.getPayCostResult. The keypad
 * callback fills mInputValue, mDId and mTimeStamp, which are joined into the password argument,
 * and both replies and the resend countdown arrive at mHandler.
 */
package com.zalneno.community.paycost.life;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.fenrevex.keyboard.FenrevexKeyPad;

import java.util.Map;

/**
 * 缴费页面
 */
public class PayCostActivity extends BaseActivity {

	private Context mContext;

	private EditText mEtCardNo;// 银行卡号码
	private EditText mEtMoney;// 缴费金额
	private EditText mEtPsw;// 支付密码
	private EditText mEtVerifyCode;// 验证码
	private TextView mTvTip;// 金额提示
	private TextView mTvShould;// 应缴费金额（计算后）
	private View mViewLine;// 缴费金额提示线
	private Button mBtnOk;// 缴费
	private Button mBtnVerifyCode;// 获取验证码

	/**
	 * These three are set together by the keypad callback and cleared together when the pay button
	 * finds any of them empty. For the request they are joined as value$$$dId$$$timeStamp.
	 */
	private String mInputValue;// 支付密码密文
	private String mDId; //设备id
	private String mTimeStamp;//时间戳

	private Handler mHandler;// 异步通信

	private ProgressDialog moProgressLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_cost);

		mContext = this;

		// setHandler can run after setListener because mHandler is only read inside the click
		// handlers, which run after onCreate returns.
		initView();
		setListener();
		setHandler();
	}

	/**
	 * 异步通信
	 */
	@SuppressLint("HandlerLeak")
	private void setHandler() {
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.FORBID_SEND_VERIFY_CODE_TIP:// 更新倒计时
					// Countdown ticks rewrite the button label. The end message makes the button
					// clickable again, with its normal background and label.
					mBtnVerifyCode.setText((String) msg.obj);
					break;
				case MsgTypes.FORBID_SEND_VERIFY_CODE_END:// 倒计时结束
					mBtnVerifyCode.setClickable(true);
					mBtnVerifyCode.setBackgroundResource(R.drawable.selector_blue_or_deepblue);
					mBtnVerifyCode.setText(getResources().getString(R.string.send_verifycode));
					break;
				case MsgTypes.GET_PAYCOST_VERIFYCODE_SUCCESS:// 验证码获取成功
					progressDialogFinish();

					Map<String, String> vCodeMap = (Map<String, String>) msg.obj;
					if (vCodeMap != null) {
						// The ID is kept in the "user_info" config rather than in a field, and the
						// pay button refuses to pay while it is empty. A null map skips the
						// storing step, but the button is still locked.
						Utils.setCfg(mContext, "user_info", "msgUniqID", vCodeMap.get("msgUniqID"));
					}

					// The button stays unclickable and gray until the countdown sends
					// FORBID_SEND_VERIFY_CODE_END. The countdown is started with 60 and the "have
					// sent" prefix text.
					mBtnVerifyCode.setClickable(false);
					mBtnVerifyCode.setBackgroundResource(R.drawable.bg_gray);

					Utils.startForbitSendVerifyCode(mContext, mHandler, 60, getResources().getString(R.string.have_sent) + " ");
					break;
				case MsgTypes.GET_PAYCOST_VERIFYCODE_FAILED:// 验证码获取失败
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.GET_PAYCOST_SUCCESS:// 缴费成功
					progressDialogFinish();

					Map<String, String> bDMap = (Map<String, String>) msg.obj;// 账单数据
					if (bDMap != null) {
						String status = bDMap.get("orderState");
						// The stored ID is cleared only for orderState "90" or "50", which forces
						// a new code before the next payment; for other states it is kept and can
						// be reused. The detail screen opens with the bill map whatever the state,
						// while a null map leaves the user on this screen with no message.
						if ("90".equals(status) || "50".equals(status)) {
							Utils.setCfg(mContext, "user_info", "msgUniqID", "");// 清除验证码
						}
						Utils.gotoActivity(PayCostActivity.this, PayCostDetailActivity.class, true, bDMap);
					}
					break;
				case MsgTypes.GET_PAYCOST_FAILED:// 缴费失败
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
	 * 添加各控件监听事件
	 */
	private void setListener() {
		// The keypad is set up once for this screen before its touch listener is attached; the
		// arguments are passed as they stand.
		FenrevexKeyPad.getInstance().initKeypad(this, 866, "com.zalneno.community", 2016, true);
		
		// 输入支付密码键盘
		mEtPsw.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the field opens the keypad. Returning true consumes the event, so the
				// EditText's own touch handling does not run.
				FenrevexKeyPad.getInstance().show(0, false, new FenrevexKeyPad.FenrevexKeyPadListener() {
					
					@Override
					public void hadInput(int length) {
						
					}
					
					@Override
					public void dismiss(int length ,String inputValue,boolean isEqualsNewPsw,String dId,String timeStamp)
					{
						// Only a six-character entry is accepted. A shorter one is ignored and any
						// earlier values stay.
						if(length == 6) {
							mEtPsw.setText(inputValue);
							mInputValue = inputValue;
							mDId = dId;
							mTimeStamp = timeStamp;
						}
					}
				});
				return true;
			}
		});

		// 获取验证码
		mBtnVerifyCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same checks as the pay button up to the amount rule: first the card number, then
				// a non-empty amount that parseAmount does not read as zero.
				if (!Utils.isFastDoubleClick()) {
					if (TextUtils.isEmpty(mEtCardNo.getText().toString())) {
						CustomToast.showToast(mContext, "请输入银行卡号码", 1000);
					} else if (TextUtils.isEmpty(mEtMoney.getText().toString())) {
						CustomToast.showToast(mContext, "请输入缴费金额", 1000);
					} else if (0 == parseAmount(mEtMoney.getText().toString())) {
						CustomToast.showToast(mContext, "请输入缴费金额", 1000);
					} else {
						String typeNo = getIntent().getStringExtra("funCode");
						// For these four function codes the amount must be at least DebtAmt. A
						// typed 50 with a DebtAmt of "80.5" gives -30.5 and is refused, while 80.5
						// gives 0 and passes.
						if ("5101000001".equals(typeNo) || "5101000002".equals(typeNo) || "5102000001".equals(typeNo) || "5102000002".equals(typeNo)) {
							if (Double.parseDouble(mEtMoney.getText().toString()) - Double.parseDouble(getIntent().getStringExtra("DebtAmt")) < 0) {
								CustomToast.showToast(mContext, "缴费金额需大于应缴费金额", 1000);
							} else {
								showProgressDialog("正在加载...");
								Business.getPayCostVerifyCode(mContext, mHandler, mEtCardNo.getText().toString(), mEtMoney.getText().toString());
							}
						} else {
							showProgressDialog("正在加载...");
							Business.getPayCostVerifyCode(mContext, mHandler, mEtCardNo.getText().toString(), mEtMoney.getText().toString());
						}
					}
				}
			}
		});

		// 缴费
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					if (TextUtils.isEmpty(mEtCardNo.getText().toString())) {
						CustomToast.showToast(mContext, "请输入银行卡号码", 1000);
					} else if (TextUtils.isEmpty(mEtMoney.getText().toString())) {
						CustomToast.showToast(mContext, "请输入缴费金额", 1000);
					} else if (0 == parseAmount(mEtMoney.getText().toString())) {
						CustomToast.showToast(mContext, "请输入缴费金额", 1000);
					} else {
						String typeNo = getIntent().getStringExtra("funCode");
						// Same amount rule as the verify code button. After it comes the same
						// chain as the other branch: password text, keypad values, a six-character
						// code and a stored msgUniqID.
						if ("5101000001".equals(typeNo) || "5101000002".equals(typeNo) || "5102000001".equals(typeNo) || "5102000002".equals(typeNo)) {// 缴费金额需大于等于应缴费金额
							if (Double.parseDouble(mEtMoney.getText().toString()) - Double.parseDouble(getIntent().getStringExtra("DebtAmt")) < 0) {
								CustomToast.showToast(mContext, "缴费金额需大于应缴费金额", 1000);
							} else {
								if (TextUtils.isEmpty(mEtPsw.getText().toString())) {
									CustomToast.showToast(mContext, "请输入银行卡支付密码", 1000);
								} else if (TextUtils.isEmpty(mInputValue)|| TextUtils.isEmpty(mDId)|| TextUtils.isEmpty(mTimeStamp)) {
									CustomToast.showToast(mContext, "网络异常，请稍后重试", 1000);
										mEtPsw.setText("");
										mInputValue = null;
										mDId = null;
										mTimeStamp = null;
								} else if (6 != mEtVerifyCode.getText().toString().length()) {
									CustomToast.showToast(mContext, "请输入验证码", 1000);
								} else {
									String msgUniqID = Utils.getCfg(mContext, "user_info", "msgUniqID", "");
									// An empty ID means either that no code was fetched, or that
									// it was cleared after a payment that returned orderState "90"
									// or "50".
									if (TextUtils.isEmpty(msgUniqID)) {// 验证码标识无效
										CustomToast.showToast(mContext, "请重新获取验证码", 1000);
									} else {
										showProgressDialog("正在加载...");
										// Most arguments are extras handed on from the query
										// result screen. The amount is sent as typed, and the
										// password as the three keypad values joined with "$$$".
										Business.getPayCostResult(mContext, mHandler, getIntent().getStringExtra("areaNo"), getIntent().getStringExtra("areaName"),
												getIntent().getStringExtra("funCode"), getIntent().getStringExtra("userID"), getIntent().getStringExtra("queryType"),
												mEtCardNo.getText().toString(), mEtMoney.getText().toString(), 
												mInputValue+"$$$"+mDId+"$$$"+mTimeStamp,
												mEtVerifyCode.getText().toString(), msgUniqID,
												getIntent().getStringExtra("address"), getIntent().getStringExtra("UserName"), getIntent().getStringExtra("OrgSerialNo"),
												getIntent().getStringExtra("chargeFeeName"), getIntent().getStringExtra("qfje"), getIntent().getStringExtra("yhje"),
												getIntent().getStringExtra("LateFee"), getIntent().getStringExtra("PeriodTime"), Utils.getUserNo(mContext));
									}
								}
							}
						} else {
							// Other function codes skip the minimum check, since their amount
							// field is prefilled and disabled.
							if (TextUtils.isEmpty(mEtPsw.getText().toString())) {
								CustomToast.showToast(mContext, "请输入银行卡支付密码", 1000);
							} else if (TextUtils.isEmpty(mInputValue) || TextUtils.isEmpty(mDId) || TextUtils.isEmpty(mTimeStamp)) {
								CustomToast.showToast(mContext, "网络异常，请稍后重试", 1000);
									mEtPsw.setText("");
									mInputValue = null;
									mDId = null;
									mTimeStamp = null;
							} else if (6 != mEtVerifyCode.getText().toString().length()) {
								CustomToast.showToast(mContext, "请输入验证码", 1000);
							} else {
								String msgUniqID = Utils.getCfg(mContext, "user_info", "msgUniqID", "");
								if (TextUtils.isEmpty(msgUniqID)) {// 验证码标识无效
									CustomToast.showToast(mContext, "请重新获取验证码", 1000);
								} else {
									showProgressDialog("正在加载...");
									Business.getPayCostResult(mContext, mHandler, getIntent().getStringExtra("areaNo"), getIntent().getStringExtra("areaName"),
											getIntent().getStringExtra("funCode"), getIntent().getStringExtra("userID"), getIntent().getStringExtra("queryType"),
											mEtCardNo.getText().toString(), mEtMoney.getText().toString(),
											mInputValue+"$$$"+mDId+"$$$"+mTimeStamp, 
											mEtVerifyCode.getText().toString(), msgUniqID,
											getIntent().getStringExtra("address"), getIntent().getStringExtra("UserName"), getIntent().getStringExtra("OrgSerialNo"),
											getIntent().getStringExtra("chargeFeeName"), getIntent().getStringExtra("qfje"), getIntent().getStringExtra("yhje"),
											getIntent().getStringExtra("LateFee"), getIntent().getStringExtra("PeriodTime"), Utils.getUserNo(mContext));
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		mEtCardNo = (EditText) findViewById(R.id.pay_cost_et_cardno);
		mEtMoney = (EditText) findViewById(R.id.pay_cost_et_money);
		mEtPsw = (EditText) findViewById(R.id.pay_cost_et_psw);
		mEtVerifyCode = (EditText) findViewById(R.id.pay_cost_et_verify_code);
		mTvTip = (TextView) findViewById(R.id.pay_cost_tv_tip);
		mTvShould = (TextView) findViewById(R.id.pay_cost_tv_should);
		mViewLine = findViewById(R.id.pay_cost_view_money);

		mBtnOk = (Button) findViewById(R.id.pay_cost_btn_ok);
		mBtnVerifyCode = (Button) findViewById(R.id.pay_cost_btn_verify_code);

		// 判断是否是固定金额缴费
		String typeNo = getIntent().getStringExtra("funCode");
		// For the four listed codes the amount starts empty and editable, with the due amount
		// shown below it as the lower bound. Every other code gets a disabled field prefilled from
		// DebtAmt, or from totleRbl for code 5110000002.
		if ("5101000001".equals(typeNo) || "5101000002".equals(typeNo) || "5102000001".equals(typeNo) || "5102000002".equals(typeNo)) {// 任意金额缴费
			mTvTip.setText("请输入缴费金额");
			mEtMoney.setText("");
			mEtMoney.setEnabled(true);
			mViewLine.setVisibility(View.VISIBLE);
			mTvShould.setVisibility(View.VISIBLE);
			mTvShould.setText("应缴费金额 :  ￥ " + getIntent().getStringExtra("DebtAmt") + "元");
		} else {// 固定金额缴费
			mTvTip.setText("应缴费金额");
			if ("5110000002".equals(typeNo)) {
				mEtMoney.setText(getIntent().getStringExtra("totleRbl"));// 应缴总费用
			} else {
				mEtMoney.setText(getIntent().getStringExtra("DebtAmt"));
			}
			mEtMoney.setEnabled(false);
			mViewLine.setVisibility(View.GONE);
			mTvShould.setVisibility(View.GONE);
			mTvShould.setText("");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if the activity closes while a request is still pending.
		progressDialogFinish();
	}

	/**
	 * 关闭等待圈
	 */
	private void progressDialogFinish() {
		// Setting the field to null after dismiss makes repeat calls do nothing, for example a
		// reply followed by onDestroy.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/**
	 * 显示等待圈
	 * 
	 * @param notice 提示内容
	 */
	private void showProgressDialog(String notice) {
		// Each call replaces the stored reference, so only the latest dialog is dismissed by
		// progressDialogFinish.
		moProgressLoading = ProgressDialog.show(this, null, notice);
	}

	/**
	 * 解析金额，无法解析时返回0
	 */
	private double parseAmount(String text) {
		// "12.5" gives 12.5, while text that does not parse, such as "" or "1.2.3", gives 0, so
		// callers treat it like a zero amount.
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
