/*
 * Renders map tiles read from a file tree into an off-screen bitmap the size of the view, then
 * copies that bitmap to the canvas. While a gesture is in progress, moveBuffer and zoomBuffer only
 * redraw the existing buffer translated or scaled; zoomLayer picks a level and re-renders the
 * tiles. The GIS layout is used when metadata.json exists under the tile root: its tiles are 256
 * pixels and are named level/x/y.jpg with offsets taken from the metadata. Any other root uses
 * tileFormater with level, row and column. set must run before a refresh, and initLayersView must
 * create the buffer first.
 */
package com.tc.tcltilemap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class TCLTilesMapLayer extends TCLBaseMapLayer {

	// private tile root
	private String tileRoot;

	// tile formater
	private String tileFormater;

	/**
	 * These defaults stay in place unless getTileInfo replaces them from metadata.json; the arrays
	 * are indexed by levelCount - level.
	 */
	private int baseLevel = 0;

	private int[] baseTileX = new int[3];

	private int[] baseTileY = new int[3];

	private int levelCount = 3;

	/**
	 * isGisMap checks for the file only on its first call and caches the answer afterwards.
	 */
	private boolean hasReadFile = false;

	private boolean isGisMap = false;

	private static final String TAG = "TilesMapOverlay";

	private static final String TILE_NAME_FORMATTER = "%d/%d/%d.jpg";

	private static final String LOG_TAG = TCLTilesMapLayer.class.getSimpleName();

	/**
	 * Tolerance in map pixels: a row, or the whole pass, ends once less than this much remains to
	 * be covered.
	 */
	private static final int OFFSET = 2;

	private Bitmap buffer_bitmap;

	private final Canvas buffer_canvas = new Canvas();

	private final Paint buffer_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// 主要图层上用到的矩形
	private final Rect to_draw_tile_map_rect = new Rect();
	private final Rect to_draw_tile_buffer_rect = new Rect();
	private final Rect to_draw_map_rect = new Rect();
	private final Rect drawed_buffer_rect = new Rect();
	private final Rect drawed_map_rect = new Rect();
	private final Point to_draw_map_point = new Point();
	private final Point to_draw_buffer_point = new Point();
	private final Matrix buffer_matrix = new Matrix();
	private long refresh_times;

	@Override
	public void initLayersView(TCLLayersMapView layers_mapview, int format, int width, int height) {
		super.initLayersView(layers_mapview, format, width, height);
		// RGB_565 has no alpha channel, so the tiles fully cover the buffer on each refresh.
		buffer_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		buffer_canvas.setBitmap(buffer_bitmap);
	}

	@Override
	public void destroyLayer() {
		super.destroyLayer();
		recycleBitmap(buffer_bitmap);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void refreshLayer(Canvas canvas) {
		super.refreshLayer(canvas);
		drawTilesToBuffer(canvas);
		canvas.drawBitmap(buffer_bitmap, 0, 0, buffer_paint);
	}

	@Override
	public void zoomBuffer(Canvas canvas, float new_zoom) {
		super.zoomBuffer(canvas, new_zoom);
		// The scale is centred on the view's centre, so a pinch preview grows outward from the
		// middle.
		final Rect buffer_rect = layers_mapview.getRect();
		buffer_matrix.reset();
		buffer_matrix.postScale(new_zoom, new_zoom, buffer_rect.centerX(), buffer_rect.centerY());
		canvas.drawBitmap(buffer_bitmap, buffer_matrix, buffer_paint);
	}

	@Override
	public void moveBuffer(Canvas canvas, int x_offset, int y_offset) {
		super.moveBuffer(canvas, x_offset, y_offset);
		buffer_matrix.reset();
		buffer_matrix.postTranslate(x_offset, y_offset);
		canvas.drawBitmap(buffer_bitmap, buffer_matrix, buffer_paint);
	}

	@Override
	public void zoomChangeLayer(Canvas canvas, float change_zoom) {
		super.zoomChangeLayer(canvas, change_zoom);
		// The change is relative to the current zoom: zoom 2.0 with change 1.5 gives 3.0. The
		// buffer is previewed at that zoom, then the layer is re-rendered.
		final float new_zoom = layers_mapview.getZoom() * change_zoom;
		zoomBuffer(canvas, new_zoom);
		zoomLayer(canvas, new_zoom);
	}

	@Override
	public void zoomLayer(Canvas canvas, float new_zoom) {
		super.zoomLayer(canvas, new_zoom);
		final int old_level = layers_mapview.getLevel();
		// The centre point is converted before setLevel runs, so refreshLayer reads a level and a
		// centre that agree.
		final int new_level = checkZoom(new_zoom, old_level);
		Point center_point = layers_mapview.getCenterPoint();
		pointToLevel(center_point, new_level);
		layers_mapview.setLevel(new_level);
		refreshLayer(canvas);
	}

	private void drawTilesToBuffer(Canvas canvas) {
		final Rect map_rect = layers_mapview.getMapRect();
		final Rect buffer_rect = layers_mapview.getRect();
		final Point center_point = layers_mapview.getCenterPoint();
		final int level = layers_mapview.getLevel();
		final float zoom = layers_mapview.getZoom();
		int tileSize = 0;
		if (isGisMap()) {
			tileSize = 256;
		} else {
			tileSize = layers_mapview.getTileSize();
		}
		// Converts the view size to map units at the current zoom; the halves place the drawing
		// window around the centre.
		final int buffer_map_width_2 = toMapSize(buffer_rect.width(), zoom);
		final int buffer_map_height_2 = toMapSize(buffer_rect.height(), zoom);
		final int buffer_map_width_half = buffer_map_width_2 >> 1;
		final int buffer_map_height_half = buffer_map_height_2 >> 1;
		to_draw_map_rect.left = center_point.x - buffer_map_width_half;
		to_draw_map_rect.top = center_point.y - buffer_map_height_half;
		// Clamping keeps the window inside the map, and the clamped centre is written back into
		// center_point. For example, with a window 800 wide and centre x 300, left is -100, which
		// becomes 0 and moves the centre x to 400.
		final int max_map_left = toBufferSize(map_rect.width(), level) - buffer_map_width_2;
		final int max_map_top = toBufferSize(map_rect.height(), level) - buffer_map_height_2;
		if (to_draw_map_rect.left < 0) {
			to_draw_map_rect.left = 0;
			center_point.x = buffer_map_width_half;
		} else if (to_draw_map_rect.left > max_map_left) {
			to_draw_map_rect.left = max_map_left;
			center_point.x = max_map_left + buffer_map_width_half;
		}
		if (to_draw_map_rect.top < 0) {
			to_draw_map_rect.top = 0;
			center_point.y = buffer_map_height_half;
		} else if (to_draw_map_rect.top > max_map_top) {
			to_draw_map_rect.top = max_map_top;
			center_point.y = max_map_top + buffer_map_height_half;
		}
		to_draw_map_rect.right = to_draw_map_rect.left + buffer_map_width_2;
		to_draw_map_rect.bottom = to_draw_map_rect.top + buffer_map_height_2;
		to_draw_map_point.set(to_draw_map_rect.left, to_draw_map_rect.top);
		// The drawn-area rectangles start empty at the window origin and grow as each tile is
		// drawn.
		drawed_map_rect.set(to_draw_map_rect.left, to_draw_map_rect.top, to_draw_map_rect.left, to_draw_map_rect.top);
		to_draw_buffer_point.set(0, 0);
		drawed_buffer_rect.set(0, 0, 0, 0);
		// drawTile calls itself once per tile, filling row by row from the top-left.
		drawTile(to_draw_map_rect, to_draw_map_point, drawed_map_rect, to_draw_buffer_point, drawed_buffer_rect,
				map_rect, buffer_rect, tileSize, level, zoom);
	}

	public void set(String tileRoot, String tileFormater) {
		this.tileRoot = tileRoot;
		this.tileFormater = tileFormater;
		if (isGisMap()) {
			getTileInfo();
		}
	}

	private void drawTile(final Rect to_draw_map_rect, final Point to_draw_map_point, final Rect drawed_map_rect,
			final Point to_draw_buffer_point, final Rect drawed_buffer_rect, final Rect map_rect,
			final Rect buffer_rect, final int tileSize, final int level, final float zoom) {
		// For example, with tileSize 256 and x 600, the column index is 2 and the offset within
		// that tile is 88.
		final int x_index = to_draw_map_point.x / tileSize;
		final int y_index = to_draw_map_point.y / tileSize;
		String uri = "";
		if (isGisMap()) {
			Log.d(TAG, "======base load gis map tile");
			// The directory is baseLevel - level, so level 0 uses the maxzoom directory. Tile
			// indexes are shifted by the bounds entry for that level.
			uri = tileRoot + String.format(TILE_NAME_FORMATTER, baseLevel - level, baseTileX[levelCount - level] + x_index,
					baseTileY[levelCount - level] + y_index);
		} else {
			Log.d(TAG, "======base load common map tile");
			// The common format receives level, then row (y), then column (x).
			uri = tileRoot + String.format(tileFormater, level, y_index, x_index);
		}
		Log.d(TAG, "======base uri:" + uri);
		final Bitmap tile_bitmap = getTileBitmapByURI(uri);
		if (tile_bitmap == null) {
			// A missing tile aborts the whole refresh, and the exception message carries the uri.
			throw new IllegalArgumentException(uri);
		}
		// The source starts at the offset inside the tile and runs to the bitmap's edge. The first
		// tile in a row is therefore partial; later tiles start at 0 because the point has moved
		// onto a tile boundary. For example, x 600 gives left 88 and width 168 for a 256-wide
		// bitmap, and the next x is 768.
		to_draw_tile_map_rect.left = to_draw_map_point.x % tileSize;
		to_draw_tile_map_rect.top = to_draw_map_point.y % tileSize;
		to_draw_tile_map_rect.right = tile_bitmap.getWidth();
		to_draw_tile_map_rect.bottom = tile_bitmap.getHeight();
		final int to_draw_map_width = to_draw_tile_map_rect.width();
		final int to_draw_map_height = to_draw_tile_map_rect.height();
		// The destination size is the source span scaled by the zoom, so the tiles are stretched
		// into the buffer.
		final int to_draw_buffer_width = toBufferSize(to_draw_map_width, zoom);
		final int to_draw_buffer_height = toBufferSize(to_draw_map_height, zoom);
		to_draw_tile_buffer_rect.left = to_draw_buffer_point.x;
		to_draw_tile_buffer_rect.top = to_draw_buffer_point.y;
		to_draw_tile_buffer_rect.right = to_draw_buffer_point.x + to_draw_buffer_width;
		to_draw_tile_buffer_rect.bottom = to_draw_buffer_point.y + to_draw_buffer_height;
		to_draw_map_point.x += to_draw_map_width;
		to_draw_buffer_point.x += to_draw_buffer_width;
		drawed_map_rect.right += to_draw_map_width;
		drawed_buffer_rect.right += to_draw_buffer_width;
		buffer_canvas.drawBitmap(tile_bitmap, to_draw_tile_map_rect, to_draw_tile_buffer_rect, buffer_paint);
		recycleBitmap(tile_bitmap);
		// When less than OFFSET map pixels remain to the right, the pass wraps to the next row.
		// The row height comes from the last tile drawn, and x resets to the window's left edge
		// and buffer column 0.
		if (to_draw_map_rect.right - drawed_map_rect.right < OFFSET) {
			drawed_map_rect.bottom += to_draw_map_height;
			to_draw_map_point.y += to_draw_map_height;
			drawed_buffer_rect.bottom += to_draw_buffer_height;
			to_draw_buffer_point.y += to_draw_buffer_height;
			drawed_map_rect.right = to_draw_map_rect.left;
			to_draw_map_point.x = to_draw_map_rect.left;
			drawed_buffer_rect.right = 0;
			to_draw_buffer_point.x = 0;
		}
		// Recursion continues while at least OFFSET remains below, so the stack depth equals the
		// number of tiles drawn.
		if (to_draw_map_rect.bottom - drawed_map_rect.bottom >= OFFSET) {
			drawTile(to_draw_map_rect, to_draw_map_point, drawed_map_rect, to_draw_buffer_point, drawed_buffer_rect,
					map_rect, buffer_rect, tileSize, level, zoom);
		}
	}

	/**
	 * check wheather is gisMap (a metadata.json exists under the tile root)
	 */
	private boolean isGisMap() {
		if (!hasReadFile) {
			hasReadFile = true;
			File f = new File(tileRoot + "/metadata.json");
			if (f.exists()) {
				isGisMap = true;
			} else {
				isGisMap = false;
			}
		}
		return isGisMap;
	}

	/**
	 * read metadata info for gismap
	 */
	private void getTileInfo() {
		try {
			InputStream is = new FileInputStream(tileRoot + "/metadata.json");
			// The whole file is read with a single read, using a buffer sized by available().
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			String json = new String(buffer, "utf-8");
			JSONObject obj = new JSONObject(json);
			baseLevel = Integer.parseInt(obj.getString("maxzoom"));
			// levelCount is the span between maxzoom and minzoom, not a count that includes both
			// ends.
			levelCount = Integer.parseInt(obj.getString("maxzoom")) - Integer.parseInt(obj.getString("minzoom"));
			JSONArray array = obj.getJSONArray("tilebounds");
			baseTileX = new int[array.length()];
			baseTileY = new int[array.length()];
			for (int i = 0; i < array.length(); i++) {
				JSONArray jsonArray = array.getJSONArray(i);
				// For each tilebounds entry, element 0 becomes the x base and element 2 the y
				// base.
				baseTileX[i] = jsonArray.getInt(0);
				baseTileY[i] = jsonArray.getInt(2);
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "========baseexception=======:");
		}
	}

}
