/*
 * Sets a new six-digit pay password that is typed twice and guarded by an image captcha. onCreate
 * starts the captcha download, and the result sets tmpuuid through mHandler. The confirm button
 * checks both entries and the captcha, then requests a one-time token whose request body depends
 * on the "scene" extra: "0" uses the old password, "1" the security question, and "2" the real
 * name and cert code. When the token arrives, the handler sends the MD5 of the password to
 * updateUserPwdInfo, and success closes every screen except the main and safe-centre ones. A
 * failed token or update sets mBackFlag, so the back key then closes the stack instead of only
 * this screen.
 */
package com.zalneno.community.paypsw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MD5;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.PayCodeInputView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePayCodeActivity extends BaseActivity {
	private PayCodeInputView mPvPswUp;//新密码密码框
	private PayCodeInputView mPvPswDown;
	private TextView mTvTipUp;
	private TextView mTvTipDown;
	private Button mBtnOk;
	
	private Handler mHandler;
	private ProgressDialog mProgressLoading;
	
	private Context mContext;
	private ImageView mIvCodeRefresh;
	private ImageView mIvCodeImg;
	private ImageView mIvCodeLoading;
	private EditText mEtCodeImg;
	/**
	 * This is the id of the captcha image that is currently shown. It is null while a download is
	 * pending or after one fails, and submit is refused in that state.
	 */
	private String tmpuuid;
	/**
	 * Set to true after a token or update failure. The back key then calls closeAllButMainfrag
	 * instead of finish.
	 */
	private boolean mBackFlag;
	private String oneToken;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_safe_centure_update_paycode);
		mContext = this;
		// The handler must exist before getNetData, because codeRefresh passes mHandler to the
		// download.
		setHandler();
		initView();
		setListener();
		// The dialog shown here is dismissed by the DOWNLOAD_CCODE_* cases.
		getNetData();
	}
	
	private void getNetData() {
		showProgressDialog();
		codeRefresh();
	}

	@SuppressLint("HandlerLeak")
	private void setHandler() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case -1: //对话框确认
						finish();
						break;
					case MsgTypes.GET_ONE_TOKEN_SUCCESS: //获取1token 成功
						oneToken=(String) msg.obj;
						JSONObject lmParams = new JSONObject();   //上传信息到网络的json对象
						try {
							// The second box is used here; the click checks have already made it
							// equal to the first.
							lmParams.put("newPsw", MD5.EncoderByMd5(mPvPswDown.getCodeText()).toUpperCase());
							
							String scene = getIntent().getStringExtra("scene");   //获取从其他界面传过来存储的参数
							// Only scene "2" carries the question and answer into the update.
							// Scenes "0" and "1" send the password alone.
							if("2".equals(scene)){//新建支付密码时带上安全问题
								lmParams.put("question", getIntent().getStringExtra("question"));
								lmParams.put("answer", getIntent().getStringExtra("answer"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Business.updateUserPwdInfo(mContext, mHandler, oneToken, lmParams, "");  //修改现金密码接口
						break;
						
					case MsgTypes.GET_ONE_TOKEN_FAILED:
						progressDialogFinish();
						CustomToast.showToast(mContext, (String)msg.obj, 1000);
						// From now on the back key closes the whole flow rather than only this
						// screen.
						mBackFlag = true;
						break;
					case MsgTypes.UPDATE_ONE_TOKEN_USER_INFO_SUCCESS: //修改支付密码成功
						progressDialogFinish();
						// On success this activity is finished together with the earlier password
						// screens.
						closeAllButMainfrag();
						break;
					case MsgTypes.UPDATE_ONE_TOKEN_USER_INFO_FAILED:
						progressDialogFinish();
						CustomToast.showToast(UpdatePayCodeActivity.this, msg.obj.toString(), 1000);
						mBackFlag = true;
						break;
					case MsgTypes.DOWNLOAD_CCODE_FILE_SUCCESS:   //得到了验证码图片
						progressDialogFinish();
						// This re-enables the refresh button that codeRefresh disabled.
						mIvCodeRefresh.setEnabled(true);
						mIvCodeLoading.setVisibility(View.GONE);
						mIvCodeImg.setVisibility(View.VISIBLE);
						@SuppressWarnings("unchecked")
						Map<String,String> imageMap = (Map<String,String>) msg.obj;
						ImageLoader.getInstance().displayImage(imageMap.get("localImgPath"), mIvCodeImg);
						// Submit sends this id together with the typed code, so the two refer to
						// the same image.
						tmpuuid = imageMap.get("tmpuuid");
						break;
						
					case MsgTypes.DOWNLOAD_CCODE_FILE_FAILED: //验证码图片获取失败
						progressDialogFinish();
						mIvCodeRefresh.setEnabled(true);
						mIvCodeLoading.setVisibility(View.GONE);
						mIvCodeImg.setVisibility(View.VISIBLE);
						// A failure leaves tmpuuid null, so a submit is rejected until a refresh
						// succeeds.
						mIvCodeImg.setImageDrawable(getResources().getDrawable(R.drawable.ll_img_code_fail));
						CustomToast.showToast(mContext, (String)msg.obj, 1000);
						break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * 关闭主界面和安全中心以外的所有界面
	 */
	private void closeAllButMainfrag(){
		List<Activity> list = MyApplication.getInstance().getActivityList();
		String mainname = "com.zalneno.community.MainFragmentActivity";
		String generalname = "com.zalneno.community.SafeCentureActivity";
		for(Activity activity : list){
			String name = activity.getComponentName().getClassName();
			if(!mainname.equals(name) && !generalname.equals(name)){
				activity.finish();
			}
		}
	}
	
	private void codeRefresh() {
		// Clearing the id and the input means an old id is never paired with a new image.
		// Disabling refresh prevents a second download from starting while one is pending.
		tmpuuid = null;
		mEtCodeImg.setText("");
		mIvCodeRefresh.setEnabled(false);
		mIvCodeLoading.setVisibility(View.VISIBLE);
		mIvCodeImg.setVisibility(View.GONE);
		Business.downloadCodeImgFile(mContext,mHandler);
	}

	private void setListener() {
		mIvCodeRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rapid repeated taps are filtered so only one download starts.
				if(!Utils.isFastDoubleClick()){
					codeRefresh();
				}
			}
		});
		
		// Both password views get the same two tip views.
		mPvPswUp.setOutTextView(mTvTipUp,mTvTipDown);
		mPvPswDown.setOutTextView(mTvTipUp,mTvTipDown);
		mBtnOk.setOnClickListener(new MyListener());
	}

	private void initView() {
		mPvPswUp = (PayCodeInputView)findViewById(R.id.update_paycode_pv_up);
		mPvPswDown = (PayCodeInputView)findViewById(R.id.update_paycode_pv_down);
		mTvTipUp = (TextView)findViewById(R.id.update_paycode_tv_tip_up);
		mTvTipDown = (TextView)findViewById(R.id.update_paycode_tv_tip_down);
		mBtnOk = (Button)findViewById(R.id.update_paycode_btn_ok);
		mIvCodeRefresh = (ImageView) findViewById(R.id.ll_img_code_iv_refresh);
		mIvCodeImg = (ImageView) findViewById(R.id.ll_img_code_iv_img);
		mIvCodeLoading = (ImageView) findViewById(R.id.ll_img_code_iv_loading);
		mEtCodeImg = (EditText) findViewById(R.id.ll_img_code_et_code);
		// The loading image's drawable is cast to an AnimationDrawable, and its animation is
		// started if it is not already running.
		AnimationDrawable anim = (AnimationDrawable) mIvCodeLoading.getDrawable();
		if(!anim.isRunning()){
			anim.start();
		}
	}
	

	private class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String pswUp = mPvPswUp.getCodeText();
			String pswDown = mPvPswDown.getCodeText();
			// The checks run in order and only the first failure is shown, under the box it
			// concerns.
			if(TextUtils.isEmpty(pswUp)){
				mTvTipUp.setText("密码不能为空");
				mTvTipUp.setVisibility(View.VISIBLE);//可见
			}else if(TextUtils.isEmpty(pswDown)){
				mTvTipDown.setText("密码不能为空");
				mTvTipDown.setVisibility(View.VISIBLE);
			}else if(!Utils.isPasswordValid(pswUp)){
				mTvTipUp.setText("密码长度为6位");
				mTvTipUp.setVisibility(View.VISIBLE);
			}else if(!Utils.isPasswordValid(pswDown)){
				mTvTipDown.setText("密码长度为6位");
				mTvTipDown.setVisibility(View.VISIBLE);
			}else if(!pswUp.equals(pswDown)){
				mPvPswUp.clearContent();
				mPvPswDown.clearContent();
				mTvTipDown.setText("两次密码输入不一致");
				mTvTipDown.setVisibility(View.VISIBLE);
			}else{
				String ccode = mEtCodeImg.getText().toString();
				// The code must be at least four characters long and a captcha id must be present.
				// For example, "ab1" is rejected even when an image is shown.
				if(ccode.length()<4 ||
						Utils.isStrEmpty(tmpuuid)){
					CustomToast.showToast(mContext, "请按照图片输入字母或数字", 1000);
				}else{
					
					//请求一个一次有效的 onetoken 
					
					showProgressDialog();
					String scene = getIntent().getStringExtra("scene");//获取验证身份的方式
					if("0".equals(scene)){//通过原密码校验修改支付密码
						JSONObject reqData = new JSONObject();
						try {
							reqData.put("optNo", "cashPswCus");   //现金密码的操作指令
							reqData.put("optType", "w");//操作的类型
							reqData.put("userNo", Utils.getUserNo(mContext));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only scene "0" passes the old password from the intent as the last
						// argument.
						Business.userGetOneToken(mContext, mHandler, "", Utils.getCfg(getBaseContext(), "user_info", "userAccount"), tmpuuid, Utils.setCcode(ccode), reqData, getIntent().getStringExtra("oldPwd"));
					}else if("1".equals(scene)){//通过安全问题来设置的
						JSONObject reqData = new JSONObject();
						try {
							reqData.put("optNo", "cashQuePswCus");   //现金密码的操作指令
							reqData.put("optType", "w");//操作的类型
							reqData.put("question", getIntent().getStringExtra("question"));
							reqData.put("answer", getIntent().getStringExtra("answer"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Business.userGetOneToken(mContext, mHandler, "", Utils.getCfg(getBaseContext(), "user_info", "userAccount"), tmpuuid, Utils.setCcode(ccode), reqData, "");
					}else if("2".equals(scene)){//通过安全问题来新建支付密码的
						JSONObject reqData = new JSONObject();
						try {
							reqData.put("optNo", "cashCertPsw");   //现金密码的操作指令
							reqData.put("optType", "w");//操作的类型
							reqData.put("realName", getIntent().getStringExtra("realName"));
							reqData.put("certCode", getIntent().getStringExtra("certCode"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Business.userGetOneToken(mContext, mHandler, "", Utils.getCfg(getBaseContext(), "user_info", "userAccount"), tmpuuid, Utils.setCcode(ccode), reqData, "");
					}
					
					// The token stays null until GET_ONE_TOKEN_SUCCESS stores a fresh one.
					oneToken = null;
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// After a failed submit, the back key closes every screen except the main and
			// safe-centre ones.
			if(mBackFlag){
				closeAllButMainfrag();
			}else{
				finish();				
			}
		}
		// The key event is always reported as not consumed.
		return false;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		progressDialogFinish();
	}
	
	private void progressDialogFinish(){
		// Nulling the field after dismiss makes later calls do nothing until showProgressDialog
		// assigns a new dialog.
		if(mProgressLoading != null && mProgressLoading.isShowing()){
			mProgressLoading.dismiss();
			mProgressLoading = null;
		}
	}
	
	private void showProgressDialog(){
		mProgressLoading = ProgressDialog.show(this, null, "正在加载...");
	}
}
