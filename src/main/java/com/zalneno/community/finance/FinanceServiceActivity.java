/*
 * Shows the finance-service entry screen with two tappable rows. Each row opens another screen
 * through Utils.gotoActivity, but only when Utils.isFastDoubleClick does not flag the tap as a
 * rapid repeat.
 */
package com.zalneno.community.finance;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.NoteActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 金融服务入口
 */
public class FinanceServiceActivity extends BaseActivity {

	private RelativeLayout mRlIWantMoney;
	private RelativeLayout mRlJinshu;// 贵金属商城

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_finance_service);

		mRlIWantMoney = (RelativeLayout) findViewById(R.id.finance_rl_want_money);
		// The loan row opens the user's loan application list and passes no extra data.
		mRlIWantMoney.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					Utils.gotoActivity(FinanceServiceActivity.this, MyLoanApplicationListActivity.class, false, null);
				}
			}
		});

		/**
		 * 贵金属商城
		 */
		mRlJinshu = (RelativeLayout) findViewById(R.id.finance_rl_jinshu);
		mRlJinshu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					// The second row opens NoteActivity with a two-entry map under the keys
					// "title" and "htmlUrl", so that screen gets both the heading to show and the
					// page to load.
					Map<String, String> sendMap = new HashMap<String, String>();
					sendMap.put("title", "贵金属商城");
					sendMap.put("htmlUrl", "https://kdt.im/IO-JOr");
					Utils.gotoActivity(FinanceServiceActivity.this, NoteActivity.class, false, sendMap);
				}
			}
		});

	}

}
