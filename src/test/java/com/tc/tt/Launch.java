package com.tc.tt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;

import com.tc.TCUtil;
import com.tc.Ui;
import com.tc.tt.activity.TTCoverActivity;
import com.tc.tt.download.TTDownloadService;

/** Test help for J1-J6: the launcher started as Android starts it, and the screens the app opens. */
final class Launch {

	private Launch() {
	}

	/** Starts the launcher and returns the Intent of the screen it goes on to. */
	static Intent start() {
		Robolectric.buildActivity(TTCoverActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
				.setup();
		return next(10000);
	}

	/**
	 * Starts the app on a new install whose intro was seen (firstMain: the main screen not yet),
	 * runs the download service it starts, waits for its base-data update and opens the main screen.
	 */
	static <T extends Activity> T main(boolean firstMain) throws Exception {
		delete(new File(TTData.TT_ROOT));
		TTData.getInstance().resetData();
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_INFO", 0).edit().putBoolean("IsFirstRun", firstMain)
				.commit();
		Intent main = start();
		service();
		final File stamp = new File(TTData.TT_ROOT + "tt_timestamp");
		final String bundled = TCUtil.file2String(stamp.getPath());
		assertTrue("base data updated", Ui.until(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !bundled.equals(TCUtil.file2String(stamp.getPath())) && !new File(TTData.TT_ROOT + "update.sql").exists();
			}
		}));
		return open(main);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** Runs the download service the launcher started, as Android would, so screens can bind it. */
	private static TTDownloadService service() {
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		TTDownloadService service = Robolectric.buildService(TTDownloadService.class, start).create().startCommand(0, 1).get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(start.getComponent(),
				service.onBind(start));
		return service;
	}

	/** The next screen the app starts, waiting up to millis for it. */
	static Intent next(long millis) {
		final Intent[] next = new Intent[1];
		Ui.until(millis, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertNotNull("a screen was started", next[0]);
		return next[0];
	}

	/** Opens the screen the Intent names, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		Ui.run(300);
		return activity;
	}
}
