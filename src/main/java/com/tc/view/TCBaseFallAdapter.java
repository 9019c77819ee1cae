/*
 * setTCFallView is package-private, so only a TCFallView can bind an adapter; before that, both
 * notify calls do nothing.
 */
package com.tc.view;

import android.view.View;

/**
 * Cells of a TCFallView. notifyDataSetAdded appends the new positions, notifyDataSetChanged
 * rebuilds every column.
 */
public abstract class TCBaseFallAdapter {

	private TCFallView tcFallView;

	public abstract int getCount();

	public abstract View getView(int position);

	void setTCFallView(TCFallView tcFallView) {
		this.tcFallView = tcFallView;
	}

	public void notifyDataSetAdded() {
		if (tcFallView != null) {
			tcFallView.onDataSetAdded();
		}
	}

	public void notifyDataSetChanged() {
		if (tcFallView != null) {
			tcFallView.onDataSetChanged();
		}
	}
}
