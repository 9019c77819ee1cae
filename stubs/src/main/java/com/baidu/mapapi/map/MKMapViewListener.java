/*
 * Stand-in for the Baidu map SDK's MKMapViewListener (not the real SDK). The stand-in MapView
 * calls onMapMoveFinish after a drag and onMapAnimationFinish after animateTo; it has no map
 * POIs and takes no screenshots, so the other two are never called.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
	void onMapMoveFinish();

	void onMapAnimationFinish();

	void onGetCurrentMap(Bitmap b);

	void onClickMapPoi(MapPoi mapPoiInfo);
}
