/*
 * Runnable that Downloader runs on a new thread. On success it sends message 0 to the handler; an
 * IOException is only printed, so in that case the handler gets no message.
 */
package com.melbevio.tt.activity.download4;

import android.os.Handler;

import com.melbevio.tt.activity.download3.util.AppUtils;

import java.io.IOException;

/**
 * Downloads a file and notifies the handler once it is stored.
 */
class DownloadTask implements Runnable {
	final String url;
	final String filePath;
	final Handler handler;
	final Downloader owner;

	DownloadTask(Downloader owner, String url, String filePath, Handler handler) {
		this.owner = owner;
		this.url = url;
		this.filePath = filePath;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			AppUtils.downloadFile(this.url, this.filePath);
			handler.sendEmptyMessage(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
