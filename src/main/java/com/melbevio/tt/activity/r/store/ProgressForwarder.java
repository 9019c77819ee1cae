/*
 * Turns byte counts from a DownloadJob into a whole percentage, stores it as text in
 * DownloadTask.progressMap and refreshes the download notification. Type 11111 downloads are
 * skipped.
 */
package com.melbevio.tt.activity.r.store;

import android.app.Notification;
import android.content.Intent;

class ProgressForwarder implements ProgressListener {
	final DownloadTask task;

	ProgressForwarder(DownloadTask task) {
		this.task = task;
	}

	@Override
	public void onProgress(int done) {
		try {
			if (task.taskType != 11111) {
				float percent = 0;
				// With no recorded length, percent stays 0. With done 512000 of 2048000, percent
				// is 0.25 and progress is 25.
				if (ChunkDownloader.contentLengths.get(task.url) != null) {
					percent = (float) done
							/ (int) ChunkDownloader.contentLengths.get(task.url);
				}
				int progress = (int) (percent * (float) 100.0);
				// The key "song.mp3" becomes "song../" with the value "25%:"; names of four
				// characters or fewer get "/" appended.
				if (task.fileName.length() > 4) {
					DownloadTask.progressMap.put(
							task.fileName.substring(0, 4) + "../", progress
									+ "%:");
				} else {
					DownloadTask.progressMap.put(task.fileName + "/", progress
							+ "%:");
				}
				com.melbevio.tt.activity.market.NotificationHelper.showNotification(
						task.context, android.R.drawable.stat_sys_download,
						com.melbevio.tt.activity.market.util.Constants.NOTIFY_DOWNLOADING, 100,
						Notification.FLAG_AUTO_CANCEL, new Intent(),
						task.fileName, progress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
