/*
 * Fragment-activity counterpart of TTActivity. It reads and changes favourite rows in the same
 * guide status table with the same SQL resources and constants, so both kinds of activity see one
 * set of favourites. onCreate caches the application and starts or stops push through TTActivity's
 * static methods, sharing its pushStarted flag, and onStart and onStop report the lifecycle to
 * PushManager.
 */
package com.tc.tt;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.baidu.android.pushservice.PushManager;
import com.tc.TCFragmentActivity;
import com.tc.tt.activity.R;

import java.util.ArrayList;

public class TTFragmentActivity extends TCFragmentActivity {

    /**
     * Null until onCreate sets it.
     */
    public TTApplication ttApplication;

    /**
     * Same query and copy as TTActivity.getAllFavouriteGuideId: all ids with a favourite row,
     * taken from column 0.
     */
    public int[] getAllFavouriteGuideId() {
        SQLiteDatabase db = openOrCreateDatabase(TTData.TT_USER_DB_PATH, MODE_PRIVATE, null);
        db.execSQL(getString(R.string.create_guide_status_db_if_not_exists));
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

    public void setGuideFavourite(int guideId, boolean isFavourite) {
        SQLiteDatabase db = openOrCreateDatabase(TTData.TT_USER_DB_PATH, MODE_PRIVATE, null);
        db.execSQL(getString(R.string.create_guide_status_db_if_not_exists));
        if (isFavourite) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", guideId);
            // Reuses TTActivity's constants, so the rows match what TTActivity reads.
            contentValues.put("status", TTActivity.GUIDE_STATUS_DB_FAVOURITE);
            db.insert(TTActivity.GUIDE_STATUS_DB_TABLE_NAME, null, contentValues);
        } else {
            db.execSQL(getString(R.string.delete_guide_status_db_favourite_by_id, guideId));
        }
        db.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the app's application class to be TTApplication, or it throws.
        ttApplication = (TTApplication) getApplication();
        SharedPreferences sharedPreferences = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
        Boolean noticeReceivable = sharedPreferences
                .getBoolean("SETTING_INFO_NOTICE_RECEIVABLE", true);
        if (noticeReceivable)
            TTActivity.startBaiduPush(getApplicationContext());
        else
            TTActivity.stopBaiduPush(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
        PushManager.activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PushManager.activityStoped(this);
    }

}
