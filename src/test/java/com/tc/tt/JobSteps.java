package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.tc.TCUtil;
import com.tc.Ui;
import com.tc.db.DBData;
import com.tc.tt.activity.TTCoverActivity;
import com.tc.tt.activity.TTMainActivity;
import com.tc.tt.download.TTDownloadService;

/** Test help for the app's jobs: the start as a user sees it, and views by their id names. */
public final class JobSteps {

	private static final List<ServiceController<TTDownloadService>> services = new ArrayList<ServiceController<TTDownloadService>>();

	private JobSteps() {
	}

	/**
	 * Starts the launcher on a fresh install (but a later run: no intro), runs the download
	 * service it starts as Android would, waits for its base-data update and opens the main screen.
	 */
	public static TTMainActivity main() throws Exception {
		fresh();
		return restart();
	}

	/** A new install: the work earlier tests left running ends first, then the app's files go. */
	public static void fresh() {
		final boolean[] done = new boolean[1];
		// AsyncTask.execute runs one task after another: this one runs when the earlier ones ended
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				done[0] = true;
				return null;
			}
		}.execute();
		Ui.until(30000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done[0];
			}
		});
		Ui.run(300);
		endServices();
		delete(new File(TTData.TT_ROOT));
		// the guides' folder too: under tests its root is fixed by the test that first used it
		delete(new File(DBData.DB_ROOT));
	}

	/** The earlier process ends: its download service with it (a download it runs stops). */
	private static void endServices() {
		for (ServiceController<TTDownloadService> earlier : services) {
			try {
				earlier.destroy();
			} catch (RuntimeException e) {
				// its receivers went with an earlier test's application
			}
		}
		services.clear();
	}

	/** Starts the app again (a new process: its memory is new, its files stay). */
	public static TTMainActivity restart() throws Exception {
		return restart(10000);
	}

	/** The same, waiting up to millis for the base-data update. */
	public static TTMainActivity restart(long millis) throws Exception {
		endServices();
		Application app = RuntimeEnvironment.getApplication();
		TTData.getInstance().resetData();
		app.getSharedPreferences("SETTING_INFO", 0).edit().putBoolean("IsFirstRun", false).commit();
		Robolectric.buildActivity(TTCoverActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		Intent next = started(10000);
		assertEquals(TTMainActivity.class.getName(), next.getComponent().getClassName());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(TTDownloadService.class.getName(), start.getComponent().getClassName());
		// Robolectric runs no service by itself: the one the launcher started, as Android would
		services.add(Robolectric.buildService(TTDownloadService.class, start).create().startCommand(0, 1));
		final TTDownloadService service = services.get(0).get();
		shadowOf(app).setComponentNameAndServiceForBindService(start.getComponent(), service.onBind(start));
		// an older base data is updated by this service, which then renews its base entry
		final Object base = service.downloadDataHashMap.get(0);
		if (TCUtil.inputStream2String(app.getAssets().open("tt_timestamp")).equals(TCUtil.file2String(TTData.TT_ROOT + "tt_timestamp"))) {
			Ui.until(millis, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return service.downloadDataHashMap.get(0) != base && !new File(TTData.TT_ROOT + "update.sql").exists();
				}
			});
		}
		// its next check for a newer one ends before the test goes on
		Ui.run(500);
		return Robolectric.buildActivity(TTMainActivity.class, next).setup().get();
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** The next activity the app starts, waiting for it up to millis. */
	public static Intent started(long millis) {
		final Intent[] next = new Intent[1];
		Ui.until(millis, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertTrue("no activity started", next[0] != null);
		return next[0];
	}

	/** Starts the activity the intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static View view(Activity activity, String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		return activity.getWindow().getDecorView().findViewById(id);
	}

	public static String text(Activity activity, String idName) {
		return ((TextView) view(activity, idName)).getText().toString();
	}
}
