/*
 * First step of adding a bank card: it collects the holder's name and the card number, either
 * typed or scanned with card.io, and passes both to AddCardTwoActivity. A TextWatcher on the
 * number field splits the digits into groups of four separated by spaces and keeps the cursor in
 * place. The next button strips those spaces before checking the length. Scanning goes through
 * startActivityForResult, and onActivityResult writes the number back into the same field, where
 * the watcher formats it. The back key opens a confirm dialog whose -1 code reaches mHandler and
 * finishes the screen.
 */
package com.zalneno.community.bindcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.Utils;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.HashMap;
import java.util.Map;

/**
 * 新增银行卡绑定界面一（输入卡号、姓名）
 */
public class AddCardOneActivity extends BaseActivity{
	private EditText mEtName;
	private EditText mEtNum;
	private ImageView mIvCamera;
	/**
	 * Request code for the scanner; onActivityResult does not compare the returned code against
	 * it.
	 */
	private int MY_SCAN_REQUEST_CODE = 100;
	private Button mBtnNext;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card_one);
		initView();
		setListener();
		setHandler();
	}
	private void setHandler() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					//抛到主线程里退出当前界面
					finish();
					break;
				}
			}
		};
	}
	private void setListener() {
		mIvCamera.setOnClickListener(new ScanCardListener());
		mBtnNext.setOnClickListener(new NextBtnListener());
		mEtNum.addTextChangedListener(new TextWatcher() {
			private char[] tempChar;
			int beforeTextLength = 0;
			int onTextLength = 0;
			// Set when an edit needs reformatting. The setText call in afterTextChanged re-enters
			// this watcher: the nested onTextChanged sees the flag true, clears it and returns, so
			// the nested afterTextChanged does nothing and the formatting does not recurse.
			boolean isChanged = false;

			int location = 0;
			private StringBuffer buffer = new StringBuffer();
			// Number of spaces in the text before the edit, compared later with the spaces
			// inserted to decide how far the cursor moves.
			int konggeNumberB = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onTextLength = s.length();
				// beforeTextChanged emptied the buffer, so after this append it holds the whole
				// new text.
				buffer.append(s.toString());
                // 当长度改变、长度大于3且当前未在更新时，修改标志isChanged
				if (onTextLength == beforeTextLength || onTextLength <= 3
						|| isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				// 记录改变之前字符串中空格的数量
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ')
						konggeNumberB++;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {// 当改标志为true时，进行更新数据
					location = mEtNum.getSelectionEnd(); // 获取当前光标的位置
					int index = 0;
					while (index < buffer.length()) { // 去空格
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}
					index = 0;
					int konggeNumberC = 0;
					// Example: typing a fifth digit gives "12345"; a space goes in at index 4,
					// giving "1234 5", and the loop ends. Spaces land at 4, 9, 14 and 19, so the
					// first 16 digits form groups of four and every later digit stays in a fifth
					// group.
					while (index < buffer.length()) { // 插入空格
						// 银行卡号每4位一组
						if ((index == 4 || index == 9 || index == 14 || index == 19)) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}
                    // 找出增加了多少个空格
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// Example: deleting the last digit of "1234 5" leaves "1234 ", which is
					// reformatted to "1234"; the cursor at 5 is clamped to 4.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					mEtNum.setText(str);
					Editable etable = mEtNum.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}
			}
		});
	}
	private void initView() {
		mEtName = (EditText) findViewById(R.id.addcard_one_et_name);
		mEtNum = (EditText) findViewById(R.id.addcard_one_et_num);
		mIvCamera = (ImageView) findViewById(R.id.addcard_one_iv_camera);
		mBtnNext = (Button) findViewById(R.id.addcard_one_btn_next);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String resultStr = "";
		if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
			CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
			resultStr = scanResult.cardNumber;
		}
		// When the returned intent has no scan result the field is set to an empty string; setText
		// also fires the watcher, which groups a scanned number into fours.
		mEtNum.setText(resultStr);
	}
	/**
	 * 监听back键，弹出是否退出银行卡绑定的确认框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Utils.alertConfirmDialog(this, mHandler, "是否退出银行卡绑定", -1, "是", "否");
		}
		return false;
	}
	
	/**
	 * 调用第三方包进行扫描银行卡，并获得返回的银行卡号
	 */
	private class ScanCardListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Launches the scanner only when card.io reports that the camera can read cards;
			// otherwise a toast is shown.
			if (CardIOActivity.canReadCardWithCamera(AddCardOneActivity.this)) {
				Intent scanIntent = new Intent(AddCardOneActivity.this, CardIOActivity.class);

				scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);//要求到期 
				scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);//要求CVV   
				scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false); //邮政编码
				// false keeps card.io's manual-entry option available; together with the three
				// extras above, the scanner asks only for the card number.
				scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);

				startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
			} else {
				CustomToast.showToast(AddCardOneActivity.this, "您的相机不可用", 1000);
			}
		}
	}
	
	/**
	 * 点击下一步按钮，跳转到第二个界面（输入预留信息界面）
	 */
	private class NextBtnListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(!Utils.isFastDoubleClick()){
				String name = mEtName.getText().toString();
				// Removes the spaces the watcher inserted so the length counts digits only; for
				// example, "6222 0000 1111 2222" gives 16 digits and passes. The name is not
				// trimmed, so only an empty name is rejected.
				String num = mEtNum.getText().toString().replaceAll(" ", "").trim();

				if(TextUtils.isEmpty(name)){
					CustomToast.showToast(AddCardOneActivity.this, "请输入持卡人姓名", 1000);
				}else if(TextUtils.isEmpty(num)){
					CustomToast.showToast(AddCardOneActivity.this, "请输入您的卡号", 1000);
				}else if(num.length()<16){
					CustomToast.showToast(AddCardOneActivity.this, "卡号格式不正确", 1000);
				}else{
					// AddCardTwoActivity reads these "name" and "num" keys back with
					// getStringExtra.
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", name);
					map.put("num", num);
					Utils.gotoActivity(AddCardOneActivity.this, AddCardTwoActivity.class, true, map);
				}
			}
			
		}

	}
}
