/*
 * Stand-in for the Baidu map SDK's Overlay (not the real SDK): something the stand-in MapView
 * draws over its plain background, in list order.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class Overlay {
	static final int DEFAULT_MARKER_SIZE = 24;

	void draw(Canvas canvas, MapView mapView) {
	}

	/** Marker bounds: centred on the point horizontally, bottom edge on the point. */
	static Rect markerBounds(Drawable marker, Point p) {
		int w = marker == null || marker.getIntrinsicWidth() <= 0 ? DEFAULT_MARKER_SIZE : marker.getIntrinsicWidth();
		int h = marker == null || marker.getIntrinsicHeight() <= 0 ? DEFAULT_MARKER_SIZE : marker.getIntrinsicHeight();
		return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
	}

	/** Draws the marker, or a plain dot of the given colour when there is none. */
	static void drawMarker(Canvas canvas, MapView mapView, GeoPoint point, Drawable marker, int color) {
		Point p = mapView.getProjection().toPixels(point, null);
		if (marker != null) {
			marker.setBounds(markerBounds(marker, p));
			marker.draw(canvas);
		} else {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(color);
			canvas.drawCircle(p.x, p.y, DEFAULT_MARKER_SIZE / 3, paint);
		}
	}

	/** Draws straight lines through the points, as a route. */
	static void drawPath(Canvas canvas, MapView mapView, Iterable<GeoPoint> points, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStrokeWidth(6);
		Point last = null;
		for (GeoPoint point : points) {
			Point p = mapView.getProjection().toPixels(point, null);
			if (last != null) {
				canvas.drawLine(last.x, last.y, p.x, p.y, paint);
			}
			last = p;
		}
	}
}
