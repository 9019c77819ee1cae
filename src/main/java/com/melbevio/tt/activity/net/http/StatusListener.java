/*
 * Receives a NetTask and its new status on each status change.
 */
package com.melbevio.tt.activity.net.http;

public interface StatusListener {

	public void onStatusChanged(NetTask task, int status);
}
