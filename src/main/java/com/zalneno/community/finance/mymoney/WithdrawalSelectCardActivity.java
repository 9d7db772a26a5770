/*
 * Collects the card and amount for a withdrawal and hands them to WithdrawalInputPaypswActivity.
 * Each onResume requests the available balance and the card list. The Handler stores the balance
 * in mYue and the amount hint, and turns each card into a bank-name-plus-last-four label, showing
 * the first. The card row opens a picker whose choice returns on message 999. Next checks the
 * amount against mYue, matches the shown label back to a map in mCardList, and forwards that map
 * with money, typetext and withdrawaltime.
 */
package com.zalneno.community.finance.mymoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述: 提现 选择银行卡和输入金额
 */
public class WithdrawalSelectCardActivity extends BaseActivity{

	private Context mContext;
	private LinearLayout mLlType;
	private TextView mTvType;
	private TextView mTvTime;
	private EditText mEtMoney;
	private Button mBtnNext;
	
	/** 数据加载对话框 */
	private ProgressDialog moProgressLoading;
	/** 接收业务数据句柄 */
	private Handler mHandler;
	private ArrayList<String> mTypeList;
	// 可用银行卡列表
	private ArrayList<Map<String, String>> mCardList;
	// 本次可提现余额
	private String mYue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal_selectcard);
		
		mContext = this;
		
		// setHandler runs first because onResume, which follows onCreate, passes mHandler to both
		// Business calls.
		setHandler();
		initView();
		setListener();
	}

	private void setHandler() {
		
		mHandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				case MsgTypes.GET_AMOUNT_AND_BANLANCE_SUCESS:
					// 获取用户余额成功
					progressDialogFinish();
					// Only a non-empty availAmt replaces mYue. An absent or empty value leaves the
					// previous balance and hint in place.
					Map<String, String> resultMap = (Map<String, String>)msg.obj;
					if(resultMap != null){
						String shengyu = resultMap.get("availAmt");
						if(!TextUtils.isEmpty(shengyu)){
							
							mYue = shengyu;
							mEtMoney.setHint("本次可提现"+shengyu+"元");
						}
					}
					break;
				case MsgTypes.GET_AMOUNT_AND_BANLANCE_FAILED:
					// 获取用户余额失败
					progressDialogFinish();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				case MsgTypes.GET_MY_BANK_CARD_LIST_SUCESS:
					// 获取银行卡列表成功
					progressDialogFinish();
					ArrayList<Map<String, String>> tempList = (ArrayList<Map<String, String>>)msg.obj;
					if(tempList != null && tempList.size() > 0){
						
						// Both lists are rebuilt and the label resets to the first card, so each
						// refresh on resume drops an earlier picker choice.
						mCardList = tempList;
						mTypeList = new ArrayList<String>();
						for(Map<String, String> cardmap : mCardList){
							
							mTypeList.add(setCardTypeAndLastnumStr(cardmap));
						}
						
						mTvType.setText(mTypeList.get(0));
					}
					break;
				case MsgTypes.GET_MY_BANK_CARD_LIST_FAILED:
					// 获取银行卡列表失败
					progressDialogFinish();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				// 999 is the code handed to Utils.alertDataPickerDialog below, and obj is read as
				// the chosen label. An empty choice keeps the current label.
				case 999:
					// 更新提现类型
					String sresult = (String)msg.obj;
					if(!TextUtils.isEmpty(sresult)){
						mTvType.setText(sresult);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/** 银行卡类型 + 末尾四位 */
	private String setCardTypeAndLastnumStr(Map<String, String> cardmap) {
		String retStr = "";
		
		String cardNum = cardmap.get("cardNo");
		// Example: cardNo 1234567890123456 gives lastNum 3456, so the label is the bank name
		// followed by " 尾号3456".
		String lastNum = cardNum.substring(cardNum.length()-4, cardNum.length());
		retStr = cardmap.get("bankName") + " 尾号" + lastNum;
		return retStr;
	}

	private void setListener() {
		
		/** 选择提现银行卡 */
		mLlType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 弹出选择框
				if(mTypeList != null && mTypeList.size() > 0){
					
					// The picker opens only after a card list has loaded. Before that, a tap does
					// nothing.
					Utils.alertDataPickerDialog(WithdrawalSelectCardActivity.this, mHandler, 999, mTypeList);
				}
			}
		});
		
		/** 下一步 */
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 防止快速点击
				if(!Utils.isFastDoubleClick()){
					String money = mEtMoney.getText().toString();
					if(TextUtils.isEmpty(money)){
						CustomToast.showToast(mContext, "请输入提现金额", 1000);
					}else if(".".equals(money)){
						// A lone "." passes the empty check but cannot be read by
						// Double.parseDouble, so it gets the same prompt here.
						CustomToast.showToast(mContext, "请输入提现金额", 1000);
					}else{
						// 视为0的情况，和超过本次可提现金额的情况
						DecimalFormat df = new DecimalFormat("#0.00");
						double dmoney = Double.parseDouble(money);
						// The #0.00 pattern always keeps two decimals. For example, 5 becomes
						// 5.00, and 0.001 becomes 0.00, which the zero check below then rejects.
						money = df.format(dmoney);
						
						if(!TextUtils.isEmpty(mYue)){
							
							// Until a balance reply has set mYue, this whole branch is skipped and
							// a valid amount neither warns nor advances.
							String yue = mYue;
							double dyue = Double.parseDouble(yue);
							yue = df.format(dyue);
							
							// The zero check uses the two-decimal amount; the limit check uses
							// the parsed doubles.
							if(0 == Double.parseDouble(money)){
								CustomToast.showToast(mContext, "请输入提现金额", 1000);
							}else if(dmoney > dyue){
								// With mYue 50 and an entry of 50.5, dmoney exceeds dyue and the
								// toast names the formatted limit 50.00.
								CustomToast.showToast(mContext, "当前最高提现金额为"+yue+"元", 1000);
								
							}else{

								Map<String, String> cardMap = new HashMap<String, String>();
								
								// 本地找到当前选择的银行卡信息
								String typeText = mTvType.getText().toString();
								// The label contains 尾号 only after a card list has filled it. With
								// no list loaded or no marker, the user is told to choose a card.
								if(mCardList == null || typeText.split("尾号").length < 2){
									CustomToast.showToast(mContext, "请选择提现银行卡", 1000);
									return;
								}
								String bankType = typeText.split(" ")[0];
								// For a label "<bank> 尾号3456", splitting on 尾号 yields 3456, and
								// splitting on a space yields the text before the first space.
								String lastNum = typeText.split("尾号")[1];
								
								for(Map<String, String> tempCardMap : mCardList){
									String tempBank = tempCardMap.get("bankName");
									String cardNum = tempCardMap.get("cardNo");
									String tempLastNum = cardNum.substring(cardNum.length()-4, cardNum.length());
									// A card matches only when both the bank name and the last
									// four digits agree. If none matches, cardMap stays the new
									// empty map and carries only the three entries added below.
									if(bankType.equals(tempBank) && lastNum.equals(tempLastNum)){
										
										cardMap = tempCardMap;
										break;
									}
								}
								// 放入提现金额
								cardMap.put("money", money);
								// 放入type汉字描述
								cardMap.put("typetext", typeText);
								// The arrival text already shown on screen is passed along
								// unchanged for the result page.
								cardMap.put("withdrawaltime", mTvTime.getText().toString());
								Utils.gotoActivity(WithdrawalSelectCardActivity.this, WithdrawalInputPaypswActivity.class, true, cardMap);
							}
						}
					}
				}
			}
		});
	}

	private void initView() {
		
		mLlType = (LinearLayout)findViewById(R.id.withdrawal_selectcard_ll_type);
		mTvType = (TextView)findViewById(R.id.withdrawal_selectcard_tv_type);
		mTvTime = (TextView)findViewById(R.id.withdrawal_selectcard_tv_time);
		mEtMoney = (EditText)findViewById(R.id.withdrawal_selectcard_et_money);
		mBtnNext = (Button)findViewById(R.id.withdrawal_selectcard_btn_next);
		
		// 设置时间
		Calendar cal = Calendar.getInstance();
		// Adding one day makes the label show the next calendar day in yyyy-MM-dd form, followed
		// by 23:59.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = sdf.format(cal.getTime());
		mTvTime.setText("预计"+dateString+" 23:59前到账");
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 获取网络数据
		getNetData();
	}

	private void getNetData() {
		// One dialog covers both requests, and whichever reply arrives first dismisses it.
		showProgressDialog();
		// 获取用户余额
		Business.getMyAmountAndBalance(mContext, mHandler);
		// 查询银行卡列表
		Business.getMyBankCardList(mContext, mHandler, "2");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 进度条关闭
		progressDialogFinish();
	}
	
	/** progressDialog start */
	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
	}

	/** progressDialog finish */
	private void progressDialogFinish() {
		// The guard allows calls from the handler and from onDestroy alike, nulling the field only
		// after a showing dialog is dismissed.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
}
