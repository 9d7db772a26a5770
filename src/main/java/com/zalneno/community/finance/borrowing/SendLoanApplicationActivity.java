/*
 * Loads the user's bank cards, shows a chosen card in two slots and submits a loan application
 * with them. onCreate binds the views, registers listeners, builds mHandler and then requests the
 * card list. Business reports results back as messages to mHandler, which fills both slots with
 * the first card. Tapping a slot opens SelectCardsListActivity, and onActivityResult writes the
 * picked card into that slot only. The confirm button sends the application with values from the
 * launching intent, and a success message closes the borrowing screens.
 */
package com.zalneno.community.finance.borrowing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发送贷款申请
 */
public class SendLoanApplicationActivity extends BaseActivity {

	/**
	 * Holds this activity; used for toasts, the progress dialog and the submit call.
	 */
	private Context mContext;
	/**
	 * Receives the result messages posted by the Business calls, plus code 999 from the success
	 * dialog.
	 */
	private Handler mHandler;
	/**
	 * Only one dialog reference is kept; each showProgressDialog call overwrites it.
	 */
	private ProgressDialog moProgressLoading;
	
	private TextView mTvBankTypeUp;
	private TextView mTvBankTypeDown;
	private TextView mTvCardTypeUp;
	private TextView mTvCardTypeDown;
	private TextView mTvCardNumUp;
	private TextView mTvCardNumDown;
	private ImageView mIvIconUp;
	private ImageView mIvIconDown;
	private ImageView mIvArrowUp;
	private ImageView mIvArrowDown;
	private LinearLayout mLlUp;
	private LinearLayout mLlDown;
	private Button mBtnOk;
	
	/**
	 * Card list from the last successful load, null before it arrives; passed whole to the picker
	 * screen.
	 */
	private ArrayList<Map<String, String>> mCardList;
	/**
	 * Request codes tell onActivityResult which slot a pick belongs to: 1000 is the upper slot,
	 * 1001 the lower one.
	 */
	private int mUpStartCode = 1000;
	private int mDownStartCode = 1001;
	
	/**
	 * The "no" value of the card in the upper slot, while returnNo is the one in the lower slot;
	 * both must be non-empty before the button submits.
	 */
	private String reciveNo;
	private String returnNo;
	
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_loan_application);
		
		mContext = this;
		
		// Views must be bound first, because the listeners attach to them and the handler writes
		// into them.
		initView();
		setListener();
		// mHandler must exist before getNetData passes it to Business; the click listeners read
		// mHandler only when clicked, so registering them earlier works.
		setHandler();
		
		// 获取网络接口数据
		getNetData();
	}

	/***** 获取网络接口数据 *****/
	private void getNetData() {
		showProgressDialog();
		
		Business.getMyBankCardList(this, mHandler, "2");
	}
	
	@SuppressWarnings("unchecked")
	private void setHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_MY_BANK_CARD_LIST_SUCESS:
					// 银行卡列表获取成功
					progressDialogFinish();
					// The list type is cast without checking, so the sender must post an ArrayList
					// of string maps.
					ArrayList<Map<String, String>> dataList = (ArrayList<Map<String, String>>) msg.obj;
					mCardList = dataList;
					// With a null or empty list the slots stay blank and both card numbers stay
					// null, so the button only shows the choose-card toast.
					if (dataList != null && dataList.size() > 0) {
						Map<String, String> cardMap = dataList.get(0);
						String bankType = cardMap.get("bankName");
						String cardType = cardMap.get("cardType");
						String cardNum = cardMap.get("cardNo");
						String iconPath = cardMap.get("bankIcon");
						// Both slots start on the first card until the user picks another.
						reciveNo = cardMap.get("no");
						returnNo = cardMap.get("no");
						
						// 放款 & 收还款银行
						mTvBankTypeUp.setText(bankType==null?"":bankType);
						mTvBankTypeDown.setText(bankType==null?"":bankType);
						
						// 卡类型
						if (TextUtils.isEmpty(cardType)) {
							mTvCardTypeUp.setText("");
							mTvCardTypeDown.setText("");
						} else if ("0".equals(cardType)) {
							mTvCardTypeUp.setText("借记卡");
							mTvCardTypeDown.setText("借记卡");
						} else {
							mTvCardTypeUp.setText("信用卡");
							mTvCardTypeDown.setText("信用卡");
						}
						
						// 卡号
						if (TextUtils.isEmpty(cardNum)) {
							mTvCardNumUp.setText("");
							mTvCardNumDown.setText("");
						} else {
							// Only the last four digits are kept, e.g. "6222020012345678" becomes
							// "****  ****  ****  5678".
							String lastNum = cardNum.substring(cardNum.length()-4, cardNum.length());
							mTvCardNumUp.setText("****  ****  ****  " + lastNum);
							mTvCardNumDown.setText("****  ****  ****  " + lastNum);
						}
						
						// 银行图标
						ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL + iconPath, mIvIconUp, options);
						ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL + iconPath, mIvIconDown, options);
						
						// 判断箭头是否需要显示
						if (dataList.size() > 1) {
							mIvArrowUp.setVisibility(View.VISIBLE);
							mIvArrowDown.setVisibility(View.VISIBLE);
						} else {
							mIvArrowUp.setVisibility(View.GONE);
							mIvArrowDown.setVisibility(View.GONE);
						}
					}
					break;
				case MsgTypes.GET_MY_BANK_CARD_LIST_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
				case MsgTypes.ADD_OR_UPDATE_LOAN_INFO_SUCESS:
					// 申请提交成功
					progressDialogFinish();
					// The 999 passed here is the message code handled by the case below, which
					// closes the flow.
					Utils.alertInfoDialog(SendLoanApplicationActivity.this, mHandler, "我们会尽快审核您的申请，申请结果将以短信和提醒的方式通知您", 999);
					break;
				case MsgTypes.ADD_OR_UPDATE_LOAN_INFO_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
				case 999:
					// 提交申请成功关闭
					List<Activity> acList = MyApplication.getInstance().getActivityList();
					String onName = "com.zalneno.community.finance.IWantBorrowingActivity";
					String twName = "com.zalneno.community.finance.borrowing.BorrowingFromOtherActivity";
					String thName = "com.zalneno.community.finance.borrowing.SendLoanApplicationActivity";
					for (Activity activity : acList) {
						String name = activity.getComponentName().getClassName();
						if (onName.equals(name) 
								|| twName.equals(name) 
								|| thName.equals(name)) {
							activity.finish();
						}
					}
					break;

				default:
					break;
				}
			}
		};
	}

	/***** 设置控件的监听事件 *****/
	private void setListener() {
		// btn
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Quick repeated taps are ignored so one click sends one request.
				if (!Utils.isFastDoubleClick()) {
					if (TextUtils.isEmpty(reciveNo) || TextUtils.isEmpty(returnNo)) {
						CustomToast.showToast(mContext, "请选择收还款银行卡", 1000);
					} else {
						// Missing extras come back null and are passed on unchanged.
						String applyAmt = getIntent().getStringExtra("applyAmt");
						String refundNum = getIntent().getStringExtra("refundNum");
						String balance = getIntent().getStringExtra("balance");
						String title = getIntent().getStringExtra("title");
						String content = getIntent().getStringExtra("content");
						showProgressDialog();
						// The first two arguments, "" and "1", are passed as fixed values; the
						// results arrive at mHandler.
						Business.addOrUpdatePersonLoanInfo(mContext, mHandler, 
								"", "1", applyAmt, refundNum, balance, title, content, reciveNo, returnNo);
					}
				}
			}
		});
		
		// up & down
		setLlOnClick(mLlUp, mUpStartCode);
		setLlOnClick(mLlDown, mDownStartCode);
	}
	
	/**
	 * startCode becomes the request code, so the result can be routed to the slot that was tapped.
	 */
	private void setLlOnClick(LinearLayout ll, final int startCode) {
		ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With zero or one card, tapping a slot does nothing.
				if (mCardList != null && mCardList.size() > 1) {
					Intent in = new Intent(SendLoanApplicationActivity.this, SelectCardsListActivity.class);
					in.putExtra("list", mCardList);
					startActivityForResult(in, startCode);
				}
			}
		});
	}
	
	/**
	 * An upper-slot result updates only the upper views and reciveNo; a lower-slot result only the
	 * lower views and returnNo. Other request codes or a result that is not RESULT_OK change
	 * nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 获取上面选择的数据
		if (requestCode == mUpStartCode && resultCode ==RESULT_OK) {
			// A null result leaves the slot's previous card in place.
			if (data != null) {
				// 获取数据
				String bankType = data.getStringExtra("bankName");
				String cardType = data.getStringExtra("cardType");
				String cardNum = data.getStringExtra("cardNo");
				String iconPath = data.getStringExtra("bankIcon");
				reciveNo = data.getStringExtra("no");
				
				// 银行类型
				mTvBankTypeUp.setText(bankType==null?"":bankType);
				
				// 卡类型
				if (TextUtils.isEmpty(cardType)) {
					mTvCardTypeUp.setText("");
				} else if ("0".equals(cardType)) {
					mTvCardTypeUp.setText("借记卡");
				} else {
					mTvCardTypeUp.setText("信用卡");
				}
				
				// 卡号
				if (TextUtils.isEmpty(cardNum)) {
					mTvCardNumUp.setText("");
				} else {
					String lastNum = cardNum.substring(cardNum.length()-4, cardNum.length());
					mTvCardNumUp.setText("****  ****  ****  " + lastNum);
				}
				
				// 银行图标
				ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL + iconPath, mIvIconUp, options);
			}
		} else if (requestCode == mDownStartCode && resultCode ==RESULT_OK) {
			// Same steps as the upper branch, applied to the lower views.
			if (data != null) {
				// 获取数据
				String bankType = data.getStringExtra("bankName");
				String cardType = data.getStringExtra("cardType");
				String cardNum = data.getStringExtra("cardNo");
				String iconPath = data.getStringExtra("bankIcon");
				returnNo = data.getStringExtra("no");
				
				// 银行类型
				mTvBankTypeDown.setText(bankType==null?"":bankType);
				
				// 卡类型
				if (TextUtils.isEmpty(cardType)) {
					mTvCardTypeDown.setText("");
				} else if ("0".equals(cardType)) {
					mTvCardTypeDown.setText("借记卡");
				} else {
					mTvCardTypeDown.setText("信用卡");
				}
				
				// 卡号
				if (TextUtils.isEmpty(cardNum)) {
					mTvCardNumDown.setText("");
				} else {
					String lastNum = cardNum.substring(cardNum.length()-4, cardNum.length());
					mTvCardNumDown.setText("****  ****  ****  " + lastNum);
				}
				
				// 银行图标
				ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL + iconPath, mIvIconDown, options);
			}
		}
		
	}

	/***** 初始化控件 *****/
	private void initView() {
		mTvBankTypeUp = (TextView) findViewById(R.id.send_loan_app_tv_banktype_up);
		mTvBankTypeDown = (TextView) findViewById(R.id.send_loan_app_tv_banktype_down);
		mTvCardTypeUp = (TextView) findViewById(R.id.send_loan_app_tv_cardtype_up);
		mTvCardTypeDown = (TextView) findViewById(R.id.send_loan_app_tv_cardtype_down);
		mTvCardNumUp = (TextView) findViewById(R.id.send_loan_app_tv_cardnum_up);
		mTvCardNumDown = (TextView) findViewById(R.id.send_loan_app_tv_cardnum_down);
		mIvIconUp = (ImageView) findViewById(R.id.send_loan_app_iv_icon_up);
		mIvIconDown = (ImageView) findViewById(R.id.send_loan_app_iv_icon_down);
		mIvArrowUp = (ImageView) findViewById(R.id.send_loan_app_iv_arrow_up);
		mIvArrowDown = (ImageView) findViewById(R.id.send_loan_app_iv_arrow_down);
		mLlUp = (LinearLayout) findViewById(R.id.send_loan_app_ll_up);
		mLlDown = (LinearLayout) findViewById(R.id.send_loan_app_ll_down);
		mBtnOk = (Button) findViewById(R.id.send_loan_app_btn_ok);
		
		// Every bank icon uses these options: default_photo while loading, for an empty URI and on
		// failure, drawn in a circle and cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_photo)
				.showImageOnLoading(R.drawable.default_photo)
				.showImageOnFail(R.drawable.default_photo)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new CircleBitmapDisplayer())
		        .cacheOnDisc(true).build();
	}
	
	/**
	 * The dialog is dismissed here so it does not outlive the activity's window.
	 */
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}
	
	private void showProgressDialog() {
		// The dialog cannot be cancelled by the user; it stays up until progressDialogFinish
		// dismisses it.
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
	}

	/**
	 * The reference is cleared after dismissal, so later calls do nothing until a new dialog is
	 * shown.
	 */
	private void progressDialogFinish() {
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
}
