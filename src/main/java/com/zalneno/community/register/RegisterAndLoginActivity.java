/*
 * Runs one screen with a login panel and a registration panel and switches between them, each with
 * its own picture code, typed code field and token. All network calls go through Business with the
 * shared mHandler, and their replies arrive as messages that handleMessage routes by msg.what.
 * Login takes several steps: the login request, a signature check of the reply against the hashed
 * password, a request for the user's profile, and then an internal message 999 that stores the
 * session and leaves the screen. Registration sends an SMS code under a 60-second countdown,
 * checks the codes, and then opens either the password screen or the extra-info screen.
 */
package com.zalneno.community.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.ForgetPwdActivity;
import com.zalneno.community.MainFragmentActivity;
import com.zalneno.community.ModifyDefalutRoomActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.ServerConfigActivity;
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

/**
 *
 * @description
 *注册和登录的界面
 */
public class RegisterAndLoginActivity extends BaseActivity {

	/**
	 * Login panel widgets. The clear buttons are shown only while their field has focus and holds
	 * text, a rule the focus listeners and text watchers keep between them.
	 */
	private LinearLayout mLlBigLogin;
	private ImageView mIvHead;
	private EditText mEtLoginPhone;
	private EditText mEtLoginPsw;
	private TextView mTvForgetPsw;
	private Button mBtnLogin;
	private TextView mTvGotoRegister;
	private ImageView mIvLoginLoading;
	private Button mBtnClearLoginPhone;
	private Button mBtnClearLoginPsw;
	
	/**
	 * Registration panel widgets. This panel and mLlBigLogin are kept so that exactly one of them
	 * is visible at a time.
	 */
	private LinearLayout mLlBigRegiser;
	private EditText mEtRegisterPhone;
	private EditText mEtInviteCode;
	private EditText mEtVerifyCode;
	private Button mBtnVerifyCode;
	private Button mBtnRegisterNext;
	private TextView mTvGotoLogin;
	private Button mBtnClearRegisterPhone;
	private Button mBtnClearInviteCode;
	private Button mBtnClearVerifyCode;
	
	private Context mContext;
	/**
	 * Set by showProgressDialog and dismissed then nulled by progressDialogFinish, so it only ever
	 * refers to the most recently shown dialog.
	 */
	private ProgressDialog moProgressLoading;
	/**
	 * Created in setHandler before any Business call, because every request is given this handler
	 * to post its reply to.
	 */
	private Handler mHandler;
	
	/**
	 * The signed login reply with its "sig" key removed. It is kept from USER_LOGIN_SUCCESS until
	 * case 999, where it is saved a second time with the false flag.
	 */
	private JSONObject mLoginInfoJsonObj;
	
	/**
	 * Options for the circular account photo in mIvHead, built in initView. They must exist before
	 * initViewData and the username watcher use them.
	 */
	private DisplayImageOptions mOptions;
	/**
	 * Order matters here: the handler must exist before any request, the views before the
	 * listeners bind to them, and the panel visibility is set before the first picture code
	 * download picks which panel to fill.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_and_login);
		mContext = this;
		setHandler();
		initView();
		setListener();
		initViewData();
		getNetData();
		
	}
	
	/**
	 * 获取验证码图片
	 */
	private void getNetData() {
		// This dialog is dismissed by either the success or the failure case for the picture code
		// download.
		showProgressDialog("正在加载...");
		codeRefresh();
	}

	/**
	 * Token that comes back with the login panel's picture code and is sent with the typed code on
	 * login. It is null while a download is pending, so the login button refuses to send.
	 */
	private String tmpuuid;
	/**
	 * Same token for the registration panel, sent with the typed code when an SMS code is
	 * requested.
	 */
	private String tmpuuidRegister;
	/**
	 * 刷新验证码号
	 */
	private void codeRefresh() {
		// Clears the token, the typed text and the old image of whichever panel is visible now,
		// and shows its spinner. The refresh button is disabled until the reply arrives, which
		// stops a second download from overlapping.
		if (mLlBigRegiser.isShown()) {
			tmpuuidRegister = null;
			mEtCodeImgRegister.setText("");
			mIvCodeRefreshRegister.setEnabled(false);
			mIvCodeLoadingRegister.setVisibility(View.VISIBLE);
			mIvCodeImgRegister.setVisibility(View.GONE);
		} else {
			tmpuuid = null;
			mEtCodeImg.setText("");
			mIvCodeRefresh.setEnabled(false);
			mIvCodeLoading.setVisibility(View.VISIBLE);
			mIvCodeImg.setVisibility(View.GONE);
		}
		
		// The reply comes back as DOWNLOAD_CCODE_FILE_SUCCESS or DOWNLOAD_CCODE_FILE_FAILED to
		// mHandler.
		Business.downloadCodeImgFile(mContext, mHandler);
	}
	

	private void initViewData() {
		// Any "who" value other than "register", including none at all, opens the login panel.
		String flag = this.getIntent().getStringExtra("who");
		if("register".equals(flag)){
			mLlBigLogin.setVisibility(View.GONE);
			mLlBigRegiser.setVisibility(View.VISIBLE);
		}else{
			mLlBigLogin.setVisibility(View.VISIBLE);
			mLlBigRegiser.setVisibility(View.GONE);
		}
		
		// Fills in the last saved account and shows its photo. If no account is saved, the phone
		// field stays empty.
		Map<String, String> lmUserInfo = Utils.getUserInfoLocal(mContext);
		String lsAccount = lmUserInfo.get("userAccount");
		String lsPhotoUrl = lmUserInfo.get("userImg");
		if(!TextUtils.isEmpty(lsAccount)){
			mEtLoginPhone.setText(lsAccount);
			ImageLoader.getInstance().displayImage(lsPhotoUrl, mIvHead, mOptions);
		}
	}
	
	private void setHandler() {
		// Every reply case runs on the thread that created this handler, so the cases can touch
		// views directly. Login and registration replies share this single switch.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				String lsAccount;
				switch (msg.what) {
				// The obj is a map with "localImgPath" and "tmpuuid". The target panel is chosen
				// again by whichever panel is shown when the reply arrives, not by which one asked
				// for it.
				case MsgTypes.DOWNLOAD_CCODE_FILE_SUCCESS:
					progressDialogFinish();
					@SuppressWarnings("unchecked")
					Map<String, String> imageMap = (Map<String, String>)msg.obj;
					// The token is stored only on success, so the matching login or send button
					// accepts the typed code only after an image has arrived.
					if(mLlBigRegiser.isShown()){
						mIvCodeRefreshRegister.setEnabled(true);
						mIvCodeLoadingRegister.setVisibility(View.GONE);
						mIvCodeImgRegister.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imageMap.get("localImgPath"), mIvCodeImgRegister);
						tmpuuidRegister = imageMap.get("tmpuuid");
					}else{
						mIvCodeRefresh.setEnabled(true);
						mIvCodeLoading.setVisibility(View.GONE);
						mIvCodeImg.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imageMap.get("localImgPath"), mIvCodeImg);
						tmpuuid = imageMap.get("tmpuuid");
					}
					break;
				// On failure a placeholder image replaces the code and the token stays null, so
				// the user must tap refresh before they can log in or request an SMS code.
				case MsgTypes.DOWNLOAD_CCODE_FILE_FAILED:
					progressDialogFinish();
					if(mLlBigRegiser.isShown()){
						mIvCodeRefreshRegister.setEnabled(true);
						mIvCodeLoadingRegister.setVisibility(View.GONE);
						mIvCodeImgRegister.setVisibility(View.VISIBLE);
						mIvCodeImgRegister.setImageDrawable(getResources().getDrawable(R.drawable.ll_img_code_fail));
					}else{
						mIvCodeRefresh.setEnabled(true);
						mIvCodeLoading.setVisibility(View.GONE);
						mIvCodeImg.setVisibility(View.VISIBLE);
						mIvCodeImg.setImageDrawable(getResources().getDrawable(R.drawable.ll_img_code_fail));
					}
					// The obj for this case carries the error text.
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				// Step two of login. The reply is trusted only if its "sig" matches a signature
				// rebuilt locally from the other fields and the upper-case MD5 of the typed
				// password.
				case MsgTypes.USER_LOGIN_SUCCESS:
					mLoginInfoJsonObj = (JSONObject)msg.obj;
					try {
						// The signature is removed before the fields are collected, so it is not
						// part of the data it signs and is not saved with the login info.
						String netSig = (String) mLoginInfoJsonObj.remove("sig");
						
						// Every remaining value is turned into a String, because getSig takes a
						// String map.
						Map<String, String> loginInfoMap = new HashMap<String, String>();
						Iterator<String> loIterator = mLoginInfoJsonObj.keys();
						while (loIterator.hasNext()) {
							String lsKey = loIterator.next();
							loginInfoMap.put(lsKey, String.valueOf(mLoginInfoJsonObj.getString(lsKey)));
						}
						// The password field is read again here, so its text must not change while
						// the request is running. setLoginViewEnabled(false) in the click handler
						// disables the field to keep it that way.
						String mySig = SecurityEncryptingUtils.getSig(loginInfoMap, MD5.EncoderByMd5(mEtLoginPsw.getText().toString()).toUpperCase());
						// A mismatch is handled like a failed login: the spinner stops, the form
						// is enabled again and nothing is saved.
						if(!mySig.equals(netSig)){
							mIvLoginLoading.clearAnimation();
							mIvLoginLoading.setVisibility(View.GONE);
							setLoginViewEnabled(true);
							CustomToast.showToast(mContext, "登录失败", 1000);
							return;
						}
						// Saves the info with the flag true, clears the stored access tokens, and
						// then asks for the profile. Its reply comes back as
						// GET_USER_LOGIN_INFO_SUCCESS or GET_USER_LOGIN_INFO_FAILED.
						SecurityEncryptingUtils.saveUserLoginInfo(mContext, MD5.EncoderByMd5(mEtLoginPsw.getText().toString()).toUpperCase(), mLoginInfoJsonObj, true);
						SecurityEncryptingUtils.clearUserAllAccessToken(mContext);
						Business.getUserLoginInfo(mContext, mHandler, mEtLoginPhone.getText().toString(), mEtLoginPsw.getText().toString());
						// Marked as logged in here. The GET_USER_LOGIN_INFO_FAILED case sets it
						// back to false.
						Utils.setCfg(mContext , "user_info", "logged", "true");
					} catch (JSONException e) {
						mIvLoginLoading.clearAnimation();
						mIvLoginLoading.setVisibility(View.GONE);
						setLoginViewEnabled(true);
						CustomToast.showToast(mContext, "登录失败", 1000);
						e.printStackTrace();
					}
					break;
				// The server refused the login. The obj holds the message text, and the form is
				// unlocked for another try.
				case MsgTypes.USER_LOGIN_FAILED:
					mIvLoginLoading.clearAnimation();
					mIvLoginLoading.setVisibility(View.GONE);
					setLoginViewEnabled(true);
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				// Final login step, posted only by the GET_USER_LOGIN_INFO_SUCCESS case with the
				// profile map as obj. Login controls are not enabled again here because the screen
				// is left at the end.
				case 999:
					mIvLoginLoading.clearAnimation();
					mIvLoginLoading.setVisibility(View.GONE);
					
					// Tokens are read before the possible wipe below and written back into local
					// user info at the end of this case.
					Map<String, String> tokenMap = SecurityEncryptingUtils.getAllAccessToken(getBaseContext());
					
					Map<String, String> loOldInfo = Utils.getUserInfoLocal(mContext);
					String lsOldAccount = loOldInfo.get("userAccount");
					// If the saved account differs from the one typed, the previous user's config,
					// image caches and saved photo file are removed. If no account was saved
					// before, nothing is wiped.
					if(!Utils.isStrEmpty(lsOldAccount)){ //以前登录过
						if(!lsOldAccount.equals(mEtLoginPhone.getText().toString())){//不是上次输的那个手机号
							Utils.cleanAllCfg(mContext);
							ImageLoader.getInstance().clearDiscCache();
							ImageLoader.getInstance().clearMemoryCache();
							File loPhotoFile = new File(Consts.SD_CARD_FOLDER_PATH+File.separator+"photo.jpg");
							if(loPhotoFile.exists()){
								loPhotoFile.delete();
							}
						}
					}
					
					// Notice and neighbour caches are cleared on every login, whichever account it
					// is.
					CacheDBAdapter db = new CacheDBAdapter(getBaseContext());
					db.deleteNotice();
					db.deleteNeighbor();
					@SuppressWarnings("unchecked")
					Map<String, String> loUserInfo = (Map<String, String>)msg.obj; 
					
					//整理购物车
					CartDBAdapter cartDb = new CartDBAdapter(mContext,null,"");
					// Cart rows and then order data saved under the not-logged-in userNo are moved
					// to the new user's userNo.
					cartDb.moveDataByUserNo(Utils.getCfg(mContext,"not_login_user_info","userNo"), loUserInfo.get("userNo"));
					cartDb.close();
					//重新请求订单数据
					Business.moveOrderData(mContext, mHandler,Utils.getCfg(mContext,"not_login_user_info","userNo"), loUserInfo.get("userNo"));
					
					
					// A first small save sets uuid, houseIsOpen and default flags. The full
					// profile map is then saved with the plain password and logged=true added.
					Map<String, String> map = new HashMap<String, String>();
					map.put("uuid", loUserInfo.get("uuid"));
					map.put("houseIsOpen", loUserInfo.get("houseIsOpen"));
					map.put("appisforb", "0");
					map.put("relogin", "false");
					Utils.saveUserInfoLocal(mContext, map, false);
					loUserInfo.put("plainPwd", mEtLoginPsw.getText().toString());
					loUserInfo.put("logged", "true");
					Utils.saveUserInfoLocal(mContext, loUserInfo, false);
					Utils.setCfg(getBaseContext(), "user_info", "preferential_info", "1");//是否展示过优惠券信息  1展示过
					// An empty or missing quitTime is stored as an empty string rather than left
					// at an older value.
					if(TextUtils.isEmpty(loUserInfo.get("quitTime"))){
						Utils.setCfg(mContext, "cfg_utils", "LastUserOutTime", "");
					}else{
						Utils.setCfg(mContext, "cfg_utils", "LastUserOutTime", loUserInfo.get("quitTime"));
					}
					// The reply kept from USER_LOGIN_SUCCESS is saved again, this time with the
					// flag false.
					SecurityEncryptingUtils.saveUserLoginInfo(mContext, MD5.EncoderByMd5(mEtLoginPsw.getText().toString()).toUpperCase(), mLoginInfoJsonObj, false);
					Utils.saveUserInfoLocal(mContext, tokenMap, false);
					// A userType of "0" opens the default-room screen with whoOpen "0". Any other
					// value, including a missing one, opens the main screen.
					if("0".equals(loUserInfo.get("userType"))){
						Map<String, String> sendMap = new HashMap<String, String>();
						sendMap.put("whoOpen", "0");
						Utils.gotoActivity(RegisterAndLoginActivity.this, ModifyDefalutRoomActivity.class, true, sendMap);
					}else{
						Utils.gotoActivity(RegisterAndLoginActivity.this, MainFragmentActivity.class, true, null);
					}
					break;
				// Applies the push settings from the profile and registers alias uuid and tags
				// commNos. The same map is then handed on to case 999 through a new message.
				case MsgTypes.GET_USER_LOGIN_INFO_SUCCESS:
					@SuppressWarnings("unchecked")
					Map<String, String> dataMap = (Map<String, String>)msg.obj;
					//保存推送的开关设置
					JPushUtils.saveUserSettingsSwitch(mContext,dataMap);
					//开启推送功能
					JPushUtils.startJPush(mContext);
					//设置alias和主题
					String alias = dataMap.get("uuid");
					String tags = dataMap.get("commNos");
					JPushUtils.setAliasAndTags(mContext,alias,tags);
					
					Message dataMsg = new Message();
					dataMsg.what = 999;
					dataMsg.obj  = dataMap;
					mHandler.sendMessage(dataMsg);
					
					break;
				// The login has already been accepted and the tokens cleared by this point, but
				// the logged flag is turned back to false and the form is unlocked.
				case MsgTypes.GET_USER_LOGIN_INFO_FAILED:
					Utils.setCfg(mContext , "user_info", "logged", "false");
					mIvLoginLoading.clearAnimation();
					mIvLoginLoading.setVisibility(View.GONE);
					setLoginViewEnabled(true);
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				// All three codes passed the check, so the typed values are forwarded to the
				// password screen. This activity is not finished by that call.
				case MsgTypes.USER_REGISTER_CHECK_SUCCESS://注册时，验证码校验成功
					progressDialogFinish();
					String vCode = mEtVerifyCode.getText().toString();
					String iCode = mEtInviteCode.getText().toString();
					String phone = mEtRegisterPhone.getText().toString();
					Map<String, String> sendMap = new HashMap<String, String>();
					sendMap.put("mobile", phone);
					sendMap.put("requestCode", iCode);
					sendMap.put("verifyCode", vCode);
					Utils.gotoActivity(RegisterAndLoginActivity.this, RegisterInputPswActivity.class, false, sendMap);
					break;
				case MsgTypes.SEND_VERIFY_CODE_SUCCESS://验证码发送成功
					progressDialogFinish();
					mBtnVerifyCode.setBackgroundResource(R.drawable.register_big_gray_btn_bg);
					// The button turns grey, shows the sent text with 60, and stops taking clicks.
					// The countdown helper gets this handler, and the TIP and END cases below
					// update the button.
					lsAccount = getResources().getString(R.string.have_sent)+" "+60+"″";
					mBtnVerifyCode.setText(lsAccount);
					//下面是设置发送验证码的倒计时
		        	Utils.startForbitSendVerifyCode(mContext, mHandler, 60, null);
		        	mBtnVerifyCode.setClickable(false);
					Toast.makeText(mContext, R.string.invalid_verify_code_succeed, Toast.LENGTH_LONG).show();
					break;
				// The countdown has ended, so the original background, label and clickability come
				// back.
				case MsgTypes.FORBID_SEND_VERIFY_CODE_END://已经过了设置的输出时间，发送验证码功能可用
					mBtnVerifyCode.setBackgroundResource(R.drawable.selector_register_btn_blue_n_or_p);
					mBtnVerifyCode.setText("发送验证码");
					mBtnVerifyCode.setClickable(true);
					break;
				// Each tick's obj holds the text to show, and clicks stay blocked while it runs.
				case MsgTypes.FORBID_SEND_VERIFY_CODE_TIP://发送验证码倒计时
					mBtnVerifyCode.setText(msg.obj.toString());
					mBtnVerifyCode.setClickable(false);
					break;
				case MsgTypes.SEND_VERIFY_CODE_FAILED://发送验证码失败
					progressDialogFinish();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
					
				// The reply Bundle carries "rtnCode". When it equals "000010", the obj text
				// becomes the extra info name and the user goes to the extra-info screen instead
				// of seeing a toast.
				case MsgTypes.USER_REGISTER_CHECK_FAILED:
					progressDialogFinish();
					Bundle bundle = msg.getData();
					String errorCode="";
					if(bundle!=null){
						errorCode = (String) bundle.get("rtnCode");
						if("000010".equals(errorCode)){//此时需要补充输入额外信息
							String vCode2 = mEtVerifyCode.getText().toString();
							String iCode2 = mEtInviteCode.getText().toString();
							String phone2 = mEtRegisterPhone.getText().toString();
							Map<String, String> sendMap2 = new HashMap<String, String>();
							sendMap2.put("mobile", phone2);
							sendMap2.put("requestCode", iCode2);
							sendMap2.put("verifyCode", vCode2);
							sendMap2.put("extraInfoName", (String)msg.obj);
							Utils.gotoActivity(RegisterAndLoginActivity.this, RegisterInputExtraInfoActivity.class, false, sendMap2);
							return;
						}
					}
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				default:
					break;
				}
				
			}
		};
	}
	
	/**
	 * Wires both panels. The four text-field focus listeners follow one pattern, and setupClearBtn
	 * handles the invite code instead.
	 */
	private void setListener(){
		mIvCodeRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that come too fast are ignored, so a second download does not start before
				// the refresh button is disabled.
				if (Utils.isFastDoubleClick()) {
					return;
				}
				codeRefresh();
			}
		});
		
		mIvCodeRefreshRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				codeRefresh();
			}
		});
		
		mEtLoginPhone.addTextChangedListener(new OnEditUsername());
		// On focus the hint is saved in the view tag and the clear button shows only if there is
		// text. On blur the hint is restored from the tag and the clear button hides.
		mEtLoginPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText _v = (EditText) v;
				if(hasFocus){
					String hint = _v.getHint().toString();
					_v.setTag(hint);
					_v.setHint(hint);
					if(Utils.isStrEmpty(mEtLoginPhone.getText().toString())){
						if(mBtnClearLoginPhone!=null){
							mBtnClearLoginPhone.setVisibility(View.GONE);
						}
					}else{
						if(mBtnClearLoginPhone!=null){
							mBtnClearLoginPhone.setVisibility(View.VISIBLE);
						}
					}
				}else{
					try {
						// getTag is null if the field loses focus without ever having gained it.
						// The catch stops that from failing the listener.
						_v.setHint(_v.getTag().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(mBtnClearLoginPhone!=null){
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
		
		mEtLoginPsw.addTextChangedListener(new OnEditPassword());
		mEtLoginPsw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText _v = (EditText) v;
				if(hasFocus){
					String hint = _v.getHint().toString();
					_v.setTag(hint);
					_v.setHint(hint);
					if(Utils.isStrEmpty(mEtLoginPsw.getText().toString())){
						if(mBtnClearLoginPsw!=null){
							mBtnClearLoginPsw.setVisibility(View.GONE);
						}
					}else{
						if(mBtnClearLoginPsw!=null){
							mBtnClearLoginPsw.setVisibility(View.VISIBLE);
						}
					}
				}else{
					try {
						_v.setHint(_v.getTag().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(mBtnClearLoginPsw!=null){
						mBtnClearLoginPsw.setVisibility(View.GONE);
					}
				}
			}
		});
		
		
		mBtnClearLoginPsw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEtLoginPsw.setText("");
				mBtnClearLoginPsw.setVisibility(View.GONE);
			}
		});

		// Handles touches by hand to give pressed colours. It always returns true, so the view
		// consumes every event and never gets a normal click.
		mTvForgetPsw.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTvForgetPsw.setTextColor(Color.parseColor("#515151"));
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
					mTvForgetPsw.setTextColor(Color.parseColor("#c1bfbf"));
					// Opens the forgot-password screen only when the finger lifts inside the view.
					// For example, lifting at x = -5 only restores the colour.
					if (event.getAction() == MotionEvent.ACTION_UP
							&& event.getX() >= 0 && event.getX() < v.getWidth()
							&& event.getY() >= 0 && event.getY() < v.getHeight()) {
						Utils.gotoActivity(RegisterAndLoginActivity.this, ForgetPwdActivity.class, false, null);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		// Switches to registration and downloads a code only if the registration token is empty. A
		// code that loaded earlier is kept.
		mTvGotoRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLlBigLogin.setVisibility(View.GONE);
				mLlBigRegiser.setVisibility(View.VISIBLE);
				if(Utils.isStrEmpty(tmpuuidRegister)){
					codeRefresh();
				}
			}
		});
		
		//登录
		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utils.isFastDoubleClick()){
					return;
				}
				// The typed code must have at least 4 characters and a token must exist. For
				// example, "ab3" or a still-pending download is refused with a toast and no
				// request is sent.
				String ccode = mEtCodeImg.getText().toString();
				if(ccode.length()<4 ||Utils.isStrEmpty(tmpuuid)){
					CustomToast.showToast(mContext, "请按照图片输入字母或数字", 1000);
					return;
				}
				// Locks the form and starts the spinner. Every failure path in the handler undoes
				// both.
				setLoginViewEnabled(false);
				mIvLoginLoading.setVisibility(View.VISIBLE);
				Animation totate = AnimationUtils.loadAnimation(mContext, R.anim.rotate_1);//加载图形旋转动画
				totate.setInterpolator(new LinearInterpolator());
				mIvLoginLoading.startAnimation(totate);//设置图形旋转动画
				String lsUsername = mEtLoginPhone.getText().toString();

				String lsPassword = mEtLoginPsw.getText().toString();
				Map<String, String> loginMap = new HashMap<String, String>();
				loginMap.put("userAccount", lsUsername);
				loginMap.put("loginMode", "1");
					// The password is sent only as upper-case MD5, together with the token and the
					// typed code passed through setCcode. The reply arrives as USER_LOGIN_SUCCESS
					// or USER_LOGIN_FAILED.
					Business.userLogin(mContext, mHandler, loginMap, MD5.EncoderByMd5(lsPassword).toUpperCase(), tmpuuid, Utils.setCcode(ccode));
			}
		});
		
		/**
		 * 注册界面的监听
		 */
		mEtRegisterPhone.addTextChangedListener(new OnEditRegisterPhone());
		// Same hint-saving and clear-button rule as for the login phone field.
		mEtRegisterPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText _v = (EditText) v;
				if(hasFocus){
					String hint = _v.getHint().toString();
					_v.setTag(hint);
					_v.setHint(hint);
					if(Utils.isStrEmpty(mEtRegisterPhone.getText().toString())){
						if(mBtnClearRegisterPhone!=null){
							mBtnClearRegisterPhone.setVisibility(View.GONE);
						}
					}else{
						if(mBtnClearRegisterPhone!=null){
							mBtnClearRegisterPhone.setVisibility(View.VISIBLE);
						}
					}
				}else{
					try {
						_v.setHint(_v.getTag().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(mBtnClearRegisterPhone!=null){
						mBtnClearRegisterPhone.setVisibility(View.GONE);
					}
				}
			}
		});
		mBtnClearRegisterPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEtRegisterPhone.setText("");
				mBtnClearRegisterPhone.setVisibility(View.GONE);
			}
		});
		
		// The invite code field gets its clear button behaviour from the shared helper instead of
		// a listener written here.
		Utils.setupClearBtn(mEtInviteCode, mBtnClearInviteCode);
		
		mEtVerifyCode.addTextChangedListener(new OnEditVerifyCode());
		// Same hint and clear-button rule for the SMS code field.
		mEtVerifyCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText _v = (EditText) v;
				if(hasFocus){
					String hint = _v.getHint().toString();
					_v.setTag(hint);
					_v.setHint(hint);
					if(Utils.isStrEmpty(mEtVerifyCode.getText().toString())){
						if(mBtnClearVerifyCode!=null){
							mBtnClearVerifyCode.setVisibility(View.GONE);
						}
					}else{
						if(mBtnClearVerifyCode!=null){
							mBtnClearVerifyCode.setVisibility(View.VISIBLE);
						}
					}
				}else{
					try {
						_v.setHint(_v.getTag().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(mBtnClearVerifyCode!=null){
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
		// Switches back to login and downloads a code only if the login token is empty.
		mTvGotoLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLlBigLogin.setVisibility(View.VISIBLE);
				mLlBigRegiser.setVisibility(View.GONE);
				// The register-phone and verify-code watchers do not run on this switch, so the
				// enabled state of the next button is left as it was.
				if(Utils.isStrEmpty(tmpuuid)){
					codeRefresh();
				}
			}
		});
		//注册下一步
		mBtnRegisterNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks only the phone here, first that it is empty and then that it fails
				// isMobileNO. The invite and SMS codes are checked by the server.
				if(Utils.isFastDoubleClick()){
					return;
				}
				String vCode = mEtVerifyCode.getText().toString();
				String iCode = mEtInviteCode.getText().toString();
				String phone = mEtRegisterPhone.getText().toString();
				if(TextUtils.isEmpty(phone)){
					CustomToast.showToast(mContext, "请输入手机号", 1000);
					return;
				}
				if(!Utils.isMobileNO(phone)){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.invalid_mobile), Toast.LENGTH_SHORT).show();
					return;
				}
				showProgressDialog("正在加载...");
				// The reply arrives as USER_REGISTER_CHECK_SUCCESS or USER_REGISTER_CHECK_FAILED
				// and dismisses the dialog.
				Business.userRegisterCheck(mContext,mHandler,phone,iCode,vCode);	
			}
		});
		
		//发送验证码
		mBtnVerifyCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utils.isFastDoubleClick()){
					return;
				}
				// The phone must be present and valid before the picture code is even looked at.
				String phone = mEtRegisterPhone.getText().toString();
				if(TextUtils.isEmpty(phone)){
					Toast.makeText(RegisterAndLoginActivity.this, getResources().getString(R.string.please_input_mobile), Toast.LENGTH_SHORT).show();
					return;
				}
				if(!Utils.isMobileNO(phone)){
					Toast.makeText(RegisterAndLoginActivity.this, getResources().getString(R.string.invalid_mobile), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Needs at least 4 typed characters and a registration token, the same rule the
				// login button uses.
				String ccode = mEtCodeImgRegister.getText().toString();
				if(ccode.length()<4 ||Utils.isStrEmpty(tmpuuidRegister)){
					CustomToast.showToast(mContext, "请按照图片输入字母或数字", 1000);
					return;
				}
				showProgressDialog("正在发送...");
				// The reply arrives as SEND_VERIFY_CODE_SUCCESS, which starts the countdown, or
				// SEND_VERIFY_CODE_FAILED.
				Business.sendVerifyCode(mContext,mHandler,phone,tmpuuidRegister,Utils.setCcode(ccode));
			}
		});
	}
	
	/** 重置登录界面的可用性
	 * @param flag true=可用   false=不可用
	 */
	private void setLoginViewEnabled(boolean flag) {
		// The phone and password fields are included so the password cannot change while the
		// signature check in the handler re-reads it.
		mEtLoginPhone.setEnabled(flag);
		mEtLoginPsw.setEnabled(flag);
		mTvForgetPsw.setEnabled(flag);
		mBtnLogin.setEnabled(flag);
		mTvGotoRegister.setEnabled(flag);
	}
	
	/**
	 * 界面布局
	 */
	private TextView serverText;  //登录界面上方的文字（非正式版显示，供调试）
	/**
	 * Picture code widgets: an image, refresh button, spinner and text field for each panel, with
	 * the register set ending in Register. codeRefresh and the handler pick a set by which panel
	 * is shown.
	 */
	private EditText mEtCodeImg;
	private ImageView mIvCodeImg;
	private ImageView mIvCodeRefresh;
	private ImageView mIvCodeLoading;
	private EditText mEtCodeImgRegister;
	private ImageView mIvCodeImgRegister;
	private ImageView mIvCodeRefreshRegister;
	private ImageView mIvCodeLoadingRegister;
	/**
	 * Binds all views and starts both spinner animations. It must run before setListener and
	 * before any handler message that touches these fields.
	 */
	private void initView() {
		serverText =  (TextView) findViewById(R.id.serverText); 
		// The server label is visible only when the resource says this is not the product
		// environment, and tapping it opens server configuration.
		if(!getResources().getBoolean(R.bool.is_product_environment)){
			serverText.setVisibility(View.VISIBLE);
		}
		serverText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(RegisterAndLoginActivity.this, ServerConfigActivity.class));
			}
		});
		
		mLlBigLogin = (LinearLayout)findViewById(R.id.register_login_ll_login);
		mIvHead = (ImageView)findViewById(R.id.register_login_iv_headimg);
		mIvLoginLoading = (ImageView)findViewById(R.id.register_login_iv_login_loading);
		mEtLoginPhone = (EditText)findViewById(R.id.register_login_et_loginphone);
		mEtLoginPsw = (EditText)findViewById(R.id.register_login_et_psw);
		mTvForgetPsw = (TextView)findViewById(R.id.register_login_tv_forgetpsw);
		mBtnLogin = (Button)findViewById(R.id.register_login_btn_login);
		mTvGotoRegister = (TextView)findViewById(R.id.register_login_tv_gotoregister);
		mTvGotoRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mBtnClearLoginPhone = (Button)findViewById(R.id.register_login_btn_loginphone_clear);
		mBtnClearLoginPsw = (Button)findViewById(R.id.register_login_btn_loginpsw_clear);
		
		mLlBigRegiser = (LinearLayout)findViewById(R.id.register_login_ll_register);
		mEtRegisterPhone = (EditText)findViewById(R.id.register_login_et_registerphone);
		mEtInviteCode = (EditText)findViewById(R.id.register_login_et_invite_code);
		mEtVerifyCode = (EditText)findViewById(R.id.register_login_et_yanzheng_code);
		mBtnVerifyCode = (Button)findViewById(R.id.register_login_btn_yanzheng_code);
		mBtnRegisterNext = (Button)findViewById(R.id.register_login_btn_next);
		mTvGotoLogin = (TextView)findViewById(R.id.register_login_tv_gotologin);
		mTvGotoLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mBtnClearRegisterPhone = (Button)findViewById(R.id.register_login_btn_registerphone_clear);
		mBtnClearInviteCode = (Button)findViewById(R.id.register_login_btn_invite_code_clear);
		mBtnClearVerifyCode = (Button)findViewById(R.id.register_login_btn_yanzheng_code_clear);
		// Photo options: a default head image is shown while loading, on failure, and for an empty
		// URI, and the image is cached in memory and on disc and drawn round by the circle
		// displayer.
		mOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.register_default_head)
		.showImageOnLoading(R.drawable.register_default_head)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageOnFail(R.drawable.register_default_head)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheInMemory(true)
		.displayer(new CircleBitmapDisplayer())
		.cacheOnDisc(true)
		.build();
		mIvCodeRefresh = (ImageView)findViewById(R.id.ll_img_code_iv_refresh);
		mIvCodeImg = (ImageView)findViewById(R.id.ll_img_code_iv_img);
		mIvCodeLoading = (ImageView)findViewById(R.id.ll_img_code_iv_loading);
		mEtCodeImg = (EditText)findViewById(R.id.ll_img_code_et_code);
		// The drawable in the layout must be an AnimationDrawable for this cast to work. It is
		// started once here and only hidden or shown afterwards.
		AnimationDrawable anim = (AnimationDrawable) mIvCodeLoading.getDrawable();
		if(!anim.isRunning()){
			anim.start();
		}
		
		mIvCodeRefreshRegister = (ImageView)findViewById(R.id.ll_img_code_iv_refresh_register);
		mIvCodeImgRegister = (ImageView)findViewById(R.id.ll_img_code_iv_img_register);
		mIvCodeLoadingRegister = (ImageView)findViewById(R.id.ll_img_code_iv_loading_register);
		mEtCodeImgRegister = (EditText)findViewById(R.id.ll_img_code_et_code_register);
		AnimationDrawable animRegister = (AnimationDrawable) mIvCodeLoadingRegister.getDrawable();
		if(!animRegister.isRunning()){
			animRegister.start();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing, so it does not outlive the activity.
		progressDialogFinish();
	}

	/**
	 * 通知进度条结束
	 */
	private void progressDialogFinish() {
		// The field is nulled only when the dialog was showing. A dialog already closed stays
		// referenced until the next show replaces it.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	/**
	 * 显示进度条
	 */
	private void showProgressDialog(String str) {
		// Replaces the field, so only the newest dialog can be dismissed by progressDialogFinish.
		moProgressLoading = ProgressDialog.show(this, null, str);
	}

	/**
	 * 监听回退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the main screen. If an instance of it is already in the app's activity list
		// this screen simply finishes, otherwise one is opened.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			List<Activity> list = MyApplication.getInstance().getActivityList();
			String mainname = "com.zalneno.community.MainFragmentActivity";
			boolean flag = false;
			for (Activity activity : list) {
				String name = activity.getComponentName().getClassName();
				if(mainname.equals(name)){
					flag = true;
					break;
				}
			}
			if(flag){
				this.finish();
			}else{
				Utils.gotoActivity(this, MainFragmentActivity.class, true, null);
			}
			// Both paths return false whatever the key. For back, finish or navigation has already
			// been done above.
			return false;
		}
		return false;
	}
	
	/**
	 * Watches the login password. The clear button hides when the field is empty and shows only if
	 * the field has focus.
	 */
	private class OnEditPassword implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(Utils.isStrEmpty(s)){
				mBtnClearLoginPsw.setVisibility(View.GONE);
			}else{
				if(mEtLoginPsw.hasFocus()){
					mBtnClearLoginPsw.setVisibility(View.VISIBLE);
				}
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// Login is enabled only when the password has more than 5 characters and the phone is
			// not empty. For example, "12345" keeps it grey and "123456" enables it.
			if(str.length()>5){
				if(mEtLoginPhone.getText().toString().length()>0){
					mBtnLogin.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_register_btn_orange_n_or_p));
					mBtnLogin.setEnabled(true);
				}else{
					mBtnLogin.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
					mBtnLogin.setEnabled(false);
				}
			}else{
				mBtnLogin.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
				mBtnLogin.setEnabled(false);
			}
		}
	}
	
	/**
	 * Watches the registration phone and applies the same enable rule as OnEditVerifyCode, seen
	 * from the other field.
	 */
	private class OnEditRegisterPhone implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(Utils.isStrEmpty(s)){
				mBtnClearRegisterPhone.setVisibility(View.GONE);
			}else{
				if(mEtRegisterPhone.hasFocus()){
					mBtnClearRegisterPhone.setVisibility(View.VISIBLE);
				}
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// Next is enabled when the phone is non-empty and the SMS code is longer than 5
			// characters. For example, phone "1" with code "123456" enables it.
			if(str.length()>0){
				if(mEtVerifyCode.getText().toString().length()>5){
					mBtnRegisterNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_register_btn_orange_n_or_p));
					mBtnRegisterNext.setEnabled(true);
				}else{
					mBtnRegisterNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
					mBtnRegisterNext.setEnabled(false);
				}
			}else{
				mBtnRegisterNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
				mBtnRegisterNext.setEnabled(false);
			}
		}
		
	}
	
	/**
	 * Watches the login phone, switching the head photo and re-checking the login button.
	 */
	private class OnEditUsername implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(Utils.isStrEmpty(s)){
				mBtnClearLoginPhone.setVisibility(View.GONE);
			}else{
				if(mEtLoginPhone.hasFocus()){
					mBtnClearLoginPhone.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// The saved photo shows only when the text equals the saved account exactly. Any other
			// text, or an empty field, shows the default head image.
			if(str.length()>0){
				Map<String, String> lmUserInfo = Utils.getUserInfoLocal(mContext);
				String lsPhotoUrl = lmUserInfo.get("userImg");
				String lsAccount = lmUserInfo.get("userAccount");
				// Local user info is read again on every edit, so it reflects whatever the last
				// login saved.
				if(str.equals(lsAccount)){
					ImageLoader.getInstance().displayImage(lsPhotoUrl, mIvHead, mOptions);
				}else{
					mIvHead.setImageDrawable(getResources().getDrawable(R.drawable.default_login_photo_qlyh_1));
				}
				if(mEtLoginPsw.getText().toString().length()>5){
					mBtnLogin.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_register_btn_orange_n_or_p));
					mBtnLogin.setEnabled(true);
				}else{
					mBtnLogin.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
					mBtnLogin.setEnabled(false);
				}
			}else{
				mBtnLogin.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
				mBtnLogin.setEnabled(false);
				mIvHead.setImageDrawable(getResources().getDrawable(R.drawable.default_login_photo_qlyh_1));
			}
		}
		
	}
	
	/**
	 * Watches the SMS code, with the same clear-button rule as the other fields.
	 */
	private class OnEditVerifyCode implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(Utils.isStrEmpty(s)){
				mBtnClearVerifyCode.setVisibility(View.GONE);
			}else{
				if(mEtVerifyCode.hasFocus()){
					mBtnClearVerifyCode.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// Needs more than 5 characters and a non-empty phone. For example, a 6-digit code with
			// an empty phone still leaves the button disabled.
			if(str.length()>5){
				if(mEtRegisterPhone.getText().toString().length()>0){
					mBtnRegisterNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_register_btn_orange_n_or_p));
					mBtnRegisterNext.setEnabled(true);
				}else{
					mBtnRegisterNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
					mBtnRegisterNext.setEnabled(false);
				}
			}else{
				mBtnRegisterNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
				mBtnRegisterNext.setEnabled(false);
			}
		}
		
	}

}
