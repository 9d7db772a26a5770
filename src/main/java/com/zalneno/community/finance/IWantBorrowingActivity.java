/*
 * Lets the user pick a borrowing route. Bank credit opens the finance-service screen, and the
 * peer-lending button reveals the loan-type panel. The single-loan button starts a two-step check:
 * Business first reports whether a bank card is bound, and if it is, the handler at once asks
 * whether this is a first loan. That answer chooses between two borrowing screens. Both replies
 * arrive as messages on mHandler, and one progress dialog stays open across the whole chain.
 */
package com.zalneno.community.finance;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.bindcard.MyAccountActivity;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.finance.borrowing.BorrowingFromOtherActivity;
import com.zalneno.community.finance.borrowing.PerfectInformationOneActivity;

import java.util.Map;

/**
 * 我要借款 
 *
 */
public class IWantBorrowingActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private ProgressDialog moProgressLoading;
	/**
	 * Created in setHandler on the main thread and handed to every Business request, so each reply
	 * is handled here.
	 */
	private Handler mHandler;
	
	private Button mBtnBank;
	private Button mBtnPeople;
	/**
	 * Becomes visible when the peer-lending button is tapped, and nothing in this class hides it
	 * again.
	 */
	private LinearLayout mLlType;
	private Button mBtnOne;
	private Button mBtnMany;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_i_want_borrowing);
		
		mContext = this;
		
		initView();
		setListener();
		setHandler();
	}

	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				//是否已绑定银行卡 -- 665
				case MsgTypes.CHECK_IS_BIND_BANK_CARD_SUCESS:
					Map<String, String> resultMap665 = (Map<String, String>) msg.obj;
					if (resultMap665 != null) {
						String isBindCar = resultMap665.get("isBindCar");
						// Only the exact string "true" counts as bound, so a missing key or any
						// other value sends the user to bind a card. On the bound path the dialog
						// stays open, because the second request reuses it and either first-loan
						// reply closes it.
						if ("true".equals(isBindCar)) {// 已绑定
							Business.checkIsFirstBorrowing(mContext, mHandler);
						} else {// 未绑定，去绑卡
							progressDialogFinish();
							Utils.gotoActivity(IWantBorrowingActivity.this, MyAccountActivity.class, false, null);
						}
					} else {
						// A null result map ends the chain quietly once the dialog is closed.
						progressDialogFinish();
					}
					break;
				// 是否已绑定银行卡 -- 666
				case MsgTypes.CHECK_IS_BIND_BANK_CARD_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				// 判断是否是首次贷款 -- 671
				case MsgTypes.CHECK_IS_FIRST_BORROWING_SUCESS:
					// The dialog is closed before the map is read, so it is gone even when the map
					// is null and nothing else happens.
					progressDialogFinish();
					Map<String, String> resultMap671 = (Map<String, String>) msg.obj;
					if (resultMap671 != null) {
						String isFirstLoan = resultMap671.get("isFirstLoan");
						// Only "1" goes straight to the borrowing screen. Any other value,
						// including a missing key, first sets the shared
						// MyApplication.whoOpenLoanInfo to 0 and then opens the information form.
						if ("1".equals(isFirstLoan)) {//已进行过首次认证
							Utils.gotoActivity(IWantBorrowingActivity.this, BorrowingFromOtherActivity.class, false, null);
						} else {//未进行过首次认证
							MyApplication.whoOpenLoanInfo = 0;
							Utils.gotoActivity(IWantBorrowingActivity.this, PerfectInformationOneActivity.class, false, null);
						}
					}
					break;
				// 判断是否是首次贷款 -- 672
				case MsgTypes.CHECK_IS_FIRST_BORROWING_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;

				default:
					break;
				}
			}
		};
	}

	private void setListener() {
		mBtnBank.setOnClickListener(this);
		mBtnPeople.setOnClickListener(this);
		mBtnOne.setOnClickListener(this);
		mBtnMany.setOnClickListener(this);
	}
	
	private void initView() {
		mBtnBank = (Button) findViewById(R.id.i_want_borrow_btn_bank);
		mBtnPeople = (Button) findViewById(R.id.i_want_borrow_btn_people);
		mBtnOne = (Button) findViewById(R.id.i_want_borrow_btn_one);
		mBtnMany = (Button) findViewById(R.id.i_want_borrow_btn_many);
		mLlType = (LinearLayout) findViewById(R.id.i_want_borrow_ll_type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 银行信用贷款--跳转金融服务页面
		case R.id.i_want_borrow_btn_bank:
			Utils.gotoActivity(IWantBorrowingActivity.this, FinanceServiceActivity.class, false, null);
			break;
		// P2P借款--显示借款类型
		case R.id.i_want_borrow_btn_people:
			mLlType.setVisibility(View.VISIBLE);
			break;
		// P2P借款--检查是否已绑定银行卡
		case R.id.i_want_borrow_btn_one:
			showProgressDialog();
			Business.checkIsBindBankCard(mContext, mHandler);
			break;

		default:
			break;
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialogFinish();
    }

    // SHOW PROGRESS DIALOG
    private void showProgressDialog() {
        moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
    }

    // CLOSE PROGRESS DIALOG
    private void progressDialogFinish() {
        // Dismisses only a dialog that exists and is showing, then drops the reference. This makes
        // the repeated calls from handler cases and onDestroy harmless.
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }
}
