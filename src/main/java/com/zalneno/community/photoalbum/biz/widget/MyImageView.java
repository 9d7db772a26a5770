/*
 * Reports each measured size to one optional listener right after the normal ImageView measuring,
 * so a caller learns the view's real dimensions once layout has fixed them.
 */
package com.zalneno.community.photoalbum.biz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that tells a listener its measured size.
 */
public class MyImageView extends ImageView {

	private OnMeasureListener onMeasureListener;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The listener is told only after super.onMeasure, because getMeasuredWidth and
		// getMeasuredHeight hold the new values only then; measuring can run several times, so the
		// listener may hear the same size more than once.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (onMeasureListener != null) {
			onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	public interface OnMeasureListener {
		public void onMeasureSize(int width, int height);
	}

}
