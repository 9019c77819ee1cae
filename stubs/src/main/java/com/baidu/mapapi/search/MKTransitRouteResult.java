/*
 * Stand-in for the Baidu map SDK's MKTransitRouteResult (not the real SDK): the answer to a
 * transit search, holding one plan.
 */
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
	private final MKTransitRoutePlan plan;

	MKTransitRouteResult(MKTransitRoutePlan plan) {
		this.plan = plan;
	}

	public MKTransitRoutePlan getPlan(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException("plan " + index + " of 1");
		}
		return plan;
	}
}
