/*
 * Handles the user-facing download flow for list entries: choosing an action on click, starting or
 * queuing downloads, and showing progress in per-URL views. Views are looked up in the shared
 * StateFlags maps by download URL, so the same URL string must serve as the key when views are
 * registered, downloads are started and progress messages are posted. startDownload hands the
 * transfer to LockService, while queueDownload runs a DownloadTask on a new thread itself. Every
 * public entry point swallows exceptions, so a missing view or a failed call simply does nothing.
 */
package com.melbevio.tt.activity.download.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevio.tt.activity.download.model.ConfigEntry;
import com.melbevio.tt.activity.download.util.AppRegistry;
import com.melbevio.tt.activity.download.util.AppUtils;
import com.melbevio.tt.activity.download.util.Constants;
import com.melbevio.tt.activity.download.util.StateFlags;
import com.melbevio.tt.activity.download.LockService;
import com.melbevio.tt.activity.download.NetworkUtils;
import com.melbevio.tt.activity.download.TaskLauncher;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadActions {
	/**
	 * Highest progress shown for each URL; updateProgress uses it to ignore values that would move
	 * a bar backwards.
	 */
	public static Map progressByName = new HashMap();
	public static void stopDownload(Context context, int appId) {
		// DownloadDatabase needs a context before use, so the first caller supplies its own.
		if (DownloadDatabase.getContext() == null)
			DownloadDatabase.setContext(context);

		DownloadDatabase.dispatchCompletedTasks(appId);
	}


	private void launchApp(Context context, String packageName) {
	    Intent intent = new Intent();
	    // The empty Intent is replaced by the package manager's launch intent for the package.
	    intent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(intent);
	}

	public static void startDownload(Context context, String path, int appId,
			String appName, String packageName) {
		try {
			if (AppUtils.getActiveNetwork(context) != null) {
				// Views exist only for entries currently registered on screen; without a percent
				// view the download still starts with no UI change.
				if (StateFlags.percentViews.get(path) != null) {
					((TextView) StateFlags.percentViews.get(path))
							.setVisibility(View.VISIBLE);
					((TextView) StateFlags.statusViews.get(path))
							.setVisibility(View.GONE);
					((ProgressBar) StateFlags.progressBars.get(path))
							.setVisibility(View.VISIBLE);
				}
				// A report is sent with appId as its mode and 1 as its index before the download
				// is handed to the service.
				TaskLauncher.getInstance().startReport(context, appId, 1);
				Intent intent = new Intent(context, LockService.class);
				intent.putExtra(Constants.KEY_APP_ID, appId);
				intent.putExtra(Constants.KEY_APP_NAME, appName);
				intent.putExtra(Constants.EXTRA_MODE, 1);
				intent.putExtra(Constants.EXTRA_URL, path);
				intent.putExtra(Constants.EXTRA_PACKAGE_NAME, packageName);
				context.startService(intent);
			} else {
				AppUtils.showNetworkError(context);
			}
		} catch (Exception e) {
		}
	}

	public static void updateProgress(Message message) {
		int newProgress;
		// The message object is the download URL, which keys both the views and progressByName.
		String fileName = (String) message.obj;
		try {
			((ProgressBar) StateFlags.progressBars.get(fileName))
					.setVisibility(View.VISIBLE);
			((TextView) StateFlags.percentViews.get(fileName))
					.setVisibility(View.VISIBLE);
			((TextView) StateFlags.statusViews.get(fileName))
					.setVisibility(View.GONE);
			
			newProgress = message.getData().getInt(Constants.KEY_PROGRESS);
			if (progressByName == null) {
				progressByName = new HashMap();
			}
			// The first value for a URL only seeds the map; because the comparison below is
			// strict, that first value is never drawn by the second branch.
			if (progressByName.get(fileName) == null) {
				progressByName.put(fileName, newProgress);
			}
			ProgressBar progressBar = (ProgressBar) StateFlags.progressBars
					.get(fileName);
			if (progressBar != null) {
				// A bar with no max, a zero progress or a bar already at its max is reset to 0%,
				// so a finished bar starts over when a new download for the same URL reports.
				if (progressBar.getMax() == 0 || newProgress == 0
						|| progressBar.getMax() == progressBar.getProgress()) {
					
					((TextView) StateFlags.percentViews.get(fileName)).setText("0%");
					((ProgressBar) StateFlags.progressBars.get(fileName))
							.setProgress(0);
				} else if (newProgress > (Integer) progressByName.get(fileName)) {
					// Only strictly larger values are shown: after 40, a late 35 is ignored and 41
					// updates both the bar and the label.
					progressByName.put(fileName, newProgress);
					progressBar.setProgress(newProgress);
					if (newProgress >= 0 && newProgress <= 100)
						((TextView) StateFlags.percentViews.get(fileName))
						.setText(newProgress + "%");
					else {
						((TextView) StateFlags.percentViews.get(fileName))
								.setText("0%");
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private void openFile(String fileName, Context context, int appId) {
		// The path is the download directory for appId plus the name AppRegistry derives from the
		// URL, the same path handleItemClick checks for completeness.
		File f = new File(AppUtils.getDownloadDir(appId) + "/"
				+ AppRegistry.getFileName(fileName));
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(f);
		// The data type comes from INSTALL_MIME_TYPE, so the system sends the file to a handler
		// registered for that type.
		intent.setDataAndType(uri, Constants.INSTALL_MIME_TYPE);
		context.startActivity(intent);
	}

	public static void queueDownload(String url, Context context, int accountId,
                                     String appName, int appId, String packageName) {
		try {
			if (StateFlags.isNetworkAvailable(context)) {
				// Only accountId 1 touches the views, and only when the bar is not already
				// visible, so a download in progress is not reset to 0.
				if (accountId == 1
						&& StateFlags.progressBars.get(url) != null
						&& ((ProgressBar) StateFlags.progressBars.get(url))
								.getVisibility() != View.VISIBLE) {
					((ProgressBar) StateFlags.progressBars.get(url))
							.setVisibility(View.VISIBLE);
					((ProgressBar) StateFlags.progressBars.get(url))
							.setProgress(0);
					((TextView) StateFlags.statusViews.get(url))
							.setVisibility(View.GONE);
					((TextView) StateFlags.percentViews.get(url))
							.setVisibility(View.VISIBLE);
				}
				File file = AppUtils.getDownloadFile(appId);
				// DownloadTask receives accountId as its mode, appName as its label, appId as its
				// thread count and packageName as its file name.
				DownloadTask task = new DownloadTask(url, file, context,
						accountId, appName, appId, packageName);
				// Each call runs the task on a new thread and returns at once.
				new Thread(task).start();
			} else {
				Toast.makeText(context, Constants.NETWORK_ERROR_MESSAGE,
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
		}
	}

	// Opens, launches, downloads or installs the entry depending on its type and local state.
	public void handleItemClick(int position, Context context, List appList) {
		try {
			// Entries of type 2 are links; all others are treated as apps and handled according to
			// their install state.
			ConfigEntry appEntry = (ConfigEntry) appList
					.get(position);
			String appUrl = appEntry.url;

			if (appEntry.type == 2) {
				NetworkUtils.openUrl(context, appUrl);
				TaskLauncher.getInstance().startReport(context,
						appEntry.appId, 1);
			} else {
				String packageName = appEntry.packageName;
				int appId = appEntry.appId;
				String appName = appEntry.name;
				// Every app branch requires the entry's bar to be GONE, so a click during an
				// active download falls through and does nothing. The checks run in order:
				// installed apps are launched, missing files are downloaded, and existing files
				// are opened or resumed.
				if (AppRegistry.installedPackages.contains(packageName)
						&& ((ProgressBar) StateFlags.progressBars.get(appUrl))
								.getVisibility() == View.GONE) {
					launchApp(context, packageName);
				} else if (AppRegistry.needsDownload(
						AppRegistry
								.getFileName(appUrl), appId)
						&& ((ProgressBar) StateFlags.progressBars
								.get(appUrl))
								.getVisibility() == View.GONE) {
					startDownload(context, appUrl, appId, appName,
							packageName);
				} else if (AppRegistry.isDownloaded(AppRegistry
								.getFileName(AppRegistry.getFileName(appUrl)), appId)
						&&
						((ProgressBar) StateFlags.progressBars.get(appUrl))
								.getVisibility() == View.GONE) {
					// A downloaded name can still belong to a partial file; isFileComplete decides
					// between resuming the download and opening the file.
					boolean fileComplete = AppUtils
							.isFileComplete(context, AppUtils.getDownloadDir(appId) + "/"
									+ AppRegistry.getFileName(appUrl));
					if (!fileComplete) {
						// Resuming needs a network; without one the user sees the network error
						// toast.
						if (AppUtils.getActiveNetwork(context) != null)
							startDownload(context, appUrl, appId, appName,
									packageName);
						else {
							AppUtils
									.showToast(context,
											Constants.NETWORK_ERROR_MESSAGE);
						}
					} else {
						openFile(appUrl, context, appId);
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
