/*
 * Both hooks that can keep an event from the map return false by default, so an overlay that
 * overrides nothing passes every touch through; a subclass only has to supply draw.
 */
package com.tc.tcltilemap;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * 覆盖物：在TCLLayersMapView的图层之上绘制，并先于地图收到触摸。
 */
public abstract class TCLOverlay {

	/**
	 * Every touch event; returning true keeps it from the map.
	 */
	public boolean onTouchEvent(TCLLayersMapView mapview, MotionEvent e) {
		return false;
	}

	/**
	 * A drag on the map; the map pans whatever this returns.
	 */
	public boolean onScroll(TCLLayersMapView mapview, MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/**
	 * A single tap; returning true keeps it from the map's click.
	 */
	public boolean onSingleTapUp(TCLLayersMapView mapview, MotionEvent e) {
		return false;
	}

	public abstract void draw(TCLLayersMapView mapview, Canvas canvas);
}
