/*
 * Wraps the platform ScaleGestureDetector so that listeners receive this wrapper instead of the
 * platform detector, and onScale is handed the pinch's focus point directly. Touch events go in
 * through onTouchEvent, and the scale factor and progress are read back from the wrapped detector.
 */
package com.zalneno.community.photodetails;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ScaleGestureDetector whose onScale also gets the focus point of the pinch.
 */
public class Details_ScaleGestureDetector {

	private final ScaleGestureDetector mDetector;

	public Details_ScaleGestureDetector(Context context, final SimpleOnScaleGestureListener listener) {
		// The anonymous listener only forwards calls, passing this wrapper so callers deal with
		// one detector type.
		mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				return listener.onScale(Details_ScaleGestureDetector.this, detector.getFocusX(), detector.getFocusY());
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return listener.onScaleBegin(Details_ScaleGestureDetector.this);
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				listener.onScaleEnd(Details_ScaleGestureDetector.this);
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	/** Scale since the last onScale. */
	public float getScaleFactor() {
		return mDetector.getScaleFactor();
	}

	public boolean isInProgress() {
		return mDetector.isInProgress();
	}

	public static class SimpleOnScaleGestureListener {

		/** mx, my: the focus point of the pinch. */
		public boolean onScale(Details_ScaleGestureDetector detector, float mx, float my) {
			return false;
		}

		public boolean onScaleBegin(Details_ScaleGestureDetector detector) {
			// Accepts every pinch by default; a subclass that returns false makes the platform
			// detector ignore the rest of that gesture.
			return true;
		}

		public void onScaleEnd(Details_ScaleGestureDetector detector) {
		}
	}
}
