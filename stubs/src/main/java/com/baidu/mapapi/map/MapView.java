/*
 * Stand-in for the Baidu map SDK's MapView (not the real SDK): no tiles and no map engine. It is a
 * plain view group that keeps its overlays, centre and zoom, projects points with a Web Mercator
 * projection (256 px world at zoom 0), draws a plain background with its overlays as simple
 * shapes, pans by dragging and passes taps on markers to their ItemizedOverlay.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 19f;
	private static final float TOUCH_SLOP = 8f;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKMapViewListener listener;
	private GeoPoint center = new GeoPoint(0, 0);
	private float zoom = 12f;
	private float lastX, lastY;
	private boolean dragged;

	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint point, Point out) {
			if (out == null) {
				out = new Point();
			}
			double scale = worldSize();
			out.x = (int) Math.round((worldX(point) - worldX(center)) * scale + viewWidth() / 2.0);
			out.y = (int) Math.round((worldY(point) - worldY(center)) * scale + viewHeight() / 2.0);
			return out;
		}
	};

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFEAE6DC);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	/** Redraws; safe from any thread. */
	public void refresh() {
		postInvalidate();
	}

	/**
	 * These do nothing in this stub, unlike the Baidu map SDK, whose MapView pauses and resumes
	 * its map rendering when the activity's onPause and onResume call them.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	/** Drops overlays, listener and pending callbacks; the view is not used afterwards. */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
		overlays.clear();
	}

	void setZoom(float zoom) {
		this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		invalidate();
	}

	void setCenter(GeoPoint point) {
		center = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
		invalidate();
	}

	void animateTo(GeoPoint point) {
		setCenter(point);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onMapAnimationFinish();
				}
			}
		});
	}

	void zoomToSpan(int latSpanE6, int lonSpanE6) {
		// Both spans are scaled like longitude, which is close enough away from the poles.
		double fx = Math.abs(lonSpanE6) / 360E6, fy = Math.abs(latSpanE6) / 360E6;
		float z = MAX_ZOOM;
		while (z > MIN_ZOOM && (fx * 256 * Math.pow(2, z) > viewWidth() || fy * 256 * Math.pow(2, z) > viewHeight())) {
			z--;
		}
		setZoom(z);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			dragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastX, dy = event.getY() - lastY;
			if (!dragged && Math.abs(dx) < TOUCH_SLOP && Math.abs(dy) < TOUCH_SLOP) {
				return true;
			}
			dragged = true;
			double scale = worldSize();
			center = fromWorld(worldX(center) - dx / scale, worldY(center) - dy / scale);
			lastX = event.getX();
			lastY = event.getY();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (dragged) {
				if (listener != null) {
					listener.onMapMoveFinish();
				}
			} else {
				tap((int) event.getX(), (int) event.getY());
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** The topmost marker under the point gets the tap. */
	private void tap(int x, int y) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i) instanceof ItemizedOverlay) {
				ItemizedOverlay<?> overlay = (ItemizedOverlay<?>) overlays.get(i);
				int index = overlay.hitItem(x, y, this);
				if (index >= 0) {
					overlay.onTap(index);
					return;
				}
			}
		}
	}

	private double worldSize() {
		return 256 * Math.pow(2, zoom);
	}

	/** Before layout the view is taken to fill the screen. */
	private int viewWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	private int viewHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	private static double worldX(GeoPoint p) {
		return p.getLongitudeE6() / 1E6 / 360 + 0.5;
	}

	private static double worldY(GeoPoint p) {
		double lat = Math.max(-85, Math.min(85, p.getLatitudeE6() / 1E6));
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static GeoPoint fromWorld(double x, double y) {
		double lon = (x - 0.5) * 360;
		lon = lon - 360 * Math.floor((lon + 180) / 360);
		double lat = Math.toDegrees(Math.atan(Math.sinh((0.5 - y) * 2 * Math.PI)));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}
