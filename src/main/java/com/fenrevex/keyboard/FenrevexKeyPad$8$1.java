/*
 * Callback for the request that FenrevexKeyPad$8 starts. Success, failure and progress each pass
 * this object and their own arguments to JniLib1504691722.cV. this$1 leads back to the task, and
 * the task's access$0 gives the keypad.
 */
package com.fenrevex.keyboard;

import com.bangcle.andJni.JniLib1504691722;
import com.fenrevex.keyboard.network.KBHttpEventCallBack;

// 随机数请求回调，类名与字段名由原生代码按名称访问
class FenrevexKeyPad$8$1 implements KBHttpEventCallBack {
    final FenrevexKeyPad$8 this$1;

	FenrevexKeyPad$8$1(FenrevexKeyPad$8 task) {
        this.this$1 = task;
	}

	@Override
	public void onHttpSuccess(int tag, Object result) {
        JniLib1504691722.cV(new Object[]{this, tag, result, 295});
	}

	@Override
	public void onHttpFail(int tag, KBHttpEventCallBack.HttpRetId httpRetId, String statusText) {
        JniLib1504691722.cV(new Object[]{this, tag, httpRetId, statusText, 294});
    }

	/**
	 * The name starts with a capital O, so an override must match that exact spelling.
	 */
	@Override
	public void OnHttpReceived(int receivedBytes, int totalBytes, int totalBytesTobeRead) {
        JniLib1504691722.cV(new Object[]{this, receivedBytes, totalBytes, totalBytesTobeRead, 293});
    }

}
