/*
 * Shows the result of a card refund request: the shop name with an icon, the refunded amount and
 * the card number. All of these come from intent extras, and the card number is first passed
 * through Utils.encryptionStr. Back returns to the value-card screen.
 */
package com.zalneno.community;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalneno.community.common.Utils;

/**
 * 申请退卡成功
 *
 */
public class QuitCardSucceedActivity extends BaseActivity{
	private TextView shopNameTv,quitMoneyTv,cardNumTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quit_card);
		initView();
	}

	private void initView() {
		shopNameTv = (TextView)findViewById(R.id.shop_name_tv);
		quitMoneyTv = (TextView)findViewById(R.id.quit_money_tv);
		cardNumTv = (TextView)findViewById(R.id.card_num_tv);
		
		Drawable shopDr = getResources().getDrawable(R.drawable.order_detail_shop_iv);
		// setCompoundDrawables draws using the drawable's own bounds, so without this 50×50 box
		// the icon would not appear.
		shopDr.setBounds(0, 0, 50, 50);
		shopNameTv.setCompoundDrawables(shopDr, null, null, null);
		shopNameTv.setText(getIntent().getStringExtra("useShopName"));
		
		// The amount is shown exactly as received, with only a yuan sign in front.
		quitMoneyTv.setText("￥"+getIntent().getStringExtra("leftRefundAmt"));
		cardNumTv.setText("储值卡号\t"+Utils.encryptionStr(getIntent().getStringExtra("couponCode")));
	}

	/**
	 * The back key returns to the value-card screen. CLEAR_TOP removes the screens
	 * above it, and the isQuite flag is passed along.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isQuite", true);
		intent.setClass(QuitCardSucceedActivity.this, MyValueCardActivity.class);
		startActivity(intent);
		// This screen finishes as well, so it is not left in the stack under the value-card
		// screen.
		finish();
		return false;
	}

}
