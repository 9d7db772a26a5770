/*
 * Splits the height evenly among the entries and draws each one centred in its slot, with the
 * touched entry in orange. dispatchTouchEvent takes every touch itself: a down tints the
 * background, each move into a new slot calls the listener once with that entry, and an up or
 * cancel clears the tint and the highlight.
 */
package com.zalneno.community.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar of index letters. Touching or sliding over it reports the letter under the finger.
 * It shows "当前", "热门" and A to Z unless the caller sets its own entries.
 */
public class MyLetterListView extends View {
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private String[] letters = { "当前", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * Index of the highlighted entry, -1 for none. Resetting it on up lets the same entry be
	 * reported again on the next touch.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Replaces the entries shown. */
	public void setStringArray(String[] array) {
		letters = array;
		choose = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.length == 0) {
			return;
		}
		int width = getWidth();
		float singleHeight = getHeight() / (float) letters.length;
		paint.setAntiAlias(true);
		// The text is 70% of a slot's height and at most 45% of the width: a 560 px bar with 28
		// entries and 40 px width gives min(14, 18) = 14.
		paint.setTextSize(Math.min(singleHeight * 0.7f, width * 0.45f));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#ff6c00") : Color.parseColor("#666666"));
			float x = (width - paint.measureText(letters[i])) / 2;
			// The baseline sits half a text size below the middle of the slot.
			float y = singleHeight * i + (singleHeight + paint.getTextSize()) / 2;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The entry under the finger, by its share of the height.
		int c = letters.length == 0 ? -1 : (int) (event.getY() / getHeight() * letters.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			setBackgroundColor(Color.parseColor("#22000000"));
		}
		// Only indexes inside the array are reported. With the default entries, y 300 in a 560 px
		// bar gives (int)(300 / 560 * 28) = 15, which is "N".
		if (c != choose && c >= 0 && c < letters.length) {
			choose = c;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
			}
			invalidate();
		}
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
