/*
 * Static store, synchronized on the class, whose helper is created lazily from the context last
 * given to setContext. A download's life runs through insertAll when its pieces start,
 * insertRecord as each piece advances and deleteRecord when it ends. insertFinished follows, and
 * dispatchCompletedTasks runs once the wall's handler is told.
 */
package com.melbevio.tt.activity.download.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.melbevio.tt.activity.download.util.Constants;
import com.melbevio.tt.activity.download.util.StateFlags;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The downloads' records over DownloadDbHelper. TABLE_NAME holds one row per piece of a running
 * download (part = piece number, downloaded = its bytes), so a stopped download resumes where it
 * was; table "f" holds finished downloads (part = their mode) until the wall has been told.
 */
public class DownloadDatabase {
	private static final String FINISHED_TABLE = "f";
	private static Context context;
	private static DownloadDbHelper helper;

	public static Context getContext() {
		return context;
	}

	public static synchronized void setContext(Context ctx) {
		context = ctx;
		// Dropping the helper makes the next database() call build a new one bound to the new
		// context.
		helper = null;
	}

	/**
	 * Requires setContext to have run, since the helper is built from the static context.
	 */
	private static SQLiteDatabase database() {
		if (helper == null)
			helper = new DownloadDbHelper(context);
		return helper.getWritableDatabase();
	}

	/** Bytes downloaded by piece number (Integer to Integer). */
	public static synchronized Map loadMap(String url) {
		// An address with no rows gives an empty map, which DownloadSession treats as a fresh
		// start.
		Map pieces = new HashMap();
		Cursor cursor = database().query(Constants.TABLE_NAME,
				new String[] { Constants.SIXTH_COLUMN, Constants.FIFTH_COLUMN },
				Constants.FIRST_COLUMN + "=?", new String[] { url }, null, null, null);
		while (cursor.moveToNext())
			pieces.put(cursor.getInt(0), cursor.getInt(1));
		cursor.close();
		return pieces;
	}

	public static synchronized void deleteRecord(String url) {
		database().delete(Constants.TABLE_NAME, Constants.FIRST_COLUMN + "=?", new String[] { url });
	}

	/**
	 * Callers delete the address's rows first, because each call adds one row per piece and never
	 * updates.
	 */
	public static synchronized void insertAll(String url, String label, Map pieces, int appId, String fileName) {
		SQLiteDatabase db = database();
		for (Iterator it = pieces.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			db.insert(Constants.TABLE_NAME, null, values(url, label, fileName, appId,
					(Integer) entry.getValue(), (Integer) entry.getKey()));
		}
	}

	/**
	 * Only updates the row for that address and piece that insertAll created; without such a row
	 * nothing is stored.
	 */
	public static synchronized void insertRecord(String url, int piece, int downloaded, Context ctx) {
		// Lets a piece thread store progress even when no screen or service has set the context
		// yet.
		if (context == null)
			setContext(ctx);
		ContentValues values = new ContentValues();
		values.put(Constants.FIFTH_COLUMN, downloaded);
		database().update(Constants.TABLE_NAME, values, Constants.FIRST_COLUMN + "=? and "
				+ Constants.SIXTH_COLUMN + "=?", new String[] { url, String.valueOf(piece) });
	}

	public static synchronized void insertFinished(String url, String label, String fileName, int appId,
			int length, int mode) {
		// In this table the part column carries the mode and the bytes column the full length.
		database().insert(FINISHED_TABLE, null, values(url, label, fileName, appId, length, mode));
	}

	/**
	 * Gives the grid cells of the finished downloads of this mode back their name, so a tap
	 * installs or launches again, and forgets those downloads. Runs on the main thread.
	 */
	public static synchronized void dispatchCompletedTasks(int mode) {
		SQLiteDatabase db = database();
		Cursor cursor = db.query(FINISHED_TABLE, new String[] { Constants.FIRST_COLUMN },
				Constants.SIXTH_COLUMN + "=?", new String[] { String.valueOf(mode) }, null, null, null);
		while (cursor.moveToNext()) {
			String url = cursor.getString(0);
			// Views exist only for addresses the grid has drawn, and the three maps are read
			// together under the same url. Finished downloads without a cell are still deleted
			// below.
			if (StateFlags.progressBars.get(url) != null) {
				((View) StateFlags.progressBars.get(url)).setVisibility(View.GONE);
				((View) StateFlags.percentViews.get(url)).setVisibility(View.GONE);
				((View) StateFlags.statusViews.get(url)).setVisibility(View.VISIBLE);
			}
		}
		cursor.close();
		// Removes every finished row of the mode after the loop, so each one is dispatched only
		// once.
		db.delete(FINISHED_TABLE, Constants.SIXTH_COLUMN + "=?", new String[] { String.valueOf(mode) });
	}

	private static ContentValues values(String url, String label, String fileName, int appId, int bytes, int part) {
		ContentValues values = new ContentValues();
		values.put(Constants.FIRST_COLUMN, url);
		values.put(Constants.SECOND_COLUMN, label);
		values.put(Constants.KEY_APP_NAME, fileName);
		values.put(Constants.KEY_APP_ID, appId);
		values.put(Constants.FIFTH_COLUMN, bytes);
		values.put(Constants.SIXTH_COLUMN, part);
		return values;
	}
}
