/*
 * Dispatches each start request by its intent. With a URL extra it posts a downloading
 * notification and queues that download through DownloadActions; otherwise it runs UpdateChecker's
 * check. It offers no binding and asks not to be restarted after being killed.
 */
package com.melbevio.tt.activity.download;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melbevio.tt.activity.download.task.DownloadActions;
import com.melbevio.tt.activity.download.task.DownloadDatabase;
import com.melbevio.tt.activity.download.util.Constants;
import com.melbevio.tt.activity.download3.UpdateChecker;

/**
 * Hosts the app wall's downloads: an intent with a URL (DownloadActions.startDownload) starts
 * that download, a plain one (the wall opening) runs the ad/update check.
 */
public class LockService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Downloads started here may write records before any wall screen has set the database
		// context.
		DownloadDatabase.setContext(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is handled like a plain start and runs the check.
		String url = intent == null ? null : intent.getStringExtra(Constants.EXTRA_URL);
		if (url == null) {
			UpdateChecker.getInstance().checkAndDownload(this, false);
		} else {
			// A missing app id gives 0, and the mode falls back to 1 when its extra is absent.
			int appId = intent.getIntExtra(Constants.KEY_APP_ID, 0);
			String appName = intent.getStringExtra(Constants.KEY_APP_NAME);
			NetworkUtils.showDownloadNotification(this, android.R.drawable.stat_sys_download,
					Constants.NOTIFY_DOWNLOADING, appId, Notification.FLAG_AUTO_CANCEL, new Intent(),
					appName == null ? "" : appName, 0);
			DownloadActions.queueDownload(url, this, intent.getIntExtra(Constants.EXTRA_MODE, 1),
					appName, appId, intent.getStringExtra(Constants.EXTRA_PACKAGE_NAME));
		}
		return START_NOT_STICKY;
	}
}
