/*
 * Drives a PageCurlView's animation off the UI thread: while running, each pass advances the curl,
 * requests a redraw and sleeps for the view's current frameDelay.
 */
package com.melbevio.tt.activity.detail;

public class CurlAnimationThread extends Thread {

	private boolean running = false;
	final PageCurlView owner;

	public CurlAnimationThread(PageCurlView pagecurlview) {
		super();
		owner = pagecurlview;
	}

	public void setRunning(boolean flag) {
		running = flag;
	}

	public void run() {
		do {
			if (!running)
				break;
			try {
				owner.stepAnimation();
				owner.postInvalidate();
				sleep(owner.frameDelay);
			} catch (InterruptedException interruptedexception) {
				// An interrupt only cuts the current sleep short; the loop carries on.
				interruptedexception.printStackTrace();
			}
		} while (true);
		super.run();
	}
}
