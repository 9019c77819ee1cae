/*
 * Image view that shows a default image with a turning grey arc on top while a URL loads.
 * setImageURL sets loading, shows the default image and passes the caller's listener on wrapped,
 * so loading is cleared before the caller hears the result. While loading, onDraw posts a redraw
 * every 50 ms; the arc stops at the first draw after loading ends.
 */
package com.tc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.tc.R;
import com.tc.TCStatusListener;

/**
 * TCImageView that shows its default image and a turning arc until the picture of the URL is in.
 */
public class TCProgressbarImageView extends TCImageView {

	/**
	 * 0 means no default image; setImageURL then clears the picture instead.
	 */
	private int defaultImageResId = 0;
	private boolean loading = false;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF arcRectF = new RectF();

	public TCProgressbarImageView(Context context) {
		this(context, null);
	}

	public TCProgressbarImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TCProgressbarImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TCProgressbarImageView, defStyle, 0);
		// The corner radius is set only when the attribute is present.
		if (array.hasValue(R.styleable.TCProgressbarImageView_mCornerRadius)) {
			setCornerRadius(array.getDimension(R.styleable.TCProgressbarImageView_mCornerRadius, 0));
		}
		int resId = array.getResourceId(R.styleable.TCProgressbarImageView_defaultImage, 0);
		array.recycle();
		if (resId != 0) {
			setDefaultImageResource(resId);
		}
	}

	/**
	 * Shown now and again whenever a new URL is being loaded.
	 */
	public void setDefaultImageResource(int resId) {
		defaultImageResId = resId;
		setImageResource(resId);
	}

	@Override
	public void setImageURL(String imageUrl, final TCStatusListener onImageLoadedListener) {
		loading = true;
		if (defaultImageResId != 0) {
			// Replaces the former picture so it does not show while the new URL loads.
			setImageResource(defaultImageResId);
		} else {
			setImageDrawable(null);
		}
		invalidate();
		// A cached picture comes back at once, inside this call.
		super.setImageURL(imageUrl, new TCStatusListener() {
			@Override
			public void onTCStatus(boolean isSucceed, Object payload) {
				// Cleared on failure as well as on success.
				loading = false;
				invalidate();
				if (onImageLoadedListener != null) {
					onImageLoadedListener.onTCStatus(isSucceed, payload);
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (loading) {
			// A sixth of the shorter side but at most 16 dp: a 120 × 90 view at density 2 gets
			// min(15, 32) = 15.
			float radius = Math.min(Math.min(getWidth(), getHeight()) / 6f, 16 * getResources().getDisplayMetrics().density);
			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			arcRectF.set(cx - radius, cy - radius, cx + radius, cy + radius);
			// The start angle moves one degree every 3 ms, one turn in about 1.08 s; the arc spans
			// 90 degrees.
			canvas.drawArc(arcRectF, SystemClock.uptimeMillis() / 3 % 360, 90, false, paint);
			postInvalidateDelayed(50);
		}
	}
}
