/*
 * Covers the main screen's square tab: the latest and nearby live post lists served by
 * StandInServer and their caching to the user database and image cache. It also covers paging by
 * dragging the list, refresh failure offline, the login prompt for an unbound user, and the camera
 * hand-off to the guide select. square gives a freshly reset, bound main screen on the square tab.
 * cells walks the view tree through collect and orders cells by their on-screen position. last
 * reads the newest request of one kind that the server recorded.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tc.TCApplication;
import com.tc.Ui;
import com.tc.tt.activity.R;
import com.tc.tt.activity.TTGuideSelectActivity;
import com.tc.tt.activity.TTLiveDetailActivity;
import com.tc.tt.activity.TTMainActivity;

import standin.server.StandInServer;

/** The square's latest and nearby live posts, cached, paged, and the camera to the guide select. */
@RunWith(RobolectricTestRunner.class)
public class SquareJobTest {

	/** The server's data back as shipped for the tests after these. */
	@After
	public void restore() {
		// square also resets at the start of each test, so this reset matters for what runs after
		// this class.
		StandInServer.reset();
	}

	@Test
	public void latestAndNearbyPostsThenCamera() throws Exception {
		Activity main = square();
		// The position is set before the nearby tab is chosen, so the nearby request can carry it.
		JobSteps.locate(39.99, 116.28); // at the Summer Palace
		// latest: the posts shared to Sina, newest first, with their guide and comment count
		assertEquals("颐和园|颐和园的长廊很美。|0 西湖|断桥残雪，烟雨中的西湖最美。|1 故宫博物院|太和殿真壮观，值得一去！|2", cells(main, 3));
		assertEquals("latest", last("live").get("type"));
		// kept for the next start: the table and the thumbnails
		assertEquals(3, cachedRows());
		TCApplication app = (TCApplication) RuntimeEnvironment.getApplication();
		assertTrue(app.getTCCache().isCacheExist("https://api.weibo.com/static/post/p1.jpg"));

		// nearby: asked with my position, nearest first
		MapSteps.tap(main, "附近");
		// The same three posts, reordered by distance from the position set above.
		assertEquals("颐和园|颐和园的长廊很美。|0 故宫博物院|太和殿真壮观，值得一去！|2 西湖|断桥残雪，烟雨中的西湖最美。|1", cells(main, 3));
		Map<String, String> asked = last("live");
		assertEquals("nearby", asked.get("type"));
		// The latitude arrives as text, so it is parsed and compared within 1e-4.
		assertEquals(39.99, Double.parseDouble(asked.get("latitude")), 1e-4);
		MapSteps.tap(main, "太和殿真壮观，值得一去！");
		Intent post = JobSteps.started(500);
		// The tapped post is identified by the weibo id inside the parcelable extra given to the
		// detail screen.
		assertEquals("3700000000000001", ((TTLiveData) post.getParcelableExtra(TTLiveDetailActivity.INTENT_KEY_LIVEDATA)).weiboId);

		// the camera: its picture goes to the guide select
		Robolectric.setupContentProvider(JobSteps.MediaScanner.class, MediaStore.AUTHORITY);
		JobSteps.view(main, "tt_fragment_mainmid_square_bottom_camera").performClick();
		Intent camera = JobSteps.started(500);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The test writes a 400x300 JPEG at the path the capture intent asked for, as a camera app
		// would, before returning RESULT_OK.
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		// With EXTRA_OUTPUT set the result carries no data, so the app must use the file path it
		// chose itself.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Intent select = JobSteps.started(500);
		assertEquals(TTGuideSelectActivity.class.getName(), select.getComponent().getClassName());
		assertEquals(picture.getPath(), select.getStringExtra(TTGuideSelectActivity.INTENT_PIC_FILE));
	}

	@Test
	public void loginPromptThenFeed() throws Exception {
		JobSteps.main();
		// A second main activity is built after JobSteps.main so that its lifecycle can be paused,
		// stopped and restarted around the bind.
		ActivityController<TTMainActivity> screen = Robolectric.buildActivity(TTMainActivity.class).setup();
		Activity main = screen.get();
		JobSteps.view(main, "tt_activity_midview_toggle_square").performClick();
		Ui.run(300);
		assertEquals(View.VISIBLE, JobSteps.view(main, "tt_fragment_mainmid_square_nologin_area").getVisibility());
		assertEquals(View.GONE, JobSteps.view(main, "tt_fragment_mainmid_square_square_area").getVisibility());
		JobSteps.view(main, "tt_fragment_mainmid_square_login").performClick();
		Intent login = JobSteps.started(500);
		assertEquals("SINA", login.getStringExtra("BIND_TYPE"));
		// The main screen is stopped while the bind screen runs, as it would be behind it, and
		// restarted afterwards so the square is refreshed on resume.
		screen.pause().stop();
		Activity bind = JobSteps.bind(login);
		assertTrue(((TCApplication) RuntimeEnvironment.getApplication()).getTCSinaWeibo().isAuthorised());
		// Only the result code is passed back; the square has to notice the bind from the app's
		// state.
		shadowOf(main).receiveResult(login, shadowOf(bind).getResultCode(), null);
		screen.restart().resume();
		assertEquals(View.VISIBLE, JobSteps.view(main, "tt_fragment_mainmid_square_square_area").getVisibility());
		// Splitting on spaces counts cells only because no cell text shown here contains a space;
		// three parts mean the feed loaded.
		assertEquals(3, cells(main, 3).split(" ").length);
	}

	@Test
	public void cachedFirstPagePagingRefreshAndOffline() throws Exception {
		Activity main = square();
		// Loads the first page once, so exactly one live request is on record.
		cells(main, 3);
		// back to the square later: the first page comes from the cache, the server is not asked
		JobSteps.view(main, "tt_activity_midview_toggle_select").performClick();
		Ui.run(300);
		JobSteps.view(main, "tt_activity_midview_toggle_square").performClick();
		assertEquals(3, cells(main, 3).split(" ").length);
		// Still one request: the second visit to the square was served from the cache.
		assertEquals(1, StandInServer.received("live").size());
		// a drag up to the end of the list asks for the page after the last post: there is none
		View fall = JobSteps.view(main, "tt_fragment_mainmid_square_fallview");
		// The drag starts 10 px above the bottom edge and moves up by 30, 120 and 270 px (30*i*i
		// for i = 1 to 3). The up event lands at 270, far enough to pull past the list's end.
		int x = fall.getWidth() / 2, y = fall.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		fall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 3; i++) {
			fall.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - 30 * i * i, 0));
		}
		fall.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 270, 0));
		Ui.run(1000);
		// currentId names the last post shown, so the next page is asked for after it; nothing
		// comes back and the three cells stay.
		assertEquals("3700000000000001", last("live").get("currentId"));
		assertEquals(3, cells(main, 3).split(" ").length);
		// offline, a refresh fails and says so; back online, it loads again
		StandInServer.setOffline(true);
		JobSteps.view(main, "tc_action_bar_right_btn").performClick();
		// The result here is not asserted; the assertion right after checks the same toast, so a
		// timeout fails there.
		Ui.until(20000, new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "加载失败，请检查网络后刷新".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("加载失败，请检查网络后刷新", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, JobSteps.view(main, "tt_fragment_mainmid_square_netbad_area").getVisibility());
		StandInServer.setOffline(false);
		JobSteps.view(main, "tc_action_bar_right_btn").performClick();
		assertEquals(3, cells(main, 3).split(" ").length);
		// The refresh asks with currentId "0", unlike the paging request above, which named the
		// last post.
		assertEquals("0", last("live").get("currentId"));
	}

	/** A fresh start signed in to Sina (the server's data as shipped), on the square. */
	static Activity square() throws Exception {
		// Resetting here, not only after each test, makes the first live request of each test the
		// first on record.
		StandInServer.reset();
		Activity main = JobSteps.main();
		JobSteps.bind();
		JobSteps.view(main, "tt_activity_midview_toggle_square").performClick();
		return main;
	}

	/** The shown cells in reading order (top, then left), "guide|text|comments" apart by spaces, once n show. */
	static String cells(final Activity main, final int n) {
		// Keys are y*10000 + x, so the TreeMap orders cells top to bottom, then left to right. For
		// example, a cell at (180, 50) gets 500180 and sorts after one at (0, 50), which gets
		// 500000. This ordering holds while x stays below 10000.
		final TreeMap<Long, String> shown = new TreeMap<Long, String>();
		Ui.until(10000, new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Cleared on each pass so only what is shown now counts, since cells can move
				// between passes.
				shown.clear();
				collect(JobSteps.view(main, "tt_fragment_mainmid_square_fallview"), shown);
				// The result of until is ignored; if fewer than n cells show, the shorter string
				// makes the caller's assertion fail.
				return shown.size() >= n;
			}
		});
		StringBuilder sb = new StringBuilder();
		for (String cell : shown.values()) {
			sb.append(sb.length() == 0 ? "" : " ").append(cell);
		}
		return sb.toString();
	}

	private static void collect(View view, TreeMap<Long, String> shown) {
		if (view.getId() == R.id.live_item_poi_name) {
			View cell = view;
			// Climbs from the guide name view to the nearest ancestor with a click listener and
			// treats it as the cell, whose content and comment texts are then looked up inside it.
			while (!cell.hasOnClickListeners()) {
				cell = (View) cell.getParent();
			}
			int[] at = new int[2];
			// Window coordinates put cells of all columns in one frame, so their keys compare
			// across columns.
			cell.getLocationInWindow(at);
			shown.put(at[1] * 10000L + at[0], ((TextView) view).getText() + "|" + text(cell, R.id.live_item_content) + "|"
					+ text(cell, R.id.live_item_comment));
		}
		// Recurses into every child, so cells are found at any depth; views that are not
		// ViewGroups end the walk.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), shown);
		}
	}

	private static CharSequence text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText();
	}

	static Map<String, String> last(String kind) {
		List<Map<String, String>> got = StandInServer.received(kind);
		// On an empty list get(-1) throws, so callers use this only after a request of that kind
		// was made.
		return got.get(got.size() - 1);
	}

	private static int cachedRows() {
		// Opens the app's user database at TTData.TT_USER_DB_PATH and counts the rows cached in
		// live; the cursor and the database are both closed before returning.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(TTData.TT_USER_DB_PATH, Context.MODE_PRIVATE, null);
		Cursor c = db.rawQuery("SELECT weiboId FROM live", null);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}
}
