/*
 * Lets the user join a community. On start it fetches a community list and picks the entry whose
 * commNo matches the intent extra or else the saved community. It shows that entry's name and the
 * admin-contact tip, then asks which join checks the community needs. The reply shows the
 * verification row (ll_top), the invite row (ll_bottom), both or neither; two text watchers enable
 * the confirm button when the fields in view pass their length checks. Pressing it sends both
 * field texts with commNo. On success the handler rewrites the stored user info, re-registers push
 * alias and tags, and opens the main screen.
 */
package com.zalneno.community;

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
import com.zalneno.community.common.JPushUtils;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SheQunVipUpgradeDetailActivity extends BaseActivity implements View.OnClickListener{

	private EditText verity_edit,invite_edit;
	private Button ensureBtn;
	private TextView add_room_tv_comm;
	String commNo="";
	String commName="";
	ProgressDialog moProgressLoading;
	private Context mContext;
	private Handler mHandler;
	private TextView tvTip;
	String tenementMobile="";
	private LinearLayout mLlTop,mLlBottom; 
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_shequn_vip_upgrade_detail);
		mContext = this;
		tvTip=(TextView) findViewById(R.id.tv_tip);
		add_room_tv_comm = (TextView) findViewById(R.id.add_room_tv_comm);
		mLlTop=(LinearLayout) findViewById(R.id.ll_top);
		mLlBottom=(LinearLayout) findViewById(R.id.ll_bottom);
		verity_edit=(EditText) findViewById(R.id.verity_edit);
		invite_edit=(EditText) findViewById(R.id.invite_edit);
		
		mLlTop.setVisibility(View.GONE);
		mLlBottom.setVisibility(View.GONE);
		
		// With the invite row hidden, a verification text of two or more characters enables the
		// button. With it shown, the invite code must also be exactly 6 characters: "ab" with
		// "123456" enables, "ab" with "12345" disables.
		verity_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String strPhone = s.toString();
				if(mLlBottom.getVisibility()==View.GONE){
					if(!strPhone.isEmpty() && strPhone.length() > 1){
						ensureBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_register_btn_orange_n_or_p));
						ensureBtn.setEnabled(true);
					} else{
						ensureBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
						ensureBtn.setEnabled(false);
					}
				}else{
					String inviteCode = invite_edit.getText().toString();
					if(!inviteCode.isEmpty() && inviteCode.length() == 6 &&
							!strPhone.isEmpty() && strPhone.length() > 1){
						ensureBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_register_btn_orange_n_or_p));
						ensureBtn.setEnabled(true);
					} else{
						ensureBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
						ensureBtn.setEnabled(false);
					}
				}
			}
		});
		
		// Mirrors the verification watcher: the invite code must be exactly 6 characters, and when
		// the verification row is shown its text must also be at least 2 characters.
		invite_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String strPhone = s.toString();
				if(mLlTop.getVisibility()==View.GONE){
					if(!strPhone.isEmpty() && strPhone.length() == 6){
						ensureBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_register_btn_orange_n_or_p));
						ensureBtn.setEnabled(true);
					} else{
						ensureBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
						ensureBtn.setEnabled(false);
					}
				}else{
					String veritycode = verity_edit.getText().toString();
					if(!veritycode.isEmpty() && veritycode.length() > 1 &&
							!strPhone.isEmpty() && strPhone.length() == 6){
						ensureBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_register_btn_orange_n_or_p));
						ensureBtn.setEnabled(true);
					} else{
						ensureBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
						ensureBtn.setEnabled(false);
					}
				}
			}
		});
		
		// The watchers read ensureBtn only when their text changes, so looking it up after
		// attaching them still hands them the button.
		ensureBtn = (Button) findViewById(R.id.ensureBtn);
		ensureBtn.setOnClickListener(this);
		
		mLlBottomNote = (LinearLayout) findViewById(R.id.shequn_ll_note);
		// The agreement row is made visible only for original user types "2" and "0"; onClick
		// enforces the checkbox only while this row is on screen.
		if("2".equals(Utils.getOriginalUserType(mContext)) || "0".equals(Utils.getOriginalUserType(mContext))){
			mLlBottomNote.setVisibility(View.VISIBLE);
		}
		mCbNote = (CheckBox) findViewById(R.id.shequn_cb_true_or_false);
		mTvNote = (TextView) findViewById(R.id.shequn_tv_note);
		mTvNote.setOnClickListener(this);
		
		// setHandler must run before initData, because initData passes mHandler to the request; in
		// the reverse order the request would get a null handler.
		setHandler();
		initData();
	}
	
	private void initData(){
		showProgressDialog();
		// The result comes back to mHandler as GET_COMM_LIST_BY_CITYNAME_SUCESS or
		// GET_COMM_LIST_BY_CITYNAME_FAIL.
		Business.getCommListByCityName(mContext, mHandler, "", "", "2", "");
	}
	

	private LinearLayout mLlBottomNote;
	private CheckBox mCbNote;
	private TextView mTvNote;
	private void setHandler() {
		mHandler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The progress dialog shown in initData stays up here when the follow-up query is
				// sent. It is then dismissed by the 1033/1034 reply to that query.
				case MsgTypes.GET_COMM_LIST_BY_CITYNAME_SUCESS:	// 社群列表获取成功
					ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>)msg.obj;
					boolean queried = false;
					if(list != null && list.size() > 0){
						// This local shadows the commNo field: the intent extra wins, and the
						// saved community number is used when the extra is null or empty.
						String commNo = getIntent().getStringExtra("commNo");
						if(TextUtils.isEmpty(commNo)){
							commNo = Utils.getCommNo(mContext);
						}
						for(Map<String, String> data : list){
							if(commNo.equals(data.get("commNo"))){
								tenementMobile=data.get("tenementMobile");
								if(!TextUtils.isEmpty(tenementMobile)){
									tvTip.setText("拟加入社群请与本社群管理员联系(电话 : "+tenementMobile+")，社群管理员将核实您的身份，并通过短信方式向您发送邀请码。您可通过邀请码验证方式加入本社群。");
								}else{
									tvTip.setText("拟加入社群请与本社群管理员联系，社群管理员将核实您的身份，并通过短信方式向您发送邀请码。您可通过邀请码验证方式加入本社群。");
								}
								commName = data.get("commName");
								// The field is set through the outer class name because the local
								// commNo hides it; upgradeCommunitySheQun and the success branch
								// read this field.
								SheQunVipUpgradeDetailActivity.this.commNo = data.get("commNo");
								add_room_tv_comm.setText(commName);
								add_room_tv_comm.setTag(commNo);
								
								Business.checkAddCommunityType(mContext, mHandler, SheQunVipUpgradeDetailActivity.this.commNo);
								queried = true;
								break;
							}
						}
					}
					// With an empty list or no matching entry, no join-type query is sent, so the
					// dialog is closed here and both input rows stay hidden.
					if(!queried){
						progressDialogFinish();
					}
					break;
				case MsgTypes.GET_COMM_LIST_BY_CITYNAME_FAIL:
					progressDialogFinish();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
				case MsgTypes.CHECK_ADD_COMMUNITY_TYPE_SUCCESS:	// 加入方式查询成功
					progressDialogFinish();
					Map<String,String> data=(Map<String,String>) msg.obj;
					if (data != null) {
						String ownerAuth = data.get("ownerAuth");// 业主身份验证标识
						// Only "1" shows the verification row, with the hint text taken from the
						// server's authMsg; any other value or a missing key hides it.
						if ("1".equals(ownerAuth)) {
							verity_edit.setHint(data.get("authMsg"));
							mLlTop.setVisibility(View.VISIBLE);
						} else {
							// 隐藏验证码
							mLlTop.setVisibility(View.GONE);
						}

						// 判断是否需要申请验证码
						String reqCodeAuth = data.get("reqCodeAuth");
						if ("1".equals(reqCodeAuth)) {
							mLlBottom.setVisibility(View.VISIBLE);

						} else {
							// 隐藏邀请码
							mLlBottom.setVisibility(View.GONE);
						}

					}
					break;
				case MsgTypes.CHECK_ADD_COMMUNITY_TYPE_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				case MsgTypes.UPGRADE_COMMUNITY_SHEQUN_SUCCESS:	// 加入社群成功
					progressDialogFinish();
					// A successful join stores both userType and realType as "4".
					Utils.setCfg(mContext, "user_info", "userType", "4");
					Utils.setCfg(mContext, "user_info", "realType", "4");
					
					String commNos = Utils.getCfg(mContext, "user_info", "commNos");
					// The list is comma-joined: a stored "A1" plus commNo "B2" gives "A1,B2", and
					// an empty stored value gives just "B2". No check for an existing entry is
					// made, so the same number can be appended twice.
					if(TextUtils.isEmpty(commNos)){
						commNos = commNo;
					} else {
						commNos += ("," + commNo);
					}
					Utils.setCfg(mContext, "user_info", "commNos", commNos);	// 普通用户下的社群集合
					
					String commNames = Utils.getCfg(mContext, "user_info", "commNames");
					if(TextUtils.isEmpty(commNames)){
						commNames = commName;
					} else {
						commNames += ("," + commName);
					}
					Utils.setCfg(mContext, "user_info", "commNames", commNames);
					
					
					Utils.setCfg(mContext, "user_info", "commNo", commNo);	// 直接保存当前小区的编号
					Utils.setCfg(mContext, "user_info", "commName", commName);	// 保存当前小区名称
					Utils.setCfg(mContext, "user_info", "permissions", "0");
					// 注册别名与标签
					String uuid = Utils.getCfg(mContext, "user_info", "uuid");
					// Read back after the write above, so the push tags already include the
					// community just joined.
					String tags = Utils.getCfg(mContext, "user_info", "commNos");
					JPushUtils.setAliasAndTags(mContext, uuid, tags);
					Utils.gotoActivity(SheQunVipUpgradeDetailActivity.this, MainFragmentActivity.class, true, null);
					break;
				case MsgTypes.UPGRADE_COMMUNITY_SHEQUN_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				}

			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shequn_tv_note:	// 用户协议
			HashMap<String,String> naviParam = new HashMap<String, String>();
			naviParam.put("title", "用户协议");
			naviParam.put("htmlUrl", "http://ehome.example/publish/ehome/30625/index.html");
			Utils.gotoActivity(this, NoteActivity.class, false, naviParam);
			return;
		case R.id.ensureBtn:	// 申请加入
			// 同意相关协议
			if(mLlBottomNote.isShown() && !mCbNote.isChecked()){
				CustomToast.showToast(mContext, "请先阅读《齐鲁e家亲相关使用协议》", 1000);
				return;
			}
			showProgressDialog();
			// Both texts are always sent, even when a row is hidden. commNo is still "" if no list
			// entry matched.
			Business.upgradeCommunitySheQun(mContext, mHandler, verity_edit.getText().toString(), invite_edit.getText().toString(), commNo);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the activity window when a request is
		// still pending.
		progressDialogFinish();
	}

	/**
	 * 显示正在加载框
	 **/
	private void showProgressDialog() {
		// Each call replaces the stored reference, so progressDialogFinish can only dismiss the
		// most recently shown dialog.
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载...");
	}

	/**
	 * 取消正在加载框
	 **/
	private void progressDialogFinish() {
		// The null and isShowing checks let this run from every handler branch and from onDestroy
		// without harm. The reference is cleared so a later call does nothing.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
}
