/*
 * A list that can be dragged past its ends by up to 100 dp, built on PullToRefreshListView with
 * the refresh header turned off.
 */
package com.wellaza.apzone.singleting.view.bounceview;

import android.content.Context;
import android.util.AttributeSet;

import com.wellaza.apzone.singleting.view.listview.PullToRefreshListView;

/**
 * 可越界拉动后回弹的列表（不带下拉刷新头部）
 */
public class BounceListView extends PullToRefreshListView {
	/** 最大越界距离，单位 dp */
	private static final int MAX_Y_OVERSCROLL_DISTANCE = 100;
	private int maxYOverscrollDistance;

	public BounceListView(Context context) {
		this(context, null);
	}

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs, false);
		// The dp limit is converted to pixels once; at density 2.0 it is 200 px.
		maxYOverscrollDistance = (int) (MAX_Y_OVERSCROLL_DISTANCE * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Only the vertical over-scroll limit is replaced; the horizontal limit and all other
		// arguments pass through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				maxYOverscrollDistance, isTouchEvent);
	}
}
