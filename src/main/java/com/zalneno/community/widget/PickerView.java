package com.zalneno.community.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of strings scrolled up and down by touch; the middle row is the selection. The listener
 * hears of a new selection when the finger is lifted.
 */
public class PickerView extends View {

	/** rows shown at once */
	private static final int SHOW_ROWS = 5;

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private Paint mPaint;
	private float mTextSize;
	private float mRowHeight;
	/** offset of the rows from their resting place while dragging */
	private float mMoveLen;
	private float mLastDownY;
	private int mDownSelected;
	private onSelectListener mSelectListener;

	public PickerView(Context context) {
		super(context);
		init(context);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().scaledDensity;
		mTextSize = 18 * density;
		mRowHeight = mTextSize * 2;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public interface onSelectListener {
		void onSelect(String text);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/**
	 * Shows datas with selected in the middle; a null or absent selected selects the first row.
	 */
	public void setData(List<String> datas, String selected) {
		mDataList = datas == null ? new ArrayList<String>() : new ArrayList<String>(datas);
		int index = selected == null ? -1 : mDataList.indexOf(selected);
		mCurrentSelected = index < 0 ? 0 : index;
		mMoveLen = 0;
		invalidate();
	}

	/** The selected string, "" when there is no data. */
	public String getSelectStr() {
		if (mDataList.isEmpty()) {
			return "";
		}
		return mDataList.get(mCurrentSelected);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(getSuggestedMinimumWidth() + (int) (mTextSize * 4), widthMeasureSpec);
		int height = resolveSize((int) (mRowHeight * SHOW_ROWS), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		int half = SHOW_ROWS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentSelected + i;
			if (index < 0 || index >= mDataList.size()) {
				continue;
			}
			float y = centerY + i * mRowHeight + mMoveLen;
			// rows shrink and fade with their distance from the middle
			float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (mRowHeight * (half + 1)));
			mPaint.setTextSize(mTextSize * (0.6f + 0.4f * scale));
			mPaint.setColor(i == 0 ? Color.parseColor("#333333") : Color.parseColor("#999999"));
			mPaint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			float baseline = y - (fm.ascent + fm.descent) / 2f;
			String text = mDataList.get(index);
			canvas.drawText(text == null ? "" : text, x, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = event.getY();
			mDownSelected = mCurrentSelected;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// a drag past half a row moves the selection by one
			while (mMoveLen > mRowHeight / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= mRowHeight;
			}
			while (mMoveLen < -mRowHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += mRowHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMoveLen = 0;
			invalidate();
			if (mCurrentSelected != mDownSelected && mSelectListener != null && !mDataList.isEmpty()) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			break;
		default:
			break;
		}
		return true;
	}
}
