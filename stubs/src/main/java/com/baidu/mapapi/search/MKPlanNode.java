/*
 * Stand-in for the Baidu map SDK's MKPlanNode (not the real SDK): a start or end point given to
 * MKSearch.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {
	public GeoPoint pt;
}
