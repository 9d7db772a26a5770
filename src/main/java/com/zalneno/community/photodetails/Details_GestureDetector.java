package com.zalneno.community.photodetails;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * GestureDetector whose listener is also told when a finger leaves the screen (onUp).
 */
public class Details_GestureDetector {

	private final GestureDetector mDetector;
	private final SimpleOnGestureListener mListener;

	public Details_GestureDetector(Context context, SimpleOnGestureListener listener) {
		mListener = listener;
		// the listener is a double-tap listener too
		mDetector = new GestureDetector(context, listener);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = mDetector.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			handled |= mListener.onUp(ev);
		}
		return handled;
	}

	public static class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		/** The last finger left the screen. */
		public boolean onUp(MotionEvent e) {
			return false;
		}
	}
}
