/*
 * Handles PreviewOverlay touches; its result becomes the overlay's onTouchEvent result.
 */
package com.melbevio.tt.activity.detail;

import android.view.MotionEvent;


public interface TouchInterceptor {
	boolean onInterceptTouch(MotionEvent motionevent, int position);
}
