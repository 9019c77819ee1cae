/*
 * Stand-in for the Baidu map SDK's MKAddrInfo (not the real SDK): the address
 * MKSearch.reverseGeocode found.
 */
package com.baidu.mapapi.search;

public class MKAddrInfo {
	public String strAddr;
}
