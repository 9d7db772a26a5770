/*
 * Re-verifies the user by real name and ID-card number when the security answer is forgotten, then
 * opens SetSafeQuestionActivity. Its checks mirror BuildPayCodeInputLoginPswActivity. The map it
 * sends also sets newPayPsw to the literal -1, in the slot where the set-password flow puts the
 * chosen password. Editing either field hides the tip label that initView binds.
 */
package com.zalneno.community.paypsw;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.Utils;

import java.util.HashMap;
import java.util.Map;

public class ForgetAnswerInputLoginpswActivity extends BaseActivity {

	private Button mBtnNext;
	private EditText mEtName;
	private EditText mEtCode;
	
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_centure_forget_answer_loginpsw);
		mContext = this;
		initView();
		setListener();
	}
	
	/**
	 * Bound in initView; the two text watchers below hide it.
	 */
	private TextView mTvTip;
	private void setListener() {
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				String realName = mEtName.getText().toString();
				String certCode = mEtCode.getText().toString();
				
				// Checks stop at the first failure: the name first, then whether the ID is
				// present, then its format via Utils.isCertCode.
				if (TextUtils.isEmpty(realName)) {
					CustomToast.showToast(mContext, "请输入姓名", 1000);
				} else if (TextUtils.isEmpty(certCode)) {
					CustomToast.showToast(mContext, "请输入身份证号", 1000);
				} else if (!Utils.isCertCode(certCode)) {
					CustomToast.showToast(mContext, "请输入正确格式的身份证号", 1000);
				} else {
					Map<String,String> sendMap = new HashMap<String,String>();
					// The -1 fills the newPayPsw key that BuildPayCodeSetPayPsw sets to the real
					// new password, so SetSafeQuestionActivity receives the same keys from both
					// flows.
					sendMap.put("newPayPsw", "-1");
					sendMap.put("realName", realName);
					sendMap.put("certCode", certCode);
					Utils.gotoActivity(ForgetAnswerInputLoginpswActivity.this, SetSafeQuestionActivity.class, false, sendMap);
				}
			}
		});
		
		// Only afterTextChanged does work. Any edit, deletions included, makes the tip invisible
		// while it keeps its layout space.
		mEtName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				mTvTip.setVisibility(View.INVISIBLE);
			}
		});
		
		mEtCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				mTvTip.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void initView() {
		mEtName = (EditText) findViewById(R.id.forget_answer_et_name);
		mEtCode = (EditText) findViewById(R.id.forget_answer_et_code);
		mBtnNext = (Button) findViewById(R.id.forget_answer_btn_next);
		mTvTip = (TextView) findViewById(R.id.forget_answer_tv_tip);
	}
}
