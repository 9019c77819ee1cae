/*
 * Derives the smallest map level and its zoom from the map, screen and view sizes, then rescales
 * the view's center point to that level and sets it as the view's level. initLayersView runs these
 * steps in order because initMinZoom reads the min_map_level that initMinLevel sets first. Every
 * other layer callback is empty, and onTouchEvent returns false, so this layer never consumes
 * touches.
 */
package com.tc.tcltilemap;

import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import com.tc.TCApplication;

/**
 * 基础MapLayer，该层用于初始化MapView中相关信息，包括中心点、最小地图级别以及最小缩放比例。
 * 
 */
public class TCLBaseMapLayer extends TCLAbsMapLayer {

	public static final String LOG_TAG = "TCLBaseMapLayer";

	public TCLBaseMapLayer() {
		super();
	}

	public int min(int v1, int v2) {
		return v1 >= v2 ? v2 : v1;
	}

	@Override
	public void initLayersView(TCLLayersMapView layers_mapview,
			int pixel_format, int buffer_width, int buffer_height) {
		this.layers_mapview = layers_mapview;

		// The minimum level is based on the device screen size, while the minimum zoom below uses
		// the view's own rect.
		int screen_width = TCApplication.screenWidth;
		int screen_height = TCApplication.screenHeight;

		int initial_map_width = layers_mapview.getMapRect().width();
		int initial_map_height = layers_mapview.getMapRect().height();

		int initial_layers_view_width = layers_mapview.getRect().width();
		int initial_layers_view_height = layers_mapview.getRect().height();

		/**
		 * 1 , 计算最小地图级别
		 */
		initMinLevel(screen_width, screen_height, initial_map_width,
				initial_map_height);
		
		Log.i(LOG_TAG, "min_map_level = " + min_map_level);
		/**
		 * 2 , 计算相应最小地图级别的最小缩放比例
		 */
		initMinZoom(initial_layers_view_width, initial_layers_view_height,
				initial_map_width, initial_map_height);

		// pointToLevel shifts relative to the view's current getLevel(), so it must run before
		// setLevel; it changes the returned Point in place.
		int center_level = min_map_level;
		Point center_map_point = layers_mapview.getCenterPoint();
		pointToLevel(center_map_point, center_level);

		layers_mapview.setLevel(center_level);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void refreshLayer(Canvas canvas) {

	}

	@Override
	public void zoomBuffer(Canvas mapview_canvas, float zoom) {

	}

	@Override
	public void zoomLayer(Canvas canvas, float zoom) {
		
	}
	
	
	
	@Override
	public void moveBuffer(Canvas canvas, int offset_x, int offset_y) {

	}

	@Override
	public void destroyLayer() {
	}

	@Override
	public void zoomChangeLayer(Canvas mapview_canvas, float zoom) {
	}

	private double log2(double param) {
		return Math.log(param) / Math.log(2);
	}

	/**
	 * 计算最小地图级别
	 * 
	 * @param screen_width
	 * @param screen_height
	 * @param initial_map_width
	 * @param initial_mo_height
	 */
	private void initMinLevel(int screen_width, int screen_height,
			int initial_map_width, int initial_mo_height) {
		if (initial_map_width == 0 || initial_mo_height == 0)
			throw new IllegalArgumentException(
					"map_width == 0 || map_height == 0 ");

		if (screen_width == 0 || screen_height == 0)
			throw new IllegalArgumentException(
					"screen_width == 0 || screen_height == 0 ");

		// Example: a 2560x3840 map on a 1080x1920 screen gives 2 here and min(1.245, 1) = 1 below,
		// so min_map_level = floor(1) = 1; a map smaller than the screen gives a negative level.
		double ios_calc_max_map_level = Math.min(log2(initial_map_width / 640.0),
				log2(initial_mo_height / 960.0));

		double android_calc_max_map_level = Math.min(
				log2((double) initial_map_width / screen_width),
				log2((double) initial_mo_height / screen_height));

		min_map_level = (int) Math.floor(Math.min(ios_calc_max_map_level,
				android_calc_max_map_level));
	}

	/**
	 * 计算相应最小地图级别的最小缩放比例
	 * 
	 * @param initial_layers_view_width
	 * @param initial_layers_view_height
	 * @param initial_map_width
	 * @param initial_mo_height
	 */
	private void initMinZoom(int initial_layers_view_width,
			int initial_layers_view_height, int initial_map_width,
			int initial_mo_height) {
		double p = Math.pow(2, min_map_level);

		double level_map_width = (double) initial_map_width / p;
		double level_map_height = (double) initial_mo_height / p;

		double zoom_width = initial_layers_view_width / level_map_width;
		double zoom_height = initial_layers_view_height / level_map_height;

		// Taking the larger ratio makes the map at min_map_level cover the view in both
		// directions; e.g. level 1 halves 2560x3840 to 1280x1920, and a 1080x1920 view gives
		// max(0.84, 1.0) = 1.0.
		min_zoom = (float) Math.max(zoom_width, zoom_height);
	}

}
