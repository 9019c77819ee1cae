/*
 * Stand-in for the Baidu map SDK's BMapManager (not the real SDK). The stand-in map needs no
 * engine, so init always succeeds; the manager only hands its context to MKSearch.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class BMapManager {
	private final Context context;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		Log.i("BMapManager", "stand-in map manager, key " + key);
		return true;
	}

	/** Used by the stand-in MKSearch for the device's geocoder. */
	public Context getContext() {
		return context;
	}
}
