package com.tc.tt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.tc.TCApplication;
import com.tc.Ui;
import com.tc.db.activity.DBBindActivity;

/** Test help for J12-J17: the device's position, the map, taps on what the user reads, web links, the Sina sign-in. */
final class MapSteps {

	private MapSteps() {
	}

	/** The device reports its position (LocationManager and the location stand-in read it). */
	static void locate(double la, double lo) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(la);
		here.setLongitude(lo);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
	}

	/** Taps the map where the guide's pin stands (its marker's foot is on the point). */
	static void tapPin(MapView map, TTData.TTGuide guide) {
		Point p = map.getProjection().toPixels(guide.getBaiduGeoPoint(), null);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 10, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
	}

	/** Taps the text the screen shows (the nearest clickable view holding it). */
	static void tap(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no text " + text, v);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		Ui.run(300);
	}

	/** The shown view whose text is this, or null. */
	static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The user follows a link on the web page the screen shows (its WebViewClient decides). */
	static void link(Activity activity, String url) {
		WebView web = web(activity.getWindow().getDecorView());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		Ui.run(300);
	}

	/** The first shown WebView under view, or null. */
	static WebView web(View view) {
		if (view instanceof WebView && view.isShown()) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = web(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Signs in to Sina as the app's bind screen does (the stand-in signs in as the first user). */
	static void bind() {
		bind(new Intent().putExtra("BIND_TYPE", "SINA"));
	}

	/** Runs the bind screen the app started with this Intent until it ends; returns it. */
	static Activity bind(Intent login) {
		final Activity bind = Robolectric.buildActivity(DBBindActivity.class, login).setup().get();
		Ui.until(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bind.isFinishing();
			}
		});
		assertTrue(((TCApplication) RuntimeEnvironment.getApplication()).getTCSinaWeibo().isAuthorised());
		return bind;
	}
}
