/*
 * Stretches the first header view while the list is pulled down at its top, then animates it back.
 * Pull moves resize the header through its layout params and are consumed, so the list does not
 * also scroll. Lifting the finger posts a runnable that shrinks the header one frame at a time,
 * and a new touch cancels it.
 */
package com.wellaza.apzone.singleting.view.bounceview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 回弹列表：在顶部下拉时拉伸第一个头部视图（如封面），松手后头部缩回原高度
 */
public class BounceHeadListView extends BounceListView {
	/** 头部最多拉伸到原高度的倍数 */
	private static final float MAX_STRETCH = 1.5f;
	private View stretchView;
	private int originalHeight;
	/** 头部布局参数中原来的高度（可能是 WRAP_CONTENT），缩回后恢复 */
	private int originalParamsHeight;
	private float lastY;

	public BounceHeadListView(Context context) {
		this(context, null);
	}

	public BounceHeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		// Only the first header added becomes the stretchable one. BounceListView builds the
		// parent without a refresh header, so that first header is the caller's.
		if (stretchView == null) {
			stretchView = v;
		}
		super.addHeaderView(v, data, isSelectable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (stretchView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				removeCallbacks(shrinkRunnable);
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - lastY;
				lastY = ev.getY();
				// Heights are captured on the first move, after layout has given the header a real
				// size. While originalHeight stays 0, stretching is disabled.
				if (originalHeight == 0 && stretchView.getLayoutParams() != null) {
					originalHeight = stretchView.getHeight();
					originalParamsHeight = stretchView.getLayoutParams().height;
				}
				int height = stretchView.getHeight();
				boolean atTop = getFirstVisiblePosition() == 0 && stretchView.getTop() >= 0;
				// Stretching continues while the header is already stretched even if the finger
				// moves up, so pushing back shrinks the header before the list scrolls.
				if (originalHeight > 0 && atTop && (dy > 0 || height > originalHeight)) {
					int target = (int) (height + dy / 2);
					// Half the finger movement is applied, clamped between the original height and
					// 1.5 times it. For a 200 px header, a 40 px pull gives 220, and growth stops
					// at 300.
					target = Math.max(originalHeight, Math.min(target, (int) (originalHeight * MAX_STRETCH)));
					setHeadHeight(target);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (originalHeight > 0 && stretchView.getHeight() > originalHeight) {
					post(shrinkRunnable);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setHeadHeight(int height) {
		ViewGroup.LayoutParams params = stretchView.getLayoutParams();
		if (params != null) {
			params.height = height;
			stretchView.setLayoutParams(params);
		}
	}

	/** 逐帧缩回原高度 */
	private final Runnable shrinkRunnable = new Runnable() {
		@Override
		public void run() {
			int height = stretchView.getHeight();
			// Each frame removes a third of the excess, at least 1 px. Starting from 290 over 200,
			// the steps are 260, 240, 227, 218 and so on.
			int next = height - Math.max(1, (height - originalHeight) / 3);
			if (next <= originalHeight) {
				// The last step restores the saved params height, such as WRAP_CONTENT, rather
				// than a fixed pixel value.
				setHeadHeight(originalParamsHeight);
			} else {
				setHeadHeight(next);
				// 16 ms is about one frame at 60 frames per second.
				postDelayed(this, 16);
			}
		}
	};
}
