/*
 * Draws a two-state toggle from three bitmaps (on background, off background and slider) plus an
 * optional label for each state. Nothing is drawn until setImageResource has supplied the images.
 * The view sizes itself to the on background, and each completed touch flips the state, redraws
 * and reports the new state to the listener.
 */
package com.wellaza.apzone.singleting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：画出开/关背景和滑块，点击切换状态并通知监听者
 */
public class SlipSwitch extends View {
	private Bitmap switchOnBkg;
	private Bitmap switchOffBkg;
	private Bitmap slipBtn;
	/** 开、关两种状态下显示的文字 */
	private String[] strs;
	private boolean isSwitchOn = false;
	private OnSwitchListener onSwitchListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnSwitchListener {
		public void onSwitched(boolean isSwitchOn);
	}

	public SlipSwitch(Context context) {
		this(context, null);
	}

	public SlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		// Sets the text size to 12 scaled pixels, so the label follows the user's font-size
		// setting.
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param switchOnBkg 打开时的背景
	 * @param switchOffBkg 关闭时的背景
	 * @param slipBtn 滑块
	 */
	public void setImageResource(int switchOnBkg, int switchOffBkg, int slipBtn) {
		this.switchOnBkg = BitmapFactory.decodeResource(getResources(), switchOnBkg);
		this.switchOffBkg = BitmapFactory.decodeResource(getResources(), switchOffBkg);
		this.slipBtn = BitmapFactory.decodeResource(getResources(), slipBtn);
		// requestLayout is needed because the measured size comes from the new on-background
		// bitmap.
		requestLayout();
		invalidate();
	}

	/**
	 * @param strs 开、关状态的文字，如 {"开", "关"}
	 */
	public void setStr(String[] strs) {
		this.strs = strs;
		invalidate();
	}

	/**
	 * Changes the state without notifying the listener, unlike a touch.
	 */
	public void setSwitchState(boolean switchState) {
		isSwitchOn = switchState;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (switchOnBkg != null) {
			// resolveSize keeps the bitmap size unless the parent's spec forces a smaller or exact
			// size.
			setMeasuredDimension(resolveSize(switchOnBkg.getWidth(), widthMeasureSpec),
					resolveSize(switchOnBkg.getHeight(), heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bkg = isSwitchOn ? switchOnBkg : switchOffBkg;
		if (bkg == null || slipBtn == null) {
			return;
		}
		canvas.drawBitmap(bkg, 0, 0, paint);
		// 打开时滑块在右、文字在左；关闭时滑块在左、文字在右
		float slipLeft = isSwitchOn ? bkg.getWidth() - slipBtn.getWidth() : 0;
		// With a 100 px background and a 40 px slider, the slider sits at x 60 when on and at x 0
		// when off, centred vertically.
		canvas.drawBitmap(slipBtn, slipLeft, (bkg.getHeight() - slipBtn.getHeight()) / 2f, paint);
		if (strs != null && strs.length >= 2) {
			// The label is centred in the space beside the slider. For the sizes above, that is x
			// 30 when on and 40 + 30 = 70 when off.
			float textCenter = isSwitchOn ? (bkg.getWidth() - slipBtn.getWidth()) / 2f
					: slipBtn.getWidth() + (bkg.getWidth() - slipBtn.getWidth()) / 2f;
			// ascent is negative, so this baseline puts the middle of the text at half the
			// background height.
			float baseline = (bkg.getHeight() - paint.ascent() - paint.descent()) / 2f;
			// strs[0] is the on label and strs[1] the off label; fewer than two entries draws no
			// text.
			canvas.drawText(isSwitchOn ? strs[0] : strs[1], textCenter, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down event is what lets this view receive the matching up event.
			return true;
		case MotionEvent.ACTION_UP:
			// Any up event toggles, even after the finger has moved off the view.
			return performClick();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		// The superclass call plays the click sound and fires any OnClickListener before the state
		// flips.
		super.performClick();
		isSwitchOn = !isSwitchOn;
		invalidate();
		if (onSwitchListener != null) {
			onSwitchListener.onSwitched(isSwitchOn);
		}
		return true;
	}
}
