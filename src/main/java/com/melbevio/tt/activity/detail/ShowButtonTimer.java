/*
 * Countdown that makes its PreviewOverlay's close button visible when it finishes; individual
 * ticks do nothing.
 */
package com.melbevio.tt.activity.detail;

import android.os.CountDownTimer;
import android.view.View;

class ShowButtonTimer extends CountDownTimer {

	final PreviewOverlay owner;

	ShowButtonTimer(PreviewOverlay previewoverlay, long l, long l1) {
		super(l, l1);
		owner = previewoverlay;
	}

	public void onFinish() {
		owner.closeButton.setVisibility(View.VISIBLE);
	}

	public void onTick(long l) {
	}
}
