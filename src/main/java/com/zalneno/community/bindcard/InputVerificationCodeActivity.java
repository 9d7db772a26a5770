/*
 * Runs the last step of adding a bank card. An image captcha gates sending an SMS code to the
 * phone in the "phone" extra, and the SMS code must be checked before the card is added. Every
 * network call goes through Business with mHandler, and handleMessage drives the flow. A
 * downloaded captcha stores its tmpuuid, a sent SMS starts a 60-second countdown that relabels the
 * send button and later re-enables it, and a passed SMS check immediately calls
 * Business.addBankCard with card details from the intent extras. onCreate must create the handler
 * and find the views before getNetData, because the first captcha request uses both.
 */
package com.zalneno.community.bindcard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class InputVerificationCodeActivity extends BaseActivity{
	private EditText mEtCode;
	private Button mBtnGetCode;
	private Button mBtnNext;
	private TextView mTvNoCode;
	private ImageView mIvCodeRefresh;
    private ImageView mIvCodeImg;
    private ImageView mIvCodeLoading;
    private EditText mEtCodeImg;
	
    /**
     * Token paired with the captcha image on screen. It is null while a captcha is loading or
     * after a failed download, and a null token blocks sending the SMS.
     */
    private String tmpuuid;
    
	private Handler mHandler;
	private ProgressDialog moProgressLoading;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card_verification_code);
		mContext = this;
		setHandler();
		initView();
        setListener();
        getNetData();
	}
	
	private void getNetData() {
		// The progress dialog appears only for this first load. Later refreshes show only the
		// spinning loading image.
		showProgressDialog("正在加载...");//获取图片验证码
		codeRefresh();
	}
	
	private void codeRefresh() {
        // The old token and typed text are cleared first, so a code typed for the previous image
        // can't be sent until the new image's token arrives.
        tmpuuid = null;
        mEtCodeImg.setText("");
        mIvCodeRefresh.setEnabled(false);//重新获取图片时设置为不可点击，请求接口结束后，设置可点击
        mIvCodeLoading.setVisibility(View.VISIBLE);
        mIvCodeImg.setVisibility(View.GONE);
        Business.downloadCodeImgFile(mContext, mHandler);
    }
	
	private void setHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case MsgTypes.ADD_BANK_CARD_SUCESS://添加银行卡成功
					progressDialogFinish();
					CustomToast.showToast(InputVerificationCodeActivity.this, "添加成功", 1000);
					finish();
					break;
				case MsgTypes.CHECK_VERIFY_CODE_SUCCESS://校验验证码成功，开始添加银行卡
					// Expects the "type" extra to hold at least two space-separated words. The
					// first two go to addBankCard together with the "num", "name" and "phone"
					// extras. The dialog from the Next button stays up until the add result
					// arrives.
					String[] array = getIntent().getStringExtra("type").split(" ");
					Business.addBankCard(InputVerificationCodeActivity.this, mHandler, 
							getIntent().getStringExtra("num"), array[0], array[1], getIntent().getStringExtra("name"), getIntent().getStringExtra("phone"));
					break;
				case MsgTypes.CHECK_VERIFY_CODE_FAILED://校验验证码失败
					progressDialogFinish();
					CustomToast.showToast(InputVerificationCodeActivity.this, msg.obj.toString(), 1000);
					break;
				case MsgTypes.ADD_BANK_CARD_FAILED://添加银行卡失败
					progressDialogFinish();
					CustomToast.showToast(InputVerificationCodeActivity.this, msg.obj.toString(), 1000);
					break;
				case MsgTypes.FORBID_SEND_VERIFY_CODE_END://有效时间结束
					// The countdown has ended, so the button gets back its orange background and
					// can be tapped again.
					mBtnGetCode.setBackgroundResource(R.drawable.selector_bg_shape_orange_btn);
					mBtnGetCode.setText("获取验证码");
					mBtnGetCode.setClickable(true);
					break;
				case MsgTypes.FORBID_SEND_VERIFY_CODE_TIP://有效时间变换
					// Each countdown tick carries its label text in msg.obj. Setting clickable to
					// false again keeps the button locked until the end message.
					mBtnGetCode.setText(msg.obj.toString());
					mBtnGetCode.setClickable(false);
					break;
				case MsgTypes.SEND_VERIFY_CODE_FAILED://获取短信失败
					progressDialogFinish();
					CustomToast.showToast(InputVerificationCodeActivity.this, msg.obj.toString(), 1000);
					break;
				case MsgTypes.SEND_VERIFY_CODE_SUCCESS://获取验证码成功，开始倒计时
					progressDialogFinish();
					mBtnGetCode.setBackgroundResource(R.drawable.bg_gray);
					// The label shows the full 60 before the first tick arrives: the have_sent
					// text, a space, then 60″. The same 60 is passed as the countdown length.
					String lsText = (InputVerificationCodeActivity.this.getResources()
							.getString(R.string.have_sent)) + " "
							+ 60 + "″";
					mBtnGetCode.setText(lsText);
					
					Utils.startForbitSendVerifyCode(InputVerificationCodeActivity.this, mHandler, 60, null);
					
					mBtnGetCode.setClickable(false);
					Toast.makeText(InputVerificationCodeActivity.this,
							R.string.invalid_verify_code_succeed,
							Toast.LENGTH_LONG).show();
					break;
				case MsgTypes.DOWNLOAD_CCODE_FILE_SUCCESS://成功获取图片验证码
					progressDialogFinish();
					// Re-enables the refresh icon that codeRefresh disabled, so a new download
					// can't start while one is still running.
					mIvCodeRefresh.setEnabled(true);
					mIvCodeLoading.setVisibility(View.GONE);
					mIvCodeImg.setVisibility(View.VISIBLE);
					// msg.obj is a map holding the downloaded image's local path under
					// "localImgPath" and its token under "tmpuuid".
					Map<String,String> imageMap = (Map<String, String>) msg.obj;
					ImageLoader.getInstance().displayImage(imageMap.get("localImgPath"), mIvCodeImg);
					tmpuuid = imageMap.get("tmpuuid");
					break;
				case MsgTypes.DOWNLOAD_CCODE_FILE_FAILED://图片验证码请求失败
					progressDialogFinish();
					mIvCodeRefresh.setEnabled(true);
					mIvCodeLoading.setVisibility(View.GONE);
					mIvCodeImg.setVisibility(View.VISIBLE);
					// tmpuuid stays null from codeRefresh, so sending the SMS stays blocked until
					// a refresh succeeds.
					mIvCodeImg.setImageDrawable(getResources().getDrawable(R.drawable.ll_img_code_fail));
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				}
			}
			
		};
	}

	private void setListener() {
		mIvCodeRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Utils.isFastDoubleClick()) {
					codeRefresh();
				}
			}
		});
		mTvNoCode.setOnTouchListener(new NoCodeOnTuchListener());
		mBtnGetCode.setOnClickListener(new getCodeOnClickListener());
		mBtnNext.setOnClickListener(new nextBtnOnClickListener());
	}

	private void initView() {
		mEtCode = (EditText) findViewById(R.id.add_card_verify_code_et_code);
		mBtnGetCode = (Button) findViewById(R.id.add_card_verify_code_btn_send);
		mBtnNext = (Button) findViewById(R.id.add_card_verify_code_btn_next);
		mTvNoCode = (TextView) findViewById(R.id.add_card_verify_code_tv_nocode);
		
		mIvCodeRefresh = (ImageView) findViewById(R.id.ll_img_code_iv_refresh);
        mIvCodeImg = (ImageView) findViewById(R.id.ll_img_code_iv_img);
        mIvCodeLoading = (ImageView) findViewById(R.id.ll_img_code_iv_loading);
        mEtCodeImg = (EditText) findViewById(R.id.ll_img_code_et_code);
        
		// The loading image's drawable must be an AnimationDrawable or this cast throws. It is
		// started once here and afterwards only shown or hidden.
		AnimationDrawable anim = (AnimationDrawable) mIvCodeLoading.getDrawable();
		if (!anim.isRunning()) {
			anim.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a progress dialog still showing when the screen is destroyed.
		progressDialogFinish();
	}
	
	private void progressDialogFinish() {
		if(moProgressLoading != null && moProgressLoading.isShowing()){
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	private void showProgressDialog(String message) {
		moProgressLoading = ProgressDialog.show(this, null, message);
	}
	
	private class NoCodeOnTuchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Pressing darkens the hint, cancel only restores its colour, and returning true makes
			// this listener consume every event on the view.
			switch (event.getAction()) {
	    		case MotionEvent.ACTION_DOWN:
	    			mTvNoCode.setTextColor(Color.parseColor("#4791c2"));
	                break;
	    		case MotionEvent.ACTION_CANCEL:
	    			mTvNoCode.setTextColor(Color.parseColor("#6db3e2"));
	    			break;
	    		case MotionEvent.ACTION_UP:
	    		// Up and action 4 restore the colour and open the help dialog.
	    		case 4:
	    			mTvNoCode.setTextColor(Color.parseColor("#6db3e2"));
	    			alertInfoDialog();
	        }
			return true;
		}
		
	}
	
	private void alertInfoDialog() {
		AlertDialog loDialog = new AlertDialog.Builder(InputVerificationCodeActivity.this).create();
		loDialog.setView(getLayoutInflater().inflate(R.layout.dialog_no_verification_code, null));
		loDialog.show();
		loDialog.getWindow().setContentView(R.layout.dialog_no_verification_code);
		loDialog.setCancelable(true);
	}
	
	private class getCodeOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String ccode = mEtCodeImg.getText().toString();
			// Both checks run before the double-click throttle, so bad captcha input always gets
			// its toast. For example, three typed characters stop here, and so does any input
			// while the image is still loading and tmpuuid is null.
			if (ccode.length() < 4 || Utils.isStrEmpty(tmpuuid)) {
				CustomToast.showToast(mContext, "请按照图片输入字母或数字", 1000);
				return;
			}
			
			if (Utils.isFastDoubleClick()) {
				return;
			}
			moProgressLoading = ProgressDialog.show(InputVerificationCodeActivity.this, null, "正在发送");
			// The captcha text goes through Utils.setCcode and is sent with the token it belongs
			// to. A failure comes back as SEND_VERIFY_CODE_FAILED, and a success starts the
			// countdown.
			Business.sendVerifyCode(InputVerificationCodeActivity.this, mHandler, 
					getIntent().getStringExtra("phone"), tmpuuid, Utils.setCcode(ccode));
		}
	}
	
	private class nextBtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String code = mEtCode.getText().toString();
			if (TextUtils.isEmpty(code)) {
				CustomToast.showToast(InputVerificationCodeActivity.this, "请填写验证码", 1000);
			}
			else if(code.length() < 6) {
				CustomToast.showToast(InputVerificationCodeActivity.this, "验证码格式不正确", 1000);
			}else if (!Utils.isFastDoubleClick()) {
				// This dialog is dismissed only by CHECK_VERIFY_CODE_FAILED, ADD_BANK_CARD_FAILED
				// or ADD_BANK_CARD_SUCESS, so it covers both the check and the add request.
				moProgressLoading = ProgressDialog.show(InputVerificationCodeActivity.this, null, "正在添加");
				Business.checkVerifyCode(InputVerificationCodeActivity.this, mHandler, 
						getIntent().getStringExtra("phone"), code);
			}
		}
	}
}
