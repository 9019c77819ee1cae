package com.melbevio.tt.activity.download4;

/**
 * Callbacks for DownloadTask2: onProgress receives addBytes, onStatus receives a state code.
 */
public abstract interface DownloadListener2
{
	public abstract void onProgress(DownloadTask2 task, long addBytes);
	
	public abstract void onStatus(DownloadTask2 task, int state);
}
