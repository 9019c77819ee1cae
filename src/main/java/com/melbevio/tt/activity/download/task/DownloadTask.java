/*
 * Runs one download on a background thread. run builds a DownloadSession for mode 1 or 2,
 * publishes it in the shared static currentTask and tasks list, and starts it with a progress
 * listener bound to this task. If an exception occurs in mode 1, the current session is cancelled
 * and LockService is started with an intent carrying this task's fields.
 */
package com.melbevio.tt.activity.download.task;

import android.content.Context;
import android.content.Intent;

import com.melbevio.tt.activity.download.util.Constants;
import com.melbevio.tt.activity.download.LockService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask implements Runnable {

	/**
	 * Static and shared by every task; it holds the most recently created session, and
	 * cancelCurrent acts only on that one.
	 */
	public static DownloadSession currentTask;
	/**
	 * Raw list that gains one session per mode 1 or 2 run.
	 */
	public static List tasks;
	private String fileName;
	private int threadCount;

	static {
		tasks = new ArrayList();
	}

	
	private Context context;
	private File file;
	private String label;
	String name;
	int mode;
	int lastPercent = 0;

	public DownloadTask(String fileURL,  File file,
			Context context, int type, String detailUrl, int tCount, String fName) {
		this.threadCount=tCount;
		this.fileName=fName;
		
		this.label=detailUrl;
		this.context = context;
		this.name = fileURL;
		this.file = file;
		this.mode = type;
	}

	public static void cancelCurrent() {
		if (currentTask != null)
			currentTask.cancel();
	}

	@Override
	public void run() {
		try {
			DownloadSession session = currentTask;
			if (this.mode == 1) {
				// The session's type argument equals the mode, so the two branches differ only in
				// this constant.
				currentTask = session = new DownloadSession(this.context.getApplicationContext(),
						this.name, this.file, 1, this.mode, this.label, this.threadCount, this.fileName);
				tasks.add(currentTask);
			} else if (this.mode == 2) {
				currentTask = session = new DownloadSession(this.context.getApplicationContext(),
						this.name, this.file, 2, this.mode, this.label, this.threadCount, this.fileName);
				tasks.add(currentTask);
			}
			
			session.startDownload(new DownloadProgressListener(this));
		} catch (Exception e) {
			// A failed foreground download is cancelled and handed back to the service.
			if (this.mode == 1) {
				cancelCurrent();
				Intent intent = new Intent(this.context,
						LockService.class);
				intent.putExtra(Constants.EXTRA_MODE,
						1);
				intent.putExtra(Constants.EXTRA_URL,
						this.name);
				intent.putExtra(Constants.EXTRA_PACKAGE_NAME, this.fileName);
				intent.putExtra(Constants.KEY_APP_NAME, this.label);
				// The thread count is sent under the app-id key, so the service receives the same
				// value the session got.
				intent.putExtra(Constants.KEY_APP_ID, this.threadCount);
				this.context.startService(intent);
			}
		}
	}
}
