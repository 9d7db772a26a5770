/*
 * Shows one loan application, looked up by the "serviceNo" intent extra, as a page whose sections
 * change with the application's status. onCreate binds the views and then the listeners, since the
 * listeners need those views. It builds mHandler before getNetData, because the request is passed
 * that handler. Each network result comes back to handleMessage as a Message: the detail map picks
 * which status section to show and is kept in mSendMap for the more dialog's forward action.
 * Statuses 3 (when someone has invested), 4 and 5 then send a second request for the investor
 * list, which returns through the same handler and resizes the list. The back key either returns
 * to the main screen or just closes, depending on the "who" extra.
 */
package com.zalneno.community.finance.borrowing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MainFragmentActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.finance.personborrow.InvestmentRecordAdapter;
import com.zalneno.community.widget.TasksCompletedView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 网贷申请的详情页
 *
 */
public class LoanAppDetailActivity extends BaseActivity {

    private Context mContext; // 上下文环境
    private Handler mHandler; // 异步请求数据的回调handler
    /**
     * Null until the detail request succeeds, and also set to null when a success message carries
     * no map; the forward button in showBottomDialog does nothing while it is null.
     */
    private Map<String, String> mSendMap; // 将详情页面数据传递到转发列表界面

    private ImageView mIvMore; // 详情右上角more按钮
    private TextView mTvTitle, mTvTotal, mTvContent, mTvTime; // 头部公共布局

    private LinearLayout mLlTopManbiao; // 满标顶部布局
    private TextView mTvManBiaoCount; // "本例已满标,共X位业主成功投资"

    private LinearLayout mLlTopTouzi; // 已投资部分布局
    private TextView mTvTouziCount; // "X位业主已投资"
    private TextView mTvShengyuMoney; // 剩余可投金额
    private TasksCompletedView mTcvProgress; // 投资进度

    private LinearLayout mLlTopNoMan; // "暂未有人投资"布局

    private LinearLayout mLlStatusZero;
    private TextView mTvStatusZero;

    private LinearLayout mLlStatusTwo;
    private TextView mTvStatusTwoOne, mTvStatusTwoTwo;
    private LinearLayout mLlReason;
    private TextView mTvReason;
    private Button mBtnReason;

    private LinearLayout mLlStatusOne;
    private TextView mTvStatusOneOne, mTvStatusOneTwo;

    private LinearLayout mLlStatusThree;
    private TextView mTvStatusThreeOne, mTvStatusThreeTwo, mTvStatusThreeThree;

    private LinearLayout mLlStatusFour;
    private TextView mTvStatusFourOne, mTvStatusFourTwo, mTvStatusFourThree;
    private TextView mTvLiubiaoTip; // 底部"本例没有成功获取投资人"

    private LinearLayout mLlStatusFive;
    private TextView mTvStatusFiveOne, mTvStatusFiveTwo, mTvStatusFiveThree;

    private LinearLayout mLlManbiaoTip; // 底部"当前还款日期"提示布局
    private TextView mTvManbiaoTip;

    private ListView mLvList; // 投资人列表
    private InvestmentRecordAdapter mAdapter; // 投资人列表适配器

    /**
     * Set only by showProgressDialog and cleared by progressDialogFinish, so null means no spinner
     * is on screen.
     */
    private ProgressDialog moProgressLoading; // 菊花网络异步加载数据
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_app_detail);
        mContext = this;
        initView();
        setListener();
        setHandler();
        getNetData();
    }

    /** 初始化handler */
    private void setHandler() {
        // Created in onCreate on the main thread, so handleMessage runs there too and can touch
        // the views directly.
        mHandler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is a Map<String, String> for the detail success case, an ArrayList of
                // maps for the record-list success case, and a String message for both failure
                // cases.
                switch (msg.what) {
                
                // 网贷申请详情页面信息请求成功
                case MsgTypes.GET_PERSON_LOAN_INFO_DETAIL_SUCESS:
                    // The spinner is dismissed first, so it also closes when the map turns out to
                    // be null.
                    progressDialogFinish();
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    // Stored even when null, which turns the later forward action into a no-op.
                    mSendMap = map;
                    if (map != null) {
                        // 申请状态码
                        String status = map.get("status");
                        // Only statuses "1" and "3" make the more button visible; nothing here
                        // hides it again.
                        if ("1".equals(status) || "3".equals(status)) {
                            // 申请成功需要跳转转发列表界面,需要显示右上角more按钮
                            mIvMore.setVisibility(View.VISIBLE);
                        }
                        // 增加空判断
                        String title = map.get("title");
                        String content = map.get("content");
                        String applyTime = map.get("applyTime");
                        // An empty or missing field leaves the view with whatever text the layout
                        // gives it.
                        if (!TextUtils.isEmpty(title)) {
                            mTvTitle.setText(title);
                        }
                        if (!TextUtils.isEmpty(content)) {
                            mTvContent.setText(content);
                        }
                        if (!TextUtils.isEmpty(applyTime)) {
                            mTvTime.setText(Utils.getDatebefore(applyTime));
                        }
                        // 申请金额
                        String applyAmt = map.get("applyAmt");
                        if (!TextUtils.isEmpty(applyAmt)) {
                            // The amount string is shown as sent, only prefixed with the yuan
                            // sign; for "5000" the text is "￥5000".
                            mTvTotal.setText("￥" + applyAmt);
                        }
                        // 根据申请状态码,来刷新不同的界面显示
                        if ("0".equals(status)) {
                            mTvTotal.setVisibility(View.VISIBLE);
                            mLlStatusZero.setVisibility(View.VISIBLE);
                            // 申请时间
                            if (!TextUtils.isEmpty(applyTime)) {
                                mTvStatusZero.setText(Utils.getDatebefore(applyTime));
                            }
                        } else if ("1".equals(status)) {
                            mTvTotal.setVisibility(View.VISIBLE);
                            mLlStatusOne.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(applyTime)) {
                                mTvStatusOneOne.setText(Utils.getDatebefore(applyTime));
                            }
                            // 批复时间
                            String auditorTime = map.get("auditorTime");
                            if (!TextUtils.isEmpty(auditorTime)) {
                                mTvStatusOneTwo.setText(Utils.getDatebefore(auditorTime));
                            }
                        } else if ("2".equals(status)) {
                            mTvTotal.setVisibility(View.VISIBLE);
                            mLlStatusTwo.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(applyTime)) {
                                mTvStatusTwoOne.setText(Utils.getDatebefore(applyTime));
                            }
                            // 拒绝时间
                            String auditorTime = map.get("auditorTime");
                            if (!TextUtils.isEmpty(auditorTime)) {
                                mTvStatusTwoTwo.setText(Utils.getDatebefore(auditorTime));
                            }
                            // 拒绝原因
                            mLlReason.setVisibility(View.VISIBLE);
                            String reason = map.get("auditorDesc");
                            if (!TextUtils.isEmpty(reason)) {
                                mTvReason.setText(reason);
                            }
                        } else if ("3".equals(status)) {
                            mLlStatusThree.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(applyTime)) {
                                mTvStatusThreeOne.setText(Utils.getDatebefore(applyTime));
                            }
                            // 批复时间
                            String auditorTime = map.get("auditorTime");
                            if (!TextUtils.isEmpty(auditorTime)) {
                                mTvStatusThreeTwo.setText(Utils.getDatebefore(auditorTime));
                            }
                            // 挂标时间
                            String groundingTime = map.get("groundingTime");
                            if (!TextUtils.isEmpty(groundingTime)) {
                                mTvStatusThreeThree.setText(Utils.getDatebefore(groundingTime));
                            }
                            // 根据投资占比显示顶部布局和列表数据
                            String percent = map.get("percent");
                            // 没有人投资
                            if ("0".equals(percent)) {
                                mLlTopNoMan.setVisibility(View.VISIBLE);
                            } else {
                                mLlTopTouzi.setVisibility(View.VISIBLE);
                                // 投资个数
                                String investCount = map.get("investCount");
                                if (!TextUtils.isEmpty(investCount)) {
                                    mTvTouziCount.setText(investCount);
                                }
                                // 剩余可投金额
                                String balance = map.get("balance");
                                if (!TextUtils.isEmpty(balance)) {
                                    mTvShengyuMoney.setText(balance);
                                }
                                // 投资进度
                                if (!TextUtils.isEmpty(percent)) {
                                    // percent has to be a whole-number string here, because
                                    // Integer.parseInt accepts nothing else; "40" sets the
                                    // progress to 40.
                                    mTcvProgress.setProgress(Integer.parseInt(percent));
                                }
                                // 显示投资人列表
                                mLvList.setVisibility(View.VISIBLE);
                                // The investor list is requested with the same serviceNo. No
                                // spinner is shown for it, and the dismissal in its result case is
                                // harmless because moProgressLoading is already null.
                                Business.getInvestmentRecordList(mContext, mHandler, getIntent().getStringExtra("serviceNo"));
                            }
                        } else if ("4".equals(status)) {
                            mTvTotal.setVisibility(View.VISIBLE);
                            mLlStatusFour.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(applyTime)) {
                                mTvStatusFourOne.setText(Utils.getDatebefore(applyTime));
                            }
                            // 批复时间
                            String auditorTime = map.get("auditorTime");
                            if (!TextUtils.isEmpty(auditorTime)) {
                                mTvStatusFourTwo.setText(Utils.getDatebefore(auditorTime));
                            }
                            // 流标时间
                            String endTime = map.get("endTime");
                            if (!TextUtils.isEmpty(endTime)) {
                                mTvStatusFourThree.setText(Utils.getDatebefore(endTime));
                            }
                            // 本例没有成功获取投资人
                            mTvLiubiaoTip.setVisibility(View.VISIBLE);
                            mLvList.setVisibility(View.VISIBLE);
                            Business.getInvestmentRecordList(mContext, mHandler, getIntent().getStringExtra("serviceNo"));
                        } else if ("5".equals(status)) {
                            // The full-listing top block replaces the invested and no-investor
                            // blocks that status 3 uses.
                            mLlTopManbiao.setVisibility(View.VISIBLE);
                            String investCount = map.get("investCount");
                            if (!TextUtils.isEmpty(investCount)) {
                                mTvManBiaoCount.setText(investCount);
                            }
                            mLlStatusFive.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(applyTime)) {
                                mTvStatusFiveOne.setText(Utils.getDatebefore(applyTime));
                            }
                            // 批复时间
                            String auditorTime = map.get("auditorTime");
                            if (!TextUtils.isEmpty(auditorTime)) {
                                mTvStatusFiveTwo.setText(Utils.getDatebefore(auditorTime));
                            }
                            // 满标时间
                            String raiseTime = map.get("raiseTime");
                            if (!TextUtils.isEmpty(raiseTime)) {
                                mTvStatusFiveThree.setText(Utils.getDatebefore(raiseTime));
                            }
                            
                            // 当前还款日期
                            mLlManbiaoTip.setVisibility(View.VISIBLE);
                            // refundDate is shown as received and is not passed through
                            // Utils.getDatebefore like the other dates.
                            String huankuanTime = map.get("refundDate");
                            if (!TextUtils.isEmpty(huankuanTime)) {
                                mTvManbiaoTip.setText(huankuanTime);
                            }
                            
                            // 显示投资人列表
                            mLvList.setVisibility(View.VISIBLE);
                            // The list is requested after every view for status 5 has been filled,
                            // and the rows arrive later through the record-list case.
                            Business.getInvestmentRecordList(mContext, mHandler, getIntent().getStringExtra("serviceNo"));
                        }
                    }
                    
                    break;
                case MsgTypes.GET_PERSON_LOAN_INFO_DETAIL_FAILED:
                    progressDialogFinish();
                    // The failure text comes from msg.obj; the detail views keep their layout
                    // defaults.
                    CustomToast.showToast(mContext, (String) msg.obj, 1000);
                    break;
                
                // 投资列表数据请求成功
                case MsgTypes.GET_TOUZI_RECORD_LIST_SUCESS:
                    progressDialogFinish();
                    ArrayList<Map<String, String>> list2 = (ArrayList<Map<String, String>>) msg.obj;
                    // A null or empty list leaves both the adapter rows and the ListView height
                    // unchanged.
                    if (list2 != null && list2.size() > 0) {
                        mAdapter.setData(list2);
                        // 更改listview高度
                        ViewGroup.LayoutParams p = mLvList.getLayoutParams();
                        // Fixes the ListView height so that every row shows at once. Each row
                        // counts as 60dp converted to pixels plus a 2px gap, and the last gap is
                        // dropped: with 3 rows and 60dp at 120px, the height is 3*(120+2)-2 = 364.
                        p.height = list2.size() * (Utils.dip2px(mContext, 60) + 2) - 2;
                        mLvList.setLayoutParams(p);
                    }
                    break;
                case MsgTypes.GET_TOUZI_RECORD_LIST_FAILED:
                    progressDialogFinish();
                    // On failure the list stays visible with whatever rows the adapter already
                    // holds.
                    CustomToast.showToast(mContext, (String) msg.obj, 1000);
                    break;
                default:
                    break;
                }
            }
        };
    }

    /** 注册监听事件 */
    private void setListener() {
        // more按钮
        mIvMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Utils.isFastDoubleClick drops rapid repeat taps, so one burst of taps opens a
                // single dialog.
                if (!Utils.isFastDoubleClick()) {
                    showBottomDialog();
                }
            }
        });
        
        // 查看拒绝原因"了解更多"按钮
        mBtnReason.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    // Opens BorrowingFromOtherActivity with no extras.
                    Utils.gotoActivity(LoanAppDetailActivity.this, BorrowingFromOtherActivity.class, true, null);
                }
            }
        });
    }

    /** more按钮的dialog */
    private void showBottomDialog() {
        // A fresh dialog is built on each tap; the local reference is final so that both button
        // listeners can dismiss it.
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyleBottom);
        View contentview = View.inflate(this, R.layout.loan_detail_more_dialog, null);
        Button share = (Button) contentview.findViewById(R.id.loan_detail_dialog_btn_share);
        Button cancel = (Button) contentview.findViewById(R.id.loan_detail_dialog_btn_cancel);
        
        dialog.setContentView(contentview);
        dialog.show();
        // 转发按钮
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed before navigating, whether or not navigation happens.
                dialog.dismiss();
                // 进入转发给邻居界面
                if (mSendMap != null) {
                    // The whole detail map from the last successful request is handed to the
                    // forward screen as its extras.
                    Utils.gotoActivity(LoanAppDetailActivity.this, ForwardedToNeighborActivity.class, false, mSendMap);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The window size is set after show(): full screen width, and screen height minus 40px, so
        // a 1920px-tall screen gives 1880.
        Window diaWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = diaWindow.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics();
        lp.width = d.widthPixels;
        lp.height = d.heightPixels - 40;
        diaWindow.setAttributes(lp);
    }

    /** 详情页面请求数据 */
    private void getNetData() {
        // With no or an empty serviceNo, no request is sent and no spinner appears, so the page
        // keeps its layout defaults and the more button never shows.
        String applyNo = getIntent().getStringExtra("serviceNo");
        if (!TextUtils.isEmpty(applyNo)) {
            // The spinner is shown before the request so that the handler's progressDialogFinish
            // has something to dismiss.
            showProgressDialog();
            Business.getPersonLoanInfo(this, mHandler, applyNo);
        }
    }

    /** 初始化view */
    private void initView() {

        // 公共部分
        mIvMore = (ImageView) findViewById(R.id.loan_app_detail_iv_more);
        mTvTitle = (TextView) findViewById(R.id.loan_app_detail_tv_title);
        mTvTotal = (TextView) findViewById(R.id.loan_app_detail_tv_total_money);
        mTvContent = (TextView) findViewById(R.id.loan_app_detail_tv_content);
        mTvTime = (TextView) findViewById(R.id.loan_app_detail_tv_time);

        // 不同状态的顶部相同布局
        // 申请状态"五":满标情况下
        mLlTopManbiao = (LinearLayout) findViewById(R.id.loan_app_detail_ll_manbiao);
        mTvManBiaoCount = (TextView) findViewById(R.id.loan_app_detail_tv_manbiao_count);

        // 申请状态"三":已挂标情况下"人已投资"
        mLlTopTouzi = (LinearLayout) findViewById(R.id.loan_app_detail_ll_has_man);
        mTvTouziCount = (TextView) findViewById(R.id.loan_app_detail_tv_touzi_count);
        mTvShengyuMoney = (TextView) findViewById(R.id.loan_app_detail_tv_shengyu_money);
        mTcvProgress = (TasksCompletedView) findViewById(R.id.loan_app_detail_tcv_progress);

        // 申请状态"三":已挂标情况下"无人投资"
        mLlTopNoMan = (LinearLayout) findViewById(R.id.loan_app_detail_ll_no_man);

        // 申请状态-"0"
        mLlStatusZero = (LinearLayout) findViewById(R.id.loan_app_detail_ll_status_zero);
        mTvStatusZero = (TextView) findViewById(R.id.loan_app_detail_tv_status_zero);

        // 申请状态-"2"
        mLlStatusTwo = (LinearLayout) findViewById(R.id.loan_app_detail_ll_status_two);
        mTvStatusTwoOne = (TextView) findViewById(R.id.loan_app_detail_tv_status_two_one);
        mTvStatusTwoTwo = (TextView) findViewById(R.id.loan_app_detail_tv_status_two_two);
        mLlReason = (LinearLayout) findViewById(R.id.loan_app_detail_ll_reason);
        mTvReason = (TextView) findViewById(R.id.loan_app_detail_tv_reason);
        mBtnReason = (Button) findViewById(R.id.loan_app_detail_btn_reason);

        // 申请状态-"1"
        mLlStatusOne = (LinearLayout) findViewById(R.id.loan_app_detail_ll_status_one);
        mTvStatusOneOne = (TextView) findViewById(R.id.loan_app_detail_tv_status_one_one);
        mTvStatusOneTwo = (TextView) findViewById(R.id.loan_app_detail_tv_status_one_two);

        // 申请状态-"3"
        mLlStatusThree = (LinearLayout) findViewById(R.id.loan_app_detail_ll_status_three);
        mTvStatusThreeOne = (TextView) findViewById(R.id.loan_app_detail_tv_status_three_one);
        mTvStatusThreeTwo = (TextView) findViewById(R.id.loan_app_detail_tv_status_three_two);
        mTvStatusThreeThree = (TextView) findViewById(R.id.loan_app_detail_tv_status_three_three);

        // 申请状态-"4"-流标
        mLlStatusFour = (LinearLayout) findViewById(R.id.loan_app_detail_ll_status_four);
        mTvStatusFourOne = (TextView) findViewById(R.id.loan_app_detail_tv_status_four_one);
        mTvStatusFourTwo = (TextView) findViewById(R.id.loan_app_detail_tv_status_four_two);
        mTvStatusFourThree = (TextView) findViewById(R.id.loan_app_detail_tv_status_four_three);
        mTvLiubiaoTip = (TextView) findViewById(R.id.loan_app_detail_tv_bottom_liubiao);

        // 申请状态-"5"-满标
        mLlStatusFive = (LinearLayout) findViewById(R.id.loan_app_detail_ll_status_five);
        mTvStatusFiveOne = (TextView) findViewById(R.id.loan_app_detail_tv_status_five_one);
        mTvStatusFiveTwo = (TextView) findViewById(R.id.loan_app_detail_tv_status_five_two);
        mTvStatusFiveThree = (TextView) findViewById(R.id.loan_app_detail_tv_status_five_three);
        mLlManbiaoTip = (LinearLayout) findViewById(R.id.loan_app_detail_ll_bottom_manbiao);
        mTvManbiaoTip = (TextView) findViewById(R.id.loan_app_detail_tv_huankuan_time);

        // 投资人列表
        mLvList = (ListView) findViewById(R.id.loan_app_detail_lv_touzi_list);
        // The adapter starts with no data; rows come only from mAdapter.setData in the record-list
        // success case.
        mAdapter = new InvestmentRecordAdapter(mContext, null);
        mLvList.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any spinner still showing so that it does not stay tied to the destroyed
        // activity's window.
        progressDialogFinish();;
    }

    private void showProgressDialog() {
        // ProgressDialog.show creates and displays the dialog in one call; a second call would
        // overwrite the reference to the first.
        moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
    }

    private void progressDialogFinish() {
        // The null and isShowing checks make repeated calls no-ops, which is why every handler
        // case can call this freely.
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }

    /** 处理返回键：从"service"入口进入时回到主界面，否则直接关闭 */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // "who" tells which screen opened this page; only "service" changes the back
            // behaviour.
            String who = getIntent().getStringExtra("who");
            if ("service".equals(who)) {
                // After MyApplication.getInstance().exit(), the main activity is opened with
                // redirect=property_service.
                MyApplication.getInstance().exit();
                Map<String, String> sendMap = new HashMap<String, String>();
                sendMap.put("redirect", "property_service");
                Utils.gotoActivity(LoanAppDetailActivity.this, MainFragmentActivity.class, true, sendMap);
            } else {
                // 直接finish
                finish();
            }
        }
        // Returns false for every key, including back after it has been handled above, so the
        // event is reported as not consumed.
        return false;
    }
    
}
