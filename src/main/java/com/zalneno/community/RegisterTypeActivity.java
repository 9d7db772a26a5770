/*
 * Lets the user choose how to register, with an invite code or through the house owner check, once
 * the agreement box is ticked. The notice text opens the agreement page, and Back returns to the
 * login screen.
 */
package com.zalneno.community;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalneno.community.common.CommonUtils;
import com.zalneno.community.common.CustomToast;

import java.util.HashMap;
import java.util.Map;

/**
 * Each button opens the next step only while readCheckBox is ticked.
 */
public class RegisterTypeActivity extends BaseActivity {

    // 已有邀请码按钮
    private Button haveCodeBtn;
    // 没有邀请码按钮
    private Button noCodeBtn;
    // 是否已阅读的checkbox
    CheckBox readCheckBox;
    // 声明文本
    private TextView noteText;

    /**
     * 查找界面元素
     */
    private void bindViews() {
        // 有邀请码进入注册的按钮
        this.haveCodeBtn = (Button) findViewById(R.id.register_type_btn_have_invite_code);
        // 没有邀请码的注册
        this.noCodeBtn = (Button) findViewById(R.id.register_type_btn_no_invite_code);
        // 是否勾选的checkbox
        this.readCheckBox = (CheckBox) findViewById(R.id.register_type_check_read);
        // 声明文本
        this.noteText = (TextView) findViewById(R.id.register_type_text_note);
    }

    /**
     * 为界面的按钮和声明文本设置监听器
     */
    private void setListeners() {
        this.haveCodeBtn.setOnClickListener(new RegisterTypeClickListener(this));
        // Both buttons share one listener class, which tells them apart by view id.
        this.noCodeBtn.setOnClickListener(new RegisterTypeClickListener(this));
        // 声明文本的监听器
        this.noteText.setOnClickListener(new RegisterNoteClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens LoginActivity instead of the default back behaviour.
        CommonUtils.jumpToActivity(this, LoginActivity.class, true, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_type);
        // 查找界面元素
        this.bindViews();
        // 设置监听器
        this.setListeners();
    }

    /**
     * 注册方式: with an invite code, or by the house owner's check; the notice must be read first.
     */
    static class RegisterTypeClickListener implements View.OnClickListener {
        private final RegisterTypeActivity activity;

        RegisterTypeClickListener(RegisterTypeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // An unticked box shows a toast and opens nothing.
            if (!activity.readCheckBox.isChecked()) {
                CustomToast.showToast(activity, "请先阅读并同意用户协议", 1000);
                return;
            }
            // Any button other than the invite-code one opens the house owner check.
            if (v.getId() == R.id.register_type_btn_have_invite_code) {
                CommonUtils.jumpToActivity(activity, InputInviteCodeActivity.class, false, null);
            } else {
                CommonUtils.jumpToActivity(activity, HostAuthActivity.class, false, null);
            }
        }
    }

    /**
     * 声明文本: opens the user agreement.
     */
    static class RegisterNoteClickListener implements View.OnClickListener {
        private final RegisterTypeActivity activity;

        RegisterNoteClickListener(RegisterTypeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Map<String, String> extra = new HashMap<String, String>();
            // NoteActivity gets the page title and the address of the agreement page as extras.
            extra.put("title", "用户协议");
            extra.put("htmlUrl", "http://portal.example/publish/site/home/30625/index.html");
            CommonUtils.jumpToActivity(activity, NoteActivity.class, false, extra);
        }
    }
}
