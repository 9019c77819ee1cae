/*
 * Receives a download's progress value; DownloadProgressListener treats it as a byte position.
 */
package com.melbevio.tt.activity.download.task;

public interface ProgressListener {
	public void onProgress(int progress);
}
