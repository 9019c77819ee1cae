/*
 * setProgress clamps the percentage and asks for a redraw. onDraw turns the progress into angles
 * and covers the part still to do with a pie sector.
 */
package com.tc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress: the part still to do (from 12 o'clock, clockwise after the done part) is
 * covered by a half transparent dark sector. Progress is a percentage, 0 to 100.
 */
public class TCCircleProgressbar extends View {

	private float progress = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rectF = new RectF();

	public TCCircleProgressbar(Context context) {
		this(context, null);
	}

	public TCCircleProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		// Alpha 127 of 255 makes the black cover about half transparent.
		paint.setAlpha(127);
	}

	public void setProgress(float percent) {
		progress = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rectF.set(0, 0, getWidth(), getHeight());
		// At 25 percent, done is 90, so the sector starts at 360 (3 o'clock) and sweeps 270
		// degrees clockwise back to 12 o'clock; at 100 the sweep is 0 and nothing is covered.
		float done = 360 * progress / 100;
		// With the center included the arc is drawn as a pie slice, and the oval fills the whole
		// view, so a view that is not square draws an ellipse.
		canvas.drawArc(rectF, 270 + done, 360 - done, true, paint);
	}
}
