/*
 * Plain GridView subclass that AppListView uses as its four-column app grid.
 */
package com.melbevio.tt.activity.ui;

import android.content.Context;
import android.widget.GridView;

public class AppGridView extends GridView {
	public AppGridView(Context context) {
		super(context);
	}
}
