/*
 * Stand-in for the Baidu map SDK's RouteOverlay (not the real SDK): draws a walking or driving
 * route as a line from its start to its end.
 */
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Arrays;

public class RouteOverlay extends Overlay {
	private final MapView mapView;
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(MKRoute route) {
		this.route = route;
		mapView.refresh();
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (route != null) {
			drawPath(canvas, mapView, Arrays.asList(route.getStart(), route.getEnd()), 0xCC3070E0);
		}
	}
}
