/*
 * Stand-in for the Baidu map SDK's LocationData (not the real SDK): the position a
 * MyLocationOverlay shows, in degrees.
 */
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
