/*
 * Stand-in for the Baidu map SDK's MKGeneralListener (not the real SDK). The app passes null to
 * BMapManager.init, so the stand-in never calls it and it declares nothing.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
}
