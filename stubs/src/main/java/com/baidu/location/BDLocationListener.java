/*
 * Stand-in for the Baidu location SDK's BDLocationListener (not the real SDK). The stand-in
 * LocationClient calls onReceiveLocation on the main thread, with null when the device has no
 * fix; it finds no POIs, so onReceivePoi is never called.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
