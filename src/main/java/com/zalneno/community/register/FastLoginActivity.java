/*
 * Runs the phone-plus-SMS-code login screen. It downloads an image captcha, sends an SMS code once
 * the phone number and captcha text pass checks, then logs in with the uppercase MD5 of that code.
 * Every network result arrives as a message to the single Handler built in setHandler, which
 * updates the UI and chains the login steps. USER_LOGIN_SUCCESS verifies the reply's signature and
 * calls Business.fastLogin, GET_USER_LOGIN_INFO_SUCCESS sets up push and posts message 999, and
 * 999 stores the user data and moves on to the next screen. Two text watchers enable the login
 * button only while a phone number and a code longer than five characters are entered.
 */
package com.zalneno.community.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MainFragmentActivity;
import com.zalneno.community.ModifyDefalutRoomActivity;
import com.zalneno.community.MyApplication;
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
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FastLoginActivity extends BaseActivity {
	
	private Context mContext;
	private ImageView mIvHead;
	private ImageView mIvLoginLoading;
	private EditText mEtLoginPhone;
	private EditText mEtVerifyCode;
	private EditText mEtCodeImg;
	private Button mBtnClearLoginPhone;
	private Button mBtnClearVerifyCode;
	private Button mBtnVerifyCode;
	private Button mBtnLogin;
	private TextView mTvGotoRegister; // 注册
	private TextView mTvGotoLogin; // 登录
	
	/**
	 * Receives every network callback started from this screen; all UI changes in the login flow
	 * happen in its handleMessage.
	 */
	private Handler mHandler;
	private DisplayImageOptions mOptions;
	
	private ImageView mIvCodeRefresh; // 刷新
	private ImageView mIvCodeImg; // 显示图片
	private ImageView mIvCodeLoading; // 加载中
	/**
	 * Server id paired with the captcha image now shown. It is null while a new image downloads,
	 * and the send-code button refuses to act while it is null.
	 */
	private String tmpuuid;
	/**
	 * Login reply kept from USER_LOGIN_SUCCESS with its "sig" entry removed; message 999 saves it
	 * again, so it must be set before that message runs.
	 */
	private JSONObject mLoginInfoJsonObj; // 登录信息
	
	/**
	 * The single progress dialog tracked here; progressDialogFinish dismisses it and clears the
	 * reference.
	 */
	private ProgressDialog moProgressLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_login);
		mContext = this;
		
		// The handler must exist before the listeners and getNetData pass it to network calls, and
		// views must be found before setListener uses them. initViewData runs after setListener,
		// so filling in the saved account fires OnEditUsername, which sets the head image and the
		// login button state.
		setHandler();
		initView();
		setListener();
		initViewData();
		getNetData();
	}
	
	private void getNetData(){
		// Either captcha result case in the handler closes this dialog.
		showProgressDialog("正在加载...");
		codeRefresh();
	}
	
	private void codeRefresh(){
		// Clearing tmpuuid and the typed captcha means text typed for the old image can't be sent
		// with a new one. Refresh stays disabled until a download result arrives.
		tmpuuid = null;
		mEtCodeImg.setText("");
		mIvCodeRefresh.setEnabled(false);
		mIvCodeLoading.setVisibility(View.VISIBLE);
		mIvCodeImg.setVisibility(View.GONE);
		Business.downloadCodeImgFile(mContext, mHandler);
	}
	
	private void initViewData(){
		Map<String, String> lmUserInfo = Utils.getUserInfoLocal(mContext);
		String lsAccount = lmUserInfo.get("userAccount");
		String lsPhotoUrl = lmUserInfo.get("userImg");
		// Prefills only when an account was saved. An empty photo URL falls back to the default
		// head through mOptions.
		if(!TextUtils.isEmpty(lsAccount)){
			mEtLoginPhone.setText(lsAccount);
			ImageLoader.getInstance().displayImage(lsPhotoUrl, mIvHead, mOptions);
		}
	}
	
	private void setHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Starts the 60-second lockout: the button turns gray, shows the have-sent text
				// with 60, and stops taking clicks. The FORBID_SEND_VERIFY_CODE_TIP and _END cases
				// below update and then restore it.
				case MsgTypes.SEND_VERIFY_CODE_SUCCESS: //发送验证码成功
					progressDialogFinish();
					mBtnVerifyCode.setBackgroundResource(R.drawable.register_big_gray_btn_bg);
					String lsText = getResources().getString(R.string.have_sent) + " " + 60 + "″";
					mBtnVerifyCode.setText(lsText);
					Utils.startForbitSendVerifyCode(mContext, mHandler, 60, null);
					mBtnVerifyCode.setClickable(false);
					Toast toast = Toast.makeText(mContext,R.string.invalid_verify_code_succeed, Toast.LENGTH_LONG);
					toast.show();
					break;
				case MsgTypes.SEND_VERIFY_CODE_FAILED: //发送验证码失败
					progressDialogFinish();
					// msg.obj must carry the error text here, because toString is called on it.
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
				case MsgTypes.USER_LOGIN_FAILED://登录失败
					mIvLoginLoading.clearAnimation();
					mIvLoginLoading.setVisibility(View.GONE);
					setLoginViewEnabled(true);
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;	
				case MsgTypes.GET_USER_LOGIN_INFO_SUCCESS: //登录成功
					// The server's user fields arrive as a string map, and case 999 reuses the
					// same map.
					Map<String, String> dataMap = (Map<String, String>)msg.obj;
					JPushUtils.saveUserSettingsSwitch(mContext, dataMap);
					JPushUtils.startJPush(mContext);
					String alias = dataMap.get("uuid");
					String tags = dataMap.get("commNos");
					JPushUtils.setAliasAndTags(mContext, alias, tags);
					// Posting the map as message 999 queues the saving and navigation behind this
					// message, so the push setup above is done first.
					Message dataMsg = new Message();
					dataMsg.what = 999;
					dataMsg.obj = dataMap;
					mHandler.sendMessage(dataMsg);
					break;
				case MsgTypes.GET_USER_LOGIN_INFO_FAILED: //登录失败
					Utils.setCfg(mContext, "user_info", "logged", "false");
					mIvLoginLoading.clearAnimation();
					mIvLoginLoading.setVisibility(View.GONE);
					setLoginViewEnabled(true);
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;	
				case MsgTypes.USER_LOGIN_SUCCESS: //登录信息
					// Signature check: the server's "sig" is taken out of the reply, and every
					// remaining key is copied as a string into a map. getSig signs that map with
					// the uppercase MD5 of the typed SMS code as key. If the code box was edited
					// after tapping login, the key differs, the signatures don't match and the
					// login is rejected.
					try{
						mLoginInfoJsonObj = (JSONObject)msg.obj;
						String netSig = (String)mLoginInfoJsonObj.remove("sig");
						Map<String, String> loginInfoMap = new HashMap<String, String>();
						Iterator<String> loIterator = mLoginInfoJsonObj.keys();
						while(loIterator.hasNext()){
							String lsKey = loIterator.next();
							loginInfoMap.put(lsKey, mLoginInfoJsonObj.getString(lsKey));
						}
						String mySig = SecurityEncryptingUtils.getSig(loginInfoMap, MD5.EncoderByMd5(mEtVerifyCode.getText().toString()).toUpperCase());
						if(mySig.equals(netSig)){
							// The reply is stored with flag true here and again with false in case
							// 999. Stored access tokens are cleared before the fastLogin request
							// is made.
							SecurityEncryptingUtils.saveUserLoginInfo(mContext, MD5.EncoderByMd5(mEtVerifyCode.getText().toString()).toUpperCase(), mLoginInfoJsonObj, true);
							SecurityEncryptingUtils.clearUserAllAccessToken(mContext);
							Business.fastLogin(mContext, mHandler, mEtLoginPhone.getText().toString(), mEtVerifyCode.getText().toString());
							// The user is marked as logged in as soon as the request starts;
							// GET_USER_LOGIN_INFO_FAILED sets this back to "false".
							Utils.setCfg(mContext, "user_info", "logged", "true");
						}else{
							mIvLoginLoading.clearAnimation();
							mIvLoginLoading.setVisibility(View.GONE);
							setLoginViewEnabled(true);
							CustomToast.showToast(mContext, "登录失败", 1000);
						}
					}catch(JSONException ex){
						mIvLoginLoading.clearAnimation();
						mIvLoginLoading.setVisibility(View.GONE);
						setLoginViewEnabled(true);
						CustomToast.showToast(mContext, "登录失败", 1000);
						ex.printStackTrace();
					}
					break;
				case MsgTypes.FORBID_SEND_VERIFY_CODE_TIP:// 倒计时
					// msg.obj holds the countdown text to show.
					mBtnVerifyCode.setText(msg.obj.toString());
					mBtnVerifyCode.setClickable(false);
					break;
				
				case MsgTypes.FORBID_SEND_VERIFY_CODE_END: //时间到
					mBtnVerifyCode.setBackgroundResource(R.drawable.selector_register_btn_blue_n_or_p);
					mBtnVerifyCode.setText("发送验证码");
					mBtnVerifyCode.setClickable(true);
					break;
				// Shows the downloaded local file and records its tmpuuid, which lets a code be
				// sent again.
				case MsgTypes.DOWNLOAD_CCODE_FILE_SUCCESS: //获取图验
					progressDialogFinish();
					mIvCodeRefresh.setEnabled(true);
					mIvCodeLoading.setVisibility(View.GONE);
					mIvCodeImg.setVisibility(View.VISIBLE);
					Map<String, String> imageMap = (Map<String, String>)msg.obj;
					ImageLoader.getInstance().displayImage(imageMap.get("localImgPath"), mIvCodeImg);
					tmpuuid = imageMap.get("tmpuuid");
					break;
				// tmpuuid stays null on failure, so sending a code is blocked until a refresh
				// succeeds.
				case MsgTypes.DOWNLOAD_CCODE_FILE_FAILED: //获取图验失败
					progressDialogFinish();
					mIvCodeRefresh.setEnabled(true);
					mIvCodeLoading.setVisibility(View.GONE);
					mIvCodeImg.setVisibility(View.VISIBLE);
					mIvCodeImg.setImageDrawable(getResources().getDrawable(R.drawable.ll_img_code_fail));
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				case 999: // 记录信息成功
					mIvLoginLoading.clearAnimation();
					mIvLoginLoading.setVisibility(View.GONE);
					// Access tokens are read before the possible cleanAllCfg below and written
					// back near the end of this case, so they outlive that wipe.
					Map<String, String> lstest = SecurityEncryptingUtils.getAllAccessToken(getBaseContext());
					Map<String, String> loOldInfo = Utils.getUserInfoLocal(mContext);
					String lsOldAccount = loOldInfo.get("userAccount");
					// A different saved account means the local config, image caches and saved
					// photo.jpg are wiped. If no account was saved, or it is the same one, they
					// are kept.
					if (!Utils.isStrEmpty(lsOldAccount)
							&& !lsOldAccount.equals(mEtLoginPhone.getText().toString())) {
						Utils.cleanAllCfg(mContext);
						ImageLoader.getInstance().clearDiscCache();
						ImageLoader.getInstance().clearMemoryCache();
						File loPhotoFile = new File(Consts.SD_CARD_FOLDER_PATH + File.separator + "photo.jpg");
						if(loPhotoFile.exists()){
							loPhotoFile.delete();
						}
					}
					// Cached notice and neighbor rows are dropped on every successful login.
					CacheDBAdapter db = new CacheDBAdapter(getBaseContext());
					db.deleteNotice();
					db.deleteNeighbor();
					Map<String, String> loUserInfo = (Map<String, String>)msg.obj;
					// Cart and order data saved under the not-logged-in userNo are moved to the
					// userNo that just logged in.
					CartDBAdapter cartDb = new CartDBAdapter(mContext, null, "");
					cartDb.moveDataByUserNo(Utils.getCfg(mContext, "not_login_user_info", "userNo"), loUserInfo.get("userNo"));
					cartDb.close();
					Business.moveOrderData(mContext, mHandler, Utils.getCfg(mContext, "not_login_user_info", "userNo"), loUserInfo.get("userNo"));
					// uuid, houseIsOpen and fixed flags are saved first. Then the full server map
					// is saved with plainPwd blanked and logged set to "true".
					Map<String, String> map = new HashMap<String, String>();
					map.put("uuid", loUserInfo.get("uuid"));
					map.put("houseIsOpen", loUserInfo.get("houseIsOpen"));
					map.put("appisforb", "0");
					map.put("relogin", "false");
					Utils.saveUserInfoLocal(mContext, map, false);
					loUserInfo.put("plainPwd", "");
					loUserInfo.put("logged", "true");
					Utils.saveUserInfoLocal(mContext, loUserInfo, false);
					Utils.setCfg(getBaseContext(), "user_info", "preferential_info", "1");
					String lastQiutTime = loUserInfo.get("quitTime");
					// An empty quitTime clears LastUserOutTime instead of leaving the earlier
					// value.
					if (TextUtils.isEmpty(lastQiutTime)) {
						Utils.setCfg(mContext, "cfg_utils", "LastUserOutTime", "");
					} else {
						Utils.setCfg(mContext, "cfg_utils", "LastUserOutTime", loUserInfo.get("quitTime"));
					}
					
					SecurityEncryptingUtils.saveUserLoginInfo(mContext, MD5.EncoderByMd5(mEtVerifyCode.getText().toString()).toUpperCase(), mLoginInfoJsonObj, false);
					Utils.saveUserInfoLocal(mContext, lstest, false);
					// userType "0" opens ModifyDefalutRoomActivity with whoOpen "0". Any other
					// value, or none, opens the main screen.
					if ("0".equals(loUserInfo.get("userType"))) {
						Map<String, String> sendMap = new HashMap<String, String>();
						sendMap.put("whoOpen", "0");
						Utils.gotoActivity(FastLoginActivity.this, ModifyDefalutRoomActivity.class, true, sendMap);
					} else {
						Utils.gotoActivity(FastLoginActivity.this, MainFragmentActivity.class, true, null);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void setListener(){
		mIvCodeRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps that come too quickly after the last one, so one tap can't start
				// two downloads.
				if(Utils.isFastDoubleClick()) {
					return;
				}
				codeRefresh();
			}
		});
		mEtLoginPhone.addTextChangedListener(new OnEditUsername());
		mEtLoginPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus the hint is stored in the view's tag, and on blur it is restored from
				// there. The try covers a blur that comes before any tag is set. The clear button
				// shows only while the field has focus and is not empty.
				EditText _v = (EditText) v;
				if (hasFocus) {
					String hint = _v.getHint().toString();
					_v.setTag(hint);
					_v.setHint(hint);

					if (Utils.isStrEmpty(mEtLoginPhone.getText().toString())) {
						if (mBtnClearLoginPhone != null) {
							mBtnClearLoginPhone.setVisibility(View.GONE);
						}
					} else {
						if (mBtnClearLoginPhone != null) {
							mBtnClearLoginPhone.setVisibility(View.VISIBLE);
						}
					}
				} else {
					try {
						_v.setHint(_v.getTag().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (mBtnClearLoginPhone != null) {
						mBtnClearLoginPhone.setVisibility(View.GONE);
					}
				}
			}
		});
		
		mBtnClearLoginPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEtLoginPhone.setText("");
				mBtnClearLoginPhone.setVisibility(View.GONE);
			}
		});
		mEtVerifyCode.addTextChangedListener(new OnEditVerifyCode());
		// Same focus handling as the phone field, applied to the SMS code field and its clear
		// button.
		mEtVerifyCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText _v = (EditText) v;
				if (hasFocus) {
					String hint = _v.getHint().toString();
					_v.setTag(hint);
					_v.setHint(hint);

					if (Utils.isStrEmpty(mEtVerifyCode.getText().toString())) {
						if (mBtnClearVerifyCode != null) {
							mBtnClearVerifyCode.setVisibility(View.GONE);
						}
					} else {
						if (mBtnClearVerifyCode != null) {
							mBtnClearVerifyCode.setVisibility(View.VISIBLE);
						}
					}
				} else {
					try {
						_v.setHint(_v.getTag().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (mBtnClearVerifyCode != null) {
						mBtnClearVerifyCode.setVisibility(View.GONE);
					}
				}
			}
		});
		
		mBtnClearVerifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtVerifyCode.setText("");
				mBtnClearVerifyCode.setVisibility(View.GONE);
			}
		});
		
		mTvGotoRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> sendMap = new HashMap<String, String>();
				sendMap.put("who", "register");
				Utils.gotoActivity(FastLoginActivity.this, RegisterAndLoginActivity.class, false, sendMap);
			}
		});
		
		mTvGotoLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.gotoActivity(FastLoginActivity.this, RegisterAndLoginActivity.class, false, null);
			}
		});
		
		mBtnVerifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isFastDoubleClick()) {
					return;
				}
				// Send-code checks in order: a phone is entered, it passes Utils.isMobileNO, the
				// captcha text has at least 4 characters, and a captcha tmpuuid is loaded. For
				// example, "ab3" fails on length, and "ab3d" passes only once an image has
				// downloaded.
				String phone = mEtLoginPhone.getText().toString();
				if(TextUtils.isEmpty(phone)) {
					CustomToast.showToast(mContext, "请输入手机号", 1000);
					return;
				}

				if (!Utils.isMobileNO(phone)) {
					CustomToast.showToast(mContext, "请输入手机号", 1000);
					return;
				}
				String ccode = mEtCodeImg.getText().toString();
				if(ccode.length() < 4 || Utils.isStrEmpty(tmpuuid)){
					CustomToast.showToast(mContext, "请按照图片输入字母或数字", 1000);
					return;
				}
				
				showProgressDialog("正在发送...");
				// The result comes back as SEND_VERIFY_CODE_SUCCESS or SEND_VERIFY_CODE_FAILED,
				// and both close the dialog.
				Business.fastLoginSendVerifyCode(mContext, mHandler, phone, tmpuuid, Utils.setCcode(ccode));
			}
		});
		
		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isFastDoubleClick()) {
					return;
				}
				// Locks the buttons and spins the loader. Each failure case in the handler unlocks
				// them with setLoginViewEnabled(true), and success leaves the screen.
				setLoginViewEnabled(false);
				mIvLoginLoading.setVisibility(View.VISIBLE);
				Animation totate = AnimationUtils.loadAnimation(mContext, R.anim.rotate_1);
				totate.setInterpolator(new LinearInterpolator());
				mIvLoginLoading.startAnimation(totate);
				String mobile = mEtLoginPhone.getText().toString();
				String verifyNo = mEtVerifyCode.getText().toString();
				// loginMode "3", channelType "0" and accountType "1" are sent as fixed values. The
				// password argument is the uppercase MD5 of the SMS code, the same value later
				// used as the signature key.
				Map<String, String> loginMap = new HashMap<String, String>();
				loginMap.put("userAccount", mobile);
				loginMap.put("loginMode", "3");
				loginMap.put("mobile", mobile);
				loginMap.put("channelType", "0");
				loginMap.put("accountType", String.valueOf(1));
				Business.userLogin(mContext, mHandler, loginMap, MD5.EncoderByMd5(verifyNo).toUpperCase(), "", "");
			}
		});
	}
	
	/**
	 * Toggles every control that could start another request or leave the screen while a login is
	 * in flight.
	 */
	private void setLoginViewEnabled(boolean flag){
		mBtnLogin.setEnabled(flag);
		mBtnVerifyCode.setEnabled(flag);
		mTvGotoRegister.setEnabled(flag);
		mTvGotoLogin.setEnabled(flag);
	}
	
	private void initView(){
		mIvHead = (ImageView)findViewById(R.id.fast_login_iv_headimg);
		mIvLoginLoading = (ImageView)findViewById(R.id.fast_login_iv_login_loading);
		mEtLoginPhone = (EditText)findViewById(R.id.fast_login_et_loginphone);
		mEtVerifyCode = (EditText)findViewById(R.id.fast_login_et_yanzheng_code);
		
		mBtnClearLoginPhone = (Button)findViewById(R.id.fast_login_btn_loginphone_clear);
		mBtnClearVerifyCode = (Button)findViewById(R.id.fast_login_btn_yanzheng_code_clear);
		mBtnVerifyCode = (Button)findViewById(R.id.fast_login_btn_yanzheng_code);
		mBtnLogin = (Button)findViewById(R.id.fast_login_btn_login);
		
		mTvGotoRegister = (TextView)findViewById(R.id.fast_login_tv_gotoregister);
		mTvGotoRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTvGotoLogin = (TextView)findViewById(R.id.fast_login_tv_gotologin);
		// Shows the saved head photo cropped round, with the default head while loading, for an
		// empty URL or on failure, and caches it in memory and on disc.
		mOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.register_default_head)
		.showImageOnLoading(R.drawable.register_default_head)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageOnFail(R.drawable.register_default_head).bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheInMemory(true).displayer(new CircleBitmapDisplayer()).cacheOnDisc(true).build();
		
		mIvCodeRefresh = (ImageView)findViewById(R.id.ll_img_code_iv_refresh);
		mIvCodeImg = (ImageView)findViewById(R.id.ll_img_code_iv_img);
		mIvCodeLoading = (ImageView)findViewById(R.id.ll_img_code_iv_loading);
		mEtCodeImg = (EditText)findViewById(R.id.ll_img_code_et_code);
		// The loading view's drawable must be an AnimationDrawable set in the layout, or this cast
		// throws. It is started once here, and the view is only shown or hidden afterwards.
		AnimationDrawable anim = (AnimationDrawable) mIvCodeLoading.getDrawable();
		if(!anim.isRunning()){
			anim.start();
		}
	}
	
	/**
	 * Reacts to edits of the phone field: it toggles the clear button and keeps the head image and
	 * login button in step with the text.
	 */
	private class OnEditUsername implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (Utils.isStrEmpty(s)) {
				mBtnClearLoginPhone.setVisibility(View.GONE);
			} else {
				// The clear button appears only while this field has focus, which matches the
				// focus listener.
				if (mEtLoginPhone.hasFocus()) {
					mBtnClearLoginPhone.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * A non-empty number equal to the saved account shows the saved photo, and any other
		 * number shows the default one. The login button is enabled only if the SMS code is also
		 * longer than 5 characters. For example, a phone of "1" with code "123456" (6 characters)
		 * enables it, but with code "12345" it does not.
		 */
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			if (str.length() > 0) {
				Map<String, String> lmUserInfo = Utils.getUserInfoLocal(mContext);
				String lsPhotoUrl = lmUserInfo.get("userImg");
				String lsAccount = lmUserInfo.get("userAccount");
				if (str.equals(lsAccount)) {
					ImageLoader.getInstance().displayImage(lsPhotoUrl, mIvHead, mOptions);
				} else {
					mIvHead.setImageDrawable(getResources().getDrawable(R.drawable.default_login_photo_qlyh_1));
				}
				String lsYZM = mEtVerifyCode.getText().toString();
				if (lsYZM.length() > 5) {
					mBtnLogin.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selector_register_btn_orange_n_or_p));
					mBtnLogin.setEnabled(true);
				} else {
					mBtnLogin.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.register_gray_btn_bg_n));
					mBtnLogin.setEnabled(false);
				}
			} else {
				mBtnLogin.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.register_gray_btn_bg_n));
				mBtnLogin.setEnabled(false);
				mIvHead.setImageDrawable(getResources().getDrawable(R.drawable.default_login_photo_qlyh_1));
			}
		}
	}

	/**
	 * Counterpart of OnEditUsername for the SMS code field; it never touches the head image.
	 */
	private class OnEditVerifyCode implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (Utils.isStrEmpty(s)) {
				mBtnClearVerifyCode.setVisibility(View.GONE);
			} else {
				if (mEtVerifyCode.hasFocus()) {
					mBtnClearVerifyCode.setVisibility(View.VISIBLE);
				}
			}
		}

		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// Needs more than 5 characters and a non-empty phone number. For example, "123456"
			// with no phone still leaves login disabled.
			if (str.length() > 5) {
				if (mEtLoginPhone.getText().toString().length() > 0) {
					mBtnLogin.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selector_register_btn_orange_n_or_p));
					mBtnLogin.setEnabled(true);
				} else {
					mBtnLogin.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.register_gray_btn_bg_n));
					mBtnLogin.setEnabled(false);
				}
			} else {
				mBtnLogin.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.register_gray_btn_bg_n));
				mBtnLogin.setEnabled(false);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog still showing so it does not outlive the activity's window.
		progressDialogFinish();
	}
	
	private void progressDialogFinish() {
		// Acts only on a showing dialog and clears the reference afterwards, so repeat calls do
		// nothing.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	private void showProgressDialog(String message) {
		// Replaces the tracked reference with the new dialog.
		moProgressLoading = ProgressDialog.show(this, null, message);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key finishes this screen if a MainFragmentActivity is already in the
			// application's activity list. Otherwise it opens that screen, so leaving login always
			// ends on the main screen.
			List<Activity> list = MyApplication.getInstance().getActivityList();
			String mainname = "com.zalneno.community.MainFragmentActivity";
			boolean flag = false;
			for(Activity activity : list){
				String name = activity.getComponentName().getClassName();
				if(mainname.equals(name)){
					flag = true;
					break;
				}
			}
			if(flag){
				finish();
			}else{
				Utils.gotoActivity(FastLoginActivity.this, MainFragmentActivity.class, true, null);
			}
			// Both branches return false, and other keys also return false without calling super.
			return false;
		}
		return false;
	}
}
