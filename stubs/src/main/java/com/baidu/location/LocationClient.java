/*
 * Stand-in for the Baidu location SDK's LocationClient (not the real SDK). It reports Android's
 * last known location (the newer of the GPS and network fixes from LocationManager) to the
 * registered listeners on the main thread: once soon after requestLocation, and every scanSpan ms
 * while started when the option's scanSpan is 1000 or more. With no fix the listeners get null.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			deliver();
		}
	};

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		if (option.scanSpan >= 1000) {
			handler.postDelayed(scan, option.scanSpan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
		handler.removeCallbacks(report);
	}

	/** 0 when a report is on its way, 1 when the client is not started. */
	public int requestLocation() {
		// This stub only ever answers 0 or 1, unlike the Baidu location SDK, which also gives 2
		// when no listener is registered and 6 when requests come too close together.
		if (!started) {
			return 1;
		}
		handler.post(report);
		return 0;
	}

	private void deliver() {
		Location fix = lastKnownLocation();
		BDLocation location = fix == null ? null : new BDLocation(fix);
		// A copy, because listeners unregister themselves while being called.
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			if (listeners.contains(listener)) {
				listener.onReceiveLocation(location);
			}
		}
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		String[] providers = option.openGps ? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				Location location = manager == null ? null : manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				Log.w("LocationClient", provider, e);
			} catch (IllegalArgumentException e) {
				Log.w("LocationClient", provider, e);
			}
		}
		return best;
	}
}
