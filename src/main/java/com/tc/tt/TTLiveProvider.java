/*
 * Loads the live feed: a server list of post ids with their comment, guide and POI data, completed
 * with post details fetched by id. Only entries whose thumbnail is in the image cache are kept.
 * The first page of the latest feed is held in the in-memory list live2Cache and mirrored to the
 * live table of the user database. The constructor reads that table back, so a later first-page
 * request can be served without the network. getLive runs the work on an AsyncTask and reports to
 * a TCStatusListener on the main thread, while clearCache and cache2DB both act on the shared
 * live2Cache.
 */
package com.tc.tt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tc.TCDraftData;
import com.tc.TCApplication;
import com.tc.TCStatusListener;
import com.tc.TCUtil;
import com.tc.net.TCNetUtil;
import com.tc.tt.activity.R;
import com.tc.weibo.TCWeibo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTLiveProvider {
    public static final String LIVE_TYPE_LATEST = "latest";
    public static final String LIVE_TYPE_NEARBY = "nearby";
    /**
     * Page size sent as perpage on every network request.
     */
    private static final int PER_PAGE = 20;

    private static final String LIVE_DB_NAME = "live";
    /**
     * Table-creation SQL from a string resource, run before each read and each rewrite so the live
     * table exists.
     */
    private String dbCreateIfNotExists;
    private TCApplication tcApplication;
    private ArrayList<TTLiveData> live2Cache;

    public TTLiveProvider(TCApplication tcApplication) {
        this.tcApplication = tcApplication;
        dbCreateIfNotExists = tcApplication.getString(R.string.create_live_cache);

        // Columns are read by index 0–16 in the constructor's argument order, so the table's
        // column order must match TTLiveData's constructor.
        SQLiteDatabase db = tcApplication.openOrCreateDatabase(TTData.TT_USER_DB_PATH, Context.MODE_PRIVATE, null);
        db.execSQL(dbCreateIfNotExists);

        live2Cache = new ArrayList<TTLiveData>();
        Cursor tcCursor = db.rawQuery(
                tcApplication.getString(com.tc.db.R.string.tc_db_select_all, LIVE_DB_NAME), null);
        while (tcCursor.moveToNext()) {
            TTLiveData ttLiveData = new TTLiveData(tcCursor.getString(0), tcCursor.getString(1), tcCursor.getString(2),
                    tcCursor.getString(3), tcCursor.getString(4), tcCursor.getString(5), tcCursor.getString(6),
                    tcCursor.getString(7), tcCursor.getInt(8), tcCursor.getFloat(9), tcCursor.getFloat(10),
                    tcCursor.getString(11), tcCursor.getString(12), tcCursor.getInt(13), tcCursor.getString(14),
                    tcCursor.getInt(15), tcCursor.getString(16));
            live2Cache.add(ttLiveData);
        }
        tcCursor.close();
        db.close();
    }

    public void clearCache() {
        live2Cache.clear();
    }

    public void cache2DB() {
        SQLiteDatabase db = tcApplication.openOrCreateDatabase(TTData.TT_USER_DB_PATH, Context.MODE_PRIVATE, null);
        db.execSQL(dbCreateIfNotExists);

        // The table is emptied first so that afterwards it holds exactly the current live2Cache.
        db.execSQL(tcApplication.getString(com.tc.R.string.tc_db_delete_all, LIVE_DB_NAME));
        for (TTLiveData ttLiveData : live2Cache) {
            ContentValues cv = new ContentValues();
            // getFields returns public fields, and the exact-PUBLIC test drops static ones such as
            // CREATOR, whose modifiers also include STATIC and FINAL. Only TTLiveData's instance
            // fields therefore become columns, each named after its field.
            Field[] fields = ttLiveData.getClass().getFields();
            for (Field field : fields) {
                if (field.getModifiers() == Modifier.PUBLIC) {
                    try {
                        // Every value goes through String.valueOf, so a null field arrives as the
                        // text "null"; a reflection failure skips only that column.
                        cv.put(field.getName(), TCUtil.getString4Save(String.valueOf(field.get(ttLiveData))));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            db.insert(LIVE_DB_NAME, null, cv);
        }
        db.close();
    }

    public void getLive(final String type, final String currentId, final double longitude, final double latitude,
            final TCStatusListener tcStatusListener) {
        new AsyncTask<Void, Void, Void>() {
            private ArrayList<TTLiveData> lives = null;

            @Override
            protected Void doInBackground(Void... params) {
                // Only a first page of the latest feed with a non-empty memory cache skips the
                // network.
                if (LIVE_TYPE_LATEST.equals(type) && TCUtil.isStringEmpty(currentId)
                        && live2Cache.size() > 0) {
                    lives = (ArrayList<TTLiveData>) live2Cache.clone();
                    for (Iterator<TTLiveData> iterator = lives.iterator(); iterator.hasNext();) {
                        TTLiveData ttLiveData = iterator.next();
                        // An entry stays if it has no thumbnail, if its thumbnail is already
                        // cached, or if downloading it into the cache succeeds. The checks
                        // short-circuit in that order, so a download is attempted only for an
                        // uncached thumbnail.
                        if (TextUtils.isEmpty(ttLiveData.thumbnail_pic)
                                || tcApplication.getTCCache().isCacheExist(ttLiveData.thumbnail_pic)
                                || tcApplication.getTCCache().url2Cache(ttLiveData.thumbnail_pic)) {
                        } else {
                            iterator.remove();
                        }
                    }
                    return null;
                }

                Map<String, Object> requestMap = new HashMap<String, Object>();
                requestMap.put("type", type);
                // An empty currentId is sent as "0"; the first-page check further down accepts
                // either form.
                requestMap.put("currentId", TCUtil.isStringEmpty(currentId) ? "0" : currentId);
                requestMap.put("perpage", PER_PAGE);
                // Coordinates are sent only for the nearby feed.
                if (LIVE_TYPE_NEARBY.equals(type)) {
                    requestMap.put("longitude", longitude);
                    requestMap.put("latitude", latitude);
                }
                requestMap.put("appName", TCApplication.appCode);
                // Adds the md5 and time parameters to the request, based on the server time from
                // TCApplication.
                TCNetUtil.addMd5AndTime(TCApplication.getServerTime(), requestMap);

                String result = TCNetUtil.httpGet2String("https://service.example//tongtiansvcs/weiboIdList/",
                        requestMap);

                if (!TCUtil.isStringEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        if ("OK".equals(status)) {
                            JSONArray liveArray = jsonObject.getJSONArray("idList");
                            ArrayList<String> weiboIds = new ArrayList<String>();
                            // lives becomes non-null here, before the loop, so from this point on
                            // onPostExecute reports success even if parsing stops partway.
                            lives = new ArrayList<TTLiveData>();
                            for (int i = 0; i < liveArray.length(); i++) {
                                JSONObject liveObject = liveArray.getJSONObject(i);
                                weiboIds.add(liveObject.getString("weiboId"));
                                // Only the list fields are known at this point: post fields stay
                                // null and the location uses the invalid marker until details are
                                // merged below.
                                lives.add(new TTLiveData(liveObject.getString("weiboId"), null, null, null, null,
                                        null, null, null, 0, TCDraftData.INVALID_LOCATION_VALUE, TCDraftData.INVALID_LOCATION_VALUE, liveObject.getString("commentId"),
                                        liveObject.optString("commentContent"), liveObject.getInt("guideId"),
                                        liveObject.getString("guideName"), liveObject.getInt("poiId"),
                                        liveObject.getString("poiName")));
                            }

                            // One batch lookup covers all ids; a null result empties lives, which
                            // is then reported as success with no entries.
                            ArrayList<TCWeibo> tcWeibos = tcApplication.getTCSinaWeibo().getWeibosByIds(weiboIds);

                            if (tcWeibos != null) {
                                // Entries with no matching post, or whose thumbnail cannot be
                                // cached, are removed, while entries without a thumbnail are kept.
                                // Example: ids A, B and C where only A and C come back and C's
                                // image download fails leaves [A].
                                for (Iterator<TTLiveData> iterator = lives.iterator(); iterator.hasNext();) {
                                    TTLiveData ttLiveData = iterator.next();
                                    boolean cacheFlag = false;
                                    for (TCWeibo tcWeibo : tcWeibos) {
                                        if (ttLiveData.weiboId.equals(tcWeibo.id)) {
                                            ttLiveData.created_at = tcWeibo.created_at;
                                            ttLiveData.user_uid = tcWeibo.user.uid;
                                            ttLiveData.user_screen_name = tcWeibo.user.screen_name;
                                            ttLiveData.user_profile_image_url = tcWeibo.user.profile_image_url;
                                            ttLiveData.thumbnail_pic = tcWeibo.thumbnail_pic;
                                            ttLiveData.bmiddle_pic = tcWeibo.bmiddle_pic;
                                            ttLiveData.original_pic = tcWeibo.original_pic;
                                            ttLiveData.comments_count = tcWeibo.comments_count;
                                            if (tcWeibo.geo != null) {
                                                ttLiveData.longitude = (float) tcWeibo.geo.longitude;
                                                ttLiveData.latitude = (float) tcWeibo.geo.latitude;
                                            }
                                            cacheFlag = true;
                                            if (!TextUtils.isEmpty(ttLiveData.thumbnail_pic)
                                                    && !tcApplication.getTCCache().isCacheExist(ttLiveData.thumbnail_pic)) {
                                                cacheFlag = tcApplication.getTCCache().url2Cache(ttLiveData.thumbnail_pic);
                                            }
                                            break;
                                        }
                                    }
                                    if (!cacheFlag)
                                        iterator.remove();
                                }

                                // Only the first page (currentId empty or "0") replaces the memory
                                // cache and rewrites the table.
                                if (LIVE_TYPE_LATEST.equals(type) && (TCUtil.isStringEmpty(currentId) || "0".equals(currentId))) {
                                    clearCache();
                                    // Shallow copy: the cached list is separate from lives but
                                    // shares the entries, and cache2DB then writes it to the
                                    // table.
                                    live2Cache = (ArrayList<TTLiveData>) lives.clone();
                                    cache2DB();
                                }
                            } else {
                                lives.clear();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread. lives stays null when the response is empty, its status
                // is not OK, or the JSON fails before the list is created, and the listener then
                // gets false with null.
                tcStatusListener.onTCStatus(lives != null, lives);
            }

        }.execute();
    }

}
