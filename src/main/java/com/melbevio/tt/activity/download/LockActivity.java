/*
 * Hosts the app wall. onCreate binds the download database to the application context, refreshes
 * the launcher-activity lists, registers this screen and its list view with ActivityRegistry,
 * starts LockService and posts the list load. onResume registers both again, so handler messages
 * reach whichever wall screen is in front.
 */
package com.melbevio.tt.activity.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melbevio.tt.activity.download.task.DownloadDatabase;
import com.melbevio.tt.activity.download.util.AppRegistry;
import com.melbevio.tt.activity.download.util.Constants;
import com.melbevio.tt.activity.ui.ActivityRegistry;
import com.melbevio.tt.activity.ui.AppListView;

/**
 * The app wall screen: an AppListView with the promotion server's apps. Opening it also starts
 * LockService for the ad/update check.
 */
public class LockActivity extends Activity {
	private AppListView listView;

	/** Reloads the wall when it is the given screen, else opens it. */
	public static void showLockScreen(Activity activity) {
		// A running wall reloads in place instead of stacking a second copy; a null activity does
		// nothing.
		if (activity instanceof LockActivity)
			((LockActivity) activity).loadApps();
		else if (activity != null)
			activity.startActivity(new Intent(activity, LockActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DownloadDatabase.setContext(getApplicationContext());
		// Must run before loadApps, because AppTask appends the host's own entries from the lists
		// filled here.
		AppRegistry.initMainActivities(this);
		ActivityRegistry.setCurrentActivity(this);
		listView = new AppListView(this);
		ActivityRegistry.setListView(listView);
		setContentView(listView);
		startService(new Intent(this, LockService.class));
		loadApps();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityRegistry.setCurrentActivity(this);
		ActivityRegistry.setListView(listView);
	}

	/** Shows the spinner and loads the list (MessageHandler 6 runs AppTask). */
	void loadApps() {
		listView.showLoading();
		// The address travels as the message's object. The handler starts the load, so the spinner
		// shown above stays until AppTask calls showContent.
		ActivityRegistry.handler.sendMessage(ActivityRegistry.handler.obtainMessage(6,
				new String[] { Constants.APP_LIST_URL }));
	}
}
