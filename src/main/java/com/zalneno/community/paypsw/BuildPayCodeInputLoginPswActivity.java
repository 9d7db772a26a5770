/*
 * Collects a real name and ID-card number, checks them, and forwards them to
 * BuildPayCodeSetPayPsw. onCreate binds the views before it attaches the click listener, because
 * the listener reads the bound fields. The map keys realName and certCode are the extras that
 * BuildPayCodeSetPayPsw reads back from its intent.
 */
package com.zalneno.community.paypsw;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.Utils;

import java.util.HashMap;
import java.util.Map;

public class BuildPayCodeInputLoginPswActivity extends BaseActivity {

	private Button mBtnNext;
	private EditText mEtName;
	private EditText mEtCode;
	
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_centure_build_paycode_loginpsw);
		mContext = this;
		initView();
		setListener();
	}
	
	private void setListener() {
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A second tap that comes too soon after the first, as judged by
				// Utils.isFastDoubleClick, is dropped, so only one next screen opens.
				if (Utils.isFastDoubleClick()) {
					return;
				}
				String realName = mEtName.getText().toString();
				String certCode = mEtCode.getText().toString();
				// The checks run in order and stop at the first failure, so an empty name is
				// reported even when the ID is also bad. The format check runs only on non-empty
				// input.
				if (TextUtils.isEmpty(realName)) {
					CustomToast.showToast(mContext, "请输入姓名", 1000);
				} else if (TextUtils.isEmpty(certCode)) {
					CustomToast.showToast(mContext, "请输入身份证号", 1000);
				} else if (!Utils.isCertCode(certCode)) {
					CustomToast.showToast(mContext, "请输入正确格式的身份证号", 1000);
				} else {
					Map<String,String> sendMap = new HashMap<String,String>();
					sendMap.put("realName", realName);
					sendMap.put("certCode", certCode);
					Utils.gotoActivity(BuildPayCodeInputLoginPswActivity.this, BuildPayCodeSetPayPsw.class, false, sendMap);
				}
			}
		});
	}

	private void initView() {
		mEtName = (EditText) findViewById(R.id.build_paycode_loginpsw_et_name);
		mEtCode = (EditText) findViewById(R.id.build_paycode_loginpsw_et_code);
		mBtnNext = (Button) findViewById(R.id.build_paycode_loginpsw_btn_nextstep);
	}
}
