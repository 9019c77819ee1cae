/*
 * Stand-in for the Baidu map SDK's MKLine (not the real SDK): one ride of a transit plan, from the
 * get-on stop to the get-off stop.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKLine {
	private final MKPoiInfo getOnStop;
	private final MKPoiInfo getOffStop;
	private final String title;
	private final int numViaStops;
	private final ArrayList<GeoPoint> points;

	MKLine(MKPoiInfo getOnStop, MKPoiInfo getOffStop, String title, int numViaStops, ArrayList<GeoPoint> points) {
		this.getOnStop = getOnStop;
		this.getOffStop = getOffStop;
		this.title = title;
		this.numViaStops = numViaStops;
		this.points = points;
	}

	public MKPoiInfo getGetOnStop() {
		return getOnStop;
	}

	public MKPoiInfo getGetOffStop() {
		return getOffStop;
	}

	public String getTitle() {
		return title;
	}

	public int getNumViaStops() {
		return numViaStops;
	}

	public ArrayList<GeoPoint> getPoints() {
		return points;
	}
}
