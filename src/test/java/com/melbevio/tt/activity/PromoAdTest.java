/*
 * Robolectric tests of the ad that LockService's update check puts on screen: its
 * countdown-guarded dialog, the page-curl preview, the app detail page and the resumed APK
 * download. Each test starts the service through showAd. await then steps the main looper until a
 * condition holds. Views are found by walking the tree instead of by id. setUp first clears the
 * server's records and the component's static instances, which would otherwise carry dialog or
 * download state from one test's application into the next.
 */
package com.melbevio.tt.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.melbevio.tt.activity.data.AppConfig;
import com.melbevio.tt.activity.detail.CountdownDialog;
import com.melbevio.tt.activity.detail.DetailView;
import com.melbevio.tt.activity.detail.PageCurlView;
import com.melbevio.tt.activity.detail.PreviewGallery;
import com.melbevio.tt.activity.detail.PreviewOverlay;
import com.melbevio.tt.activity.detail.ThumbnailStrip;
import com.melbevio.tt.activity.download.LockService;
import com.melbevio.tt.activity.download3.DownloadController;
import com.melbevio.tt.activity.download3.FloatingWindow;
import com.melbevio.tt.activity.download4.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** The promotion component's ad, from LockService's update check. */
@RunWith(RobolectricTestRunner.class)
public class PromoAdTest {

	@Before
	public void setUp() throws Exception {
		// After the reset, received lists start empty, which the fourth test relies on when it
		// reads index 0.
		StandInServer.reset();
		// the component's singletons outlive a test's application
		PreviewOverlay.instance = null;
		// Reflection reaches each class's static instance field, whatever its access, and sets it
		// to null.
		for (Class<?> type : new Class<?>[] { DownloadManager.class, DownloadController.class, FloatingWindow.class }) {
			Field f = type.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	private interface Check {
		boolean ok();
	}

	private static void await(String what, Check check) throws InterruptedException {
		boolean ok = check.ok();
		// Checks once before stepping, then runs up to 400 rounds of idle plus a 25 ms sleep,
		// about ten seconds, and fails with the given message if the check never holds.
		for (int i = 0; i < 400 && !ok; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
			ok = check.ok();
		}
		assertTrue(what, ok);
	}

	/** Starts LockService as the app wall does (its update check), until the ad is on screen. */
	private static CountdownDialog showAd() throws InterruptedException {
		// The dialog appears only after the service's update check has run, so the wait polls for
		// a CountdownDialog that is showing.
		Robolectric.buildService(LockService.class).create().startCommand(0, 1);
		await("ad shown", new Check() {
			public boolean ok() {
				return ShadowDialog.getLatestDialog() instanceof CountdownDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return (CountdownDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps the ad, until its app's detail page is loaded. */
	private static DetailView openDetail() throws InterruptedException {
		// A down and an up at (50, 50) on the overlay make a tap. The detail view is then found in
		// the latest dialog's window and awaited until its name line and recommendation grid are
		// filled.
		PreviewOverlay.instance.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		PreviewOverlay.instance.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
		final DetailView detail = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DetailView.class).get(0);
		await("detail loaded", new Check() {
			public boolean ok() {
				return text(detail, "名称： 旅途翻译") != null && !grid(detail).isEmpty();
			}
		});
		return detail;
	}

	private static void back(Dialog dialog) {
		// Dispatches a full back press, down then up, to the dialog.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Depth-first search that includes root itself and returns matches in tree order, so get(0) is
	 * the first match found.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	/**
	 * Returns the first TextView in tree order whose text starts with start, or null if there is
	 * none.
	 */
	private static TextView text(View root, String start) {
		for (TextView t : views(root, TextView.class)) {
			if (t.getText().toString().startsWith(start)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Reads names from the adapter, not from child views, so items that are not laid out are
	 * counted too.
	 */
	private static List<String> grid(View root) {
		GridView grid = views(root, GridView.class).get(0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((AppConfig) grid.getAdapter().getItem(i)).name);
		}
		return names;
	}

	@Test
	public void pageCurlAdClosesOnlyAfterItsCountdown() throws Exception {
		CountdownDialog dialog = showAd();
		// The overlay's first child holds the close button as its second child.
		View close = ((ViewGroup) PreviewOverlay.instance.getChildAt(0)).getChildAt(1);
		// the page downloaded for this ad (240 px wide), not the placeholder
		assertEquals(240, views(PreviewOverlay.instance, PageCurlView.class).get(0).getMeasuredWidth());
		assertEquals(View.GONE, close.getVisibility());
		// After 4 of the ad's 5 seconds, back is ignored and close stays hidden. One more second
		// shows it, and only then does back dismiss the dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // ads.tsv: 5 seconds
		back(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, close.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, close.getVisibility());
		back(dialog);
		assertFalse(dialog.isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // frames with pixels
	public void adPageCurlsOverTheOtherPage() throws Exception {
		showAd();
		final PageCurlView curl = views(PreviewOverlay.instance, PageCurlView.class).get(0);
		// A 240×320 frame; each round redraws the curl into it until the animation reaches a frame
		// that shows both pages and the shadow.
		final Bitmap frame = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		// mid-curl the turned corner shows the other page with its shadow along the fold (darker than both pages
		// and the flap), the rest the front page (page1 blue, page2 orange)
		await("a frame with both pages and the shadow", new Check() {
			public boolean ok() {
				curl.draw(new Canvas(frame));
				int dark = 0;
				for (int x = 0; x < 240; x++)
					for (int y = 0, p; y < 320; y++)
						dark += Math.max(Color.red(p = frame.getPixel(x, y)), Math.max(Color.green(p), Color.blue(p))) < 0xa0 ? 1 : 0;
				return dark > 100 && Arrays.asList(frame.getPixel(2, 317), frame.getPixel(237, 2)).containsAll(Arrays.asList(0xff3d7fd1, 0xfff0a030));
			}
		});
	}

	@Test
	public void tappingTheAdOpensTheAppsDetailPage() throws Exception {
		showAd();
		final DetailView detail = openDetail();
		assertNotNull(text(detail, "作者： 行者工作室"));
		assertNotNull(text(detail, "更新： 2014-05-20"));
		assertNotNull(text(detail, "大小： 10K"));
		TextView description = text(detail, "出境旅行的随身翻译");
		// The description starts at five lines; one click expands it past 100 lines and a second
		// click collapses it again.
		assertEquals(5, description.getMaxLines());
		description.performClick();
		assertTrue(description.getMaxLines() > 100);
		description.performClick();
		assertEquals(5, description.getMaxLines());

		ThumbnailStrip strip = views(detail, ThumbnailStrip.class).get(0);
		assertEquals(2, strip.getChildCount()); // the first two of three screenshots
		// Clicking the second thumbnail opens the gallery over all three screenshots at index 1.
		// Back then closes only the gallery and leaves the dialog showing.
		strip.getChildAt(1).performClick();
		PreviewGallery gallery = views(detail, PreviewGallery.class).get(0);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(1, gallery.getSelectedItemPosition());
		Dialog page = ShadowDialog.getLatestDialog();
		back(page);
		assertEquals(View.GONE, gallery.getVisibility());
		assertTrue(page.isShowing());

		assertEquals(Arrays.asList("城市地铁图", "天气通"), grid(detail));
		// another batch with the network off keeps the grid; online the next tap gets the next batch
		final View grid = views(detail, GridView.class).get(0);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// The view tagged 4 is the another-batch control. Offline, the wait is only for the grid
		// to be visible again, after which its names must be unchanged.
		detail.findViewWithTag(Integer.valueOf(4)).performClick(); // another batch
		await("grid back", new Check() {
			public boolean ok() {
				return grid.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(Arrays.asList("城市地铁图", "天气通"), grid(detail));
		AppWallTest.online(RuntimeEnvironment.getApplication());
		detail.findViewWithTag(Integer.valueOf(4)).performClick();
		await("next batch", new Check() {
			public boolean ok() {
				return grid(detail).equals(Arrays.asList("美食点评", "旅行记账本"));
			}
		});
	}

	@Test
	public void updateCheckQueuesThePagesAndResumesTheApkDownload() throws Exception {
		final android.app.Application app = RuntimeEnvironment.getApplication();
		showAd();
		File sd = Environment.getExternalStorageDirectory();
		assertTrue(new File(sd, "promo/config.txt").isFile());
		assertEquals("tt", StandInServer.received("promo-updates").get(0).get("channel"));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("promo_tasks.db").getPath(), null, 0);
		Cursor rows = db.rawQuery("select url from tasks where kind = 4 order by url", null); // kind holds the state
		assertEquals(2, rows.getCount()); // both pages, finished
		rows.moveToFirst();
		assertEquals("http://ad.promo.example/ad/page/2/page1.png", rows.getString(0));
		db.close();
		// a second check within five minutes is skipped
		Robolectric.buildService(LockService.class).create().startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, StandInServer.received("promo-updates").size());

		DetailView detail = openDetail();
		byte[] apk = Files.readAllBytes(new File("stubs/server/data/promo/ad/apk/101.apk").toPath());
		// A .tmp sibling holding the first 4000 bytes makes the download resume. The server must
		// then see Range bytes=4000-, and the finished file must equal the whole APK.
		File file = new File(sd, "promo/12/101.apk");
		file.getParentFile().mkdirs();
		FileOutputStream part = new FileOutputStream(file.getPath() + ".tmp");
		part.write(apk, 0, 4000); // an earlier, broken-off download
		part.close();
		((View) text(detail, "免费下载").getParent()).performClick(); // the download area
		await("installer started", new Check() {
			public boolean ok() {
				// peek leaves the intent queued, so getNextStartedActivity can still take it
				// afterwards.
				Intent next = shadowOf(app).peekNextStartedActivity();
				return next != null && Intent.ACTION_VIEW.equals(next.getAction());
			}
		});
		assertEquals("bytes=4000-", StandInServer.received("promo-downloads").get(0).get("range"));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertEquals(Uri.fromFile(file), shadowOf(app).getNextStartedActivity().getData());
		// Once the download has finished, some text in the detail page starts with 安装.
		assertNotNull(text(detail, "安装"));
	}
}
