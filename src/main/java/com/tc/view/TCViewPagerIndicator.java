/*
 * Draws a centred row of circles, one per pager page, marking the current one. setViewPager makes
 * this view the pager's page-change listener, so callers give their own listener to
 * setOnPageChangeListener and get every event forwarded. onPageSelected moves the mark and
 * redraws. onMeasure counts the pages again from the pager's adapter, so a change in page count
 * shows after requestLayout.
 */
package com.tc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.tc.R;

/**
 * A row of circles, one per page of a ViewPager, the current one marked. It listens to the pager
 * and passes every page change on to the listener set here.
 */
public class TCViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {

	/**
	 * Default 3 dp.
	 */
	private float circleRadius;
	/**
	 * Space between neighbouring circles, default 6 dp.
	 */
	private float circleGap;
	/**
	 * Null when the attribute is absent; onDraw then paints plain circles.
	 */
	private Drawable circleBackground;
	private Drawable circleSelectedBackground;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count = 0;
	private int current = 0;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener onPageChangeListener;

	public TCViewPagerIndicator(Context context) {
		this(context, null);
	}

	public TCViewPagerIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TCViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TCViewPagerIndicator, defStyle, 0);
		circleRadius = array.getDimension(R.styleable.TCViewPagerIndicator_circle_radius, 3 * density);
		circleGap = array.getDimension(R.styleable.TCViewPagerIndicator_circle_gap, 6 * density);
		circleBackground = array.getDrawable(R.styleable.TCViewPagerIndicator_circle_background);
		circleSelectedBackground = array.getDrawable(R.styleable.TCViewPagerIndicator_circle_selected_background);
		array.recycle();
	}

	/**
	 * Follows the pager from its current page; its pages are counted again at each layout.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// This replaces any listener set on the pager directly.
		viewPager.setOnPageChangeListener(this);
		// Counted here too, so the row is right even before the next measure.
		count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		current = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
		this.onPageChangeListener = onPageChangeListener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (viewPager != null && viewPager.getAdapter() != null) {
			count = viewPager.getAdapter().getCount();
		}
		// Four pages, radius 6 px and gap 12 px need 4 × 12 + 3 × 12 = 84 px plus padding;
		// resolveSize then applies the spec's limits.
		int width = (int) Math.ceil(count * 2 * circleRadius + Math.max(0, count - 1) * circleGap) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * circleRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float rowWidth = count * 2 * circleRadius + Math.max(0, count - 1) * circleGap;
		// Centred in the full width; padding is used only when measuring.
		float left = (getWidth() - rowWidth) / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// Each circle sits one diameter plus one gap right of the one before: with radius 6
			// and gap 12, circle 1 is centred at left + 30.
			float cx = left + circleRadius + i * (2 * circleRadius + circleGap);
			Drawable drawable = i == current ? circleSelectedBackground : circleBackground;
			if (drawable != null) {
				drawable.setBounds((int) (cx - circleRadius), (int) (cy - circleRadius), (int) (cx + circleRadius), (int) (cy + circleRadius));
				drawable.draw(canvas);
			} else {
				// Without pictures: white for the current page, grey for the others.
				paint.setColor(i == current ? Color.WHITE : Color.GRAY);
				canvas.drawCircle(cx, cy, circleRadius, paint);
			}
		}
	}
}
