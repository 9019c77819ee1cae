/*
 * Starts a download: it checks the network, sends an event through MessageRouter, then builds a
 * DownloadTask for the chosen directory and runs it on a new thread. Without a network it only
 * shows a long toast.
 */
package com.melbevio.tt.activity.r.store;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.melbevio.tt.activity.market.MessageRouter;

import java.util.HashMap;
import java.util.Map;

public class DownloadStarter 
{
	private static Map downloadRegistry = new HashMap();
	public static Map downloadMap = new HashMap();

	public static void startDownload(String url, Context context, int action, String key, int downloadType, String fileName) 
	{
		if (com.melbevio.tt.activity.market.util.NetworkUtils.isNetworkAvailable(context)) 
		{
			MessageRouter.getInstance().sendEvent(context, downloadType, 1);
			DownloadTask writer = null;
			// Type 11111 saves to NetworkUtils.updateDir with no notification or url tracking.
			// Other types are added to ThumbnailLoader.downloadingUrls, get a 0% notification and
			// save to AppSettings.getDownloadDir(downloadType).
			if (downloadType == 11111) {
				writer = new DownloadTask(url, com.melbevio.tt.activity.market.util.NetworkUtils.updateDir, context, action, key, downloadType, fileName);
			} else {
				ThumbnailLoader.downloadingUrls.add(url);
				com.melbevio.tt.activity.market.NotificationHelper.showNotification(context,
						android.R.drawable.stat_sys_download,
						com.melbevio.tt.activity.market.util.Constants.NOTIFY_DOWNLOADING, 100,
						Notification.FLAG_AUTO_CANCEL, new Intent(),
						fileName, 0);
				writer = new DownloadTask(url,
						com.melbevio.tt.activity.market.util.AppSettings.getDownloadDir(downloadType),
						context, action, key, downloadType, fileName);
			}
			// The method returns at once; the download continues on this plain thread.
			new Thread(writer).start();
		} else {
			Toast.makeText(context, com.melbevio.tt.activity.market.util.Constants.MSG_NO_NETWORK,
					Toast.LENGTH_LONG).show();
		}
	}
}
