/*
 * Gathers helpers the ad component shares: dp conversion, paths under [SD card]/promo/[version], a
 * Properties configuration, the last check time, and a blocking HTTP download that writes through
 * a temporary file. The configuration is read from the server's file on the card or from its copy
 * in the preferences. loadConfig must run first, because it records the application context that
 * the check-time methods use and fills the Properties that getChannel reads.
 */
package com.melbevio.tt.activity.download3.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Sizes, files on the SD card and the ad configuration (a "key=value" file the server sends,
 * kept in the preferences as well).
 */
public class AppUtils {
	private static Context appContext;
	private static Properties config = new Properties();

	public static int dpToPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
	}

	public static int dipToPx(Context context, int dip) {
		return dpToPx(context, dip);
	}

	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/** A file of the ad with this version: [SD card][ROOT_DIR]/[versionCode]/[name]. */
	public static File getFile(Context context, String name, int versionCode) {
		// ROOT_DIR starts with a slash. Example: storage /mnt/sdcard, version 7 and page1.png give
		// /mnt/sdcard/promo/7/page1.png.
		return new File(Environment.getExternalStorageDirectory() + Constants.ROOT_DIR + "/" + versionCode, name);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Reads the configuration from the SD card, or from the kept copy when the file is gone. */
	public static void loadConfig(Context context, boolean silent) {
		// Kept for the check-time methods, which take no context.
		appContext = context.getApplicationContext();
		String text = readSavedConfig(context);
		// A missing, empty or unreadable file falls back to the copy that writeConfig stored.
		if (text.length() == 0) {
			text = prefs(context).getString(Constants.KEY_CONFIG, "");
		}
		// A new Properties each time, so keys absent from the new text do not linger.
		config = new Properties();
		try {
			config.load(new StringReader(text));
		} catch (IOException e) {
			if (!silent) {
				Log.w(Constants.LOG_TAG, e);
			}
		}
	}

	/** The configuration file the server sent, or "" when there is none. */
	public static String readSavedConfig(Context context) {
		File file = new File(Environment.getExternalStorageDirectory() + Constants.ROOT_DIR + "/"
				+ Constants.CONFIG_NAME + Constants.CONFIG_SUFFIX);
		if (!file.isFile()) {
			return "";
		}
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Null or empty text is ignored, so a failed fetch never erases the kept copy.
	 */
	public static void writeConfig(Context context, String text) {
		if (text != null && text.length() > 0) {
			prefs(context).edit().putString(Constants.KEY_CONFIG, text).commit();
		}
	}

	/** 60 when there was no check yet. */
	public static long getLastCheckTime() {
		// 60 is also returned before loadConfig has run, since no preferences can be read without
		// a context.
		return appContext == null ? 60L : prefs(appContext).getLong(Constants.KEY_LAST_CHECK, 60L);
	}

	public static void setLastCheckTime(long time) {
		// Does nothing before loadConfig has run.
		if (appContext != null) {
			prefs(appContext).edit().putLong(Constants.KEY_LAST_CHECK, time).commit();
		}
	}

	public static String getChannel(Context context) {
		// Comes from the last loadConfig, and is "" when the key is absent.
		return config.getProperty("channel", "");
	}

	/** Stores url at path; the file appears only once it is complete. */
	public static void downloadFile(String url, String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		try {
			// Any status outside 2xx is an error; for example, 404 / 100 is 4.
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException(url + ": HTTP " + conn.getResponseCode());
			}
			File file = new File(path);
			// The body goes to path plus ".tmp" and is renamed only when complete, so a partial
			// file never appears under the final name.
			File temp = new File(path + Constants.TEMP_SUFFIX);
			file.getParentFile().mkdirs();
			copy(conn.getInputStream(), new FileOutputStream(temp));
			// renameTo reports failure by returning false, which is turned into an exception here.
			if (!temp.renameTo(file)) {
				throw new IOException("cannot write " + path);
			}
		} finally {
			conn.disconnect();
		}
	}

	/** Copies in to out and closes both. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
