/*
 * Registers a new account by mobile number, SMS code and password. Extras from HostAuthActivity,
 * InputInviteCodeActivity or RegisterSelectCommActivity prefill the mobile number and supply
 * ownerNo or requestCode. One listener requests the SMS code, and the handler then runs a
 * 60-second lockout on the send button; the other validates the form and sends a loginMode 2 call
 * through Business.userLogin, keyed with the code's MD5. On success the phone is stored as the
 * saved account and LoginActivity opens.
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
import com.zalneno.community.common.MD5;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 普通注册页面
 */
public class NormalRegisterActivity extends BaseActivity {

    /**
     * Owner number from the host check or community selection; sent as an empty string when
     * missing.
     */
    String ownerNo;
    // 请求码
    String requestCode;
    // 手机编辑域
    EditText mobileEdit;
    // 密码输入域
    EditText passwordEdit;
    // 确认密码框
    EditText confirmPasswordEdit;
    // 验证码输入域
    EditText verifyCodeEdit;
    // 手机号码清除按钮
    private Button clearMobileBtn;
    // 密码清除按钮
    private Button clearPasswordBtn;
    // 确认密码清除按钮
    private Button clearConfirmBtn;
    // 验证码清除按钮
    private Button clearVerifyBtn;
    // 发送验证码按钮
    Button sendVerifyBtn;
    // 提交按钮
    private Button submitBtn;
    // 验证码发送等待
    ProgressDialog progressDialog;
    // 等待对话框
    ProgressDialog waitDialog;
    // 事件处理器
    Handler handler;
    // 短信发送标志
    boolean sendingFlag;
    // 手机号码
    String cachedPhone;
    // 验证码
    String cachedCode;
    // 令牌
    String cachedToken;

    /**
     * 初始化本界面元素
     */
    private void initViews() {
        // 手机号输入框
        this.mobileEdit = (EditText) findViewById(R.id.normal_register_edit_mobile);
        // 密码输入框
        this.passwordEdit = (EditText) findViewById(R.id.normal_register_edit_password);
        // Compared with the password field before submitting; its text is not sent.
        this.confirmPasswordEdit = (EditText) findViewById(R.id.normal_register_edit_confirm_password);
        // 验证码输入框
        this.verifyCodeEdit = (EditText) findViewById(R.id.normal_register_edit_verify_code);

        // 清除按钮
        this.clearMobileBtn = (Button) findViewById(R.id.normal_register_btn_clear_mobile);
        this.clearPasswordBtn = (Button) findViewById(R.id.normal_register_btn_clear_password);
        this.clearConfirmBtn = (Button) findViewById(R.id.normal_register_btn_clear_confirm_password);
        this.clearVerifyBtn = (Button) findViewById(R.id.normal_register_btn_clear_verify_code);

        // 发送验证码按钮
        this.sendVerifyBtn = (Button) findViewById(R.id.normal_register_btn_send_veryfy_code);
        // 提交按钮
        this.submitBtn = (Button) findViewById(R.id.normal_register_btn_submit);

        // 页面传递
        this.ownerNo = getIntent().getStringExtra("ownerNo");
        // Invite code from InputInviteCodeActivity; sent as an empty string when missing.
        this.requestCode = getIntent().getStringExtra("requestCode");
        // 获取手机号码
        String phone = getIntent().getStringExtra("phone");
        // 手机号码框默认显示手机号码
        this.mobileEdit.setText(phone);

        // progressDialog belongs to the SMS request and waitDialog to the register request; each
        // handler branch dismisses only its own dialog, without a null check.
        this.progressDialog = null;
        this.waitDialog = null;
        // False means a new SMS code may be requested.
        this.sendingFlag = false;
    }

    /**
     * 初始化事件处理器
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Must exist before a click, because both listeners pass activity.handler to Business at
        // click time.
        handler = new RegisterHandler(this);
    }

    /**
     * 为各个控件设置相关的监听器
     */
    private void setListeners() {
        // 设置输入框的清除按钮
        CommonUtils.bindClearButton(this.mobileEdit, this.clearMobileBtn);
        CommonUtils.bindClearButton(this.passwordEdit, this.clearPasswordBtn);
        CommonUtils.bindClearButton(this.confirmPasswordEdit, this.clearConfirmBtn);
        CommonUtils.bindClearButton(this.verifyCodeEdit, this.clearVerifyBtn);

        // 为发送验证码按钮设置监听器
        this.sendVerifyBtn.setOnClickListener(new SendVerifyCodeListener(this));
        // 为提交按钮设置监听器
        this.submitBtn.setOnClickListener(new RegisterSubmitListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs before initViews, which looks the fields up in this layout;
        // setListeners then attaches to the buttons found there.
        super.onCreate(savedInstanceState);
        // 设置用户界面布局
        setContentView(R.layout.activity_normal_register);
        // 获取界面的这些参数
        this.initViews();
        // 获取回调的事件处理器
        this.initHandler();
        // 为相应的控件添加监听器
        this.setListeners();
    }

    /**
     * 当触摸空白点时，隐藏输入法键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b = false;
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus() returns null when no view has focus; the exception is caught and
            // the touch is reported as not handled.
            b = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
            // 当键盘关闭时，将焦点去掉，以免点击输入框重新唤出键盘
            if (b) {
                this.confirmPasswordEdit.clearFocus();
                this.mobileEdit.clearFocus();
                this.passwordEdit.clearFocus();
                this.verifyCodeEdit.clearFocus();
            }
        } catch (Exception e) {
            b = false;
        }
        // True only when the keyboard was really hidden by this touch.
        return b;
    }

    /**
     * 注册事件处理器: the SMS code countdown and the register answer.
     */
    static class RegisterHandler extends Handler {
        private final NormalRegisterActivity activity;

        RegisterHandler(NormalRegisterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MsgTypes.SEND_VERIFY_CODE_SUCCESS:
                // On success sendingFlag stays true and the button is made unclickable; the
                // lockout helper gets this handler and 60, and the TIP and END messages below
                // update and then release the button.
                activity.progressDialog.dismiss();
                // 60秒内不能重复发送
                activity.sendVerifyBtn.setClickable(false);
                Utils.startForbitSendVerifyCode(activity, this, 60, null);
                break;
            case MsgTypes.SEND_VERIFY_CODE_FAILED:
                activity.progressDialog.dismiss();
                // Failure clears sendingFlag at once, so the user can retry without waiting.
                activity.sendingFlag = false;
                CustomToast.showToast(activity, (String) msg.obj, 1000);
                break;
            case MsgTypes.FORBID_SEND_VERIFY_CODE_TIP:
                // msg.obj carries the label text to show during the lockout.
                activity.sendVerifyBtn.setText((String) msg.obj);
                break;
            case MsgTypes.FORBID_SEND_VERIFY_CODE_END:
                // Besides the failure branch, the end of the lockout is the only place sendingFlag
                // is cleared.
                activity.sendingFlag = false;
                activity.sendVerifyBtn.setText(R.string.send_verifycode);
                activity.sendVerifyBtn.setClickable(true);
                break;
            // The register answer arrives under the login message types because registration goes
            // through Business.userLogin.
            case MsgTypes.USER_LOGIN_SUCCESS:
                // 注册成功, 用新账号登录
                activity.waitDialog.dismiss();
                // Storing the phone as userAccount lets LoginActivity prefill it in account mode
                // 1.
                CommonUtils.putSharedValue(activity, "user_info", "userAccount", activity.cachedPhone);
                CustomToast.showToast(activity, "注册成功", 1000);
                CommonUtils.jumpToActivity(activity, LoginActivity.class, true, null);
                break;
            case MsgTypes.USER_LOGIN_FAILED:
                activity.waitDialog.dismiss();
                // The failure message arrives as a String in msg.obj; the form stays filled for
                // another try.
                CustomToast.showToast(activity, (String) msg.obj, 1000);
                break;
            default:
                break;
            }
        }
    }

    /**
     * 发送验证码
     */
    static class SendVerifyCodeListener implements View.OnClickListener {
        private final NormalRegisterActivity activity;

        SendVerifyCodeListener(NormalRegisterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Blocks taps while an SMS request or its lockout is running.
            if (activity.sendingFlag) {
                return;
            }
            String phone = activity.mobileEdit.getText().toString();
            if (!Utils.isMobileNO(phone)) {
                CustomToast.showToast(activity, R.string.invalid_mobile, 1000);
                return;
            }
            // Set before the request, so a second tap during the network call returns early.
            activity.sendingFlag = true;
            activity.progressDialog = ProgressDialog.show(activity, null, "正在发送...");
            Business.sendVerifyCode(activity, activity.handler, phone, "", "");
        }
    }

    /**
     * 提交注册: registers through the login call (loginMode 2), signed with the SMS code.
     */
    static class RegisterSubmitListener implements View.OnClickListener {
        private final NormalRegisterActivity activity;

        RegisterSubmitListener(NormalRegisterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            String phone = activity.mobileEdit.getText().toString();
            String password = activity.passwordEdit.getText().toString();
            String code = activity.verifyCodeEdit.getText().toString();
            // Checks run in order and stop at the first failure: mobile format, code format,
            // password rules, then the confirmation match; only a fully valid form starts a
            // request.
            if (!Utils.isMobileNO(phone)) {
                CustomToast.showToast(activity, R.string.invalid_mobile, 1000);
            } else if (!Utils.isVerifyCodeValid(code)) {
                CustomToast.showToast(activity, "请输入6位验证码", 1000);
            } else if (Utils.ispsd(password) || Utils.isPasswordLength(password) || !Utils.isPasswordValid(password)) {
                CustomToast.showToast(activity, R.string.input_pws_hint, 1000);
            } else if (!password.equals(activity.confirmPasswordEdit.getText().toString())) {
                CustomToast.showToast(activity, "两次输入的密码不一致", 1000);
            } else {
                // The phone is cached so the handler can store it as the saved account after
                // success.
                activity.cachedPhone = phone;
                activity.cachedCode = code;
                Map<String, String> loginMap = new HashMap<String, String>();
                loginMap.put("userAccount", phone);
                loginMap.put("loginMode", "2");
                loginMap.put("mobile", phone);
                // A missing invite code or owner number is sent as an empty string rather than
                // left out.
                loginMap.put("requestCode", CommonUtils.isEmpty(activity.requestCode) ? "" : activity.requestCode);
                loginMap.put("ownerNo", CommonUtils.isEmpty(activity.ownerNo) ? "" : activity.ownerNo);
                // The password leaves only as its uppercase MD5.
                loginMap.put("userPwd", MD5.EncoderByMd5(password).toUpperCase());
                activity.waitDialog = ProgressDialog.show(activity, null, "正在注册...");
                // The uppercase MD5 of the SMS code is the key here, where the login screen uses
                // the password's MD5.
                Business.userLogin(activity, activity.handler, loginMap, MD5.EncoderByMd5(code).toUpperCase(), "", "");
            }
        }
    }
}
