package com.tc.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tc.Ui;
import com.tc.db.activity.DBPOIActivity;
import com.tc.db.activity.DBStartActivity;
import com.tc.db.main.DBMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * Test help for the guide module's comment and Sina jobs: guide 258 put in place by GuideSteps and
 * opened from the module's own entry, the device parts the screens use (GPS, camera, WeChat),
 * screens started as Android starts them, their results handed back, views found and clicked.
 */
public final class DBJobs {

	public static final int GUIDE = 258;

	private DBJobs() {
	}

	/**
	 * The guide's package downloaded through its detail screen (GuideSteps), then the module's own
	 * entry started and followed through the cover to the guide's map screen.
	 */
	public static DBMainActivity openGuide() {
		GuideSteps.prepare();
		GuideSteps.download(GUIDE);
		// A user's fingers on the screen: lists select no row by themselves.
		try {
			((Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry").getMethod("getInstrumentation")
					.invoke(null)).setInTouchMode(true);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// what the detail screen started is not followed
		}
		Activity start = Robolectric.buildActivity(DBStartActivity.class,
				new Intent(Intent.ACTION_MAIN).setClassName(app(), DBStartActivity.class.getName())).setup().get();
		Activity cover = start(next(start), Activity.class);
		waitFor(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(app()).peekNextStartedActivity() != null;
			}
		});
		DBMainActivity main = start(next(cover), DBMainActivity.class);
		Ui.run(300);
		return main;
	}

	/** Opens the guide, taps the point's marker on its map and "more" on the popup: the point screen. */
	public static DBPOIActivity openPoint(int id) {
		DBMainActivity main = openGuide();
		String title = null;
		for (DBData.Point p : DBData.getCurrentDB(main).points) {
			title = p.id == id ? p.title : title;
		}
		for (View marker : GuideSteps.markers(main)) {
			marker.performClick();
			Ui.run(100);
			if (GuideSteps.text(main, "db_popview_name").equals(title)) {
				click(main, "db_popview_more");
				DBPOIActivity poi = start(next(main), DBPOIActivity.class);
				Ui.run(300);
				return poi;
			}
		}
		throw new AssertionError("no marker for point " + id);
	}

	/** The seeded user 1800000001's Sina session and, with tc, comment-server token, stored as the app stores them. */
	public static void seededUser(boolean tc) {
		app().getSharedPreferences("SINA_WEIBO_INFO", 0).edit().putString("ACCESS_TOKEN", "demo-sina-token")
				.putString("EXPIRES_IN", "2592000").putString("UID", "1800000001")
				.putInt("AUTHORIZE_TIME", (int) (System.currentTimeMillis() / 1000)).commit();
		if (tc) {
			app().getSharedPreferences("TC_OAUTH_TOKEN", 0).edit().putString("TC_OAUTH_TOKEN", "demo-tc-token").commit();
		}
	}

	/** A WeChat app that takes shares to its timeline. */
	public static void weChat() throws Exception {
		ComponentName timeline = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(timeline);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		filter.addDataType("text/plain");
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(timeline, filter);
	}

	/** GPS is on; with a position, the device reports it now. */
	public static void gps(double la, double lo) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(la);
		here.setLongitude(lo);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		Ui.run(100);
	}

	/** A small JPEG picture file, as a camera or the gallery leaves one. */
	public static File picture(String name) throws Exception {
		File jpg = new File(app().getExternalCacheDir(), name);
		FileOutputStream out = new FileOutputStream(jpg);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return jpg;
	}

	/**
	 * The device's media scanner, which Android asks when an app of this age hands a camera a file
	 * to write: the file keeps its file Uri.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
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

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The next activity the screen (or the application) started, asserted present. */
	public static Intent next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("a screen was started from " + from.getClass().getSimpleName(), intent);
		return intent;
	}

	/** Builds the screen an Intent names, as Android would start it: with a copy of its extras. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent sent, Class<T> expected) {
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			assertTrue(cls.getName(), expected.isAssignableFrom(cls));
			return (T) Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands the finished screen's result back to the screen that started it for one. */
	public static void result(Activity caller, Activity started) {
		assertTrue(started.isFinishing());
		shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
		Ui.run(100);
	}

	public static View find(Activity activity, String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		View view = activity.getWindow().getDecorView().findViewById(id);
		assertNotNull(idName, view);
		return view;
	}

	/** The texts the screen shows now, one a line. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	public static void click(Activity activity, String idName) {
		assertTrue(idName + " clicked", find(activity, idName).performClick());
		Ui.run(100);
	}

	/** Clicks entry i of the iOS-style list dialog showing now (its rows carry their index as tag). */
	public static void choose(int i) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View row = withTag(dialog.getWindow().getDecorView(), i);
		assertNotNull("dialog entry " + i, row);
		row.performClick();
		Ui.run(100);
	}

	/** Answers the alert dialog showing now with its button (DialogInterface.BUTTON_...). */
	public static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Ui.run(100);
	}

	private static View withTag(View view, Object tag) {
		if (tag.equals(view.getTag())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View v = withTag(((ViewGroup) view).getChildAt(i), tag);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	public static void waitFor(long millis, Callable<Boolean> done) {
		assertEquals(true, Ui.until(millis, done));
	}

	/** Waits until the stand-in server has received n records of a kind, and returns them. */
	public static List<Map<String, String>> received(final String kind, final int n) {
		waitFor(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StandInServer.received(kind).size() >= n;
			}
		});
		return StandInServer.received(kind);
	}
}
