/*
 * Holds the state of one network task: request parameters, reply content and headers, error,
 * timeout, proxy and a status code. Each status change is pushed to a single listener. Subclasses
 * supply execute and cleanup, and the dispatcher and queue workers read the status to decide
 * whether to run, skip or drop a task.
 */
package com.melbevio.tt.activity.net.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.util.Map;

import com.melbevio.tt.activity.net.util.Constants;

public abstract class NetTask {

	private RequestParams params;
	private InputStream content;
	private Map headers;
	protected Context context;
	// -1 idle or queued, -2 running, -3 failed or stopped, -4 no network, 200 done
	private int status;
	private Exception error;
	private float timeout;
	private ProxyInfo proxy;

	public NetTask(Context context, RequestParams params) {
		this.context = context;
		this.params = params;
		// New tasks start at -1, the only status a queue worker will run.
		this.status = -1;
		// Timeout is in seconds.
		this.timeout = 30f;
	}

	public ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private StatusListener listener;

	/**
	 * The listener fires only on a real change, so setting the same status twice notifies once.
	 */
	protected void setStatus(int status) {
		if (status != this.status) {
			this.status = status;
			if (listener != null) {
				listener.onStatusChanged(this, status);
			}
		}
	}

	public void setListener(StatusListener listener) {
		this.listener = listener;
	}

	protected void setContent(InputStream content) {
		this.content = content;
	}

	protected void setError(Exception ex) {
		this.error = ex;
	}

	protected void setHeaders(Map headers) {
		this.headers = headers;
	}

	public abstract boolean execute();

	public abstract void cleanup();

	/**
	 * Idle, failed and no-network tasks may run again; a running task or one at 200 may not.
	 */
	public boolean canRun() {
		
		switch (status) {
		case -1:
		case -3:
		case -4:
			return true;
		default:
			return false;
		}
	}

	public RequestParams getParams() {
		return this.params;
	}

	public void reset() {
		cleanup();
		// Status is assigned directly, so the listener is not told of -1. cleanup runs first with
		// the old status, so a task at 200 keeps its content and headers.
		status = -1;
	}

	public InputStream getContent() {
		return content;
	}

	public Map getHeaders() {
		return headers;
	}

	public int getStatus() {
		return status;
	}

	public Exception getError() {
		return error;
	}

	public float getTimeout() {
		return timeout;
	}

	/**
	 * When the active network's extra info matches one of the listed APN names (the last one
	 * case-insensitively), a new ProxyInfo on port 80 is returned on each call. Otherwise the
	 * proxy field is returned, and lookup errors are swallowed.
	 */
	public ProxyInfo getProxy() {

		if (proxy == null) {
			
			try {
				NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
				if (info != null) {
					String name = info.getExtraInfo();
					if (Constants.PROXY_APN_1.equals(name) || Constants.PROXY_APN_3.equals(name)
							|| Constants.PROXY_APN_2.equals(name)
							|| Constants.PROXY_APN_4.equals(name)) {
						return new ProxyInfo(Constants.PROXY_HOST, 80);
					} else if (Constants.ALT_PROXY_APN.equalsIgnoreCase(name)) {
						return new ProxyInfo(Constants.ALT_PROXY_HOST, 80);
					}
				}
			} catch (Exception e) {
				// proxy detection is best effort
			}
		}

		return proxy;
	}

	public boolean hasNetwork() {
		
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			// Returns false only when there is no active network. An exception counts as a
			// network, so the request is still attempted.
			return cm.getActiveNetworkInfo() != null;
		} catch (Exception e) {
			return true;
		}
	}

}
