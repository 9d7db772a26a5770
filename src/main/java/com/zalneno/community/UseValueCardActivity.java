/*
 * Lets the user spend a stored-value card at a shop, by number of uses when the intent's isCount
 * extra is "1" and by amount otherwise. initView reads the card, shop, balance and remaining uses
 * from intent extras and sets up the chosen mode, and MyTextWatcher keeps inputNum and inputMoney
 * in step with the field. Payment takes two requests through Business, both answered on mHandler:
 * the pay button sends an inquiry whose reply stores payAmt, cardAmt and consumeCardCount, and
 * only then can the password dialog call affirmPay, which sends those stored values back.
 */
package com.zalneno.community;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.PayCodeInputView;

import java.util.HashMap;
import java.util.Map;

public class UseValueCardActivity extends BaseActivity {
	private TextView shopNameTv, quitMoneyTv, unitTv, totalMoneyTv;
    private EditText inputNumEdt;
    private LinearLayout totalMoneyLL;
    private View lineView;
    private Button payBtn;
    private String cardNum,useShopNo;
    private String payAmt,cardAmt,consumeCardCount;
    /**
     * Remaining uses on the card from the useNum extra; 0 when that extra is missing or empty.
     */
    private int useNum;
    /**
     * useMoney is the card balance; inputMoney is what will be spent, which is the typed amount in
     * amount mode or the computed total for the typed count in count mode.
     */
    private double useMoney,inputMoney;
    private int inputNum;
    /**
     * Password view of the latest password dialog, kept so a failed payment can empty it without
     * closing the dialog.
     */
    private PayCodeInputView payPsw;
    private Dialog dialog;
    private ProgressDialog moProgressLoading;
    private Handler mHandler;
    /**
     * Local message codes handled in the same switch as the MsgTypes codes, so their values must
     * stay distinct from those.
     */
    private final int PAY_PRICE_SPREAD=7777,CARD_PAST_DUE=8888;
    /**
     * True for count mode, set once in initView; every later choice between count and amount
     * behaviour reads it.
     */
    private boolean isAstrict=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_value_card);
		setHandler();
		initView();
		// Listeners are attached after initView, so the amount prefilled there does not pass
		// through MyTextWatcher.
		setListener();
	}
	
	/**
	 * Second request: sends the password together with payAmt, cardAmt and consumeCardCount saved
	 * from the inquiry reply, so it only makes sense after GET_INQUIRE_PAY_MONEY_SUCCESS has been
	 * handled.
	 */
	private void affirmPay(String payPsw){
    	showProgressDialog("正在加载...");
    	Business.getAffirmPayCard(this,mHandler,payPsw,useShopNo,cardNum,payAmt,cardAmt,consumeCardCount);
    }
    
    /**
     * First request: asks how the entered amount and count are to be charged; amount mode sends
     * the count as "0".
     */
    private void inquirePayMoney(String consumeAmt,String consumeCount){
		showProgressDialog("正在加载...");
		Business.getInquirePayMoney(this, mHandler,cardNum,consumeAmt,consumeCount);
	}

	private void initView(){
		shopNameTv = (TextView) findViewById(R.id.shop_name_tv);
		quitMoneyTv = (TextView) findViewById(R.id.quit_money_tv);
		unitTv = (TextView) findViewById(R.id.unit_tv);
		inputNumEdt = (EditText) findViewById(R.id.input_num_edt);
		totalMoneyLL = (LinearLayout) findViewById(R.id.total_money_ll);
		totalMoneyTv = (TextView) findViewById(R.id.total_money_tv);
		lineView = findViewById(R.id.line_view);
		payBtn = (Button) findViewById(R.id.pay_btn);
		Drawable shopDr = getResources().getDrawable(R.drawable.order_detail_shop_iv);
	    shopDr.setBounds(0, 0, 50, 50);
	    shopNameTv.setCompoundDrawables(shopDr, null, null, null);
		
	    cardNum = getIntent().getStringExtra("cardNum");
	    useShopNo = getIntent().getStringExtra("useShopNo");
	    // Missing or empty extras fall back to 0, which later disables input; a non-numeric value
	    // would throw from parseInt or parseDouble.
	    if(!TextUtils.isEmpty(getIntent().getStringExtra("useNum"))){
	    	useNum = Integer.parseInt(getIntent().getStringExtra("useNum"));
	    }else{
	    	useNum = 0;
	    }
	    if(!TextUtils.isEmpty(getIntent().getStringExtra("useMoney"))){
	    	useMoney = Double.parseDouble(getIntent().getStringExtra("useMoney"));
	    }else{
	    	useMoney = 0;
	    }
		shopNameTv.setText(getIntent().getStringExtra("shopName"));
		String isCount = getIntent().getStringExtra("isCount");//1计次
		// For useMoney 100 and useNum 10 this gives "￥100.0元/10次", since concatenating a double
		// always prints a decimal.
		String moneyCount = "￥" + useMoney + "元/" + useNum + "次";
		String money = "￥" + useMoney + "元";
		if("1".equals(isCount)){
			isAstrict = true;
		}
		if(isAstrict){
			totalMoneyLL.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
			inputNumEdt.setHint("请输入需消费次数 ");
			unitTv.setText("次");
			Spannable spannable = new SpannableString(moneyCount);
			// Enlarges the two unit characters: the one just before the slash and the last one.
			spannable.setSpan(new AbsoluteSizeSpan(35), moneyCount.indexOf("/")-1,moneyCount.indexOf("/") ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new AbsoluteSizeSpan(35), moneyCount.length()-1,moneyCount.length() ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			quitMoneyTv.setText(spannable);
			// Input is disabled whenever no uses remain.
			if((useNum==0&&useMoney==0)||useNum==0){
				inputNumEdt.setEnabled(false);
			}
		}else{
			totalMoneyLL.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
			inputNumEdt.setHint("请输入需支付金额");
			unitTv.setText("元");
			quitMoneyTv.setText(changeFontSizeLast(money));	
			// A balance between 0 and 1 is prefilled and the button enabled at once, e.g. 0.5
			// shows "0.5"; inputMoney is set by hand because the watcher is not attached yet.
			if(useMoney<1&&useMoney>0){
				inputNumEdt.setText(useMoney+"");
				inputNumEdt.setEnabled(true);
				payBtn.setBackgroundResource(R.color.orange);
				payBtn.setEnabled(true);
				inputMoney = useMoney;
			}
			if(useMoney==0){
				inputNumEdt.setEnabled(false);
			}
		}
		totalMoneyTv.setText(changeFontSizeLast("￥0.00元"));
	}
	
	private void setListener(){
		inputNumEdt.addTextChangedListener(new MyTextWatcher());
		payBtn.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
		    {
		    	if(isAstrict){
		    		// In count mode inputMoney is the computed total, so with a balance of 100
		    		// over 10 uses, typing 12 gives 120 and the insufficient-balance dialog.
		    		if (inputMoney<=useMoney) {
		    			if (inputNum>0) {
		    				inquirePayMoney(inputMoney+"", inputNum+"");
						}else{
							CustomToast.showToast(UseValueCardActivity.this, "请输入有效次数", 500);
						}
					}else{
						Utils.alertInfoDialog(UseValueCardActivity.this, null, "这张卡的余额不足啦~", 0);
					}
		    	}else{
		    		// Amount mode has no balance check here; a nonzero payAmt in the inquiry reply
		    		// is dealt with on mHandler instead.
		    		if (inputMoney>0) {
		    			inquirePayMoney(inputMoney+"", "0");
					}else{
						CustomToast.showToast(UseValueCardActivity.this, "请输入有效金额", 500);
					}
		    	}
		    }
		});
	}
	
	private void setHandler(){
		// The default Handler constructor binds to the looper of the thread running onCreate, so
		// every reply is handled on the UI thread.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Count mode always opens the success page; amount mode opens the online-payment
				// page with the order number when payAmt is nonzero.
				case MsgTypes.GET_AFFIRM_PAY_SUCCESS:
					progressDialogFinish();
					Map<String, String> successMap=(Map<String, String>) msg.obj;
					if (isAstrict) {
						Utils.gotoActivity(UseValueCardActivity.this, UseValueCardSucceedActivity.class, true, successMap);
					}else{
						if (!TextUtils.isEmpty(successMap.get("payAmt"))&&Double.parseDouble(successMap.get("payAmt"))!=0) {
							Map<String, String> quitMap=new HashMap<String, String>();
					    	quitMap.put("payAmt", successMap.get("payAmt"));
					    	quitMap.put("orderNo", successMap.get("orderNo"));
					    	quitMap.put("shopNo", useShopNo);
							Utils.gotoActivity(UseValueCardActivity.this, ValueCardPaymentActivity.class, true, quitMap);
						}else{
							Utils.gotoActivity(UseValueCardActivity.this, UseValueCardSucceedActivity.class, true, successMap);
						}
					}
					break;
				case MsgTypes.GET_INQUIRE_PAY_MONEY_SUCCESS:
					progressDialogFinish();
					Map<String, String> payMap=(Map<String, String>) msg.obj;
					// Saved for affirmPay; cardAmt is also the amount the password dialog shows.
					payAmt=payMap.get("payAmt");
					cardAmt=payMap.get("cardAmt");
					consumeCardCount=payMap.get("consumeCardCount");
					if (isAstrict) {
						inputPayPswDialog();
					}else{
						// A nonzero payAmt in amount mode needs confirmation first; the confirm
						// dialog is given mHandler and PAY_PRICE_SPREAD, whose case below opens
						// the password dialog.
						if (!TextUtils.isEmpty(payAmt)&&Double.parseDouble(payAmt)!=0) {
							Utils.alertConfirmDialogBtn(UseValueCardActivity.this, mHandler, "您还需使用在线支付支付"+payAmt+"元", PAY_PRICE_SPREAD, "确定", "取消");
						}else{
							inputPayPswDialog();
						}
					}
					break;
				case MsgTypes.GET_INQUIRE_PAY_MONEY_FAILED:
					progressDialogFinish();
					Utils.alertInfoDialog(UseValueCardActivity.this, null, (String) msg.obj, 0);
					break;
				case PAY_PRICE_SPREAD:
					inputPayPswDialog();
					break;	
				case MsgTypes.GET_AFFIRM_PAY_FAILED:
					progressDialogFinish();
					Bundle bundle = msg.getData();
					if (bundle != null) {
						String rtnCode = bundle.getString("rtnCode");
						// Both special codes return before setDialogHide: 777777 shows a dialog
						// given CARD_PAST_DUE, while 666666 leaves the password dialog open and
						// empties its input for another try.
						if ("777777".equals(rtnCode)) {
							//弹框选择
							Utils.alertInfoDialog(UseValueCardActivity.this, mHandler, (String) msg.obj, CARD_PAST_DUE);
							return;
						}
						if ("666666".equals(rtnCode)) {							
							Utils.alertInfoDialog(UseValueCardActivity.this, null, (String) msg.obj,-1);
							if (payPsw != null) {
								payPsw.setText("");
							}
							return;
						}
					}
					// Any other failure closes the password dialog before showing the message.
					setDialogHide();
					Utils.alertInfoDialog(UseValueCardActivity.this, null, (String) msg.obj, 0);
					break;
				case CARD_PAST_DUE:
					// Goes back to MyValueCardActivity with isQuite set, clearing activities above
					// it, and closes this screen.
					Intent successIntent = new Intent();
					successIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					successIntent.putExtra("isQuite", true);
					successIntent.setClass(UseValueCardActivity.this, MyValueCardActivity.class);
					startActivity(successIntent);
					finish();
					break;	
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Keeps inputNum, inputMoney, the total label and the pay button in step with the field; its
	 * own setText calls re-enter these callbacks.
	 */
	class MyTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		    if (isAstrict){
		    	// Count mode takes whole numbers only, so a typed dot is removed and the cursor
		    	// moved back one place, e.g. "3." becomes "3" with the cursor at 1.
		    	if(!TextUtils.isEmpty(s.toString().trim()) && s.toString().trim().contains(".")){
					inputNumEdt.setText(s.toString().trim().replace(".",""));
					inputNumEdt.setSelection(s.toString().trim().length()-1);					
				}
		    }
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// A lone "." or "0" is cleared; the empty text re-enters this method and takes the
			// disabling branch.
			if(".".equals(s.toString().trim()) || "0".equals(s.toString().trim())){
				inputNumEdt.setText("");			
			}else if(!TextUtils.isEmpty(s.toString().trim()) && s.toString().trim().length()>0){
			    payBtn.setBackgroundResource(R.color.orange);
			    payBtn.setEnabled(true);
			    if (isAstrict){
					try {
						// Per-use price times count: a balance of 100 over 10 uses and a count of
						// 3 give 30.00.
						double count = Double.parseDouble(s.toString().trim().replace(".",""));
						inputNum = (int) count;
						// With no uses or no balance the total label and inputMoney are left
						// unchanged.
						if(useNum>0&&useMoney>0){
							double totalP = (useMoney/useNum) * count;
							inputMoney=totalP;
							String totalM = "￥" + String.format("%.2f", totalP)
									+ "元";
							totalMoneyTv.setText(changeFontSizeLast(totalM));
						}
					} catch (Exception e) {
						totalMoneyTv.setText(changeFontSizeLast("￥0.00元"));
					}
				}else{
					String input = s.toString().trim();
					// More than two digits after the dot are cut, e.g. "12.345" to "12.34"; the
					// setText re-enters the watcher, which then parses the shorter text.
					if (input.contains(".") && input.length() - input.indexOf(".") > 3) {
						inputNumEdt.setText(input.substring(0,input.indexOf(".")+3));
						inputNumEdt.setSelection(input.indexOf(".") + 3);					
					}else{
						inputMoney=Double.parseDouble(s.toString().trim());
					}
				}
		    }else{
		    	// Empty input disables the button and resets both values, so a stale amount cannot
		    	// be sent.
		    	payBtn.setBackgroundResource(R.color.line_gray);
		    	payBtn.setEnabled(false);
		    	totalMoneyTv.setText(changeFontSizeLast("￥0.00元"));
		    	inputMoney = 0;
		    	inputNum = 0;
		    }
		}
		
	}
	
	/**
	 * Builds a bottom sheet that shows cardAmt and asks for the payment password; confirm
	 * validates it and calls affirmPay, and the code view is kept in payPsw for the failure
	 * handler.
	 */
	private void inputPayPswDialog() {		
		dialog = new Dialog(this, R.style.MyDialogStyleBottom);
		View contentview = View.inflate(this, R.layout.dialog_value_card_psw, null);
		ImageView cancelBtn=(ImageView) contentview.findViewById(R.id.cancel_btn);
		TextView affirmBtn=(TextView) contentview.findViewById(R.id.affirm_btn);
		TextView forgetPayPsw=(TextView) contentview.findViewById(R.id.forget_pay_psw);
		TextView moneyTv=(TextView) contentview.findViewById(R.id.money_tv);
		TextView wayTv=(TextView) contentview.findViewById(R.id.way_tv);
		payPsw=(PayCodeInputView) contentview.findViewById(R.id.pay_psw);
		forgetPayPsw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		wayTv.setText("支付金额：");
		moneyTv.setText("￥" + cardAmt + "元");
		
		forgetPayPsw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.gotoActivity(UseValueCardActivity.this, SafeCentureActivity.class, false, null);
				dialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		affirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String payPswStr = payPsw.getCodeText();
				// The toast message names six characters; the rule actually applied is whatever
				// Utils.isPasswordValid checks.
				if (TextUtils.isEmpty(payPswStr)) {
					CustomToast.showToast(UseValueCardActivity.this, "密码不能为空", 1000);
				} else if (!Utils.isPasswordValid(payPswStr)) {
					CustomToast.showToast(UseValueCardActivity.this, "密码长度为6位", 1000);
				} else {
					affirmPay(payPswStr);
				}
			}
		});
		dialog.setContentView(contentview);
		dialog.setCanceledOnTouchOutside(false);
		// The keyboard is requested once the dialog is on screen, when its input can take focus.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(payPsw.getEditText(),
						InputMethodManager.SHOW_IMPLICIT);
			}
		});
		dialog.show();		
		// Gravity and width are set after show, anchoring the sheet full width at the bottom.
		Window diaWindow = dialog.getWindow();
		diaWindow.setGravity(Gravity.BOTTOM);
		diaWindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
	}
	
	private void setDialogHide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Enlarges only the last character, the unit; the string must not be empty, and every caller
	 * passes one ending in 元.
	 */
	private Spannable changeFontSizeLast(String font) {
		Spannable spannable = new SpannableString(font);
		spannable.setSpan(new AbsoluteSizeSpan(35), font.length()-1, font.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
	
	/**
	 * Dropping the reference after dismissing makes a repeated call do nothing.
	 */
	private void progressDialogFinish() {
		if ((moProgressLoading != null) && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	private void showProgressDialog(String str) {
		moProgressLoading = ProgressDialog.show(this, null, str);
	}
}
