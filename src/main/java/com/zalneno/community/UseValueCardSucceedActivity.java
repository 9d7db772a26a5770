/*
 * Shows the outcome of a stored-value card payment, built entirely from string extras of the
 * starting intent. setViewData fills the common fields and then picks a layout: a card-plus-online
 * split when unionpay is present, a count summary when cardsFeeStatus is "1", and a plain card
 * amount when it is "0" and unionpay is absent. The count branch runs after the split branch and
 * overwrites its labels when both apply.
 */
package com.zalneno.community;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import com.zalneno.community.common.Utils;

public class UseValueCardSucceedActivity extends BaseActivity {
	private TextView shopNameTv,quitMoneyTv,quitHintTv,cardNumTv,useTimeTv,residuetTv,orderNumTv,cardStatusTv,totalMoneyTv;
	private LinearLayout totalMoneyLL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_succeed);
		initView();
	}
	
	private void initView(){
		shopNameTv = (TextView) findViewById(R.id.shop_name_tv);
		quitMoneyTv = (TextView) findViewById(R.id.quit_money_tv);
		quitHintTv = (TextView) findViewById(R.id.quit_hint_tv);
		cardNumTv = (TextView) findViewById(R.id.card_num_tv);
		useTimeTv = (TextView) findViewById(R.id.use_time_tv);
		residuetTv = (TextView) findViewById(R.id.residue_tv);
		orderNumTv = (TextView) findViewById(R.id.order_num_tv);
		cardStatusTv = (TextView) findViewById(R.id.card_status_tv);
		totalMoneyLL= (LinearLayout) findViewById(R.id.total_money_ll);
		totalMoneyTv = (TextView) findViewById(R.id.total_money_tv);
		
		Drawable shopDr = getResources().getDrawable(R.drawable.order_detail_shop_iv);
	    shopDr.setBounds(0, 0, 50, 50);
	    shopNameTv.setCompoundDrawables(shopDr, null, null, null);
		
	    setViewData();
	}
	
	private void setViewData(){
		shopNameTv.setText(getIntentData("shopName"));
		// The card number comes from the remark extra and is passed through Utils.encryptionStr
		// before display.
		cardNumTv.setText("储值卡号："+ Utils.encryptionStr(getIntentData("remark")));
		useTimeTv.setText("消费时间："+ getIntentData("submitTime"));
		orderNumTv.setText("订单编号："+ getIntentData("orderNo"));
		
		if (!TextUtils.isEmpty(getIntentData("unionpay"))) {
			quitHintTv.setVisibility(View.VISIBLE);
			totalMoneyLL.setVisibility(View.GONE);
			cardStatusTv.setText("消费金额：");
			if (!TextUtils.isEmpty(getIntentData("consumeCardAmt"))&&!TextUtils.isEmpty(getIntentData("payAmt"))) {
				// BigDecimal adds the two amounts exactly, so "30.5" and "20.25" show as 50.75; a
				// non-numeric value throws NumberFormatException.
				BigDecimal total= new BigDecimal(getIntentData("consumeCardAmt").trim()).add(new BigDecimal(getIntentData("payAmt").trim()));
			    quitMoneyTv.setText("￥" + total.toPlainString() + "元");	
			}else{
			    quitMoneyTv.setText("￥" + getIntentData("consumeCardAmt") + "元");	
			}
			quitHintTv.setText("其中储值卡消费"+ getIntentData("consumeCardAmt")+"元，在线支付"+getIntentData("payAmt")+"元");		
			residuetTv.setText("本次使用后剩余：￥" + getIntentData("leftDisplayAmt") + "元");
		}
		
		// Count-based card: shows uses consumed, what they cost and the remaining uses alongside
		// the remaining balance.
		if ("1".equals(getIntentData("cardsFeeStatus"))) {
			cardStatusTv.setText("消费：");
			quitMoneyTv.setText(setFontLastColor(getIntentData("consumeTimes")+ "次"));
			totalMoneyTv.setText(setFontLastColor("￥" + getIntentData("consumeCardAmt") + "元"));		
			quitHintTv.setVisibility(View.GONE);
			totalMoneyLL.setVisibility(View.VISIBLE);
			residuetTv.setText("本次使用后剩余：￥" + getIntentData("leftDisplayAmt") + "元（"+getIntentData("leftUseTimes")+"次）");
		} else if ("0".equals(getIntentData("cardsFeeStatus"))&&TextUtils.isEmpty(getIntentData("unionpay"))) {
			quitHintTv.setVisibility(View.GONE);
			totalMoneyLL.setVisibility(View.GONE);
			cardStatusTv.setText("消费金额：");
			quitMoneyTv.setText("￥" + getIntentData("consumeCardAmt") + "元");	
			residuetTv.setText("本次使用后剩余：￥" + getIntentData("leftDisplayAmt") + "元");
		}
	}
	
	private String getIntentData(String value){
		return getIntent().getStringExtra(value);
	}

	/**
	 * Colors only the last character #222222; callers pass strings ending in 次 or 元, and an empty
	 * string would throw.
	 */
	private Spannable setFontLastColor(String font) {
		Spannable spannable = new SpannableString(font);
		spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), font.length() - 1, font.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

}
