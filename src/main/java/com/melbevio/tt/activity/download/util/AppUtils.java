/*
 * Static helpers for the wall, each independent of the others. They cover connectivity and toasts,
 * the click report kept in shared preferences until the server takes it, and folder paths on
 * external storage. They also cover the APK check and install intent used after a download, and
 * fetching and storing an app icon. Paths here must match DownloadSession, which rebuilds the same
 * folder names.
 */
package com.melbevio.tt.activity.download.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.melbevio.tt.activity.download.TaskLauncher;
import com.melbevio.tt.activity.ui.ActivityRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipFile;

/**
 * Network state, messages, the kept click reports, icons and the downloaded files of the app wall.
 */
public class AppUtils {

	/** The active network, or null when there is none. */
	public static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	public static void showToast(Context context, String text) {
		// Must be called on a thread with a Looper, normally the main thread.
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showNetworkError(Context context) {
		showToast(context, Constants.NETWORK_ERROR_MESSAGE);
	}

	public static void promptNoNetwork(Activity activity) {
		showNetworkError(activity);
	}

	/** Shows the text over the current wall screen. */
	public static void showMessage(String text) {
		// Drops the text silently when no wall screen is registered.
		if (ActivityRegistry.getCurrentActivity() != null)
			showToast(ActivityRegistry.getCurrentActivity(), text);
	}

	/** Runs a report action; SYNC_ACTION sends the reports kept from failed attempts. */
	public static void perform(Activity activity, int action) {
		TaskLauncher.getInstance().startReport(activity, action, 0);
	}

	/** Reports that the server did not accept yet, "" when none. */
	public static String getPendingReport(Context context) {
		// A missing key also gives "", so a report never stored and a cleared one look the same.
		return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
				.getString(Constants.KEY_PENDING_REPORT, "");
	}

	public static void savePendingReport(Context context, String report) {
		// A null report is stored as "", and commit writes synchronously before returning.
		context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(Constants.KEY_PENDING_REPORT, report == null ? "" : report).commit();
	}

	/** The app's folder on the SD card, without the closing "/". */
	public static String getDownloadDir(int appId) {
		// ROOT_DIR and the id are joined with no separator between them, so app id 7 gives
		// ROOT_DIR followed directly by "7".
		return Environment.getExternalStorageDirectory() + "/" + Constants.ROOT_DIR + appId;
	}

	public static File getDownloadFile(int appId) {
		return new File(getDownloadDir(appId));
	}

	/** True when the file is a whole APK (a zip archive with a manifest). */
	public static boolean isFileComplete(Context context, String path) {
		try {
			// Opening throws an IOException for a missing, truncated or non-zip file, and all of
			// these answer false.
			ZipFile zip = new ZipFile(path);
			boolean complete = zip.getEntry("AndroidManifest.xml") != null;
			zip.close();
			return complete;
		} catch (IOException e) {
			return false;
		}
	}

	public static Intent getInstallIntent(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start from a service or application context, as
		// DownloadSession does.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), Constants.INSTALL_MIME_TYPE);
		return intent;
	}

	/** The app's icon from the promotion server, or null when it has none. */
	public static Bitmap loadBitmap(String packageName) throws IOException {
		// The icon address is ICON_URL plus the package plus ".png".
		HttpURLConnection connection = (HttpURLConnection) new URL(Constants.ICON_URL
				+ packageName + ".png").openConnection();
		connection.setConnectTimeout(5000);
		try {
			// A non-200 answer gives null, and decodeStream also gives null for data that is not
			// an image.
			if (connection.getResponseCode() != 200)
				return null;
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} finally {
			// Disconnects on every path, including a failed read.
			connection.disconnect();
		}
	}

	/**
	 * Keeps the icon where the grid looks for it: [ROOT_DIR][folder]/[ICON_DIR][ICON_FILE_NAME].
	 * Written beside it first, as the grid reads any file that is there.
	 */
	public static void saveBitmap(int folder, Bitmap bitmap) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory() + "/" + Constants.ROOT_DIR
				+ folder + "/" + Constants.ICON_DIR + Constants.ICON_FILE_NAME);
		// The part file sits in the same folder, so the final rename stays within one directory.
		File part = new File(file.getPath() + Constants.TEMP_SUFFIX);
		// Creates the folder chain on first use and leaves an existing folder as it is.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(part);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		// The visible icon is replaced only after the PNG has been fully written and closed.
		part.renameTo(file);
	}
}
