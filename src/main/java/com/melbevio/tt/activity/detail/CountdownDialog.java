/*
 * Dialog that ignores the back key until a countdown ends. The constructor starts an
 * EnableCloseTimer, whose finish sets isClose; only then does back dismiss the dialog and notify
 * the close listener.
 */
package com.melbevio.tt.activity.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.melbevio.tt.activity.data.AppConfig;

public class CountdownDialog extends Dialog {

	boolean isClose = false;
	private OnCloseListener onCloseListener;
	private AppConfig config;

	public CountdownDialog(Context context, boolean flag,
			DialogInterface.OnCancelListener oncancellistener, AppConfig config) {
		super(context, flag, oncancellistener);
		this.config = config;
		// Runs for config.height seconds, since CountDownTimer takes milliseconds.
		new EnableCloseTimer(this, config.height * 1000, 1000L).start();
	}

	public void setOnCloseListener(OnCloseListener oncloselistener) {
		onCloseListener = oncloselistener;
	}

	public void onBackPressed() {
		if (isClose) {
			super.onBackPressed();
			onCloseListener.onClose();
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
