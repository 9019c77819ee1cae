/*
 * Starts one new thread per call to fetch a URL into a path.
 */
package com.melbevio.tt.activity.download4;

import android.os.Handler;

public class Downloader {
	public void download(final String url, final String path, final Handler handler) {
		new Thread(new DownloadTask(this, url, path, handler)).start();
	}
}
