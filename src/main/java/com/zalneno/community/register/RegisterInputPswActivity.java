/*
 * Registration's final step: the user enters a new password twice and is then logged in and set up
 * locally. onCreate shows a loading dialog and requests share red-bag activity info, whose reply
 * sets isRed and mShareInfoMap. Tapping OK validates the two fields, sends the hashed password to
 * Business.userLogin, and the single Handler then chains the replies. The chain goes: check the
 * login signature, fetch user info, register push settings, post message 999 to wipe and rebuild
 * local data, then show a dialog that leads to 669 (share) or 666 (next screen). All steps run on
 * the handler and share the activity fields mLoginInfoJsonObj, userType, isRed and mShareInfoMap.
 */
package com.zalneno.community.register;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MainFragmentActivity;
import com.zalneno.community.ModifyDefalutRoomActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.JPushUtils;
import com.zalneno.community.common.MD5;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.db.CacheDBAdapter;
import com.zalneno.community.db.CartDBAdapter;
import com.zalneno.community.security.SecurityEncryptingUtils;
import com.zalneno.community.shareredbag.ShareRedBagActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The password fields' text watchers enable OK; its click starts the network chain, which every
 * later step continues through mHandler.
 */
public class RegisterInputPswActivity extends BaseActivity {

	private EditText mEtUp;
	private EditText mEtDown;

	private Button mBtnCLearUp;
	private Button mBtnClearDown;
	private Button mBtnOk;

	private Context mContext;
	private Handler mHandler;

	private ProgressDialog moProgressLoading;
	/**
	 * The login reply with its "sig" key removed, kept so message 999 can save it after the
	 * user-info request returns.
	 */
	private JSONObject mLoginInfoJsonObj;
	// 是否在活动
	private boolean isRed = false;
	// 分享红包活动的信息
	private Map<String, String> mShareInfoMap;
	/**
	 * Set from the user-info map in message 999 and read by messages 666 and 669 to pick the next
	 * screen.
	 */
	private String userType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register_input_psw);

		this.mContext = this;

		initView();

		setListener();

		setHandler();
		showProgressDialog("正在加载...");
		// The reply arrives as GET_REDBAG_SHARE_INFO_SUCCESS or _FAILED, and both dismiss the
		// dialog opened just above.
		Business.shareRedBagInfo(this.mContext, this.mHandler, "1", "", "");

	}

	private void setHandler() {
		this.mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case MsgTypes.USER_LOGIN_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;

				case MsgTypes.USER_LOGIN_SUCCESS:
					// 登录完毕
					mLoginInfoJsonObj = (JSONObject) msg.obj;

					try {
						// remove both returns the signature and strips it from the object, so the
						// signature below covers only the other fields.
						String netSig = (String) mLoginInfoJsonObj.remove("sig");

						Map<String, String> loginInfoMap = new HashMap<String, String>();
						Iterator loIterator = mLoginInfoJsonObj.keys();

						while (loIterator.hasNext()) {
							String lsKey = (String) loIterator.next();
							loginInfoMap.put(lsKey, mLoginInfoJsonObj.getString(lsKey));
						}

						// The key is the uppercase MD5 of the verifyCode extra, the same key
						// passed to Business.userLogin.
						String mySig = SecurityEncryptingUtils.getSig(loginInfoMap,
								MD5.EncoderByMd5(getIntent().getStringExtra("verifyCode")).toUpperCase());

						if (mySig.equals(netSig)) {

							SecurityEncryptingUtils.saveUserLoginInfo(mContext,
									MD5.EncoderByMd5(getIntent().getStringExtra("verifyCode")).toUpperCase(),
									mLoginInfoJsonObj, true);

							// 清除所有的AccessToken，重新登录时，需要重新获取所有AccessToken
							SecurityEncryptingUtils.clearUserAllAccessToken(mContext);

							// The second request sends the plain text of mEtDown, not its hash;
							// its reply comes back as GET_USER_LOGIN_INFO_SUCCESS or _FAILED.
							Business.getUserLoginInfo(mContext, mHandler, getIntent().getStringExtra("mobile"),
									mEtDown.getText().toString());

							Utils.setCfg(mContext, "user_info", "logged", "true");
						} else {
							progressDialogFinish();
							CustomToast.showToast(mContext, "登录失败", 1000);
						}
					} catch (JSONException e) {
						progressDialogFinish();
						CustomToast.showToast(mContext, "登录失败", 1000);
						e.printStackTrace();
					}

					break;
				case MsgTypes.GET_USER_LOGIN_INFO_FAILED:
					Utils.setCfg(mContext, "user_info", "logged", "false");
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);

					break;
				case 999:
					// Tokens are read before cleanAllCfg wipes the configuration, then written
					// back near the end of this case; reversing the order would lose them.
					Map<String, String> tokenMap = SecurityEncryptingUtils.getAllAccessToken(getBaseContext());
					// 清空配置文件
					Utils.cleanAllCfg(mContext);
					// 清空图片显示缓存
					ImageLoader.getInstance().clearDiscCache();
					ImageLoader.getInstance().clearMemoryCache();

					// 清空固定图片
					File loPhotoFile = new File(Consts.SD_CARD_FOLDER_PATH + File.separator + "photo.jpg");
					if (loPhotoFile.exists()) {
						loPhotoFile.delete();
					}

					// 清空持久化数据
					CacheDBAdapter db = new CacheDBAdapter(getBaseContext());
					db.deleteNotice();
					db.deleteNeighbor();

					// The same map posted by the GET_USER_LOGIN_INFO_SUCCESS case.
					Map<String, String> loUserInfo = (Map<String, String>) msg.obj;

					// 更新购物车数据
					CartDBAdapter cartDb = new CartDBAdapter(mContext, null, "");
					// Cart rows stored under the not-logged-in userNo are reassigned to the new
					// account's userNo.
					cartDb.moveDataByUserNo(Utils.getCfg(mContext, "not_login_user_info", "userNo"),
							loUserInfo.get("userNo"));
					cartDb.close();

					// 更新订单
					Business.moveOrderData(mContext, mHandler,
							Utils.getCfg(mContext, "not_login_user_info", "userNo"),
							loUserInfo.get("userNo"));

					// 重置存储需要经常用到的信息
					Map<String, String> map = new HashMap<String, String>();
					// A first, small save of frequently used fields; the full map is saved again
					// below.
					map.put("uuid", loUserInfo.get("uuid"));
					map.put("houseIsOpen", loUserInfo.get("houseIsOpen"));
					map.put("appisforb", "0");
					map.put("relogin", "false");
					Utils.saveUserInfoLocal(mContext, map, false);

					// The plain password and logged flag are added to the server map before its
					// full save.
					loUserInfo.put("plainPwd", mEtDown.getText().toString());
					loUserInfo.put("logged", "true");

					// 保存用户信息
					Utils.saveUserInfoLocal(mContext, loUserInfo, false);

					Utils.setCfg(getBaseContext(), "user_info", "preferential_info", "1");

					// 保存最后一次退出时间
					if (TextUtils.isEmpty(loUserInfo.get("quitTime"))) {
						Utils.setCfg(mContext, "cfg_utils", "LastUserOutTime", "");
					} else {
						Utils.setCfg(mContext, "cfg_utils", "LastUserOutTime", loUserInfo.get("quitTime"));
					}

					// 需要登录的业务接口使用
					SecurityEncryptingUtils.saveUserLoginInfo(mContext,
							MD5.EncoderByMd5(getIntent().getStringExtra("verifyCode")).toUpperCase(),
							mLoginInfoJsonObj, false);

					// 保存网络请求免登录接口需要使用的token信息
					Utils.saveUserInfoLocal(mContext, tokenMap, false);

					progressDialogFinish();

					// 用户类型
					userType = loUserInfo.get("userType");
					// 有红包活动时提供分享
					if (isRed) {
						// The dialog posts 669 or 666 back to this handler, depending on the
						// button pressed; without an activity only 666 can follow.
						Utils.alertConfirmDialog(RegisterInputPswActivity.this, mHandler, "注册成功", "确定", "分享红包",
								669, 666);

					} else {
						Utils.alertInfoDialog(RegisterInputPswActivity.this, mHandler, "注册成功", 666);
					}
					// App第一次登录标识
					Utils.setCfg(mContext, "cfg_utils", "userFirstLoginFlag", "1");
					break;
				case 669:
					// mShareInfoMap is non-null here because 669 is only offered when isRed was
					// set, which also assigned the map.
					mShareInfoMap.put("userType", userType);
					// The share screen is opened with false as the third argument, while message
					// 666 passes true.
					Utils.gotoActivity(RegisterInputPswActivity.this, ShareRedBagActivity.class, false, mShareInfoMap);

					break;

				// 获取用户信息成功
				case MsgTypes.GET_USER_LOGIN_INFO_SUCCESS:
					// The user-info map drives the push setup: its switches are saved, "uuid"
					// becomes the alias and "commNos" the tags.
					Map<String, String> dataMap = (Map<String, String>) msg.obj;
					JPushUtils.saveUserSettingsSwitch(mContext, dataMap);
					JPushUtils.startJPush(mContext);

					String alias = dataMap.get("uuid");
					String tags = dataMap. get("commNos");
					JPushUtils.setAliasAndTags(mContext, alias,
							tags);
					// Local cleanup and saving run as a separate message 999 carrying the same
					// map.
					Message dataMsg = new Message();
					dataMsg.what = 999;
					dataMsg.obj = dataMap;
					mHandler.sendMessage(dataMsg);
					break;
				case MsgTypes.GET_REDBAG_SHARE_INFO_FAILED:
					progressDialogFinish();
					break;
				case 666:
					// Only userType "0" goes to ModifyDefalutRoomActivity with whoOpen "0"; any
					// other value, including null, goes to MainFragmentActivity.
					if ("0".equals(userType)) {
						Map<String, String> sendMap = new HashMap<String, String>();
						sendMap.put("whoOpen", "0");
						Utils.gotoActivity(RegisterInputPswActivity.this, ModifyDefalutRoomActivity.class, true,
								sendMap);
					} else {
						Utils.gotoActivity(RegisterInputPswActivity.this, MainFragmentActivity.class, true, null);
					}
					break;
				case MsgTypes.GET_REDBAG_SHARE_INFO_SUCCESS:
					progressDialogFinish();
					// 得到数据并获得标识，是否要弹出红包提示
					try {
						JSONObject resultObject = (JSONObject) msg.obj;
						// Expected shape is activityRelpy.activityList; a JSONException here
						// leaves isRed false, so registration ends without the share option.
						resultObject = resultObject.getJSONObject("activityRelpy");
						JSONArray dataArray = resultObject.getJSONArray("activityList");
						ArrayList<Map<String, String>> newList = new ArrayList<Map<String, String>>();

						// Each activity object is flattened into a string map through getString.
						for (int i = 0; i < dataArray.length(); i++) {
							Map<String, String> lmItem = new HashMap<String, String>();
							JSONObject loJsonObj = dataArray.getJSONObject(i);
							Iterator loIterator = loJsonObj.keys();

							while (loIterator.hasNext()) {
								String lsKey = (String) loIterator.next();
								String lsValue = loJsonObj.getString(lsKey);
								lmItem.put(lsKey, lsValue);
							}

							newList.add(lmItem);
						}

						// 数据不为空，代表有活动开始
						if (newList != null && newList.size() > 0) {
							isRed = true;
							mShareInfoMap = newList.get(0);
							String imgUrl = mShareInfoMap.get("activityImgUrl");
							// 先下载分享的图片文件
							if (!TextUtils.isEmpty(imgUrl)) {
								// isDownOk starts at "0" before the download; the file name joins
								// actNo and userNo, for example "A1" and "1001" give "A1_1001".
								mShareInfoMap.put("isDownOk", "0");
								mShareInfoMap.put("imageFileName",
										mShareInfoMap.get("actNo") + "_" + Utils.getUserNo(mContext));
								Utils.downloadImgFile(imgUrl, mShareInfoMap.get("actNo") + "_"
										+ Utils.getUserNo(mContext), mContext);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				}
			}

		};

	}

	private void setListener() {
		this.mEtUp.addTextChangedListener(new OnEditUp());
		this.mEtUp.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText editText = (EditText) v;
				// The hint is copied into the tag on focus so the blur branch can restore it.
				if (hasFocus) {
					// 获得焦点
					String hint = editText.getHint().toString();
					// 将hint赋值给tag
					editText.setTag(hint);
					editText.setHint(hint);

					// The clear button shows only while the field is focused and non-empty.
					if (Utils.isStrEmpty(mEtUp.getText().toString())) {
						if (mBtnCLearUp != null) {
							mBtnCLearUp.setVisibility(View.GONE);
						}
					} else {
						if (mBtnCLearUp != null) {
							mBtnCLearUp.setVisibility(View.VISIBLE);
						}
					}
				} else {
					try {
						// 恢复hint的值
						editText.setHint(editText.getTag().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (mBtnCLearUp != null) {
						mBtnCLearUp.setVisibility(View.GONE);
					}
				}
			}
		});

		this.mBtnCLearUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text also fires OnEditUp, which disables OK because the length
				// drops below 6.
				mEtUp.setText("");
				mBtnCLearUp.setVisibility(View.GONE);
			}
		});

		this.mEtDown.addTextChangedListener(new OnEditDown());
		this.mEtDown.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText editText = (EditText) v;
				if (hasFocus) {
					// 获得焦点
					String hint = editText.getHint().toString();
					// 将hint赋值给tag
					editText.setTag(hint);
					editText.setHint(hint);
					if (Utils.isStrEmpty(mEtDown.getText().toString())) {
						if (mBtnClearDown != null) {
							mBtnClearDown.setVisibility(View.GONE);
						}
					} else {
						if (mBtnClearDown != null) {
							mBtnClearDown.setVisibility(View.VISIBLE);
						}
					}
				} else {
					try {
						// 恢复hint的值
						editText.setHint(editText.getTag().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (mBtnClearDown != null) {
						mBtnClearDown.setVisibility(View.GONE);
					}
				}
			}
		});

		this.mBtnClearDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEtDown.setText("");
				mBtnClearDown.setVisibility(View.GONE);
			}
		});

		mBtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isFastDoubleClick filters rapid repeat taps so one tap cannot send two login
				// requests.
				if (Utils.isFastDoubleClick() == false) {

					String pswUp = mEtUp.getText().toString();
					String pswDown = mEtDown.getText().toString();

					// Checks run in order and only the first failure is shown; the length rule is
					// tested on the second field and the letters-or-digits rule on the first, so a
					// mismatch is reported only after both pass.
					if (Utils.isPasswordLength(pswDown)) {
						CustomToast.showToast(mContext, "密码不能超过15位", 1000);
					} else if (Utils.ispsd(pswUp)) {
						Toast.makeText(mContext, "密码不能是纯字母或纯数字", Toast.LENGTH_SHORT).show();
					} else if (!pswUp.equals(pswDown)) {
						CustomToast.showToast(mContext, "两次输入不一致", 1000);

					} else {
						showProgressDialog("正在加载...");

						String mobile = getIntent().getStringExtra("mobile");
						String verifyCode = getIntent().getStringExtra("verifyCode");

						// The password is sent as uppercase MD5 hex; the verify code is hashed the
						// same way and passed separately as the signing key.
						pswDown = MD5.EncoderByMd5(pswDown).toUpperCase();

						Map<String, String> loginMap = new HashMap<>();
						loginMap.put("userAccount", mobile);
						loginMap.put("loginMode", "2");
						loginMap.put("mobile", mobile);
						String requestCode = getIntent().getStringExtra("requestCode");
						// A null or empty requestCode extra is sent as "", and authCode below
						// works the same way.
						loginMap.put("requestCode", Utils.isStrEmpty(requestCode) ? "" : requestCode);

						loginMap.put("userPwd", pswDown);

						String authCode = getIntent().getStringExtra("authCode");
						loginMap.put("authCode", Utils.isStrEmpty(authCode) ? "" : authCode);

						Business.userLogin(mContext, mHandler, loginMap,
								MD5.EncoderByMd5(verifyCode).toUpperCase(), "", "");
					}
				}
			}
		});
	}

	/**
	 * Mirrors OnEditDown: each watcher re-checks both fields, so OK is correct whichever field
	 * changes last.
	 */
	private class OnEditUp implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty text hides the clear button even without focus; non-empty text shows it only
			// while focused.
			if (Utils.isStrEmpty(s)) {
				mBtnCLearUp.setVisibility(View.GONE);
			} else {
				if (mEtUp.hasFocus()) {
					mBtnCLearUp.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			String text = s.toString();
			// Both fields need at least 6 characters; with 6 here and 5 in mEtDown, OK stays gray
			// and disabled.
			if (text.length() > 5) {
				if (mEtDown.getText().toString().length() > 5) {
					mBtnOk.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_register_btn_orange_n_or_p));
					mBtnOk.setEnabled(true);
				} else {
					mBtnOk.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
					mBtnOk.setEnabled(false);
				}
			} else {
				mBtnOk.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
				mBtnOk.setEnabled(false);
			}

		}

	}

	private class OnEditDown implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (Utils.isStrEmpty(s)) {
				mBtnClearDown.setVisibility(View.GONE);
			} else {
				if (mEtDown.hasFocus()) {
					mBtnClearDown.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			String text = s.toString();
			// Same rule seen from the second field: for example 7 here and 6 in mEtUp enables OK
			// with the orange background.
			if (text.length() > 5) {
				if (mEtUp.getText().toString().length() > 5) {
					mBtnOk.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_register_btn_orange_n_or_p));
					mBtnOk.setEnabled(true);
				} else {
					mBtnOk.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
					mBtnOk.setEnabled(false);
				}
			} else {
				mBtnOk.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
				mBtnOk.setEnabled(false);
			}
		}
	}

	/**
	 * Must run before setListener, which dereferences every view found here.
	 */
	private void initView() {
		this.mEtUp = (EditText) findViewById(R.id.register_input_psw_et_up_psw);
		this.mEtDown = (EditText) findViewById(R.id.register_input_psw_et_down_psw);

		this.mBtnCLearUp = (Button) findViewById(R.id.register_input_psw_btn_up_psw_clear);
		this.mBtnClearDown = (Button) findViewById(R.id.register_input_psw_btn_down_psw_clear);

		this.mBtnOk = (Button) findViewById(R.id.register_input_psw_btn_ok);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog still showing when the activity is destroyed.
		progressDialogFinish();
	}

	private void progressDialogFinish() {
		// The reference is cleared only after a dismiss, so repeated calls do nothing once the
		// dialog is gone.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	private void showProgressDialog(String message) {
		// Stores the new dialog, and progressDialogFinish closes only the one held in this field.
		this.moProgressLoading = ProgressDialog.show(this, null, message);
	}

}
