package com.tc.tcltilemap;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Lets layers and overlays read the view's level, zoom and rotation, and convert points between
 * map pixels and buffer pixels.
 */
public interface ITCLLayersMapView {

	/**
	 * 传入当前实际生成Bitmap的级别
	 * 
	 * @return
	 */
	int getLevel();

	/**
	 * 获取与地图级别无关的宽度及高度（即地图宽高），其中矩形左上角坐标为关联TCLLayersMapView的坐标
	 * 
	 * @return
	 */
	Rect getMapRect();

	/**
	 * 返回TCLLayersMapView的实际矩形区域，其中left为0，top为0，right代表TCLLayersMapView实际宽度
	 * ，bottom代表TCLLayersMapView实际高度
	 * 
	 * @return
	 */
	Rect getRect();

	/**
	 * 获取旋转角度
	 * 
	 * @return
	 */
	float getRotate();

	/**
	 * 将缓冲区中像素点坐标转换为基于地图中像素点的坐标
	 * 
	 * @param buffer_point
	 * @return
	 */
	Point toMapPoint(Point buffer_point);

	/**
	 * 获取当前地图缩放比例
	 * 
	 * @return
	 */
	float getZoom();

	/**
	 * 将地图中像素点坐标转换为基于缓冲区的点坐标
	 * 
	 * @param map_point
	 * @return
	 */
	Point toScreenPoint(Point map_point);
	

	/**
	 * TCLBaseMapLayer shifts the returned Point in place to the minimum map level, then calls
	 * setLevel.
	 */
	Point getCenterPoint();
}
