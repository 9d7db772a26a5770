/*
 * Runs the screen for asking to join the community named by the "commNo" intent extra. On creation
 * it binds views and a main-thread Handler, then asks Business for that community's join
 * requirements and for the community list. Replies come back as Handler messages keyed by
 * MsgTypes. The requirement reply shows or hides the owner-info and invite-code sections, and the
 * list reply puts the matching community's administrator phone into the tip. Pressing OK sends
 * both fields to Business.addCommunityCheck, and on success the returned user types are saved and
 * the activity finishes with RESULT_OK.
 */
package com.zalneno.community;

import android.app.Activity;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddCommunityCheckActivity extends BaseActivity{
	private LinearLayout mLlTop;
	private LinearLayout mLlBottom;
	private EditText mEtInfo;
	private EditText mEtInviteCode;
	private Button mBtnOk;
	private LinearLayout mLlBottomNote;
	private CheckBox mCbNote;
	private TextView mTvNote;
	private Handler mHandler;
	private ProgressDialog moProgressLoading;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_community_check);
		mContext = this;
		// Order matters: views must be found before setListener attaches to them, and mHandler
		// must exist before initViewData passes it to the Business requests.
		initView();
		setListener();
		setHandler();
		initViewData();
	}
	
	private void initViewData() {
		String commNo = getIntent().getStringExtra("commNo"); 
		if(!TextUtils.isEmpty(commNo)){
			// Without a commNo no requirement check is made, so both input sections keep their
			// layout visibility.
			Business.checkAddCommunityType(mContext, mHandler, commNo);
		}
		// One dialog covers both requests; whichever reply arrives first dismisses it through
		// progressDialogFinish.
		showProgressDialog("正在加载...");
		Business.getCommListByCityName(mContext, mHandler, "", "", "", "");
	}
	
	private void setHandler() {
	mHandler = new Handler(){
			
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_COMM_LIST_BY_CITYNAME_FAIL:
					progressDialogFinish();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
					
				case MsgTypes.GET_COMM_LIST_BY_CITYNAME_SUCESS:
					progressDialogFinish();
					// The list is scanned for the first entry whose "commNo" equals the intent
					// extra; the loop breaks there, and an empty "tenementMobile" leaves the
					// default tip text.
					ArrayList<Map<String, String>> commDataList = (ArrayList<Map<String, String>>)msg.obj;
					if(commDataList != null && commDataList.size() > 0){
						for(Map<String, String> commDataMap:commDataList){
							String commNo = getIntent().getStringExtra("commNo");
							if(commNo != null && commNo.equals(commDataMap.get("commNo"))){
								String tenementMobile = commDataMap.get("tenementMobile");
								if(!TextUtils.isEmpty(tenementMobile)){
									((TextView)findViewById(R.id.tv_tip)).setText("拟加入社群请与本社群管理员联系(电话 : "+ tenementMobile+ ")，社群管理员将核实您的身份，并通过短信方式向您发送邀请码。您可通过邀请码验证方式加入本社群。");
								}
								break;
							}
						}
					}
					break;
					
				case MsgTypes.CHECK_ADD_COMMUNITY_TYPE_SUCCESS:
					progressDialogFinish();
					Map<String, String> checkCommDataMap = (Map<String, String>)msg.obj;
					if(checkCommDataMap != null){
						String isOwner = checkCommDataMap.get("ownerAuth");
						// Only the string "1" enables the owner-info section, using the server's
						// "authMsg" as the hint; any other value, including a missing key, hides
						// it.
						if("1".equals(isOwner)){
							mEtInfo.setHint(checkCommDataMap.get("authMsg"));
							mEtInfo.addTextChangedListener(new OnEditExtraInfo());
						}else{
							mLlTop.setVisibility(View.GONE);
						}
						
						String isCode = checkCommDataMap.get("reqCodeAuth");
						// Same rule for the invite code: "1" keeps the section and watches its
						// text, anything else hides it.
						if("1".equals(isCode)){
							mEtInviteCode.addTextChangedListener(new OnEditExtraInfo());
						}else{
							mLlBottom.setVisibility(View.GONE);
						}
					}
					break;
					
				case MsgTypes.CHECK_ADD_COMMUNITY_TYPE_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
					
				case MsgTypes.ADD_COMMUNITY_CHECK_SUCCESS:
					progressDialogFinish();
					Map<String, String> userTypeMap = (Map<String, String>)msg.obj;
					if(userTypeMap != null){
						// User types are stored in the "user_info" config before finishing, so the
						// caller reading them after RESULT_OK sees the new values.
						Utils.setCfg(mContext, "user_info", "userType", userTypeMap.get("userType"));
						Utils.setCfg(mContext, "user_info", "realType", userTypeMap.get("realType"));
					}
					AddCommunityCheckActivity.this.setResult(Activity.RESULT_OK);
					AddCommunityCheckActivity.this.finish();
					break;
					
				case MsgTypes.ADD_COMMUNITY_CHECK_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * One watcher class serves both fields, and the OK button follows whichever field changed
	 * last. For example, text in the info field, then typing and clearing the invite code, leaves
	 * OK disabled.
	 */
	private class OnEditExtraInfo implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// A non-empty field gives the orange enabled button; an empty one gives the gray
			// disabled one.
			if(s.toString().length() > 0){
				mBtnOk.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_register_btn_orange_n_or_p));
				mBtnOk.setEnabled(true);
			}else{
				mBtnOk.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
				mBtnOk.setEnabled(false);
			}
		}
		
	}

	private void setListener() {
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap within the double-click window is ignored, so only one join request
				// is sent.
				if (!Utils.isFastDoubleClick()) { // 防止按钮多次点击
					// The agreement checkbox is required only when the note row is visible, which
					// initView decides from the original user type.
					if(mLlBottomNote.isShown()){
						if(!mCbNote.isChecked()){
							CustomToast.showToast(mContext, "请先阅读《齐鲁e家亲相关使用协议》", 1000);
							return;
						}
					}
					showProgressDialog("正在加载...");
					// Both field texts are always sent, even from a hidden section, where the text
					// stays empty unless typed.
					Business.addCommunityCheck(mContext, mHandler, mEtInfo.getText().toString(),
							mEtInviteCode.getText().toString(), getIntent().getStringExtra("commNo"));
				}
			}
		});
		
		mTvNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HashMap<String, String> intentData = new HashMap<String, String>();
				intentData.put("title", "用户协议");
				intentData.put("htmlUrl", "http://portal.example/publish/docs/30625/index.html");
				Utils.gotoActivity(AddCommunityCheckActivity.this, NoteActivity.class, false, intentData);
			}
		});
	}

	private void initView() {
		mLlTop = (LinearLayout)findViewById(R.id.ll_top);
		mLlBottom = (LinearLayout)findViewById(R.id.ll_bottom);
		mEtInfo = (EditText)findViewById(R.id.add_comm_check_et_info);
		mEtInviteCode = (EditText)findViewById(R.id.add_comm_check_et_invite_code);
		mBtnOk = (Button)findViewById(R.id.add_comm_check_btn_ok);
		mLlBottomNote = (LinearLayout)findViewById(R.id.shequn_ll_note);
		// The note row is shown for original user types "2" and "0"; for other types it keeps its
		// layout visibility.
		if("2".equals(Utils.getOriginalUserType(mContext)) || "0".equals(Utils.getOriginalUserType(mContext))){// 按原始用户类型显示协议提示
			mLlBottomNote.setVisibility(View.VISIBLE);
		}
		mCbNote = (CheckBox)findViewById(R.id.shequn_cb_true_or_false);
		mTvNote = (TextView)findViewById(R.id.shequn_tv_note);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here stops a still-showing dialog from outliving the activity window it was
		// attached to.
		progressDialogFinish();
	}
	
	/**
	 * 关闭等待显示
	 */
	private void progressDialogFinish() {
		// The reference is cleared only after a showing dialog is dismissed; a dialog that is no
		// longer showing stays referenced.
		if (moProgressLoading != null) {
			if (moProgressLoading.isShowing()) {
				moProgressLoading.dismiss();
				moProgressLoading = null;
			}
		}
	}

	/**
	 * 显示等待
	 */
	private void showProgressDialog(String msg) {
		// Shows a dialog with no title and replaces any previous reference in moProgressLoading.
		moProgressLoading = ProgressDialog.show(AddCommunityCheckActivity.this,
				null, msg);
	}
	
}
