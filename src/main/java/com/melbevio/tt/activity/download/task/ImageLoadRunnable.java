/*
 * Loads one bitmap on a background thread, stores it under its list position and then notifies the
 * handler. The url is removed from AppListAdapter.requestedPackages afterwards so that it can be
 * requested again.
 */
package com.melbevio.tt.activity.download.task;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.melbevio.tt.activity.download.util.AppUtils;
import com.melbevio.tt.activity.ui.AppListAdapter;

class ImageLoadRunnable implements Runnable {
	final Handler handler;
	final int position;
	final String url;
	final ImageLoader loader;
	Bitmap bitmap;

	ImageLoadRunnable(ImageLoader imageLoader, String url, int position,
                      Handler handler) {
		this.loader = imageLoader;
		this.url = url;
		this.position = position;
		this.handler = handler;
		this.bitmap = null;

	}

	@Override
	public void run() {
		
			try {

				this.bitmap = AppUtils.loadBitmap(this.url);
				// A failed load gets one retry; a bitmap from that retry is kept but not saved.
				if (this.bitmap == null) {
					this.bitmap = AppUtils.loadBitmap(this.url);
				} else {
					AppUtils.saveBitmap(this.position, this.bitmap);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				// The handler is notified only after this fixed 2 s pause.
				Thread.sleep(2000);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}

			AppListAdapter.requestedPackages.remove(this.url);
			if (this.handler != null){
				// A failure sends a message carrying the url, while success sends an empty message
				// with what set to 1.
				if (this.bitmap == null) {
					Message message = new Message();
					message.obj = this.url;
					this.handler.sendMessage(message);
				} else {
					this.handler.sendEmptyMessage(1);
				}
			}
	}
}
