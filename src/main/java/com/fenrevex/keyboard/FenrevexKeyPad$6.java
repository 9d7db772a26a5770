/*
 * Receives each global layout pass of a view tree and passes itself, which holds the outer
 * FenrevexKeyPad and one captured LinearLayout, to JniLib1504691722.cV.
 */
package com.fenrevex.keyboard;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.bangcle.andJni.JniLib1504691722;

// 键盘布局变化监听，类名与字段名由原生代码按名称访问
class FenrevexKeyPad$6 implements ViewTreeObserver.OnGlobalLayoutListener {
    final FenrevexKeyPad this$0;
	private final LinearLayout val$linear;

	FenrevexKeyPad$6(FenrevexKeyPad outer, LinearLayout linear) {
        this.this$0 = outer;
		this.val$linear = linear;
	}

	@Override
	public void onGlobalLayout() {
        // Android calls this again on every later layout pass, so whatever runs behind this call
        // can run many times.
        JniLib1504691722.cV(new Object[]{this, 291});
	}
}
