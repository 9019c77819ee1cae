/*
 * Fetches URLs into the app's external cache on one worker thread, storing each file under the MD5
 * of its URL. isCacheExistWithAutoCache queues missing URLs, the worker downloads them in queue
 * order and broadcasts ACTION_TC_CACHE with the status and URL, and stop ends the loop. start must
 * be called once before anything is fetched.
 */
package com.tc.net;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.tc.TCUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TCCache {

	public static final String ACTION_TC_CACHE = "ACTION_TC_CACHE";
	public static final String KEY_TC_CACHE_STATUS = "KEY_TC_CACHE_STATUS";
	public static final String KEY_TC_CACHE_URL = "KEY_TC_CACHE_URL";
	
	private Application application;
	private volatile Queue<String> toCacheUrls;
	private Thread thread;
	private boolean isStop;
	private volatile boolean isSleeping;
	

	public TCCache(Application application) {
		this.application = application;
		this.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				isSleeping = false;
				isStop = false;
				while (true) {
					if (isStop) {
						break;
					}
					
					// With an empty queue the worker checks again once a second; an enqueue clears
					// isSleeping, but a URL added mid-sleep is only picked up after that sleep
					// ends.
					if (isSleeping && (toCacheUrls == null || toCacheUrls.isEmpty())) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					
					if (toCacheUrls == null || toCacheUrls.isEmpty()) {
						isSleeping = true;
						continue;
					}
					
					// The URL is peeked, not polled, so it stays queued while it downloads and the
					// contains check in isCacheExistWithAutoCache skips a URL already in progress.
					String url = toCacheUrls.peek();
					if (TextUtils.isEmpty(url)) {
					} else {
						boolean status = isCacheExist(url);
						if (!status) {
							status = url2Cache(url);
						}
						if (TCCache.this.application != null) {
							TCCache.this.application.sendBroadcast(new Intent(ACTION_TC_CACHE)
							.putExtra(KEY_TC_CACHE_STATUS, status)
							.putExtra(KEY_TC_CACHE_URL, url));
						}
					}
					if (toCacheUrls != null) {
						toCacheUrls.poll();
					}
					
				}
			}
		});
	}
	
	
	public void start() {
		thread.start();
	}
	public void stop() {
		// The worker exits at the top of its next loop, and with application null the broadcast
		// guard sends nothing further.
		this.isStop = true;
		this.isSleeping = true;
		if (toCacheUrls != null) {
			toCacheUrls.clear();
		}
		toCacheUrls = null;
		application = null;
	}
	
	
	public boolean isCacheExist(String url) {
		return new File(getCachePath(url)).exists();
	}
	
	public boolean isCacheExistWithAutoCache(String url) {
		boolean isCacheExist = false;
		if (isCacheExist(url)) {
			isCacheExist = true;
		} else {
			if (toCacheUrls == null) {
				toCacheUrls = new ConcurrentLinkedQueue<String>();
			}
			if (!toCacheUrls.contains(url)) {
				toCacheUrls.offer(url);	
				isSleeping = false;
			}
		}
		return isCacheExist;
	}
	
	
	
	public String getCachePath(String url) {
		return application.getExternalCacheDir() + "/" + TCNetUtil.toMd5(url);
	}
	
	public boolean url2Cache(String url) {
		boolean status = false;
		InputStream is = TCNetUtil.httpGet2InputStream(url, null);
		if (is != null) {
			String path = getCachePath(url) + "_tmp";
			TCUtil.inputStream2File(is, path);
			// Stripping the four characters of "_tmp" gives the final cache path, so isCacheExist
			// only sees the file once the write has finished.
			TCUtil.renameFile(path, path.substring(0, path.length() - 4));
			status = true;
		}
		return status;
	}
}
