/*
 * Drives the map screens end to end under Robolectric. The first test goes from the main tab bar
 * through the nearby list to the guide map, taps a guide's pin, then opens that guide's page and
 * its route screen. The second test opens the route screen directly from other positions, then
 * opens the map with no network. JobSteps sets the device position, finds views by resource name
 * and hands back each newly started intent, and Ui.run lets the app's queued work finish before
 * the checks. The position is always set before the screen that reads it opens, because the
 * expected route mode for guide 258 changes with distance.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.tc.Ui;
import com.tc.tt.activity.TTBMapviewActivity;
import com.tc.tt.activity.TTGuideDetailActivity;

/** Guides as pins on the map, a tap to a guide, routes by transit, car or foot with steps. */
@RunWith(RobolectricTestRunner.class)
public class MapJobTest {

	@Test
	public void pinsTapToGuideAndWalkThere() throws Exception {
		Activity main = JobSteps.main();
		// The screens opened below read this position, and the 741 m walking step checked later is
		// measured from it.
		JobSteps.locate(39.91, 116.40); // in Beijing, south-east of the Palace Museum
		JobSteps.view(main, "tt_main_midview_tab_bar_button3").performClick();
		// Under Robolectric a click only records the intent it started, so every screen change
		// here is a started-then-open pair.
		Activity nearby = JobSteps.open(JobSteps.started(1000));
		JobSteps.view(nearby, "tc_action_bar_right_btn").performClick();
		Activity map = JobSteps.open(JobSteps.started(1000));
		// Lets the map's queued work run before its title and location button are read.
		Ui.run(1000);
		assertEquals("景点地图", JobSteps.text(map, "tc_action_bar_title"));
		// the map frames me and the nearest guide; its pin wears its name
		MapView mapView = (MapView) JobSteps.view(map, "tt_fragment_mapview_bmapview");
		// The location button counts as selected once the map shows the device position.
		assertTrue(JobSteps.view(map, "tt_fragment_mapview_location").isSelected());
		// tapPin converts the guide's geo point into pixels through the map's projection, so the
		// tap lands on the pin wherever the map framed it.
		MapSteps.tapPin(mapView, TTData.getInstance().getGuideById(258));
		Intent detail = JobSteps.started(500);
		// The default is 0, so if the pin tap opened the guide page without an id extra, this
		// check fails.
		assertEquals(258, detail.getIntExtra(TTGuideDetailActivity.INTENT_GUIDE_ID, 0));

		// the guide's route button: navigation from my position, on foot below 2 km
		Activity guide = JobSteps.open(detail);
		JobSteps.view(guide, "tt_activity_guide_detail_info_section_action_button").performClick();
		Activity nav = JobSteps.open(JobSteps.started(500));
		Ui.run(500);
		// The route screen hides the map's own action bar.
		assertEquals(View.GONE, JobSteps.view(nav, "tt_fragment_guidemap_action_bar").getVisibility());
		assertEquals("我的位置", JobSteps.text(nav, "tt_nav_start_point_name"));
		assertEquals("故宫博物院", JobSteps.text(nav, "tt_nav_end_point_name"));
		assertEquals("1、从起点步行约741米到达终点", JobSteps.text(nav, "tt_nav_step"));
		// A walking route is a single step, so the next button is already disabled.
		assertFalse(JobSteps.view(nav, "tt_nav_next").isEnabled());
		JobSteps.view(nav, "tt_nav_close").performClick();
		assertTrue(nav.isFinishing());
	}

	@Test
	public void transitStepsCarBetweenCitiesAndNoNetwork() throws Exception {
		JobSteps.main();
		// One intent is reused for every launch in this test: guide 258 is the target, and the
		// true flag opens the route screen instead of the plain map.
		Intent toPalace = new Intent(RuntimeEnvironment.getApplication(), TTBMapviewActivity.class)
				.putExtra(TTBMapviewActivity.KEY_GUIDE_ID, 258).putExtra(TTBMapviewActivity.KEY_NAV_OR_VIEW, true);
		// 10 km away: by transit, walk to the stop, ride, get off; prev and next step through them
		JobSteps.locate(39.99, 116.48);
		Activity nav = JobSteps.open(toPalace);
		Ui.run(500);
		// Transit steps are numbered from 1, with three steps here. The prev button is disabled on
		// the first step and the next button on the last.
		assertEquals("1、在起点上车", JobSteps.text(nav, "tt_nav_step"));
		assertFalse(JobSteps.view(nav, "tt_nav_pre").isEnabled());
		JobSteps.view(nav, "tt_nav_next").performClick();
		assertEquals("2、在起点乘坐直达，经过0站，到终点下车", JobSteps.text(nav, "tt_nav_step"));
		JobSteps.view(nav, "tt_nav_next").performClick();
		assertEquals("3、在终点下车，到达终点", JobSteps.text(nav, "tt_nav_step"));
		assertFalse(JobSteps.view(nav, "tt_nav_next").isEnabled());
		JobSteps.view(nav, "tt_nav_pre").performClick();
		assertTrue(JobSteps.view(nav, "tt_nav_next").isEnabled());
		// "fewer transfers" searches again from the first step
		JobSteps.view(nav, "tt_nav_mode").performClick();
		Ui.run(500);
		// Being selected, tt_nav_exchange shows which option the new search used.
		assertTrue(JobSteps.view(nav, "tt_nav_exchange").isSelected());
		assertEquals("1、在起点上车", JobSteps.text(nav, "tt_nav_step"));

		// from Hangzhou there is no city transit: by car
		JobSteps.locate(30.25, 120.15);
		nav = JobSteps.open(toPalace);
		Ui.run(500);
		// The transit search fails first and says so in a toast, and the screen falls back to a
		// car route; only the start of its distance text is checked.
		assertEquals("没有找到公交路线", ShadowToast.getTextOfLatestToast());
		assertTrue(JobSteps.text(nav, "tt_nav_step").startsWith("1、从起点驾车约112"));

		// offline: no map, the failure text
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, the app sees no connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity view = JobSteps.open(new Intent(RuntimeEnvironment.getApplication(), TTBMapviewActivity.class));
		// This intent carries neither a guide nor a nav extra. The no-connection view replaces the
		// map fragment, and the address title shows the location failure text.
		assertEquals(View.VISIBLE, JobSteps.view(view, "tt_activity_guide_map_noconnection_view").getVisibility());
		assertEquals(View.GONE, JobSteps.view(view, "tt_activity_guide_map_fragment_view").getVisibility());
		assertEquals("定位失败", JobSteps.text(view, "tc_action_bar_title_adress"));
	}
}
