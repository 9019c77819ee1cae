/*
 * A single test walks at most eight screens. It reports a connected Wi-Fi network and builds the
 * entry intent from the entry property. Then, for each activity, it opens it, lets it run, runs
 * the services it started, records it with show, steps through the intro if that is the screen,
 * and follows the next activity the app started. The walk ends when no activity was started or
 * after the eighth screen.
 */
package com.tc.tt;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.tc.Ui;
import com.tc.db.GuideSteps;
import com.tc.tt.activity.TTIntroActivity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The start command (README): runs the app in Robolectric as Android would. It starts the entry
 * (-Dentry=app, the launcher; db, the guide module's DBStartActivity; promo, the promotion
 * component's LockActivity), runs the services the app starts or binds as Android would (Robolectric
 * runs none by itself), follows each activity started, prints each screen's visible texts and
 * writes a PNG of it to target/screens/. On the intro it goes on as a user who declines the share;
 * for db, guide 258 is first downloaded through the app's guide detail. The stand-in server runs
 * for it (surefire's listener).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		// Without -Dentry the launcher path is taken.
		String entry = System.getProperty("entry", "app");
		Application app = RuntimeEnvironment.getApplication();
		String pkg = app.getPackageName();
		// The device is on Wi-Fi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true);
		// newInstance takes no type name, so mTypeName is set by reflection to WIFI for any code
		// that reads it.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(wifi);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (entry.equals("db")) {
			// guide 258's package in place first, downloaded through the app's guide detail (which
			// also binds the app's services as Android would)
			GuideSteps.prepare();
			GuideSteps.download(258);
			// Drains the started-activity queue so the walk begins at DBStartActivity and not at a
			// screen the download opened.
			while (shadowOf(app).getNextStartedActivity() != null) {
				// what the detail screen started is not followed
			}
			intent.setClassName(pkg, "com.tc.db.activity.DBStartActivity");
		} else if (entry.equals("promo")) {
			intent.setClassName(pkg, "com.melbevio.tt.activity.download.LockActivity");
		} else {
			intent.addCategory(Intent.CATEGORY_LAUNCHER).setClassName(pkg, "com.tc.tt.activity.TTCoverActivity");
		}
		File dir = new File(System.getProperty("screens", "target/screens"));
		dir.mkdirs();
		// n numbers the PNG files and caps the walk at eight screens; a null intent ends it
		// earlier.
		for (int n = 1; intent != null && n <= 8; n++) {
			Activity activity = JobSteps.open(intent);
			Ui.run(3000);
			// the services it started run as Android runs them, so that the next screens can bind them
			while (shadowOf(app).peekNextStartedService() != null) {
				JobSteps.service();
			}
			show(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
			if (activity instanceof TTIntroActivity) {
				ViewPager pager = (ViewPager) JobSteps.view(activity, "tt_activity_intro_viewpager");
				// Index 1 is the intro's second page, where the checkbox and the button are; the
				// checkbox is clicked before the button.
				pager.setCurrentItem(1);
				Ui.run(500);
				JobSteps.view(activity, "tt_activity_intro_page2_checkbox").performClick();
				JobSteps.view(activity, "tt_activity_intro_page2_button").performClick();
			}
			// The next activity is taken from the application's queue, so one started by any
			// component is followed.
			intent = shadowOf(app).getNextStartedActivity();
		}
	}

	private static void show(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		String texts = JobSteps.texts(activity, "\n   ");
		// Texts are printed on indented lines under the class name; a screen without text prints
		// the name alone.
		System.out.println("== " + activity.getClass().getName() + (texts.length() > 0 ? "\n   " + texts : ""));
		// A root not yet laid out has zero size and Bitmap.createBitmap rejects that, so such
		// screens are printed but not drawn.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("   " + png);
		}
	}
}
