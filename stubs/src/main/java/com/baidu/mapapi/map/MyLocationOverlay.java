/*
 * Stand-in for the Baidu map SDK's MyLocationOverlay (not the real SDK): draws its marker (or a
 * blue dot) at the last position given to setData.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {
	private final MapView mapView;
	private Drawable marker;
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
		mapView.refresh();
	}

	public void setData(LocationData data) {
		this.data = data;
		mapView.refresh();
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (data != null) {
			drawMarker(canvas, mapView, new GeoPoint((int) (data.latitude * 1E6), (int) (data.longitude * 1E6)), marker,
					0xFF2080F0);
		}
	}
}
