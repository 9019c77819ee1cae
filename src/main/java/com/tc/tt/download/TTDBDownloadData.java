/*
 * Manages the download of one guide's data package, identified by dbId, as a single TCDownloadTask
 * stored under that guide's data root. The task builds its download URL from version numbers that
 * TTDownloadService fills in through setUpgradeTo and setUpdateSize after its package query. When
 * the download finishes, the package is unzipped and notifications report the outcome. On success,
 * a tracking event is logged and HAS_NEW_MY_AREA is broadcast. toJSON describes the installed and
 * target versions for the service's package request.
 */
package com.tc.tt.download;

import android.content.Intent;

import com.tc.TCApplication;
import com.tc.TCStatusListener;
import com.tc.TCTrackAgent;
import com.tc.download.TCDownloadData;
import com.tc.download.TCDownloadService;
import com.tc.download.TCDownloadTask;
import com.tc.net.TCNetUtil;
import com.tc.tt.TTData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTDBDownloadData extends TCDownloadData {
    public int dbId;
    private TCDownloadTask tcDownloadTask;

    public TTDBDownloadData(int id, String tcDownloadLocalDataRoot,
            TCDownloadService tcDownloadService, int upgradeTo, long updateSize) {
        super(tcDownloadLocalDataRoot, tcDownloadService);
        this.dbId = id;
        // Files are staged in a Cache/ folder under the data root with a db_ prefix; the
        // constructor's upgradeTo and updateSize serve as the values until the service replaces
        // them.
        tcDownloadTask = new TCDownloadTask(tcDownloadLocalDataRoot + "Cache/", "db_",
                tcDownloadLocalDataRoot, upgradeTo, updateSize) {

            @Override
            protected int onUpdateLatestTimeStamp() {
                // Reports 0 without any network check; the version for this package is supplied
                // through the constructor or setUpgradeTo.
                return 0;
            }

            @Override
            protected String onDownload() {
                Map<String, Object> params = new HashMap<>();
                params.put("type", "duobao");
                params.put("sgId", TTDBDownloadData.this.dbId);
                params.put("current", getCurrent());
                params.put("upgradeTo", getUpgradeTo());
                TCNetUtil.addMd5AndTime(TCApplication.getServerTime(), params);
                // Each parameter becomes a /key/value path segment. For example, dbId 12, current
                // 3 and upgradeTo 5 give segments such as /sgId/12/current/3/upgradeTo/5 plus the
                // md5 and time entries, in whatever order the HashMap iterates.
                StringBuilder sb = new StringBuilder(TTDownloadData.TT_DOWNLOAD_URL);
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    sb.append("/").append(entry.getKey()).append("/").append(entry.getValue());
                }
                return sb.toString();
            }
        };
        ArrayList<TCDownloadTask> tcDownloadTasks = new ArrayList<>();
        tcDownloadTasks.add(tcDownloadTask);
        init(tcDownloadTasks, new TCDownloadTask.OnTCDownloadDoneListener() {

            @Override
            public void onTCDownloadDone(boolean ok) {
                getTCDownloadService().tcApplication.showUnzippingNotification();
                doUnzip(new TCStatusListener() {

                    @Override
                    public void onTCStatus(boolean ok, Object from) {
                        // After a failed unzip only the failure notification is shown; the
                        // tracking event and the broadcast follow success alone.
                        if (!ok) {
                            getTCDownloadService().tcApplication.showUnzipFailedNotification();
                            return;
                        }
                        //解压成功通知
                        getTCDownloadService().tcApplication.showUnzipSuccessNotification();
                        TCTrackAgent.onEvent("SitesDetailDownloadSuccessed", "SiteName",
                                TTData.getInstance().getGuideById(TTDBDownloadData.this.dbId).name);
                        getTCDownloadService().sendBroadcast(new Intent("HAS_NEW_MY_AREA"));
                    }
                });

            }
        });
    }

    void setUpdateSize(long updateSize) {
        tcDownloadTask.setUpdateSize(updateSize);
    }

    /** Lets the service apply the version its package query announced, so hasUpdate sees it. */
    void setUpgradeTo(int upgradeTo) {
        tcDownloadTask.setUpgradeTo(upgradeTo);
    }

    public String toJSONString() {
        JSONObject js = toJSON();
        return js == null ? null : js.toString();
    }

    public JSONObject toJSON() {
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("id", dbId);
            JSONObject packageInfo = new JSONObject();
            packageInfo.put("type", "basic");
            // Both values are read from the task, so they reflect anything set through
            // setUpgradeTo.
            packageInfo.put("current", tcDownloadTask.getCurrent());
            packageInfo.put("upgradeTo", tcDownloadTask.getUpgradeTo());

            JSONArray packageInfoArray = new JSONArray();
            packageInfoArray.put(packageInfo);
            result.put("packages", packageInfoArray);
        } catch (JSONException e) {
            // Any JSON error yields null, which toJSONString passes on and the service's request
            // builder skips.
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
