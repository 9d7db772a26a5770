/*
 * Reads each touch in dispatchTouchEvent and then passes it on unchanged, so children still get
 * it; mDownY, mPull and mBusy carry the gesture from call to call. While mBusy is set no new pull
 * is tracked, and the offset stays where the release left it until refreshFinish or loadmoreFinish
 * clears the flag.
 */
package com.zalneno.community.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Holds a Pullable view: pulled down past REFRESH_DP while the view allows it, it asks its listener
 * to refresh; pulled up likewise to load more. The content follows the finger by half the pull and
 * springs back when the listener says it has finished.
 */
public class PullToRefreshLayout extends RelativeLayout {

	/** 刷新或加载所需的拉动距离(dp) */
	private static final int REFRESH_DP = 60;

	private OnRefreshListener mListener;
	private float mDownY;
	private float mPull;
	/**
	 * True from a release that starts a refresh or load until a finish call; it keeps a second one
	 * from starting meanwhile.
	 */
	private boolean mBusy;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			Pullable pullable = pullable();
			float dy = ev.getY() - mDownY;
			if (!mBusy && pullable != null
					&& ((dy > 0 && pullable.canPullDown()) || (dy < 0 && pullable.canPullUp()))) {
				// Halving gives the drag its resistance: a 200 px drag moves the content 100 px.
				mPull = dy / 2;
				setContentOffset(mPull);
			} else if (!mBusy) {
				mPull = 0;
				setContentOffset(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// REFRESH_DP converted to pixels: at density 3, 60 dp is 180 px, so the finger must
			// travel 360 px.
			float limit = REFRESH_DP * getResources().getDisplayMetrics().density;
			if (!mBusy && mListener != null && Math.abs(mPull) >= limit) {
				mBusy = true;
				// The sign of the pull picks the action: positive (downward) refreshes, negative
				// loads more.
				if (mPull > 0) {
					mListener.onRefresh(this);
				} else {
					mListener.onLoadMore(this);
				}
			} else if (!mBusy) {
				setContentOffset(0);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 刷新结束 */
	public void refreshFinish(int refreshResult) {
		mBusy = false;
		setContentOffset(0);
	}

	/** 加载结束 */
	public void loadmoreFinish(int refreshResult) {
		mBusy = false;
		setContentOffset(0);
	}

	private Pullable pullable() {
		// Only the first Pullable child decides whether a pull may start; with none, no pull is
		// tracked.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				return (Pullable) getChildAt(i);
			}
		}
		return null;
	}

	private void setContentOffset(float offset) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setTranslationY(offset);
		}
	}

	/**
	 * 刷新和加载更多的监听
	 */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
