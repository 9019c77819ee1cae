/*
 * Download service that keeps one TCDownloadData per package in downloadDataHashMap. Key 0 holds
 * the main TTDownloadData, and each guide id added here maps to a TTDBDownloadData.
 * reloadDownloadData reconciles the map with TTData's current guide list. It then posts the
 * installed versions of downloaded guides to the package endpoint in the background and writes the
 * returned target versions and sizes back onto the guides and their entries. A receiver registered
 * for EVENT_ON_OTHERLOGIN re-registers the device token with the current token.
 */
package com.tc.tt.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tc.TCApplication;
import com.tc.db.DBData;
import com.tc.download.TCDownloadData;
import com.tc.download.TCDownloadService;
import com.tc.net.TCNetUtil;
import com.tc.net.httpclient.TCHttpResponseHandler;
import com.tc.tt.TTData;
import com.tc.tt.TTData.TTGuide;
import com.tc.tt.api.TTApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTDownloadService extends TCDownloadService {

    private static final String TT_PACKAGE_URL = TTApiClient.TC_SERVER +
        "tongtiansvcs/package/";

    @Override
    public void onCreate() {
        super.onCreate();
        // The map must exist before reloadDownloadData fills it.
        downloadDataHashMap = new HashMap<>();
        reloadDownloadData();
        registerReceiver(otherLoginBroadcastReceiver,
                new IntentFilter("EVENT_ON_OTHERLOGIN"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(otherLoginBroadcastReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver otherLoginBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences preferences =
                    getSharedPreferences("TC_OAUTH_TOKEN", 0);
            // An empty string stands in when no device_token is stored, and failures are dropped
            // by the empty onFailure.
            TTApiClient.registerDeviceToken(tcApplication.getTCToken(),
                    preferences.getString("device_token", ""),
                    new TCHttpResponseHandler<JSONObject>() {

                        @Override
                        public void onFailure(Throwable error, String content) {
                        }
                    });
        }
    };

    public void reloadDownloadData() {

        // Key 0 is replaced with a fresh TTDownloadData on each call, and its constructor starts
        // another update check.
        TTDownloadData downloadData = new TTDownloadData(TTData.TT_ROOT, this);
        downloadDataHashMap.put(0, downloadData);
        final ArrayList<TTGuide> guides = TTData.getInstance().getAllGuides();
        for (TTGuide guide : guides) {
            // Existing guide entries are kept as they are; only newly listed guides get a
            // TTDBDownloadData built from their latestVersion and totalbyte.
            if (!downloadDataHashMap.containsKey(guide.id)) {
                TTDBDownloadData tcDownloadData = new TTDBDownloadData(guide.id,
                        DBData.DB_ROOT + guide.id + "/", this, guide.latestVersion, guide.totalbyte);
                downloadDataHashMap.put(tcDownloadData.dbId, tcDownloadData);
            }
        }
        final JSONArray jsonArray = new JSONArray();
        Iterator<Map.Entry<Integer, TCDownloadData>> iterator = downloadDataHashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, TCDownloadData> item = iterator.next();
            // Example: with guides 5 and 9 and map keys 0, 5, 7 and 9, entry 7 is deleted and
            // removed through the iterator, which avoids a ConcurrentModificationException. Key 0
            // stays, and 5 and 9 are reported only if downloaded.
            if (!isGuideContains(item.getKey(), guides)) {
                item.getValue().delete();
                iterator.remove();
            } else if (item.getKey() != 0 && item.getValue().isDownloaded()) {
                // The cast holds because every non-zero key is put in by this method as a
                // TTDBDownloadData.
                JSONObject info = ((TTDBDownloadData) item.getValue()).toJSON();
                if (info != null) {
                    jsonArray.put(info);
                }
            }
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("request", jsonArray.toString());
                TCNetUtil.addMd5AndTime(TCApplication.getServerTime(), paramsMap);
                // An empty or null reply leaves all versions unchanged.
                String string = TCNetUtil.httpPost2String(TT_PACKAGE_URL, paramsMap, false);
                if (!TextUtils.isEmpty(string)) {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        if ("OK".equals(jsonObject.getString("status"))) {
                            JSONArray responseJsonArray = jsonObject.getJSONArray("response");
                            for (int i = 0; i < responseJsonArray.length(); i++) {
                                JSONObject response = responseJsonArray.getJSONObject(i);
                                int guideId = response.getInt("id");
                                TTGuide guide = getGuideById(guideId, TTData.getInstance()
                                        .getAllGuides());
                                // Only the first package of each response entry is read: its
                                // upgradeTo becomes the guide's latestVersion and the entry's
                                // target, and its filesize becomes the update size.
                                JSONObject packages = response.getJSONArray("packages")
                                        .getJSONObject(0);

                                guide.latestVersion = packages.getInt("upgradeTo");
                                guide.updateQuotas();
                                TTDBDownloadData tcDBDownloadData =
                                        (TTDBDownloadData) downloadDataHashMap.get(guideId);

                                tcDBDownloadData.setUpdateSize(packages.getLong("filesize"));
                                tcDBDownloadData.setUpgradeTo(guide.latestVersion);
                            }
                        }
                    } catch (JSONException e) {
                        // A JSON error stops processing the remaining entries; entries already
                        // handled keep their new values.
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.execute();
    }

    private boolean isGuideContains(int guideId, ArrayList<TTGuide> guides) {
        // Key 0 belongs to the main package, so it counts as present without searching the guides;
        // otherwise the reconcile loop would delete it.
        if (guideId == 0) {
            return true;
        }
        for (TTGuide ttGuide : guides) {
            if (ttGuide.id == guideId) {
                return true;
            }
        }
        return false;
    }

    private TTGuide getGuideById(int guideId, ArrayList<TTGuide> guides) {
        for (TTGuide ttGuide : guides) {
            if (ttGuide.id == guideId) {
                return ttGuide;
            }
        }
        // Returns null when no guide has this id.
        return null;
    }
}
