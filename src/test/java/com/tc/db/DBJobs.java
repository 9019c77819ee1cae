/*
 * Test helpers that drive the guide module's screens as a user would and hand results between
 * them. openGuide installs guide 258 through GuideSteps and follows the module's entry through the
 * cover to the map. openPoint and fromPoint build on openGuide to reach a point's screen and the
 * screen that one of its buttons opens. Every UI step (click, choose, answer, result) ends with a
 * short Ui.run, so queued work settles before the caller looks. Device state is set through shared
 * preferences, the shadow package manager and the location manager.
 */
package com.tc.db;

import static com.tc.tt.JobSteps.open;
import static com.tc.tt.JobSteps.started;
import static com.tc.tt.JobSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tc.Ui;
import com.tc.db.comment.AtFriendsActivity;
import com.tc.db.activity.DBPOIActivity;
import com.tc.db.activity.DBStartActivity;
import com.tc.db.main.DBMainActivity;
import com.tc.tt.JobSteps;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


/**
 * Test help for the guide module's comment and Sina jobs: guide 258 put in place by GuideSteps and
 * opened from the module's own entry, the device parts the screens use (GPS, camera, WeChat),
 * results handed back, views clicked, dialogs answered.
 */
public final class DBJobs {

	/**
	 * The guide package id that openGuide downloads and opens.
	 */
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
			// A missing or failing InstrumentationRegistry lookup ends the test as an assertion
			// failure.
			throw new AssertionError(e);
		}
		// Registers JobSteps.MediaScanner under the "media" authority, so the app's calls on that
		// authority reach it.
		Robolectric.setupContentProvider(JobSteps.MediaScanner.class, "media");
		// Drains every activity start recorded so far. Without this, the open(started(...)) calls
		// below could pick up a screen the detail screen started.
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// what the detail screen started is not followed
		}
		// The entry is started with an ACTION_MAIN intent naming DBStartActivity, as a launcher
		// starts it.
		Robolectric.buildActivity(DBStartActivity.class,
				new Intent(Intent.ACTION_MAIN).setClassName(app(), DBStartActivity.class.getName())).setup();
		open(started(1000));
		// The first started screen is the cover. The map screen comes from the cover, which gets
		// up to 5000 ms to start it.
		DBMainActivity main = open(started(5000));
		Ui.run(300);
		return main;
	}

	/** Opens the guide, taps the point's marker on its map and "more" on the popup: the point screen. */
	public static DBPOIActivity openPoint(int id) {
		DBMainActivity main = openGuide();
		String title = null;
		// Finds the point's title by id. With no match the title stays null, no popup name equals
		// it, and the method ends in the AssertionError below.
		for (DBData.Point p : DBData.getCurrentDB(main).points) {
			title = p.id == id ? p.title : title;
		}
		// Markers are tried in turn until the popup shows the title, so if two points share a
		// title, the first marker listed wins.
		for (View marker : GuideSteps.markers(main)) {
			marker.performClick();
			Ui.run(100);
			if (JobSteps.text(main, "db_popview_name").equals(title)) {
				click(main, "db_popview_more");
				DBPOIActivity poi = open(started(1000));
				Ui.run(300);
				return poi;
			}
		}
		throw new AssertionError("no marker for point " + id);
	}

	/** Opens the point's screen (openPoint) and taps its button: gives the screen the button opens. */
	public static <T extends Activity> T fromPoint(int id, String button) {
		click(openPoint(id), button);
		return open(started(1000));
	}

	/** Waits for a comment list to hold n comments (its last row is the "more" row); returns how many it holds. */
	public static int count(final ListView list, final int n) {
		// Ui.until's result is not checked here. The count is returned so that the caller's
		// assertEquals reports the real number.
		Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter holds one row more than there are comments (the "more" row), so 21
				// rows mean 20 comments.
				return list.getAdapter().getCount() - 1 >= n;
			}
		});
		return list.getAdapter().getCount() - 1;
	}

	/** Picks friend i on the @friends screen the screen opened (two friends listed) and hands it back. */
	public static void atFriend(Activity screen, int i) {
		AtFriendsActivity at = open(started(1000));
		final ListView friends = (ListView) view(at, "at_friends_list");
		waitFor(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list must have an adapter holding exactly two friends before the pick.
				return friends.getAdapter() != null && friends.getAdapter().getCount() == 2;
			}
		});
		friends.performItemClick(null, i, 0);
		click(at, "tc_action_bar_right_btn");
		result(screen, at);
	}

	/** The seeded user 1800000001's Sina session and, with tc, comment-server token, stored as the app stores them. */
	public static void seededUser(boolean tc) {
		// commit stores the values synchronously, before any screen reads them. AUTHORIZE_TIME is
		// the current time in seconds.
		app().getSharedPreferences("SINA_WEIBO_INFO", 0).edit().putString("ACCESS_TOKEN", "demo-sina-token")
				.putString("EXPIRES_IN", "2592000").putString("UID", "1800000001")
				.putInt("AUTHORIZE_TIME", (int) (System.currentTimeMillis() / 1000)).commit();
		if (tc) {
			// The comment-server token is stored only when tc is true. CommentJobTest expects a
			// send without it to end as a draft.
			app().getSharedPreferences("TC_OAUTH_TOKEN", 0).edit().putString("TC_OAUTH_TOKEN", "demo-tc-token").commit();
		}
	}

	/** A WeChat app that takes shares to its timeline. */
	public static void weChat() throws Exception {
		// Registers the timeline activity with a SEND filter for images or plain text, so a SEND
		// intent of either type resolves to it.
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
		// The provider is enabled before JobSteps.locate, so the position is given through an
		// enabled GPS.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		JobSteps.locate(la, lo);
		Ui.run(100);
	}

	/** A small JPEG picture file, as a camera or the gallery leaves one. */
	public static File picture(String name) throws Exception {
		File jpg = new File(app().getExternalCacheDir(), name);
		FileOutputStream out = new FileOutputStream(jpg);
		// A 64×48 bitmap, compressed as JPEG at quality 90.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return jpg;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Hands the finished screen's result back to the screen that started it for one. */
	public static void result(Activity caller, Activity started) {
		// The started screen must already be finishing. Its intent, result code and result data go
		// back through the caller's onActivityResult.
		assertTrue(started.isFinishing());
		shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
		Ui.run(100);
	}

	public static void click(Activity activity, String idName) {
		// performClick returns true only when a click listener handled the view, so a view without
		// one fails here under its id name.
		assertTrue(idName + " clicked", view(activity, idName).performClick());
		Ui.run(100);
	}

	/** Clicks entry i of the iOS-style list dialog showing now (its rows carry their index as tag). */
	public static void choose(int i) {
		// The newest dialog must be showing. Its rows are searched from the window's decor view.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// withTag compares with equals, so i, boxed to an Integer, matches a row tagged with the
		// same Integer value.
		View row = withTag(dialog.getWindow().getDecorView(), i);
		assertNotNull("dialog entry " + i, row);
		row.performClick();
		Ui.run(100);
	}

	/** Answers the alert dialog showing now with its button (DialogInterface.BUTTON_...). */
	public static void answer(int button) {
		// The button is one of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL,
		// on the most recently shown alert.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Ui.run(100);
	}

	/**
	 * Depth-first search that returns the first view, parent before children, whose tag equals the
	 * given one, or null.
	 */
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

	/**
	 * Unlike Ui.until alone, a timeout here fails the test.
	 */
	public static void waitFor(long millis, Callable<Boolean> done) {
		assertEquals(true, Ui.until(millis, done));
	}
}
