/*
 * Writes debug messages to the Android log under one tag.
 */
package com.melbevio.tt.activity.download.util;

import android.util.Log;

public class EventLogger {
	public static void log(String message) {
		Log.d("AppWall", message);
	}
}
