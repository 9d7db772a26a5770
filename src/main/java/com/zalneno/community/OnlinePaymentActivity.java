/*
 * Lets the user pick one of four payment rows for an order, hands the order to the chosen payment
 * SDK, then confirms the outcome with the server. onCreate wires things in a fixed order: the
 * Handler is built before getNetData passes it to Business, and initView runs before setListener
 * and before the merchant config reply, because both touch the views. The config reply disables
 * unsupported rows. The OK button posts a pay request and, according to mPayType, starts an SDK
 * whose result comes back through onActivityResult or an EventBus string. Each result then goes
 * through getOrderDetail and possibly checkOnlinePayRes, and ends in a success dialog, a fail
 * dialog or the order detail page; mPayType is the shared state read by the config reply, the
 * request callback and onActivityResult.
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
import com.zalneno.community.shareredbag.ShareRedBagTipActivity;
import com.zalneno.httprequesttools.HttpCallback;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付页面
 *
 * 在线支付
 *
 */
public class OnlinePaymentActivity extends BaseActivity {

    //上下文对象
    private Context mContext;

    //控件
    private LinearLayout mLlQilu; //骑鹿支付方式的点击事件区域
    private LinearLayout mLlYinlian; //银联支付方式的点击事件区域
    private LinearLayout mLlZhifubao; //支付宝支付方式的点击事件区域
    private LinearLayout mLlWeixin; //微信支付方式的点击事件区域
    private Button mBtnOk; //完成按钮
    private TextView mTvAmount; //需要支付的金额

    private TextView mTvQilu; //骑鹿支付方式
    private TextView mTvYinlian; //银联支付方式
    private TextView mTvZhifubao; //支付宝支付方式
    private TextView mTvWeixin; //微信支付方式
    private TextView mTvNoQilu; //商家不支持骑鹿支付方式
    private TextView mTvNoYinlian; //商家不支持银联支付方式
    private TextView mTvNoZhifubao; //商家不支持支付宝支付方式
    private TextView mTvNoWeixin; //商家不支持微信支付方式

    private ImageView mIvQilu; //是否选择骑鹿支付方式
    private ImageView mIvYinlian; //是否选择银联支付方式
    private ImageView mIvZhifubao; //是否选择支付宝支付方式
    private ImageView mIvWeixin; //是否选择微信支付方式

    /**
     * Filled from the merchant config reply and passed to the SDK for mPayType 1; it stays null if
     * the reply has not arrived or lacks shopName.
     */
    private String mShopName; //商家名

    /**
     * Created and registered in onCreate, used by the OK button for mPayType 3, and unregistered
     * in onDestroy.
     */
    private IWXAPI mWeChatApi; //微信sdk对象

    /**
     * The modal loading dialog; progressDialogFinish sets it back to null once it dismisses it.
     */
    private ProgressDialog moProgressLoading;

    /**
     * 处理网络请求事件
     */
    private Handler mHandler;

    //暂时存储选择的支付方式
    private int mPayType;

    /**
     * The setup calls below keep an order: the Handler must exist before getNetData hands it to
     * Business, and the views must be found before listeners are attached or the config reply
     * edits them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_online_payment);

        mContext = this;

        //注册eventbus
        EventBus.getDefault().register(this);

        // The same app id string is sent again as sub_appid in the WeChat part of every pay
        // request.
        mWeChatApi = WXAPIFactory.createWXAPI(mContext, "WECHAT_APP_ID_PLACEHOLDER", true);
        mWeChatApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");

        //默认为骑鹿支付
        mPayType = 1;

        setHandler();

        initView();

        setListener();

        getNetData();

    }

    /**
     * 加载网络数据
     */
    private void getNetData(){
        // The loading dialog stays up until the Handler receives either config result and
        // dismisses it.
        showProgressDialog();
        // The merchant is identified by the shopNo Intent extra; the reply arrives as
        // GET_MERCHANTS_PAYCONFIG_SUCESS or _FAIL.
        Business.getMerchantsPayConfig(mContext, mHandler, getIntent().getStringExtra("shopNo"));
    }

    /**
     * 设置网络回调事件
     */
    private void setHandler(){

        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // -1 is the code handed to alertInfoDialog when the config request fails, so
                    // closing that dialog lands here; it is the same exit as the back key, back to
                    // an open order list or detail, otherwise a fresh order detail.
                    case -1:
                        if(closeAllActivity()){
                            finish();
                        }else{
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("orderNo", getIntent().getStringExtra("orderNo"));
                            Utils.gotoActivity(OnlinePaymentActivity.this, OrderDetailActivity.class, true, map);
                        }
                        break;

                    // Reply to getOrderDetail. subStatus "1" ends the flow with the success
                    // dialog; any other value keeps the loading dialog up and asks
                    // checkOnlinePayRes, whose reply arrives at the CHECK_ONLINEPAY_RES cases.
                    case MsgTypes.GET_ORDER_DETAIL_SUCCESS:
                        Map<String, Object> orderMap = (Map<String, Object>)msg.obj;
                        if (orderMap != null) {
                            String statusSmall = (String)orderMap.get("subStatus");
                            if ("1".equals(statusSmall)) {
                                //跳到支付成功界面
                                progressDialogFinish();
                                showSuccessDialog();
                            } else {//查询在线支付结果
                                Business.checkOnlinePayRes(mContext, mHandler, getIntent().getStringExtra("orderNo"));
                            }
                        } else {
                            progressDialogFinish();
                        }
                        break;

                    case MsgTypes.GET_ORDER_DETAIL_FAILED:
                        progressDialogFinish();
                        CustomToast.showToast(mContext, "正在进行支付处理，请稍等", 1000);
                        break;

                    // Each of the four flags enables its row only when it equals "1"; null or any
                    // other value disables the row, hides its radio image and shows its
                    // unsupported label. For the first row mPayType also drops from the default 1
                    // to 0, so no row counts as chosen until the user taps an enabled one.
                    case MsgTypes.GET_MERCHANTS_PAYCONFIG_SUCESS: //获取该商家的支付配置成功
                        progressDialogFinish();
                        Map<String, String> resMap = (Map<String, String>)msg.obj;
                        if(resMap != null){
                            mShopName = resMap.get("shopName");
                            String qiluPay = resMap.get("checkoutCounter");
                            String yinlianPay = resMap.get("unionPay");
                            String zhifubaoPay = resMap.get("aliPay");
                            String weixinPay = resMap.get("wechatPay");

                            if(!"1".equals(qiluPay)){
                                mTvQilu.setTextColor(Color.parseColor("#222222"));
                                mIvQilu.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
                                mPayType = 0;
                                mLlQilu.setEnabled(false);
                                mIvQilu.setVisibility(View.GONE);
                                mTvNoQilu.setVisibility(View.VISIBLE);
                            }
                            if(!"1".equals(yinlianPay)){
                                mLlYinlian.setEnabled(false);
                                mIvYinlian.setVisibility(View.GONE);
                                mTvNoYinlian.setVisibility(View.VISIBLE);
                            }
                            if(!"1".equals(zhifubaoPay)){
                                mLlZhifubao.setEnabled(false);
                                mIvZhifubao.setVisibility(View.GONE);
                                mTvNoZhifubao.setVisibility(View.VISIBLE);
                            }
                            if(!"1".equals(weixinPay)){
                                mLlWeixin.setEnabled(false);
                                mIvWeixin.setVisibility(View.GONE);
                                mTvNoWeixin.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    case MsgTypes.GET_MERCHANTS_PAYCONFIG_FAIL: //获取该商家的支付配置失败
                        progressDialogFinish();
                        // The -1 passed here is what brings the Handler back to its -1 case.
                        Utils.alertInfoDialog(OnlinePaymentActivity.this, mHandler, "网络异常，请稍后再试", -1, false);
                        break;

                    // 999 is the code handed to the cancellation dialogs in onActivityResult and
                    // onEventMainThread; it opens the order detail for this order.
                    case 999:
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("orderNo", getIntent().getStringExtra("orderNo"));
                        Utils.gotoActivity(OnlinePaymentActivity.this, OrderDetailActivity.class, true, map);
                        break;

                    // subStatus "1" shows the success dialog, "3" opens the order detail, and
                    // anything else, null included, shows the fail dialog; a null map only hides
                    // the loading dialog.
                    case MsgTypes.CHECK_ONLINEPAY_RES_SUCCESS://在线支付结果查询返回
                        //隐藏dialog
                        progressDialogFinish();
                        Map<String, String> resultMap = (Map<String, String>) msg.obj;
                        if (resultMap != null) {
                            String payStatus = resultMap.get("subStatus");
                            if ("1".equals(payStatus)) {//支付成功
                                showSuccessDialog();
                            } else if ("3".equals(payStatus)) {//跳到订单详情
                                Map<String, String> mapCancle = new HashMap<String, String>();
                                mapCancle.put("orderNo", getIntent().getStringExtra("orderNo"));
                                Utils.gotoActivity(OnlinePaymentActivity.this, OrderDetailActivity.class, true, mapCancle);
                            } else {//其它状态全部为支付失败
                                showFailDialog();
                            }
                        }
                        break;

                    case MsgTypes.CHECK_ONLINEPAY_RES_FAILED://在线支付结果查询失败
                        //隐藏dialog
                        progressDialogFinish();
                        CustomToast.showToast(mContext, "正在进行支付处理，请稍等", 1000);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * 设置监听器
     */
    private void setListener(){

        // All four row listeners follow one pattern: turn their own text and radio image orange,
        // reset the other three to grey, and store their code (1 to 4) in mPayType for the OK
        // button. Rows disabled by the config reply are not clickable, so their code cannot be
        // stored.
        mLlQilu.setOnClickListener(new View.OnClickListener() { //骑鹿支付方式的点击事件
            @Override
            public void onClick(View v) {
                mTvQilu.setTextColor(Color.parseColor("#ff6c00"));
                mIvQilu.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_true));

                mTvYinlian.setTextColor(Color.parseColor("#222222"));
                mIvYinlian.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));

                mTvZhifubao.setTextColor(Color.parseColor("#222222"));
                mIvZhifubao.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));

                mTvWeixin.setTextColor(Color.parseColor("#222222"));
                mIvWeixin.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_orange_false));
                mPayType = 1;


            }
        });

        mLlYinlian.setOnClickListener(new View.OnClickListener() { //银联支付方式的点击事件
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

                mPayType = 2;
            }
        });

        mLlWeixin.setOnClickListener(new View.OnClickListener() { //微信支付方式的点击事件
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

                mPayType = 3;
            }
        });

        mLlZhifubao.setOnClickListener(new View.OnClickListener() { //支付宝支付方式的点击事件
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

                mPayType = 4;
            }
        });

        mBtnOk.setOnClickListener(new View.OnClickListener() { //完成按钮的点击事件
            @Override
            public void onClick(View v) {
                // isFastDoubleClick drops rapid repeat taps, so one tap sends one pay request.
                if (!Utils.isFastDoubleClick()) {
                    final String orderNo = getIntent().getStringExtra("orderNo");
                    final String amount = getIntent().getStringExtra("amount");
                    //显示Progress
                    showProgressDialog();
                    // The path carries the user number and the order number; for user U7 and order
                    // A1 it ends in /user/U7/order/A1/status/pay.
                    String path = Consts.URL_HTTP_SQJRORDER + "/v1/sqjrorder/user/" + Utils.getUserNo(mContext) + "/order/" + orderNo + "/status/pay";
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("orderKind", "2");
                    params.put("orderNo", orderNo);
                    params.put("payAmt", amount);
                    // payWay is mPayType as text, for example 3 becomes "3"; when the first row
                    // was disabled and nothing else was tapped, "0" is sent.
                    params.put("payWay", ""+mPayType); //支付方式(2=银联支付；3=微信支付；4=支付宝支付)
                    params.put("submerId", getIntent().getStringExtra("shopNo"));
                    params.put("userNo", "");

                    // The WeChat sub-parameters are attached to every request, whatever payWay is.
                    Map<String,String> wechatPayParam = new HashMap<String, String>();
                    wechatPayParam.put("sub_appid", "WECHAT_APP_ID_PLACEHOLDER");
                    wechatPayParam.put("sub_mch_id", "WECHAT_SUB_MCH_ID_PLACEHOLDER");
                    wechatPayParam.put("trade_type", "APP");
                    params.put("wechatPayParam", wechatPayParam);


                    Business.okHttpRequest(mContext, Consts.OkHttpType.POSTJSON, path, params, null, new HttpCallback() {
                        @Override
                        public void onSuccess(int successCode, String result) {
                            super.onSuccess(successCode, result);
                            progressDialogFinish();
                            // The dispatch reads mPayType at reply time; the non-cancelable
                            // loading dialog shown before the request blocks row taps until this
                            // point. A mPayType value without a case here starts nothing.
                            switch (mPayType) {
                                case 1://骑鹿支付
                                    try {
                                        // getString throws if payTime is absent, which is caught
                                        // and only printed, so the screen simply stays; an empty
                                        // payTime also starts nothing. onActivityResult reads the
                                        // SDK's answer only under request code 8008.
                                        String payTime = new JSONObject(result).getString("payTime");
                                        if (!TextUtils.isEmpty(payTime)) {
                                            Utils.startFenrevexSDK(OnlinePaymentActivity.this, orderNo, amount, payTime, mShopName);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 2://银联支付
                                    try {
                                        // The tn from the reply goes to UnionPay's startPay with
                                        // mode "00"; its result comes back to onActivityResult as
                                        // the pay_result extra.
                                        String tn = new JSONObject(result).getString("tn");
                                        if (!TextUtils.isEmpty(tn)) {
                                            UPPayAssistEx.startPay(OnlinePaymentActivity.this, null, null, tn, "00");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 3://微信支付
                                    try {
                                        // The whole reply JSON goes to the WeChat helper; the
                                        // outcome returns as an EventBus string handled by
                                        // onEventMainThread.
                                        Utils.startWeChatPaySDK(mContext, mWeChatApi, new JSONObject(result));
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
                                // The failure body is read as JSON and its rtnMsg shown as a
                                // toast; a non-JSON body or a missing rtnMsg shows nothing.
                                JSONObject jsonObj = new JSONObject(msg);
                                String rtnMsg = jsonObj.getString("rtnMsg");
                                CustomToast.showToast(mContext, rtnMsg, 1000);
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
     * 初始化控件
     */
    private void initView(){

        mTvAmount = (TextView) findViewById(R.id.pay_online_tv_amount); //需要支付的金额
        // An empty or missing amount shows "¥" alone; "12.50" shows "¥ 12.50".
        String amount = getIntent().getStringExtra("amount");
        if(TextUtils.isEmpty(amount)){
            mTvAmount.setText("¥");
        }else{
            mTvAmount.setText("¥ " + amount);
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

    /**
     * Results are told apart by mPayType, because each SDK returns different extras; a null data
     * Intent is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data != null){

            if (1 == mPayType) {
                // Only RESULT_OK under request code 8008 is read; the result extra is JSON whose
                // orderState string is parsed as an int.
                if (resultCode == RESULT_OK && requestCode == 8008) {
                    String result = data.getExtras().getString("result");
                    try {
                        JSONObject jsonobject = new JSONObject(result);
                        String orderState = jsonobject.getString("orderState");
                        switch (Integer.parseInt(orderState)) {
                            // States 90, 91 and 99 all ask the server for the order detail, which
                            // decides success or failure; 50 shows the cancel dialog whose code
                            // 999 opens the order detail; other states do nothing. A non-numeric
                            // state throws NumberFormatException, caught below.
                            case 90:
                            case 91:
                            case 99:
                                //查询订单详情确认支付结果
                                String orderNo = getIntent().getStringExtra("orderNo");
                                showProgressDialog();
                                Business.getOrderDetail(mContext, mHandler, orderNo);
                                break;
                            case 50:
                                Utils.alertInfoDialog(OnlinePaymentActivity.this, mHandler, "支付已取消，如果需要再次支付请在订单详情中再次支付", 999);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (2 == mPayType) {
                // success and fail both go to the server check, because the Handler decides from
                // subStatus; cancel shows the 999 dialog; any other value does nothing.
                String res = data.getExtras().getString("pay_result");
                if ("success".equalsIgnoreCase(res)) {
                    String orderNo = getIntent().getStringExtra("orderNo");
                    showProgressDialog();
                    Business.getOrderDetail(mContext, mHandler, orderNo);

                } else if ("fail".equalsIgnoreCase(res)) {
                    String orderNo = getIntent().getStringExtra("orderNo");
                    showProgressDialog();
                    Business.getOrderDetail(mContext, mHandler, orderNo);

                } else if ("cancel".equalsIgnoreCase(res)) {
                    Utils.alertInfoDialog(OnlinePaymentActivity.this, mHandler, "支付已取消，如果需要再次支付请在订单详情中再次支付", 999);
                }
            }
        }
    }

    /**
     * 接收EventBus消息
     */
    public void onEventMainThread(String strMsg){
        // Messages look like "WeChatPayErrCode:<code>"; "WeChatPayErrCode:-2" splits into
        // "WeChatPayErrCode" and "-2", and the second part picks the case. 0 and -1 both query the
        // order detail, -2 shows the cancel dialog, and strings without the marker are ignored.
        if(!TextUtils.isEmpty(strMsg) && strMsg.contains("WeChatPayErrCode")){
            String[] strings = strMsg.split(":");
            switch(Integer.parseInt(strings[1])){
                case 0:
                    showProgressDialog();
                    Business.getOrderDetail(mContext, mHandler, getIntent().getStringExtra("orderNo"));
                    break;

                case -1:
                    showProgressDialog();
                    Business.getOrderDetail(mContext, mHandler, getIntent().getStringExtra("orderNo"));
                    break;

                case -2:
                    Utils.alertInfoDialog(OnlinePaymentActivity.this, mHandler, "支付已取消，如果需要再次支付请在订单详情中再次支付", 999);
                    break;
            }
        }
    }
    /**
     * Shows the success layout on a dialog, then a background thread waits three seconds,
     * dismisses it and opens ShareRedBagTipActivity with the order number. setContentView on the
     * window after show() replaces the content set by setView.
     */
    private void showSuccessDialog() {
        final AlertDialog loDialog = new AlertDialog.Builder(this).create(); //实例化一个警告框的构建器
        LayoutInflater factory = LayoutInflater.from(this);
        View myView = factory.inflate(R.layout.dialog_pay_success, null);
        loDialog.setView(myView);
        loDialog.show();
        loDialog.getWindow().setContentView(R.layout.dialog_pay_success);
        // Non-cancelable, so back cannot skip the three-second wait before the next screen opens.
        loDialog.setCancelable(false);
        new Thread() {
            public void run() {
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                loDialog.dismiss();
                Map<String, String> map = new HashMap<String, String>();
                map.put("orderNo", getIntent().getStringExtra("orderNo"));
                Utils.gotoActivity(OnlinePaymentActivity.this, ShareRedBagTipActivity.class, true, map);
            }
        }.start();

    }

    /**
     * Shows the fail layout until the user taps its OK button, which dismisses the dialog and
     * opens the order detail for this order.
     */
    private void showFailDialog(){
        final AlertDialog loDialog = new AlertDialog.Builder(this).create(); //实例化一个警告框的构建器
        loDialog.setView(getLayoutInflater().inflate(R.layout.dialog_pay_fail,null));
        loDialog.show();
        loDialog.getWindow().setContentView(R.layout.dialog_pay_fail);
        loDialog.setCancelable(false);
        // The button is looked up after setContentView has put the fail layout into the window.
        Button loBtnOk = (Button)loDialog.findViewById(R.id.dialog_pay_fail_btn_ok);
        loBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loDialog.dismiss();
                Map<String, String> map = new HashMap<String, String>();
                map.put("orderNo", getIntent().getStringExtra("orderNo"));
                Utils.gotoActivity(OnlinePaymentActivity.this, OrderDetailActivity.class, true, map);
            }
        });


    }

    /**
     * Dismisses any loading dialog and undoes both registrations from onCreate, so EventBus stops
     * delivering WeChat results here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialogFinish();
        //解除eventbus注册
        EventBus.getDefault().unregister(this);
        //解除微信注册
        mWeChatApi.unregisterApp();
    }


    /**
     * 隐藏ProgressDialog
     */
    private void progressDialogFinish(){
        // Setting the field to null after dismissing means a repeat call, as several Handler cases
        // make, does nothing.
        if(moProgressLoading != null && moProgressLoading.isShowing() ){
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }

    /**
     * 显示ProgressDialog
     */
    private void showProgressDialog() {
        // The three-argument show makes a non-cancelable dialog, so the screen waits for a reply
        // handler to dismiss it.
        moProgressLoading = ProgressDialog.show(this, null, "正在加载...");

    }

    /**
     * Walks the app's activity list: keeps MainFragmentActivity, keeps MyOrdersActivity and
     * OrderDetailActivity and reports that one was found, and finishes every other activity, this
     * one included. Example: a list of MainFragmentActivity, MyOrdersActivity and
     * OnlinePaymentActivity finishes only this screen and returns true; MainFragmentActivity and
     * OnlinePaymentActivity returns false, so callers open a fresh order detail.
     */
    private boolean closeAllActivity() {
        boolean res = false;
        List<Activity> list = MyApplication.getInstance().getActivityList();
        String mainName = "com.zalneno.community.MainFragmentActivity";
        String listName = "com.zalneno.community.MyOrdersActivity";
        String detailName = "com.zalneno.community.OrderDetailActivity";
        String thisName;
        for (Activity activity : list) {
            thisName = activity.getComponentName().getClassName();
            if (mainName.equals(thisName)) {
                continue;
            }else if (listName.equals(thisName)) {
                res = true;
            } else if (detailName.equals(thisName)) {
                res = true;
                continue;
            } else {
                activity.finish();
            }
        }
        return res;
    }

    /**
     * Back takes the same exit as the Handler's -1 case; false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下的如果是BACK
            if(closeAllActivity()){
                finish();
            }else{
                Map<String, String> map = new HashMap<String, String>();
                map.put("orderNo", getIntent().getStringExtra("orderNo"));
                Utils.gotoActivity(OnlinePaymentActivity.this, OrderDetailActivity.class, true, map);
            }
        }
        return false;
    }
}
