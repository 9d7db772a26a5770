/*
 * Sets the welcome layout, runs the empty initMembers and initWidgets hooks, and then installs a
 * handler whose switch has only a default branch, so every message it receives is ignored.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class WelcomeActivity extends Activity {

    private Handler moHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        // 初始化数据
        initMembers();
        // 初始化控件
        initWidgets();
        // 定义消息处理
        setHandler();
	}
    // 初始化数据
    private void initMembers() {

    }
    // 初始化控件
    private void initWidgets() {

    }
    // 定义消息处理
    @SuppressLint("HandlerLeak")
	private void setHandler() {
        // Created last in onCreate; nothing in this class sends messages to it.
        moHandler = new Handler() {
            @Override
            public void handleMessage(Message poMsg) {
                switch (poMsg.what) {

                default:
                    break;
                }
            }
        };
    }
}
