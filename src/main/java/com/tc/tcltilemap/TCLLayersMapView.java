/*
 * Keeps the map position as a center point in pixels of the current level plus a fractional zoom,
 * and derives the visible window from it and the view size. Gestures change the center or zoom and
 * then go through moved. moved clamps the center, decides whether the layers' buffers can be
 * reused, invalidates the view and reports the change. onDraw then has each layer shift its buffer
 * while dragging, scale it during a pinch, or redraw tiles otherwise. Layers only work once both
 * init and a non-zero view size are in place, which is when initLayers binds them.
 */
package com.tc.tcltilemap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;

/**
 * 图层地图视图：依次绘制各图层（如TCLTilesMapLayer）及覆盖物，拖动平移，双指缩放。级别0为原始大小的地图，
 * 中心点为当前级别下的地图像素。
 */
public class TCLLayersMapView extends View implements ITCLLayersMapView {

	private static final String LOG_TAG = "TCLLayersMapView";

	private final ArrayList<TCLAbsMapLayer> layers = new ArrayList<TCLAbsMapLayer>();

	private final ArrayList<TCLOverlay> overlays = new ArrayList<TCLOverlay>();

	/**
	 * The full map at level 0, set by init. It stays empty until then, which keeps initLayers from
	 * running.
	 */
	private final Rect map_rect = new Rect();

	private final Rect rect = new Rect();

	/**
	 * Where the map may be panned, in level 0 map pixels; the whole map unless narrowed.
	 */
	private final Rect limit_rect = new Rect();

	private final Point center_point = new Point();

	/**
	 * Center of the tiles last drawn into the layers' buffers; while the buffer is valid a move only
	 * shifts it.
	 */
	private final Point drawn_center = new Point();

	/**
	 * True once onDraw has refreshed the buffers at drawn_center. Any move that does not keep the
	 * buffer clears it.
	 */
	private boolean buffer_valid;

	private boolean dragging;

	/**
	 * Scale of the running pinch relative to zoom, or 1 when no pinch is active. It is folded into
	 * zoom only when the gesture ends.
	 */
	private float pinch_zoom = 1;

	private int level;

	private float zoom = 1;

	private int tile_size = 256;

	private final GestureDetector gesture_detector;

	private final ScaleGestureDetector scale_detector;

	public TCLLayersMapView(Context context) {
		this(context, null);
	}

	public TCLLayersMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gesture_detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scale_detector.isInProgress())
					return false;
				for (TCLOverlay overlay : overlays)
					overlay.onScroll(TCLLayersMapView.this, e1, e2, distanceX, distanceY);
				dragging = true;
				// Scroll distances are in view pixels; dividing by zoom turns them into level
				// pixels. Example: at zoom 2 a 10 pixel drag moves the center by 5.
				center_point.offset(Math.round(distanceX / zoom), Math.round(distanceY / zoom));
				moved(false, true);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (TCLOverlay overlay : overlays)
					if (overlay.onSingleTapUp(TCLLayersMapView.this, e))
						return true;
				onMapClick(toMapPoint(new Point((int) e.getX(), (int) e.getY())));
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				onMapDoubleClick(toMapPoint(new Point((int) e.getX(), (int) e.getY())));
				return true;
			}
		});
		scale_detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				pinch_zoom *= detector.getScaleFactor();
				invalidate();
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// Example: zoom 1.5 and a pinch factor of 2 request zoom 3, which checkZoom may
				// turn into another level with a zoom in range.
				float change = pinch_zoom;
				pinch_zoom = 1;
				zoomTo(zoom * change);
			}
		});
	}

	/**
	 * Size of the full map (level 0) and of its tiles; call before adding layers.
	 */
	public void init(int map_width, int map_height, int tile_size) {
		map_rect.set(0, 0, map_width, map_height);
		// Resets the pan limit to the whole map, so any narrowing through getLimitRect must come
		// after init.
		limit_rect.set(map_rect);
		this.tile_size = tile_size;
	}

	public void addLayer(TCLAbsMapLayer layer) {
		layers.add(layer);
		// Every layer is re-initialised, so adding several layers rebinds the earlier ones each
		// time.
		initLayers();
	}

	public void addOverlay(TCLOverlay overlay) {
		overlays.add(overlay);
		invalidate();
	}

	/**
	 * The live pan limit, in level 0 map pixels.
	 */
	public Rect getLimitRect() {
		return limit_rect;
	}

	/**
	 * Centers the map on a point of the full map (level 0).
	 */
	public void setCenter(int map_x, int map_y) {
		// Converted to the current level because center_point is kept in level pixels.
		center_point.set(toLevel(map_x), toLevel(map_y));
		moved(false, false);
	}

	/**
	 * Zooms to new_zoom at the current level: the base layer's checkZoom turns it into a level and a
	 * zoom in range, as TCLTilesMapLayer.zoomLayer does.
	 */
	public void zoomTo(float new_zoom) {
		if (!isReady())
			return;
		TCLAbsMapLayer base = layers.get(0);
		int old_level = level;
		int new_level = base.checkZoom(new_zoom, level);
		// Runs while level still holds the old value, before new_level is stored.
		base.pointToLevel(center_point, new_level);
		level = new_level;
		moved(old_level != new_level, false);
	}

	public void release() {
		for (TCLAbsMapLayer layer : layers)
			layer.destroyLayer();
		layers.clear();
	}

	/**
	 * After each pan or zoom; level_changed when the level changed.
	 */
	protected void onMapChanged(boolean level_changed) {
	}

	/**
	 * A single tap, in level 0 map pixels.
	 */
	protected void onMapClick(Point map_point) {
	}

	protected void onMapDoubleClick(Point map_point) {
	}

	private boolean isReady() {
		// Ready only after initLayers has bound the base layer to this view.
		return !layers.isEmpty() && layers.get(0).layers_mapview == this;
	}

	private void initLayers() {
		if (rect.isEmpty() || map_rect.isEmpty() || layers.isEmpty())
			return;
		for (TCLAbsMapLayer layer : layers) {
			layer.destroyLayer();
			layer.initLayersView(this, PixelFormat.RGB_565, rect.width(), rect.height());
		}
		// The base layer has moved the center to its min level; the map starts there at zoom 1.
		level = layers.get(0).checkZoom(1, level);
		moved(false, false);
	}

	private void moved(boolean level_changed, boolean keep_buffer) {
		clampCenter();
		// A zoom, a level change or a jump drops the buffer. A drag keeps it only if it was
		// already valid.
		buffer_valid &= keep_buffer;
		invalidate();
		onMapChanged(level_changed);
	}

	/**
	 * Keeps the drawn window inside the limit, then inside the map as drawTilesToBuffer does.
	 */
	private void clampCenter() {
		// The window is the view size in level pixels: at zoom 2, a 1080 pixel wide view covers
		// 540.
		int width = (int) (rect.width() / zoom);
		int height = (int) (rect.height() / zoom);
		center_point.x = clamp(center_point.x, toLevel(limit_rect.left), toLevel(limit_rect.right), width);
		center_point.y = clamp(center_point.y, toLevel(limit_rect.top), toLevel(limit_rect.bottom), height);
		center_point.x = clamp(center_point.x, 0, toLevel(map_rect.width()), width);
		center_point.y = clamp(center_point.y, 0, toLevel(map_rect.height()), height);
	}

	private int clamp(int center, int from, int to, int window) {
		int half = window >> 1;
		// Example: from 0, to 1000 and window 400 give half 200, keeping the center between 200
		// and 800 so the window stays within 0 to 1000.
		return Math.max(from + half, Math.min(to - window + half, center));
	}

	/**
	 * A level 0 map coordinate at the current level.
	 */
	private int toLevel(int map_value) {
		// scalb by -level divides by 2 to the power of the level, so 1000 at level 2 is 250.
		return (int) Math.floor(Math.scalb((float) map_value, -level));
	}

	private int windowLeft() {
		return center_point.x - ((int) (rect.width() / zoom) >> 1);
	}

	private int windowTop() {
		return center_point.y - ((int) (rect.height() / zoom) >> 1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		rect.set(0, 0, w, h);
		initLayers();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isReady())
			return;
		for (TCLAbsMapLayer layer : layers) {
			if (pinch_zoom != 1) {
				// During a pinch each layer only scales its last buffer. Tiles are drawn again
				// after onScaleEnd applies the zoom.
				layer.zoomBuffer(canvas, pinch_zoom);
			} else if (buffer_valid) {
				// The shift is how far the center has moved since the buffer was drawn, in view
				// pixels: drawn_center 100 and center 110 at zoom 2 shift the buffer by -20.
				layer.moveBuffer(canvas, Math.round((drawn_center.x - center_point.x) * zoom),
						Math.round((drawn_center.y - center_point.y) * zoom));
			} else {
				try {
					layer.refreshLayer(canvas);
				} catch (IllegalArgumentException e) {
					// TCLTilesMapLayer stops at a missing tile (the message is its path): show what it drew.
					Log.w(LOG_TAG, "missing tile " + e.getMessage());
					layer.moveBuffer(canvas, 0, 0);
				}
			}
		}
		// After a full refresh the buffer matches the current center, so later drags can shift it.
		if (!buffer_valid && pinch_zoom == 1) {
			buffer_valid = true;
			drawn_center.set(center_point.x, center_point.y);
		}
		for (TCLOverlay overlay : overlays)
			overlay.draw(this, canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (TCLOverlay overlay : overlays)
			if (overlay.onTouchEvent(this, event))
				return true;
		// Both detectors see every event; onScroll ignores moves while a pinch is in progress.
		scale_detector.onTouchEvent(event);
		gesture_detector.onTouchEvent(event);
		int action = event.getActionMasked();
		if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			// The drag showed the old buffer shifted; now the tiles where it stopped are drawn.
			dragging = false;
			buffer_valid = false;
			invalidate();
		}
		return true;
	}

	/* -============================= ITCLLayersMapView ============================== */

	@Override
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public int getTileSize() {
		return tile_size;
	}

	@Override
	public Rect getMapRect() {
		return map_rect;
	}

	@Override
	public Rect getRect() {
		return rect;
	}

	@Override
	public float getRotate() {
		return 0;
	}

	@Override
	public Point getCenterPoint() {
		return center_point;
	}

	/**
	 * A view pixel to a level 0 map pixel.
	 */
	@Override
	public Point toMapPoint(Point buffer_point) {
		// Example: with window left 100, zoom 2 and level 1, view x 40 gives 100 + 20 = 120 level
		// pixels, which is 240 at level 0.
		return new Point(Math.round(Math.scalb(windowLeft() + buffer_point.x / zoom, level)),
				Math.round(Math.scalb(windowTop() + buffer_point.y / zoom, level)));
	}

	/**
	 * A level 0 map pixel to a view pixel.
	 */
	@Override
	public Point toScreenPoint(Point map_point) {
		return new Point(Math.round((Math.scalb((float) map_point.x, -level) - windowLeft()) * zoom),
				Math.round((Math.scalb((float) map_point.y, -level) - windowTop()) * zoom));
	}
}
