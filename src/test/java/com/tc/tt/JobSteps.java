/*
 * Shared steps the job tests build on. main() and restart() model a launch: they end services left
 * from the earlier run, reset TTData, start the cover activity, run the download service it starts
 * through service() and wait for its base-data update before building the main screen. fresh()
 * also waits out queued background tasks and deletes both data folders. The only state kept across
 * calls is the services list: service() adds each controller and endServices() destroys and
 * empties it. The remaining helpers find views by id name or visible text, open activities through
 * a Parcel round trip, report a position, run the Sina bind screen and supply a media-scanner
 * provider.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tc.TCApplication;
import com.tc.TCUtil;
import com.tc.Ui;
import com.tc.db.DBData;
import com.tc.db.activity.DBBindActivity;
import com.tc.tt.activity.TTCoverActivity;
import com.tc.tt.activity.TTMainActivity;
import com.tc.tt.download.TTDownloadService;

import standin.server.StandInServer;

/**
 * Test help for the jobs of the app and its guide module: the start as a user sees it, the services
 * the app starts run as Android runs them, screens opened from their Intents, views by id name or
 * text, the device's position, the Sina sign-in.
 */
public final class JobSteps {

	/**
	 * Holds the controllers of the services that service() ran. endServices destroys and clears
	 * them, so a restart ends the previous run's services before starting new ones.
	 */
	private static final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	private JobSteps() {
	}

	/**
	 * Starts the launcher on a fresh install (but a later run: no intro), runs the download
	 * service it starts as Android would, waits for its base-data update and opens the main screen.
	 */
	public static TTMainActivity main() throws Exception {
		return main(false);
	}

	/** The same; with firstMain the intro was seen but not yet the main screen (its first-run tip shows). */
	public static TTMainActivity main(boolean firstMain) throws Exception {
		fresh();
		// true makes the main screen show its first-run tip; false skips it.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_INFO", 0).edit().putBoolean("IsFirstRun", firstMain)
				.commit();
		// restart() writes IsFirstRun only when it is missing, so the value set here survives.
		return restart();
	}

	/** A new install: the work earlier tests left running ends first, then the app's files go. */
	public static void fresh() {
		// Set from the background task once every task queued before it has run.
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
		// A short run lets callbacks those tasks posted to the UI thread finish before services
		// end.
		Ui.run(300);
		// Services end before the folders are deleted, so a running download cannot write into the
		// new install.
		endServices();
		TCUtil.deleteFile(TTData.TT_ROOT);
		// the guides' folder too: under tests its root is fixed by the test that first used it
		TCUtil.deleteFile(DBData.DB_ROOT);
	}

	/** The earlier process ends: its services with it (a download the download service runs stops). */
	private static void endServices() {
		for (ServiceController<?> earlier : services) {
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
		// TTData is reached through getInstance and outlives a test in the same JVM, so it is
		// reset to model a new process's memory.
		TTData.getInstance().resetData();
		// a later run: the intro was seen
		SharedPreferences settings = app.getSharedPreferences("SETTING_INFO", 0);
		// The flag is written only when absent, so main(true) keeps its first-run value.
		if (!settings.contains("IsFirstRun")) {
			settings.edit().putBoolean("IsFirstRun", false).commit();
		}
		Intent next = start();
		// The launcher must go straight to the main screen, which also shows that no intro was
		// started.
		assertEquals(TTMainActivity.class.getName(), next.getComponent().getClassName());
		// peek leaves the start queued, so service() below can take it.
		assertEquals(TTDownloadService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
		final TTDownloadService service = service();
		// an older base data is updated by this service, which then renews its base entry
		final Object base = service.downloadDataHashMap.get(0);
		// The update is awaited only when tt_timestamp on disk equals the one in assets; otherwise
		// restart goes on without that wait.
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
		// Built from the Intent the launcher sent, so the main screen receives the extras Android
		// would give it.
		return Robolectric.buildActivity(TTMainActivity.class, next).setup().get();
	}

	/** Starts the launcher and returns the Intent of the screen it goes on to. */
	public static Intent start() {
		// An ACTION_MAIN Intent with the launcher category, as the home screen sends it.
		Robolectric.buildActivity(TTCoverActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		return started(10000);
	}

	/**
	 * Runs the next service the app started, as Android would (Robolectric runs none by itself),
	 * so that screens can bind it; it ends with the next start.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T service() {
		Application app = RuntimeEnvironment.getApplication();
		Intent start = shadowOf(app).getNextStartedService();
		try {
			// The class comes from the started Intent's component, so whichever service is next in
			// the queue is the one run.
			Class<T> cls = (Class<T>) Class.forName(start.getComponent().getClassName());
			// startCommand receives no flags and start id 1.
			ServiceController<T> controller = Robolectric.buildService(cls, start).create().startCommand(0, 1);
			services.add(controller);
			// Registering the binder that onBind returns lets later bindService calls from screens
			// connect to this instance.
			shadowOf(app).setComponentNameAndServiceForBindService(start.getComponent(), controller.get().onBind(start));
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity the app starts, waiting for it up to millis. */
	public static Intent started(long millis) {
		// A one-element array carries the Intent out of the Callable.
		final Intent[] next = new Intent[1];
		Ui.until(millis, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// Gives a readable failure when nothing started within millis.
		assertTrue("no activity started", next[0] != null);
		return next[0];
	}

	/** Starts the activity the intent names, as Android would: with a copy of its extras. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent sent) {
		// Writing the Intent into a Parcel and reading it back gives the new activity its own
		// copies of the parcelable extras, as a real start would.
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static View view(Activity activity, String idName) {
		return view(activity.getWindow().getDecorView(), idName);
	}

	public static View view(View in, String idName) {
		// The id is resolved by name in the app's package at run time, so callers pass the
		// layout's id name as a string.
		return in.findViewById(in.getResources().getIdentifier(idName, "id", in.getContext().getPackageName()));
	}

	public static String text(Activity activity, String idName) {
		return ((TextView) view(activity, idName)).getText().toString();
	}

	/** The shown view under view whose text is this, or null. */
	public static View find(View view, String text) {
		// Hidden subtrees are skipped whole; isShown also requires every ancestor to be visible.
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// The search is depth-first in child order, so the first match in layout order wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The visible texts of the screen, with separator between them. */
	public static String texts(Activity activity, String separator) {
		return texts(activity.getWindow().getDecorView(), separator);
	}

	/** The visible texts under view (a row, a dialog's decor...), with separator between them. */
	public static String texts(View view, String separator) {
		StringBuilder sb = new StringBuilder();
		collect(view, separator, sb);
		return sb.toString();
	}

	private static void collect(View view, String separator, StringBuilder sb) {
		// Unlike find, only the view's own visibility is checked, so this also works on rows built
		// by an adapter and never attached to a window.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add nothing, so separators never double. For example, a label with a counter
		// of 1 gives "label|1", and with the counter hidden only "label".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(sb.length() > 0 ? separator : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), separator, sb);
			}
		}
	}

	/** Waits until the stand-in server has received n records of a kind, and returns them. */
	public static List<Map<String, String>> received(final String kind, final int n) {
		assertTrue(kind + " received", Ui.until(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Uses >=, so records received earlier in the test count too; callers needing an
				// exact number assert it themselves.
				return StandInServer.received(kind).size() >= n;
			}
		}));
		// Fetched again after the wait, so the list holds everything received by then.
		return StandInServer.received(kind);
	}

	/** The device reports its position (LocationManager and the location stand-in read it). */
	public static void locate(double la, double lo) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(la);
		here.setLongitude(lo);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
	}

	/** Signs in to Sina as the app's bind screen does (the stand-in signs in as the first user). */
	public static void bind() {
		bind(new Intent(RuntimeEnvironment.getApplication(), DBBindActivity.class).putExtra("BIND_TYPE", "SINA"));
		// Fails at once if the bind screen ended without Sina being authorised.
		assertTrue(((TCApplication) RuntimeEnvironment.getApplication()).getTCSinaWeibo().isAuthorised());
	}

	/** Runs the bind screen the app started with this Intent until it ends; returns it. */
	public static Activity bind(Intent login) {
		// Opened through the Parcel round trip and polled until it finishes by itself; its result
		// stays on the activity for the caller to read.
		final Activity bind = open(login);
		assertTrue("bind screen ended", Ui.until(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bind.isFinishing();
			}
		}));
		return bind;
	}

	/**
	 * The device's media scanner, which Android asks when an app of this age hands a camera a file
	 * to write: the file keeps its file Uri.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Answers any call with the given path as a file Uri under EXTRA_STREAM; the method
			// name is not checked, and the other overrides return null or 0.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
