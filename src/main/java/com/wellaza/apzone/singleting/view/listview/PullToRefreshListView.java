/*
 * Adds a pull-down refresh header to a ListView and drives it with four states (DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING) from touch events. The header is hidden by a
 * negative top padding equal to its measured height and revealed by shrinking that padding as the
 * finger moves. The list listens to its own scroll events to know when its first item is at the
 * top. A release past the full header height calls the refresh listener, and the header stays open
 * until onRefreshComplete collapses it.
 */
package com.wellaza.apzone.singleting.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新列表：在顶部下拉头部行，松开后刷新。
 * 设置了自己的 OnScrollListener 的使用者需把 onScroll 转发给本列表。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部下拉距离之比 */
	private static final int RATIO = 2;

	private LinearLayout headView;
	private TextView tipsTextView;
	private ProgressBar progressBar;
	/**
	 * Measured once at construction; both the hidden padding and the release threshold use it.
	 */
	private int headContentHeight;
	private int state = DONE;
	/**
	 * True while the current gesture has a recorded start y. It is set only while the first item
	 * is visible.
	 */
	private boolean isRecorded = false;
	private int startY;
	/**
	 * Kept current by onScroll and read by the touch handler to decide whether a pull may start.
	 */
	private int firstItemIndex;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public PullToRefreshListView(Context context) {
		this(context, null, true);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, true);
	}

	/**
	 * @param withHeader 是否带下拉刷新的头部行
	 */
	protected PullToRefreshListView(Context context, AttributeSet attrs, boolean withHeader) {
		super(context, attrs);
		if (withHeader) {
			initHeadView(context);
		}
		setOnScrollListener(this);
	}

	private void initHeadView(Context context) {
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		headView = new LinearLayout(context);
		headView.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		tipsTextView = new TextView(context);
		tipsTextView.setPadding(padding, padding, padding, padding);
		tipsTextView.setText("下拉刷新");
		headView.addView(progressBar);
		headView.addView(tipsTextView);
		// Unspecified measure specs give the header its natural height before it has a parent.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// A negative top padding of the full height pushes the header entirely above the list's
		// top.
		headView.setPadding(0, -headContentHeight, 0, 0);
		addHeaderView(headView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a header (as in BounceListView) or without a listener, touches go straight to
		// ListView.
		if (headView != null && refreshListener != null) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstItemIndex == 0) {
					isRecorded = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began below the top starts recording only once the first item comes
				// into view, so the header does not jump by the distance already scrolled.
				if (!isRecorded && firstItemIndex == 0) {
					isRecorded = true;
					startY = y;
				}
				if (isRecorded && state != REFRESHING) {
					// Half the finger movement reveals the header. With a 40 px header, moving 60
					// px pulls 30 (padding -10, pull state), and moving 100 px pulls 50 (padding
					// 10, release state).
					int pulled = (y - startY) / RATIO;
					if (pulled > 0) {
						setState(pulled >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						headView.setPadding(0, pulled - headContentHeight, 0, 0);
						// Holding the selection at 0 keeps the header at the top while its padding
						// changes.
						setSelection(0);
					} else if (state != DONE) {
						// Moving back to or above the start point cancels the pull and hides the
						// header again.
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a release past the threshold refreshes; a shorter pull just collapses.
				if (state == RELEASE_TO_REFRESH) {
					toRefreshing();
				} else if (state == PULL_TO_REFRESH) {
					setState(DONE);
				}
				// The next gesture must record a fresh start point.
				isRecorded = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void setState(int newState) {
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			// Zero padding shows the header at its natural height. While in this state, further
			// drags leave it untouched.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}

	/**
	 * 显示刷新中的头部并通知监听者刷新
	 */
	public void toRefreshing() {
		// Can be called from code to show the refreshing header. The listener is notified even
		// when there is no header.
		if (headView != null) {
			setState(REFRESHING);
			setSelection(0);
		}
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void onRefreshComplete() {
		// Callers must invoke this after a refresh, or the header stays open and later pulls are
		// ignored.
		if (headView != null) {
			setState(DONE);
		}
	}
}
