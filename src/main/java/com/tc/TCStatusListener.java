/*
 * Single-method callback that asynchronous calls, such as the Sina sign-on in DBBindActivity,
 * invoke with their outcome.
 */
package com.tc;

/**
 * Result callback of the framework's asynchronous calls: whether the call succeeded, and its
 * payload (null when there is none).
 */
public interface TCStatusListener {

	public void onTCStatus(boolean isSucceed, Object object);
}
