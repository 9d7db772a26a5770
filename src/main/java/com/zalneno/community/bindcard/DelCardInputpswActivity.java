/*
 * Asks for the user's payment password before deleting a bank card, and deletes the card only
 * after the server accepts that password. Pressing OK checks the input locally, shows a progress
 * dialog and calls Business.checkPayCode with mHandler. The handler's success case then calls
 * Business.deleteBankCard with the card number from the "no" intent extra, so the two requests
 * always run in that order. One progress dialog stays up across both requests and is closed by
 * whichever message ends the chain. The underlined forgot-password link is driven by a raw touch
 * listener, not a click listener.
 */
package com.zalneno.community.bindcard;

import android.app.ProgressDialog;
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

public class DelCardInputpswActivity extends BaseActivity {
	private PayCodeInputView mPvPsw;
	private TextView mTvTip;
	private TextView mTvForgetPsw;
	private Button mBtnOk;
	
	private Handler mHandler;
	private ProgressDialog moProgressLoading;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delcard_input_paypsw);
		initView();
		setListener();
		setHandler();
	}
	
	private void setHandler() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Messages arrive here from the Business calls made with mHandler. A wrong
				// password shows the tip inline, while a failed delete shows the server text as a
				// toast and leaves the screen open for another try.
				switch (msg.what){
				case MsgTypes.DEL_BANK_CARD_FAILED://删除失败
					progressDialogFinish();
					CustomToast.showToast(DelCardInputpswActivity.this, msg.obj.toString(), 1000);
					break;
				case MsgTypes.DEL_BANK_CARD_SUCESS://删除成功
					progressDialogFinish();
					finish();
					break;
				case MsgTypes.CHECK_USERINFO_PAYCODE_FAILED://校验支付密码错误
					progressDialogFinish();
					mTvTip.setText("密码输入错误");
					mTvTip.setVisibility(View.VISIBLE);
					break;
				case MsgTypes.CHECK_USERINFO_PAYCODE_SUCCESS://校验支付密码成功，进行删除操作
					// The progress dialog is not dismissed here, so it stays up through the delete
					// request. The card number comes from the "no" extra, which the launching
					// screen has to supply.
					String cardNum = getIntent().getStringExtra("no");
					Business.deleteBankCard(DelCardInputpswActivity.this, mHandler, cardNum);
					break;
				}
			}
		};
	}

	private void setListener() {
		mPvPsw.setOutTextView(mTvTip, null);
		
		mTvForgetPsw.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so no click listener on this view would
				// fire. The press colour is set on ACTION_DOWN. ACTION_UP, ACTION_CANCEL and
				// action 4 all restore the colour; only ACTION_UP on the link opens the forgot-password screen.
				switch (event.getAction()) {
		    		case MotionEvent.ACTION_DOWN:
		    			mTvForgetPsw.setTextColor(Color.parseColor("#e9e9e9"));
		                break;
		    		case MotionEvent.ACTION_UP:
		    		case MotionEvent.ACTION_CANCEL:
		    		case 4:
		    			mTvForgetPsw.setTextColor(Color.parseColor("#515151"));
		    			// getX and getY are relative to the view, so a finger dragged off the link
		    			// before lifting (for example, released at x = -5) only restores the
		    			// colour.
		    			if (event.getAction() == MotionEvent.ACTION_UP
		    					&& event.getX() >= 0 && event.getX() < v.getWidth()
		    					&& event.getY() >= 0 && event.getY() < v.getHeight()) {
		    				Utils.gotoActivity(DelCardInputpswActivity.this, ForgetPaycodeActivity.class, true, null);
		    			}
		        }
				return true;
			}
		});
		
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isFastDoubleClick throttles taps, so a quick second tap does nothing and does
				// not start a second password check.
				if(!Utils.isFastDoubleClick()){
					String psw = mPvPsw.getCodeText();
					if(TextUtils.isEmpty(psw)){
						mTvTip.setText("密码不能为空");
						mTvTip.setVisibility(View.VISIBLE);
					}else if(!Utils.isPasswordValid(psw)){
						mTvTip.setText("密码长度为6位");
						mTvTip.setVisibility(View.VISIBLE);
					}else{
						moProgressLoading = ProgressDialog.show(DelCardInputpswActivity.this, null, "正在核对密码");
						Business.checkPayCode(DelCardInputpswActivity.this, mHandler, Utils.getUserNo(DelCardInputpswActivity.this), psw);
					}
				}
			}
		});
	}

	private void initView() {
		mPvPsw = (PayCodeInputView) findViewById(R.id.delcard_inputpsw_pv_psw);
		mTvTip = (TextView) findViewById(R.id.delcard_inputpsw_tv_tip);
		mBtnOk = (Button) findViewById(R.id.delcard_inputpsw_btn_ok);
		mTvForgetPsw = (TextView) findViewById(R.id.delcard_inputpsw_tv_forgetpsw);
		mTvForgetPsw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes a progress dialog that is still showing when the screen is destroyed, for example
		// if it is left mid-request.
		progressDialogFinish();
	}
	
	private void progressDialogFinish() {
		// The reference is cleared only after dismissing, so a call with no dialog up, or a second
		// call, does nothing.
		if(moProgressLoading != null && moProgressLoading.isShowing()){
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
}
