/*
 * Reads the radius, stroke width and both colours from the TasksCompletedView attributes, or uses
 * 80, 10, white and orange, and builds a fill paint and a stroke paint once. Each draw paints the
 * circle at the view's centre and, when progress is above zero, an arc of the ring in proportion
 * to the progress.
 */
package com.zalneno.community.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalneno.community.R;

/**
 * A filled circle with a ring round it that shows a progress of 0 to 100.
 */
public class TasksCompletedView extends View {
	private float mRadius;
	private float mStrokeWidth;
	private int mCircleColor;
	private int mRingColor;
	private float mRingRadius; // 圆环的半径
	private Paint mCirclePaint;
	private Paint mRingPaint;
	private int mProgress;

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typeArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.TasksCompletedView, 0, 0);
		// getDimension turns an XML dimension into pixels. The defaults 80 and 10 are used as
		// pixels as they stand.
		mRadius = typeArray.getDimension(R.styleable.TasksCompletedView_radius, 80);
		mStrokeWidth = typeArray.getDimension(R.styleable.TasksCompletedView_strokeWidth, 10);
		mCircleColor = typeArray.getColor(R.styleable.TasksCompletedView_circleColor, 0xFFFFFFFF);
		mRingColor = typeArray.getColor(R.styleable.TasksCompletedView_ringColor, 0xFFFF6C00);
		typeArray.recycle();
		// the ring lies just outside the circle
		mRingRadius = mRadius + mStrokeWidth / 2;

		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Paint.Style.FILL);

		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int xCenter = getWidth() / 2;
		int yCenter = getHeight() / 2;
		canvas.drawCircle(xCenter, yCenter, mRadius, mCirclePaint);
		// The sweep is progress times 3.6 degrees, so 25 draws 90 degrees, a quarter ring.
		if (mProgress > 0) {
			// The bounds follow the middle of the stroke, so the stroke's inner edge touches the
			// circle: radius 80 and stroke 10 give 85, and the stroke covers 80 to 90.
			RectF oval = new RectF(xCenter - mRingRadius, yCenter - mRingRadius,
					xCenter + mRingRadius, yCenter + mRingRadius);
			// clockwise from 12 o'clock
			canvas.drawArc(oval, -90, mProgress * 360f / 100, false, mRingPaint);
		}
	}

	/**
	 * 设置进度 (0-100) 并重绘
	 */
	public void setProgress(int progress) {
		mProgress = progress;
		// postInvalidate, unlike invalidate, lets setProgress be called from a thread other than
		// the UI thread.
		postInvalidate();
	}
}
