/*
 * Receives the configuration of an update once one is found.
 */
package com.melbevio.tt.activity.download3;

import com.melbevio.tt.activity.data.AppConfig;

public interface UpdateCallback {
	public void onUpdateFound(AppConfig config);
}
