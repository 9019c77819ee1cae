/*
 * Robolectric test of what the application's onCreate set up before the test runs: the static app
 * code and name, and the shared HTTP cache writing into the external cache directory.
 */
package com.tc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tc.net.TCNetUtil;
import com.tc.net.httpclient.TCHttpCache;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** onCreate of the manifest's application (com.tc.tt.TTApplication). */
@RunWith(RobolectricTestRunner.class)
public class TCApplicationTest {

	@Test
	public void onCreateReadsManifestAndPutsHttpCacheInExternalCacheDir() throws Exception {
		TCApplication app = (TCApplication) RuntimeEnvironment.getApplication();
		assertEquals("TONGTIAN", TCApplication.appCode);
		assertEquals(app.getString(com.tc.tt.activity.R.string.tt_name), TCApplication.appName);

		final String[] saved = new String[1];
		// The save completes asynchronously, so the listener records the key and the loop polls up
		// to 250 times, 20 ms apart, for about five seconds.
		TCHttpCache.sharedCache().set("app-test-key", new ByteArrayInputStream(new byte[] { 1, 2, 3 }),
				new TCHttpCache.TCHttpCacheSavedListener() {
					@Override
					public void cacheSaved(String cacheKey) {
						saved[0] = cacheKey;
					}
				});
		for (int i = 0; i < 250 && saved[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("app-test-key", saved[0]);
		// The cache names its file by TCNetUtil.toMd5 of the key, and three bytes stored must mean
		// three bytes on disk.
		File file = new File(app.getExternalCacheDir(), TCNetUtil.toMd5("app-test-key"));
		assertTrue(file.getPath(), file.isFile() && file.length() == 3);
	}
}
