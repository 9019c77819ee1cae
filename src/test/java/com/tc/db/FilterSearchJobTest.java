/*
 * Checks the map screen's right-hand panel, with its type filter and title search, and separately
 * the left view's strategy list and its HTML pages. Native graphics and a fixed 360×640dp xhdpi
 * screen keep view positions fixed, so the tap at pixel (50, 600) lands on the map's visible edge.
 * Lists are read through texts, which joins the labels of the rows shown.
 */
package com.tc.db;

import static com.tc.db.GuideSteps.markers;
import static com.tc.tt.JobSteps.find;
import static com.tc.tt.JobSteps.open;
import static com.tc.tt.JobSteps.started;
import static com.tc.tt.JobSteps.text;
import static com.tc.tt.JobSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.Ui;
import com.tc.db.activity.DBPOIActivity;
import com.tc.db.activity.DBStartActivity;
import com.tc.db.activity.DBStrategyActivity;
import com.tc.db.activity.DBWebviewActivity;
import com.tc.db.main.DBMainActivity;

/** The filter and search panel, the left view and the strategy list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilterSearchJobTest {

	@Test
	public void filterAndSearch() {
		DBMainActivity main = GuideSteps.openGuide(258);
		// Guide 258 starts with nine markers on its map.
		assertEquals(9, markers(main).size());
		view(main, "db_main_mid_head_area_right_btn").performClick();
		Ui.run(500);
		ListView types = (ListView) view(main, "db_main_right_list");
		assertEquals("景点 展览馆 交通 洗手间 售票处", texts(types, "db_main_right_item_text"));
		// Row 3 is 洗手间. Tapping a selected type deselects it and hides that type's markers.
		types.performItemClick(types.getChildAt(3), 3, 3);
		assertFalse(view(types.getChildAt(3), "db_main_right_item_selector").isSelected());
		// Back on the map (a tap on its visible edge) the restrooms are gone.
		tap(main, 50, 600);
		Ui.run(500);
		// The one restroom marker is gone, leaving 8.
		assertEquals(8, markers(main).size());

		// The search lists the points shown (on a route, its stops) whose title has the text.
		view(main, "db_main_mid_head_area_right_btn").performClick();
		// The panel is opened again, and its search field opens the search dialog.
		Ui.run(500);
		view(main, "db_main_right_text").performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		ListView found = (ListView) view(search.getWindow().getDecorView(), "db_search_list");
		assertEquals(8, found.getAdapter().getCount());
		((EditText) view(search.getWindow().getDecorView(), "db_search_input")).setText("太和");
		// Typing filters at once, with no extra Ui.run. "太和" matches a single title.
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		// Picking a result closes the dialog and shows that point's popup on the map.
		assertFalse(search.isShowing());
		assertEquals("太和殿", text(main, "db_popview_name"));
		view(main, "db_popview_more").performClick();
		DBPOIActivity poi = open(started(1000));
		// The point screen learns which point to show from the INIT_POI_ID extra.
		assertEquals(25802, poi.getIntent().getIntExtra("INIT_POI_ID", 0));
	}

	@Test
	public void leftViewAndStrategyInTheGuidesOwnApp() {
		GuideSteps.prepare();
		GuideSteps.download(258);
		// Started without an intent this time. The cover then gets 2500 ms to pass on to the map
		// screen.
		Activity start = Robolectric.buildActivity(DBStartActivity.class).setup().get();
		Activity cover = open(started(1000));
		Ui.run(2500);
		DBMainActivity main = open(started(1000));
		Ui.run(500);
		view(main, "db_main_mid_head_area_left_btn").performClick();
		Ui.run(500);
		View strategy = find(main.getWindow().getDecorView(), "攻略");
		assertTrue(strategy.isShown());
		assertFalse(main.isFinishing());
		((View) strategy.getParent()).performClick();
		DBStrategyActivity list = open(started(1000));
		ListView items = (ListView) view(list, "strategyListView");
		assertEquals("景区简介 游览须知", texts(items, "dbl_strategylistitem_title"));
		items.performItemClick(items.getChildAt(0), 0, 0);
		DBWebviewActivity page = open(started(1000));
		assertEquals("景区简介", page.getIntent().getStringExtra(DBWebviewActivity.INTENT_KEY_TITLE));
		// The page is loaded as a file URL under guide 258's folder in DBData.DB_ROOT.
		assertEquals("file:///" + DBData.DB_ROOT + "258/html/intro.html",
				shadowOf((android.webkit.WebView) view(page, "dbl_webview")).getLastLoadedUrl());
	}

	/**
	 * Reads only the rows currently laid out as children, in order, joined by single spaces.
	 */
	private static String texts(ListView list, String idName) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			s.append(i > 0 ? " " : "").append(((TextView) view(list.getChildAt(i), idName)).getText());
		}
		return s.toString();
	}

	/**
	 * Sends a DOWN and an UP at one point 50 ms apart through the decor view, so the view under
	 * the point receives a tap.
	 */
	private static void tap(Activity activity, int x, int y) {
		long t = SystemClock.uptimeMillis();
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
