/*
 * Collects the pay password, verifies it with the server and then places the investment using the
 * "applyNo" and "money" extras sent by InvestmentActivity. The button handler checks the input and
 * sends checkPayCode, and the handler answers a match by calling investmentProduct, so both
 * requests run under one progress dialog. A successful investment opens InvestmentResultActivity
 * and finishes each open InvestmentActivity found in the application's activity list. The failure
 * codes "666666" and "777777" open dialogs tied to the what values 999 and 998. Their handler
 * branches close this screen, and for 998 also the investment and product detail screens.
 */
package com.zalneno.community.finance.personborrow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.paypsw.ForgetPaycodeActivity;
import com.zalneno.community.widget.PayCodeInputView;

import java.util.List;
import java.util.Map;

public class InvestmentInputPswActivity extends BaseActivity {

	private Context mContext;
	
	private PayCodeInputView mPvPsw;
	private TextView mTvTip;//msg
	private TextView mTvForgetPsw;
	private Button mBtnNext;
	
	private Handler mHandler;
	private ProgressDialog moProgressLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_investment_input_paypsw);
		
		mContext = this;
		initView();
		setListener();
		setHandler();
		
	}
	
	/** 设置Handler */
	private void setHandler(){
		
		mHandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				
				case MsgTypes.INVESTMENT_PRODUCT_SUCESS://投标操作
					
					progressDialogFinish();
					
					Map<String, String> logMap = (Map<String, String>) msg.obj;
					
					// A null result map ends the branch without leaving this screen.
					if(logMap != null){
						
						Utils.gotoActivity(InvestmentInputPswActivity.this, InvestmentResultActivity.class, true, logMap);
						
						//关闭Activity
						List<Activity> acitivityList = MyApplication.getInstance().getActivityList();
						
						// Screens are matched by fully qualified class name, so this string must
						// be updated if InvestmentActivity is renamed or moved.
						String investmentActivity = "com.zalneno.community.finance.personborrow.InvestmentActivity";
						
						for (Activity activity : acitivityList) {
							
							String classNAme = activity.getComponentName().getClassName();
							
							if(investmentActivity.equals(classNAme)){
								
								activity.finish();
								
							}
							
						}
						
					}
					
					break;
					
				case MsgTypes.INVESTMENT_PRODUCT_FAILED://投标操作-出错
					
					progressDialogFinish();
					String errorMsg = (String)msg.obj;
					// The server reports these two cases as code strings in msg.obj; any other
					// string is shown as a toast.
					if("666666".equals(errorMsg)){
						
						// Closing only this screen returns the user to InvestmentActivity, whose
						// onResume fetches the maximum amount again.
						Utils.alertInfoDialog(InvestmentInputPswActivity.this, mHandler, "对不起，有人抢先一步，请重新确认投资金额", 999);
						
					} else if("777777".equals(errorMsg)){

						Utils.alertInfoDialog(InvestmentInputPswActivity.this, mHandler, "对不起，该产品人气不高，已被下架，请投资其他产品吧", 998);

					} else {
						
						CustomToast.showToast(mContext, (String)msg.obj, 1000);
						
					}
					
					break;
					
				case 998:
					
					// The product is reported as withdrawn, so besides this screen, each open
					// InvestmentActivity and ProductDetailActivity is finished too.
					finish();
					
					//关闭Activity
					List<Activity> acitivityList = MyApplication.getInstance().getActivityList();
					String investmentActivity = "com.zalneno.community.finance.personborrow.InvestmentActivity";
					String detailActivity = "com.zalneno.community.finance.personborrow.ProductDetailActivity";
					
					for (Activity activity : acitivityList) {
						
						String classNAme = activity.getComponentName().getClassName();
						
						if(investmentActivity.equals(classNAme) || detailActivity.equals(classNAme)){
							
							activity.finish();
							
						}
						
					}
					
					break;
					
				case 999:
					
					finish();
					
					break;
					
				case MsgTypes.CHECK_USERINFO_PAYCODE_SUCCESS://密码核对成功，进行投标
					
					// The progress dialog from the click stays up here and is dismissed only when
					// the investment reply arrives.
					Business.investmentProduct(mContext, mHandler, getIntent().getStringExtra("applyNo"), getIntent().getStringExtra("money"));
					
					break;
					
				case MsgTypes.CHECK_USERINFO_PAYCODE_FAILED://密码核对-出错处理
					
					progressDialogFinish();
					
					// The dialog is dismissed and the tip shown, so the user can retry on the same
					// screen.
					mTvTip.setText("密码输入错误");
					mTvTip.setVisibility(View.VISIBLE);
					
					break;
					
				default:
					break;
				}
				
			}
		};
		
	}
	
	/** 监听器 */
	private void setListener(){
		
		mPvPsw.setOutTextView(mTvTip, null);
		
		mTvForgetPsw.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
					
					mTvForgetPsw.setTextColor(Color.parseColor("#e9e9e9"));
					
					break;
					
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					
					mTvForgetPsw.setTextColor(Color.parseColor("#515151"));
					
					// Opens the forgot-password screen only when the touch is released over the text.
					if(event.getAction() == MotionEvent.ACTION_UP
							&& event.getX() >= 0 && event.getX() <= v.getWidth()
							&& event.getY() >= 0 && event.getY() <= v.getHeight()){
						
						Utils.gotoActivity(InvestmentInputPswActivity.this, ForgetPaycodeActivity.class, true, null);
						
					}
					
					break;

				default:
					break;
				}
				
				return true;
			}
		});
		
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(Utils.isFastDoubleClick()){
					
					return;
					
				}
				
				String payPsw = mPvPsw.getCodeText();
				
				if(TextUtils.isEmpty(payPsw)){
					
					mTvTip.setText("密码不能为空");
					mTvTip.setVisibility(View.VISIBLE);
					
					return;
					
				} 
				
				// Non-empty input must also pass Utils.isPasswordValid before any request is sent.
				if(!Utils.isPasswordValid(payPsw)){//校验密码
					
					mTvTip.setText("密码长度为6位");
					mTvTip.setVisibility(View.VISIBLE);
					
					return;
					
				}
				
				showProgressDialog();
				Business.checkPayCode(mContext, mHandler, Utils.getUserNo(mContext), payPsw);
				
			}
		});
		
	}
	
	/** 初始化 */
	private void initView(){
		
		mPvPsw = (PayCodeInputView) findViewById(R.id.investment_inputpsw_pv_psw);
		mTvTip = (TextView) findViewById(R.id.investment_inputpsw_tv_tip);
		mBtnNext = (Button) findViewById(R.id.investment_inputpsw_btn_next);
		mTvForgetPsw = (TextView) findViewById(R.id.investment_inputpsw_tv_forgetpsw);
		// Underlines the forgot-password text.
		mTvForgetPsw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		
	}
	
	@Override
	protected void onDestroy() {
	
		super.onDestroy();
		
		progressDialogFinish();
		
	}
	
	/** 显示进度对话框 */
	private void showProgressDialog(){
		
		// One dialog spans both the password check and the investment request that follows it.
		moProgressLoading = ProgressDialog.show(mContext, null, "正在核对密码");
		
	}
	
	/** 隐藏进度对话框 */
	private void progressDialogFinish(){
		
		if(moProgressLoading != null && moProgressLoading.isShowing()){
			
			moProgressLoading.dismiss();
			moProgressLoading = null;
			
		}
		
	}
	
}
