/*
 * Checks the user's phone by SMS code before a card recharge continues, with an image captcha
 * guarding each SMS request. onCreate creates the handler first, since the captcha download
 * started at the end reports to it, then shows the mobile number from the intent. A successful
 * download supplies tmpuuid, which sending the SMS code requires; a successful send locks the send
 * button until the end-of-countdown message unlocks it. A successful code check forwards the
 * intent's card, bank, holder, mobile and amount extras to RechargeInputPswActivity.
 */
package com.zalneno.community.finance.personborrow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 理财-个人借款-充值(有卡支付)-手机验证码
 */
public class RechargePhoneCodeActivity extends BaseActivity {

	private Context mContext;
	private ProgressDialog moProgressLoading;
	private EditText mEtCode;
	private Button mBtnGetCode, mBtnNext;
	private TextView mTvNoCode,mTvPhone;
	private Handler mHandler;// 消息发送处理
	private ImageView mIvCodeRefresh,mIvCodeImg,mIvCodeLoading;
	private EditText mEtCodeImg;
	/**
	 * Identifier returned with the current captcha image; null between a refresh and a successful
	 * download, and sending the SMS code is refused while it is empty.
	 */
	private String tmpuuid;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_verification_code);
		mContext = this;
		setHandler();
		initView();
		setListener();
		getSendData();// 传输的数据
		getNetData();
	}

	/**
	 * 刷新图片验证码并获取网络数据
	 */
	private void getNetData() {
		showProgressDialog();
		codeRefresh();
		
	}
	
	/**
	 * 刷新验证码
	 */
	private void codeRefresh() {
		//初始化网络数据
		tmpuuid=null;
		mEtCodeImg.setText("");
		//刷新验证码
		mIvCodeRefresh.setEnabled(false);//设置刷新按钮为不可点击
		mIvCodeLoading.setVisibility(View.VISIBLE);//显示并启动动画
		mIvCodeImg.setVisibility(View.GONE);//取消显示原验证码图片
		Business.downloadCodeImgFile(mContext, mHandler);//下载图片验证码
	}


	private void getSendData() {
		String phone=getIntent().getStringExtra("mobile");
		// An empty extra leaves the layout's own text in place.
		if(!TextUtils.isEmpty(phone)){
			mTvPhone.setText(phone);
		}
	}

	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.SEND_VERIFY_CODE_SUCCESS:// 验证码已发送
					progressDialogFinish();
					mBtnGetCode.setBackgroundResource(R.drawable.bg_gray);
					// The first label shows the full 60 at once; later labels arrive as
					// FORBID_SEND_VERIFY_CODE_TIP text.
					int cc=60;
					 String lsText = getResources().getString(R.string.have_sent) + " "+cc+"″";  
					 mBtnGetCode.setText(lsText);
					Utils.startForbitSendVerifyCode(mContext, mHandler, cc, null);  //启动计时器
					mBtnGetCode.setClickable(false);
					Toast.makeText(mContext, R.string.invalid_verify_code_succeed, Toast.LENGTH_LONG).show();
					break;
				case MsgTypes.SEND_VERIFY_CODE_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break; 
				case MsgTypes.FORBID_SEND_VERIFY_CODE_TIP:
					mBtnGetCode.setText(msg.obj.toString());
					mBtnGetCode.setClickable(false);
					break;
				// Only this case makes the send button clickable again after a successful send.
				case MsgTypes.FORBID_SEND_VERIFY_CODE_END:
					mBtnGetCode.setBackgroundResource(R.drawable.selector_bg_shape_orange_btn);
					mBtnGetCode.setText("获取验证码");
					mBtnGetCode.setClickable(true);
					break;
				case MsgTypes.CHECK_VERIFY_CODE_SUCCESS:
					progressDialogFinish();
					// Values are copied from this activity's intent; a missing extra is put into
					// the map as null.
					String cardNo=getIntent().getStringExtra("cardNo");;
					String bankName=getIntent().getStringExtra("bankName");
					String cardMaster=getIntent().getStringExtra("cardMaster");
					String mobile=getIntent().getStringExtra("mobile");
					String amount=getIntent().getStringExtra("amount");
					Map<String, String> map = new HashMap<String, String>();
					map.put("cardNo", cardNo);
					map.put("bankName", bankName);
					map.put("cardMaster", cardMaster);
					map.put("mobile", mobile);
					map.put("amount", amount);
					Utils.gotoActivity(RechargePhoneCodeActivity.this, RechargeInputPswActivity.class, false, map);
					break;
				case MsgTypes.CHECK_VERIFY_CODE_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
				case MsgTypes.DOWNLOAD_CCODE_FILE_SUCCESS://图形验证码下载成功
					progressDialogFinish();
					  mIvCodeRefresh.setEnabled(true);//设置刷新可用
					  mIvCodeLoading.setVisibility(View.GONE);//取消显示动画
					  mIvCodeImg.setVisibility(View.VISIBLE);//显示图片
					// The message carries a map with the local image path and its matching
					// tmpuuid, which are swapped in together.
					@SuppressWarnings({ "unchecked" })
					Map<String,String> imageMap = (Map<String,String>)msg.obj;
					 ImageLoader.getInstance().displayImage(imageMap.get("localImgPath"),mIvCodeImg);//更换验证码图片
					 tmpuuid = imageMap.get("tmpuuid");//更换tmpuuid
					break;
				case MsgTypes.DOWNLOAD_CCODE_FILE_FAILED://图形验证码下载失败
					progressDialogFinish();
					mIvCodeRefresh.setEnabled(true);//设置刷新可用
					mIvCodeLoading.setVisibility(View.GONE);//取消显示动画
					mIvCodeImg.setVisibility(View.VISIBLE);//显示图片
					// tmpuuid stays null after a failure, so the user must refresh successfully
					// before an SMS code can be requested.
					mIvCodeImg.setImageDrawable(getResources().getDrawable(R.drawable.ll_img_code_fail));//显示失败图片
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
				}
			}
		};
	}

	private void setListener() {
		//验证码刷新按钮事件
		mIvCodeRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Utils.isFastDoubleClick()){
					codeRefresh();
				}
			}
		});
		mTvNoCode.setOnTouchListener(new NoCodeOnTuchListener());
		mBtnGetCode.setOnClickListener(new getCodeOnClickListener());
		mBtnNext.setOnClickListener(new nextBtnOnClickListener());
	}

	private void initView() {
		mEtCode = (EditText) findViewById(R.id.recharge_verify_code_et_code);
		mBtnGetCode = (Button) findViewById(R.id.recharge_verify_code_btn_send);
		mBtnNext = (Button) findViewById(R.id.recharge_verify_code_btn_next);
		mTvNoCode = (TextView) findViewById(R.id.recharge_verify_code_tv_nocode);
		mTvPhone = (TextView) findViewById(R.id.recharge_verify_code_tv_phone);
		//图片验证码初始化
		mIvCodeRefresh = (ImageView) findViewById(R.id.ll_img_code_iv_refresh);
		mIvCodeImg = (ImageView) findViewById(R.id.ll_img_code_iv_img);
		mIvCodeLoading = (ImageView) findViewById(R.id.ll_img_code_iv_loading);
		mEtCodeImg = (EditText)findViewById(R.id.ll_img_code_et_code);
		// The loading view's drawable must be an AnimationDrawable; it is started once here and
		// codeRefresh only toggles its visibility.
		AnimationDrawable anim =  (AnimationDrawable)mIvCodeLoading.getDrawable();
		if (!anim.isRunning()) {
			anim.start();
		}
	}
	
	private class getCodeOnClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			String ccode = mEtCodeImg.getText().toString();
			// Needs at least 4 captcha characters and an image id; the answer passes through
			// Utils.setCcode before sending.
			if(ccode.length() < 4  || Utils.isStrEmpty(tmpuuid) ){
				CustomToast.showToast(mContext, "请按照图片输入字母或数字", 1000);
			}else{
				showProgressDialog();
				Business.sendVerifyCode(mContext, mHandler, getIntent().getStringExtra("mobile"), tmpuuid, Utils.setCcode(ccode));
			}
		}
	}


	private class nextBtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String code = mEtCode.getText().toString();
			if (TextUtils.isEmpty(code)) {
				CustomToast.showToast(mContext, "请填写验证码", 1000);
			} else {
				// Codes shorter than 6 characters are refused locally; longer ones go to the
				// server with the intent's mobile number.
				if (code.length() < 6) {
					CustomToast.showToast(mContext, "验证码格式不正确", 1000);
				} else {
					showProgressDialog();
					Business.checkVerifyCode(mContext, mHandler,getIntent().getStringExtra("mobile") ,code);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	// 弹出对话框
	private void alertInfoDialog() {
		AlertDialog loDialog = new AlertDialog.Builder(this).create();
		loDialog.setView(getLayoutInflater().inflate(R.layout.dialog_no_verification_code, null));
		loDialog.show();
		// Setting the window's content after show replaces the AlertDialog's default frame with
		// the given layout.
		loDialog.getWindow().setContentView(R.layout.dialog_no_verification_code);
		loDialog.setCancelable(true);
	}

	// ---------------------------------------内部类-----------------------------------------//
	// 收不到验证码提示文字的变色触摸事件监听
	private class NoCodeOnTuchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 手指压下屏幕
				// Darker color marks the text as pressed while the finger is down.
				mTvNoCode.setTextColor(Color.parseColor("#4791c2"));
				break;
			// Cancel and outside events, not only a release, restore the color; only a release
			// on the text opens the dialog.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				mTvNoCode.setTextColor(Color.parseColor("#6db3e2"));
				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getX() >= 0 && event.getX() < v.getWidth()
						&& event.getY() >= 0 && event.getY() < v.getHeight()) {
					alertInfoDialog();
				}
				break;
			}
			// Returning true consumes ACTION_DOWN, so the later UP, CANCEL and OUTSIDE events
			// reach this listener; otherwise the color would never be restored.
			return true;
		}
	}

}
