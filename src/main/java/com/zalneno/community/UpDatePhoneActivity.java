/*
 * Asks the user for the current password before the phone number can be changed. A tap on next,
 * unless Utils.isFastDoubleClick rejects it, checks the typed password and, if it passes, opens
 * ModifyPhoneUpdateActivity with it under the key oldPwd. The underlined forget-password text
 * reacts to raw touch events, changing colour while pressed and opening ForgetPwdActivity on
 * release.
 */
package com.zalneno.community;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 校验用户密码
 */
public class UpDatePhoneActivity extends BaseActivity {
	private Button mBtnNext;
	private EditText mEtPsw;
	private TextView mTvForgetPsw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run after setContentView, because it looks the views up in this layout,
		// and before setListener, which uses the fields it fills.
		setContentView(R.layout.activity_safe_centure_phone_updatephone);
		initView();
		setListener();
	}

	private void setListener() {
		mBtnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					String psw = mEtPsw.getText().toString();
					// Empty input is checked first so it gets its own message; only non-empty
					// input reaches Utils.isPasswordValid, whose failure is reported to the user
					// as a minimum length of six characters.
					if (TextUtils.isEmpty(psw)) {
						CustomToast.showToast(getBaseContext(), "密码不能为空",
								1000);
					} else if (!Utils.isPasswordValid(psw)) {
						CustomToast.showToast(getBaseContext(), "密码长度最小为6位",
								1000);
					} else {
						// 跳转页面
						Map<String, String> map = new HashMap<String, String>();
						map.put("oldPwd", psw);
						Utils.gotoActivity(UpDatePhoneActivity.this,
								ModifyPhoneUpdateActivity.class, true, map);
					}
				}
			}
		});

		mTvForgetPsw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_CANCEL only restores the colour. ACTION_OUTSIDE and ACTION_UP share one
				// branch that restores the colour and opens ForgetPwdActivity. ACTION_MOVE changes nothing.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTvForgetPsw.setTextColor(Color.parseColor("#e9e9e9"));
					break;
				case MotionEvent.ACTION_MOVE:

					break;
				case MotionEvent.ACTION_CANCEL:
					mTvForgetPsw.setTextColor(Color.parseColor("#515151"));
					break;

				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_UP:
					mTvForgetPsw.setTextColor(Color.parseColor("#515151"));
					Utils.gotoActivity(UpDatePhoneActivity.this, ForgetPwdActivity.class,
							true, null);
					break;
				}
				// Returning true consumes ACTION_DOWN, which is what makes Android deliver the
				// later MOVE, UP and CANCEL events of the same gesture to this listener.
				return true;
			}
		});

	}

	private void initView() {
		mEtPsw = (EditText) findViewById(R.id.update_phone_et_phone);
		mBtnNext = (Button) findViewById(R.id.update_phone_btn_nextstep);
		mTvForgetPsw = (TextView) findViewById(R.id.update_phone_tv_forgetpsw);
		// 设置字体为下划线
		mTvForgetPsw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
}
