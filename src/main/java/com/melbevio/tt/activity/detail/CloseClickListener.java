/*
 * Click handler for the preview's close button: it asks the shared FloatingWindow to dismiss the
 * view at the position given when this listener was built.
 */
package com.melbevio.tt.activity.detail;

import android.content.Context;
import android.view.View;

import com.melbevio.tt.activity.download3.FloatingWindow;

class CloseClickListener implements View.OnClickListener {

	final PreviewOverlay owner;
	final Context context;
	final int position;

	CloseClickListener(PreviewOverlay previewoverlay, Context context, int position) {
		owner = previewoverlay;
		this.context = context;
		this.position = position;
	}

	public void onClick(View view) {
		FloatingWindow.getInstance(context).dismissView(position);
	}
}
