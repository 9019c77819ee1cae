/*
 * Runs once when a guide is opened. The server time is refreshed first. openDB then runs either at
 * once or from a main-thread callback posted after the cover delay. openDB finishes the activity
 * in every case, whether or not the guide data loaded.
 */
package com.tc.db.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.tc.TCCoverActivity;
import com.tc.db.DBData;
import com.tc.db.R;
import com.tc.db.api.DBApiClient;
import com.tc.db.main.DBMainActivity;

/**
 * Cover of a guide: shows the guide's cover when KEY_IS_NEED_COVER is set, loads the guide
 * KEY_DB_ID, then opens its map screen with KEY_IS_A_DB_APP and finishes.
 */
public class DBCoverActivity extends TCCoverActivity {

	/**
	 * Milliseconds the cover stays up before openDB runs, so 2000 is two seconds.
	 */
	private static final long COVER_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Comment requests are signed with the server's time.
		DBApiClient.updateCurrentTime();
		if (getIntent().getBooleanExtra("KEY_IS_NEED_COVER", false)) {
			setBackgroundResource(R.drawable.db_cover);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Back during the cover leaves the guide closed.
					if (!isFinishing()) {
						openDB();
					}
				}
			}, COVER_TIME);
		} else {
			openDB();
		}
	}

	private void openDB() {
		// A missing KEY_DB_ID reads as 0. A null result from getDBData means there is nothing to
		// open, so only the toast appears and the activity still finishes.
		if (DBData.getDBData(getApplicationContext(), getIntent().getIntExtra("KEY_DB_ID", 0)) == null) {
			Toast.makeText(this, "景点数据读取失败", Toast.LENGTH_SHORT).show();
		} else {
			startActivity(new Intent(getApplicationContext(), DBMainActivity.class).putExtra("KEY_IS_A_DB_APP",
					getIntent().getBooleanExtra("KEY_IS_A_DB_APP", false)));
		}
		finish();
	}
}
