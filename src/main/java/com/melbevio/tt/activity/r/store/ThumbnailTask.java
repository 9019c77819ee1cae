/*
 * Loads the bitmap for url, caches it under index, waits two seconds, removes url from
 * AppListAdapter.requestedUrls, then reports the result. Failure sends a message whose obj is the
 * url; success sends the empty message 1.
 */
package com.melbevio.tt.activity.r.store;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.melbevio.tt.activity.overlay.AppListAdapter;

class ThumbnailTask implements Runnable {
	final String url;
	final int index;
	final Handler handler;
	final ThumbnailLoader owner;

	ThumbnailTask(ThumbnailLoader owner, String url, int index,
			Handler handler) {
		this.owner = owner;
		this.url = url;
		this.index = index;
		this.handler = handler;
	}

	@Override
	public void run() {
		Bitmap b = null;
		try {

			b = com.melbevio.tt.activity.market.util.AppSettings.loadBitmap(url);
			// A null result gets one more attempt; a bitmap from that retry is not cached but
			// still counts as success below.
			if (b == null) {
				b = com.melbevio.tt.activity.market.util.AppSettings.loadBitmap(url);
			} else {
				com.melbevio.tt.activity.market.util.AppSettings.cacheBitmap(index, b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// This pause runs on every outcome, so each report arrives at least two seconds after
			// the load.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		AppListAdapter.requestedUrls.remove(url);
		if (b == null) {
			Message message = new Message();
			message.obj = url;
			handler.sendMessage(message);
		} else {
			handler.sendEmptyMessage(1);
		}
	}
}
