/*
 * Second step of adding a bank card: the user picks a bank and a card type and enters the reserved
 * mobile number, then moves on to InputVerificationCodeActivity with the name and number carried
 * over from the first step. The handler receives the bank list, dismisses the loading dialog,
 * fills mBankList and only then makes the type row clickable. The type row opens a bottom dialog
 * with two PickerViews; their picks land in mBankType and mCardType and are copied to mTvType when
 * the user confirms. The agreement checkbox toggles the next button, which checks type and phone
 * before forwarding.
 */
package com.zalneno.community.bindcard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.PickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新增银行卡绑定界面二（输入预留信息－银行卡类型、预留手机号）
 */
public class AddCardTwoActivity extends BaseActivity{
	private LinearLayout mLlType;
	private TextView mTvType;
	private EditText mEtPhone;
	
	private CheckBox mCbAgree;
	private TextView mTvAgree;
	private Button mBtnNext;
	
	private Handler mHandler;
	/**
	 * Bank names, one per map in the server's list; null until a non-empty list arrives, which is
	 * why the type-row listener that reads it is attached only then.
	 */
	private ArrayList<String> mBankList;
	/**
	 * Current picker choices, reset each time the dialog opens and written to mTvType only when OK
	 * is pressed.
	 */
	private String mBankType;
	private String mCardType;
	private ProgressDialog moProgressLoading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card_two);
		initView();
		setListener();
		setHandler();
		// Must follow setHandler, since getNetData passes mHandler to Business.getBankList.
		getNetData();
	}
	
	/**
	 * 网络请求,获取支持绑定的银行卡列表
	 */
	private void getNetData() {
		// Stays up until the handler's list success, failure or other result case calls
		// progressDialogFinish, or the screen is destroyed.
		moProgressLoading = ProgressDialog.show(this, null,"正在加载...");
		Business.getBankList(this,mHandler);//获取列表
	}
	private void setHandler() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_BANK_LIST_SUCESS://获取列表成功
					progressDialogFinish();
					List<Map<String, String>> tempList = (List<Map<String, String>>) msg.obj;
					if(tempList != null && tempList.size()>0){
						ArrayList<String> bankList = new ArrayList<String>();
						for (Map<String, String> itemMap : tempList) {
							// Only the first key of each map is used as the bank name and the
							// values are ignored; a map with no keys would make next() throw
							// NoSuchElementException.
							String bankName = itemMap.keySet().iterator().next();
							bankList.add(bankName);
						}
						mBankList = bankList;
						//数据请求成功，点击银行卡类型添加监听
						mLlType.setOnClickListener(new CardTypeLlOnClickListener());
					}
					break;
				case MsgTypes.GET_BANK_LIST_FAILED://获取卡号列表失败
					progressDialogFinish();
					// The failure text shown is msg.obj's toString().
					CustomToast.showToast(AddCardTwoActivity.this, msg.obj.toString(), 1000);
					break;
				// Builds the same map as the next button and opens InputVerificationCodeActivity.
				case 9999999:
					progressDialogFinish();
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", getIntent().getStringExtra("name"));
					map.put("num", getIntent().getStringExtra("num"));
					map.put("type", mTvType.getText().toString());
					map.put("phone", mEtPhone.getText().toString());

					Utils.gotoActivity(AddCardTwoActivity.this, InputVerificationCodeActivity.class, true, map);
					break;
					
				case 8888888: //接口调用成功，返回信息验证错误
					progressDialogFinish();
					alertDialog();
					
					break;
				}
			}
		};
	}
	/**
	 * 提交返回的信息有误，是否退出重新绑定还是取消绑定
	 */
	private void alertDialog(){	
		final AlertDialog loDialog = new AlertDialog.Builder(this).create();
		loDialog.setView(getLayoutInflater().inflate(R.layout.dialog_info_two_btn, null));
		loDialog.show();
		// The window's content is set after show(), and the findViewById calls below look up the
		// buttons and text in that content.
		loDialog.getWindow().setContentView(R.layout.dialog_info_two_btn);
		// The dialog cannot be closed with back or an outside tap, so the user must choose one of
		// the two buttons.
		loDialog.setCancelable(false);
		TextView loText = (TextView) loDialog.findViewById(R.id.dialog_info_text);
		loText.setText("银行卡信息验证错误");
		Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);
		Button loBtnCancel = (Button) loDialog.findViewById(R.id.dialog_info_btn_cancel);
		// OK finishes this screen and Cancel reopens AddCardOneActivity, so each label describes
		// what its button does.
		loBtnOk.setText("取消绑定");
		loBtnCancel.setText("重新绑定");

		loBtnOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loDialog.dismiss();
				finish();//结束当前使用的Activity
			}
		});
		loBtnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loDialog.dismiss();
				//回到第一个界面
				Utils.gotoActivity(AddCardTwoActivity.this, AddCardOneActivity.class, true, null);
			}
		});
	}
	private class CardTypeLlOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// These defaults match the pickers' initial selections set below, so pressing OK
			// without scrolling shows the first bank and the debit-card option; choices from a
			// cancelled dialog are discarded on the next open.
			mBankType = mBankList.get(0);
			mCardType = "借记卡";
			
			final Dialog dialog = new Dialog(AddCardTwoActivity.this, R.style.MyDialogStyleBottom);
			View contentview = View.inflate(AddCardTwoActivity.this, R.layout.select_cardtype_dialog, null);
			final Button btnCancel = (Button) contentview.findViewById(R.id.select_cardtype_btn_cancel);
			final Button btnOk = (Button) contentview.findViewById(R.id.select_cardtype_btn_ok);
			PickerView pvLfet = (PickerView) contentview.findViewById(R.id.select_cardtype_pv_left);
			PickerView pvRight = (PickerView) contentview.findViewById(R.id.select_cardtype_pv_right);
			
			List<String> dataRight = new ArrayList<String>();
			dataRight.add("借记卡");
			dataRight.add("信用卡");
			pvLfet.setData(mBankList, mBankList.get(0));
			pvRight.setData(dataRight, "借记卡");
			
			dialog.setContentView(contentview);
			pvLfet.setOnSelectListener(new PickerView.onSelectListener() {
				@Override
				public void onSelect(String text) {
					//得到选择的内容
					mBankType = text;
				}
			});
			pvRight.setOnSelectListener(new PickerView.onSelectListener() {
				@Override
				public void onSelect(String text) {
					//得到选择的内容
					mCardType = text;
				}
			});
			//设置取消选择
			btnCancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			//设置确定选择
			btnOk.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Example: a bank name followed by a space and the card type. This is the only
					// place this code sets mTvType, which the next button requires to be
					// non-empty.
					mTvType.setText(mBankType+" "+mCardType);
					dialog.dismiss();
				}
			});
			Window diaWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = diaWindow.getAttributes();
			// Full screen width and screen height minus 35 pixels; on a 1080×1920 display the
			// dialog is 1080×1885.
			lp.width = getResources().getDisplayMetrics().widthPixels;
			lp.height = getResources().getDisplayMetrics().heightPixels-35;
			diaWindow.setAttributes(lp);
			dialog.show();
		} 
	}
	
	private void setListener() {
		//监听下一步
		mBtnNext.setOnClickListener(new NextBtnOnClickListener());
		mTvAgree.setOnTouchListener(new AgreeOnTuchListener());

		mCbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Next is enabled only while the agreement box is checked; its state before the
				// first toggle comes from the layout.
				if(isChecked){//被选中
					mBtnNext.setEnabled(true);
				}else{
					mBtnNext.setEnabled(false);
				}
				
			}
		});
	}
	
	private class AgreeOnTuchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes every touch. The info dialog opens only on ACTION_UP on the text.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//按下效果
				mTvAgree.setTextColor(Color.parseColor("#4791c2"));
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				// 恢复未按压之前的效果
				mTvAgree.setTextColor(Color.parseColor("#6db3e2"));
				if(event.getAction() == MotionEvent.ACTION_UP
						&& event.getX() >= 0 && event.getX() < v.getWidth()
						&& event.getY() >= 0 && event.getY() < v.getHeight()){
					Utils.alertInfoDialog(AddCardTwoActivity.this,null,"用户协议以后会显示在这里",-1);
				}
				break;
			}
			return true;
		}
	}
	
	private void initView() {
		mLlType = (LinearLayout) findViewById(R.id.addcard_two_ll_type);
		mTvType = (TextView) findViewById(R.id.addcard_two_tv_type);
		mEtPhone = (EditText) findViewById(R.id.addcard_two_et_phone);
		mCbAgree = (CheckBox) findViewById(R.id.addcard_two_cb_agree);
		mTvAgree = (TextView) findViewById(R.id.addcard_two_tv_agree);
		mBtnNext = (Button) findViewById(R.id.addcard_two_btn_next);
	}
	
	/**
	 * 点击下一步按钮，跳转到第三个界面（输入验证码）
	 */
	private class NextBtnOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(!Utils.isFastDoubleClick()){
				String type = mTvType.getText().toString();
				String phone = mEtPhone.getText().toString();
				// mTvType stays empty until a pick is confirmed in the type dialog, unless the
				// layout gives it initial text.
				if(TextUtils.isEmpty(type)){
					CustomToast.showToast(AddCardTwoActivity.this, "请选择银行卡类型", 1000);
				}else if(TextUtils.isEmpty(phone)){
					CustomToast.showToast(AddCardTwoActivity.this, "请输入预留手机号", 1000);
				}else if(!Utils.isMobileNO(phone)){
					CustomToast.showToast(AddCardTwoActivity.this, "请输入正确的手机号", 1000);
				}else{
					
					Map<String, String> map = new HashMap<String, String>();
					// Name and number arrive as intent extras under the keys AddCardOneActivity
					// put in its map.
					map.put("name", getIntent().getStringExtra("name"));
					map.put("num", getIntent().getStringExtra("num"));
					map.put("type", mTvType.getText().toString());
					map.put("phone", mEtPhone.getText().toString());

					Utils.gotoActivity(AddCardTwoActivity.this, InputVerificationCodeActivity.class, true, map);
				}
			}
			
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the bank-list loading dialog if it is still showing when the screen is
		// destroyed.
		progressDialogFinish();
	}
	
	/**
	 * 终止加载等待动画
	 */
	private void progressDialogFinish(){
		// Nulling the field after dismissal means repeat calls from the handler and onDestroy do
		// nothing.
		if(moProgressLoading != null && moProgressLoading.isShowing()){
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
}
