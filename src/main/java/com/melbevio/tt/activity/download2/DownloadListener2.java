/*
 * Callback pair reporting a DownloadJob's status code changes and its download progress.
 */
package com.melbevio.tt.activity.download2;

public interface DownloadListener2 {

	void onStatusChanged(DownloadJob download, int statusCode);

	void onProgress(DownloadJob download, long downloadedCount);

}
