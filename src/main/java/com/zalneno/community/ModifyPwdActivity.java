/*
 * Changes the signed-in user's password by chaining two server calls on one main-thread Handler. A
 * picture captcha is downloaded at start and on each refresh. The save button validates the old,
 * new and confirm fields and the captcha, then asks Business.userGetOneToken for a one-time token,
 * passing the old password. When the token arrives, the handler immediately submits the new
 * password's MD5 digest through Business.updateUserPwdInfo. One progress dialog therefore spans
 * both requests and closes only on a failure or the final result, and success finishes the
 * activity.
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
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MD5;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends BaseActivity {

	private Button moBtnSavePwd;
	private EditText moEditOldPwd, moEditNewPwd, moEditConfirm, mEtCodeImg;
	private TextView forgetPassword;
	private Context mContext;
	private Handler mHandler;
	private ProgressDialog mProgressLoading;
	private ImageView mIvCodeRefresh, mIvCodeImg, mIvCodeLoading;
	/**
	 * tmpuuid is the id of the captcha on screen and oneToken the token from the last grant; each
	 * is cleared when a new one is requested.
	 */
	private String tmpuuid, oneToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);

		mContext = this;
		setHandler();

		initView();
		setListener();
		getNetData();
	}
	
	private void getNetData() {
		showProgressDialog();
		
		codeRefresh();
	}
	
	@SuppressLint("HandlerLeak")
	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 获取一次性令牌成功，提交新密码
				case MsgTypes.GET_ONE_TOKEN_SUCCESS:
					// No user step sits between the two calls: the token is used right away for
					// the password write.
					oneToken = (String) msg.obj;
					JSONObject lmParams = new JSONObject();
					try {
						// Reads the confirm field at this moment, not the value checked at click
						// time, and sends the upper-cased MD5 digest instead of the plain text.
						lmParams.put("newPsw", MD5.EncoderByMd5(moEditConfirm.getText().toString()).toUpperCase());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// An empty string goes in the SMS-code argument, since this screen collects no
					// SMS code.
					Business.updateUserPwdInfo(mContext, mHandler, oneToken, lmParams, "");
					break;
				// 获取令牌失败
				case MsgTypes.GET_ONE_TOKEN_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				// 修改成功
				case MsgTypes.UPDATE_ONE_TOKEN_USER_INFO_SUCCESS:
					// No result is set, so the caller only sees the activity close.
					progressDialogFinish();
					finish();
					break;
				// 修改失败
				case MsgTypes.UPDATE_ONE_TOKEN_USER_INFO_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				// 图形验证码下载成功
				case MsgTypes.DOWNLOAD_CCODE_FILE_SUCCESS:
					progressDialogFinish();
					mIvCodeRefresh.setEnabled(true);
					mIvCodeLoading.setVisibility(View.GONE);
					mIvCodeImg.setVisibility(View.VISIBLE);
					@SuppressWarnings("unchecked")
					Map<String, String> imageMap = (Map<String, String>) msg.obj;
					ImageLoader.getInstance().displayImage(imageMap.get("localImgPath"), mIvCodeImg);
					tmpuuid = imageMap.get("tmpuuid");
					break;
				// 图形验证码下载失败
				case MsgTypes.DOWNLOAD_CCODE_FILE_FAILED:
					progressDialogFinish();
					mIvCodeRefresh.setEnabled(true);
					mIvCodeLoading.setVisibility(View.GONE);
					mIvCodeImg.setVisibility(View.VISIBLE);
					mIvCodeImg.setImageDrawable(getResources().getDrawable(R.drawable.ll_img_code_fail));
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				default:
					break;
				}
			}
		};
	}
	
	// 图形验证码刷新
	private void codeRefresh() {
		// Nulling tmpuuid blocks the save check until the new image reports its id. The disabled
		// refresh icon prevents overlapping downloads.
		tmpuuid = null;
		mEtCodeImg.setText("");
		
		mIvCodeRefresh.setEnabled(false);
		mIvCodeLoading.setVisibility(View.VISIBLE);
		mIvCodeImg.setVisibility(View.GONE);
		// 下载图形验证码
		Business.downloadCodeImgFile(mContext, mHandler);
	}

	private void setListener() {
		// 刷新图形验证码
		mIvCodeRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 防止双击事件发生
				if (Utils.isFastDoubleClick()) return;
				
				codeRefresh();
			}
		});
		forgetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.gotoActivity(ModifyPwdActivity.this, ForgetPwdActivity.class, false, null);
			}
		});
		moBtnSavePwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 防止双击事件发生
				if (Utils.isFastDoubleClick()) return;
				
				String oldPwd = moEditOldPwd.getText().toString();
				String upStr = moEditNewPwd.getText().toString();
				String downStr = moEditConfirm.getText().toString();

				// 不能为空
				if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(upStr) || TextUtils.isEmpty(downStr)) {
					CustomToast.showToast(mContext, "请输入密码", 1000);
					return;
				}
				// 判断和以前的密码
				if (oldPwd.equals(downStr)) {
					CustomToast.showToast(mContext, "新旧密码相同，请重新输入", 1000);
					return;
				}

				// 两次输入是否一致
				if (!upStr.equals(downStr)) {
					CustomToast.showToast(mContext, "两次输入的密码不一致", 1000);
					return;
				} else {
					// ispsd and isPasswordLength reject on true, while isPasswordValid rejects on
					// false; all three show the same hint.
					if (Utils.ispsd(downStr)) {
						CustomToast.showToast(mContext, R.string.input_pws_hint, 1000);
						return;
					}
					if (Utils.isPasswordLength(downStr)) {
						CustomToast.showToast(mContext, R.string.input_pws_hint, 1000);
						return;
					}
					if (!Utils.isPasswordValid(downStr)) {
						CustomToast.showToast(mContext, R.string.input_pws_hint, 1000);
						return;
					}
				}
				
				String ccode = mEtCodeImg.getText().toString();
				if (ccode.length() < 4 || Utils.isStrEmpty(tmpuuid)) {
					CustomToast.showToast(mContext, "请按照图片输入字母或数字", 1000);
					return;
				}
				
				showProgressDialog();

				JSONObject reqData = new JSONObject();
				try {
					reqData.put("optNo", "oldPwd");
					reqData.put("optType", "w");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The mobile argument is empty, and the account comes from the user_info config
				// entry. The old password is sent along with the captcha id and the converted
				// captcha text, and reqData marks a write of oldPwd.
				Business.userGetOneToken(mContext, mHandler, "", Utils.getCfg(mContext, "user_info", "userAccount"), tmpuuid,
						Utils.setCcode(ccode), reqData, oldPwd);

				// Drops any earlier token; the success case stores the new one before using it.
				oneToken = null;
			}
		});
	}

	private void initView() {
		moEditOldPwd = (EditText) findViewById(R.id.modifypwd_edit_oldpwd);
		moEditNewPwd = (EditText) findViewById(R.id.modifypwd_edit_newpwd);
		moEditConfirm = (EditText) findViewById(R.id.modifypwd_edit_confirm);
		moBtnSavePwd = (Button) findViewById(R.id.modifypwd_btn_savepwd);
		forgetPassword = (TextView) findViewById(R.id.forget_password);
		mIvCodeRefresh = (ImageView) findViewById(R.id.ll_img_code_iv_refresh);
		mIvCodeImg = (ImageView) findViewById(R.id.ll_img_code_iv_img);
		mIvCodeLoading = (ImageView) findViewById(R.id.ll_img_code_iv_loading);
		mEtCodeImg = (EditText) findViewById(R.id.ll_img_code_et_code);

		// The loading view's drawable must be an AnimationDrawable, or this cast fails.
		AnimationDrawable anim = (AnimationDrawable) mIvCodeLoading.getDrawable();
		if(!anim.isRunning()) anim.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}
	
	/**
	 * Dismisses and forgets the dialog only while it is showing; onDestroy also runs this.
	 */
	private void progressDialogFinish() {
		if (null != mProgressLoading && mProgressLoading.isShowing()) {
			mProgressLoading.dismiss();
			mProgressLoading = null;
		}
	}
	
	private void showProgressDialog() {
		mProgressLoading = ProgressDialog.show(ModifyPwdActivity.this, null, "正在加载...");
	}

}
