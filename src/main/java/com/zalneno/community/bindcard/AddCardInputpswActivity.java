/*
 * Asks for the payment password before a new bank card is bound, checks it with the server and, if
 * it is correct, moves on to the card-number screen. onCreate finds the views, attaches listeners
 * and then builds mHandler. The next button shows a progress dialog and hands mHandler to
 * Business.checkPayCode. The handler's success or failure case dismisses that dialog and either
 * opens AddCardOneActivity or shows an error in mTvTip. moProgressLoading is shared by the click
 * handler, mHandler and onDestroy.
 */
package com.zalneno.community.bindcard;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.paypsw.ForgetPaycodeActivity;
import com.zalneno.community.widget.PayCodeInputView;

/**
 * 输入支付密码界面（银行卡绑定）
 */
public class AddCardInputpswActivity extends BaseActivity{
	private PayCodeInputView mPvPsw;
	private TextView mTvTip;
	private Button mBtnNext;
	private TextView mTvForgetPsw;
	
	/**
	 * Built with the default constructor during onCreate, so its messages run on the main thread;
	 * it serves both the password-check result and the back-key confirm dialog.
	 */
	private Handler mHandler;
	private ProgressDialog moProgressLoading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcard_input_paypsw);
		initView();
		setListener();
		setHandler();
	}
	
	private void setHandler() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					//抛到主线程里退出当前界面
					finish();
					break;
				case MsgTypes.CHECK_USERINFO_PAYCODE_SUCCESS://支付密码正确
					progressDialogFinish();
					Utils.gotoActivity(AddCardInputpswActivity.this, AddCardOneActivity.class, true, null);
					break;
				case MsgTypes.CHECK_USERINFO_PAYCODE_FAILED://支付密码错误
					progressDialogFinish();
					mTvTip.setText("密码输入错误");
					mTvTip.setVisibility(View.VISIBLE);
					break;	
				}
			}
		};
	}

	private void setListener() {
		mPvPsw.setOutTextView(mTvTip, null);
		
		// Returning true consumes every touch. Navigation runs only on ACTION_UP.
		mTvForgetPsw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 按下效果
					mTvForgetPsw.setTextColor(Color.parseColor("#e9e9e9"));
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
                    // 恢复未按压之前的效果
					mTvForgetPsw.setTextColor(Color.parseColor("#515151"));
					// Lifting the finger outside the view's bounds only restores the colour; the
					// forgot-password screen opens only for an ACTION_UP inside the text.
					if (event.getAction() == MotionEvent.ACTION_UP
							&& event.getX() >= 0 && event.getX() < v.getWidth()
							&& event.getY() >= 0 && event.getY() < v.getHeight()) {
						Utils.gotoActivity(AddCardInputpswActivity.this, ForgetPaycodeActivity.class, true, null);
					}
					break;
				}
				return true;
			}
		});
		
		mBtnNext.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// When Utils.isFastDoubleClick reports a rapid repeat tap, the click does nothing,
				// so one tap starts at most one check.
				if(!Utils.isFastDoubleClick()){
					String psw = mPvPsw.getCodeText();
					if(TextUtils.isEmpty(psw)){//密码为空
						mTvTip.setText("密码不能为空");
						mTvTip.setVisibility(View.VISIBLE);
					}else if(!Utils.isPasswordValid(psw)){//密码长度不是6位
						mTvTip.setText("密码长度为6位");
						mTvTip.setVisibility(View.VISIBLE);
					}else{//密码格式正确/进行下一步，连接服务器验证密码的正确性
						// 开启进度条
						moProgressLoading = ProgressDialog.show(AddCardInputpswActivity.this, null, "正在核对密码");
						Business.checkPayCode(AddCardInputpswActivity.this, mHandler, Utils.getUserNo(AddCardInputpswActivity.this), psw);
					}
				}
			}
		});
	}
	
	private void initView(){
		mPvPsw = (PayCodeInputView) findViewById(R.id.addcard_inputpsw_pv_psw);
		mTvTip = (TextView) findViewById(R.id.addcard_inputpsw_tv_tip);
		mBtnNext = (Button) findViewById(R.id.addcard_inputpsw_btn_next);
		mTvForgetPsw = (TextView) findViewById(R.id.addcard_inputpsw_tv_forgetpsw);
		mTvForgetPsw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a loading dialog that is still showing when the screen is destroyed, for
		// example when the user leaves during the check.
		progressDialogFinish();
	}
	
	/**
	 * 终止加载等待动画
	 */
	private void progressDialogFinish(){
		// Can run any number of times: after a dismissal the field is nulled, so later calls from
		// the handler or onDestroy do nothing.
		if(moProgressLoading != null && moProgressLoading.isShowing()){
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	/**
	 * 监听back键，弹出是否退出银行卡绑定的确认框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Passes mHandler and -1, the code whose case in handleMessage calls finish(); this
			// method returns false for every key and never calls super.onKeyDown.
			Utils.alertConfirmDialog(this, mHandler, "是否退出银行卡绑定", -1, "是", "否");
		}
		return false;
	}
}
