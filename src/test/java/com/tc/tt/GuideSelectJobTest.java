/*
 * Covers the screen that picks a guide to comment on, reached either from the square's prompt or
 * started directly with a picture path. A row of the nearest-first list, a map pin and a search
 * result each start the comment screen with COMMENT_POI_ID. The comment's result code, passed back
 * with receiveResult, decides whether the picker closes.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.tc.Ui;
import com.tc.tt.activity.TTGuideSelectActivity;

import standin.server.StandInServer;

/** Pick the guide to comment on, from the list nearest first, the map or search; then the comment. */
@RunWith(RobolectricTestRunner.class)
public class GuideSelectJobTest {

	/** The server's data back as shipped for the tests after these. */
	@After
	public void restore() {
		StandInServer.reset();
	}

	@Test
	public void nearestGuideFromTheSquareThenComment() throws Exception {
		Activity main = SquareJobTest.square();
		// The location is set before the picker opens, so its list is ordered from this point.
		JobSteps.locate(30.25, 120.15); // by the West Lake
		SquareJobTest.cells(main, 3);
		MapSteps.tap(main, "说说你在景区的见闻…");
		Activity select = JobSteps.open(JobSteps.started(500));
		Ui.run(1000);
		assertEquals("选择要评价的景点", JobSteps.text(select, "tc_action_bar_title"));
		ListView list = (ListView) JobSteps.view(select, "tt_activity_guide_select_mapview_listview");
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built through the adapter rather than taken from the visible children,
			// so rows off screen count too; each row's texts are joined with "|".
			rows.append('[').append(JobSteps.texts(list.getAdapter().getView(i, null, list), "|")).append(']');
		}
		assertEquals("[西湖|自然风光][故宫博物院|文化古迹][颐和园|园林][九寨沟|自然风光]", rows.toString());
		// Row 0 is the nearest guide, 260.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent write = JobSteps.started(500);
		assertEquals(260, write.getIntExtra("COMMENT_POI_ID", 0));
		Activity comment = JobSteps.open(write);
		((TextView) JobSteps.view(comment, "db_activity_comment_main_edit_text")).setText("湖边走走，很舒服");
		JobSteps.view(comment, "tc_action_bar_right_btn").performClick();
		Map<String, String> sent = JobSteps.received("comments", 1).get(0);
		assertEquals("260", sent.get("pointid"));
		assertEquals("8", sent.get("pointtype"));
		assertEquals("湖边走走，很舒服", sent.get("content"));
		shadowOf(select).receiveResult(write, shadowOf(comment).getResultCode(), null);
		// A sent comment also closes the picker.
		assertTrue(select.isFinishing());
	}

	@Test
	public void searchMapPinAndCancel() throws Exception {
		JobSteps.main();
		JobSteps.locate(39.91, 116.40);
		Activity select = JobSteps.open(new Intent(RuntimeEnvironment.getApplication(), TTGuideSelectActivity.class)
				.putExtra(TTGuideSelectActivity.INTENT_PIC_FILE, "/sdcard/p.jpg"));
		Ui.run(1000);
		// the map shows the nearest guide; its pin picks it, with the picture taken
		MapSteps.tapPin((MapView) JobSteps.view(select, "tt_fragment_mapview_bmapview"), TTData.getInstance().getGuideById(258));
		Intent write = JobSteps.started(500);
		assertEquals(258, write.getIntExtra("COMMENT_POI_ID", 0));
		assertEquals("/sdcard/p.jpg", write.getStringExtra("COMMENT_PIC"));
		// a comment given up leaves the picker open
		shadowOf(select).receiveResult(write, Activity.RESULT_CANCELED, null);
		assertFalse(select.isFinishing());
		// search by a point's name picks its guide
		MapSteps.tap(select, "搜索景区或景点");
		((TextView) JobSteps.view(select, "tt_menu_search_input")).setText("雷峰塔");
		Ui.run(500);
		ListView found = (ListView) JobSteps.view(select, "tt_menu_search_list");
		found.performItemClick(found.getChildAt(0), 0, 0);
		assertEquals(260, JobSteps.started(500).getIntExtra("COMMENT_POI_ID", 0));
		// cancel closes the search; back then leaves the picker
		MapSteps.tap(select, "取消");
		// Cancel removes the search input from the view tree, so the lookup returns null.
		assertNull(JobSteps.view(select, "tt_menu_search_input"));
		select.onBackPressed();
		assertTrue(select.isFinishing());
	}
}
