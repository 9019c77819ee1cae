/*
 * Countdown that, when it finishes, lets its CountdownDialog be closed with the back key; ticks do
 * nothing.
 */
package com.melbevio.tt.activity.detail;

import android.os.CountDownTimer;

class EnableCloseTimer extends CountDownTimer {

	final CountdownDialog owner;

	EnableCloseTimer(CountdownDialog countdowndialog, long l, long l1) {
		super(l, l1);
		owner = countdowndialog;
	}

	public void onFinish() {
		owner.isClose = true;
	}

	public void onTick(long l) {
	}
}
