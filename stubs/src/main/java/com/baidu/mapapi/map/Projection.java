/*
 * Stand-in for the Baidu map SDK's Projection (not the real SDK): geographic point to screen
 * pixel, as the stand-in MapView currently shows it.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface Projection {
	/** Fills and returns out, or a new Point when out is null. */
	Point toPixels(GeoPoint point, Point out);
}
