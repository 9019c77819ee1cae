/*
 * Stand-in for the Baidu map SDK's MKRoute (not the real SDK): a walk or drive from start to end;
 * the stand-in search makes straight routes of a single step.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {
	private final GeoPoint start;
	private final GeoPoint end;
	private final String tip;
	private final MKStep step;

	MKRoute(GeoPoint start, GeoPoint end, String tip) {
		this.start = start;
		this.end = end;
		this.tip = tip;
		this.step = new MKStep(start, tip);
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}

	public String getTip() {
		return tip;
	}

	public int getNumSteps() {
		return 1;
	}

	public MKStep getStep(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException("step " + index + " of 1");
		}
		return step;
	}
}
