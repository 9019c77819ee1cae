/*
 * Stand-in for the Baidu map SDK's MapController (not the real SDK). It moves and zooms the
 * stand-in MapView; the stand-in map never rotates.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setRotationGesturesEnabled(boolean enabled) {
	}

	public void setZoom(float zoom) {
		mapView.setZoom(zoom);
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	/** Centres on point at once, then reports onMapAnimationFinish from the main thread. */
	public void animateTo(GeoPoint point) {
		mapView.animateTo(point);
	}

	/** Picks the largest zoom at which both spans (in E6) fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.zoomToSpan(latSpanE6, lonSpanE6);
	}
}
