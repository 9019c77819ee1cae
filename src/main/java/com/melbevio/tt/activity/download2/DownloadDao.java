/*
 * Persists download records in a SQLite table through DownloadDbHelper, converting between
 * DownloadInfo objects and rows. queryAll reads the rows matching Constants.SELECTION_STATE into
 * new DownloadInfo objects, and insert adds a row. update and delete find rows by the url and path
 * pair through Constants.SELECTION_URL_PATH. Each method opens the database from the helper and
 * closes it before returning, so no connection is held between calls.
 */
package com.melbevio.tt.activity.download2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melbevio.tt.activity.common.Constants;

import java.util.ArrayList;
import java.util.List;

class DownloadDao {

	/**
	 * The database file and the table share one name, Constants.DOWNLOAD_TABLE_NAME, and
	 * DownloadDbHelper uses both.
	 */
	final static String DB_NAME = Constants.DOWNLOAD_TABLE_NAME;
	final static String TABLE_NAME = Constants.DOWNLOAD_TABLE_NAME;
	private DownloadDbHelper helper;
	
	public DownloadDao(Context context) {
		helper = new DownloadDbHelper(context);
	}
	
	/**
	 * Returns a raw List whose elements are DownloadInfo. The row id column is never read, so
	 * records carry no id and are later matched only by url and path.
	 */
	public List queryAll() {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();

		SQLiteDatabase db = helper.getReadableDatabase();
		// Only rows where the state selection matches the argument "4" are returned, and a null
		// column list fetches every column.
		Cursor cursor = db.query(TABLE_NAME, null, Constants.SELECTION_STATE, new String[] { "4" }, null, null, null);
		while(cursor.moveToNext()){
			DownloadInfo downloadInfo = new DownloadInfo();
			downloadInfo.url = cursor.getString(cursor.getColumnIndex(DownloadInfo.COLUMN_URL));
			downloadInfo.path = cursor.getString(cursor.getColumnIndex(DownloadInfo.COLUMN_PATH));
			downloadInfo.downloaded = cursor.getInt(cursor.getColumnIndex(DownloadInfo.COLUMN_DOWNLOADED));
			downloadInfo.total = cursor.getInt(cursor.getColumnIndex(DownloadInfo.COLUMN_TOTAL));
			downloadInfo.state = cursor.getInt(cursor.getColumnIndex(DownloadInfo.COLUMN_STATE));
			downloadInfo.contentType = cursor.getString(cursor.getColumnIndex(DownloadInfo.COLUMN_CONTENT_TYPE));
			downloadInfo.eTag = cursor.getString(cursor.getColumnIndex(DownloadInfo.COLUMN_ETAG));
			downloadInfo.kind = cursor.getInt(cursor.getColumnIndex(DownloadInfo.COLUMN_KIND));
			downloadInfo.label = cursor.getString(cursor.getColumnIndex(DownloadInfo.COLUMN_LABEL));
			list.add(downloadInfo);
		}
		cursor.close();
		db.close();
		
		return list;
	}
	
	/**
	 * Writes all nine fields as a new row. Nothing here stops a second row with the same url and
	 * path, and a later update or delete would then touch both rows.
	 */
	public synchronized void insert(DownloadInfo info) {

		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(DownloadInfo.COLUMN_URL, info.url);
		values.put(DownloadInfo.COLUMN_PATH, info.path);
		values.put(DownloadInfo.COLUMN_DOWNLOADED, info.downloaded);
		values.put(DownloadInfo.COLUMN_TOTAL, info.total);
		values.put(DownloadInfo.COLUMN_STATE, info.state);
		values.put(DownloadInfo.COLUMN_CONTENT_TYPE, info.contentType);
		values.put(DownloadInfo.COLUMN_ETAG, info.eTag);
		values.put(DownloadInfo.COLUMN_KIND, info.kind);
		values.put(DownloadInfo.COLUMN_LABEL, info.label);
		db.insert(DownloadDao.TABLE_NAME, null, values);
		db.close();
	}

	public void delete(DownloadInfo info) {
		SQLiteDatabase db = helper.getWritableDatabase();

		db.delete(TABLE_NAME, Constants.SELECTION_URL_PATH, new String[] { info.url, info.path });
		db.close();
	}
	public synchronized void update(DownloadInfo info) {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(DownloadInfo.COLUMN_URL, info.url);
		values.put(DownloadInfo.COLUMN_PATH, info.path);
		values.put(DownloadInfo.COLUMN_DOWNLOADED, info.downloaded);
		values.put(DownloadInfo.COLUMN_TOTAL, info.total);
		values.put(DownloadInfo.COLUMN_STATE, info.state);
		values.put(DownloadInfo.COLUMN_CONTENT_TYPE, info.contentType);
		values.put(DownloadInfo.COLUMN_ETAG, info.eTag);
		values.put(DownloadInfo.COLUMN_KIND, info.kind);
		values.put(DownloadInfo.COLUMN_LABEL, info.label);
		db.update(TABLE_NAME, values, Constants.SELECTION_URL_PATH, new String[] { info.url, info.path });
		db.close();
	}
}
