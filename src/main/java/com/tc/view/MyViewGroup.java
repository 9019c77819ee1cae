/*
 * Each pass first measures the visible children with measureRows and then walks them with
 * placeChildren. onMeasure counts every row, getScrollViewHeight counts only maxLine rows, and
 * onLayout places the children with the same walk. Because the walk is shared, the measured height
 * and the layout always agree. When a ScrollView is set, each layout pass also queues a scroll to
 * the bottom.
 */
package com.tc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Lays its children out in rows, wrapping to a new row when one is full. Inside a ScrollView it
 * tells the height of at most maxLine rows and keeps the last row in sight.
 */
public class MyViewGroup extends ViewGroup {

	/**
	 * No row limit by default, so getScrollViewHeight then matches the full measured height.
	 */
	private int maxLine = Integer.MAX_VALUE;
	/**
	 * The width used when the real width is not known yet: before layout, or under an UNSPECIFIED
	 * width spec.
	 */
	private int screenWidth;
	/**
	 * 5 dp between chips in a row and between rows; at density 2 that is 10 pixels.
	 */
	private int gap;
	private ScrollView scrollView;

	public MyViewGroup(Context context) {
		this(context, null);
	}

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewSize(context);
	}

	public void setMaxLine(int maxLine) {
		this.maxLine = maxLine;
	}

	/**
	 * Takes the screen width (the row width until laid out) and the gap between chips.
	 */
	public void initViewSize(Context context) {
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		gap = (int) (5 * context.getResources().getDisplayMetrics().density);
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	/**
	 * Height of the first maxLine rows with padding, for the enclosing ScrollView.
	 */
	public int getScrollViewHeight() {
		// Before the first layout getWidth is 0, so the rows are worked out against the screen
		// width.
		int width = getWidth() > 0 ? getWidth() : screenWidth;
		measureRows(width);
		return placeChildren(width, false, maxLine);
	}

	private void measureRows(int width) {
		// AT_MOST keeps each child no wider than the row, while heights are not limited.
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChild(child, widthSpec, heightSpec);
			}
		}
	}

	/**
	 * Places the children row by row (only when layout is true) and returns the height of the
	 * first lines rows with padding.
	 */
	private int placeChildren(int width, boolean layout, int lines) {
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int line = 1;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A row wraps only if it already holds a child, so a child wider than the row sits
			// alone on its own row. With width 300, no padding, gap 10 and three 100-pixel
			// children, x goes 0, 110, 220, and 220 + 100 > 300 sends the third child to row 2.
			if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
				// On reaching the row limit the walk stops, so later children are neither placed
				// nor counted in the height.
				if (line == lines) {
					break;
				}
				line++;
				x = getPaddingLeft();
				y += lineHeight + gap;
				lineHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w + gap;
			lineHeight = Math.max(lineHeight, h);
		}
		// Height is the top of the last row plus that row's tallest child plus bottom padding;
		// with no visible child it is just the top and bottom padding.
		return y + lineHeight + getPaddingBottom();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED width spec gives no usable size, so the screen width sets where rows
		// wrap.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? screenWidth : MeasureSpec.getSize(widthMeasureSpec);
		measureRows(width);
		// resolveSize keeps the full-rows height within the parent's height spec.
		setMeasuredDimension(width, resolveSize(placeChildren(width, false, Integer.MAX_VALUE), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Width is taken from this layout's bounds, so rows wrap just as they did in onMeasure.
		placeChildren(r - l, true, Integer.MAX_VALUE);
		if (scrollView != null) {
			// The last row holds the input, so it is scrolled into sight.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(0, getHeight());
				}
			});
		}
	}
}
