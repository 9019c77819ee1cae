/*
 * Checks the drafts menu of the main screen. keepDraft stores a comment through
 * TTMainActivity.saveDraft2DB and broadcasts the ttdraft action so the menu count updates. The
 * tests then list, reopen, send and delete drafts through the screens, and read what StandInServer
 * received. The menu item reads 草稿箱|1 while a draft exists and plain 草稿箱 when there is none.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.tc.TCDraftData;
import com.tc.Ui;
import com.tc.db.DBJobs;
import com.tc.db.comment.DBCommentActivity;
import com.tc.tt.activity.R;
import com.tc.tt.activity.TTMainActivity;

import standin.server.StandInServer;

/** Drafts are listed, reopened in the comment screen (and sent from there), and deleted. */
@RunWith(RobolectricTestRunner.class)
public class DraftsJobTest {

	/**
	 * Seconds since the epoch; it is multiplied by 1000L, a long, when turned into a Date, because
	 * in int arithmetic the product would overflow.
	 */
	private static final int WHEN = 1400300000;

	@Before
	public void setUp() {
		// Clears what the server recorded, so received("comments") holds only this test's sends.
		StandInServer.reset();
	}

	@Test
	public void draftIsListedReopenedAndSent() throws Exception {
		JobSteps.bind();
		TTMainActivity main = JobSteps.main();
		keepDraft(main, "太和殿真壮观");
		assertEquals("草稿箱|1", JobSteps.texts(MenuSteps.item(main, "草稿箱"), "|"));

		MenuSteps.choose(main, "草稿箱");
		final ListView list = (ListView) JobSteps.view(main, "tc_simple_listview");
		// A row shows the draft text and its date formatted as yyyy/MM/dd.
		assertEquals("[太和殿真壮观|" + new SimpleDateFormat("yyyy/MM/dd").format(new Date(WHEN * 1000L)) + "]",
				MenuSteps.rows(list));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent reopen = JobSteps.started(1000);
		// The reopening intent marks the comment screen as working on a draft.
		assertTrue(reopen.getBooleanExtra("IS_DRAFT", false));
		DBCommentActivity comment = JobSteps.open(reopen);
		assertEquals("故宫博物院的评价", JobSteps.text(comment, "tc_action_bar_title"));
		assertEquals("太和殿真壮观", JobSteps.text(comment, "db_activity_comment_main_edit_text"));
		// The draft has no picture: its picture area offers to pick one, not to delete one.
		JobSteps.view(comment, "db_activity_comment_main_function_pic_touch_area").performClick();
		Ui.run(100);
		assertEquals("拍照|从相册选择|取消", JobSteps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "|"));
		DBJobs.choose(2);

		JobSteps.view(comment, "tc_action_bar_right_btn").performClick();
		// Sending removes the draft, so the list empties; waits up to ten seconds.
		assertTrue(Ui.until(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getCount() == 0;
			}
		}));
		List<Map<String, String>> sent = StandInServer.received("comments");
		assertEquals("太和殿真壮观", sent.get(0).get("content"));
		assertEquals("258", sent.get(0).get("pointid"));
		assertEquals("草稿箱", JobSteps.texts(MenuSteps.item(main, "草稿箱"), "|"));
	}

	@Test
	public void longPressAsksThenDeletes() throws Exception {
		TTMainActivity main = JobSteps.main();
		keepDraft(main, "第一条");
		keepDraft(main, "第二条");
		MenuSteps.choose(main, "草稿箱");
		ListView list = (ListView) JobSteps.view(main, "tc_simple_listview");
		assertEquals(2, list.getCount());

		// The negative button keeps both drafts.
		longPress(list, 0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(2, drafts(main).size());
		AlertDialog ask = longPress(list, 0);
		assertEquals("删除草稿", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the deletion and the list refresh run before counting.
		Ui.run(300);
		assertEquals(1, list.getCount());
		assertEquals("第二条", drafts(main).get(0).content);
		assertEquals("草稿箱|1", JobSteps.texts(MenuSteps.item(main, "草稿箱"), "|"));
		// The menu is chosen again and the list looked up anew before the last deletion.
		MenuSteps.choose(main, "草稿箱");
		list = (ListView) JobSteps.view(main, "tc_simple_listview");
		longPress(list, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.run(300);
		assertEquals(0, drafts(main).size());
		assertEquals("草稿箱", JobSteps.texts(MenuSteps.item(main, "草稿箱"), "|"));
	}

	private static AlertDialog longPress(ListView list, int position) {
		// Calls the list's long-press listener directly with the row's view, position and id, then
		// takes the dialog it opened.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** A comment on guide 258 that could not be sent, kept as the comment screen keeps it. */
	private static void keepDraft(TTMainActivity main, String text) {
		main.saveDraft2DB(DBCommentActivity.TT_USER_DB_PATH, main.getString(R.string.tt_draft_create_if_not_exists),
				"ttdraft", new TCDraftData(0, WHEN, 39.9163f, 116.3972f, 8, 258, text, "", null, 0));
		// The broadcast tells the main screen a draft was kept; Ui.run gives it time to handle
		// that before the test reads the menu.
		main.sendBroadcast(new Intent("ttdraft"));
		Ui.run(100);
	}

	private static List<TCDraftData> drafts(TTMainActivity main) {
		return main.getAllDrafts(DBCommentActivity.TT_USER_DB_PATH, main.getString(R.string.tt_draft_create_if_not_exists),
				"ttdraft");
	}
}
