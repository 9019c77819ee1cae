/*
 * Reads and writes rows of the download tasks table, one TaskEntity per row, through a
 * TaskDbHelper. Each method opens its own database handle and closes it before returning. Delete
 * and update match rows by the url column and a target column, bound to the entity's url and
 * filePath.
 */
package com.melbevio.tt.activity.download4;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melbevio.tt.activity.download3.util.Constants;

import java.util.ArrayList;
import java.util.List;

class TaskDao {
	private TaskDbHelper helper;

	public TaskDao(Context context) {
		this.helper = new TaskDbHelper(context);
	}

	/**
	 * Walks the cursor over every row and copies each column, looked up by name, into a new
	 * entity; an empty table gives an empty list.
	 */
	public List queryAll() {
		SQLiteDatabase db = this.helper.getReadableDatabase();
		ArrayList entities = new ArrayList();
		Cursor cur = null;
		cur = db.query(Constants.TABLE_TASKS, null, null, null,
				null, null, null);
		while (cur.moveToNext()) {
			TaskEntity te = new TaskEntity();
			te.url = cur.getString(cur.getColumnIndex(Constants.COLUMN_URL));
			te.filePath = cur.getString(cur.getColumnIndex(Constants.COLUMN_FILE_PATH));
			te.state = cur.getInt(cur.getColumnIndex(Constants.COLUMN_STATE));
			te.priority = cur.getInt(cur.getColumnIndex(Constants.COLUMN_PRIORITY));
			te.kind = cur.getInt(cur.getColumnIndex(Constants.COLUMN_KIND));
			te.etag = cur.getString(cur.getColumnIndex(Constants.COLUMN_ETAG));
			te.md5 = cur.getString(cur.getColumnIndex(Constants.COLUMN_MD5));
			te.retries = cur.getInt(cur.getColumnIndex(Constants.COLUMN_RETRIES));
			te.tag = cur.getString(cur.getColumnIndex(Constants.COLUMN_TAG));
			te.timestamp = cur.getLong(cur.getColumnIndex(Constants.COLUMN_TIMESTAMP));
			entities.add(te);
		}
		cur.close();
		// Closing here means the next call reopens the database through the helper.
		db.close();
		return entities;
	}

	/**
	 * Synchronized together with update on this object. The timestamp is always put, so the
	 * table's column default does not apply to rows inserted here.
	 */
	public synchronized void insert(TaskEntity task) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Constants.COLUMN_URL, task.url);
		values.put(Constants.COLUMN_FILE_PATH, task.filePath);
		values.put(Constants.COLUMN_STATE, Integer.valueOf(task.state));
		values.put(Constants.COLUMN_PRIORITY, Integer.valueOf(task.priority));
		values.put(Constants.COLUMN_KIND, Integer.valueOf(task.kind));
		values.put(Constants.COLUMN_ETAG, task.etag);
		values.put(Constants.COLUMN_MD5, task.md5);
		values.put(Constants.COLUMN_RETRIES, Integer.valueOf(task.retries));
		values.put(Constants.COLUMN_TAG, task.tag);
		values.put(Constants.COLUMN_TIMESTAMP,
				Long.valueOf(task.timestamp));
		db.insert(Constants.TABLE_TASKS, null, values);
		db.close();
	}

	/**
	 * Deletes every row whose url and target columns equal the entity's url and filePath; no match
	 * deletes nothing and raises no error.
	 */
	public void delete(TaskEntity task) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		db.delete(
				Constants.TABLE_TASKS,
				Constants.COLUMN_URL + " = ? and " + Constants.COLUMN_TARGET + " = ?",
				new String[] { task.url, task.filePath });
		db.close();
	}

	/**
	 * Overwrites all columns of the matching rows; when no row matches, nothing is inserted, so
	 * the job stays unsaved.
	 */
	public synchronized void update(TaskEntity task) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Constants.COLUMN_URL, task.url);
		values.put(Constants.COLUMN_FILE_PATH, task.filePath);
		values.put(Constants.COLUMN_STATE, Integer.valueOf(task.state));
		values.put(Constants.COLUMN_PRIORITY, Integer.valueOf(task.priority));
		values.put(Constants.COLUMN_KIND, Integer.valueOf(task.kind));
		values.put(Constants.COLUMN_ETAG, task.etag);
		values.put(Constants.COLUMN_MD5, task.md5);
		values.put(Constants.COLUMN_RETRIES, Integer.valueOf(task.retries));
		values.put(Constants.COLUMN_TAG, task.tag);
		values.put(Constants.COLUMN_TIMESTAMP,
				Long.valueOf(task.timestamp));
		db.update(Constants.TABLE_TASKS, values, Constants.COLUMN_URL + " = ? and "
				+ Constants.COLUMN_TARGET + " = ?", new String[] {
				task.url, task.filePath });
		db.close();
	}
}
