/*
 * Runs the app's start against StandInServer and checks that a newer base data package is
 * requested once, unpacked, and applied to the database and the timestamp file. The server is
 * reset before each test, so its recorded downloads requests start empty. assertApplied and
 * assertNotApplied read the timestamp file and guide 260 to tell the two states apart.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.tc.TCUtil;

import standin.server.StandInServer;

/** The base data is updated from the server at the start: checked, downloaded, unzipped, applied, reloaded. */
@RunWith(RobolectricTestRunner.class)
public class BaseDataUpdateJobTest {

	@Before
	public void fresh() {
		StandInServer.reset();
	}

	@Test
	public void newerBaseDataIsAppliedOnce() throws Exception {
		JobSteps.main();
		List<Map<String, String>> got = StandInServer.received("downloads");
		assertEquals(1, got.size());
		assertEquals("tongtian", got.get(0).get("type"));
		// The request names the installed timestamp and the one to upgrade to.
		assertEquals("1401000000", got.get(0).get("current"));
		assertEquals("1402000000", got.get(0).get("upgradeTo"));
		assertApplied();
		// already current: the next start checks and downloads nothing
		JobSteps.restart();
		// Still one request after the restart: the installed data is already current.
		assertEquals(1, StandInServer.received("downloads").size());
	}

	@Test
	public void aBrokenPackageOrNoNetworkKeepTheDataForTheNextStart() throws Exception {
		// a package left cut short in the cache (say, by a power cut) does not unzip: nothing applied
		JobSteps.fresh();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bytes);
		z.putNextEntry(new ZipEntry("update.sql"));
		// The archive's only entry is the stub server's real update.sql, so only the truncation
		// makes the package unusable.
		z.write(TCUtil.file2String(System.getProperty("standin.basedir") + "/stubs/server/data/base/update.sql").getBytes("UTF-8"));
		z.close();
		new File(TTData.TT_ROOT + "Cache").mkdirs();
		// The cache file name combines the current and the target timestamps.
		FileOutputStream out = new FileOutputStream(TTData.TT_ROOT + "Cache/tt_1401000000_1402000000.zip");
		// Writing half the bytes leaves out the zip's closing directory, so the archive cannot be
		// opened.
		out.write(bytes.toByteArray(), 0, bytes.size() / 2);
		out.close();
		JobSteps.restart(1500);
		assertNotApplied();
		// No downloads request either: with this package in the cache, the start did not ask the
		// server.
		assertTrue(StandInServer.received("downloads").isEmpty());
		// no network: nothing either
		StandInServer.setOffline(true);
		try {
			JobSteps.restart(1500);
		} finally {
			StandInServer.setOffline(false);
		}
		assertNotApplied();
		// the next start fetches it again
		JobSteps.restart();
		assertApplied();
	}

	private static void assertApplied() {
		assertEquals("1402000000", TCUtil.file2String(TTData.TT_ROOT + "tt_timestamp").trim());
		// The unpacked update.sql is removed once applied.
		assertFalse(new File(TTData.TT_ROOT + "update.sql").exists());
		assertEquals(1401600000, TTData.getInstance().getGuideById(260).latestVersion);
		assertEquals("花港观鱼", TTData.getInstance().getGuidePois(260, "花港").get(0).poiName);
	}

	private static void assertNotApplied() {
		assertEquals("1401000000", TCUtil.file2String(TTData.TT_ROOT + "tt_timestamp").trim());
		assertEquals(1400600000, TTData.getInstance().getGuideById(260).latestVersion);
		assertTrue(TTData.getInstance().getGuidePois(260, "花港").isEmpty());
	}
}
