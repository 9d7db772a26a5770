/*
 * Collects the current payment password as the first step of changing it. onCreate inflates the
 * layout, initView binds the views, and setListener wires the input view to the tip label, the
 * "forget" link and the next-step button. The next-step button checks the entered code and, when
 * it passes, opens UpdatePayCodeActivity with scene "0" and the old password. The forget link
 * opens ForgetPaycodeActivity.
 */
package com.zalneno.community.paypsw;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.PayCodeInputView;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改第一步输入当前支付密码
 */
public class UpdatePayCodeInputOldPayPswActivity extends BaseActivity {

	private PayCodeInputView mPvOldPsw;
	private TextView mTvTip, mTvForgetPsw;
	private Button mBtnNextStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_centure_update_paycode_oldpaypsw);
		// initView must run before setListener, because the listeners dereference the fields it
		// assigns.
		initView();
		setListener();
	}

	private void setListener() {
		mPvOldPsw.setOutTextView(mTvTip, null);
		// A touch listener is used instead of a click listener so the link can dim while pressed
		// and restore its colour on release, cancel or outside touch.
		mTvForgetPsw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTvForgetPsw.setTextColor(Color.parseColor("#e9e9e9"));
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_UP:
					mTvForgetPsw.setTextColor(Color.parseColor("#515151"));
					// Navigation happens only when the finger lifts inside the view's bounds. For
					// example, with a width of 200, a release at x=210 restores the colour but
					// does not open the page.
					if (event.getAction() == MotionEvent.ACTION_UP
							&& event.getX() >= 0 && event.getX() < v.getWidth()
							&& event.getY() >= 0 && event.getY() < v.getHeight()) {
						Utils.gotoActivity(UpdatePayCodeInputOldPayPswActivity.this,
								ForgetPaycodeActivity.class, false, null);
					}
					break;
				}
				// Consuming every event, ACTION_DOWN included, is what makes the later UP and
				// CANCEL events reach this listener.
				return true;
			}
		});
		mBtnNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeated fast taps are ignored, so one press opens at most one next screen.
				if (!Utils.isFastDoubleClick()) {
					String psw = mPvOldPsw.getCodeText();
					// The empty check comes first, so an empty field gets its own message before
					// the length rule is tried.
					if (TextUtils.isEmpty(psw)) {
						mTvTip.setText("密码不能为空");
						mTvTip.setVisibility(View.VISIBLE);
					} else if (!Utils.isPasswordValid(psw)) {
						mTvTip.setText("密码长度为6位");
						mTvTip.setVisibility(View.VISIBLE);
					} else {
						// The map carries the scene flag and the old password to
						// Utils.gotoActivity, together with the target screen.
						Map<String,String> sendMap = new HashMap<String,String>();
						sendMap.put("scene", "0");
						sendMap.put("oldPwd", psw);
						Utils.gotoActivity(UpdatePayCodeInputOldPayPswActivity.this,UpdatePayCodeActivity.class,false,sendMap);
					}
				}
			}
		});
	}

	private void initView() {
		mPvOldPsw = (PayCodeInputView) findViewById(R.id.update_paycode_oldpsw_pv_psw);
		mTvTip = (TextView) findViewById(R.id.update_paycode_oldpsw_tv_tip);
		mBtnNextStep = (Button) findViewById(R.id.update_paycode_oldpsw_btn_nextstep);
		mTvForgetPsw = (TextView) findViewById(R.id.update_paycode_oldpsw_tv_forgetpsw);
		mTvForgetPsw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

}
