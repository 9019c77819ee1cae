/*
 * Holds one proxy's host and port, set by the constructor; no method shown changes them
 * afterwards.
 */
package com.melbevio.tt.activity.net.http;

/**
 * The APN proxy a NetTask goes through: host and port.
 */
public class ProxyInfo {

	private String host;
	private int port;

	public ProxyInfo(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
