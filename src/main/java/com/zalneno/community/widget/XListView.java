/*
 * Adds a zero-height header of two texts as the first row and a footer text as the last row.
 * onTouchEvent grows the header by half of each downward drag while the list is at its top. On
 * release it either holds the header at the refresh height and calls onRefresh, or collapses it.
 * The footer calls onLoadMore when tapped, or on release after an upward drag while the end of the
 * list is shown. A second refresh or load does not start until the caller ends the current one
 * with stopRefresh or stopLoadMore.
 */
package com.zalneno.community.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down past its header and loads more from its footer (a tap, or
 * a pull up at its end). The header is the list's first row, so item positions start at one.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉多少(dp)后松开即刷新 */
	private static final int PULL_REFRESH_DP = 60;

	private IXListViewListener mListener;
	/**
	 * The caller's scroll listener. The list keeps itself as the real listener and passes each
	 * callback on to this one.
	 */
	private OnScrollListener mScrollListener;
	private LinearLayout mHeader;
	private TextView mHeaderText;
	private TextView mHeaderTime;
	private TextView mFooter;
	/**
	 * -1 means no last Y is known, so the first move after a release measures from its own
	 * position.
	 */
	private float mLastY = -1;
	/**
	 * Upward finger travel since the last down, in pixels. A positive value means the finger moved
	 * up.
	 */
	private float mPulledUp;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private boolean mFooterAdded;
	private boolean mAtEnd;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Calls the superclass method directly, because the override below only stores the
		// caller's listener.
		super.setOnScrollListener(this);
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderText = new TextView(context);
		mHeaderTime = new TextView(context);
		mHeader.addView(mHeaderText);
		mHeader.addView(mHeaderTime);
		// Height 0 hides the header until a pull. setHeaderHeight changes this same params object.
		mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeader);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, dp(12), 0, dp(12));
		mFooter.setText("查看更多");
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the adapter, so it stays the last row.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooter);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			// Clearing the flag lets a later enable start a load at once.
			mPullLoading = false;
		}
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooter.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 列表上下两端的底色, 如 "#efeff4" */
	public void setBigLlBg(String color) {
		mHeader.setBackgroundColor(Color.parseColor(color));
		mFooter.setBackgroundColor(Color.parseColor(color));
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulledUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// Raw Y is measured on the screen, so the delta stays correct while the list moves
			// under the finger.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			mPulledUp -= deltaY;
			// The header follows the finger only at the top of the list. Once the header is open,
			// an upward move shrinks it as well.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderHeight > 0 || deltaY > 0)) {
				// Half the finger travel, so a 120 px pull opens the header by 60 px.
				setHeaderHeight((int) (mHeaderHeight + deltaY / 2));
				// At density 2, the threshold is 120 px of header, which takes 240 px of drag.
				mHeaderText.setText(mHeaderHeight >= dp(PULL_REFRESH_DP) ? "松开刷新" : "下拉刷新");
			}
			break;
		default:
			// Up, cancel and every action other than down and move end the gesture here.
			mLastY = -1;
			if (mHeaderHeight >= dp(PULL_REFRESH_DP) && mEnablePullRefresh && !mPullRefreshing) {
				mPullRefreshing = true;
				// Snaps to the refresh height however far the header was pulled.
				setHeaderHeight(dp(PULL_REFRESH_DP));
				mHeaderText.setText("正在刷新...");
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			// An upward drag of more than 30 dp at the end starts a load. startLoadMore ignores it
			// while a load is running or loading is turned off.
			if (mAtEnd && mPulledUp > dp(PULL_REFRESH_DP) / 2) {
				startLoadMore();
			}
			break;
		}
		// Every event also reaches ListView, so the list keeps scrolling as usual.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooter.setText("正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private void setHeaderHeight(int height) {
		// Negative heights from an upward drag stop at 0.
		mHeaderHeight = Math.max(0, height);
		mHeader.getLayoutParams().height = mHeaderHeight;
		mHeader.requestLayout();
	}

	private int dp(int dp) {
		// dp(60) at density 2.0 is 120 px. The cast drops any fraction, so 60 dp at density 1.5 is
		// 90 px.
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Pulled up at the end: the footer is on screen.
		mAtEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 下拉刷新和加载更多的监听
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
