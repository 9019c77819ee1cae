/*
 * Stand-in for the Baidu map SDK's MKSearch (not the real SDK); there is no route server. Route
 * searches answer from the points given: a straight route from start to end (walking and driving:
 * one route of one step; transit: a walk to the start stop, one direct ride, a walk from the end
 * stop), or a null result with error -1 when a point is missing. Transit runs inside one city, so
 * points more than CITY_SPAN metres apart get no transit result either. reverseGeocode asks the
 * device's Geocoder on a worker thread. Every answer reaches the listener on the main thread.
 */
package com.baidu.mapapi.search;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MKSearch {
	/** Error code of a search that found nothing, as the callers test it. */
	private static final int ERROR_NOT_FOUND = -1;
	/** Farthest apart two points of one city's transit can be, in metres. */
	private static final double CITY_SPAN = 100000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.context = manager == null ? null : manager.getContext();
		this.listener = listener;
		return true;
	}

	/** Ignored: a straight route is the same under every policy. */
	public void setDrivingPolicy(int policy) {
	}

	/** Ignored: a straight route is the same under every policy. */
	public void setTransitPolicy(int policy) {
	}

	public void walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKRoute route = straightRoute(start, end, "步行");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetWalkingRouteResult(route == null ? null : new MKWalkingRouteResult(new MKRoutePlan(route)),
							route == null ? ERROR_NOT_FOUND : 0);
				}
			}
		});
	}

	public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKRoute route = straightRoute(start, end, "驾车");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(route == null ? null : new MKDrivingRouteResult(new MKRoutePlan(route)),
							route == null ? ERROR_NOT_FOUND : 0);
				}
			}
		});
	}

	public void transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		MKTransitRoutePlan plan = null;
		if (hasPoint(start) && hasPoint(end) && distance(start.pt, end.pt) <= CITY_SPAN) {
			MKPoiInfo on = new MKPoiInfo("起点", start.pt);
			MKPoiInfo off = new MKPoiInfo("终点", end.pt);
			MKLine line = new MKLine(on, off, "直达", 0, new ArrayList<GeoPoint>(Arrays.asList(start.pt, end.pt)));
			plan = new MKTransitRoutePlan(Arrays.asList(new MKRoute(start.pt, start.pt, "在起点上车"),
					new MKRoute(end.pt, end.pt, "在终点下车，到达终点")), Arrays.asList(line));
		}
		final MKTransitRoutePlan result = plan;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetTransitRouteResult(result == null ? null : new MKTransitRouteResult(result),
							result == null ? ERROR_NOT_FOUND : 0);
				}
			}
		});
	}

	/** The address lines the device's Geocoder gives, or a null result and error -1. */
	public void reverseGeocode(final GeoPoint point) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MKAddrInfo info = null;
				try {
					if (context != null && point != null && Geocoder.isPresent()) {
						List<Address> addresses = new Geocoder(context).getFromLocation(point.getLatitudeE6() / 1E6,
								point.getLongitudeE6() / 1E6, 1);
						if (addresses != null && !addresses.isEmpty()) {
							StringBuilder text = new StringBuilder();
							// getMaxAddressLineIndex is -1 when the address has no lines, so the
							// loop appends nothing, the empty text leaves info null, and the
							// listener gets error -1.
							for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
								text.append(i > 0 ? " " : "").append(addresses.get(0).getAddressLine(i));
							}
							if (text.length() > 0) {
								info = new MKAddrInfo();
								info.strAddr = text.toString();
							}
						}
					}
				} catch (IOException e) {
					Log.w("MKSearch", "reverseGeocode", e);
				}
				final MKAddrInfo result = info;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetAddrResult(result, result == null ? ERROR_NOT_FOUND : 0);
						}
					}
				});
			}
		}).start();
	}

	private static boolean hasPoint(MKPlanNode node) {
		return node != null && node.pt != null;
	}

	/** One step from start to end, its text giving the straight-line distance. */
	private static MKRoute straightRoute(MKPlanNode start, MKPlanNode end, String how) {
		if (!hasPoint(start) || !hasPoint(end)) {
			return null;
		}
		return new MKRoute(start.pt, end.pt, "从起点" + how + "约" + Math.round(distance(start.pt, end.pt)) + "米到达终点");
	}

	/** Great-circle distance in metres. */
	private static double distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1E6), lat2 = Math.toRadians(b.getLatitudeE6() / 1E6);
		double dLat = lat2 - lat1, dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Haversine on a sphere of radius 6378137 m: two points one degree of latitude apart give
		// about 111319 m, a straight-line figure where the real SDK reports a routed path's
		// length.
		return 2 * 6378137 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
