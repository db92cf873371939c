/*
 * A SeekBar whose dragging can be switched off with setCanSeek; while it is off, a touch that
 * begins on the bar is refused, so no new drag can start.
 */
package com.wellaza.apzone.singleting.view.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 可禁止拖动的进度条：缓冲或准备播放时不接受拖动
 */
public class MySeekBar extends SeekBar {
	/**
	 * This is checked only when a gesture begins, so clearing it in the middle of a drag lets that
	 * drag run to its end.
	 */
	private boolean canSeek = true;

	public MySeekBar(Context context) {
		super(context);
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCanSeek(boolean canSeek) {
		this.canSeek = canSeek;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 禁止拖动时不接收新的触摸；已开始的拖动照常结束
		if (!canSeek && event.getAction() == MotionEvent.ACTION_DOWN) {
			// If the view does not consume the down event, it receives none of that gesture's
			// later events.
			return false;
		}
		return super.onTouchEvent(event);
	}
}
