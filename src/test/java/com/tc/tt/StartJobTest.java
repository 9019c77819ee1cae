/*
 * Checks the launcher's first and later starts, the handling of the bundled database, and the
 * server time offset. JobSteps.start runs the launcher and returns the intent it went on with. The
 * tests then inspect what it left under TTData.TT_ROOT: tt_timestamp, data.sqlite, dbversion and
 * update.sql. The whole class runs with StandInServer's clock SERVER_AHEAD seconds ahead, set
 * before the first test and put back to 0 after the last.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.tc.TCApplication;
import com.tc.Ui;
import com.tc.tt.activity.TTIntroActivity;
import com.tc.tt.activity.TTMainActivity;
import com.tc.tt.download.TTDownloadService;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import standin.server.StandInServer;

/** The launcher copies the bundled data, starts the download service, then the intro or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	/** The stand-in server's clock runs an hour ahead of the device's. */
	private static final int SERVER_AHEAD = 3600;

	@BeforeClass
	public static void serverClockAhead() {
		// Set once for the class, so the offset is already in effect when any test's app starts.
		StandInServer.setClock(SERVER_AHEAD);
	}

	@AfterClass
	public static void serverClockBack() {
		StandInServer.setClock(0);
	}

	@Test
	public void firstStartCopiesDataAndShowsIntroLaterStartsShowMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File root = new File(TTData.TT_ROOT);
		root.mkdirs();
		// a new install, with a base-data update waiting
		new File(root, "tt_timestamp").delete();
		new File(root, "data.sqlite").delete();
		new File(root, "dbversion").delete();
		FileWriter sql = new FileWriter(new File(root, "update.sql"));
		// Two statements separated by a dashed line; reading 7 back from start_check below proves
		// both were applied.
		sql.write("CREATE TABLE IF NOT EXISTS start_check (id INTEGER)\n------------\nINSERT INTO start_check VALUES (7)\n");
		sql.close();

		assertEquals(TTIntroActivity.class.getName(), JobSteps.start().getComponent().getClassName());
		assertEquals("正在初始化数据，请稍候", ShadowToast.getTextOfLatestToast());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(TTDownloadService.class.getName(), service.getComponent().getClassName());
		// After the copy, tt_timestamp holds the bundled value 1401000000.
		assertEquals("1401000000", new String(Files.readAllBytes(new File(root, "tt_timestamp").toPath()), "UTF-8").trim());
		assertTrue(new File(root, "data.sqlite").length() > 0);
		// The update file is consumed: applied to data.sqlite, then deleted.
		assertFalse("update.sql applied and removed", new File(root, "update.sql").exists());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(TTData.TT_ROOT + "data.sqlite", null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT id FROM start_check", null);
		assertTrue(c.moveToFirst());
		assertEquals(7, c.getInt(0));
		c.close();
		db.close();
		assertEquals(4, TTData.getInstance().getAllGuides().size());

		// With the data in place, the second start goes straight to the main screen and still
		// starts a service.
		assertEquals(TTMainActivity.class.getName(), JobSteps.start().getComponent().getClassName());
		assertNotNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void bundledDatabaseIsCopiedAgainOnlyWhenOlderThanTheApp() throws Exception {
		JobSteps.start();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(TTData.TT_ROOT + "data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("CREATE TABLE IF NOT EXISTS keep_check (id INTEGER)");
		db.close();
		// A second start with the same dbversion keeps the table added above, so the database was
		// not replaced.
		JobSteps.start();
		assertEquals("1.0", new String(Files.readAllBytes(new File(TTData.TT_ROOT + "dbversion").toPath()), "UTF-8").trim());
		assertTrue("current data kept", hasTable("keep_check"));
		// Writing 0.9 makes the stored data older than the app's 1.0, so the next start copies the
		// bundled database over it and keep_check is gone.
		FileWriter version = new FileWriter(TTData.TT_ROOT + "dbversion");
		version.write("0.9");
		version.close();
		JobSteps.start();
		assertFalse("older data copied again", hasTable("keep_check"));
	}

	private static boolean hasTable(String name) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(TTData.TT_ROOT + "data.sqlite", null, SQLiteDatabase.OPEN_READONLY);
		// sqlite_master lists every table by name; finding one row means the table exists.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name=?", new String[] { name });
		boolean has = c.moveToFirst();
		c.close();
		db.close();
		return has;
	}

	/** The server time offset is taken from the time server at start and again when the device clock changes. */
	@Test
	public void serverTimeOffsetComesFromTheTimeServer() {
		assertTrue("offset taken at start", Ui.until(5000, serverTimeIs(SERVER_AHEAD)));
		// Changing the server clock alone has no effect until the time-changed broadcast makes the
		// app measure the offset again.
		StandInServer.setClock(-600);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		assertTrue("measured again after a clock change", Ui.until(5000, serverTimeIs(-600)));
		// Put back so that the rest of the class again runs with SERVER_AHEAD.
		StandInServer.setClock(SERVER_AHEAD);
	}

	private static Callable<Boolean> serverTimeIs(final int ahead) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both sides are in seconds, and up to 2 seconds of difference is accepted; for
				// example, with the device at 1000 and ahead 3600, results from 4598 to 4602 pass.
				return Math.abs(TCApplication.getServerTime() - (System.currentTimeMillis() / 1000 + ahead)) <= 2;
			}
		};
	}
}
