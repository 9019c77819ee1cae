/*
 * Stand-in for the Baidu map SDK's MKBusLineResult (not the real SDK): only a parameter type of
 * MKSearchListener; the stand-in MKSearch makes no POI, suggestion or bus line searches.
 */
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
