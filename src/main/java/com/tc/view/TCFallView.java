/*
 * Lays adapter cells out in side-by-side vertical columns inside a scroll view, with an optional
 * footer below them. setWeight builds the columns and setAdapter links the adapter; both end in
 * onDataSetChanged, which empties every column, zeroes the heights and places all positions again
 * through onDataSetAdded. onDataSetAdded places only the positions from shownCount up, so
 * appending to the adapter adds cells without rebuilding. columnHeights and shownCount are shared
 * by these methods. No cell is placed until setWeight has created at least one column.
 */
package com.tc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Waterfall of weighted columns above a footer. Each cell from the TCBaseFallAdapter goes to the
 * column that is shortest so far.
 */
public class TCFallView extends TCScrollView {

	private LinearLayout contentLayout;
	private LinearLayout columnsLayout;
	private LinearLayout[] columns = new LinearLayout[0];
	private int[] weights;
	/**
	 * Running sum of the measured heights of the cells in each column, index for index with
	 * columns; it is recreated whenever the columns are emptied.
	 */
	private int[] columnHeights = new int[0];
	private View footer;
	/** Adapter positions already placed in the columns. */
	private int shownCount;
	private TCBaseFallAdapter adapter;
	private OnTCFallItemClickListener onTCFallItemClickListener;

	public TCFallView(Context context) {
		this(context, null);
	}

	public TCFallView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TCFallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The one child of the ScrollView: columns, then the footer.
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		columnsLayout = new LinearLayout(context);
		columnsLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.addView(columnsLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * One column per weight; widths share the view in proportion. The footer goes below them.
	 */
	public void setWeight(int[] weights, View footer) {
		this.weights = weights;
		columnsLayout.removeAllViews();
		columns = new LinearLayout[weights.length];
		for (int i = 0; i < weights.length; i++) {
			columns[i] = new LinearLayout(getContext());
			columns[i].setOrientation(LinearLayout.VERTICAL);
			// Width 0 with a weight makes LinearLayout share the width by weight, e.g. weights {1,
			// 2} give one third and two thirds.
			columnsLayout.addView(columns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weights[i]));
		}
		// The former footer is taken out first so only one footer stays, and the new one is added
		// after columnsLayout so it sits below the columns.
		if (this.footer != null) {
			contentLayout.removeView(this.footer);
		}
		this.footer = footer;
		if (footer != null) {
			contentLayout.addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// New columns hold no cells, so every position has to be placed again.
		onDataSetChanged();
	}

	public void setOnTCFallItemClickListener(OnTCFallItemClickListener onTCFallItemClickListener) {
		this.onTCFallItemClickListener = onTCFallItemClickListener;
	}

	/**
	 * Shows the adapter's cells; the former adapter no longer reaches this view.
	 */
	public void setAdapter(TCBaseFallAdapter adapter) {
		// The former adapter is detached so its later changes stop reaching this view.
		if (this.adapter != null) {
			this.adapter.setTCFallView(null);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.setTCFallView(this);
		}
		onDataSetChanged();
	}

	void onDataSetChanged() {
		for (LinearLayout column : columns) {
			column.removeAllViews();
		}
		columnHeights = new int[columns.length];
		shownCount = 0;
		// With shownCount at 0, this places every position from 0, calling getView again for each.
		onDataSetAdded();
	}

	void onDataSetAdded() {
		if (adapter == null || columns.length == 0) {
			return;
		}
		int count = adapter.getCount();
		// Fewer cells than shown means the data was cleared: start again.
		if (count < shownCount) {
			onDataSetChanged();
			return;
		}
		// Only positions not yet placed: with 10 shown and 14 in the adapter, positions 10 to 13
		// are added.
		for (; shownCount < count; shownCount++) {
			addCell(shownCount);
		}
	}

	private void addCell(final int position) {
		View cell = adapter.getView(position);
		// The listener captures the position the cell was placed at.
		cell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onTCFallItemClickListener != null) {
					onTCFallItemClickListener.onTCFallItemClick(position);
				}
			}
		});
		// Strict less-than keeps ties on the lower index: heights {300, 200, 200} pick column 1.
		int column = 0;
		for (int i = 1; i < columns.length; i++) {
			if (columnHeights[i] < columnHeights[column]) {
				column = i;
			}
		}
		columns[column].addView(cell);
		// Measured now at the column's width, since the layout pass comes later.
		cell.measure(MeasureSpec.makeMeasureSpec(getColumnWidth(column), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		columnHeights[column] += cell.getMeasuredHeight();
	}

	private int getColumnWidth(int column) {
		// Before the first layout getWidth() is 0, so the screen width stands in.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		width -= getPaddingLeft() + getPaddingRight();
		int sum = 0;
		for (int weight : weights) {
			sum += weight;
		}
		// Integer division rounds down: width 1000 with weights {1, 2} gives column 1 a width of
		// 2000 / 3 = 666.
		return width * weights[column] / sum;
	}
}
