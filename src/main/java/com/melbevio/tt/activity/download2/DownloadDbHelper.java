/*
 * Creates and upgrades the SQLite table that DownloadDao reads and writes, with an integer primary
 * key id followed by the nine DownloadInfo columns. The schema version is fixed at 3.
 */
package com.melbevio.tt.activity.download2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melbevio.tt.activity.common.Constants;

class DownloadDbHelper extends SQLiteOpenHelper {
	DownloadDbHelper(Context context) {
		super(context, DownloadDao.DB_NAME, null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Constants.SQL_CREATE_TABLE + " " + DownloadDao.TABLE_NAME + " ("
			+ DownloadInfo.COLUMN_ID + " "+ Constants.SQL_INTEGER + " " + Constants.SQL_PRIMARY_KEY + ","
			+ DownloadInfo.COLUMN_URL + " " + Constants.SQL_TEXT + "," 
			+ DownloadInfo.COLUMN_PATH + " " + Constants.SQL_TEXT + ","
			+ DownloadInfo.COLUMN_DOWNLOADED + " " + Constants.SQL_INTEGER + "," 
			+ DownloadInfo.COLUMN_TOTAL + " " + Constants.SQL_INTEGER + "," 
			+ DownloadInfo.COLUMN_STATE	+ " " + Constants.SQL_INTEGER + ","
			+ DownloadInfo.COLUMN_CONTENT_TYPE + " " + Constants.SQL_TEXT + "," 
			+ DownloadInfo.COLUMN_ETAG + " " + Constants.SQL_TEXT + "," 
			+ DownloadInfo.COLUMN_KIND + " " + Constants.SQL_INTEGER + ","
			+ DownloadInfo.COLUMN_LABEL + " " + Constants.SQL_TEXT + " " + ");");
	}

	/**
	 * Any version change drops the table and rebuilds it empty, so all saved download records are
	 * lost. For example, raising the version to 4 discards every existing row.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(Constants.SQL_DROP_TABLE + " " + DownloadDao.TABLE_NAME);
		onCreate(db);
	}
}
