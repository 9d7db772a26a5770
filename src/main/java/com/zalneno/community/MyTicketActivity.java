/*
 * Shows counts for the user's coupons and cards, and opens a list screen for each kind. Each time
 * the screen resumes, getNetData shows a loading dialog and calls Business.getNoReadNum, whose
 * result comes back as a message to mHandler. On success the handler closes the dialog and writes
 * four counts from the result map into four badge TextViews. On failure it shows the message text
 * as a toast. Pressing back finishes every tracked activity except MainFragmentActivity.
 */
package com.zalneno.community;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.mymembercard.MyMemberCardListActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的卡券
 * 
 */
public class MyTicketActivity extends BaseActivity {

	private RelativeLayout mRlLeft, mRlRight, mRlPay;// 左边/右边/缴费区域
	private RelativeLayout memberCardRL;
	private TextView mTvNum, mTvPayNum;// 购物未读数/缴费未读数
	private RelativeLayout electronTicketRL, valueCardRl; // 电子劵/储值卡
	private TextView electronTicketTv, valueCardTv; // 电子劵/储值卡
	private Context mContext;// 上下文
	/**
	 * Created in onCreate, so its messages are handled on the UI thread, where the badge views may
	 * be updated.
	 */
	private Handler mHandler;// 处理网络返回结果
	private ProgressDialog moProgressLoading;// 等候框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ticket);
		mContext = this;

		setHandler();// 设置处理器
		initView();// 初始化界面
		setListener();// 设置事件监听
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume rather than only in onCreate, so the counts are fetched again when
		// the user comes back from a list screen.
		getNetData();// 获取网络数据
	}

	/**
	 * 设置处理器
	 */
	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_NOREAD_NNMBER_SUCCESS:// 获取未读数成功
					progressDialogFinish();// 取消进度条
					// Values arrive as strings; a missing key gives null, and setNumViewIsVisible
					// then leaves that badge unchanged.
					Map<String, String> ticketMap = (Map<String, String>) msg.obj;
					if (ticketMap != null) {
						String convertTicket = ticketMap.get("couponUnreadCount");// 未读购物劵数量
						String deductionTicket = ticketMap.get("couponUnreadFeeCount");// 未读缴费劵数量
						String electronTicket = ticketMap.get("couponTicketCount");// 电子劵数量
						String valueCard = ticketMap.get("couponCardsFeeCount");// 储值卡数量

						setNumViewIsVisible(mTvNum, convertTicket);
						setNumViewIsVisible(mTvPayNum, deductionTicket);

						setNumViewIsVisible(electronTicketTv, electronTicket);
						setNumViewIsVisible(valueCardTv, valueCard);
					}
					break;
				case MsgTypes.GET_NOREAD_NNMBER__FAILED:// 获取未读数失败
					progressDialogFinish();// 取消进度条
					// On failure msg.obj carries the text to show, not a map.
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * A count of "0" hides the badge and stores "0"; any other number shows the badge with that
	 * text, e.g. "3" shows "3". Null or empty input leaves the view as it was.
	 */
	private void setNumViewIsVisible(TextView numTv, String num) {
		if (!TextUtils.isEmpty(num)) {
			if (Integer.parseInt(num) == 0) {
				numTv.setVisibility(View.GONE);// 不显示
				numTv.setText("" + 0);// 设置值
			} else {
				numTv.setVisibility(View.VISIBLE);// 显示
				numTv.setText(num);// 设置值
			}
		}
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		mRlLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> sendMap = new HashMap<String, String>();
				// The "who" value is passed to MyWalletActivity through Utils.gotoActivity.
				sendMap.put("who", "ticket");
				Utils.gotoActivity(MyTicketActivity.this,
						MyWalletActivity.class, false, sendMap);
			}
		});
		mRlRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.gotoActivity(MyTicketActivity.this,
						MyTicketListActivity.class, false, null);
			}
		});
		mRlPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.gotoActivity(MyTicketActivity.this,
						MyPayTicketListActivity.class, false, null);
			}
		});

		// 电子卡券
		electronTicketRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.gotoActivity(MyTicketActivity.this,
						MyElectronTicketActivity.class, false, null);
			}
		});

		// 储值卡
		valueCardRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.gotoActivity(MyTicketActivity.this,
						MyValueCardActivity.class, false, null);
			}
		});

		// 会员卡
		memberCardRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.gotoActivity(MyTicketActivity.this,
						MyMemberCardListActivity.class, false, null);
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mRlLeft = (RelativeLayout) findViewById(R.id.my_ticket_rl_youhui);
		mRlRight = (RelativeLayout) findViewById(R.id.my_ticket_rl_gouwu);
		mTvNum = (TextView) findViewById(R.id.my_ticket_tv_gouwu_num);
		mRlPay = (RelativeLayout) findViewById(R.id.my_ticket_rl_jiaofei);
		mTvPayNum = (TextView) findViewById(R.id.my_ticket_tv_jiaofei_num);

		electronTicketRL = (RelativeLayout) findViewById(R.id.my_electron_ticket_rl);
		electronTicketTv = (TextView) findViewById(R.id.my_electron_ticket_tv);

		valueCardRl = (RelativeLayout) findViewById(R.id.my_value_card_rl);
		valueCardTv = (TextView) findViewById(R.id.my_value_card_tv);

		memberCardRL = (RelativeLayout) findViewById(R.id.my_member_card_rl);
	}

	/**
	 * 获取网络数据
	 */
	private void getNetData() {
		// The dialog is closed by the handler on either result message, or in onDestroy.
		showProgressDialog("正在加载...");
		Business.getNoReadNum(mContext, mHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}

	/**
	 * 取消进度条
	 */
	private void progressDialogFinish() {
		// The field is cleared only after a dismiss, so a dialog that is no longer showing keeps
		// its reference until the next showProgressDialog replaces it.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/**
	 * 显示进度框
	 * 
	 * @param string
	 */
	private void showProgressDialog(String string) {
		// Closes any dialog still open from an earlier resume before creating a new one, so only
		// one dialog is kept in the field.
		progressDialogFinish();
		moProgressLoading = ProgressDialog.show(this, null, string);
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Runs for the back key only; other keys fall through and the method returns false for
			// every key.
			closeAllButMainfrag();
			MyApplication.isMyFlag = true;
		}
		return false;
	}

	/**
	 * 关闭除MainFragmentActivity以外的界面
	 */
	private void closeAllButMainfrag() {
		// Includes this activity if it is in the application's list, so it is finished along with
		// the others.
		List<Activity> list = MyApplication.getInstance().getActivityList();
		String mainname = "com.zalneno.community.MainFragmentActivity";
		String name;
		for (Activity activity : list) {
			// Activities are matched by full class name, so only MainFragmentActivity in this
			// exact package is spared.
			name = activity.getComponentName().getClassName();
			if (!mainname.equals(name)) {
				activity.finish();
			}
		}
	}
}
