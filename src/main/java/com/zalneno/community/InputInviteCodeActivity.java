/*
 * Confirms an invite code before registration. The submit listener checks the code's format
 * locally, shows a progress dialog and starts Business.checkInviteCode with the activity's
 * handler. The handler closes that dialog and either opens NormalRegisterActivity with the entered
 * code passed as requestCode, or shows the message carried by the failure. The listener and the
 * handler reach the code field, the dialog and the handler through the activity reference each of
 * them holds.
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
 * 输入邀请码页面
 */
public class InputInviteCodeActivity extends BaseActivity {

    // 编号
    String inviteNo;
    // 密码
    String password;
    // 邀请码
    EditText codeEdit;
    // 邀请码清除按钮
    private Button clearCodeBtn;
    // 提交按钮
    private Button submitBtn;
    // 耗时等待,确认邀请码
    ProgressDialog progressDialog;
    // 事件处理器
    Handler handler;

    /**
     * 从上个界面取出传递过来的参数
     */
    private void readIntentExtras() {
        // 获取页面传递
        inviteNo = getIntent().getStringExtra("no");
        // 获取页面传递
        password = getIntent().getStringExtra("psw");
    }

    /**
     * 绑定页面元素
     */
    private void bindViews() {
        this.codeEdit = (EditText) findViewById(R.id.input_invite_code_edit_code);
        this.clearCodeBtn = (Button) findViewById(R.id.input_invite_code_btn_clear_code);
        this.submitBtn = (Button) findViewById(R.id.input_invite_code_btn_submit);
        // progressDialog stays null until a valid code is submitted; the handler dismisses it
        // without a null check.
        progressDialog = null;
    }

    /**
     * 初始化事件处理器
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // The submit listener reads this field only when clicked, so creating it before bindViews
        // here works as well as after.
        handler = new InviteCodeHandler(this);
    }

    /**
     * 设置各个控件的监听器
     */
    private void setListeners() {
        // 设置输入框的清除按钮
        CommonUtils.bindClearButton(this.codeEdit, this.clearCodeBtn);
        // 提交按钮的监听器
        this.submitBtn.setOnClickListener(new InviteCodeSubmitListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to run before bindViews, which looks the code field and buttons up in
        // this layout.
        setContentView(R.layout.activity_input_invite_code);
        readIntentExtras();
        // 将这个activity交给MyApplication管理
        MyApplication.getInstance().addActivity(this);
        initHandler();
        bindViews();
        setListeners();
    }

    /**
     * 屏幕触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b = false;
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus() returns null when no view has focus; the resulting exception is
            // caught and the touch is reported as not handled.
            b = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
            // 当键盘关闭时，将焦点去掉，以免点击输入框重新唤出键盘
            if (b) {
                this.codeEdit.clearFocus();
            }
        } catch (Exception e) {
            b = false;
        }
        // True only when the keyboard was really hidden by this touch.
        return b;
    }

    /**
     * 邀请码确认的事件处理器: a valid code goes on to the register screen.
     */
    static class InviteCodeHandler extends Handler {
        private final InputInviteCodeActivity activity;

        InviteCodeHandler(InputInviteCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MsgTypes.CHECK_INVITE_CODE_SUCCESS:
                activity.progressDialog.dismiss();
                Map<String, String> extra = new HashMap<String, String>();
                // The code is read from the field again when the answer arrives, not from the
                // value that was sent, so the register screen gets whatever the field holds at
                // that moment.
                extra.put("requestCode", activity.codeEdit.getText().toString());
                CommonUtils.jumpToActivity(activity, NormalRegisterActivity.class, false, extra);
                break;
            case MsgTypes.CHECK_INVITE_CODE_FAILED:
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
     * 提交邀请码
     */
    static class InviteCodeSubmitListener implements View.OnClickListener {
        private final InputInviteCodeActivity activity;

        InviteCodeSubmitListener(InputInviteCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            String code = activity.codeEdit.getText().toString();
            // A code that fails the format check shows a toast and returns before any dialog or
            // request is started.
            if (!Utils.isInviteCodeValid(code)) {
                CustomToast.showToast(activity, "请输入6位邀请码", 1000);
                return;
            }
            // Shown before the request so the handler has a dialog to dismiss on either answer.
            activity.progressDialog = ProgressDialog.show(activity, null, "正在确认邀请码...");
            Business.checkInviteCode(activity, activity.handler, code);
        }
    }
}
