/*
 * Drives password recovery in two steps: an image captcha is downloaded at start, then the phone
 * number plus captcha answer request an SMS code, and finally the phone, captcha, SMS code and
 * token are checked before opening ResetPwdActivity. Each Business call reports back through
 * mHandler, whose cases update the views and store tmpuuid (captcha id) and oneToken, and the
 * click handlers refuse to go on while either is empty. onCreate must build the handler and find
 * the views before getNetData, because codeRefresh touches both.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds state shared between the click handlers and the handler; each network result arrives as a
 * Message on the main thread.
 */
public class ForgetPwdActivity extends BaseActivity {
	//上下文
	private Context mContext;
	//loading
	private ProgressDialog mProgressLoading;
	//消息处理
	private Handler mHandler;
	//第一步获取的number
	private String oneToken;    
	//验证码uuid
    private String tmpuuid;
    //UI控件
	private EditText mEtPhone,mEtCode,mEtCodeImg;
	private Button mBtnCode,mBtnBottom;
	private ImageView mIvCodeImg,mIvCodeLoading,mIvCodeRefresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		mContext = this;
		setHandler();
		initView();
		setListener();
		getNetData();
	}
	
	/**
	  * 描述：初始化网络数据
	  */ 
	private void getNetData(){
		//开启进度条
   		showProgressDialog();
   		//加载验证码
   		codeRefresh();
	}
	
	/**消息处理器**/
	@SuppressLint("HandlerLeak")
	private void setHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Countdown finished: restore the label, clickability and blue background that
				// GET_ONE_TOKEN_SUCCESS took away.
				case MsgTypes.FORBID_SEND_VERIFY_CODE_END://更新按钮状态
					mBtnCode.setText(R.string.send_verifycode);
					mBtnCode.setClickable(true);
					mBtnCode.setBackgroundResource(R.drawable.selector_blue_or_deepblue);
					break;
				case MsgTypes.FORBID_SEND_VERIFY_CODE_TIP://更新按钮文本
					mBtnCode.setText((String)msg.obj + "后\n再次获取");
					break;
				case MsgTypes.GET_ONE_TOKEN_SUCCESS:
					//进度条结束
					progressDialogFinish();
					//因为在规定时间内不能重复获取验证码，这边设置的是60秒
					mBtnCode.setBackgroundResource(R.drawable.reset_passwords_gray_btn_bg);
					mBtnCode.setClickable(false);
					// The 60 here matches the 60 seconds passed to the countdown below, so the
					// first label agrees with the ticks that follow.
					String text = "60″";
					mBtnCode.setText(text + "后\n再次获取");
					//开启倒计时
					Utils.startForbitSendVerifyCode(mContext, mHandler, 60, null);
					//提示
					CustomToast.showToast(mContext, R.string.invalid_verify_code_succeed, 1000);
					//修改本地number
					oneToken = (String) msg.obj ;
					// Storing the token here is what lets the next-step button pass its oneToken
					// check.
					break;
				case MsgTypes.GET_ONE_TOKEN_FAILED:
					//进度条结束
					progressDialogFinish();
					//提示
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.DOWNLOAD_CCODE_FILE_SUCCESS:
					//进度条结束
					progressDialogFinish();
					// Both captcha outcomes re-enable refresh and swap the spinner back for the
					// image, so the user can always retry.
					mIvCodeRefresh.setEnabled(true);
					mIvCodeLoading.setVisibility(View.GONE);
					mIvCodeImg.setVisibility(View.VISIBLE);
					// The success payload carries two keys: localImgPath for display and tmpuuid,
					// which identifies this captcha in later requests.
					Map<String, String> mapImg = (Map<String, String>) msg.obj;
					String localImgPath = mapImg.get("localImgPath");
					ImageLoader.getInstance().displayImage(localImgPath,mIvCodeImg);
					//修改本地验证码uuid
					tmpuuid = mapImg.get("tmpuuid");
					break;
				case MsgTypes.DOWNLOAD_CCODE_FILE_FAILED:
					//进度条结束
					progressDialogFinish();
					mIvCodeRefresh.setEnabled(true);
					mIvCodeLoading.setVisibility(View.GONE);
					mIvCodeImg.setVisibility(View.VISIBLE);
					// On failure tmpuuid stays null (codeRefresh cleared it), so both buttons keep
					// rejecting input until a refresh succeeds.
					Drawable draImgCodeFail = getResources().getDrawable(R.drawable.ll_img_code_fail); 
					mIvCodeImg.setImageDrawable(draImgCodeFail);
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				}
			}
		};
	}
	
	/**加载验证码**/
	private void codeRefresh(){
		// Clearing the id and the typed answer makes a stale answer unusable against the new
		// image.
		tmpuuid = null;
		mEtCodeImg.setText("");
		mIvCodeRefresh.setEnabled(false);
		mIvCodeLoading.setVisibility(View.VISIBLE);
		mIvCodeImg.setVisibility(View.GONE);
		Business.downloadCodeImgFile(mContext, mHandler);
	}
	
	/**
	  * 描述：设置监听
	  */ 
	private void setListener(){
		//刷新按钮事件
		mIvCodeRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The double-click guard keeps rapid taps from starting several downloads at once.
				if (!Utils.isFastDoubleClick()) {
					codeRefresh();
				}
			}
		});
		//获取验证码按钮
		mBtnCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					//判断手机
			        String phoneNum = mEtPhone.getText().toString();
			        if (TextUtils.isEmpty(phoneNum)) {//判断手机号是否为空
			            CustomToast.showToast(mContext, "请输入手机号码", 1000);
			            return;
			        }
			        if (!Utils.isMobileNO(phoneNum)) {//判断手机号是否正确
			            CustomToast.showToast(mContext, "请输入手机号码", 1000);
			            return;
			        }
			        //验证图形码
			        String ccode = mEtCodeImg.getText().toString();
			        // An answer must be at least 4 characters and a captcha id must exist; for
			        // example "ab3" is rejected.
			        if (ccode.length()<4 || Utils.isStrEmpty(tmpuuid)) {
			        	CustomToast.showToast(mContext, "请按照图片输入字母或数字", 1000);
			        	return;
					}
			        //开启进度条
					showProgressDialog();
			        //自定义传参(一些审计信息)
		            JSONObject reqData = new JSONObject();
		            try {
		                reqData.put("optNo", "code");
		                reqData.put("optType", "w");
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
		            // The request result returns as GET_ONE_TOKEN_SUCCESS or GET_ONE_TOKEN_FAILED.
		            Business.userGetOneToken(mContext, mHandler, phoneNum, phoneNum, tmpuuid, Utils.setCcode(ccode), reqData,"");
		            // Resetting the token and SMS field after sending is safe because the handler
		            // runs only after this click returns, so a successful reply sets oneToken
		            // again; until then the next step is blocked.
		            oneToken = null;
		            mEtCode.setText("");
				}
			}
		});
		//下一步按钮
		mBtnBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					//判断手机
			        String phoneNum = mEtPhone.getText().toString();
			        if (TextUtils.isEmpty(phoneNum)) {//判断手机号是否为空
			            CustomToast.showToast(mContext, "请输入手机号码", 1000);
			            return;
			        }
			        if (!Utils.isMobileNO(phoneNum)) {//判断手机号是否正确
			            CustomToast.showToast(mContext, "请输入手机号码", 1000);
			            return;
			        }
			        //验证图形码
			        String ccode = mEtCodeImg.getText().toString();
			        if (ccode.length()<4 || Utils.isStrEmpty(tmpuuid)) {
			        	CustomToast.showToast(mContext, "请按照图片输入字母或数字", 1000);
			        	return;
					}
			        //验证code
			        String code = mEtCode.getText().toString();
			        // The SMS code needs at least 6 characters and a token from a successful send;
			        // a code typed before requesting one is refused.
			        if (code.length()<6 || Utils.isStrEmpty(oneToken)) {
			        	CustomToast.showToast(mContext, "请输入验证码", 1000);
			        	return;
					}
			        //下一步
					Map<String, String> map = new HashMap<String, String>();
					// Only the token and SMS code travel to ResetPwdActivity; the phone number is
					// not passed.
					map.put("oneToken", oneToken);
					map.put("code", code);
					Utils.gotoActivity(ForgetPwdActivity.this, ResetPwdActivity.class, false, map);
				}
			}
		});
	}
	
	/**
	  * 描述：初始化控件
	  */ 
	private void initView(){
		//find
		mEtPhone = (EditText) findViewById(R.id.forget_pwd_et_phone);
		mEtCode = (EditText) findViewById(R.id.forget_pwd_et_code);
		mBtnCode = (Button) findViewById(R.id.forget_pwd_btn_code);
		mBtnBottom = (Button) findViewById(R.id.forget_pwd_btn_bottom);
		//初始化本地手机号
		if (Utils.getIsLogion(mContext)) {
			mEtPhone.setText((CharSequence)Utils.getUserInfoLocal(mContext).get("userAccount"));
			mEtPhone.setEnabled(false);
		}
		//图片验证码
		mIvCodeRefresh = (ImageView) findViewById(R.id.ll_img_code_iv_refresh);
		mIvCodeImg = (ImageView) findViewById(R.id.ll_img_code_iv_img);
		mIvCodeLoading = (ImageView) findViewById(R.id.ll_img_code_iv_loading);
		mEtCodeImg = (EditText) findViewById(R.id.ll_img_code_et_code);
		//启动动画
		AnimationDrawable animLoding = (AnimationDrawable) mIvCodeLoading.getDrawable();
		if (!animLoding.isRunning()) {
			animLoding.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//关闭进度条
		progressDialogFinish();
	}
	
	/**
	 * Dismisses only a dialog that is still showing, and drops the reference so a repeat call does
	 * nothing.
	 */
	private void progressDialogFinish() {
		if (mProgressLoading != null && mProgressLoading.isShowing()) {
			mProgressLoading.dismiss();
			mProgressLoading = null;
		}
	}

	/**
	 * Each call replaces the stored dialog reference with the new one.
	 */
	private void showProgressDialog() {
		mProgressLoading = ProgressDialog.show(ForgetPwdActivity.this, null, "正在加载...");
	}
}
