/*
 * Rounds the pressed-row highlight to match the row's place in the list. On each touch-down over a
 * row, it builds a new selector before the list handles the touch, so the highlight drawn for that
 * press already has the right corners.
 */
package com.wellaza.apzone.singleting.view.setting;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 设置页的圆角列表：按下的行按其位置（首行、末行、唯一一行、中间行）显示对应圆角的选中背景
 */
public class CornerListView extends ListView {
	private static final int PRESSED_COLOR = 0xFFDDDDDD;
	private float radius;

	public CornerListView(Context context) {
		this(context, null);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is 8 dp in pixels; at a density of 2.0 it gives 16 px.
		radius = 8 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// A touch that lands outside every row keeps whatever selector was set before.
			if (position != INVALID_POSITION) {
				boolean first = position == 0;
				// The adapter's count includes any header and footer rows. A list with one row is
				// both first and last, so all four corners are rounded; a middle row gets square
				// corners.
				boolean last = position == getAdapter().getCount() - 1;
				float top = first ? radius : 0;
				float bottom = last ? radius : 0;
				GradientDrawable selector = new GradientDrawable();
				selector.setColor(PRESSED_COLOR);
				// The pairs run top-left, top-right, bottom-right, bottom-left, each as an x
				// radius then a y radius.
				selector.setCornerRadii(new float[] { top, top, top, top, bottom, bottom, bottom, bottom });
				setSelector(selector);
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
