/*
 * Editor for an order note. It pre-fills the text from the "msg" extra, attaches a 100-character
 * watcher and count display, and returns the text under "context" with RESULT_OK. Cancel simply
 * finishes, so the caller receives RESULT_CANCELED and no data.
 */
package com.zalneno.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalneno.community.common.Utils;

/*
*编辑订单留言备注
*/

public class ActivityConfirmOrderSetContext extends BaseActivity {
	private EditText moEditTextMessage;
	private TextView moTextVIewTextnum;
	private Button mBtnNo, mBtnOk;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_confirm_order_set_context);
		initView();
		setListener();
		String msg = getIntent().getStringExtra("msg");
		// An empty or absent extra leaves the field at its layout default.
		if (!Utils.isStrEmpty(msg)) {
			moEditTextMessage.setText(msg);
		}
	}

	private void setListener() {
		Utils.setTextWatcher(this, moEditTextMessage, moTextVIewTextnum, 100); // 设置留言输入框，100个字的监听器及显示框
		mBtnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The result key "context" differs from the incoming key "msg", so callers must
				// read "context".
				intent.putExtra("context", moEditTextMessage.getText()
						.toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initView() {
		moEditTextMessage = (EditText) findViewById(R.id.confimorder_et_message);
		moTextVIewTextnum = (TextView) findViewById(R.id.confimorder_tv_textnum);
		mBtnNo = (Button) findViewById(R.id.confirm_order_set_context_btn_no);
		mBtnOk = (Button) findViewById(R.id.confirm_order_set_context_btn_ok);
	}
}
