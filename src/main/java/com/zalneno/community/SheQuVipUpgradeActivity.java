/*
 * Offers two ways to upgrade to a community member, with an invitation code or without one. Both
 * buttons open SheQuVipUpgradeDetailActivity with "currentType" 0 or 1 and a community number.
 * When the page is opened with "who" equal to "vip", that number and the property phone come from
 * the intent; otherwise they come from saved user data. For original user types "2" and "0", an
 * agreement checkbox must be ticked before either button goes on, and the note text opens the
 * agreement page.
 */
package com.zalneno.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.Utils;

import java.util.HashMap;

public class SheQuVipUpgradeActivity extends BaseActivity implements View.OnClickListener{

	private TextView mTvNote; //阅读说明
	private LinearLayout mLlBottomNote;
	private CheckBox mCbNote;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shequ_vip_upgrade);
		
		findViewById(R.id.inviteCodeBtn).setOnClickListener(this);
		findViewById(R.id.noInviteCodeBtn).setOnClickListener(this);
		
		
		String who = getIntent().getStringExtra("who");
		String tenementMobile;		
		if("vip".equals(who)){
			tenementMobile = getIntent().getStringExtra("tenementMobile");
			
		}else{
			tenementMobile = Utils.getCfg(getBaseContext(), "user_info", "tenementMobile");
		}
		// With no phone, the tip keeps the layout's own text.
		if (!TextUtils.isEmpty(tenementMobile)) {
			TextView tv = (TextView)findViewById(R.id.tv_tip);
			tv.setText("请致电本社区物业(电话 : "+tenementMobile+")，向物业管理人员索要邀请码，" +
			"邀请码将以短信形式发送至您的手机。您使用邀请码完成后续验证注册操作，可升级为本社区会员。");
		}
		
		mLlBottomNote = (LinearLayout)findViewById(R.id.shequ_ll_note);
		// For any other original type, the note row keeps whatever visibility the layout gives it.
		if ("2".equals(Utils.getOriginalUserType(this)) || "0".equals(Utils.getOriginalUserType(this))) {  //原始用户类型为2或0时显示协议说明
			mLlBottomNote.setVisibility(View.VISIBLE);
		}
		
		mCbNote = (CheckBox)findViewById(R.id.shequ_cb_true_or_false);
		mTvNote = (TextView)findViewById(R.id.shequ_tv_note);
		mTvNote.setOnClickListener(this);
		
	}

	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.inviteCodeBtn:
			// isShown is false when the row or a parent is hidden, and then the checkbox is not
			// checked at all.
			if (mLlBottomNote.isShown()) { //底部勾选说明是否显示 控制可操作与否
				if (!mCbNote.isChecked()) { //没勾选谨遵协议
					CustomToast.showToast(this, "请先阅读《示例社区相关使用协议》", 1000);
					return;
				}
			}
			Intent intent = new Intent(this, SheQuVipUpgradeDetailActivity.class);
			// 0 marks the invitation-code route; the branch below is the same but sends 1.
			intent.putExtra("currentType", 0);
			if("vip".equals(getIntent().getStringExtra("who"))){  //vip入口进入时使用传入的社区编号
				intent.putExtra("commNo", getIntent().getStringExtra("commNo"));
			}else{
				intent.putExtra("commNo", Utils.getCommNo(getBaseContext()));
			}
			
			startActivity(intent);
			break;
		case R.id.noInviteCodeBtn:
			if (mLlBottomNote.isShown()) { //底部勾选说明是否显示
				if (!mCbNote.isChecked()) { //没勾选谨遵协议
					CustomToast.showToast(this, "请先阅读《示例社区相关使用协议》", 1000);
					return;
				}
			}
			Intent intent1 = new Intent(this, SheQuVipUpgradeDetailActivity.class);
			intent1.putExtra("currentType", 1);
			if("vip".equals(getIntent().getStringExtra("who"))){ //vip入口进入时使用传入的社区编号
				intent1.putExtra("commNo", getIntent().getStringExtra("commNo"));
			}else{
				intent1.putExtra("commNo", Utils.getCommNo(getBaseContext()));
			}

			startActivity(intent1);
			break;
		case R.id.shequ_tv_note:  //阅读说明
			/**
			 * 阅读注意事项
			 */
			HashMap<String, String> map = new HashMap<String, String>();
			// The title and page address go to NoteActivity as the map keys "title" and "htmlUrl".
			map.put("title", "用户协议");
			map.put("htmlUrl", "http://portal.example/publish/app/30625/index.html");
			Utils.gotoActivity(SheQuVipUpgradeActivity.this,NoteActivity.class, false, map);
			break;
		}
		
	}
}
