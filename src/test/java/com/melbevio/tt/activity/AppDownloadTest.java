/*
 * Robolectric test that takes the app wall through a lost and regained connection and then a
 * resumed download, and checks each effect against what StandInServer recorded. It reuses
 * AppWallTest's helpers. The count of promo-clicks reports taken at the start lets clicked ignore
 * reports from earlier tests. Order matters: the report is queued offline and sent by sync before
 * the half file and its record are planted and the first cell is tapped.
 */
package com.melbevio.tt.activity;

import static com.melbevio.tt.activity.AppWallTest.idle;
import static com.melbevio.tt.activity.AppWallTest.online;
import static com.melbevio.tt.activity.AppWallTest.openWall;
import static com.melbevio.tt.activity.AppWallTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melbevio.tt.activity.download.LockActivity;
import com.melbevio.tt.activity.download.LockService;
import com.melbevio.tt.activity.download.model.ConfigEntry;
import com.melbevio.tt.activity.download.task.DownloadDatabase;
import com.melbevio.tt.activity.download.util.AppUtils;
import com.melbevio.tt.activity.download.util.Constants;
import com.melbevio.tt.activity.download.util.StateFlags;
import com.melbevio.tt.activity.ui.AppListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.server.StandInServer;

/**
 * A click report made without a connection is kept and sent by sync; a download that
 * stopped halfway resumes with a Range request, shows its progress in the cell and a
 * notification, and ends in the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest {

	/**
	 * Looks only at reports received from index from onward. Math.min keeps subList valid when the
	 * list is shorter than from, and the result is then false.
	 */
	private static boolean clicked(String app, int from) {
		List<Map<String, String>> clicks = StandInServer.received("promo-clicks");
		for (Map<String, String> click : clicks.subList(Math.min(from, clicks.size()), clicks.size())) {
			if (click.get("app").equals(app)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void reportKeptUntilSyncAndDownloadResumesWithProgress() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		int clicks = StandInServer.received("promo-clicks").size();
		NetworkInfo network = online(app);
		LockActivity wall = Robolectric.buildActivity(LockActivity.class).setup().get();
		GridView grid = openWall(wall);

		// no connection: the link's click report is kept
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the wall sees no connection, so tapping cell 4, the link
		// entry, must queue its report instead of sending it.
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(grid, 4);
		// Polls for up to ten seconds and steps the looper each round, because the report may
		// appear only after queued work has run.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& AppUtils.getPendingReport(app).length() == 0;) {
			idle();
		}
		assertEquals("201,1", AppUtils.getPendingReport(app));
		assertFalse(clicked("201", clicks));

		// connected again: sync sends it and reloads the wall
		shadowOf(cm).setActiveNetworkInfo(network);
		// Walks a fixed path: content root, its first child, then the title bar, whose second
		// child holds the sync button first; any change to the wall's layout breaks this path.
		ViewGroup title = (ViewGroup) ((ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		((ViewGroup) title.getChildAt(1)).getChildAt(0).performClick();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& AppUtils.getPendingReport(app).length() > 0;) {
			idle();
		}
		assertTrue(clicked("201", clicks));
		// Drops the activities started so far, so the later getNextStartedActivity returns the
		// installer intent and not an earlier one.
		shadowOf(app).clearNextStartedActivities();
		grid = openWall(wall);

		// a download of the first app stopped halfway: its file part and its record
		ConfigEntry entry = (ConfigEntry) AppListAdapter.apps.get(0);
		// Reads the server's APK from disk, under standin.basedir when that property is set, so
		// the test can cut it in half and compare bytes later.
		byte[] apk = Files.readAllBytes(new File(System.getProperty("standin.basedir", "."), "stubs/server/data/promo/ad/apk/101.apk").toPath());
		int half = apk.length / 2;
		File dir = AppUtils.getDownloadFile(entry.appId);
		dir.mkdirs();
		FileOutputStream part = new FileOutputStream(new File(dir, "101.apk" + Constants.TEMP_SUFFIX));
		part.write(apk, 0, half);
		part.close();
		// The TEMP_SUFFIX file and a record with the map {1: half} make the service resume instead
		// of restarting. For a 10,000-byte APK, 5,000 bytes are written and the request must be
		// Range bytes=5000-9999.
		DownloadDatabase.insertAll(entry.url, entry.name, Collections.singletonMap(1, half), entry.appId, entry.packageName);

		tap(grid, 0);
		Intent start = shadowOf(app).getNextStartedService();
		// Skips any started-service intent with no EXTRA_URL until it reaches the download
		// request.
		while (start.getStringExtra(Constants.EXTRA_URL) == null) {
			start = shadowOf(app).getNextStartedService();
		}
		assertEquals(LockService.class.getName(), start.getComponent().getClassName());
		// The shadow only records the start, so the service is built and started by hand with that
		// intent, and exactly one notification must follow.
		Robolectric.buildService(LockService.class, start).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());

		// the cell's views as the wall registers them (icons arriving rebuild the cells)
		File done = new File(dir, "101.apk");
		// The bar is fetched again each round because arriving icons rebuild the cells and
		// register new views. The loop waits up to 30 seconds for the full file, progress 100 and
		// a hidden bar.
		ProgressBar bar = (ProgressBar) StateFlags.progressBars.get(entry.url);
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
				&& !(done.isFile() && bar.getProgress() == 100 && bar.getVisibility() == View.GONE);) {
			idle();
			bar = (ProgressBar) StateFlags.progressBars.get(entry.url);
		}
		assertArrayEquals(apk, Files.readAllBytes(done.toPath()));
		assertTrue(StandInServer.received("promo-downloads").toString()
				.contains("range=bytes=" + half + "-" + (apk.length - 1)));
		assertEquals(100, bar.getProgress());
		assertEquals("100%", ((TextView) StateFlags.percentViews.get(entry.url)).getText().toString());
		assertTrue(clicked("101", clicks));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Constants.INSTALL_MIME_TYPE, install.getType());
		assertEquals(Uri.fromFile(done), install.getData());

		// a tap on the finished app installs it
		tap(grid, 0);
		assertEquals(Uri.fromFile(done), shadowOf(app).getNextStartedActivity().getData());
	}
}
