/*
 * Shows the user's wallet: a pull-to-refresh list of coupon maps, a balance text, and a label
 * counting coupons whose status is "4". onCreate wires views, listeners and mHandler, then calls
 * Business.getDiscountCouponData, whose reply comes back to mHandler as
 * GET_DISCOUNT_COUPON_SUCCESS or GET_DISCOUNT_COUPON_FAILED. A pull-down refresh sends the same
 * request again. The success reply replaces dataList, which the item click listener and
 * setRedBagCount both read. The progress dialog opened in onCreate is closed by the first reply or
 * by onDestroy.
 */
package com.zalneno.community;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.adapter.DiscountCouponAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.redenvelope.RedEnvelopeAboutToExpireActivity;
import com.zalneno.community.redenvelope.RedEnvelopeChatListActivity;
import com.zalneno.community.redenvelope.RedEnvelopeDetailActivity;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 钱包首页
 * 
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {
	
	/**
	 * The two tab buttons; leftBtnOnclick and rightBtnOnclick swap their colors and clickability
	 * and show the matching pane, mLlLeft or mSvRight.
	 */
	private Button mBtnLeft;
	private Button mBtnRight;
	//左右两个layout
	private LinearLayout mLlLeft;
	private LinearLayout mSvRight;
	private XListView mXlvLeft;//优惠券列表
	private TextView mTvMoney;
	private Button mBtnRecharge;
	private TextView mTvRedCount;
	private ImageView mIvMore;
	
	private Handler mHandler;
	/**
	 * Starts as the empty list handed to the adapter; each non-empty success reply replaces it
	 * with the reply's list, so row clicks and the expiring count always index the list the
	 * adapter is showing.
	 */
	private ArrayList<Map<String, String>> dataList;
	private DiscountCouponAdapter mAdapter;
	//是否有数据
	private LinearLayout mLlHasData;
	private RelativeLayout mRlNoData;
	
	/**
	 * Set to null once dismissed, so progressDialogFinish can be called from the handler, refresh
	 * replies and onDestroy without dismissing twice.
	 */
	private ProgressDialog moProgressLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		initView();
		setListener();
		setHandler();
		// mHandler must already exist here because the reply is delivered to it; that is why
		// setHandler runs before this call.
		Business.getDiscountCouponData(this, mHandler, Utils.getUserNo(this));
		
		moProgressLoading 
		= ProgressDialog.show(this, null, "正在加载数据");
	}
	
	private void initView() {
		mBtnLeft = (Button) findViewById(R.id.mywallet_btn_paper);
		mBtnRight = (Button) findViewById(R.id.mywallet_btn_money);
		mLlLeft = (LinearLayout) findViewById(R.id.mywallet_ll_left);
		mSvRight = (LinearLayout) findViewById(R.id.mywallet_ll_right);
		mXlvLeft = (XListView) findViewById(R.id.mywallet_xlv_paper);
		mTvMoney = (TextView) findViewById(R.id.mywallet_tv_money);
		mBtnRecharge = (Button) findViewById(R.id.mywallet_btn_recharge);
		mTvRedCount = (TextView) findViewById(R.id.mywallet_tv_redcount);
		mIvMore = (ImageView) findViewById(R.id.mywallet_iv_more);
		//是否有数据
		mLlHasData = (LinearLayout) findViewById(R.id.mywallet_ll_has_data);
		mRlNoData = (RelativeLayout) findViewById(R.id.mywallet_rl_no_data);
		
		dataList = new ArrayList<Map<String, String>>();
		mAdapter = new DiscountCouponAdapter(this, dataList);
		mXlvLeft.setAdapter(mAdapter);
		mXlvLeft.setBigLlBg("#efeff4");
	}

	private void setListener() {
		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
		mTvRedCount.setOnClickListener(this);
		mIvMore.setOnClickListener(this);
		mBtnRecharge.setOnClickListener(this);
		mXlvLeft.setXListViewListener(this);
		mXlvLeft.setPullRefreshEnable(true);
		// Only pull-down refresh is enabled; onLoadMore has no body, so paging is switched off.
		mXlvLeft.setPullLoadEnable(false);
		/**
		 * xlistview item的监听
		 */
		//此处要减1
		mXlvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// A tap on the header row gives position 0 and curPosition -1, so header and
				// footer rows are skipped before the lookups below.
				int curPosition = position - 1;//head占一个位置，点击第一个item的时候identify为1
				if (curPosition < 0 || curPosition >= dataList.size()) {
					return;
				}
				// Only rows whose status is neither "3" nor "2" open a detail screen; for example
				// a row with status "4" and a non-empty ticketNo opens RedEnvelopeDetailActivity,
				// while a status "2" row does nothing.
				if(!"3".equals(dataList.get(curPosition).get("status"))
							&& !"2".equals(dataList.get(curPosition).get("status"))){
					String redNo = dataList.get(curPosition).get("ticketNo");
					if (!TextUtils.isEmpty(redNo) ) {
						Intent intent = new Intent(MyWalletActivity.this,RedEnvelopeDetailActivity.class);
						// FLAG_ACTIVITY_NO_USER_ACTION keeps this switch from counting as a
						// user-initiated leave, so onUserLeaveHint is not called.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("ticketNo", redNo);
						startActivity(intent);
						// The wallet finishes instead of staying underneath, so coming back means
						// a fresh onCreate and a fresh request.
						MyWalletActivity.this.finish();
					}
				}
			}
		});
	}
	
	private void setHandler(){
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Replies that arrive after the activity has begun finishing are dropped, so no
				// views of a closing screen are touched.
				if (isFinishing()) {
					return;
				}
				switch (msg.what) {
				case MsgTypes.GET_DISCOUNT_COUPON_SUCCESS:
					progressDialogFinish();
					mXlvLeft.stopRefresh();
					mXlvLeft.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
					// The reply object is expected to be a map carrying "dataList" (a list of
					// string maps) and "balance" (a string).
					@SuppressWarnings("unchecked")
					Map<String, Object> msgobj = (Map<String, Object>) msg.obj;
					@SuppressWarnings("unchecked")
					ArrayList<Map<String, String>> objList = (ArrayList<Map<String, String>>) msgobj.get("dataList");
					if (objList != null && objList.size() > 0) {
						mLlHasData.setVisibility(View.VISIBLE);
						mRlNoData.setVisibility(View.GONE);
						// Only the first row whose status is "3" or "2" gets isFenjie = "1",
						// because of the break; for statuses 1, 4, 2, 3 only index 2 is marked.
						// The flag travels to the adapter with the list.
						for (int i = 0; i < objList.size(); i++) {
							Map<String, String> itemMap = objList.get(i);
							if ("3".equals(itemMap.get("status")) || "2".equals(itemMap.get("status"))) {
								itemMap.put("isFenjie", "1");
								objList.set(i, itemMap);
								break;
							}
						}
						mAdapter.setDataList(objList);
						// dataList is reassigned before setRedBagCount because that method counts
						// over dataList.
						dataList = objList;
						setRedBagCount();
					} else {
						mLlHasData.setVisibility(View.GONE);
						mRlNoData.setVisibility(View.VISIBLE);
					}
					
					// A non-empty balance is shown with a ¥ prefix, for example "12.50" becomes
					// "¥12.50"; null or empty clears the text.
					String balance = (String) msgobj.get("balance");
					if (!TextUtils.isEmpty(balance)) {
						mTvMoney.setText("¥" + balance);
					} else {
						mTvMoney.setText("");
					}
					
					break;
				// A failed request leaves the list as it was and only clears the balance.
				case MsgTypes.GET_DISCOUNT_COUPON_FAILED:
					progressDialogFinish();
					mXlvLeft.stopRefresh();
					mTvMoney.setText("");
					break;
				}
			}
		};
	}

	/**
	 * Counts rows whose status is "4" and shows the label only when that count is above zero;
	 * statuses 4, 1, 4 give "您有2张券即将过期". An empty dataList returns early and leaves the label
	 * unchanged.
	 */
	private void setRedBagCount() {
		if (dataList == null || dataList.size() == 0) {
			return;
		}
		int count = 0;
		for (Map<String, String> map : dataList) {
			String type = map.get("status");
			if ("4".equals(type)) {
				count++;
			}
		}
		if (count > 0) {
			mTvRedCount.setVisibility(View.VISIBLE);
			mTvRedCount.setText("您有" + count + "张券即将过期");
		} else {
			mTvRedCount.setVisibility(View.GONE);
			mTvRedCount.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks from the five views registered in setListener by their ids.
		switch (v.getId()) {
			case R.id.mywallet_iv_more:
				showSendRedDialog();
				break;
			case R.id.mywallet_btn_paper:
				leftBtnOnclick();
				break;
			case R.id.mywallet_btn_money:
				rightBtnOnclick();
				break;
			case R.id.mywallet_tv_redcount:
				Utils.gotoActivity(this, RedEnvelopeAboutToExpireActivity.class, true, null);
				break;
			case R.id.mywallet_btn_recharge:
				rechargeBtnOnclick();
				break;
		}
	}
	
	/**
	 * Opens a bottom-styled dialog with three buttons: spread and cancel only dismiss it, while
	 * send opens RedEnvelopeChatListActivity and finishes the wallet. The window is resized after
	 * show() through setAttributes to the full screen width and the screen height minus 40 pixels.
	 */
	private void showSendRedDialog(){
		
		final Dialog dialog=new Dialog(this,R.style.MyDialogStyleBottom);
		View contentview = View.inflate(this, R.layout.redbag_list_more_dialog, null);
		Button spread = (Button)contentview.findViewById(R.id.redbag_list_btn_spread);
		Button cancel = (Button)contentview.findViewById(R.id.redbag_list_btn_cancel);
		Button send = (Button)contentview.findViewById(R.id.redbag_list_btn_send);
		dialog.setContentView(contentview);
		dialog.show();
		spread.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyWalletActivity.this, RedEnvelopeChatListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
				dialog.dismiss();
				MyWalletActivity.this.finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Window diaWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = diaWindow.getAttributes();
	
		lp.width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		lp.height = height - 40;
		diaWindow.setAttributes(lp);
	}
	
	private void leftBtnOnclick() {
		mBtnLeft.setBackgroundColor(Color.parseColor("#ff6c00"));
		mBtnLeft.setTextColor(Color.parseColor("#ffffff"));
		// The active tab is made unclickable, so tapping it again does nothing until the other tab
		// is chosen.
		mBtnLeft.setClickable(false);
		mLlLeft.setVisibility(View.VISIBLE);
		mBtnRight.setBackgroundColor(Color.parseColor("#fefefe"));
		mBtnRight.setTextColor(Color.parseColor("#000000"));
		mBtnRight.setClickable(true);
		mSvRight.setVisibility(View.GONE);
	}

	private void rightBtnOnclick() {
		mBtnRight.setBackgroundColor(Color.parseColor("#ff6c00"));
		mBtnRight.setTextColor(Color.parseColor("#ffffff"));
		mBtnRight.setClickable(false);
		mSvRight.setVisibility(View.VISIBLE);
		mBtnLeft.setBackgroundColor(Color.parseColor("#fefefe"));
		mBtnLeft.setTextColor(Color.parseColor("#000000"));
		mBtnLeft.setClickable(true);
		mLlLeft.setVisibility(View.GONE);
	}
	
	private void rechargeBtnOnclick() {
	}

	/**
	 * Sends the same request as onCreate; the reply goes through the same success branch and
	 * replaces the whole list. progressDialogFinish does nothing here, since the dialog was
	 * already dismissed and nulled.
	 */
	@Override
	public void onRefresh() {
		Business.getDiscountCouponData(this, mHandler, Utils.getUserNo(this));
		
	}

	@Override
	public void onLoadMore() {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the progress dialog's window from outliving the activity when it
		// closes before any reply arrives.
		progressDialogFinish();
	}
	
	private void progressDialogFinish() {
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key either just finishes, when the launching intent carried who = "ticket", or
		// moves to MyTicketActivity. Every key returns false, and super.onKeyDown is never called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("ticket".equals(getIntent().getStringExtra("who"))) {
				finish();
			} else {
				Utils.gotoActivity(this, MyTicketActivity.class, true, null);
			}
		}
		return false;
	}
}
