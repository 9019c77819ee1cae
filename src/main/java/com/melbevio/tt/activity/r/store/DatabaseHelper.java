/*
 * Creates the SQLite database holding one table of download records, with columns for url,
 * preference key, file name, thread id, downloaded bytes and task type. The schema version is
 * fixed at 1.
 */
package com.melbevio.tt.activity.r.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
	public DatabaseHelper(Context context)
	{
		super(context, com.melbevio.tt.activity.market.util.Constants.DB_NAME, null, 1); 
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The three text columns are joined without a comma here, so SQL_TEXT_TYPE has to carry
		// the separator itself; the integer columns use explicit commas, and the last one closes
		// the parenthesis.
		db.execSQL(com.melbevio.tt.activity.market.util.Constants.SQL_CREATE_TABLE + " " + com.melbevio.tt.activity.market.util.Constants.TABLE_NAME +
			com.melbevio.tt.activity.market.util.Constants.SQL_TABLE_OPEN + com.melbevio.tt.activity.market.util.Constants.COLUMN_URL + " " + com.melbevio.tt.activity.market.util.Constants.SQL_TEXT_TYPE +
			com.melbevio.tt.activity.market.util.Constants.COLUMN_PREF_KEY + " " + com.melbevio.tt.activity.market.util.Constants.SQL_TEXT_TYPE + com.melbevio.tt.activity.market.util.Constants.COLUMN_FILE_NAME + " " + com.melbevio.tt.activity.market.util.Constants.SQL_TEXT_TYPE +
			com.melbevio.tt.activity.market.util.Constants.COLUMN_THREAD_ID + " " + com.melbevio.tt.activity.market.util.Constants.SQL_INTEGER_TYPE + "," + 
			com.melbevio.tt.activity.market.util.Constants.COLUMN_DOWNLOADED + " " + com.melbevio.tt.activity.market.util.Constants.SQL_INTEGER_TYPE + "," + 
			com.melbevio.tt.activity.market.util.Constants.COLUMN_TASK_TYPE + " " + com.melbevio.tt.activity.market.util.Constants.SQL_INTEGER_TYPE + ")");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV)
	{
		// An upgrade drops the table with all stored rows, then rebuilds it empty through
		// onCreate.
		db.execSQL(com.melbevio.tt.activity.market.util.Constants.SQL_DROP_TABLE + " " + com.melbevio.tt.activity.market.util.Constants.TABLE_NAME);
		onCreate(db);
	}
}
