/*
 * Launch screen that places the logos, copies the bundled tt_timestamp asset into TTData.TT_ROOT
 * if it isn't there yet, then asks TTData to check its data. When the check calls back, the
 * download service is started and the user goes to the intro screen on first run, or to the main
 * screen afterwards.
 */
package com.tc.tt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tc.TCCoverActivity;
import com.tc.TCStatusListener;
import com.tc.TCUtil;
import com.tc.tt.TTData;
import com.tc.tt.download.TTDownloadService;

import java.io.IOException;

public class TTCoverActivity extends TCCoverActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init logo view
        setAppLogoResource(R.drawable.tt_cover_app_logo, 0.556f, 0.239f, 0.357f);
        setTCLogoResource(R.drawable.tc_cover_tc_logo, 0.233f, 0.111f, 0.194f);
        setPartnerLogoResource(R.drawable.tc_cover_partener_logo, 0.178f, 1f, 0.271f);

        // init tt_timestamp file
        if (!TCUtil.isFileExist(TTData.TT_ROOT + "tt_timestamp")) {
            // A failed copy is only logged, so startup continues without the file.
            try {
                TCUtil.inputStream2File(getAssets().open("tt_timestamp"),
                        TTData.TT_ROOT + "tt_timestamp");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // check data
        TTData.getInstance().checkData(new TCStatusListener() {
            // status and obj are not read, so the same steps run whatever checkData reports.
            @Override
            public void onTCStatus(boolean status, Object obj) {
                // start download service
                final Intent dataDownloadService = new Intent(
                        getApplicationContext(), TTDownloadService.class);
                startService(dataDownloadService);

                SharedPreferences sharedPreferences = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
                // Only the presence of the IsFirstRun key matters; its value is never read. On the
                // first run the key is written and the intro is shown.
                if (sharedPreferences.contains("IsFirstRun")) {
                    Intent cdigImgsIntent = new Intent(getApplicationContext(), TTMainActivity.class);
                    startActivity(cdigImgsIntent);
                    // Finishing removes the cover screen, so pressing back on the next screen does
                    // not return here.
                    finish();
                } else {
                    sharedPreferences.edit().putBoolean("IsFirstRun", true).commit();
                    Intent cdigImgsIntent = new Intent(getApplicationContext(), TTIntroActivity.class);
                    startActivity(cdigImgsIntent);
                    finish();
                }
            }
        });
    }
}
