/*
 * Displays the outcome of a withdrawal from the typetext, money and withdrawaltime extras it is
 * launched with. Views are filled once in initView, nothing is fetched, and the OK button simply
 * finishes the screen.
 */
package com.zalneno.community.finance.mymoney;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;

/**
 * 功能描述: 提现结果
 */
public class WithdrawalResultActivity extends BaseActivity{

	private TextView mTvType;
	private TextView mTvMoney;
	private TextView mTvTime;
	private Button mBtnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal_result);
		
		initView();
		setListener();
	}

	private void setListener() {
		
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	private void initView() {
		
		mTvType = (TextView)findViewById(R.id.withdrawal_result_tv_type);
		mTvMoney = (TextView)findViewById(R.id.withdrawal_result_tv_money);
		mTvTime = (TextView)findViewById(R.id.withdrawal_result_tv_time);
		mTvType.setText(getIntent().getStringExtra("typetext"));
		// The amount is prefixed with the full-width yen sign U+FFE5 and a space, so money 100.00
		// shows as ￥ 100.00.
		mTvMoney.setText("\uffe5 "+getIntent().getStringExtra("money"));
		mTvTime.setText(getIntent().getStringExtra("withdrawaltime"));
		mBtnOk = (Button)findViewById(R.id.withdrawal_result_btn_ok);
		
	}
}
