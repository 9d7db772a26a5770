/*
 * Lets the user pick one of four payment rows for a value-card order and follows the payment
 * through to a result. onCreate reads the order number from the launching Intent and asks for the
 * shop's supported pay types; replies and later steps arrive as messages on mHandler, which
 * disables unsupported rows. The confirm button posts a pay request and, depending on mPayType,
 * starts the qilu flow, the UnionPay SDK or the WeChat SDK. Their results return through
 * onActivityResult or an EventBus string, and a confirmed success shows a dialog before resultMap
 * is handed to the next screen. Back asks for confirmation, then cancels the order and finishes.
 */
package com.zalneno.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.httprequesttools.HttpCallback;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择在线支付页面(储值卡)
 */
public class ValueCardPaymentActivity extends BaseActivity {

    /**
     * Message what code given to the back-key confirm dialog in onKeyDown; the handler answers it
     * by cancelling the order.
     */
    private final int IS_CANCEL_PAY = 6666; // 是否取消支付

    private LinearLayout mLlQilu;
    private LinearLayout mLlYinlian;
    private LinearLayout mLlZhifubao;
    private LinearLayout mLlWeixin;

    private TextView mTvQilu;
    private TextView mTvYinlian;
    private TextView mTvZhifubao;
    private TextView mTvWeixin;
    private TextView mTvNoQilu;
    private TextView mTvNoYinlian;
    private TextView mTvNoZhifubao;
    private TextView mTvNoWeixin;
    private TextView mTvAmount;

    private ImageView mIvQilu;
    private ImageView mIvYinlian;
    private ImageView mIvZhifubao;
    private ImageView mIvWeixin;

    private Button mBtnOk;

    private IWXAPI mWeChatApi; // 微信支付api

    private Context mContext;
    private Handler mHandler;

    private ProgressDialog moProgressLoading;

    /**
     * Selected row: 1 qilu, 2 yinlian, 3 weixin, 4 zhifubao, 0 when nothing is selected. It is
     * sent as payWay and read again when the pay response and the activity result arrive.
     */
    private int mPayType; // 当前选中的支付方式

    private String mShopName; // 商户名称

    /**
     * Read from the Intent extra orderNo in onCreate; used for the status checks and the cancel
     * requests.
     */
    private String orderNo; // 预订单编号

    /**
     * Filled only by a CHECK_ONLINEPAY_RES_SUCCESS message and passed on by showSuccessDialog, so
     * it stays null until a payment has been confirmed.
     */
    private Map<String, String> resultMap = null; // 储存支付成功后需带出的数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_online_payment);
        mContext = this;

        // 注册事件总线
        EventBus.getDefault().register(this);

        // 微信支付初始化
        mWeChatApi = WXAPIFactory.createWXAPI(mContext, "WECHAT_APP_ID", true);
        // The app is registered under the same id used to create the API; onDestroy unregisters
        // it.
        mWeChatApi.registerApp("WECHAT_APP_ID");

        // 默认支付方式为齐鲁钱包支付
        mPayType = 1;

        // 获取预订单编号
        orderNo = getIntent().getStringExtra("orderNo");

        // Order matters: mHandler must exist before getNetData passes it on, and initView must
        // fill the view fields before setListener attaches listeners to them or the handler
        // touches them.
        setHandler();   // handler
        initView();     // 初始化view
        setListener();  // 设置监听

        getNetData();   // 获取网络数据
    }

    /**
     * 获取网络数据
     */
    private void getNetData() {

        // The dialog stays up until the handler gets the config success or fail message.
        showProgressDialog();

        // 查询商户支持支付类型
        Business.getMerchantsPayConfig(mContext, mHandler, getIntent().getStringExtra("shopNo"));
    }

    /**
     * 设置handler
     */
    private void setHandler() {

        // Created on the main thread during onCreate, so every message posted to it runs on the UI
        // thread and may touch views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // 查询商户支持支付类型
                    case MsgTypes.GET_MERCHANTS_PAYCONFIG_SUCESS:
                        progressDialogFinish();

                        Map<String, String> payInfoMap = (Map<String, String>) msg.obj;

                        // A null map leaves all four rows enabled and the qilu row still selected.
                        if (payInfoMap != null) {

                            mShopName = payInfoMap.get("shopName");
                            String qiluPay = payInfoMap.get("checkoutCounter");
                            String yinlianPay = payInfoMap.get("unionPay");
                            String aliPay = payInfoMap.get("aliPay");
                            String weixinPay = payInfoMap.get("wechatPay");

                            // A row counts as supported only when its flag is exactly "1"; a
                            // missing key gives null, which fails the test, so that row is
                            // disabled.
                            if (!"1".equals(qiluPay)) {   // 不支持齐鲁钱包支付

                                // The qilu row is the default choice, so besides being disabled it
                                // is drawn unselected and mPayType drops to 0; the other rows were
                                // never selected, so they only need disabling.
                                mTvQilu.setTextColor(Color.parseColor("#222222"));
                                mIvQilu.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));

                                mPayType = 0; // 取消默认选中

                                mLlQilu.setEnabled(false);
                                mIvQilu.setVisibility(View.GONE);
                                mTvNoQilu.setVisibility(View.VISIBLE);
                            }
                            if (!"1".equals(yinlianPay)) { // 不支持银联支付

                                mLlYinlian.setEnabled(false);
                                mIvYinlian.setVisibility(View.GONE);
                                mTvNoYinlian.setVisibility(View.VISIBLE);
                            }
                            if (!"1".equals(aliPay)) {  // 不支持支付宝支付

                                mLlZhifubao.setEnabled(false);
                                mIvZhifubao.setVisibility(View.GONE);
                                mTvNoZhifubao.setVisibility(View.VISIBLE);
                            }
                            if (!"1".equals(weixinPay)) {   // 不支持微信支付

                                mLlWeixin.setEnabled(false);
                                mIvWeixin.setVisibility(View.GONE);
                                mTvNoWeixin.setVisibility(View.VISIBLE);
                            }
                        }

                        break;

                    // 网络异常
                    case MsgTypes.GET_MERCHANTS_PAYCONFIG_FAIL:
                        progressDialogFinish();

                        // The -1 passed here is the same what code that the case -1 branch below
                        // answers by cancelling the order.
                        Utils.alertInfoDialog(ValueCardPaymentActivity.this, mHandler, "网络异常，请稍后再试",-1,false);
                        break;

                    // Matches the code given to the network-error dialog; it cancels the order the
                    // same way IS_CANCEL_PAY does.
                    case -1:
                        showProgressDialog();
                        Business.getCancelOrderTemporary(mContext, mHandler, orderNo);
                        break;

                    // 是否取消支付
                    case IS_CANCEL_PAY:
                        showProgressDialog();
                        // 取消订单
                        Business.getCancelOrderTemporary(mContext, mHandler, orderNo);
                        break;

                    // 支付结果错误
                    case MsgTypes.GET_CANCEL_ORDER_TEMPORARY_SUCCESS:
                    case MsgTypes.GET_CANCEL_ORDER_TEMPORARY_FAILED:
                        // Success and failure of the cancel request both end the screen, so
                        // leaving never depends on the server's answer.
                        progressDialogFinish();
                        finish();
                        break;

                    case MsgTypes.CHECK_ONLINEPAY_RES_SUCCESS:  // 支付成功

                        progressDialogFinish();

                        // The map from the status check is kept for showSuccessDialog, which adds
                        // an entry and passes it on.
                        resultMap = (Map<String, String>) msg.obj;

                        showSuccessDialog();

                        break;

                    case MsgTypes.CHECK_ONLINEPAY_RES_FAILED:  // 支付结果查询中
                        // A failed status check is shown as payment still processing; the screen
                        // stays open and no new check is started here.
                        progressDialogFinish();
                        CustomToast.showToast(mContext, "正在进行支付处理，请稍等", 1000);
                        break;
                }
            }
        };

    }

    /**
     * 设置监听
     */
    private void setListener() {

        // 选择齐鲁钱包
        mLlQilu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row listener draws its own row orange and checked and the other three grey
                // and unchecked, so one row looks selected at a time; a row disabled by the config
                // reply does not respond to taps.
                mTvQilu.setTextColor(Color.parseColor("#ff6c00"));
                mIvQilu.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_true));

                mTvYinlian.setTextColor(Color.parseColor("#222222"));
                mIvYinlian.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
                mTvZhifubao.setTextColor(Color.parseColor("#222222"));
                mIvZhifubao.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
                mTvWeixin.setTextColor(Color.parseColor("#222222"));
                mIvWeixin.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));

                // Same value onCreate sets as the default.
                mPayType = 1;
            }
        });

        // 选择银联支付
        mLlYinlian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvYinlian.setTextColor(Color.parseColor("#ff6c00"));
                mIvYinlian.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_true));

                mTvQilu.setTextColor(Color.parseColor("#222222"));
                mIvQilu.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
                mTvZhifubao.setTextColor(Color.parseColor("#222222"));
                mIvZhifubao.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
                mTvWeixin.setTextColor(Color.parseColor("#222222"));
                mIvWeixin.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));

                // Value 2 selects the yinlian branch both in the pay response and in
                // onActivityResult.
                mPayType = 2;
            }
        });

        // 选择支付宝支付
        mLlZhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvZhifubao.setTextColor(Color.parseColor("#ff6c00"));
                mIvZhifubao.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_true));

                mTvQilu.setTextColor(Color.parseColor("#222222"));
                mIvQilu.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
                mTvYinlian.setTextColor(Color.parseColor("#222222"));
                mIvYinlian.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
                mTvWeixin.setTextColor(Color.parseColor("#222222"));
                mIvWeixin.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));

                // The numbering does not follow row order: zhifubao uses 4 and weixin uses 3.
                mPayType = 4;
            }
        });

        // 选择微信支付
        mLlWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvWeixin.setTextColor(Color.parseColor("#ff6c00"));
                mIvWeixin.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_true));

                mTvQilu.setTextColor(Color.parseColor("#222222"));
                mIvQilu.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
                mTvYinlian.setTextColor(Color.parseColor("#222222"));
                mIvYinlian.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
                mTvZhifubao.setTextColor(Color.parseColor("#222222"));
                mIvZhifubao.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));

                // Value 3 selects the weixin branch of the pay response; its outcome comes back
                // through onEventMainThread, not onActivityResult.
                mPayType = 3;
            }
        });

        // 确认支付按钮
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that Utils.isFastDoubleClick flags are ignored entirely, so no request is
                // sent for them.
                if (!Utils.isFastDoubleClick()) {

                    // This local shadows the field with the same Intent value; the callbacks below
                    // capture it, which is why it is final.
                    final String orderNo = getIntent().getStringExtra("orderNo");
                    final String amount = getIntent().getStringExtra("payAmt");

                    showProgressDialog();

                    // Example: user number U1 and order O9 give the path
                    // /v1/sqjrorder/user/U1/order/O9/status/pay after the base address.
                    String url = Consts.URL_HTTP_SQJRORDER + "/v1/sqjrorder/user/"
                            + Utils.getUserNo(mContext) + "/order/"
                            + orderNo + "/status/pay";

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("orderKind", "2");
                    params.put("orderNo", orderNo);
                    params.put("payAmt", amount); // 应付金额
                    // mPayType is sent as text, e.g. 3 becomes "3".
                    params.put("payWay", "" + mPayType);
                    params.put("submerId", getIntent().getStringExtra("shopNo"));
                    params.put("userNo", "");

                    // 微信支付商户号和appid
                    HashMap<String, String> wechatPayParam = new HashMap<>();
                    wechatPayParam.put("sub_appid", "WECHAT_APP_ID");
                    wechatPayParam.put("sub_mch_id", "WECHAT_SUB_MCH_ID");
                    wechatPayParam.put("trade_type", "APP");
                    params.put("wechatPayParam", wechatPayParam);

                    Business.okHttpRequest(mContext, Consts.OkHttpType.POSTJSON,
                            url, params, null, new HttpCallback() {
                                @Override
                                public void onSuccess(int successCode, String rtnStr) {
                                    super.onSuccess(successCode, rtnStr);
                                    // The dialog is closed before branching, so it is gone even
                                    // when parsing fails.
                                    progressDialogFinish();

                                    // mPayType is read when the response arrives, not when the
                                    // request was made. A missing key makes getString throw a
                                    // JSONException, which is only printed, so no payment screen
                                    // opens.
                                    switch (mPayType){
                                        case 1: // 齐鲁钱包

                                            try {
                                                JSONObject jsonObjAliPay = new JSONObject(rtnStr);
                                                String payTime = jsonObjAliPay.getString("payTime");
                                                // Utils.startFenrevexSDK is called only when payTime
                                                // is not empty; onActivityResult handles the qilu
                                                // result under request code 8008.
                                                if (!TextUtils.isEmpty(payTime)) {
                                                    Utils.startFenrevexSDK(ValueCardPaymentActivity.this,
                                                            orderNo, amount, payTime, mShopName);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            break;

                                        case 2: // 银联

                                            try {
                                                JSONObject jsonObjUnionPay = new JSONObject(rtnStr);
                                                // Besides the mode, tn is the only value given to
                                                // UPPayAssistEx.startPay; the outcome comes back in
                                                // onActivityResult under the pay_result extra.
                                                String tN = jsonObjUnionPay.getString("tn");
                                                if (!TextUtils.isEmpty(tN)) {
                                                    UPPayAssistEx.startPay(ValueCardPaymentActivity.this,
                                                            null, null, tN, "00"); // 00为生产环境
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            break;

                                        case 3: // 微信

                                            try {
                                                JSONObject jsonObjWeChat = new JSONObject(rtnStr);

                                                // The whole response object goes to
                                                // Utils.startWeChatPaySDK; the outcome arrives later
                                                // as an EventBus string handled by
                                                // onEventMainThread.
                                                Utils.startWeChatPaySDK(mContext, mWeChatApi, jsonObjWeChat);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            break;
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    super.onFailure(errorCode, msg);
                                    progressDialogFinish();

                                    try {
                                        // The failure text is expected to be JSON with an rtnMsg
                                        // field; any other text is only printed, so the user sees
                                        // no message.
                                        JSONObject jsonObj = new JSONObject(msg);
                                        CustomToast.showToast(mContext, jsonObj.getString("rtnMsg"), 1000);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * 初始化view
     */
    private void initView() {
        // The amount is only displayed here; the confirm button reads payAmt from the Intent
        // again. An empty or missing amount shows just the symbol, otherwise e.g. 12.50 shows as
        // the symbol, a space and 12.50.
        mTvAmount = (TextView) findViewById(R.id.pay_online_tv_amount);
        String amount = getIntent().getStringExtra("payAmt");
        if (TextUtils.isEmpty(amount)) {
            mTvAmount.setText("\u00a5");
        } else {
            mTvAmount.setText("\u00a5 " + amount); // \u00a5 人民币符号
        }

        mLlQilu = (LinearLayout) findViewById(R.id.pay_online_ll_qilu);
        mLlYinlian = (LinearLayout) findViewById(R.id.pay_online_ll_yinlian);
        mLlZhifubao = (LinearLayout) findViewById(R.id.pay_online_ll_zhifubao);
        mLlWeixin = (LinearLayout) findViewById(R.id.pay_online_ll_weixin);

        mTvQilu = (TextView) findViewById(R.id.pay_online_tv_qilu);
        mTvYinlian = (TextView) findViewById(R.id.pay_online_tv_yinlian);
        mTvZhifubao = (TextView) findViewById(R.id.pay_online_tv_zhifubao);
        mTvWeixin = (TextView) findViewById(R.id.pay_online_tv_weixin);

        mTvNoQilu = (TextView) findViewById(R.id.pay_online_tv_no_qilu);
        mTvNoYinlian = (TextView) findViewById(R.id.pay_online_tv_no_yinlian);
        mTvNoZhifubao = (TextView) findViewById(R.id.pay_online_tv_no_zhifubao);
        mTvNoWeixin = (TextView) findViewById(R.id.pay_online_tv_no_weixin);

        mIvQilu = (ImageView) findViewById(R.id.pay_online_iv_qilu);
        mIvYinlian = (ImageView) findViewById(R.id.pay_online_iv_yinlian);
        mIvZhifubao = (ImageView) findViewById(R.id.pay_online_iv_zhifubao);
        mIvWeixin = (ImageView) findViewById(R.id.pay_online_iv_weixin);

        mBtnOk = (Button) findViewById(R.id.pay_online_btn_ok);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results without data are ignored. The branch follows the current mPayType, not
        // requestCode, so the qilu branch also checks for request code 8008 and RESULT_OK.
        if (data != null) {

            // 选择齐鲁钱包
            if (1 == mPayType) {

                // 返回齐鲁钱包支付结果
                if (resultCode == Activity.RESULT_OK && requestCode == 8008) {

                    String result = data.getExtras().getString("result");
                    String orderState = "";
                    try {
                        // result is JSON whose orderState is a number in text; bad JSON, a missing
                        // key or non-numeric text is caught below and nothing further happens.
                        JSONObject jsonObject = new JSONObject(result);
                        orderState = jsonObject.getString("orderState");

                        // States 90 and 99 both start checkPayResValueCard with mHandler, and the
                        // CHECK_ONLINEPAY_RES cases above handle its reports; states other than
                        // 50, 90, 91 and 99 do nothing.
                        switch (Integer.parseInt(orderState)) {
                            case 50: // 取消支付
                                CustomToast.showToast(mContext, "取消支付", 1000);
                                break;

                            case 90:    // 支付成功
                                showProgressDialog();
                                Business.checkPayResValueCard(mContext,mHandler,orderNo);
                                break;

                            case 91:    // 支付失败
                                CustomToast.showToast(mContext, "支付失败", 1000);
                                break;

                            case 99:    // 支付中
                                showProgressDialog();
                                Business.checkPayResValueCard(mContext,mHandler,orderNo);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (2 == mPayType) { // 银联支付返回码

                // 银联支付返回结果
                String res = data.getExtras().getString("pay_result");
                // Matching ignores case, e.g. SUCCESS counts as success; any other value, null
                // included, shows nothing.
                if ("success".equalsIgnoreCase(res)) { // 支付成功
                    showProgressDialog();
                    Business.checkPayResValueCard(mContext,mHandler,orderNo);
                } else if ("fail".equalsIgnoreCase(res)) { // 支付失败
                    CustomToast.showToast(mContext, "支付失败", 1000);
                } else if ("cancel".equalsIgnoreCase(res)) { // 取消支付
                    CustomToast.showToast(mContext, "取消支付", 1000);
                }
            }
        }
    }

    /**
     * 事件总线处理消息(处理wechat支付返回)
     */
    public void onEventMainThread(String strMsg) {

        // EventBus calls this on the main thread because of its name. Only strings containing
        // WeChatPayErrCode are handled, so other String events pass by. The code is the text after
        // the first colon, e.g. WeChatPayErrCode:-2 gives -2 and the cancel toast; the string must
        // have that form for parseInt to succeed.
        if (!TextUtils.isEmpty(strMsg) && strMsg.contains("WeChatPayErrCode")) {

            int resCode = Integer.parseInt(strMsg.split(":")[1]);
            switch (resCode) {

                case 0:     // 支付成功
                    showProgressDialog();
                    Business.checkPayResValueCard(mContext, mHandler, orderNo);
                    break;

                case -1:    // 支付错误
                    CustomToast.showToast(mContext, "支付失败", 1000);
                    break;

                case -2:    // 取消支付
                    CustomToast.showToast(mContext, "取消支付", 1000);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 显示支付成功提示框
     */
    private void showSuccessDialog() {

        final AlertDialog loDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_pay_success, null);
        loDialog.setView(view);
        loDialog.show();
        // The window content is set after show(), when the dialog has built its own content, so
        // this layout replaces what the dialog built.
        loDialog.getWindow().setContentView(R.layout.dialog_pay_success);
        // Not cancelable, so back cannot close it during the wait below.
        loDialog.setCancelable(false);

        // A plain thread waits 3000 ms, so the dialog stays visible about three seconds before
        // moving on; an interrupt only shortens the wait.
        new Thread() {
            public void run() {

                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                loDialog.dismiss();

                // The fixed unionpay entry is added to the status-check map before it is passed
                // on, whichever pay type was used.
                resultMap.put("unionpay", "unionpay");

                //  支付成功，跳转到储值卡使用成功页面
                Utils.gotoActivity(ValueCardPaymentActivity.this, UseValueCardSucceedActivity.class, true,resultMap);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes any loading dialog still showing, so it is not left attached to the destroyed
        // activity.
        progressDialogFinish();

        // 反注册事件总线
        EventBus.getDefault().unregister(this);
        // Pairs with the register and registerApp calls in onCreate.
        mWeChatApi.unregisterApp();
    }

    /**
     * 关闭进度提示框
     */
    private void progressDialogFinish() {
        // Only a showing dialog is dismissed and forgotten; with none open this does nothing, so
        // every handler branch can call it.
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }

    /**
     * 进度提示框
     */
    private void showProgressDialog() {
        // Each call creates and shows a new dialog, kept in moProgressLoading for
        // progressDialogFinish.
        moProgressLoading = ProgressDialog.show(this, null, "正在加载...");
    }

    //返回则取消本次储值卡使用，是否确认返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back only opens the confirm dialog; the order is cancelled and the screen finished only
        // when the IS_CANCEL_PAY message reaches the handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Utils.alertConfirmDialogBtn(this,mHandler,"返回则取消本次储值卡使用，是否确认返回",
                    IS_CANCEL_PAY,"确定","取消");
        }

        // false is returned for every key, and super.onKeyDown is never called.
        return false;
    }
}
