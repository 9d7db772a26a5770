/*
 * Intercepts the Back key before the input method can use it. Normally Back is consumed here, and
 * on key-down it is passed to the host Activity's onKeyDown, so the context must be an Activity.
 * After setSuper(true), the next Back event instead goes through the default dispatch once, and
 * the flag resets. All other keys take the normal pre-IME path.
 */
package com.zalneno.community.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class MyEditText extends EditText{
    private Context mCtx; 
    //是否调用父类的方法dispatchKeyEvent(event)
    private boolean isSuper = false;
    public MyEditText(Context context) {
        super(context);
        mCtx = context;
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
    }

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCtx = context;
	}

	public boolean isSuper() {
		return isSuper;
	}

	public void setSuper(boolean isSuper) {
		this.isSuper = isSuper;
	}

	@Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	if(isSuper){
      		   // The flag is cleared before dispatching, so setSuper(true) affects only one Back
      		   // event, which may be the down or the up.
      		   isSuper=false;
      	       return super.dispatchKeyEvent(event);
      	    }else{
	            System.out.println("=================dispatchKeyEventPreIme()");
	            if (event.getAction() == KeyEvent.ACTION_DOWN) {
	                ((Activity) getContext()).onKeyDown(KeyEvent.KEYCODE_BACK, event);
	            }
	            // True is returned for both down and up, so the input method never sees Back in
	            // this mode.
	            return true;
      	    }
        } else{
            return super.dispatchKeyEventPreIme(event);
        }
    }
}
