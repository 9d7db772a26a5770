/*
 * Shows one loan's details and lets the user invest in it or contact its borrower. Each time the
 * screen resumes and the intent carries an "applyNo", it shows one loading dialog and asks
 * Business for three things: the user's real-name status, the investment records and the loan
 * detail. The replies come back as messages to mHandler, in any order. The detail map is kept in
 * mDataMap and drawn by setView, where the bottom button's label depends on both the loan status
 * and mIsAuthFlag. Click handlers then read mDataMap and use the button's label to decide what a
 * tap does.
 */
package com.zalneno.community.finance.personborrow;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.ChatActivity;
import com.zalneno.community.ChatUserInfoActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.redenvelope.RedEnvelopeSendListActivity;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.zalneno.community.widget.TasksCompletedView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 借款详情
 */
public class ProductDetailActivity extends BaseActivity {
	private ImageView mIvManbiao;
	/**
	 * Loan summary views, filled from the detail map by setView; mTvContet also toggles between
	 * collapsed and expanded on tap.
	 */
	private TextView mTvTitle, mTvTotalMoney, mTvYearPercent, mTvMonth, mTvProgress, mTvShengyuMoney, mTvLevel,
			mTvContet;
	/**
	 * Borrower profile views in the left tab; setView adds units such as 岁, 笔, 元 and 次 to the raw
	 * server values.
	 */
	private TextView mTvAge, mTvCompany, mTvMonthIncome, mTvCountApp, mTvCountSuccess, mTvCountHuanqing, mTvEDu,
			mTvDaihuan, mTvCountYuqi, mTvYuqiMoney, mTvLeft, mTvRight, mTvName;
	/**
	 * Container of the borrower info tab; the left and right tab handlers swap its visibility with
	 * mLvList.
	 */
	private LinearLayout mLlLeft;
	/**
	 * Its label is both display and state: the click handler compares the text with "实名认证" and
	 * "投资" to pick an action, so changing a label in setView means changing the handler too.
	 */
	private Button mBtnBtn;
	/**
	 * Hidden in initView when the screen was opened with whoopen "investment", which removes the
	 * invest button entirely.
	 */
	private RelativeLayout mRlBottomBtn;
	private TasksCompletedView mTsvProgress;
	private ImageView mIvHead;
	/**
	 * Built once in initView: a round avatar, with default_photo shown for an empty uri, while
	 * loading and on failure, cached in memory and on disc.
	 */
	private DisplayImageOptions mHeadOptions;
	/**
	 * Holds at most one loading dialog; it is dismissed and nulled by progressDialogFinish.
	 */
	private ProgressDialog moProgressLoading;
	/**
	 * Receives every Business reply; it is created in onCreate, before onResume first calls
	 * getNetData and passes it on.
	 */
	private Handler mHandler;
	private Context mContext;
	private ListView mLvList;
	private InvestmentRecordAdapter mAdapter;
	/**
	 * "1" when the server reports the user as real-name authenticated and "0" otherwise; it stays
	 * null until the first auth reply, and setView treats null like "0".
	 */
	private String mIsAuthFlag;
	// 存放服务器返回的借款信息
	private Map<String, String> mDataMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView looks up views, and the handler must exist before
		// onResume sends requests, so this order matters.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		mContext = this;
		initView();
		setListener();
		setHandler();
	}

	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_PRODUCT_DETAIL_SUCESS:
					// Every reply, success or failure, dismisses the single loading dialog, so the
					// first of the three replies to arrive hides it.
					progressDialogFinish();
					// 借款详情数据
					Map<String, String> detailMap = (Map<String, String>) msg.obj;
					// A null payload leaves the previous detail and views unchanged.
					if (detailMap != null) {
						mDataMap = detailMap;
						setView(detailMap);
					}
					break;
				case MsgTypes.GET_TOUZI_RECORD_LIST_SUCESS:
					progressDialogFinish();
					ArrayList<Map<String, String>> alData = (ArrayList<Map<String, String>>) msg.obj;
					// An empty or null list leaves the adapter and the list height as they were.
					if (alData != null && alData.size() > 0) {
						mAdapter.setData(alData);
						// 设置List高度
						ViewGroup.LayoutParams ll = mLvList.getLayoutParams();
						// The list gets a fixed height that shows every row, each
						// Utils.dip2px(mContext, 60) pixels plus a 2-pixel gap, minus the gap
						// after the last row; if dip2px returns 120, three rows give 3 * 122 - 2 =
						// 364.
						ll.height = alData.size() * (Utils.dip2px(mContext, 60) + 2) - 2;
						mLvList.setLayoutParams(ll);
					}
					break;
				case MsgTypes.GET_IS_AUTH_SUCESS:
					progressDialogFinish();
					// 存放是否已实名认证
					Map<String, String> dataMap = (Map<String, String>) msg.obj;
					// A null payload keeps the previous flag. A detail that came first is redrawn
					// with the flag.
					if (dataMap != null) {
						String isAuth = dataMap.get("isAuth");
						if ("1".equals(isAuth)) {
							mIsAuthFlag = "1";
						} else {
							mIsAuthFlag = "0";
						}
						if (mDataMap != null) {
							setView(mDataMap);
						}
					}
					break;
				// In all three failure cases msg.obj is expected to be the error text for the
				// toast.
				case MsgTypes.GET_PRODUCT_DETAIL_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.GET_TOUZI_RECORD_LIST_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.GET_IS_AUTH_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				}
			};
		};
	}

	/**
	 * 设置view的值
	 * 
	 * @param map
	 */
	private void setView(Map<String, String> map) {
		// 借款状态
		String status = map.get("status");
		// Only an authenticated user sees the status label; anyone else gets "实名认证", which sends
		// them to RealNameAuthenticationActivity on tap. Only status "3" enables investing, and an
		// unknown status leaves a blank, disabled button.
		if ("1".equals(mIsAuthFlag)) {
			// 投资按钮设置
			if ("3".equals(status)) {// 进行中的可投资的
				mBtnBtn.setText("投资");
				mBtnBtn.setEnabled(true);
				mIvManbiao.setVisibility(View.GONE);
			} else if ("5".equals(status)) {// 已满标
				mBtnBtn.setText("已满标");
				mBtnBtn.setEnabled(false);
				// The full-loan stamp image appears only for status "5"; every other branch hides
				// it.
				mIvManbiao.setVisibility(View.VISIBLE);
			} else if ("6".equals(status)) { // 还款中
				mBtnBtn.setText("还款中");
				mBtnBtn.setEnabled(false);
				mIvManbiao.setVisibility(View.GONE);
			} else if ("1".equals(status)) { // 未开始
				mBtnBtn.setText("未开始");
				mBtnBtn.setEnabled(false);
				mIvManbiao.setVisibility(View.GONE);
			} else if ("4".equals(status)) { // 已流标
				mBtnBtn.setText("已流标");
				mBtnBtn.setEnabled(false);
				mIvManbiao.setVisibility(View.GONE);
			} else {
				mBtnBtn.setText("");
				mBtnBtn.setEnabled(false);
				mIvManbiao.setVisibility(View.GONE);
			}
		} else {
			mBtnBtn.setText("实名认证");
			mBtnBtn.setEnabled(true);
			mIvManbiao.setVisibility(View.GONE);
		}

		// 标题
		String title = map.get("title");
		// Each field below is written only when present, so an empty or missing value leaves the
		// view's previous text, from the layout or an earlier call.
		if (!TextUtils.isEmpty(title)) {
			mTvTitle.setText(title);
		}
		// 借款简短介绍
		String content = map.get("content");
		if (!TextUtils.isEmpty(content)) {
			mTvContet.setText(content);
		}
		// 借款总额
		String applyAmt = map.get("applyAmt");
		if (!TextUtils.isEmpty(applyAmt)) {
			mTvTotalMoney.setText(applyAmt);
		}
		// 利率
		String yearRate = map.get("yearRate");
		if (!TextUtils.isEmpty(yearRate)) {
			// The rate arrives as a fraction and is shown as a percent, with float formatting:
			// "0.5" displays as 50.0.
			mTvYearPercent.setText(Float.parseFloat(yearRate) * 100 + "");
		}
		// 借款期限
		String refundNum = map.get("refundNum");
		if (!TextUtils.isEmpty(refundNum)) {
			mTvMonth.setText(refundNum);
		}
		// 进度，完成度
		String percent = map.get("percent");
		if (!TextUtils.isEmpty(percent)) {
			mTvProgress.setText(percent);
			// The same value drives the text and the circular progress view, and it must be an
			// integer string for parseInt.
			mTsvProgress.setProgress(Integer.parseInt(percent));
		}
		// 剩余的金额
		String balance = map.get("balance");
		if (!TextUtils.isEmpty(balance)) {
			mTvShengyuMoney.setText(balance);
		}
		// 信用等级
		String creditLevel = map.get("creditLevel");
		if (!TextUtils.isEmpty(creditLevel)) {
			mTvLevel.setText(creditLevel);
		}

		// 头像
		String headPath = map.get("headImage");
		if (!TextUtils.isEmpty(headPath)) {
			// 显示图片
			ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL + headPath, mIvHead, mHeadOptions);
		}
		// 姓名
		String nickName = map.get("nickName");
		if (!TextUtils.isEmpty(nickName)) {
			mTvName.setText(nickName);
		}
		// 年龄
		String age = map.get("age");
		if (!TextUtils.isEmpty(age)) {
			mTvAge.setText(age + "岁");
		}
		// 公司名称
		String companyName = map.get("companyName");
		if (!TextUtils.isEmpty(companyName)) {
			mTvCompany.setText(companyName);
		}
		// 月收入
		String income = map.get("income");
		if (!TextUtils.isEmpty(income)) {
			mTvMonthIncome.setText(income);
		}
		// 申请过的笔数
		String applyLoanCount = map.get("applyLoanCount");
		if (!TextUtils.isEmpty(applyLoanCount)) {
			mTvCountApp.setText(applyLoanCount + "笔");
		}
		// 成功的笔数
		String successLoanCount = map.get("successLoanCount");
		if (!TextUtils.isEmpty(successLoanCount)) {
			mTvCountSuccess.setText(successLoanCount + "笔");
		}
		// 还清的笔数
		String returnLoanCount = map.get("returnLoanCount");
		if (!TextUtils.isEmpty(returnLoanCount)) {
			mTvCountHuanqing.setText(returnLoanCount + "笔");
		}
		// 信用额度
		String creditLimit = map.get("creditLimit");
		if (!TextUtils.isEmpty(creditLimit)) {
			mTvEDu.setText(creditLimit + "元");
		}
		// 待还金额
		String balanceTotalAmt = map.get("balanceTotalAmt");
		if (!TextUtils.isEmpty(balanceTotalAmt)) {
			mTvDaihuan.setText(balanceTotalAmt + "元");
		}
		// 逾期次数
		String overdueCount = map.get("overdueCount");
		if (!TextUtils.isEmpty(overdueCount)) {
			mTvCountYuqi.setText(overdueCount + "次");
		}
		// 逾期金额
		String overdueAmt = map.get("overdueAmt");
		if (!TextUtils.isEmpty(overdueAmt)) {
			mTvYuqiMoney.setText(overdueAmt + "元");
		}
	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.product_detail_tv_title);
		mTvTotalMoney = (TextView) findViewById(R.id.product_detail_tv_total_money);
		mTvYearPercent = (TextView) findViewById(R.id.product_detail_tv_percent_year);
		mTvMonth = (TextView) findViewById(R.id.product_detail_tv_month);
		mTvProgress = (TextView) findViewById(R.id.product_detail_tv_progress);
		mTvShengyuMoney = (TextView) findViewById(R.id.product_detail_tv_shengyu);
		mTvLevel = (TextView) findViewById(R.id.product_detail_tv_level);
		mTvContet = (TextView) findViewById(R.id.product_detail_tv_content);
		mTsvProgress = (TasksCompletedView) findViewById(R.id.product_detail_tcv_go);
		mIvManbiao = (ImageView) findViewById(R.id.product_detail_iv_manbiao_yinzhang);
		// 底部按钮左边和右边
		mTvLeft = (TextView) findViewById(R.id.product_detail_tv_user_info);
		mTvRight = (TextView) findViewById(R.id.product_detail_tv_record);
		mLlLeft = (LinearLayout) findViewById(R.id.product_detail_ll_info);
		// 头像
		mIvHead = (ImageView) findViewById(R.id.product_detail_iv_head);
		// 姓名
		mTvName = (TextView) findViewById(R.id.product_detail_tv_name);
		// 年龄
		mTvAge = (TextView) findViewById(R.id.product_detail_tv_year);
		// 公司
		mTvCompany = (TextView) findViewById(R.id.product_detail_tv_company_name);
		// 月收入
		mTvMonthIncome = (TextView) findViewById(R.id.product_detail_tv_income_month);
		// 申请的笔数
		mTvCountApp = (TextView) findViewById(R.id.product_detail_tv_app_count);
		// 成功的笔数
		mTvCountSuccess = (TextView) findViewById(R.id.product_detail_tv_success_count);
		// 还清的笔数
		mTvCountHuanqing = (TextView) findViewById(R.id.product_detail_tv_huanqing_count);
		// 逾期的次数
		mTvCountYuqi = (TextView) findViewById(R.id.product_detail_tv_yuqi_count);
		// 待还金额
		mTvDaihuan = (TextView) findViewById(R.id.product_detail_tv_daihuan);
		// 信用额度
		mTvEDu = (TextView) findViewById(R.id.product_detail_tv_max_money);
		// 逾期金额
		mTvYuqiMoney = (TextView) findViewById(R.id.product_detail_tv_yuqi_money);
		// 投资列表
		mLvList = (ListView) findViewById(R.id.product_detail_lv_list);
		// The adapter starts with null data; records arrive later through setData in the handler.
		mAdapter = new InvestmentRecordAdapter(mContext, null);
		mLvList.setAdapter(mAdapter);
		// 立即投资按钮
		mBtnBtn = (Button) findViewById(R.id.product_detail_btn_bottom);
		// 底部按钮区域
		mRlBottomBtn = (RelativeLayout) findViewById(R.id.product_detail_rl_bottom_btn);
		mHeadOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_photo)
				.showImageOnLoading(R.drawable.default_photo).showImageOnFail(R.drawable.default_photo)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new CircleBitmapDisplayer()).cacheOnDisc(true).build();

		// Opening the screen with whoopen "investment" hides the bottom button area, so no invest
		// or authentication action is offered.
		String whoopen = getIntent().getStringExtra("whoopen");
		if ("investment".equals(whoopen)) {
			mRlBottomBtn.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		// 借款简短介绍的点击事件，点击展开收起
		mTvContet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				// Toggles between two lines and up to 50 lines, so a layout maxLines other than 2
				// makes the first tap collapse the text.
				if (mTvContet.getMaxLines() == 2) {
					mTvContet.setMaxLines(50);
				} else {
					mTvContet.setMaxLines(2);
				}
			}
		});
		// 底部左边的点击事件
		mTvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				// The two tab handlers set opposite colours and visibilities; together they keep
				// exactly one of the info panel and the record list visible.
				mTvLeft.setBackgroundColor(getResources().getColor(R.color.orange));
				mTvLeft.setTextColor(getResources().getColor(R.color.white));
				mTvRight.setBackgroundColor(getResources().getColor(R.color.white));
				mTvRight.setTextColor(getResources().getColor(R.color.blankText));

				mLlLeft.setVisibility(View.VISIBLE);
				mLvList.setVisibility(View.GONE);
			}
		});

		// 底部右边的点击事件
		mTvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				mTvLeft.setBackgroundColor(getResources().getColor(R.color.white));
				mTvLeft.setTextColor(getResources().getColor(R.color.blankText));
				mTvRight.setBackgroundColor(getResources().getColor(R.color.orange));
				mTvRight.setTextColor(getResources().getColor(R.color.white));

				mLlLeft.setVisibility(View.GONE);
				mLvList.setVisibility(View.VISIBLE);
			}
		});

		// 投资按钮的点击事件
		mBtnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				// The label set by setView decides the action; disabled labels such as "已满标" never
				// reach here, and a blank label does nothing.
				String text = mBtnBtn.getText().toString();
				if ("实名认证".equals(text)) {
					Utils.gotoActivity(ProductDetailActivity.this, RealNameAuthenticationActivity.class, false, null);
				} else if ("投资".equals(text)) {
					// Investing is refused when the signed-in user's number equals the borrower's
					// "userNo"; otherwise the whole detail map goes to InvestmentActivity.
					if (Utils.getUserNo(mContext).equals(mDataMap.get("userNo"))) {
						CustomToast.showToast(mContext, "不能投资自己的借款", 1000);
					} else {
						Utils.gotoActivity(ProductDetailActivity.this, InvestmentActivity.class, false, mDataMap);
					}
				}
			}
		});
		// 头像的点击事件
		mIvHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				// Before the detail reply arrives mDataMap is null and tapping the avatar does
				// nothing.
				if (mDataMap != null) {
					final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyleBottom);
					View contentview = View.inflate(mContext, R.layout.dialog_personlinfo_p2pmsg, null);
					final Button personInfoBtn = (Button) contentview.findViewById(R.id.personl_info);
					final Button lookPostBtn = (Button) contentview.findViewById(R.id.send_p2pmsg);
					// The chat button and the send red envelope button are shown only when
					// Utils.getUserPermissions returns true.
					if (Utils.getUserPermissions(mContext)) {
						lookPostBtn.setVisibility(View.VISIBLE);
					} else {
						lookPostBtn.setVisibility(View.GONE);
					}
					final Button spreadRedBtn = (Button) contentview.findViewById(R.id.spread_redbag);
					final Button sendRedBtn = (Button) contentview.findViewById(R.id.send_redbag);
					final Button cancelBtn = (Button) contentview.findViewById(R.id.btn_cancel);
					RelativeLayout loRel = (RelativeLayout) contentview
							.findViewById(R.id.dialog_person_linearlayout);
					dialog.setContentView(contentview);
					// Tapping the dialog's outer layout closes it, like cancel.
					loRel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					personInfoBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The profile screen gets the borrower number as "senderId"; if it is
							// empty the dialog just closes.
							String no = mDataMap.get("userNo");
							if (!TextUtils.isEmpty(no)) {
								Map<String, String> sendMap = new HashMap<String, String>();
								sendMap.put("senderId", no);
								Utils.gotoActivity((Activity) mContext, ChatUserInfoActivity.class, false, sendMap);
							}
							dialog.dismiss();
						}
					});
					lookPostBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The chat is refused when the borrower is the signed-in user;
							// otherwise the borrower number and nickname go to ChatActivity.
							if (!Utils.getUserNo(mContext).equals(mDataMap.get("userNo"))) {
								String no = mDataMap.get("userNo");
								if (!TextUtils.isEmpty(no)) {
									Map<String, String> sendMap = new HashMap<String, String>();
									sendMap.put("senderId", no);
									sendMap.put("nickName", mDataMap.get("nickName"));
									Utils.gotoActivity((Activity) mContext, ChatActivity.class, false, sendMap);
								}
							} else {
								CustomToast.showToast(mContext, "不能和自己私聊", 1000);
							}
							dialog.dismiss();
						}
					});
					// This button only closes the dialog.
					spreadRedBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					boolean permission = Utils.getUserPermissions(mContext);
					if (!permission) {
						sendRedBtn.setVisibility(View.GONE);
					}
					sendRedBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Utils.getUserNo(mContext).equals(mDataMap.get("userNo"))) {
								Intent intent = new Intent(mContext, RedEnvelopeSendListActivity.class);
								// setFlags replaces any other flags; NO_USER_ACTION stops this
								// launch from counting as the user leaving, so onUserLeaveHint is
								// not called here.
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								intent.putExtra("receive_redbag_id", mDataMap.get("userNo"));
								mContext.startActivity(intent);
							} else {
								CustomToast.showToast(mContext, "不能给自己赠送红包", 1000);
							}
							dialog.dismiss();
						}
					});
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					Window diaWindow = dialog.getWindow();
					WindowManager.LayoutParams lp = diaWindow.getAttributes();
					// The dialog fills the screen width and the screen height minus 35 pixels.
					lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
					lp.height = mContext.getResources().getDisplayMetrics().heightPixels - 35;
					diaWindow.setAttributes(lp);
					dialog.show();
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The data is fetched in onResume rather than onCreate, so it is reloaded each time the
		// user comes back, for example after real-name authentication or investing.
		getNetData();
	}

	/**
	 * 获取网路数据
	 */
	private void getNetData() {
		String no = getIntent().getStringExtra("applyNo");
		// Without an "applyNo" extra no request is sent and the views keep their layout defaults.
		if (!TextUtils.isEmpty(no)) {
			showProgressDialog();
			// The three requests run together and may reply in any order; the auth reply redraws
			// the stored detail so the button is correct either way.
			Business.getIsAuthUser(this, mHandler);
			Business.getInvestmentRecordList(this, mHandler, no);
			Business.getProductDetail(this, mHandler, no);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing so it does not outlive the activity window.
		progressDialogFinish();
	}

	private void showProgressDialog() {
		// Any dialog still showing is closed first, so a resume during loading doesn't leave an
		// older dialog unreferenced.
		progressDialogFinish();
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
	}

	private void progressDialogFinish() {
		// The reference is cleared only when the dialog was showing; a dialog closed some other
		// way keeps its reference until showProgressDialog replaces it.
		if (null != moProgressLoading && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
}
