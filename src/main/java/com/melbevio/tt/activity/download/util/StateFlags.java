/*
 * Keeps static Hashtable registries of the grid cells' views, keyed by download URL, so download
 * code on any thread can find the views to update. The alias fields point at the same maps, so a
 * write through either name is seen through both.
 */
package com.melbevio.tt.activity.download.util;

import android.content.Context;

import java.util.Hashtable;
import java.util.Map;

/**
 * The grid cells' views by download URL, shared by the cells, the download actions and the
 * progress messages.
 */
public class StateFlags {
	public static Map progressBars = new Hashtable();
	/** The cells' percent texts; percentViews is the same map. */
	public static Map progressTexts = new Hashtable();
	public static Map percentViews = progressTexts;
	/** The cells' name texts, hidden while a download runs; statusViews is the same map. */
	public static Map nameViews = new Hashtable();
	public static Map statusViews = nameViews;
	public static boolean active;

	/**
	 * Available only means AppUtils.getActiveNetwork returned non-null.
	 */
	public static boolean isNetworkAvailable(Context context) {
		return AppUtils.getActiveNetwork(context) != null;
	}
}
