/*
 * Turns an icon file into a drawable and falls back to the platform's default app icon, so a
 * caller always gets something to show.
 */
package com.melbevio.tt.activity.download.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class IconLoader {
	/** The icon file as a drawable, or the default app icon when it cannot be read. */
	public static Drawable loadDrawable(Context context, String path) {
		// Null for a missing or undecodable file, which selects the fallback.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			return context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
