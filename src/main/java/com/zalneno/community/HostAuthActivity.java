package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalneno.community.common.CommonUtils;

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
        // Views are looked up after setContentView in onCreate. Before that, findViewById would
        // return null.
        this.accountNo2 = (EditText) findViewById(R.id.host_auth_edit_mobile);
        this.idCardEdit = (EditText) findViewById(R.id.host_auth_edit_id_card);
        this.mobileClearBtn = (Button) findViewById(R.id.host_auth_btn_clear_mobile);
        this.idNumberClearBtn = (Button) findViewById(R.id.host_auth_btn_clear_id_number);
        this.submitBtn = (Button) findViewById(R.id.host_auth_btn_submit);
        // The dialog stays null until a submit shows it.
        progressDialog = null;
    }

    /**
     * 初始化事件处理器
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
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
        setContentView(R.layout.activity_host_auth);
        readIntentExtras();
        // Views must be bound before setListeners, which passes these fields to the clear buttons
        // and to the submit listener.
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
            // getCurrentFocus() is null when nothing has focus. The resulting exception is caught
            // below and the touch reports false.
            b = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
            // 当键盘关闭时，将焦点去掉，以免点击输入框重新唤出键盘
            if (b) {
                // Clearing focus stops the next tap on a field from reopening the keyboard at
                // once.
                this.idCardEdit.clearFocus();
                this.accountNo2.clearFocus();
            }
        } catch (Exception e) {
            b = false;
        }
        return b;
    }
}
