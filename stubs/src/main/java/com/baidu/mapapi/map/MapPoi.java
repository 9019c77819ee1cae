/*
 * Stand-in for the Baidu map SDK's MapPoi (not the real SDK): only the parameter type of
 * MKMapViewListener.onClickMapPoi; the stand-in map shows no POIs of its own.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
