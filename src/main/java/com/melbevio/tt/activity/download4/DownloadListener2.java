package com.melbevio.tt.activity.download4;

/**
 * Callbacks for DownloadJob: onProgress receives addBytes, onStatus receives a state code.
 */
public abstract interface DownloadListener2
{
	public abstract void onProgress(DownloadJob task, long addBytes);
	
	public abstract void onStatus(DownloadJob task, int state);
}
