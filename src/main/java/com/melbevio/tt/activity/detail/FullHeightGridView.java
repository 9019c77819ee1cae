package com.melbevio.tt.activity.detail;

import android.content.Context;
import android.widget.GridView;

public class FullHeightGridView extends GridView {

	public FullHeightGridView(Context context) {
		super(context);
	}

	// Measures with a very large AT_MOST height so all rows are laid out at once.
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureSpec =
         MeasureSpec.makeMeasureSpec(0x1fffffff, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, measureSpec);
	}
}
