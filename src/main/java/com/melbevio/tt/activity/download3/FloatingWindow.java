/*
 * Keeps one dialog per integer position in a SparseArray, and shows each as a system-alert window
 * with a transparent background. Showing at a taken position first dismisses the dialog already
 * there and detaches its view. The ad path wraps a PreviewOverlay in a CountdownDialog whose close
 * listener clears that same position; showView wraps any view in a plain full-screen Dialog.
 */
package com.melbevio.tt.activity.download3;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melbevio.tt.activity.data.AppConfig;
import com.melbevio.tt.activity.detail.CountdownDialog;
import com.melbevio.tt.activity.detail.OnCloseListener;
import com.melbevio.tt.activity.detail.PreviewOverlay;
import com.melbevio.tt.activity.detail.TouchInterceptor;

/**
 * The component's floating windows: system-alert dialogs over whatever is on screen (needs
 * SYSTEM_ALERT_WINDOW), one per position. The ad sits in a CountdownDialog, so its close button
 * and the Back key both wait AppConfig.height seconds.
 */
public class FloatingWindow {
	private static FloatingWindow instance;
	private Context context;
	private SparseArray<Dialog> windows = new SparseArray<Dialog>();
	private WindowManager.LayoutParams layoutParams;

	public FloatingWindow(Context context) {
		this.context = context;
	}

	public static synchronized FloatingWindow getInstance(Context context) {
		if (instance == null) {
			instance = new FloatingWindow(context.getApplicationContext());
		}
		return instance;
	}

	/** The attributes of the window shown last; null before the first. */
	public WindowManager.LayoutParams getLayoutParams() {
		return layoutParams;
	}

	/** Shows the ad's curling pages at position; touches on them go to interceptor. */
	public void showAd(AppConfig config, final int position, TouchInterceptor interceptor) {
		PreviewOverlay overlay = PreviewOverlay.getInstance(context, config, position);
		// the overlay is kept from the first ad: a new page view reads this ad's files
		overlay.switchLayout(1);
		overlay.setTouchInterceptor(interceptor);
		CountdownDialog dialog = new CountdownDialog(context, true, null, config);
		dialog.setOnCloseListener(new OnCloseListener() {
			public void onClose() {
				dismissView(position);
			}
		});
		// Wrap-content for the ad, while showView uses match-parent.
		show(dialog, overlay, position, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The countdown starts only after the dialog is on screen.
		overlay.startCountdown();
	}

	/** Shows view full screen at position, in place of what was there. */
	public Dialog showView(View view, int position) {
		Dialog dialog = new Dialog(context);
		show(dialog, view, position, ViewGroup.LayoutParams.MATCH_PARENT);
		return dialog;
	}

	private void show(Dialog dialog, View view, int position, int size) {
		// Frees the slot and detaches the old dialog's view, so the same view can be given to the
		// new dialog.
		dismissView(position);
		// Must come before setContentView, which would otherwise make the request fail.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// The system-alert type lets a dialog from the application context appear without an
		// activity's window token.
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// One value sets both width and height, so both wrap or both fill.
		window.setLayout(size, size);
		// Read after setLayout, so getLayoutParams reports the size just set.
		layoutParams = window.getAttributes();
		windows.put(position, dialog);
		dialog.show();
	}

	public void dismissView(int position) {
		Dialog dialog = windows.get(position);
		if (dialog != null) {
			// Removed before dismiss, so anything the dismissal triggers already sees the slot
			// empty.
			windows.remove(position);
			dialog.dismiss();
			// frees the view, so the same overlay can be shown again
			((ViewGroup) dialog.findViewById(android.R.id.content)).removeAllViews();
		}
	}
}
