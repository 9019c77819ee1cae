/*
 * Stand-in for the Baidu map SDK's MKRoutePlan (not the real SDK): one plan of a walking or
 * driving result, holding one route.
 */
package com.baidu.mapapi.search;

public class MKRoutePlan {
	private final MKRoute route;

	MKRoutePlan(MKRoute route) {
		this.route = route;
	}

	public MKRoute getRoute(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException("route " + index + " of 1");
		}
		return route;
	}
}
