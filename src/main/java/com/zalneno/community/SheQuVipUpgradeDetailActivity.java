/*
 * Upgrades the user to a community member by checking either a six-character invite code or a
 * phone number held by the property office, for the community number passed in the intent. The
 * code button switches between the two modes, and the confirm button is enabled only when the text
 * fits the active mode. submitData starts a Business request with mHandler, and the replies come
 * back as messages. If an invite-code upgrade fails with a continue-verification reply, the screen
 * switches to phone mode and sets mFlag, so the next phone submission first checks the phone
 * against the saved invite code and then retries the upgrade. On success it writes the user type,
 * community lists and push alias/tags to the "user_info" config and opens the main screen.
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
import android.widget.EditText;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.JPushUtils;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.StringUtils;
import com.zalneno.community.common.Utils;

import java.util.Map;

public class SheQuVipUpgradeDetailActivity extends BaseActivity implements View.OnClickListener{
	private Context mContext;
	private int currentType = 0;// 认证方式：0为邀请码/1为预留手机号
	private EditText editText;
	private Button codeBtn;
	private Button ensureBtn;
	private Handler mHandler;
	ProgressDialog moProgressLoading;
	/**
	 * Set only after the continue-verification failure; it makes submitData take the two-step
	 * phone path.
	 */
	private boolean mFlag;
	/**
	 * Invite code from the last invite-code submission, sent with the phone number in the check
	 * request.
	 */
	private String mInviteCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shequ_vip_upgrade_detail);

		this.mContext = this;

		// A missing extra means invite-code mode.
		this.currentType = getIntent().getIntExtra("currentType", 0);

		editText = (EditText) findViewById(R.id.editText);
		codeBtn = (Button)findViewById(R.id.codeBtn);
		ensureBtn = (Button) findViewById(R.id.ensureBtn);
		
		initData();

		setHandler();
		
		codeBtn.setOnClickListener(this);
		ensureBtn.setOnClickListener(this);
		
		// 输入监听，根据输入内容切换确认按钮状态
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String ensterCodeAndPhone = s.toString();
				// Empty text always disables confirm, whatever the mode.
				if (!StringUtils.isEmpty(ensterCodeAndPhone)) {
					if(currentType == 0) { // 邀请码
						// Only the length is checked, so "abc123" enables confirm and "abc12" does
						// not.
						if(ensterCodeAndPhone.length() == 6) {
							ensureBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_register_btn_orange_n_or_p));
							ensureBtn.setEnabled(true);
						} else {
							ensureBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
							ensureBtn.setEnabled(false);
						}
					}else {
						if(StringUtils.isMobileNO(ensterCodeAndPhone)) {
							ensureBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_register_btn_orange_n_or_p));
							ensureBtn.setEnabled(true);
						} else {
							ensureBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
							ensureBtn.setEnabled(false);
						}
					}
				} else {
					ensureBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_gray_btn_bg_n));
					ensureBtn.setEnabled(false);
				}
			}
		});
	}
	
	private void initData() {
		// Clearing the text fires afterTextChanged with an empty string, which disables confirm,
		// so a mode switch never leaves it enabled for the other mode's format.
		editText.setText("");
		if(this.currentType == 0) {
			editText.setHint("请输入邀请码");
			codeBtn.setText("没有邀请码");
		}else {
			editText.setHint("请输入物业处预留手机号");
			codeBtn.setText("有邀请码");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensureBtn:
			submitData();
			break;
		case R.id.codeBtn:
			// 改变文案 切换输入信息，并改变按钮是否可点击状态(改变为灰色)
			if(this.currentType == 0) {
				this.currentType = 1;
			}else {
				this.currentType = 0;
			}
			initData();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交参数
	 */
	private void submitData() {
		// The dialog is dismissed only by a failure or final success message in the handler.
		this.showProgressDialog();
		if(this.currentType == 0) { // 邀请码
			Business.upgradeCommunity(mContext,mHandler,"",this.editText.getText().toString(),this.getIntent().getStringExtra("commNo"));
			// Kept so a later phone check can send it.
			this.mInviteCode = this.editText.getText().toString();
		}else { // 预留手机号
			if(this.mFlag) { // 再次输入物业处预留手机号
				// On a success reply, the handler runs the upgrade with this phone number.
				Business.userRegisterCheckOtherInfo(mContext,mHandler,this.editText.getText().toString(),this.mInviteCode);
			}else { // 第一次输入物业处预留手机号
				Business.upgradeCommunity(mContext,mHandler,this.editText.getText().toString().toString(),"",this.getIntent().getStringExtra("commNo"));
			}
		}
	}
	
	/**
	 * @desc 设置handler处理
	 */
	private void setHandler(){
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MsgTypes.USER_REGISTER_CHECK_OTHER_INFO_SUCCESS:
						// Retries the upgrade with the phone number still in the field and an
						// empty invite code; the dialog stays up until that reply.
						Business.upgradeCommunity(mContext,mHandler,SheQuVipUpgradeDetailActivity.this.editText.getText().toString(),"",SheQuVipUpgradeDetailActivity.this.getIntent().getStringExtra("commNo"));
						break;
					case MsgTypes.USER_REGISTER_CHECK_OTHER_INFO_FAILED:
						progressDialogFinish();
						CustomToast.showToast(mContext, (String)msg.obj,1000);
						break;
					case MsgTypes.UPGRADE_COMMUNITY_SUCCESS: // 最终成功
						progressDialogFinish();

						// The map is expected to carry commNo and commName.
						Map<String, String> map = (Map<String, String>)msg.obj;
						if(map != null){
							Utils.setCfg(mContext, "user_info","userType","3");
							Utils.setCfg(mContext, "user_info","realType","3");
							
							String commNos = Utils.getCfg(SheQuVipUpgradeDetailActivity.this.mContext, "user_info", "commNos");
							// New entries are appended comma-separated, e.g. stored "A1" plus
							// commNo "B2" gives "A1,B2".
							if(TextUtils.isEmpty(commNos)){
								commNos = map.get("commNo");
							}else{
								commNos = commNos + "," + map.get("commNo");
							}
							Utils.setCfg(SheQuVipUpgradeDetailActivity.this.mContext, "user_info", "commNos", commNos);
							
							String commNames = Utils.getCfg(SheQuVipUpgradeDetailActivity.this.mContext, "user_info", "commNames");
							if(TextUtils.isEmpty(commNames)){
								commNames = map.get("commName");
							}else{
								commNames = commNames + "," + map.get("commName");
							}
							Utils.setCfg(SheQuVipUpgradeDetailActivity.this.mContext, "user_info", "commNames", commNames);
							
							Utils.setCfg(SheQuVipUpgradeDetailActivity.this.mContext, "user_info","commNo",map.get("commNo"));
							Utils.setCfg(SheQuVipUpgradeDetailActivity.this.mContext, "user_info","commName",map.get("commName"));
							Utils.setCfg(SheQuVipUpgradeDetailActivity.this.mContext, "user_info","permissions","0");
							
							String alias = Utils.getCfg(SheQuVipUpgradeDetailActivity.this.mContext, "user_info", "uuid");
							// Tags are the community list just written above, and the alias is the
							// stored uuid.
							String tags = Utils.getCfg(SheQuVipUpgradeDetailActivity.this.mContext, "user_info", "commNos");
							JPushUtils.setAliasAndTags(SheQuVipUpgradeDetailActivity.this.mContext, alias, tags);
							
						}
						
						// Runs even when the map is null, so no config is updated in that case.
						Utils.gotoActivity(SheQuVipUpgradeDetailActivity.this, MainFragmentActivity.class, true, null);
						break;
					case MsgTypes.UPGRADE_COMMUNITY_FAILED: // 升级验证失败(根据错误信息进行提示)
						progressDialogFinish();
						String failMsgStr = (String)msg.obj;
						// This reply switches to phone mode with mFlag set instead of showing a
						// toast.
						if("继续验证".equals(failMsgStr)) { // 切换至预留手机号继续验证
							mFlag = true;
							currentType = 1;
							initData();
						}else { // 提示错误信息
							CustomToast.showToast(SheQuVipUpgradeDetailActivity.this.mContext, (String)msg.obj,1000);
						}
						break;
					default:
						break;
				}
			}
		};
	}
	
	private void showProgressDialog(){
		// Replaces the reference to any earlier dialog.
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载...");
	}
	
	private void progressDialogFinish(){
		// The null check makes repeated calls harmless, and clearing the field stops a second
		// dismiss.
		if( moProgressLoading != null && moProgressLoading.isShowing()){
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
}
