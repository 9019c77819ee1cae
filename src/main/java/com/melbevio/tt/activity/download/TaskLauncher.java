/*
 * Lazily created singleton that starts a new ReportTask for each report request; the launcher
 * holds no other state.
 */
package com.melbevio.tt.activity.download;

import android.content.Context;

public class TaskLauncher {
	private static TaskLauncher instance = null;

	private TaskLauncher() {
	}

	public static TaskLauncher getInstance() {
		if (instance == null)
			instance = new TaskLauncher();
		return instance;
	}

	public void startReport(Context context, int mode, int index) {
		new ReportTask(this, context, mode, index).execute(new Void[0]);
	}
}
