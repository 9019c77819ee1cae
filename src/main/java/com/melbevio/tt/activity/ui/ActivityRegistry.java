/*
 * Holds the current activity, the list panel and one shared MessageHandler in static fields, so
 * that messages handled anywhere in the process can reach the screen.
 */
package com.melbevio.tt.activity.ui;

import android.app.Activity;
import android.os.Handler;

public class ActivityRegistry {

	static Activity currentActivity = null;
	static AppListView listView = null;
		
	public static Handler handler = new MessageHandler();

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity currentActivity) {
		ActivityRegistry.currentActivity = currentActivity;
	}

	public static void setListView(AppListView panel) {
		listView = panel;
	}
}
