/*
 * Creates the tasks table for TaskDao at schema version 5, assembling the SQL from named
 * constants.
 */
package com.melbevio.tt.activity.download4;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melbevio.tt.activity.download3.util.Constants;

class TaskDbHelper extends SQLiteOpenHelper {
	TaskDbHelper(Context context) {
		super(context, Constants.DB_NAME, null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The creation time is pasted in as the timestamp column's default, so it is a fixed
		// number: a table created at 1000 ms gives every row lacking a timestamp the value 1000.
		long curTime = System.currentTimeMillis();
		db.execSQL(Constants.SQL_CREATE + " " + Constants.SQL_TABLE + " "
				+ Constants.TABLE_TASKS + " (" + Constants.COLUMN_ID + " "
				+ Constants.SQL_INTEGER + " " + Constants.SQL_PRIMARY_KEY + " "
				+ Constants.SQL_AUTOINCREMENT + "," + Constants.COLUMN_URL + " "
				+ Constants.SQL_TEXT + "," + Constants.COLUMN_FILE_PATH + " "
				+ Constants.SQL_TEXT + "," + Constants.COLUMN_STATE + " "
				+ Constants.SQL_INTEGER + "," + Constants.COLUMN_PRIORITY + " "
				+ Constants.SQL_INTEGER + "," + Constants.COLUMN_KIND + " "
				+ Constants.SQL_INTEGER + "," + Constants.COLUMN_ETAG + " "
				+ Constants.SQL_TEXT + "," + Constants.COLUMN_MD5 + " "
				+ Constants.SQL_TEXT + "," + Constants.COLUMN_RETRIES + " "
				+ Constants.SQL_INTEGER + "," + Constants.COLUMN_TAG + " "
				+ Constants.SQL_TEXT + "," + Constants.COLUMN_TIMESTAMP + " "
				+ Constants.SQL_LONG + " " + Constants.SQL_DEFAULT + " " + curTime
				+ Constants.SQL_CLOSE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and its saved tasks before recreating it empty.
		db.execSQL(Constants.SQL_DROP + " " + Constants.SQL_TABLE + " "
				+ Constants.SQL_IF + " " + Constants.SQL_EXISTS + " "
				+ Constants.TABLE_TASKS);
		onCreate(db);
	}
}
