/*
 * Draws a filled circle with centered text and, around it, a ring split into colored arcs sized by
 * percentages. The constructor reads size and colors from styled attributes once and then builds
 * the circle and text paints. setPercentAndText stores the arc list and text and schedules a
 * redraw. onDraw recomputes the center from the current size on every pass. With a null or empty
 * arc list the ring is drawn as one full grey circle.
 */
package com.zalneno.community.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zalneno.community.R;

import java.util.List;
import java.util.Map;

public class RingPercentView extends View{
	private int mXCenter;
	private int mYCenter;
	private float mRadius;
	private float mStrokeWidth;
	private int mCircleColor;
	private int mTextColor;
	private Paint mCirclePaint;
	private Paint mTextPaint;
	private float mTxtWidth;
	private float mTxtHeight;
	private float mRingRadius; // 圆环的半径
	private String mText;
	private List<Map<String,String>> mRingList;

	public RingPercentView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAttrs(context, attrs);

		initVariable();
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray typeArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.RingPercentView, 0, 0);
		// 属性索引：0 半径，1 环宽，2 圆颜色，3 文字颜色
		mRadius = typeArray.getDimension(0, 80);
		mStrokeWidth = typeArray.getDimension(1, 10);
		mCircleColor = typeArray.getColor(2, 0XFFFFFFFF);
		mTextColor = typeArray.getColor(3, 0XFFFFFFFF);
		typeArray.recycle();

		// The stroke is centered on the arc path, so placing that path half a stroke outside the
		// circle makes the ring's inner edge meet the circle: radius 80 and stroke 10 give 85, so
		// the stroke covers 80 to 90.
		mRingRadius = mRadius + mStrokeWidth / 2;
	}

	private void initVariable() {
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Paint.Style.FILL);

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setColor(mTextColor);
		// Text size scales with the circle: radius 80 gives 24.
		mTextPaint.setTextSize(mRadius / 10 * 3);

		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mXCenter = getWidth() / 2;
		mYCenter = getHeight() / 2;

		// 先画圆
		canvas.drawCircle(mXCenter, mYCenter, mRadius, mCirclePaint);

		// 再画文字
		if(TextUtils.isEmpty(mText)){
			mTxtWidth = mTextPaint.measureText("", 0, "".length());
			canvas.drawText("", mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 4,
					mTextPaint);
		}
		else{
			mTxtWidth = mTextPaint.measureText(mText, 0, mText.length());
			// Subtracting half the measured width centers the text horizontally; adding a quarter
			// of the font height lowers the baseline so the glyphs sit near the vertical center.
			canvas.drawText(mText, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 4,
					mTextPaint);
			
		}
			

		// 画环
		RectF oval = new RectF();
		// oval :指定圆弧的外轮廓矩形区域。
		oval.left = mXCenter - mRingRadius;
		oval.top = mYCenter - mRingRadius;
		oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
		oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
		// start :圆弧起始角度，单位为度。
		float start = -90;
		// sweep :圆弧扫过的角度，顺时针方向，单位为度，从-360度至360度
		float sweep = 0;
		
		// Each entry needs a "color" string accepted by Color.parseColor and a numeric "percent";
		// a missing or malformed value makes the parse throw while drawing.
		if(mRingList!=null && mRingList.size()>0){
			for(Map<String, String> itemMap:mRingList){
				String color = itemMap.get("color");
				String percentStr = itemMap.get("percent");
				float percent = Float.parseFloat(percentStr);
				
				Paint arcPaint = new Paint();
				arcPaint.setAntiAlias(true); // 消除锯齿
				arcPaint.setColor(Color.parseColor(color));
				arcPaint.setStyle(Paint.Style.STROKE); // 绘制空心圆或 空心矩形
				arcPaint.setStrokeWidth(mStrokeWidth);
				// Percent 25 gives a 90-degree sweep; adding it to start makes the next arc begin
				// where this one ended, running clockwise from 12 o'clock (-90). Sweeps are not
				// scaled, so the arcs close the ring only when the percents add to 100.
				sweep = percent / 100 * 360;
				canvas.drawArc(oval, start, sweep, false, arcPaint); // 绘制圆弧，不含圆心
				start += sweep;
			}
		}
		else{
			Paint arcPaint = new Paint();
			arcPaint.setAntiAlias(true); // 消除锯齿
			arcPaint.setColor(Color.parseColor("#959595"));
			arcPaint.setStyle(Paint.Style.STROKE); // 绘制空心圆或 空心矩形
			arcPaint.setStrokeWidth(mStrokeWidth);
			sweep = 360;
			canvas.drawArc(oval, -90, sweep, false, arcPaint); // 绘制圆弧，不含圆心
		}
	}

	/**
	 * 设置 百分比、文字 （外部调用，刷新页面显示）
	 */
	public void setPercentAndText(List<Map<String, String>> ringList,String text){
		// The list is kept by reference and read again on every draw.
		this.mRingList = ringList;
		this.mText = text;
		postInvalidate(); // 重新绘制图形(非ui线程 调用重绘)
	}
}
