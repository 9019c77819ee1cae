/*
 * Fixed strings of the HTTP engine, all public static final so they are read without an instance:
 * five APN names, two proxy hosts, the proxy scheme, the parameter charset and a queue name
 * prefix.
 */
package com.melbevio.tt.activity.net.util;

/**
 * Values of the HTTP engine: the WAP APNs that need a proxy (compared with
 * NetworkInfo.getExtraInfo()), their gateways, and the request encoding.
 */
public class Constants {
	public static final String PROXY_APN_1 = "cmwap";
	public static final String PROXY_APN_2 = "uniwap";
	public static final String PROXY_APN_3 = "3gwap";
	public static final String PROXY_APN_4 = "CMWAP";
	public static final String ALT_PROXY_APN = "ctwap";
	public static final String PROXY_HOST = "10.0.0.172";
	public static final String ALT_PROXY_HOST = "10.0.0.200";
	public static final String PROXY_SCHEME = "http";
	public static final String PARAM_CHARSET = "UTF-8";
	public static final String QUEUE_NAME_PREFIX = "WorkerQueue-";
}
