/*
 * Stand-in for the Baidu map SDK's MKTransitRoutePlan (not the real SDK): a transit plan made of
 * walks (routes) and rides (lines): the first walk leads to the first line, the last walk from the
 * last line.
 */
package com.baidu.mapapi.search;

import java.util.List;

public class MKTransitRoutePlan {
	private final List<MKRoute> routes;
	private final List<MKLine> lines;

	MKTransitRoutePlan(List<MKRoute> routes, List<MKLine> lines) {
		this.routes = routes;
		this.lines = lines;
	}

	public int getNumRoute() {
		return routes.size();
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}

	public int getNumLines() {
		return lines.size();
	}

	public MKLine getLine(int index) {
		return lines.get(index);
	}
}
