package com.tc.tt;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.tc.Ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start command (README): runs the app in Robolectric as Android would. It starts the entry
 * (-Dentry=app, the launcher; db, the guide module's DBStartActivity; promo, the promotion
 * component's LockActivity), follows each activity started, prints each screen's visible texts
 * and writes a PNG of it to target/screens/. On the intro it goes on as a user who declines the
 * share. The stand-in server runs for it (surefire's listener).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		String entry = System.getProperty("entry", "app");
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The device is on Wi-Fi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(wifi);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (entry.equals("db")) {
			intent.setClassName(pkg, "com.tc.db.activity.DBStartActivity");
		} else if (entry.equals("promo")) {
			intent.setClassName(pkg, "com.melbevio.tt.activity.download.LockActivity");
		} else {
			intent.addCategory(Intent.CATEGORY_LAUNCHER).setClassName(pkg, "com.tc.tt.activity.TTCoverActivity");
		}
		File dir = new File(System.getProperty("screens", "target/screens"));
		dir.mkdirs();
		for (int n = 1; intent != null && n <= 8; n++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			Ui.run(3000);
			show(activity, new File(dir, n + "-" + cls.getSimpleName() + ".png"));
			if (cls.getSimpleName().equals("TTIntroActivity")) {
				ViewPager pager = (ViewPager) find(activity, "tt_activity_intro_viewpager");
				pager.setCurrentItem(1);
				Ui.run(500);
				find(activity, "tt_activity_intro_page2_checkbox").performClick();
				find(activity, "tt_activity_intro_page2_button").performClick();
			}
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent == null) {
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
	}

	private static View find(Activity activity, String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		return activity.getWindow().getDecorView().findViewById(id);
	}

	private static void show(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + activity.getClass().getName() + texts);
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("   " + png);
		}
	}

	private static void collect(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n   ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
