/*
 * Draws a horizontal progress bar: the cover image fills the whole view as the track, and the done
 * part is drawn over its left share. Attributes choose the drawables, with library drawables as
 * defaults. start, pause and setProgress only change started or progress and invalidate; onDraw
 * chooses what to draw from them. When the progress drawable is an AnimationDrawable, onDraw picks
 * the frame from the clock and posts its own next redraw, so the animation runs only while started
 * with progress above zero.
 */
package com.tc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.tc.R;

/**
 * Horizontal bar: the cover image as the track, the done part (a percentage) drawn with the
 * progress animation or image while started and with the pause image while paused.
 */
public class TCProgressBar extends View {

	private boolean isAnimation;
	private Drawable progressAnimation;
	private Drawable progressImage;
	private Drawable coverImage;
	private Drawable pauseImage;
	/**
	 * Percent from 0 to 100; setProgress keeps it in that range.
	 */
	private long progress = 0;
	private boolean started = false;

	public TCProgressBar(Context context) {
		this(context, null);
	}

	public TCProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TCProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TCProgressBar, defStyle, 0);
		isAnimation = array.getBoolean(R.styleable.TCProgressBar_is_animation, true);
		progressAnimation = getDrawable(array, R.styleable.TCProgressBar_proresss_animation, R.drawable.tc_progress_animation);
		progressImage = getDrawable(array, R.styleable.TCProgressBar_proresss_image, R.drawable.tc_no_anim_progress_image);
		// The default cover depends on isAnimation, so isAnimation must be read first.
		coverImage = getDrawable(array, R.styleable.TCProgressBar_cover_image,
				isAnimation ? R.drawable.tc_progress_cover_image : R.drawable.tc_no_anim_progress_cover_image);
		pauseImage = getDrawable(array, R.styleable.TCProgressBar_pause_image, R.drawable.tc_progress_pause_image);
		array.recycle();
	}

	private Drawable getDrawable(TypedArray array, int index, int defaultResId) {
		Drawable drawable = array.getDrawable(index);
		// Falls back to the default resource when the attribute is not set.
		return drawable != null ? drawable : getResources().getDrawable(defaultResId);
	}

	/**
	 * Shows the running look; calling it again while started changes nothing.
	 */
	public void start() {
		if (!started) {
			started = true;
			invalidate();
		}
	}

	public void pause() {
		started = false;
		invalidate();
	}

	/**
	 * @param percent 0 to 100
	 */
	public void setProgress(long percent) {
		// Clamps, e.g. 150 becomes 100 and -5 becomes 0.
		progress = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An exact height is used as given; otherwise the cover's intrinsic height, but at least
		// the suggested minimum.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
				: Math.max(coverImage.getIntrinsicHeight(), getSuggestedMinimumHeight());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		coverImage.setBounds(0, 0, getWidth(), getHeight());
		coverImage.draw(canvas);
		// Computed as a long before the cast: width 300 at 40 percent gives 120 px. At 0 percent
		// only the cover is drawn.
		int doneWidth = (int) (getWidth() * progress / 100);
		if (doneWidth <= 0) {
			return;
		}
		Drawable done;
		if (!started) {
			done = pauseImage;
		} else if (isAnimation && progressAnimation instanceof AnimationDrawable && ((AnimationDrawable) progressAnimation).getNumberOfFrames() > 0) {
			// Steps through the frames by the clock and draws again when the next one is due.
			AnimationDrawable animation = (AnimationDrawable) progressAnimation;
			// The first frame's duration paces every frame, at least 16 ms. With 100 ms and 4
			// frames, uptime 1350 ms shows frame 13 % 4 = 1.
			int frameTime = Math.max(animation.getDuration(0), 16);
			done = animation.getFrame((int) (SystemClock.uptimeMillis() / frameTime % animation.getNumberOfFrames()));
			// The loop continues only while this branch runs; after pause no further redraw is
			// posted.
			postInvalidateDelayed(frameTime);
		} else {
			// A still drawable, or an AnimationDrawable with no frames, is drawn as it is.
			done = isAnimation ? progressAnimation : progressImage;
		}
		done.setBounds(0, 0, doneWidth, getHeight());
		done.draw(canvas);
	}
}
