/*
 * Asks for the payment password before a withdrawal and chains two Business requests through one
 * Handler. Next validates the input, shows the progress dialog and sends checkPayCode. A check
 * success starts UserWithdrawalToOneBankCard with the money and no extras of the launching intent,
 * and the dialog stays up meanwhile. A withdrawal success passes the money, typetext and
 * withdrawaltime extras on to WithdrawalResultActivity. Either failure dismisses the dialog and
 * reports the error on this screen.
 */
package com.zalneno.community.finance.mymoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.paypsw.ForgetPaycodeActivity;
import com.zalneno.community.widget.PayCodeInputView;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述: 提现 - 支付密码
 */
public class WithdrawalInputPaypswActivity extends BaseActivity{

	private Context mContext;
	private PayCodeInputView mPvPsw;
	private TextView mTvTip;
	private TextView mTvForgetPsw;
	private Button mBtnNext;
	
	/** 数据加载对话框 */
	private ProgressDialog moProgressLoading;
	/** 接收业务数据句柄 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal_input_paypsw);
		
		mContext = this;
		
		initView();
		setListener();
		setHandler();
	}

	/**
	 * mHandler is read only when Next is tapped, so building it after setListener still gives the
	 * click handler a non-null handler. The same handler receives both the password-check replies
	 * and the withdrawal replies.
	 */
	private void setHandler() {
		mHandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.CHECK_USERINFO_PAYCODE_SUCCESS:
					// 支付密码校验成功, 请求提现
					String money = getIntent().getStringExtra("money");
					String cardNo = getIntent().getStringExtra("no");
					// The dialog from the password check is not dismissed on this path, so it
					// stays visible until a withdrawal success or failure message arrives.
					Business.UserWithdrawalToOneBankCard(mContext, mHandler, money, cardNo);
					
					break;
				case MsgTypes.CHECK_USERINFO_PAYCODE_FAILED:
					// 支付密码校验失败
					progressDialogFinish();
					// A wrong password reuses the same tip view as the input checks, so the user
					// can retype without leaving the screen.
					mTvTip.setText("密码输入错误");
					mTvTip.setVisibility(View.VISIBLE);
					break;
				case MsgTypes.WITHDRAWAL_SUCESS:
					// 提现成功
					progressDialogFinish();
					// The result screen's values come from this screen's own intent extras, not
					// from msg.obj.
					Map<String, String> withdrawalMap = new HashMap<String, String>();
					withdrawalMap.put("money", getIntent().getStringExtra("money"));
					withdrawalMap.put("typetext", getIntent().getStringExtra("typetext"));
					withdrawalMap.put("withdrawaltime", getIntent().getStringExtra("withdrawaltime"));
					Utils.gotoActivity(WithdrawalInputPaypswActivity.this, WithdrawalResultActivity.class, true, withdrawalMap);
					break;
				case MsgTypes.WITHDRAWAL_FAIL:
					// 提现失败
					progressDialogFinish();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
				default:
					break;
				}
			}
		};
	}

	private void setListener() {
		
		mPvPsw.setOutTextView(mTvTip, null);
		/** 忘记密码 */
		mTvForgetPsw.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true below consumes ACTION_DOWN, which keeps the view receiving the UP
				// or CANCEL of the same gesture. Without that, the pressed colour would never be
				// restored.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					// 修改字体颜色
					mTvForgetPsw.setTextColor(Color.parseColor("#e9e9e9"));
					break;
				// Release, cancel and outside all restore the colour; only a release on the link
				// opens the forgot-password screen.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					
					// 恢复字体颜色
					mTvForgetPsw.setTextColor(Color.parseColor("#515151"));
					// 页面跳转
					if(event.getAction() == MotionEvent.ACTION_UP
							&& event.getX() >= 0 && event.getX() < v.getWidth()
							&& event.getY() >= 0 && event.getY() < v.getHeight()){
						// Touch coordinates are local to the view. With a width of 200, a release
						// at x = 250 restores the colour but does not navigate.
						Utils.gotoActivity(WithdrawalInputPaypswActivity.this, ForgetPaycodeActivity.class, true, null);
					}
					break;

				default:
					break;
				}
				
				return true;
			}
		});
		mBtnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 防止快速点击
				if(!Utils.isFastDoubleClick()){
					// An empty value gets the empty-password tip, and a value that
					// Utils.isPasswordValid rejects gets the length tip. Only a value passing both
					// checks reaches the server.
					String psw = mPvPsw.getCodeText();
					// 参数校验
					if(TextUtils.isEmpty(psw)){
						mTvTip.setText("密码不能为空");
						mTvTip.setVisibility(View.VISIBLE);
					}else if(!Utils.isPasswordValid(psw)){
						mTvTip.setText("密码长度为6位");
						mTvTip.setVisibility(View.VISIBLE);
					}else{
						// The dialog is shown before the request so that every reply branch has
						// one to dismiss.
						showProgressDialog();
						// 校验支付密码
						Business.checkPayCode(mContext, mHandler, Utils.getUserNo(mContext), psw);
					}
				}
			}
		});
		
	}

	private void initView() {
		
		mPvPsw = (PayCodeInputView)findViewById(R.id.withdrawal_inputpsw_pv_psw);
		mTvTip = (TextView)findViewById(R.id.withdrawal_inputpsw_tv_tip);
		mBtnNext = (Button)findViewById(R.id.withdrawal_inputpsw_btn_next);
		// 忘记密码
		mTvForgetPsw = (TextView)findViewById(R.id.withdrawal_inputpsw_tv_forgetpsw);
		// Sets the underline flag on the link's paint so the text draws underlined.
		mTvForgetPsw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 进度条关闭
		progressDialogFinish();
	}
	
	/** progressDialog start */
	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(mContext, null, "正在核对密码");
	}

	/** progressDialog finish */
	private void progressDialogFinish() {
		// The guard lets this run from the handler and from onDestroy alike. The field is nulled
		// only after a showing dialog is dismissed.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
}
