/*
 * Shows the invite screen: on creation it opens a loading dialog and asks
 * Business.getMyInviteCount for the user's invite total, and the reply arrives as a message on
 * mHandler. The fail, success and 640 cases close the dialog. A 639 message closes it only when
 * "isSwitch" is not "1"; otherwise it requests the count again and reveals two text views. Taps on
 * the two buttons and two text views all go through one OnClick class, which opens other screens
 * with Utils.gotoActivity.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.myinvite.InviteRewardRuleActivity;
import com.zalneno.community.myinvite.MyInviteListActivity;

import java.util.HashMap;
import java.util.Map;

public class InviteActivity extends BaseActivity {
	private Context mContext;
	private Button moBtnInviteMember, moBtnShareOthers;
	private TextView mTvIWant, mTvCount, mTvTop;
	private Handler mHandler;
	/**
	 * Holds the dialog opened by showProgressDialog; progressDialogFinish sets it back to null
	 * after dismissing, so later calls find nothing to close.
	 */
	private ProgressDialog moProgressLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		mContext = this;
		initMembers();
		setEventListeners();
		setHandler();
		getNetData();
	}
	
	private void getNetData(){
		showProgressDialog();
		// mHandler must already exist here, which is why onCreate calls setHandler before this
		// method; the reply comes back as a GET_MY_INVITE_COUNT message.
		Business.getMyInviteCount(mContext, mHandler);
	}
	
	private void setHandler(){
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MsgTypes.GET_MY_INVITE_COUNT_FAIL:
						progressDialogFinish();
						// msg.obj is cast to String, so a failure message is expected to carry its
						// error text as the object.
						CustomToast.showToast(mContext, (String)msg.obj, 1000);
						break;
					case MsgTypes.GET_MY_INVITE_COUNT_SUCCESS:
						progressDialogFinish();
						@SuppressWarnings("unchecked")
						Map<String, String> dataMap = (Map<String, String>)msg.obj;
						if(dataMap != null){
							// The count line keeps its layout state unless the map holds a
							// non-empty "totalRows"; e.g. "5" shows the sentence with 5 in it.
							String count = dataMap.get("totalRows");
							if(!TextUtils.isEmpty(count)){
								mTvCount.setVisibility(View.VISIBLE);
								mTvCount.setText("已有" + count  + "位用户通过您的邀请加入了平台");
							}
						}
						break;
					case 639:
						@SuppressWarnings("unchecked")
						Map<String, String > lmSwitch = (Map<String, String >)msg.obj;
						if(lmSwitch != null){
							String lsSwitchState = lmSwitch.get("isSwitch");
							// Only the exact string "1" counts as on; a missing key or any other
							// value takes the else branch and just closes the dialog, while the on
							// case leaves it open until the repeated count reply closes it.
							if("1".equals(lsSwitchState)){
								Business.getMyInviteCount(mContext, mHandler);
								//只有开关打开时才显示下面两个控件
								mTvIWant.setVisibility(View.VISIBLE);
								mTvTop.setVisibility(View.VISIBLE);
							}else{
								progressDialogFinish();
							}
						}
						break;
					case 640:
						// Handled like GET_MY_INVITE_COUNT_FAIL: close the dialog and show msg.obj
						// as text.
						progressDialogFinish();
						CustomToast.showToast(mContext, (String)msg.obj, 1000);
						break;
					default:
						break;
				}
			}
		};
	}
	
	private void initMembers(){
		moBtnInviteMember = (Button) findViewById(R.id.invite_btn_invite_member);
		moBtnShareOthers = (Button) findViewById(R.id.invite_btn_share_others);
		mTvIWant = (TextView)findViewById(R.id.invite_tv_i_want_to_know);
		mTvCount = (TextView)findViewById(R.id.invite_tv_invite_count);
		mTvTop = (TextView)findViewById(R.id.invite_tv_top);
	}
	
	private void setEventListeners(){
		moBtnInviteMember.setOnClickListener(new OnClick());
		moBtnShareOthers.setOnClickListener(new OnClick());
		mTvIWant.setOnClickListener(new OnClick());
		mTvCount.setOnClickListener(new OnClick());
	}
	
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog still showing when the activity is destroyed, e.g. if the screen is left
		// before the count reply arrives.
		progressDialogFinish();
	}
	 
	private void showProgressDialog(){
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
	}
	 
	private void progressDialogFinish() {
		// Both checks make this a no-op when no dialog exists or it was already closed, so the
		// handler and onDestroy can each call it.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	private class OnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.invite_btn_invite_member:
					// Which invite screen opens depends on the stored original user type: "3" and
					// "4" each pick one, and any other value makes the tap do nothing.
					if("3".equals(Utils.getOriginalUserType(mContext))){
						Utils.gotoActivity(InviteActivity.this, SendInviteActivity.class, false, null);
					}else if("4".equals(Utils.getOriginalUserType(mContext))){
						Utils.gotoActivity(InviteActivity.this, RegisterInviteActivity.class, false, null);
					}
					break;
				case R.id.invite_tv_i_want_to_know:
					Utils.gotoActivity(InviteActivity.this, InviteRewardRuleActivity.class, false, null);
					break;
				case R.id.invite_btn_share_others:
					Map<String, String> params = new HashMap<String, String>();
					params.put("isSwitch", "1");
					Utils.gotoActivity(InviteActivity.this, ShareActivity.class, false, params);
					break;
				case R.id.invite_tv_invite_count:
					Utils.gotoActivity(InviteActivity.this, MyInviteListActivity.class, false, null);
					break;
				default:
					break;
			}
		}
	}
	
}
