/*
 * Launcher stub that opens DBCoverActivity with fixed extras (app flag, cover flag, id 258) and
 * finishes itself.
 */
package com.tc.db.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DBStartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(getApplicationContext(),
				DBCoverActivity.class).putExtra(
				"KEY_IS_A_DB_APP", true).putExtra(
				"KEY_IS_NEED_COVER", true).putExtra("KEY_DB_ID", 258));
		finish();
	}

}
