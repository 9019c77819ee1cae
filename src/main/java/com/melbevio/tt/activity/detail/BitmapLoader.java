/*
 * Decodes a page image in two passes: a bounds-only pass reads its size, a doubling loop picks the
 * sample size, and a second pass decodes the pixels; loadNextPage shares the same path.
 */
package com.melbevio.tt.activity.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.melbevio.tt.activity.download3.util.BitmapDrawables;

/**
 * Decodes the ad's page images, halved until they fit the screen. A missing or unreadable file
 * gives the placeholder picture, so the caller always gets a bitmap.
 */
class BitmapLoader {

	static Bitmap loadPage(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		options.inSampleSize = 1;
		// Example: a 2000x1200 image on a 720x1280 screen gives 2000 > 720, then 1000 > 720, then
		// 500 fits, so inSampleSize ends at 4. For a missing file the bounds are -1, the loop ends
		// at 1, and the second decode returns null, which gives the placeholder.
		while (options.outWidth / options.inSampleSize > metrics.widthPixels
				|| options.outHeight / options.inSampleSize > metrics.heightPixels) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap != null ? bitmap : BitmapDrawables.getBitmap(context, 10);
	}

	/** The page shown under the curl; decoded the same way. */
	static Bitmap loadNextPage(Context context, String path) {
		return loadPage(context, path);
	}
}
