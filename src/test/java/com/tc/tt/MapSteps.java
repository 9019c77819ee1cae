/*
 * Helpers the map tests use to act as a user would. tapPin taps a pin found through the map's
 * projection, tap touches visible text by climbing to the clickable view that holds it, and link
 * follows a link through the WebView's own client. Every action except tapPin ends with Ui.run, so
 * the app's queued work settles before the caller asserts.
 */
package com.tc.tt;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.mapapi.map.MapView;
import com.tc.Ui;

/** Test help for the map screens: the map, taps on what the user reads, web links. */
final class MapSteps {

	private MapSteps() {
	}

	/** Taps the map where the guide's pin stands (its marker's foot is on the point). */
	static void tapPin(MapView map, TTData.TTGuide guide) {
		Point p = map.getProjection().toPixels(guide.getBaiduGeoPoint(), null);
		long t = SystemClock.uptimeMillis();
		// Down and up go to the same pixel, 10 px above the point because the marker's foot stands
		// on it, with 50 ms between them.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 10, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
	}

	/** Taps the text the screen shows (the nearest clickable view holding it). */
	static void tap(Activity activity, String text) {
		View v = JobSteps.find(activity.getWindow().getDecorView(), text);
		assertNotNull("no text " + text, v);
		// The view holding the text is often a TextView inside a row, so walking up the parents
		// reaches the view that has the click listener.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		Ui.run(300);
	}

	/** The user follows a link on the web page the screen shows (its WebViewClient decides). */
	static void link(Activity activity, String url) {
		WebView web = web(activity.getWindow().getDecorView());
		// Calling the client's shouldOverrideUrlLoading directly runs the app's own link handling
		// without loading any page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		Ui.run(300);
	}

	/** The first shown WebView under view, or null. */
	static WebView web(View view) {
		if (view instanceof WebView && view.isShown()) {
			return (WebView) view;
		}
		// The search goes depth first in child order, so the first shown WebView in layout order
		// is returned; for a view that is not a group, the loop ends at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = web(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
