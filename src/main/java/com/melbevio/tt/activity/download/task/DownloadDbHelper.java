/*
 * Creates and upgrades the SQLite database that stores download records, at schema version 1.
 * onCreate builds two tables with the same six columns assembled from Constants, one named
 * TABLE_NAME and one named f. onUpgrade drops only TABLE_NAME and then calls onCreate again.
 */
package com.melbevio.tt.activity.download.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melbevio.tt.activity.download.util.Constants;

public class DownloadDbHelper extends SQLiteOpenHelper {

	public DownloadDbHelper(Context context) {
		super(context, Constants.DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The first three columns take their separator from SEPARATED_COLUMN_TYPE, while the last
		// three are separated by explicit commas and the statement closes with ")".
		db.execSQL(Constants.SQL_CREATE_TABLE + " " + Constants.TABLE_NAME
				+ Constants.SQL_COLUMNS_START + Constants.FIRST_COLUMN + " "
				+ Constants.SEPARATED_COLUMN_TYPE + Constants.SECOND_COLUMN + " "
				+ Constants.SEPARATED_COLUMN_TYPE + Constants.KEY_APP_NAME + " "
				+ Constants.SEPARATED_COLUMN_TYPE + Constants.KEY_APP_ID + " "
				+ Constants.COLUMN_TYPE + "," + Constants.FIFTH_COLUMN + " "
				+ Constants.COLUMN_TYPE + "," + Constants.SIXTH_COLUMN + " "
				+ Constants.COLUMN_TYPE + ")");
		db.execSQL(Constants.SQL_CREATE_TABLE + " f" + Constants.SQL_COLUMNS_START + Constants.FIRST_COLUMN + " "
				+ Constants.SEPARATED_COLUMN_TYPE + Constants.SECOND_COLUMN + " "
				+ Constants.SEPARATED_COLUMN_TYPE + Constants.KEY_APP_NAME + " "
				+ Constants.SEPARATED_COLUMN_TYPE + Constants.KEY_APP_ID + " "
				+ Constants.COLUMN_TYPE + "," + Constants.FIFTH_COLUMN + " "
				+ Constants.COLUMN_TYPE + "," + Constants.SIXTH_COLUMN + " "
				+ Constants.COLUMN_TYPE + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL(Constants.SQL_DROP_TABLE + " "
				+ Constants.TABLE_NAME);
		onCreate(db);
	}

}
