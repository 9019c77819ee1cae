/*
 * Stand-in for the Baidu map SDK's MKDrivingRouteResult (not the real SDK): the answer to a
 * driving search, holding one plan.
 */
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
	private final MKRoutePlan plan;

	MKDrivingRouteResult(MKRoutePlan plan) {
		this.plan = plan;
	}

	public MKRoutePlan getPlan(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException("plan " + index + " of 1");
		}
		return plan;
	}
}
