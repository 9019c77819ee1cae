package com.tc.tcltilemap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import java.io.File;

/**
 * 抽象的“地图层”
 * 
 */
public abstract class TCLAbsMapLayer {

	/**
	 * MapView层内容器
	 */
	public TCLLayersMapView layers_mapview;

	public int pixel_format;

	/**
	 * 最小地图级别，由MapLayer底图决定
	 */
	public int min_map_level;

	/**
	 * 最小缩放比例，由MapLayer底图决定
	 */
	public float min_zoom;

	public TCLAbsMapLayer() {
		super();
	}

	/**
	 * 通过URI获取瓦片二进制位图信息
	 * 
	 * @param uri
	 *            仅支持以文件分隔符开头的本地路径，其他链接返回null
	 * @return
	 */
	public Bitmap getTileBitmapByURI(String uri) {
		/* local sd cache */
		if (uri.startsWith(File.separator)) {
			// decodeFile gives null when the file is missing or can't be decoded, so callers must
			// handle null here too.
			return BitmapFactory.decodeFile(uri);
		}
		return null;
	}

	/**
	 * 缓冲层内容初始化
	 * 
	 */
	public abstract void initLayersView(TCLLayersMapView layers_mapview,
			int pixel_format, int screen_width, int screen_height);

	public abstract void refreshLayer(Canvas canvas);

	public abstract void moveBuffer(Canvas canvas, int offset_x, int offset_y);

	public abstract boolean onTouchEvent(MotionEvent event);

	public abstract void zoomBuffer(Canvas mapview_canvas, float zoom);

	public abstract void zoomChangeLayer(Canvas mapview_canvas, float zoom);

	public abstract void zoomLayer(Canvas canvas, float zoom);

	public abstract void destroyLayer();

	/**
	 * 校验当前的缩放比例是否处于合理范围内，如果不适合绘制，则进行缩放比例拉伸，如果可以绘制，则应用该缩放比例
	 * 
	 * @param zoom
	 * @param level
	 * @return 返回调整后的地图级别
	 */
	public int checkZoom(float zoom, int level) {
		/* 比例过大，降低级别后继续校验 */
		if (zoom >= 2) {
			// Zoom must be positive. Zero or a negative value never reaches the 0.5..2 band, so
			// this recursion never ends. For example, zoom 3 at level 5 becomes 1.5 at level 4.
			level = checkZoom(zoom / 2, --level);
		}

		/* 比例过小，升高级别后继续校验 */
		else if (zoom <= 0.5) {
			level = checkZoom(zoom * 2, ++level);
		}

		/* 比例处于当前级别范围内 */
		else {
			/** 
			 * 1,若级别不低于最小地图级别，则换算到最小地图级别，比例不得小于地图允许的最小比例
			 * 2,若级别小于0，则换算到0级，比例不得大于2
			 */
			if (level >= min_map_level) {
				// Folds the level down to min_map_level, halving zoom per step. For example, 1.5
				// at level 4 with min level 2 gives 0.375. Zoom is then kept at min_zoom or above.
				while (level > min_map_level) {
					--level;
					zoom /= 2;
				}
				if (zoom > min_zoom) {
					layers_mapview.setZoom(zoom);
				} else {
					layers_mapview.setZoom(min_zoom);
				}
			}
			
			else if (level < 0) {
				// Levels below 0 are raised to 0, and the resulting zoom is capped at 2.
				while (level < 0) {
					++level;
					zoom *= 2;
				}
				if (zoom > 2) {
					layers_mapview.setZoom(2);
				} else {
					layers_mapview.setZoom(zoom);
				}
			}

			else {
				layers_mapview.setZoom(zoom);
			}
		}
		return level;
	}

	

	/**
	 * Null and already-recycled bitmaps are skipped, so calling this twice does no harm.
	 */
	public void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 将一个点转换为相应级别高度下的点
	 * 
	 * @param point
	 * @param to_level
	 * @return
	 */
	public Point pointToLevel(Point point, int to_level) {
		/* 获取MapCenter在level自动转换到指定level的结果 */
		int offset_level = to_level - layers_mapview.getLevel();
		/* 若缩小 */
		if (offset_level > 0) {
			while (offset_level > 0) {
				--offset_level;
				// Mutates and returns the same Point. Each level halves the point with an
				// arithmetic shift, which rounds down. For example, (5, -3) becomes (2, -2).
				point.x = point.x >> 1;
				point.y = point.y >> 1;
			}
		}
		/* 若放大则直接放大返回 */
		else if (offset_level < 0) {
			while (offset_level < 0) {
				++offset_level;
				// Each level doubles the point, so large level gaps can overflow int.
				point.x = point.x << 1;
				point.y = point.y << 1;
			}
		}

		return point;
	}

	/**
	 * 将一个点从当前级别转换为0级下的点
	 * 
	 * @param point
	 * @return
	 */
	public Point pointToLevel(Point point) {
		int from_level = layers_mapview.getLevel();
	
		// Only shrinks. A negative current level leaves the point unchanged.
		while (from_level > 0) {
			--from_level;
			point.x = point.x >> 1;
			point.y = point.y >> 1;
		}
		return point;
	}
	
	/**
	 * 将一个屏幕尺寸转换为对应缩放比例下地图中尺寸
	 * 
	 * @param screen_size
	 * @param zoom
	 * @return
	 */
	public int toMapSize(int screen_size, float zoom) {
		// Truncates toward zero. A zoom of 0 yields Integer.MAX_VALUE.
		return (int) (screen_size / zoom);
	}

	/**
	 * 将一个屏幕尺寸转换为对应级别下地图中尺寸
	 * 
	 * @param screen_size
	 * @param level
	 * @return
	 */
	public int toMapSize(int screen_size, int level) {
		// A level of 0 or below returns the size unchanged. For example, 100 at level 3 gives 800.
		while (level > 0) {
			--level;
			screen_size = screen_size << 1;
		}
		return screen_size;
	}

	/**
	 * 将一个屏幕尺寸转换为对应级别及缩放比例下地图中尺寸
	 * 
	 * @param screen_size
	 * @param level
	 * @param zoom
	 * @return
	 */
	public int toMapSize(int screen_size, int level, float zoom) {
		int to_size = screen_size;
		while (level > 0) {
			--level;
			to_size = to_size << 1;
		}
		// Scales by level first, then divides by zoom. For example, 100 at level 2 with zoom 0.5
		// gives 400 / 0.5 = 800.
		return (int) (to_size / zoom);
	}

	/**
	 * 将一个地图中的尺寸转换为相应级别下屏幕中的尺寸
	 * 
	 * @param origin_size
	 * @param level
	 * @param zoom
	 * @return
	 */
	public int toBufferSize(int origin_size, int level, float zoom) {
		int to_size = origin_size;
		while (level > 0) {
			--level;
			// Shifting before multiplying drops low bits. For example, 5 at level 1 with zoom 2
			// gives 2 * 2 = 4, not 5.
			to_size = to_size >> 1;
		}
		return (int) (to_size * zoom);
	}

	/**
	 * 将一个地图中的尺寸转换为相应缩放比例下缓冲区中的尺寸
	 * 
	 * @param origin_size
	 * @param zoom
	 * @return
	 */
	public int toBufferSize(int origin_size, float zoom) {
		return (int) (origin_size * zoom);
	}

	/**
	 * 将一个地图中的尺寸转换为相应级别下缓冲区中的尺寸
	 * 
	 * @param origin_size
	 * @param level
	 * @return
	 */
	public int toBufferSize(int origin_size, int level) {
		int to_size = origin_size;
		while (level > 0) {
			--level;
			to_size = to_size >> 1;
		}
		// Levels below 0 (maps smaller than the screen) double the size, as pointToLevel does.
		while (level < 0) {
			++level;
			to_size = to_size << 1;
		}
		return to_size;
	}

}
