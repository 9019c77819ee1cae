/*
 * Stand-in for the Baidu map SDK's CoordinateConvert (not the real SDK). The stand-in map and
 * location client use one coordinate system throughout, so the conversion is the identity: the
 * result is a copy of the given point.
 */
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {

	public static GeoPoint fromGcjToBaidu(GeoPoint point) {
		if (point == null) {
			return null;
		}
		// The real SDK shifts GCJ-02 into BD-09; this copies.
		return new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
	}
}
