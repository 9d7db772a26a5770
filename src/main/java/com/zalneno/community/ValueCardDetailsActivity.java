/*
 * Shows one stored-value card's details and runs its refund flow. Each onResume requests the card
 * detail through Business with the shared mHandler, and the success message fills the fields and
 * views in setCardData. Those stored fields (card number, balances, shop) later feed the
 * consume-record and use screens and the refund request. Refund runs in order: a confirm dialog,
 * then the handler's AFIRM_QUIT_CART case opens the bottom password dialog, then quitCardHttp
 * sends the card number and password, and the handler routes success or failure by rtnCode. One
 * ProgressDialog reference is shared by the load and refund requests.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.PayCodeInputView;

import java.util.HashMap;
import java.util.Map;

/**
 * 储值卡详情
 *
 */
public class ValueCardDetailsActivity extends BaseActivity implements
        OnClickListener {

    private TextView shopNameTv;
    private TextView cardNumTv;
    private TextView quitHintTv;
    private TextView useMoneyTv;
    private TextView cardMoneyTv;
    private TextView validTimeTv;
    private TextView cardDetailsTv;
    private TextView consumeRecordTv;
    private TextView missTimeQuitTv;
    private TextView anyTimeQuitTv;
    private Button useBtn;
    private Button quitCardBtn;
    private Dialog dialog;
    private PayCodeInputView payPsw;

    /**
     * Private message codes handed, together with mHandler, to Utils dialogs so their replies land
     * in the same handleMessage switch as the MsgTypes results; a value equal to a handled
     * MsgTypes constant would not compile, as a duplicate case label.
     */
    private final int AFIRM_QUIT_CART = 9999;
    private final int CARD_PAST_DUE = 8888;
    /**
     * The empty-string defaults are what onClick uses if pressed before the detail loads;
     * setCardData later overwrites them with map values, which may be null.
     */
    private String cardId = "";
    private String shopName = "";
    private String cardNum = "";
    private String useMoney = "";
    private String quitMoney = "";
    private String isCount = "";
    private String useNum = "";
    private String useShopNo = ""; //商厅ID
    private String isUse = ""; //是否使用过卡 0未使用1使用过
    private Handler mHandler;
    /**
     * Set to null by progressDialogFinish only after it dismisses a showing dialog.
     */
    private ProgressDialog moProgressLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_card_details);
        // The handler has to exist before onResume calls getData, because Business receives it as
        // the reply target.
        setHandler();
        initView();
        setListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes balances and button states each time this screen
        // comes back to the front.
        getData();
    }
    private void initView() {
        // cardId is read only here; if the extra is absent it is null and is still passed to
        // getValueCardDetail.
        cardId = getIntent().getStringExtra("cardId");
        consumeRecordTv = (TextView) findViewById(R.id.consume_record_tv);
        shopNameTv = (TextView) findViewById(R.id.shop_name_tv);//店铺名
        cardNumTv = (TextView) findViewById(R.id.card_num_tv);//卡号
        quitHintTv = (TextView) findViewById(R.id.quit_hint_tv);//退款方式提示
        useMoneyTv = (TextView) findViewById(R.id.use_money_tv);//剩余金额
        cardMoneyTv = (TextView) findViewById(R.id.card_money_tv);//卡面值（总金额）
        validTimeTv = (TextView) findViewById(R.id.valid_time_tv);//有效期
        missTimeQuitTv = (TextView) findViewById(R.id.miss_time_quit_tv);//到期自动退款
        anyTimeQuitTv = (TextView) findViewById(R.id.any_time_quit_tv);//即买即退

        cardDetailsTv = (TextView) findViewById(R.id.card_details_tv);//使用详情 文字
        useBtn = (Button) findViewById(R.id.use_btn);
        quitCardBtn = (Button) findViewById(R.id.quit_card_btn);//退款

        Drawable shopDr = getResources().getDrawable(R.drawable.order_detail_shop_iv);
        // setCompoundDrawables draws with the drawable's own bounds, so a 50x50 pixel box is set
        // here; without bounds the icon would not appear.
        shopDr.setBounds(0, 0, 50, 50);
        shopNameTv.setCompoundDrawables(shopDr, null, null, null);

        Drawable quitDr = getResources().getDrawable(R.drawable.bg_checkbox_small_checked);
        quitDr.setBounds(0, 0, 50, 50);
        missTimeQuitTv.setCompoundDrawables(quitDr, null, null, null);
        // Both refund-type labels share one Drawable instance, and so its bounds and state.
        anyTimeQuitTv.setCompoundDrawables(quitDr, null, null, null);
    }

    private void setListener() {

        consumeRecordTv.setOnClickListener(this);
        useBtn.setOnClickListener(this);
        quitCardBtn.setOnClickListener(this);

    }

    /**
     * 加载数据
     */
    private void getData() {
        showProgressDialog("正在加载...");
        Business.getValueCardDetail(this, mHandler, cardId);
    }

    /**
     * 退卡接口
     */
    private void quitCardHttp(String payPwd) {
        showProgressDialog("正在加载...");
        // Refund is keyed on the card number from setCardData, not on cardId, so before a
        // successful detail load it sends the empty default.
        Business.getQuitCard(this, mHandler, cardNum, payPwd);
    }

    @SuppressLint({ "HandlerLeak", "ShowToast" })
    private void setHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MsgTypes.GET_VALUE_CARDT_DETAILS_SUCCESS:
                        progressDialogFinish();
                        @SuppressWarnings("unchecked")
                        Map<String, String> cardMap = (Map<String, String>) msg.obj;
                        // A null payload skips rendering, leaving earlier values and views as they
                        // were.
                        if (cardMap != null) {
                            setCardData(cardMap);
                        }

                        break;
                    case MsgTypes.GET_VALUE_CARDT_DETAILS__FAILED:
                        progressDialogFinish();
                        CustomToast.showToast(ValueCardDetailsActivity.this, (String) msg.obj, 1000);
                        break;

                    // Arrives from the confirm dialog opened by the refund button; each arrival
                    // builds a fresh password dialog.
                    case AFIRM_QUIT_CART:
                        inputPayPswDialog();
                        break;
                    // Sent back by the info dialog shown for rtnCode 777777: closes the password
                    // dialog, opens MyValueCardActivity with isQuite true, where CLEAR_TOP removes
                    // activities above an existing instance, and finishes this screen.
                    case CARD_PAST_DUE:
                        setDialogHide();
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("isQuite", true);
                        intent.setClass(ValueCardDetailsActivity.this, MyValueCardActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case MsgTypes.GET_QUIT_CARD_SUCCESS:
                        progressDialogFinish();
                        setDialogHide();
                        @SuppressWarnings("unchecked")
                        Map<String, String> quitMap = (Map<String, String>) msg.obj;
                        Utils.gotoActivity(ValueCardDetailsActivity.this, QuitCardSucceedActivity.class, true, quitMap);

                        break;
                    case MsgTypes.GET_QUIT_CARD_FAILED:
                        progressDialogFinish();

                        // rtnCode comes in the message bundle and the text in msg.obj. For 777777
                        // the password dialog stays open until the info dialog replies with
                        // CARD_PAST_DUE; for 666666 it stays open with the entered code cleared
                        // for a retry; any other code, or no bundle, closes it and shows the text
                        // with code 0.
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            String rtnCode = bundle.getString("rtnCode");
                            if ("777777".equals(rtnCode)) {
                                Utils.alertInfoDialog(ValueCardDetailsActivity.this, mHandler,
                                        (String) msg.obj, CARD_PAST_DUE);
                                return;
                            } else if ("666666".equals(rtnCode)){
                                Utils.alertInfoDialog(ValueCardDetailsActivity.this, null,
                                        (String) msg.obj, -1);
                                if (payPsw != null) {
                                    payPsw.setText("");
                                }
                                return;
                            }
                        }
                        setDialogHide();

                        Utils.alertInfoDialog(ValueCardDetailsActivity.this, null,
                                (String) msg.obj, 0);
                        break;
                    default:
                        break;
                }

            }

        };

    }

    /**
     * 给卡片赋数据
     */
    private void setCardData(Map<String, String> map) {
        // Kept in fields because onClick and the password dialog reuse them; a missing key becomes
        // null and appears as the text null in the concatenations below.
        shopName = map.get("useShopName");
        cardNum = map.get("couponCode");
        useMoney = map.get("leftDisplayAmt");
        quitMoney = map.get("leftRefundAmt");
        useNum = map.get("leftUseTimes");
        isCount = map.get("cardsFeeStatus");
        useShopNo = map.get("useShopNo");
        isUse = map.get("isUse");

        shopNameTv.setText(shopName);
        cardNumTv.setText("储值卡号\t" + Utils.encryptionStr(cardNum));
        cardDetailsTv.setText(map.get("actDesc"));//文字描述
        String quitePrice = "退卡（可退￥" + quitMoney + "元）";
        Spannable spannable = new SpannableString(quitePrice);
        // The span runs from index 2 to the end, so only the first two characters keep the
        // button's size; e.g. quitMoney 50.00 gives 退卡（可退￥50.00元）, whose part after 退卡 is drawn at
        // 30 pixels.
        spannable.setSpan(new AbsoluteSizeSpan(30), 2, quitePrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        quitCardBtn.setText(spannable);
        String carStatus = map.get("status");
        // Branches are tested in order on the atAnyTime and overdueBack flags, where only "1"
        // counts as set. Buttons change only when status is "10" or "21"; for any other status
        // they keep their previous visibility, which on first load is the layout's.
        if ("1".equals(map.get("atAnyTime")) && "1".equals(map.get("overdueBack"))) {
            missTimeQuitTv.setVisibility(View.VISIBLE);
            anyTimeQuitTv.setVisibility(View.VISIBLE);
            quitHintTv.setText("过期退：储值卡超过有效期后会自动退款\n随时退：购买后买家可随时发起退款");
            if ("10".equals(carStatus) || "21".equals(carStatus)) {
                quitCardBtn.setVisibility(View.VISIBLE);
                useBtn.setVisibility(View.VISIBLE);
            }
        } else if ("1".equals(map.get("overdueBack"))) {
            missTimeQuitTv.setVisibility(View.VISIBLE);
            anyTimeQuitTv.setVisibility(View.GONE);
            quitHintTv.setText("过期退：储值卡超过有效期后会自动退款");
            if ("10".equals(carStatus) || "21".equals(carStatus)) {
                quitCardBtn.setVisibility(View.GONE);
                useBtn.setVisibility(View.VISIBLE);
            }
        } else if ("1".equals(map.get("atAnyTime"))) {
            missTimeQuitTv.setVisibility(View.GONE);
            anyTimeQuitTv.setVisibility(View.VISIBLE);
            quitHintTv.setText("随时退：购买后买家可随时发起退款");
            if ("10".equals(carStatus) || "21".equals(carStatus)) {
                quitCardBtn.setVisibility(View.VISIBLE);
                // Only in this branch does the use button depend on staTimeBj; without "1" it is
                // left as it was, not hidden.
                if ("1".equals(map.get("staTimeBj"))) {
                    useBtn.setVisibility(View.VISIBLE);
                }
            }
        } else {
            missTimeQuitTv.setVisibility(View.GONE);
            anyTimeQuitTv.setVisibility(View.GONE);
            quitHintTv.setText("赠品/兑换的储值卡不支持退卡");
            if ("10".equals(carStatus) || "21".equals(carStatus)) {
                quitCardBtn.setVisibility(View.GONE);
                useBtn.setVisibility(View.VISIBLE);
            }
        }
        // With isCount "1" the remaining and maximum use counts follow in parentheses, e.g.
        // useMoney 80 and useNum 3 give ￥80元（3次）.
        if ("1".equals(isCount)) {
            useMoneyTv.setText("￥" + useMoney + "元（" + useNum + "次）");//剩余金额
            cardMoneyTv.setText("￥" + map.get("goodsPrice") + "元（" + map.get("maxUseTimes") + "次）");
        } else {
            useMoneyTv.setText("￥" + useMoney + "元");//剩余金额
            cardMoneyTv.setText("￥" + map.get("goodsPrice") + "元");
        }
        // 时间足够长时只显示前10位（日期部分）
        if (TextUtils.isEmpty(map.get("beginTime")) || TextUtils.isEmpty(map.get("endTime"))
                || map.get("beginTime").length() < 10 || map.get("endTime").length() < 10) {
            // Reached when either time is empty or shorter than ten characters; both are shown
            // whole, a null one as the text null, and otherwise each is cut to its first ten
            // characters.
            validTimeTv.setText(map.get("beginTime") + "\t至\t" + map.get("endTime"));
        } else {
            validTimeTv.setText(map.get("beginTime").substring(0, 10) + "\t至\t" + map.get("endTime").substring(0, 10));
        }

    }

    @SuppressLint("ShowToast")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consume_record_tv: //消费记录
                // Only an exact "0" blocks the record screen; a null or empty isUse, as before
                // loading, still opens it with the current cardNum.
                if ("0".equals(isUse)) {
                    Utils.alertInfoDialog(this, null, "这张储值卡还没有消费过哦~", 0);
                    return;
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("cardNum", cardNum);
                Utils.gotoActivity(this, ConsumeRecordActivity.class, false, map);
                break;

            case R.id.use_btn:
                // Passes the loaded card fields; pressed before the first load it sends the empty
                // defaults plus the cardId from the intent.
                Map<String, String> useMap = new HashMap<String, String>();
                useMap.put("isCount", isCount);
                useMap.put("shopName", shopName);
                useMap.put("useMoney", useMoney);
                useMap.put("useNum", useNum);
                useMap.put("cardId", cardId);
                useMap.put("cardNum", cardNum);
                useMap.put("useShopNo", useShopNo);
                Utils.gotoActivity(this, UseValueCardActivity.class, false, useMap);
                break;

            case R.id.quit_card_btn:
                // The confirm dialog replies through mHandler with AFIRM_QUIT_CART, which the
                // handler turns into the password dialog.
                Utils.alertConfirmDialogBtn(this, mHandler,
                        "是否确认要退卡？", AFIRM_QUIT_CART, "确定", "取消");
                break;

        }
    }

    private void inputPayPswDialog() {
        // Each call reassigns dialog and payPsw, so setDialogHide and the 666666 branch act on the
        // newest dialog.
        dialog = new Dialog(this, R.style.MyDialogStyleBottom);
        View contentview = View.inflate(this, R.layout.dialog_value_card_psw, null);

        ImageView cancelBtn = (ImageView) contentview.findViewById(R.id.cancel_btn);
        TextView affirmBtn = (TextView) contentview.findViewById(R.id.affirm_btn);
        TextView forgetPayPsw = (TextView) contentview.findViewById(R.id.forget_pay_psw);

        payPsw = (PayCodeInputView) contentview.findViewById(R.id.pay_psw);
        TextView moneyTv = (TextView) contentview.findViewById(R.id.money_tv);
        forgetPayPsw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        moneyTv.setText("￥" + quitMoney + "元");
        forgetPayPsw.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.gotoActivity(ValueCardDetailsActivity.this, SafeCentureActivity.class, false, null);
                dialog.dismiss();
            }

        });

        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        affirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: empty first, then Utils.isPasswordValid, whose failure is
                // reported with the six-digit length message; only a passing code is sent, and the
                // dialog stays open while the request runs.
                String payPswStr = payPsw.getCodeText();
                if (TextUtils.isEmpty(payPswStr)) {
                    CustomToast.showToast(ValueCardDetailsActivity.this, "密码不能为空", 1000);
                } else if (!Utils.isPasswordValid(payPswStr)) {
                    CustomToast.showToast(ValueCardDetailsActivity.this, "密码长度为6位", 1000);
                } else {
                    quitCardHttp(payPswStr);
                }
            }

        });

        dialog.setContentView(contentview);
        // Touches outside the dialog do not close it; the cancel and forget-password actions and
        // the handler's cases do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Asking for the keyboard in onShow waits until the dialog window is showing, so
                // the code field can receive input.
                imm.showSoftInput(payPsw.getEditText(), InputMethodManager.SHOW_IMPLICIT);

            }
        });

        dialog.show();
        // After showing, the window is pinned to the bottom at full width, with height fitted to
        // its content.
        Window diaWindow = dialog.getWindow();
        diaWindow.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        diaWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void setDialogHide() {
        // Does nothing when no password dialog has been built or it is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 结束dialog
     */
    private void progressDialogFinish() {
        // The reference is cleared only when the dialog was showing; an instance that is not
        // showing stays referenced until showProgressDialog replaces it.
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }

    /**
     * 显示dialog
     */
    private void showProgressDialog(String str) {
        // Dismissing first means a new request's loading dialog replaces any that is still
        // showing, so only one is tracked at a time.
        progressDialogFinish();
        moProgressLoading = ProgressDialog.show(this, null, str);
    }
}
