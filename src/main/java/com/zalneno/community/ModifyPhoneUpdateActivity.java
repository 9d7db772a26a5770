/*
 * Lets a signed-in user replace the account phone number through two server round trips, both
 * answered on one main-thread Handler. On start it shows a progress dialog and downloads a picture
 * captcha, and the handler stores that captcha's tmpuuid. The send-code button checks the number
 * and the captcha text, then asks Business.userGetOneToken for a one-time token; when the token
 * arrives, a 60-second resend lock starts. The save button needs that token and an SMS code, and
 * sends the new number through Business.updateUserPwdInfo. On success the number is saved locally
 * as userAccount and the activity finishes with result code 13.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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
 * 修改手机号
 */
public class ModifyPhoneUpdateActivity extends BaseActivity{
	private Context mContext;
	private Handler mHandler;
	private EditText mEtPhone, mEtCode, mEtCodeImg;
	private Button mBtnCode, mBtnBottom;
	private ImageView mIvCodeRefresh, mIvCodeImg, mIvCodeLoading;
	/**
	 * tmpuuid identifies the captcha on screen and oneToken holds the last granted token. Each is
	 * null while a new one is pending, and the click checks reject the form in that state.
	 */
	private String tmpuuid, oneToken;
	private ProgressDialog mProgressLoading;
	
	/**
	 * Passed to setResult when the number change succeeds, so the calling screen can tell this
	 * outcome apart from a plain back press.
	 */
	private int miResultCode = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phone_update);
		mContext = this;

		// The handler must exist before getNetData runs, because the captcha download is given
		// mHandler to report back to. initView must also come first, since codeRefresh touches the
		// captcha views.
		setHandler();
		initView();
		setListener();
		getNetData();
	}
	
	private void getNetData() {
		showProgressDialog();
		
		codeRefresh();
	}
	
	// 图形验证码刷新
	private void codeRefresh() {
		// Clearing tmpuuid and the typed captcha makes both buttons refuse to submit until the new
		// image's id arrives. The refresh icon stays disabled so a second download cannot overlap
		// this one.
		tmpuuid = null;
		mEtCodeImg.setText("");
		
		mIvCodeRefresh.setEnabled(false);
		mIvCodeLoading.setVisibility(View.VISIBLE);
		mIvCodeImg.setVisibility(View.GONE);
		// 下载图形验证码
		Business.downloadCodeImgFile(mContext, mHandler);
	}

	private void initView() {
		mEtPhone = (EditText) findViewById(R.id.bindphone_et_phone);
		mEtCode = (EditText) findViewById(R.id.bindphone_et_code);
		mBtnCode = (Button) findViewById(R.id.bindphone_btn_code);
		mBtnBottom = (Button) findViewById(R.id.bindphone_btn_save);
		mIvCodeRefresh = (ImageView) findViewById(R.id.ll_img_code_iv_refresh);
		mIvCodeImg = (ImageView) findViewById(R.id.ll_img_code_iv_img);
		mIvCodeLoading = (ImageView) findViewById(R.id.ll_img_code_iv_loading);
		mEtCodeImg = (EditText) findViewById(R.id.ll_img_code_et_code);

		// The layout must give this view an AnimationDrawable, or the cast throws
		// ClassCastException.
		AnimationDrawable anim = (AnimationDrawable) mIvCodeLoading.getDrawable();
		if(!anim.isRunning()) anim.start();
	}

	@SuppressLint("HandlerLeak")
	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 获取一次性令牌成功，验证码已发送
				case MsgTypes.GET_ONE_TOKEN_SUCCESS:
					progressDialogFinish();
					// The label starts at the full 60 seconds. Later, the
					// FORBID_SEND_VERIFY_CODE_TIP case rewrites it from msg.obj and the END case
					// restores and re-enables the button.
					String lsText = "60″";
					mBtnCode.setBackgroundResource(R.drawable.reset_passwords_gray_btn_bg);
					mBtnCode.setClickable(false);
					mBtnCode.setText(lsText + "后\n再次获取");

					// 开始计时器
					Utils.startForbitSendVerifyCode(mContext, mHandler, 60, null);
					CustomToast.showToast(mContext, R.string.invalid_verify_code_succeed, 1000);
					oneToken = (String) msg.obj;
					break;
				// 获取令牌失败
				case MsgTypes.GET_ONE_TOKEN_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				// 倒计时
				case MsgTypes.FORBID_SEND_VERIFY_CODE_TIP:
					mBtnCode.setText((String) msg.obj + "后\n再次获取");
					break;
				// 倒计时结束
				case MsgTypes.FORBID_SEND_VERIFY_CODE_END:
					mBtnCode.setBackgroundResource(R.drawable.selector_blue_or_deepblue);
					mBtnCode.setText(getResources().getString(R.string.send_verifycode));
					mBtnCode.setClickable(true);
					break;
				// 图形验证码下载成功
				case MsgTypes.DOWNLOAD_CCODE_FILE_SUCCESS:
					progressDialogFinish();
					mIvCodeRefresh.setEnabled(true);
					mIvCodeLoading.setVisibility(View.GONE);
					mIvCodeImg.setVisibility(View.VISIBLE);
					@SuppressWarnings("unchecked")
					Map<String, String> imageMap = (Map<String, String>) msg.obj;
					// msg.obj is expected to be a map holding the downloaded image path under
					// localImgPath and the captcha id under tmpuuid.
					ImageLoader.getInstance().displayImage(imageMap.get("localImgPath"), mIvCodeImg);
					tmpuuid = imageMap.get("tmpuuid");
					break;
				// 图形验证码下载失败
				case MsgTypes.DOWNLOAD_CCODE_FILE_FAILED:
					progressDialogFinish();
					mIvCodeRefresh.setEnabled(true);
					mIvCodeLoading.setVisibility(View.GONE);
					mIvCodeImg.setVisibility(View.VISIBLE);
					// The failure image replaces the spinner while tmpuuid stays null, so
					// submission stays blocked until a refresh succeeds.
					mIvCodeImg.setImageDrawable(getResources().getDrawable(R.drawable.ll_img_code_fail));
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				// 修改成功
				case MsgTypes.UPDATE_ONE_TOKEN_USER_INFO_SUCCESS:
					progressDialogFinish();
					
					Toast.makeText(ModifyPhoneUpdateActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					Map<String, String> map = new HashMap<String, String>();
					// Stores the number read from the field at success time as the local account,
					// so later getUserInfoLocal lookups return the new phone.
					map.put("userAccount", mEtPhone.getText().toString());
					Utils.saveUserInfoLocal(ModifyPhoneUpdateActivity.this, map, false);
					setResult(miResultCode, null);
					finish();
					break;
				// 修改失败
				case MsgTypes.UPDATE_ONE_TOKEN_USER_INFO_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				default:
					break;
				}
			}
		};
	}

	private void setListener() {
		// 刷新图形验证码
		mIvCodeRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 防止双击事件发生
				if (Utils.isFastDoubleClick()) return;
				
				codeRefresh();
			}
		});
		// 获取验证码
		mBtnCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 防止双击事件发生
				if (Utils.isFastDoubleClick()) return;
				
				String mobile = mEtPhone.getText().toString();
				if (TextUtils.isEmpty(mobile)) {
					CustomToast.showToast(mContext, "请输入手机号码", 1000);
					return;
				} else {
					if (!Utils.isMobileNO(mobile)) {
						CustomToast.showToast(mContext, "请输入手机号码", 1000);
						return;
					}
				}
				String ccode = mEtCodeImg.getText().toString();
				// Requires at least four captcha characters and a downloaded captcha id; for
				// example, "ab3" is rejected before any request is made.
				if (ccode.length() < 4 || Utils.isStrEmpty(tmpuuid)) {
					CustomToast.showToast(mContext, "请按照图片输入字母或数字", 1000);
					return;
				}
				
				showProgressDialog();

				JSONObject reqData = new JSONObject();
				try {
					reqData.put("optNo", "userMobile");
					reqData.put("optType", "w");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sends the new number, the stored account, the captcha id, Utils.setCcode's form
				// of the typed text and the oldPwd extra from the launching intent. reqData marks
				// a write of the userMobile item.
				Business.userGetOneToken(mContext, mHandler, mobile, Utils.getUserInfoLocal(mContext).get("userAccount"), tmpuuid,
						Utils.setCcode(ccode), reqData, getIntent().getStringExtra("oldPwd"));

				// Drops any earlier token and clears the SMS field, so save stays blocked until
				// the success case stores a fresh token.
				oneToken = null;
				mEtCode.setText("");
			}
		});
		// 保存
		mBtnBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 防止双击事件发生
				if (Utils.isFastDoubleClick()) return;
				
				String mobile = mEtPhone.getText().toString();
				if (TextUtils.isEmpty(mobile)) {
					CustomToast.showToast(mContext, "请输入手机号码", 1000);
					return;
				} else {
					if (!Utils.isMobileNO(mobile)) {
						CustomToast.showToast(mContext, "请输入手机号码", 1000);
						return;
					}
				}
				String ccode = mEtCodeImg.getText().toString();
				if (ccode.length() < 4 || Utils.isStrEmpty(tmpuuid)) {
					CustomToast.showToast(mContext, "请按照图片输入字母或数字", 1000);
					return;
				}
				String code = mEtCode.getText().toString();
				// The SMS code must be at least six characters and a token must be held. Five
				// digits, or a code typed before any token was granted, is rejected.
				if (code.length() < 6 || Utils.isStrEmpty(oneToken)) {
					CustomToast.showToast(mContext, "请输入验证码", 1000);
					return;
				}
				
				showProgressDialog();
				
				JSONObject lmParams = new JSONObject();
				try {
					lmParams.put("newMobile", mobile);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Sends the token, a JSON body carrying only newMobile, and the SMS code; the
				// reply is handled by the UPDATE_ONE_TOKEN_USER_INFO cases.
				Business.updateUserPwdInfo(mContext, mHandler, oneToken, lmParams, code);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}
	
	/**
	 * Only a dialog that is still showing is dismissed and forgotten; onDestroy calls this so no
	 * dialog outlives the activity.
	 */
	private void progressDialogFinish() {
		if (null != mProgressLoading && mProgressLoading.isShowing()) {
			mProgressLoading.dismiss();
			mProgressLoading = null;
		}
	}
	
	private void showProgressDialog() {
		mProgressLoading = ProgressDialog.show(ModifyPhoneUpdateActivity.this, null, "正在加载...");
	}
}
