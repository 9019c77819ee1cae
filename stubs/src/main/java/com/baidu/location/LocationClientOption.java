/*
 * Stand-in for the Baidu location SDK's LocationClientOption (not the real SDK). openGps decides
 * whether the GPS fix is used besides the network one; scanSpan (ms, 1000 or more) makes a started
 * client report periodically. The coordinate type is ignored: the stand-in map uses the
 * device's coordinates as they are (see CoordinateConvert).
 */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
