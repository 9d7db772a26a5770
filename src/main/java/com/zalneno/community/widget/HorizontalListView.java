/*
 * Lays out one child per adapter row side by side, each at its measured width, and shifts them all
 * left by mScrollX. A GestureDetector turns drags into a clamped mScrollX and a new layout, and
 * turns confirmed taps into performItemClick on the child that was hit. A data change or a new
 * adapter drops the children and the scroll, and the next measure or layout rebuilds the rows from
 * the adapter.
 */
package com.zalneno.community.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list in one row that scrolls sideways. The adapter's rows are laid out left to right, and a tap
 * on a row goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private int mScrollX;	// how far the row is scrolled left
	private int mMaxX;		// the farthest it can scroll
	private GestureDetector mGesture;

	/**
	 * Both callbacks rebuild every row, so each change calls getView again for all rows.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		initView();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true here makes onTouchEvent return true for ACTION_DOWN, so the view
				// gets the rest of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// keeps an outer list from taking a sideways drag
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is positive when the finger moves left. With mScrollX 90, a distance
				// of 30 and mMaxX 100, the sum of 120 is clamped to 100.
				mScrollX = Math.max(0, Math.min(mMaxX, mScrollX + (int) distanceX));
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				// Hit rects are in this view's coordinates and already include the scroll, so the
				// tap point is compared to them directly. Child i is adapter row i because
				// fillChildren adds the rows in order.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregisters first, so changes in the old adapter no longer reset this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** Rebuilds the rows after a data change, scrolled back to the start. */
	private void reset() {
		mScrollX = 0;
		removeAllViewsInLayout();
		requestLayout();
	}

	/** Makes one child per adapter row. */
	private void fillChildren() {
		// A matching count counts as up to date, so a change that keeps the count depends on reset
		// having removed the children first.
		if (mAdapter == null || getChildCount() == mAdapter.getCount()) {
			return;
		}
		removeAllViewsInLayout();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// No convertView is passed, so the adapter builds each row anew. Rows without params
			// get WRAP_CONTENT width and MATCH_PARENT height.
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		fillChildren();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Rows are measured unbounded only to find the tallest. The height is that plus
			// padding, the given size under EXACTLY, and at most that size under AT_MOST.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, child.getMeasuredHeight());
		}
		height += getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int size = MeasureSpec.getSize(heightMeasureSpec);
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? size : Math.min(height, size);
		}
		// The view takes all the width it is given, or only its suggested minimum when the width
		// is unspecified.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? getSuggestedMinimumWidth()
				: MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fillChildren();
		int innerHeight = bottom - top - getPaddingTop() - getPaddingBottom();
		// With a left padding of 10 and mScrollX 40, the first row starts at x -30.
		int x = getPaddingLeft() - mScrollX;
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST));
			int w = child.getMeasuredWidth();
			child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
			x += w;
			total += w;
		}
		// 500 px of rows in an inner width of 300 gives mMaxX 200. Rows narrower than the view
		// give 0.
		mMaxX = Math.max(0, total - (right - left - getPaddingLeft() - getPaddingRight()));
		// After the data shrinks or the view widens, the old scroll can pass the new limit, so it
		// is clamped and laid out again.
		if (mScrollX > mMaxX) {
			mScrollX = mMaxX;
			requestLayout();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// rows take no touches of their own; onTouchEvent handles them all
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}
}
