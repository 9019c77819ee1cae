/*
 * Robolectric test of the app wall. Its static helpers are shared with AppDownloadTest. idle pairs
 * looper time with real sleeps so background loads can finish, and callers loop on it against a
 * deadline. The view lookups depend on the wall's fixed child positions, so a layout change in
 * LockActivity breaks them. The test registers the launcher entry before building the wall so that
 * the second cell can launch an installed app.
 */
package com.melbevio.tt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevio.tt.activity.download.LockActivity;
import com.melbevio.tt.activity.download.LockService;
import com.melbevio.tt.activity.download.util.Constants;
import com.melbevio.tt.activity.download.util.StateFlags;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** The app wall lists the promotion server's apps; a tap opens a link, launches or downloads. */
@RunWith(RobolectricTestRunner.class)
public class AppWallTest {

	/**
	 * Advances the main looper by 50 ms of scheduled time, then sleeps 50 ms of real time so other
	 * threads can post their results.
	 */
	static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(50);
	}

	/** Connects a Wi-Fi network (Robolectric's default one has no type name) and returns it. */
	static NetworkInfo online(Application app) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true);
		// Sets the private type name by reflection, so code that reads the network's type name
		// sees WIFI.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		return wifi;
	}

	/** The wall's grid once it shows its cells. */
	static GridView openWall(LockActivity wall) throws InterruptedException {
		ViewGroup list = (ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		// The grid is the third child of the content root. The loop waits up to 20 seconds for it
		// to be visible with at least one cell, and returns the grid either way.
		GridView grid = (GridView) list.getChildAt(2);
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
				&& (grid.getVisibility() != View.VISIBLE || grid.getChildCount() == 0);) {
			idle();
		}
		return grid;
	}

	/** Part i of the cell: 0 the icon frame, 1 the name, 2 the percent text. */
	static View cell(GridView grid, int position, int i) {
		// Each cell's first child is a container, and i picks one of that container's children.
		return ((ViewGroup) ((ViewGroup) grid.getChildAt(position)).getChildAt(0)).getChildAt(i);
	}

	static void tap(GridView grid, int position) {
		// Passes position as both the position and the id that performItemClick hands to the
		// grid's item click listener.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	@Test
	public void wallShowsServerAppsAndTapsOpenLaunchOrDownload() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		online(app);
		ComponentName metro = new ComponentName("com.example.metromap", "com.example.metromap.Main");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// Registers a launchable activity for com.example.metromap, so tapping cell 1 starts that
		// package instead of downloading it.
		pm.addActivityIfNotPresent(metro);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(metro, launcher);

		LockActivity wall = Robolectric.buildActivity(LockActivity.class).setup().get();
		// Building the wall already starts LockService once; taking that intent here makes the
		// later getNextStartedService return the download start.
		assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		GridView grid = openWall(wall);
		// four APKs and a link from the server, then the host app's own entry
		assertEquals(6, grid.getCount());
		assertEquals("翻译", ((TextView) cell(grid, 0, 1)).getText().toString());
		assertEquals("地铁图", ((TextView) cell(grid, 1, 1)).getText().toString());
		assertEquals("门票", ((TextView) cell(grid, 4, 1)).getText().toString());

		// the icon comes from the server, is kept on the SD card and shown
		File icon = new File(Environment.getExternalStorageDirectory(), Constants.ROOT_DIR + "101/"
				+ Constants.ICON_DIR + Constants.ICON_FILE_NAME);
		// The icon loads asynchronously, so the loop waits up to ten seconds for the ImageView in
		// the icon frame to hold a BitmapDrawable.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& !(((ImageView) ((ViewGroup) cell(grid, 0, 0)).getChildAt(0)).getDrawable() instanceof BitmapDrawable);) {
			idle();
		}
		assertTrue(icon.isFile());
		assertTrue(((ImageView) ((ViewGroup) cell(grid, 0, 0)).getChildAt(0)).getDrawable() instanceof BitmapDrawable);

		tap(grid, 4);
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.app.example/promo/tickets.html", link.getDataString());

		tap(grid, 1);
		assertEquals("com.example.metromap", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

		// The last cell, the host app's own entry, opens TTCoverActivity.
		tap(grid, 5);
		assertEquals("com.tc.tt.activity.TTCoverActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		tap(grid, 0);
		// Cell 0 is an APK whose app is not installed, so the tap starts LockService with its URL
		// and app id and shows the progress bar registered under that URL.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(LockService.class.getName(), download.getComponent().getClassName());
		String url = download.getStringExtra(Constants.EXTRA_URL);
		assertEquals("http://ad.promo.example/ad/apk/101.apk", url);
		assertEquals(101, download.getIntExtra(Constants.KEY_APP_ID, 0));
		assertEquals(View.VISIBLE, ((View) StateFlags.progressBars.get(url)).getVisibility());
	}
}
