/*
 * Collects a security question and answer for the pay password. On confirm, an intent extra
 * "newPayPsw" of "-1" forwards the question, answer, real name and cert code to
 * UpdatePayCodeActivity with scene "2". Any other value shows a progress dialog and asks Business
 * for a one-time token. When the token arrives on mHandler, the handler sends the MD5 of that
 * password with the question and answer to updateUserPwdInfo. The outcome comes back as handler
 * messages that dismiss the dialog and either toast an error or show a success alert whose message
 * code -1 closes the screen stack.
 */
package com.zalneno.community.paypsw;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MD5;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSafeQuestionActivity extends BaseActivity {
	private Spinner mSpQuestion;
	private EditText mEtAnswer;
	private Button mBtnOk;
	
	private Handler mHandler;
	private ProgressDialog moProgressLoading;
	private String oneToken;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_safe_centure_set_safequestion);
		// initView must run before setListener, because setListener reads mBtnOk. mHandler is
		// created before any click can use it.
		initView();
		
		setListener();
		setHandler();
	}

	/**
	 * 关闭主界面和安全中心以外的所有界面
	 */
	private void closeAllButMainfrag(){
		List<Activity> list = MyApplication.getInstance().getActivityList();
		String mainname = "com.zalneno.community.MainFragmentActivity";
		String generalname = "com.zalneno.community.SafeCentureActivity";
		// Every tracked activity except the two named ones is finished, including this one.
		for(Activity activity : list){
			String name = activity.getComponentName().getClassName();
			if(!mainname.equals(name) && !generalname.equals(name)){
				activity.finish();
			}
		}
	}
	
	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// This is the code -1 that this screen hands to its alert and confirm dialogs.
					case -1: //对话框确认
						closeAllButMainfrag();
						break;
						
					case MsgTypes.GET_ONE_TOKEN_SUCCESS: //获取1token 成功
						// The token is kept in the field so the password update below can send it.
						oneToken=(String) msg.obj;
						JSONObject lmParams = new JSONObject();   //上传信息到网络的json对象
						try {
							// The new password from the intent is sent as an upper-case MD5 hex
							// digest, never as plain text.
							lmParams.put("newPsw", MD5.EncoderByMd5(getIntent().getStringExtra("newPayPsw")).toUpperCase());
							lmParams.put("question", mSpQuestion.getSelectedItem().toString());   //getSelectedItem：得到Spinner对象的内容
							lmParams.put("answer", mEtAnswer.getText().toString());
							lmParams.put("certCode", getIntent().getStringExtra("certCode"));
							lmParams.put("realName", getIntent().getStringExtra("realName"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// mHandler is passed again so that the update result can come back to the
						// UPDATE_ONE_TOKEN_* cases below.
						Business.updateUserPwdInfo(SetSafeQuestionActivity.this, mHandler, oneToken, lmParams, "");  //修改现金密码接口
						break;
					case MsgTypes.GET_ONE_TOKEN_FAILED:
						progressDialogFinish();
						CustomToast.showToast(SetSafeQuestionActivity.this, (String) msg.obj, 1000);
						break;
					case MsgTypes.UPDATE_ONE_TOKEN_USER_INFO_SUCCESS: //支付密码设置成功
						progressDialogFinish();
						// Confirming this alert with code -1 ends in closeAllButMainfrag.
						Utils.alertInfoDialog(SetSafeQuestionActivity.this,mHandler,"支付密码已新建",-1);
						
						break;
					case MsgTypes.UPDATE_ONE_TOKEN_USER_INFO_FAILED:
						progressDialogFinish();
						CustomToast.showToast(SetSafeQuestionActivity.this, msg.obj.toString(), 1000);
						break;

					default:
						break;
				}
			}
		};
	}

	private void setListener() {
		mBtnOk.setOnClickListener(new MyListener());
	}

	private void initView() {
		mSpQuestion = (Spinner) findViewById(R.id.set_safequestion_sp_question);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.safe_qustions, R.layout.spinner_item_drop);
		mSpQuestion.setAdapter(adapter);//设置一个下拉的数组适配器
		mEtAnswer = (EditText) findViewById(R.id.set_safequestion_et_answer);
		mBtnOk = (Button) findViewById(R.id.set_safequestion_btn_ok);
	}

	private class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The adapter's item id equals its position, so id 0 is the first entry of
			// safe_qustions, which is treated as "not chosen". For example, leaving the spinner
			// untouched gives id 0 and shows the toast.
			if (0 == mSpQuestion.getSelectedItemId()) {
				CustomToast.showToast(SetSafeQuestionActivity.this, "请您选择安全问题", 1000);
			} else if (TextUtils.isEmpty(mEtAnswer.getText().toString())) {
				CustomToast.showToast(SetSafeQuestionActivity.this, "请您设置安全问题答案", 1000);
			} else {
				
					String newPayPsw = getIntent().getStringExtra("newPayPsw");
					// The value "-1" marks a user who has no pay password yet. That user is sent
					// to enter one with scene "2" and these answers.
					if("-1".equals(newPayPsw)){//没设置过支付密码,故为新建支付密码流程
						Map<String, String> sendMap = new HashMap<String, String>();
						sendMap.put("scene", "2");
						sendMap.put("realName", getIntent().getStringExtra("realName"));
						sendMap.put("certCode", getIntent().getStringExtra("certCode"));
						sendMap.put("question", mSpQuestion.getSelectedItem().toString());
						sendMap.put("answer", mEtAnswer.getText().toString());
						Utils.gotoActivity(SetSafeQuestionActivity.this, UpdatePayCodeActivity.class, false, sendMap);
					}else{
						// The dialog stays up until one of the token or update result cases calls
						// progressDialogFinish.
						moProgressLoading = ProgressDialog.show(SetSafeQuestionActivity.this, null, "正在提交数据");//进度框
						JSONObject reqData = new JSONObject();
						try {
							reqData.put("optNo", "cashNewPsw");   //现金密码的操作指令
							reqData.put("optType", "w");//操作的类型
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The captcha id and code were entered on an earlier screen and reach this
						// one through the intent extras "tmpuuid" and "ccode".
						Business.userGetOneToken(SetSafeQuestionActivity.this, mHandler, "", Utils.getCfg(getBaseContext(), "user_info", "userAccount"), getIntent().getStringExtra("tmpuuid"), Utils.setCcode(getIntent().getStringExtra("ccode")), reqData, "");
						// The token stays null until GET_ONE_TOKEN_SUCCESS stores a fresh one.
						oneToken = null;
					}
				
				
			}
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// If the activity goes away while the dialog is still showing, the dialog is dismissed
		// here.
		progressDialogFinish();
	}
	
	private void progressDialogFinish(){
		if(moProgressLoading != null && moProgressLoading.isShowing()){
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) { //判断选中的是不是back按钮
			// This extra holds the same "-1" marker used in the click handler. Only users who
			// already have a password are warned before leaving.
			String newPayPsw = getIntent().getStringExtra("newPayPsw");  //得到上一个页面的支付密码
			if("-1".equals(newPayPsw)){
				finish();
			}else{
				Utils.alertConfirmDialog(SetSafeQuestionActivity.this, mHandler, "为了您的现金安全,请设置\n安全问题,否则支付密码无效", -1, "取消", "去设置问题");
			}
		}
		// The key event is always reported as not consumed.
		return false;
	}
}
