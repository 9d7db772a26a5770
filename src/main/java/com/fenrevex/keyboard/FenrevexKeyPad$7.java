/*
 * Touch listener holding the outer FenrevexKeyPad; it passes itself, the view and the event to
 * JniLib1504691722.cZ and returns that boolean, where true consumes the touch.
 */
package com.fenrevex.keyboard;

import android.view.MotionEvent;
import android.view.View;

import com.bangcle.andJni.JniLib1504691722;

// 键盘触摸监听，类名与字段名由原生代码按名称访问
class FenrevexKeyPad$7 implements View.OnTouchListener {
    final FenrevexKeyPad this$0;
	FenrevexKeyPad$7(FenrevexKeyPad outer) {
        this.this$0 = outer;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        return JniLib1504691722.cZ(new Object[]{this, v, event, 292});
	}
}
