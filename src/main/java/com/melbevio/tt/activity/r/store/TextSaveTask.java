/*
 * Saves the content of url to filePath through AppSettings.saveToFile, then sends message 0 to the
 * handler whether or not the save succeeded.
 */
package com.melbevio.tt.activity.r.store;

import android.os.Handler;

import java.io.IOException;

class TextSaveTask implements Runnable {
	final String url;
	final String filePath;
	final Handler handler;
	final ThumbnailLoader owner;

	TextSaveTask(ThumbnailLoader owner, String url, String filePath,
			Handler handler) {
		this.owner = owner;
		this.url = url;
		this.filePath = filePath;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			com.melbevio.tt.activity.market.util.AppSettings.saveToFile(url, filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(0);
	}
}
