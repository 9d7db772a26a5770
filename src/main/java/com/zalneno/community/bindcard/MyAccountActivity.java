/*
 * Lists the user's bound bank cards and starts the add-card flow. Each onResume shows a progress
 * dialog and requests the list through Business.getMyBankCardList, so the list reloads whenever
 * the screen returns to the front. Tapping the add row fetches account info. The handler then
 * either asks for a payment password to be set first or opens AddCardInputpswActivity, and passes
 * the account number to the "user_info" config in both cases. The ListView's height is computed
 * from the card count instead of being measured.
 */
package com.zalneno.community.bindcard;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.paypsw.BuildPayCodeInputLoginPswActivity;

import java.util.ArrayList;
import java.util.Map;

public class MyAccountActivity extends BaseActivity {
	private RelativeLayout mRlAddCard;
	private ListView mLvCards;
	private View mViewLine;
	
	private ProgressDialog moProgressLoading;
	private MyCardsAdapter mAdapter;
	private Handler mHandler;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_card_myaccount);
		mContext = this;
		initView();
		setListener();
		setHandler();
	}
	
	private void setHandler() {
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_MY_BANK_CARD_LIST_FAILED://获取银行卡列表失败
					progressDialogFinish();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
				case MsgTypes.GET_MY_BANK_CARD_LIST_SUCESS://获取银行卡列表成功
					progressDialogFinish();
					ArrayList<Map<String,String>> dataList = (ArrayList<Map<String, String>>) msg.obj;
					// A null or empty list hides both the list and its divider line. A non-empty
					// list gets a new adapter and is resized before both are shown.
					if(dataList == null || dataList.size() <= 0){
						mLvCards.setVisibility(View.GONE);
						mViewLine.setVisibility(View.GONE);
					}else{
						mAdapter = new MyCardsAdapter(mContext, dataList);
						mLvCards.setAdapter(mAdapter);
						setListViewHeightBasedOnChildren();
						mLvCards.setVisibility(View.VISIBLE);
						mViewLine.setVisibility(View.VISIBLE);
					}
					break;
				case MsgTypes.GET_USERINFO_HAS_PAYCODE_FAILED://获取账户信息失败
					progressDialogFinish();
					CustomToast.showToast(MyAccountActivity.this, msg.obj.toString(), 1000);
					break;
				case MsgTypes.GET_USERINFO_HAS_PAYCODE_SUCCESS://获取账户信息成功
					progressDialogFinish();
					Map<String, String> map = (Map<String, String>)msg.obj;
					String lAccountNo = map.get("accountNo");
					String lPayPwd = map.get("payPwd");
					
					// Only the exact string "-1" counts as having no payment password. Any other
					// value, including null, opens the add-card password screen.
					if("-1".equals(lPayPwd)){
						// 999 is passed to Utils.alertInfoDialog together with this handler, and
						// the 999 case below opens the screen for setting a payment password.
						Utils.alertInfoDialog(MyAccountActivity.this, mHandler, "请先设置支付密码",999);
					}else{
						Utils.gotoActivity(MyAccountActivity.this, AddCardInputpswActivity.class, false, null);
					}
					// The account number is passed to setCfg in both branches, even when the map
					// holds no value for it.
					Utils.setCfg(MyAccountActivity.this, "user_info", "accountNo", lAccountNo);
					break;
				case 999:
					Utils.gotoActivity(MyAccountActivity.this, BuildPayCodeInputLoginPswActivity.class, false, null);
					break;
				}
			}
		};
	}

	private void setListener() {
		mRlAddCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Utils.isFastDoubleClick()){
					moProgressLoading = ProgressDialog.show(mContext, null, "正在查询数据");
					Business.getAccountNo(mContext, mHandler, Utils.getUserNo(mContext));
				}
			}
		});
	}

	private void initView() {
		mRlAddCard = (RelativeLayout) findViewById(R.id.bind_card_myaccount_rl_addcard);
		mViewLine = findViewById(R.id.bind_card_myaccount_view);
		mLvCards = (ListView) findViewById(R.id.bind_card_myaccount_lv_cards);
		// Starts with an empty adapter so the list has one before the first load in onResume
		// finishes.
		ArrayList<Map<String,String>> dataList = new ArrayList<Map<String,String>>();
		mAdapter  = new MyCardsAdapter(MyAccountActivity.this, dataList);
		mLvCards.setAdapter(mAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// An earlier dialog is dismissed first, so none is left showing when a new dialog replaces
		// the reference.
		progressDialogFinish();
		moProgressLoading = ProgressDialog.show(MyAccountActivity.this, null, "正在查询数据");
		Business.getMyBankCardList(MyAccountActivity.this, mHandler, "2");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}
	
	private void progressDialogFinish() {
		if(moProgressLoading != null && moProgressLoading.isShowing()){
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	private void setListViewHeightBasedOnChildren() {  
		// The height is the item count times 80dp plus the count times 8dp, each converted to
		// pixels separately. For example, 3 cards give 3 × 80dp + 3 × 8dp = 264dp.
		int count = mAdapter.getCount();
		ViewGroup.LayoutParams params = mLvCards.getLayoutParams();  
		// 每项固定80dp高度加8dp间距
		int margin = Utils.dip2px(this, 8.0F);
		int totalHeight = Utils.dip2px(this, 80.0F) * count + margin * count;
		params.height = totalHeight;
		mLvCards.setLayoutParams(params);  
	}
}
