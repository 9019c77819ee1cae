/*
 * Keeps the app's TCApplication in a public field and returns the same binder object from every
 * onBind, so every client reaches this one service instance; subclasses such as DBService inherit
 * both.
 */
package com.tc;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Base service. A bound client casts the binder to TCServiceBinder and takes the service from it.
 */
public class TCService extends Service {

	public TCApplication tcApplication;// 全局Application，在onCreate中设置

	private final TCServiceBinder tcServiceBinder = new TCServiceBinder();

	public class TCServiceBinder extends Binder {

		public TCService getTCService() {
			return TCService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		tcApplication = (TCApplication) getApplication();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return tcServiceBinder;
	}
}
