/*
 * Robolectric tests that drive a guide's detail page through its download-area buttons against
 * StandInServer, then check what the user and the system see: the area's text, the partial temp
 * file, the requests the server recorded, the files under DBData.DB_ROOT, the notification tickers
 * and the broadcasts. The Tickers shadow records each notification's ticker text in a static list,
 * and fresh() clears that list and resets the server before each test, so each test compares only
 * its own sequence. area() builds the visible text from whichever of three layouts is showing, and
 * until() waits for it to reach an expected prefix.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import com.tc.TCUtil;
import com.tc.Ui;
import com.tc.db.DBData;
import com.tc.db.main.DBMainActivity;
import com.tc.tt.activity.TTGuideDetailActivity;

import standin.server.StandInServer;

/** A guide's package from its detail page: download, pause, resume, update, then open it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GuideDownloadJobTest.Tickers.class)
public class GuideDownloadJobTest {

	/** The app's notifications are tickers (taken down once shown): their texts in order. */
	@Implements(NotificationManager.class)
	public static class Tickers extends ShadowNotificationManager {
		/**
		 * Static, because Robolectric creates the shadow instance itself and the tests reach the
		 * list through the class.
		 */
		static final List<String> shown = new ArrayList<String>();

		@Override
		@Implementation
		protected void notify(String tag, int id, Notification notification) {
			shown.add(String.valueOf(notification.tickerText));
			// Calling super keeps the notification in the shadow manager, so showing() can still
			// find it until it is cancelled.
			super.notify(tag, id, notification);
		}
	}

	@Before
	public void fresh() {
		StandInServer.reset();
		Tickers.shown.clear();
	}

	@Test
	public void downloadPauseResumeThenOpen() throws Exception {
		final TTGuideDetailActivity d = GuideDetailJobTest.openFromSearch("故宫");
		Ui.run(500);
		assertEquals("离线地图·定位·语音讲解 37.2KB", area(d));
		// on a slow network: start, then cancel halfway
		StandInServer.setSlow(100);
		JobSteps.view(d, "tt_guide_detail_download_area_leftbtn").performClick();
		// Only the temp file's length is read. The timestamp in its name matches the db_timestamp
		// asserted once the install completes.
		final File temp = new File(DBData.DB_ROOT + "258/Cache/db_0_1400500000.tmp");
		Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both conditions must hold before cancelling: some bytes on disk and the
				// in-progress text on screen. Together they ensure the cancel interrupts a running
				// download.
				return temp.length() > 0 && area(d).startsWith("正在下载  ");
			}
		});
		JobSteps.view(d, "tt_guide_detail_download_area_rightbtn").performClick();
		// Confirms the cancel in the dialog it opens. Without this click the download would keep
		// running.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(d, "离线地图·定位·语音讲解 37.2KB");
		long kept = temp.length();
		// The package is shown as 37.2KB, so a length above 0 and below 37000 proves a partial
		// file was kept rather than deleted or completed.
		assertTrue(kept > 0 && kept < 37000);
		// resumed where it stopped, unzipped into the guide's folder
		StandInServer.setSlow(0);
		JobSteps.view(d, "tt_guide_detail_download_area_leftbtn").performClick();
		until(d, "37.2KB 已下载");
		// The resumed request must ask for the bytes after the kept ones. For example, kept =
		// 12000 gives "bytes=12000-".
		assertEquals("bytes=" + kept + "-", last(StandInServer.received("downloads")).get("range"));
		assertEquals("258", last(StandInServer.received("downloads")).get("sgId"));
		assertTrue(new File(DBData.DB_ROOT + "258/content.xml").isFile());
		assertEquals("1400500000", TCUtil.file2String(DBData.DB_ROOT + "258/db_timestamp").trim());
		// Exact order and count: one ticker when unzipping starts and one when it ends, with no
		// others.
		assertEquals("[正在解压…, 解压完成]", Tickers.shown.toString());
		assertTrue(showing().contains("解压完成"));
		assertTrue(broadcast("HAS_NEW_MY_AREA"));
		// open it: the guide module's cover, then its map screen
		JobSteps.view(d, "tt_guide_detail_download_area_leftbtn").performClick();
		Intent cover = JobSteps.started(500);
		assertEquals(258, cover.getIntExtra("KEY_DB_ID", 0));
		JobSteps.open(cover);
		assertEquals(DBMainActivity.class.getName(), JobSteps.started(2000).getComponent().getClassName());
		// the tickers are taken down again
		Ui.run(3000);
		// After 3000 ms neither unzip ticker is among the notifications still shown.
		assertFalse(showing().contains("解压"));
	}

	@Test
	public void updateOfAnOlderPackage() throws Exception {
		// the West Lake's package of an older version is installed
		JobSteps.fresh();
		// The older stamp is written before JobSteps.restart(), so the start-up check finds an
		// installed version to compare.
		new File(DBData.DB_ROOT + "260").mkdirs();
		FileOutputStream stamp = new FileOutputStream(DBData.DB_ROOT + "260/db_timestamp");
		stamp.write("1400600000".getBytes());
		stamp.close();
		// the start asks the server about it and learns of its newer package
		TTGuideDetailActivity d = GuideDetailJobTest.openFromSearch(JobSteps.restart(), "西湖");
		until(d, "有更新 37.1KB");
		JobSteps.view(d, "tt_guide_detail_download_area_rightbtn").performClick();
		until(d, "37.1KB 已下载");
		Map<String, String> got = last(StandInServer.received("downloads"));
		// The download request names both the installed version and the target version.
		assertEquals("1400600000", got.get("current"));
		assertEquals("1401600000", got.get("upgradeTo"));
		assertEquals("1401600000", TCUtil.file2String(DBData.DB_ROOT + "260/db_timestamp").trim());
	}

	@Test
	public void noNetworkOrABrokenPackageInstallsNothing() throws Exception {
		TTGuideDetailActivity d = GuideDetailJobTest.openFromSearch("故宫");
		Ui.run(500);
		StandInServer.setOffline(true);
		// The finally block restores the network even if an assertion fails, so later tests do not
		// run offline.
		try {
			JobSteps.view(d, "tt_guide_detail_download_area_leftbtn").performClick();
			// the app tried; the network dropped it
			assertTrue(Ui.until(5000, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// The request for package 258 was sent but never answered, which shows the app
					// tried before the network dropped it.
					return StandInServer.received("unanswered").toString().contains("sgId/258");
				}
			}));
			Ui.run(300);
			until(d, "离线地图·定位·语音讲解 37.2KB");
		} finally {
			StandInServer.setOffline(false);
		}
		// a package left cut short in the cache (say, by a power cut) does not unzip
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bytes);
		z.putNextEntry(new ZipEntry("content.xml"));
		// A seeded 80000-bit number gives about 10000 pseudo-random bytes that compress poorly, so
		// the zip is large and identical on every run.
		z.write(new BigInteger(80000, new Random(1)).toByteArray());
		z.close();
		File zip = new File(DBData.DB_ROOT + "258/Cache/db_0_1400500000.zip");
		zip.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(zip);
		// Only the first half is written. That cuts off the end of the zip, where its central
		// directory sits, so unzipping must fail.
		out.write(bytes.toByteArray(), 0, bytes.size() / 2);
		out.close();
		JobSteps.view(d, "tt_guide_detail_download_area_leftbtn").performClick();
		Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for both tickers, the start and the failure, before checking the area
				// text.
				return Tickers.shown.size() == 2;
			}
		});
		until(d, "离线地图·定位·语音讲解 37.2KB");
		assertEquals("[正在解压…, 解压失败]", Tickers.shown.toString());
		assertFalse(broadcast("HAS_NEW_MY_AREA"));
		// The broken zip is deleted, which is why the next press downloads again instead of
		// reusing it.
		assertFalse(zip.exists());
		// so the next try downloads it again
		JobSteps.view(d, "tt_guide_detail_download_area_leftbtn").performClick();
		until(d, "37.2KB 已下载");
		assertTrue(new File(DBData.DB_ROOT + "258/content.xml").isFile());
	}

	private static Map<String, String> last(List<Map<String, String>> list) {
		// An empty list makes get(-1) throw, so callers rely on at least one recorded request.
		return list.get(list.size() - 1);
	}

	/** The detail page's download area as the user reads it. */
	private static String area(Activity d) {
		// The in-progress layout wins, then the vertical one, then the horizontal one. Only one of
		// them is expected to be visible.
		String[] ids = JobSteps.view(d, "tt_guide_detail_download_area_ing_area").getVisibility() == View.VISIBLE
				? new String[] {"tt_guide_detail_download_area_lefttext"}
				: JobSteps.view(d, "tt_guide_detail_download_area_righttext_area_vertical").getVisibility() == View.VISIBLE
						? new String[] {"tt_guide_detail_download_area_righttext_area_vertical_text1",
								"tt_guide_detail_download_area_righttext_area_vertical_text2"}
						: new String[] {"tt_guide_detail_download_area_righttext_area_horizontal_text1",
								"tt_guide_detail_download_area_righttext_area_horizontal_text2"};
		String text = JobSteps.text(d, ids[0]);
		// Two-text layouts are joined with a space, as in "离线地图·定位·语音讲解 37.2KB".
		return ids.length == 1 ? text : text + " " + JobSteps.text(d, ids[1]);
	}

	private static void until(final Activity d, final String shown) {
		Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return area(d).startsWith(shown);
			}
		});
		// The check is repeated after waiting, so a timeout fails with the current area text as
		// its message.
		assertTrue(area(d), area(d).startsWith(shown));
	}

	/** The tickers of the notifications still shown. */
	private static String showing() {
		String tickers = "";
		// Reads every notification the shadow manager still holds, joining their tickers with ";"
		// so callers can search with contains.
		for (Notification n : PushJobTest.notifications(RuntimeEnvironment.getApplication()).getAllNotifications()) {
			tickers += n.tickerText + ";";
		}
		return tickers;
	}

	private static boolean broadcast(String action) {
		// Scans every broadcast sent during the test, so any earlier match counts.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}
}
