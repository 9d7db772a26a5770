/*
 * Collects the extra verification information a registering user must enter, then checks it with
 * the server. The hint comes from the extraInfoName intent extra. Typing enables the next button,
 * and pressing it shows a progress dialog and calls Business.userRegisterCheckOtherInfo with the
 * text and the requestCode extra, which replies to mHandler. On success the handler opens
 * RegisterInputPswActivity with mobile, requestCode, verifyCode and the entered text as authCode.
 * On failure it opens a two-button dialog whose buttons post 888 back to clear the field or 999 to
 * go on to the password screen without authCode.
 */
package com.zalneno.community.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.HashMap;
import java.util.Map;

/***
 * 注册附加验证信息填写Activity
 *
 */
public class RegisterInputExtraInfoActivity extends BaseActivity {
	private Context mContext;
	//输入框
	private EditText mEtExtraInfo;
	//下一步按钮
	private Button mBtnRegisterNext;
	//清除按钮
	private Button mBtnClearExtraInfo;
	
	private ProgressDialog moProgressLoading;     //检查验证码加载进度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_input_extrainfo);
		mContext = this;
		// initView must run before setListener, since the listeners are attached to the views it
		// looks up.
		initView();
		setListener();
		setHandler();
		initViewData();
	}
	
	private void initViewData(){
		String infoName = getIntent().getStringExtra("extraInfoName");
		if(!TextUtils.isEmpty(infoName))mEtExtraInfo.setHint(infoName);
	}
	
	private Handler mHandler;
	private void setHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 999:  //点击‘不再尝试’
					Map<String, String> oo = new HashMap<String, String>();
					oo.put("mobile", getIntent().getStringExtra("mobile"));
					oo.put("requestCode", getIntent().getStringExtra("requestCode"));
					oo.put("verifyCode", getIntent().getStringExtra("verifyCode"));
					// This path forwards the three intent extras but no authCode.
					Utils.gotoActivity(RegisterInputExtraInfoActivity.this, RegisterInputPswActivity.class, false, oo);
					break;
				case 888:  //点击‘继续尝试’
					mEtExtraInfo.setText("");
					break;
				case MsgTypes.USER_REGISTER_CHECK_OTHER_INFO_SUCCESS:  //验证码正确
					progressDialogFinish();
					Map<String, String> o = new HashMap<String, String>();
					o.put("mobile", getIntent().getStringExtra("mobile"));
					o.put("requestCode", getIntent().getStringExtra("requestCode"));
					o.put("verifyCode", getIntent().getStringExtra("verifyCode"));
					o.put("authCode", mEtExtraInfo.getText().toString());
					Utils.gotoActivity(RegisterInputExtraInfoActivity.this, RegisterInputPswActivity.class, false, o); 
					break;
				case MsgTypes.USER_REGISTER_CHECK_OTHER_INFO_FAILED:  //验证码错误
					progressDialogFinish();
					//弹出是否继续尝试提示框
					alertConfirmDialog(RegisterInputExtraInfoActivity.this, mHandler, "该验证信息不正确", 888, 999, "继续尝试", "不再尝试");
					break;
				default:
					break;
				}
			}
		};
	}
	private void setListener(){
		mEtExtraInfo.addTextChangedListener(new OnEditExtraInfo());
		mEtExtraInfo.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText editText = (EditText) v;
				if (hasFocus){
					// The current hint is saved in the view's tag on focus, so it can be put back
					// when focus leaves.
					String hint=editText.getHint().toString();
					editText.setTag(hint);
					editText.setHint(hint);
					// The clear button shows only while the field has focus and holds text.
					if(Utils.isStrEmpty(mEtExtraInfo.getText().toString())==true){
						if(mBtnClearExtraInfo!=null){
							mBtnClearExtraInfo.setVisibility(View.GONE);
						}
					}else{
						if(mBtnClearExtraInfo!=null){
							mBtnClearExtraInfo.setVisibility(View.VISIBLE);
						}
					}
				}else{
					try{
						// If focus is lost before it was ever gained, the tag is null; the
						// resulting exception is caught and printed.
						editText.setHint(editText.getTag().toString());
					}catch (Exception e) {
						e.printStackTrace();
					}
					if(mBtnClearExtraInfo!=null){
						mBtnClearExtraInfo.setVisibility(View.GONE);
					}
				}
			}
		
		});
		mBtnClearExtraInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtExtraInfo.setText("");
				mBtnClearExtraInfo.setVisibility(View.GONE);
			}
		});
		mBtnRegisterNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rapid repeat taps, as judged by Utils.isFastDoubleClick, are ignored, so a
				// second request and a second dialog are not started.
				if (Utils.isFastDoubleClick() == false) {
					showProgressDialog("正在加载...");
					Business.userRegisterCheckOtherInfo(mContext, mHandler, mEtExtraInfo.getText().toString(), getIntent().getStringExtra("requestCode"));
				}
			}
		});
	}
	private class OnEditExtraInfo implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(Utils.isStrEmpty(s)==true){
				mBtnClearExtraInfo.setVisibility(View.GONE);
			}else{
				// Text that changes while the field is unfocused, such as text set by code, leaves
				// the clear button hidden.
				if(mEtExtraInfo.hasFocus()){
					mBtnClearExtraInfo.setVisibility(View.VISIBLE);
				}
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// The next button is enabled, with the orange background, only while the field is
			// non-empty; clearing the field disables it again.
			if (str.length() > 0) {
				mBtnRegisterNext
						.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.selector_register_btn_orange_n_or_p));
				mBtnRegisterNext.setEnabled(true);
			} else {
				mBtnRegisterNext.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.register_gray_btn_bg_n));
				mBtnRegisterNext.setEnabled(false);
			}
		} 
	}
	private void initView(){
		mEtExtraInfo = (EditText)findViewById(R.id.register_extra_et_info);
		mBtnClearExtraInfo = (Button)findViewById(R.id.register_extra_btn_info_clear);
		mBtnRegisterNext = (Button)findViewById(R.id.register_extra_btn_next);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the progress dialog from outliving the activity.
		progressDialogFinish();
	}
	
	/** 关闭进度条对话框 */
	private void progressDialogFinish() {
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			// The field is cleared, so a later call does nothing.
			moProgressLoading = null;
		}
	}
	
	/**
	 * 显示进度条对话框
	 * @param message 进度条信息
	 */
	private void showProgressDialog(String message) {
		// Each call replaces the stored reference, so progressDialogFinish can dismiss only the
		// latest dialog.
		moProgressLoading = ProgressDialog.show(this, null, message);
	}
	
	
	 private Dialog alertConfirmDialog(Activity poActivity, final Handler poHandler, String psText, final int piOkMsg, final int piCancelMsg, String psPositiveName, String psCancelName) {
		 final AlertDialog loDialog = new AlertDialog.Builder(poActivity).create();
		
		 loDialog.setView(poActivity.getLayoutInflater().inflate(R.layout.dialog_info_two_btn, null));
		
		 if (poActivity != null && !poActivity.isFinishing()) {
			 loDialog.show();
		 }
		
		 // The content view is set after show(), replacing the view passed to setView, and the
		 // buttons are looked up only after this. If the activity is finishing, the dialog is not
		 // shown but is still wired up.
		 loDialog.getWindow().setContentView(R.layout.dialog_info_two_btn);
		 // The dialog is not cancelable, so the user must leave through one of the two buttons.
		 loDialog.setCancelable(false);

		 TextView loTextInfo = (TextView) loDialog.findViewById(R.id.dialog_info_text);
		 loTextInfo.setText(psText);
		
		 Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);
		 Button loBtnCancel = (Button) loDialog.findViewById(R.id.dialog_info_btn_cancel);
		
		 // 自定义按钮文本
		 if (!Utils.isStrEmpty(psPositiveName)) {
			 loBtnOk.setText(psPositiveName);
		 }
		
		 if (!Utils.isStrEmpty(psCancelName)) {
			 loBtnCancel.setText(psCancelName);
		 }
	
		 // Each button dismisses the dialog first, then sends its message code to the handler if
		 // one was given.
		 loBtnOk.setOnClickListener(new OnClickListener() {
	
			 @Override
			 public void onClick(View v) {
				 loDialog.dismiss();
				 if (poHandler != null) {
					 Message loMsg = new Message();
					 loMsg.what = piOkMsg;
					 poHandler.sendMessage(loMsg);
				 }
			 }
		 });
		 loBtnCancel.setOnClickListener(new OnClickListener() {
			
			 @Override
			 public void onClick(View v) {
				 loDialog.dismiss();
				 if (poHandler != null) {
					 Message loMsg = new Message();
					 loMsg.what = piCancelMsg;
					 poHandler.sendMessage(loMsg);
				 }
			 }
		 });
		 return loDialog;
	 }
}
