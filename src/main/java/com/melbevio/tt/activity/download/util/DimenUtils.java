/*
 * Converts dp to whole pixels, rounded: 3 dp at density 1.5 gives 5.
 */
package com.melbevio.tt.activity.download.util;

import android.content.Context;

public class DimenUtils {
	public static int dpToPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
	}
}
