/*
 * Base activity that records per-guide statuses (shared, signed, favourite) as id and status rows
 * in one table of a private SQLite database. Each status method opens the database, creates the
 * table if needed with a statement read from a string resource, does its work, and closes the
 * database. onCreate reads a saved setting to start or stop the push service, and onStart and
 * onStop report the activity's lifecycle to PushManager. The push methods and the pushStarted flag
 * are static, and TTFragmentActivity calls them as well.
 */
package com.tc.tt;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.baidu.android.pushservice.PushManager;
import com.tc.TCActivity;
import com.tc.TCUtil;
import com.tc.tt.activity.R;

import java.util.ArrayList;

public class TTActivity extends TCActivity {

    /**
     * Static, so one flag serves all activities; startBaiduPush reads it and stopBaiduPush resets
     * it to false.
     */
    public static Boolean pushStarted = false;

    /**
     * Public so that TTFragmentActivity writes to the same table.
     */
    public static final String GUIDE_STATUS_DB_TABLE_NAME = "guide_status";
    /**
     * The three status strings stored in the status column; a guide can hold several at once as
     * separate rows.
     */
    private static final String GUIDE_STATUS_DB_SHARED = "shared";
    private static final String GUIDE_STATUS_DB_SIGNED = "signed";
    public static final String GUIDE_STATUS_DB_FAVOURITE = "favourite";

    /**
     * Adds one row; isGuideShared only checks that at least one shared row exists for the id.
     */
    protected void setGuideShared(int guideId) {
        SQLiteDatabase db = openOrCreateDatabase(TTData.TT_USER_DB_PATH, MODE_PRIVATE, null);
        db.execSQL(getString(R.string.create_guide_status_db_if_not_exists));
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", guideId);
        contentValues.put("status", GUIDE_STATUS_DB_SHARED);
        db.insert(GUIDE_STATUS_DB_TABLE_NAME, null, contentValues);
        db.close();
    }

    protected boolean isGuideShared(int guideId) {
        SQLiteDatabase db = openOrCreateDatabase(TTData.TT_USER_DB_PATH, MODE_PRIVATE, null);
        db.execSQL(getString(R.string.create_guide_status_db_if_not_exists));
        // The query text is made by formatting the resource string with the id and status, not by
        // bound arguments.
        Cursor cursor = db.rawQuery(
                getString(R.string.select_guide_status_db_by_id_status, guideId, GUIDE_STATUS_DB_SHARED), null);
        cursor.moveToFirst();
        // On an empty cursor moveToFirst finds no row and isAfterLast is true, so the result is
        // false; any match gives true.
        boolean result = !cursor.isAfterLast();
        cursor.close();
        db.close();
        return result;
    }

    protected void setGuideSigned(int guideId) {
        SQLiteDatabase db = openOrCreateDatabase(TTData.TT_USER_DB_PATH, MODE_PRIVATE, null);
        db.execSQL(getString(R.string.create_guide_status_db_if_not_exists));
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", guideId);
        contentValues.put("status", GUIDE_STATUS_DB_SIGNED);
        db.insert(GUIDE_STATUS_DB_TABLE_NAME, null, contentValues);
        db.close();
    }

    protected boolean isGuideSigned(int guideId) {
        SQLiteDatabase db = openOrCreateDatabase(TTData.TT_USER_DB_PATH, MODE_PRIVATE, null);
        db.execSQL(getString(R.string.create_guide_status_db_if_not_exists));
        Cursor cursor = db.rawQuery(
                getString(R.string.select_guide_status_db_by_id_status, guideId, GUIDE_STATUS_DB_SIGNED), null);
        cursor.moveToFirst();
        boolean result = !cursor.isAfterLast();
        cursor.close();
        db.close();
        return result;
    }

    protected boolean isGuideFavourite(int guideId) {
        SQLiteDatabase db = openOrCreateDatabase(TTData.TT_USER_DB_PATH, MODE_PRIVATE, null);
        db.execSQL(getString(R.string.create_guide_status_db_if_not_exists));
        Cursor cursor = db.rawQuery(
                getString(R.string.select_guide_status_db_by_id_status, guideId, GUIDE_STATUS_DB_FAVOURITE), null);
        cursor.moveToFirst();
        boolean result = !cursor.isAfterLast();
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Setting inserts a favourite row, and clearing runs a delete statement built from a resource
     * with the id.
     */
    protected void setGuideFavourite(int guideId, boolean isFavourite) {
        SQLiteDatabase db = openOrCreateDatabase(TTData.TT_USER_DB_PATH, MODE_PRIVATE, null);
        db.execSQL(getString(R.string.create_guide_status_db_if_not_exists));
        if (isFavourite) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", guideId);
            contentValues.put("status", GUIDE_STATUS_DB_FAVOURITE);
            db.insert(GUIDE_STATUS_DB_TABLE_NAME, null, contentValues);
        } else {
            db.execSQL(getString(R.string.delete_guide_status_db_favourite_by_id, guideId));
        }
        db.close();
    }

    /**
     * Returns the subset of the given ids that have a shared row, in the order the query yields
     * them.
     */
    protected int[] isGuidesShared(int guideIds[]) {
        int[] ids;
        // An empty array skips the database, and it has to, because deleteCharAt(-1) on an empty
        // builder would throw.
        if (guideIds.length > 0) {
            SQLiteDatabase db = openOrCreateDatabase(TTData.TT_USER_DB_PATH, MODE_PRIVATE, null);
            db.execSQL(getString(R.string.create_guide_status_db_if_not_exists));
            StringBuilder ids_ = new StringBuilder();
            for (int i : guideIds) {
                ids_.append(i + ",");
            }
            // Drops the trailing comma: ids {3, 7, 9} build "3,7,9," and become "3,7,9".
            ids_.deleteCharAt(ids_.length() - 1);
            Cursor cursor = db.rawQuery(getString(R.string.select_guide_status_db_shared_by_ids, ids_.toString()), null);
            ArrayList<Integer> idsArrayList = new ArrayList<Integer>();
            while (cursor.moveToNext()) {
                // Column 0 of each result row is read as the guide id.
                idsArrayList.add(cursor.getInt(0));
            }
            cursor.close();
            db.close();
            // Copies the boxed list into a primitive array of the same length.
            ids = new int[idsArrayList.size()];
            for (int i = 0; i < idsArrayList.size(); i++) {
                ids[i] = idsArrayList.get(i);
            }
            idsArrayList.clear();
        } else {
            ids = new int[0];
        }
        return ids;
    }

    protected int[] getAllFavouriteGuideId() {
        SQLiteDatabase db = openOrCreateDatabase(TTData.TT_USER_DB_PATH, MODE_PRIVATE, null);
        db.execSQL(getString(R.string.create_guide_status_db_if_not_exists));
        // Runs the resource query for all favourite rows and returns their ids from column 0.
        Cursor cursor = db.rawQuery(getString(R.string.select_guide_status_db_all_favourite), null);
        ArrayList<Integer> idsArrayList = new ArrayList<Integer>();
        while (cursor.moveToNext()) {
            idsArrayList.add(cursor.getInt(0));
        }
        cursor.close();
        db.close();
        int ids[] = new int[idsArrayList.size()];
        for (int i = 0; i < idsArrayList.size(); i++) {
            ids[i] = idsArrayList.get(i);
        }
        idsArrayList.clear();
        return ids;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
        // Defaults to true, so push is started when the setting has never been saved.
        Boolean noticeReceivable = sharedPreferences
                .getBoolean("SETTING_INFO_NOTICE_RECEIVABLE", true);
        if (noticeReceivable)
            startBaiduPush(getApplicationContext());
        else
            stopBaiduPush(getApplicationContext());
    }

    public static void stopBaiduPush(Context context) {
        if (pushStarted) {
            PushManager.stopWork(context);
            pushStarted = false;
        }
    }

    public static void startBaiduPush(Context context) {
        // Push is started only if the flag is false and a network is available; otherwise nothing
        // happens.
        if (pushStarted == false && TCUtil.isNetAvailable(context)) {
            // 0: 以API Key方式登录
            PushManager.startWork(context, 0,
                    TTApplication.PUSH_API_KEY);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each activity reports its start and stop to PushManager.
        PushManager.activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PushManager.activityStoped(this);
    }

}
