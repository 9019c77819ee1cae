/*
 * Static wrappers that forward analytics calls to the Flurry and TalkingData SDKs, logging any
 * exception instead of passing it to the caller. Events go to Flurry only and are also logged at
 * info level. Flurry gets session start and end, and TalkingData gets activity resume and pause.
 */
package com.tc;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

public class TCTrackAgent {

	private static final String FLURRY_TAG = "Flurry=====>";

	private static final String TALKING_DATA_TAG = "TalkingData=====>";

	public static void onEvent(String eventID) {
		try {
			Log.i(FLURRY_TAG, eventID);
			FlurryAgent.onEvent(eventID);
		} catch (Exception e) {
			Log.e(FLURRY_TAG, "onEvent", e);
		}
	}

	/**
	 * Wraps the single key/value pair in a new map and hands it to the map overload, so it is
	 * logged and sent the same way.
	 */
	public static void onEvent(String eventID, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		onEvent(eventID, map);
	}

	public static void onEvent(String eventID, Map<String, String> params) {
		try {
			// A null params map throws here inside the try block, so the error is logged and no
			// event is sent.
			Log.i(FLURRY_TAG, eventID + " , " + params.toString());
			FlurryAgent.onEvent(eventID, params);
		} catch (Exception e) {
			Log.e(FLURRY_TAG, "onEvent", e);
		}
	}

	public static void onFlurryStartSession(Context context, String key) {
		try {
			FlurryAgent.onStartSession(context, key);
		} catch (Exception e) {
			Log.e(FLURRY_TAG, "onStartSession", e);
		}
	}

	public static void onFlurryEndSession(Context context) {
		try {
			FlurryAgent.onEndSession(context);
		} catch (Exception e) {
			Log.e(FLURRY_TAG, "onEndSession", e);
		}
	}

	public static void onTalkingDataResume(Activity activity) {
		try {
			TCAgent.onResume(activity);
		} catch (Exception e) {
			Log.e(TALKING_DATA_TAG, "onResume", e);
		}
	}
	
	public static void onTalkingDataPause(Activity activity) {
		try {
			TCAgent.onPause(activity);
		} catch (Exception e) {
			Log.e(TALKING_DATA_TAG, "onPause", e);
		}
	}
}
