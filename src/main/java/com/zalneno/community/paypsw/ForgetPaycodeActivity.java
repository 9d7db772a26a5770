/*
 * Shows the user's stored security question, takes an answer, and forwards the question and answer
 * to UpdatePayCodeActivity. A forgot-answer link instead opens ForgetAnswerInputLoginpswActivity.
 * Each onResume shows a progress dialog and asks Business.getSafeQ for the question, using the
 * user number from Utils.getUserNo. mHandler receives the reply, dismisses the dialog and fills in
 * the question text. onCreate always runs before onResume and sets up mHandler, so the handler
 * exists before the first request.
 */
package com.zalneno.community.paypsw;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.HashMap;
import java.util.Map;

public class ForgetPaycodeActivity extends BaseActivity {

	private TextView mTvQuestion;
	private TextView mTvTip;
	private TextView mTvForget;
	private EditText mEtAnswer;
	private Button mBtnNext;
	
	/**
	 * Holds the dialog shown during the question fetch; it is set to null once dismissed.
	 */
	private ProgressDialog moProgressLoading;
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_centure_forget_paycode);
		initView();
		setListener();
		setHandler();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Dismissing any dialog still showing first keeps repeated resumes, such as returning from
		// the next screen, from stacking dialogs.
		progressDialogFinish();
		moProgressLoading = ProgressDialog.show(this, null,"正在加载");
		Business.getSafeQ(this, mHandler, Utils.getUserNo(this));
	}
	
	private void setListener() {
		mEtAnswer.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				 mTvTip.setVisibility(TextView.INVISIBLE);
			}
		});
		
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				String answer = mEtAnswer.getText().toString();
				if (TextUtils.isEmpty(answer)) {
					mTvTip.setText("请输入安全问题答案");
					mTvTip.setVisibility(TextView.VISIBLE);
				} else {
					Map<String, String> sendMap = new HashMap<String, String>();
					// The scene value is fixed at 1 here. The question sent is whatever the label
					// holds; if the fetch failed, that is the label's earlier text rather than a
					// fetched question.
					sendMap.put("scene", "1");
					sendMap.put("question", mTvQuestion.getText().toString());
					sendMap.put("answer", answer);
					Utils.gotoActivity(ForgetPaycodeActivity.this, UpdatePayCodeActivity.class, false, sendMap);
				}
			}
		});
		
		mTvForget.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes ACTION_DOWN, which is what lets the later UP, CANCEL and
				// OUTSIDE events reach this listener. The text darkens on press and restores on
				// release. Only an UP inside the view opens ForgetAnswerInputLoginpswActivity.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTvForget.setTextColor(Color.parseColor("#e9e9e9"));
					break;
				case MotionEvent.ACTION_UP:
					mTvForget.setTextColor(Color.parseColor("#515151"));
					// For a view 200 px wide, a release at x = 250 falls outside, so it only
					// resets the colour.
					if (event.getX() >= 0 && event.getX() < v.getWidth()
							&& event.getY() >= 0 && event.getY() < v.getHeight()) {
						Utils.gotoActivity(ForgetPaycodeActivity.this, ForgetAnswerInputLoginpswActivity.class, false, null);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					mTvForget.setTextColor(Color.parseColor("#515151"));
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_USERINFO_SAFEQ_SUCCESS:
					progressDialogFinish();
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) msg.obj;
					// A null map or an empty question leaves the label unchanged.
					if (map != null) {
						String question = map.get("question");
						if (!TextUtils.isEmpty(question)) {
							mTvQuestion.setText(question);
						}
					}
					break;
				case MsgTypes.GET_USERINFO_SAFEQ_FAILED:
					progressDialogFinish();
					// The failure payload's string form becomes the toast text.
					CustomToast.showToast(ForgetPaycodeActivity.this, msg.obj.toString(), 1000);
					break;
				}
			}
		};
	}

	private void initView() {
		mTvQuestion = (TextView) findViewById(R.id.forget_paycode_tv_question);
		mTvTip = (TextView) findViewById(R.id.forget_paycode_tv_tip);
		mTvForget = (TextView) findViewById(R.id.forget_paycode_tv_forgetanswer);
		// Draws the forget-answer text underlined.
		mTvForget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mEtAnswer = (EditText) findViewById(R.id.forget_paycode_et_answer);
		mBtnNext = (Button) findViewById(R.id.forget_paycode_btn_next);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}
	
	/**
	 * Does nothing when no dialog is showing. After a dismiss the field is set to null, so later
	 * calls do nothing.
	 */
	private void progressDialogFinish() {
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
}
