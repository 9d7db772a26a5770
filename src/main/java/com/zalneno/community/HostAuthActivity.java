/*
 * Checks a house owner's mobile number and ID card number before registration. The submit listener
 * validates both fields locally, shows a progress dialog and starts Business.checkPropertyHost
 * with the activity's handler. The handler later closes that dialog and either opens
 * NormalRegisterActivity with the mobile number and the returned ownerNo, or shows the message
 * carried by the failure. The listener and the handler share the fields, the dialog and the
 * handler through the activity reference each of them holds, and the listener creates the dialog
 * before starting the check that the handler answers.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CommonUtils;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 户主认证
 */
public class HostAuthActivity extends BaseActivity {

    // 账号
    String accountNo;
    // 密码
    String password;
    // 手机
    EditText accountNo2;
    // 身份证号
    EditText idCardEdit;
    // 手机号码清除按钮
    private Button mobileClearBtn;
    // 身份证号清除按钮
    private Button idNumberClearBtn;
    // 提交按钮
    private Button submitBtn;
    // 耗时等待,用于身份认证确认
    ProgressDialog progressDialog;
    // 事件处理器
    Handler handler;

    /**
     * 从上个界面取出传递过来的参数
     */
    private void readIntentExtras() {
        // 获取账号
        accountNo = getIntent().getStringExtra("no");
        // 获取密码
        password = getIntent().getStringExtra("psw");
    }

    /**
     * 绑定界面元素
     */
    private void bindViews() {
        this.accountNo2 = (EditText) findViewById(R.id.host_auth_edit_mobile);
        this.idCardEdit = (EditText) findViewById(R.id.host_auth_edit_id_card);
        this.mobileClearBtn = (Button) findViewById(R.id.host_auth_btn_clear_mobile);
        this.idNumberClearBtn = (Button) findViewById(R.id.host_auth_btn_clear_id_number);
        this.submitBtn = (Button) findViewById(R.id.host_auth_btn_submit);
        // progressDialog stays null until the first submit, and the handler dismisses it without a
        // null check, so check results are only expected after a submit has created it.
        progressDialog = null;
    }

    /**
     * 初始化事件处理器
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Must exist before the first submit, because the submit listener reads activity.handler
        // at click time and passes it to the check.
        handler = new HostAuthHandler(this);
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        // 设置输入框的清除按钮
        CommonUtils.bindClearButton(this.accountNo2, this.mobileClearBtn);
        CommonUtils.bindClearButton(this.idCardEdit, this.idNumberClearBtn);
        // 提交按钮的监听器
        this.submitBtn.setOnClickListener(new HostAuthSubmitListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before bindViews, since findViewById looks the views up in it;
        // bindViews in turn must precede setListeners, which attaches to the bound buttons.
        setContentView(R.layout.activity_host_auth);
        readIntentExtras();
        bindViews();
        initHandler();
        setListeners();
    }

    /**
     * 触摸空白点关闭键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b = false;
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus() returns null when no view has focus; the NullPointerException that
            // follows lands in the catch, and the touch is reported as not handled.
            b = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
            // 当键盘关闭时，将焦点去掉，以免点击输入框重新唤出键盘
            if (b) {
                this.idCardEdit.clearFocus();
                this.accountNo2.clearFocus();
            }
        } catch (Exception e) {
            b = false;
        }
        // True only when the keyboard was really hidden by this touch.
        return b;
    }

    /**
     * 户主认证的事件处理器: an owner found goes on to the register screen with the mobile.
     */
    static class HostAuthHandler extends Handler {
        private final HostAuthActivity activity;

        HostAuthHandler(HostAuthActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MsgTypes.CHECK_PROPERTY_HOST_SUCCESS:
                activity.progressDialog.dismiss();
                @SuppressWarnings("unchecked")
                Map<String, String> owner = (Map<String, String>) msg.obj;
                Map<String, String> extra = new HashMap<String, String>();
                extra.put("phone", activity.accountNo2.getText().toString());
                extra.put("ownerNo", owner.get("ownerNo"));
                CommonUtils.jumpToActivity(activity, NormalRegisterActivity.class, false, extra);
                break;
            case MsgTypes.CHECK_PROPERTY_HOST_FAILED:
                activity.progressDialog.dismiss();
                // The failure message arrives as a String in msg.obj.
                CustomToast.showToast(activity, (String) msg.obj, 1000);
                break;
            default:
                break;
            }
        }
    }

    /**
     * 提交认证信息
     */
    static class HostAuthSubmitListener implements View.OnClickListener {
        private final HostAuthActivity activity;

        HostAuthSubmitListener(HostAuthActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            String mobile = activity.accountNo2.getText().toString();
            String idCard = activity.idCardEdit.getText().toString();
            // Checks run in order and stop at the first failure: an invalid mobile number shows a
            // toast and returns before the ID card is examined, and neither a dialog nor a request
            // is started.
            if (!Utils.isMobileNO(mobile)) {
                CustomToast.showToast(activity, R.string.invalid_mobile, 1000);
                return;
            }
            if (!Utils.isCertCode(idCard)) {
                CustomToast.showToast(activity, "身份证号格式不正确", 1000);
                return;
            }
            // Shown before the check begins; the handler dismisses it on both the success and the
            // failure message.
            activity.progressDialog = ProgressDialog.show(activity, null, "正在认证...");
            Business.checkPropertyHost(activity, activity.handler, mobile, idCard);
        }
    }
}
