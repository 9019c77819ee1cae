/*
 * Stand-in for the Baidu map SDK's TransitOverlay (not the real SDK): draws a transit plan's walks
 * and lines as straight lines.
 */
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKTransitRoutePlan;

import java.util.Arrays;

public class TransitOverlay extends Overlay {
	private final MapView mapView;
	private MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
		mapView.refresh();
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (plan == null) {
			return;
		}
		for (int i = 0; i < plan.getNumRoute(); i++) {
			MKRoute walk = plan.getRoute(i);
			drawPath(canvas, mapView, Arrays.asList(walk.getStart(), walk.getEnd()), 0xCC30A050);
		}
		for (int i = 0; i < plan.getNumLines(); i++) {
			drawPath(canvas, mapView, plan.getLine(i).getPoints(), 0xCC3070E0);
		}
	}
}
