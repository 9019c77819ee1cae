/*
 * Turns raw positions from a DownloadSession into one UI message per percent for the registered
 * handler, only for mode-1 tasks whose bar is registered. The last percent is kept on the owning
 * DownloadTask, so each call sends only the steps not yet sent.
 */
package com.melbevio.tt.activity.download.task;

import android.os.Message;
import android.widget.ProgressBar;

import com.melbevio.tt.activity.download.util.Constants;
import com.melbevio.tt.activity.download.util.StateFlags;
import com.melbevio.tt.activity.ui.ActivityRegistry;

class DownloadProgressListener implements ProgressListener {
	final DownloadTask task;

	DownloadProgressListener(DownloadTask downloadTask) {
		task = downloadTask;
	}

	@Override
	public void onProgress(int position) {
		if (task.mode == 1 && StateFlags.progressBars.get(task.name) != null) {
			((ProgressBar) StateFlags.progressBars.get(task.name))
					.setMax(100);

			// The total comes from DownloadThread.activeThreads under the task's name; position
			// 512 of a 2048 total gives 25.
			int cP = (int) ((float) position / ((Integer) DownloadThread.activeThreads
					.get(task.name)).intValue() * 100.0F);
			int percent = cP - task.lastPercent;
			task.lastPercent = cP;
			// Post one message per percent step so the bar advances gradually.
			for (int i = 0; i < percent; i++) {
				try {
					Thread.sleep(100L);
					// curr counts up from the previous percent: moving from 20 to 23 sends 20, 21
					// and 22, each 100 ms apart, and 99 is sent as 100 so a finished download
					// shows full.
					int curr = cP - percent + i;
					if (curr == 99)
						curr = 100;
					Message message = new Message();
					message.what = 1;
					message.obj = task.name;
					message.getData().putInt(Constants.KEY_PROGRESS, curr);
					
					ActivityRegistry.handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
