/*
 * Stand-in for the Baidu map SDK's ItemizedOverlay (not the real SDK): a list of items drawn with
 * their own marker or the overlay's default one; a tap on a marker calls onTap with its index.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final MapView mapView;
	private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(OverlayItem item) {
		items.add(item);
		mapView.refresh();
	}

	public void removeItem(OverlayItem item) {
		items.remove(item);
		mapView.refresh();
	}

	public void removeAll() {
		items.clear();
		mapView.refresh();
	}

	/** The item's marker changed: it is drawn anew. */
	public void updateItem(OverlayItem item) {
		mapView.refresh();
	}

	@SuppressWarnings("unchecked")
	public T getItem(int index) {
		return (T) items.get(index);
	}

	/** Midpoint of the items' bounding box, or null when there are none. */
	public GeoPoint getCenter() {
		if (items.isEmpty()) {
			return null;
		}
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
		for (OverlayItem item : items) {
			minLat = Math.min(minLat, item.getPoint().getLatitudeE6());
			maxLat = Math.max(maxLat, item.getPoint().getLatitudeE6());
			minLon = Math.min(minLon, item.getPoint().getLongitudeE6());
			maxLon = Math.max(maxLon, item.getPoint().getLongitudeE6());
		}
		return new GeoPoint((int) (((long) minLat + maxLat) / 2), (int) (((long) minLon + maxLon) / 2));
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (OverlayItem item : items) {
			drawMarker(canvas, mapView, item.getPoint(), markerOf(item), 0xFFE04040);
		}
	}

	/** Index of the topmost item whose marker contains the point, or -1. */
	int hitItem(int x, int y, MapView mapView) {
		for (int i = items.size() - 1; i >= 0; i--) {
			Point p = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
			if (markerBounds(markerOf(items.get(i)), p).contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	private Drawable markerOf(OverlayItem item) {
		return item.getMarker() != null ? item.getMarker() : defaultMarker;
	}
}
