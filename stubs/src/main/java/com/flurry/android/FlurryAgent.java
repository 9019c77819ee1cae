/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent (not the real SDK): it sends nothing and
 * only logs.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	/**
	 * apiKey is ignored here; real Flurry uses it to identify the app.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "onStartSession " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "onEndSession " + context.getClass().getSimpleName());
	}

	public static void onEvent(String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, "onEvent " + eventId + " " + parameters);
	}
}
