/*
 * Starts one ImageLoadRunnable on a new thread for each request; a null key starts nothing, and
 * the handler receives the result later.
 */
package com.melbevio.tt.activity.download.task;

import android.os.Handler;

public class ImageLoader {
	 public ImageLoader() {
		 
	};
	public void loadImage(String packageName, int position, Handler handler) {

		if (packageName != null) {
			ImageLoadRunnable runnable = new ImageLoadRunnable(this,
					packageName, position, handler);
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}
}
