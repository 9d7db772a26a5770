/*
 * Collects a card number, a bank chosen from a server-supplied list and a recharge amount, then
 * opens RechargeCardInfoActivity with them. onCreate builds the views and listeners, then the
 * handler, then requests the bank list; getBankList gets mHandler, so it must run after
 * setHandler. The handler stores the returned bank names in mBankList and shows the name chosen in
 * the picker. A TextWatcher regroups the card digits into blocks of four, and the next button
 * checks every field before leaving.
 */
package com.zalneno.community.finance.personborrow;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 理财-个人借款-充值(无卡支付)
 */
public class RechargeNoCardActivity extends BaseActivity {

	private Context mContext;
	private ProgressDialog moProgressLoading;
	private EditText mEtCardNum, mEtMoney;
	private TextView mTvBankName;
	private Button mBtnNext;
	private Handler mHandler;// 消息发送处理
	/**
	 * Stays null until a non-empty bank list arrives; while null, tapping the bank field opens no
	 * picker.
	 */
	private List<String> mBankList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_nocard);
		mContext = this;
		initView();
		setListener();
		setHandler();
		getNetData();
	}

	private void setHandler() {
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 999 is the code passed to alertDataPickerDialog, so the picked name arrives
				// here; an empty name keeps the previous text.
				case 999:
					String itemName = (String) msg.obj;
					if (!TextUtils.isEmpty(itemName)) {
						mTvBankName.setText(itemName);
					}
					break;
				case MsgTypes.GET_BANK_LIST_SUCESS:
					progressDialogFinish();
					List<Map<String, String>> tmplist = (List<Map<String, String>>) msg.obj;
					if (tmplist != null && tmplist.size() > 0) {
						List<String> nullList = new ArrayList<String>();
						// Each map contributes only its first key, in the map's iteration order,
						// as the bank name; an empty or null list leaves mBankList unchanged.
						for (Map<String, String> map : tmplist) {
							String bn = map.keySet().iterator().next();
							nullList.add(bn);
						}
						mBankList = nullList;
					}
					break;
				case MsgTypes.GET_BANK_LIST_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
				}
			}
		};
	}

	private void setListener() {
		mTvBankName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					// Listeners read mHandler only when clicked, so assigning it after setListener
					// still works.
					if (mBankList != null) {
						Utils.alertDataPickerDialog(RechargeNoCardActivity.this, mHandler, 999, mBankList);
					}
				}
			}
		});
		mEtCardNum.addTextChangedListener(new TextWatcher() {
			int beforeTextLength = 0;// 记录前编辑框数字长度
			int onTextLength = 0;// 记录后编辑框数字长度
			boolean isChanged = false;// 后编辑框内容是否改变
			int location = 0; // 记录光标的位置
			private char[] tempChar;// 临时缓存对象
			private StringBuffer buffer = new StringBuffer(); // 编辑框中数字
			int konggeNumberB = 0;// 前数字中的空格
			int konggeNumberC = 0;// 后数字中的空格

			// beforeTextChanged has just cleared buffer, so it now holds exactly the new text.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// The !isChanged test stops recursion: setText in afterTextChanged fires these
				// callbacks again, and this branch then flips isChanged back to false, so the
				// nested afterTextChanged does nothing.
				if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {
					isChanged = true;
				} else {
					isChanged = false;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}
			}

			public void afterTextChanged(Editable s) {
				if (isChanged) {
					location = mEtCardNum.getSelectionEnd();
					int index = 0;
					// Strips every space so the grouping below starts from digits alone.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}
					int index2 = 0;
					konggeNumberC = 0;
					while (index2 < buffer.length()) {
						// Positions 4, 9, 14 and 19 are counted in the growing buffer, so a space
						// follows every four digits: 16 digits become "1234 5678 9012 3456", and
						// the loop ends before position 19 there, leaving no trailing space.
						if (index2 == 4 || index2 == 9 || index2 == 14 || index2 == 19) {
							buffer.insert(index2, ' ');
							konggeNumberC++;
						}
						index2++;
					}
					// Moves the cursor past newly added spaces: typing a fifth digit after "1234"
					// gives 0 spaces before and 1 after, so the cursor goes from 5 to 6, the end
					// of "1234 5". Fewer spaces never move it back.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}
					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// Clamps the cursor to the new text, since Selection.setSelection needs a
					// position between 0 and the text length.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}
					mEtCardNum.setText(str);
					Editable etable = mEtCardNum.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}
			}
		});
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					String cardNum = mEtCardNum.getText().toString();
					String bankName = mTvBankName.getText().toString();
					String money = mEtMoney.getText().toString();
					// Spaces from the grouping are removed, so the 16-character minimum counts
					// digits only.
					cardNum = cardNum.replaceAll(" ", "").trim();
					if (TextUtils.isEmpty(cardNum)) {
						CustomToast.showToast(mContext, "请输入您的卡号", 1000);
					} else if (cardNum.length() < 16) {
						CustomToast.showToast(mContext, "卡号格式不正确", 1000);
					} else if (TextUtils.isEmpty(bankName)) {
						CustomToast.showToast(mContext, "请选择银行", 1000);
					} else if (TextUtils.isEmpty(money)) {
						CustomToast.showToast(mContext, "请输入充值金额", 1000);
					} else {
						// Unparsable input becomes 0 and so fails the range check, like "abc"; the
						// range is above 0 up to 50000, so "50000.01" is refused. The raw string,
						// not fl, is passed on.
						float fl;
						try {
							fl = Float.parseFloat(money);
						} catch (NumberFormatException e) {
							fl = 0;
						}
						if (fl <= 0 || fl > 50000) {
							CustomToast.showToast(mContext, "充值金额应在0到5万之间", 1000);
						} else {
							Map<String, String> map = new HashMap<String, String>();
							map.put("cardNo", cardNum);
							map.put("bankName", bankName);
							map.put("amount", money);
							Utils.gotoActivity(RechargeNoCardActivity.this, RechargeCardInfoActivity.class, false, map);
						}
					}
				}
			}
		});
	}

	private void initView() {
		mEtCardNum = (EditText) findViewById(R.id.recharge_nocard_et_num);
		mEtMoney = (EditText) findViewById(R.id.recharge_nocard_et_money);
		mTvBankName = (TextView) findViewById(R.id.recharge_nocard_tv_bank);
		mBtnNext = (Button) findViewById(R.id.recharge_nocard_btn_next);
	}

	private void getNetData() {
		showProgressDialog();
		Business.getBankList(this, mHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed leaks its window, so it is
		// dismissed here.
		progressDialogFinish();

	}

	/**
	 * 显示等待等待框
	 */
	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
	}

	/**
	 * 关闭等待框
	 */
	private void progressDialogFinish() {
		// Setting the field to null after dismissing makes later calls, as from several handler
		// cases, do nothing.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

}
