/*
 * Stores and reads cached bodies as plain files under cacheRoot, named by TCNetUtil.toMd5 of the
 * key. Writes run one at a time on a single background thread. Each write goes into a side file
 * that is renamed into place, so get finds either no file or a complete one.
 */
package com.tc.net.httpclient;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tc.net.TCNetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * File cache of fetched bodies under one root; the file name is the MD5 of the key, as in TCCache.
 */
public class TCHttpCache {

	private static final String TAG = "TCHttpCache";

	public interface TCHttpCacheSavedListener {
		void cacheSaved(String cacheKey);
	}

	private static TCHttpCache sharedCache;

	private String cacheRoot;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Lazily creates one shared instance; synchronized so that two threads cannot each create one.
	 */
	public static synchronized TCHttpCache sharedCache() {
		if (sharedCache == null) {
			sharedCache = new TCHttpCache();
		}
		return sharedCache;
	}

	public void setCacheRoot(String cacheRoot) {
		this.cacheRoot = cacheRoot;
	}

	/**
	 * The stored body, or null when nothing is stored under the key.
	 */
	public InputStream get(String key) {
		File file = getCacheFile(key);
		if (!file.exists()) {
			return null;
		}
		try {
			// The stream is returned open, and closing it is up to the caller.
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * Stores the stream off the UI thread and closes it; once stored, listener.cacheSaved(key)
	 * is called on the main thread.
	 */
	public void set(final String key, final InputStream content, final TCHttpCacheSavedListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				File file = getCacheFile(key);
				// The body is copied to the file path plus _http first, so a failed read never
				// leaves a partial file under the real name.
				File tmp = new File(file.getPath() + "_http");
				boolean saved = false;
				OutputStream out = null;
				try {
					file.getParentFile().mkdirs();
					out = new FileOutputStream(tmp);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = content.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					out.close();
					out = null;
					saved = tmp.renameTo(file);
				} catch (IOException e) {
					Log.e(TAG, "set", e);
				} finally {
					try {
						if (out != null) {
							out.close();
						}
						content.close();
					} catch (IOException e) {
						Log.e(TAG, "set", e);
					}
					// Removes the side file if the copy or the rename failed. After a successful
					// rename the side file no longer exists.
					tmp.delete();
				}
				// Nothing is posted on failure, so the listener is told only about successful
				// saves.
				if (saved && listener != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.cacheSaved(key);
						}
					});
				}
			}
		});
	}

	private File getCacheFile(String key) {
		return new File(cacheRoot, TCNetUtil.toMd5(key));
	}
}
