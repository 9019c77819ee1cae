/*
 * Drives the guide search screen end to end against a reset StandInServer. The search is opened
 * either from the main screen's right action-bar button or by an explicit intent. Queries are
 * typed through rows, and the rendered list is compared with expected "name subname" rows joined
 * by "|". The first test follows a hit into the guide detail screen. The second checks matching,
 * blank queries and the narrowing that an area id extra imposes.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.Ui;
import com.tc.tt.activity.TTGuideDetailActivity;
import com.tc.tt.activity.TTMenuSearchActivity;

import standin.server.StandInServer;

/** Search guides and points by text from the main screen, then open the guide. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

	@Before
	public void fresh() {
		// Runs before each test so that data changed by an earlier test cannot change the rows
		// found.
		StandInServer.reset();
	}

	@Test
	public void pointFoundOpensItsGuide() throws Exception {
		JobSteps.view(JobSteps.main(), "tc_action_bar_right_btn").performClick();
		TTMenuSearchActivity search = JobSteps.open(JobSteps.started(1000));
		ListView list = (ListView) JobSteps.view(search, "tt_menu_search_list");
		assertEquals("西湖 雷峰塔", rows(search, "雷峰"));
		// Clicking row 0 must start the detail screen of the point's guide; the id 260 and the
		// title checked next both come from that started intent.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = JobSteps.started(1000);
		assertEquals(260, detail.getIntExtra(TTGuideDetailActivity.INTENT_GUIDE_ID, 0));
		assertEquals("西湖", JobSteps.text(JobSteps.open(detail), "tc_action_bar_title"));
	}

	@Test
	public void guidesAndPointsByTextWithinAnArea() throws Exception {
		JobSteps.main();
		// Opened without an area extra, the search covers every area; the area-limited screen
		// below is built with this one as its context.
		Activity all = JobSteps.open(new Intent(Intent.ACTION_MAIN).setClassName("com.tc.tt.activity",
				TTMenuSearchActivity.class.getName()));
		assertEquals("西湖", rows(all, "西湖"));
		// a point the base-data update added
		assertEquals("西湖 花港观鱼", rows(all, "花港"));
		assertEquals("", rows(all, "长城"));
		// A single space finds nothing, the same as a name that matches nothing.
		assertEquals("", rows(all, " "));
		// from an area's screen: only that area's guides and points
		Activity area = JobSteps.open(new Intent(all, TTMenuSearchActivity.class).putExtra("TTGUIDEGRID_INTENT_AREA_ID", 1));
		assertEquals("", rows(area, "西湖"));
		assertEquals("颐和园 长廊", rows(area, "长廊"));
		// In the area screen even empty text gives no rows, so an empty query never lists
		// everything.
		assertEquals("", rows(area, ""));
	}

	/** Types the text and gives the rows shown: "name subname|...". */
	private static String rows(Activity search, String text) {
		((EditText) JobSteps.view(search, "tt_menu_search_input")).setText(text);
		// The list is read only after this pause, so rows left from the previous query are not
		// counted.
		Ui.run(300);
		ListView list = (ListView) JobSteps.view(search, "tt_menu_search_list");
		StringBuilder shown = new StringBuilder();
		// Only the list's current children are read, so rows that were never laid out are not in
		// the result.
		for (int i = 0; i < list.getChildCount(); i++) {
			shown.append(i == 0 ? "" : "|").append(((TextView) list.getChildAt(i).findViewById(
					com.tc.tt.activity.R.id.tt_menu_search_item_name)).getText()).append(' ').append(((TextView) list
					.getChildAt(i).findViewById(com.tc.tt.activity.R.id.tt_menu_search_item_subname)).getText());
		}
		// trim only matters at the ends: an empty subname leaves a trailing space, so a single row
		// "西湖" with no subname gives "西湖 " and is returned as "西湖".
		return shown.toString().trim();
	}
}
