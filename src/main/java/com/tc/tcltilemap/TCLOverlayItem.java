/*
 * An abstract overlay item: it holds a map point, a title, a snippet and an optional marker
 * drawable, while subclasses supply the button rectangle, the button point and the dot point.
 * setMarker keeps a copy of the marker's bounds as a template. draw moves a copy of that template
 * to the screen position of the dot point before drawing. tapPintInRect hit-tests a map point
 * against a box the size of the button rectangle, placed at the button point.
 */
package com.tc.tcltilemap;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class TCLOverlayItem {
	public interface TCLOnOverlayItemListener {
		public boolean onSingleTapUp(TCLLayersMapView layers_mapview, TCLOverlayItem overlay_item);
	}

	public Point point;
	public String title;
	public String snippet;
	public Drawable marker;
	private Rect rect;

	public TCLOverlayItem() {
	}

	public TCLOverlayItem(Point point, String title, String snippet) {
		this.point = point;
		this.snippet = snippet;
		this.title = title;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
		// The marker must be non-null here. The bounds are copied because draw overwrites the
		// marker's bounds every time, so without this template the offsets would pile up.
		this.rect = new Rect(marker.getBounds());
	}

	public void clearMarker() {
		this.marker = null;
		this.rect = null;
	}

	public boolean tapPintInRect(TCLLayersMapView tcl_layers_mapview, Point map_point) {
		Rect button_rect = getButtonRect();
		Point button_point = getButtonPoint();
		// Only the button rectangle's size is used, not its left and top. For example, button
		// point (100,50) with a 40x20 rect gives [100,50,140,70], so (120,60) hits.
		Rect point_rect = new Rect(button_point.x, button_point.y, button_point.x + button_rect.width(), button_point.y
				+ button_rect.height());
		return point_rect.contains(map_point.x, map_point.y);
	}

	public void draw(Canvas canvas, TCLLayersMapView tcl_layers_mapview) {
		if (marker != null) {
			Point screen_point = tcl_layers_mapview.toScreenPoint(getDotPoint());
			// The offset is applied to a copy so that rect stays relative to the dot point for the
			// next draw.
			Rect temp_rect = new Rect(rect);
			temp_rect.offset(screen_point.x, screen_point.y);
			marker.setBounds(temp_rect);
			marker.draw(canvas);
		}
	}

	public abstract Rect getButtonRect();

	public abstract Point getButtonPoint();

	public abstract Point getDotPoint();
}
