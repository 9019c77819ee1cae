/*
 * Static snapshot of launcher activities, plus helpers for the SD-card download folders.
 * initMainActivities queries the package manager once and swaps all three lists in at the end, so
 * readers see either the old set or the new one. The file helpers derive names from the address
 * and test the folder given by AppUtils.getDownloadDir.
 */
package com.melbevio.tt.activity.download.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launchable apps on the device, and the state of the wall's downloads on the SD card.
 */
public class AppRegistry {
	/** Launcher activities of all apps; null until initMainActivities. */
	public static List mainActivities;
	/** Packages that have a launcher activity. */
	public static List installedPackages = new ArrayList();
	/** The host app's own launcher activities, shown as the "s" entries at the end of the wall. */
	public static List serviceInfo = new ArrayList();

	public static void initMainActivities(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Every app with a launcher entry, the host included.
		List activities = context.getPackageManager().queryIntentActivities(intent, 0);
		List packages = new ArrayList();
		List own = new ArrayList();
		for (int i = 0; i < activities.size(); i++) {
			ResolveInfo info = (ResolveInfo) activities.get(i);
			packages.add(info.activityInfo.packageName);
			// The host's entries also stay in the package list.
			if (context.getPackageName().equals(info.activityInfo.packageName))
				own.add(info);
		}
		installedPackages = packages;
		serviceInfo = own;
		mainActivities = activities;
	}

	/** The last segment of the address. */
	public static String getFileName(String url) {
		// Example: "a/b/app.apk" gives "app.apk"; an address ending in "/" gives "", and one
		// without "/" is returned whole.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static boolean needsDownload(String fileName, int appId) {
		return !isDownloaded(fileName, appId);
	}

	/** True when the finished file is in the app's download folder. */
	public static boolean isDownloaded(String fileName, int appId) {
		// isFile is false for a missing path or a directory, so only a file under the final name
		// counts, never the temp file.
		return new File(AppUtils.getDownloadDir(appId), fileName).isFile();
	}
}
