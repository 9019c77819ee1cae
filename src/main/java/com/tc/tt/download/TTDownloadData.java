/*
 * Manages the main guide package stored under the data root as one TCDownloadTask. Construction
 * immediately calls update(null), which asks the check-update endpoint for the latest version in
 * the background. If the server answers OK, that version is recorded on the task and the download
 * starts. After the download, the package is unzipped and TTData.execUpdate applies it off the
 * main thread. A true result makes the service rebuild all its download entries, which creates a
 * new instance of this class and so triggers another update check.
 */
package com.tc.tt.download;

import android.os.AsyncTask;

import com.tc.TCApplication;
import com.tc.TCStatusListener;
import com.tc.TCUtil;
import com.tc.download.TCDownloadData;
import com.tc.download.TCDownloadTask;
import com.tc.net.TCNetUtil;
import com.tc.tt.TTData;
import com.tc.tt.api.TTApiClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TTDownloadData extends TCDownloadData {

    private TTDownloadService ttDownloadService;
    private TCDownloadTask tcDownloadTask;

    /**
     * Base for download URLs; TTDBDownloadData appends its own /key/value segments to it as well.
     */
    static final String TT_DOWNLOAD_URL = "https://service.example/" +
            "/tongtiansvcs/download";
    private static final String TT_CHECK_UPDATE_URL = TTApiClient.TC_SERVER +
            "tongtiansvcs/checkUpdate/";


    public TTDownloadData(String tcDownloadLocalDataRoot, TTDownloadService ttDownloadService) {
        super(tcDownloadLocalDataRoot, ttDownloadService);
        this.ttDownloadService = ttDownloadService;

        tcDownloadTask = new TCDownloadTask(tcDownloadLocalDataRoot + "Cache/", "tt_",
                tcDownloadLocalDataRoot, 0, 0L) {

            @Override
            protected int onUpdateLatestTimeStamp() {
                // Synchronous version query: returns the server's lastVersion only when status is
                // OK, and 0 for a null stream, any other status or malformed JSON.
                int upgradeTo = 0;
                Map<String, Object> params = new HashMap<>();
                params.put("current", getCurrent());
                TCNetUtil.addMd5AndTime(TCApplication.getServerTime(), params);
                InputStream is =
                        TCNetUtil.httpGet2InputStream(TT_CHECK_UPDATE_URL, params);
                if (is != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(TCUtil.inputStream2String(is));
                        String status = jsonObject.getString("status");
                        if ("OK".equals(status)) {
                            upgradeTo = jsonObject.getInt("lastVersion");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return upgradeTo;
            }

            @Override
            protected String onDownload() {
                Map<String, Object> params = new HashMap<>();
                // Same /key/value URL scheme as TTDBDownloadData, but with no id segment.
                params.put("type", "tongtian");
                params.put("current", getCurrent());
                params.put("upgradeTo", getUpgradeTo());
                TCNetUtil.addMd5AndTime(TCApplication.getServerTime(), params);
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
                doUnzip(new TCStatusListener() {
                    @Override
                    public void onTCStatus(boolean ok, Object from) {
                        // A failed unzip ends the chain: execUpdate runs only after a successful
                        // unzip, and reloadDownloadData runs only when execUpdate returns true.
                        if (!ok) return;
                        new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Void... arg0) {
                                return TTData.getInstance().execUpdate();
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                if(result) {
                                    ttDownloadService.reloadDownloadData();
                                }
                            }

                        }.execute();
                    }
                });
            }
        });
        update(null);
    }

    public void update(final TCStatusListener tcStatusListener) {
        new AsyncTask<Void, Void, Void>() {
            // These are fields of the task object rather than locals, so the results from
            // doInBackground are still visible in onPostExecute on the main thread.
            boolean status = false;
            int upgradeTo = 0;

            @Override
            protected Void doInBackground(Void... params) {
                Map<String, Object> map = new HashMap<>();
                map.put("current", tcDownloadTask.getCurrent());
                TCNetUtil.addMd5AndTime(TCApplication.getServerTime(), map);
                String string = TCNetUtil.httpGet2String(
                        TT_CHECK_UPDATE_URL, map);
                if (string != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        String status = jsonObject.getString("status");
                        if ("OK".equals(status)) {
                            upgradeTo = jsonObject.getInt("lastVersion");
                            tcDownloadTask.setUpgradeTo(upgradeTo);
                            // The this. prefix is required because the local String status
                            // declared above shadows the boolean field.
                            this.status = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } 
                
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The download starts only for a null listener after an OK reply; a caller passing
                // a listener gets the version recorded on the task, but the download does not
                // start.
                if (tcStatusListener == null && status) {
                    start();
                }
            }
        }.execute();
    }
}
