/*
 * Drives the comment screen that a point's sign button opens, end to end, and checks what reaches
 * StandInServer. The first test fills in every part of a check-in through the real screens:
 * rating, text with an emoticon, a picture, a friend and a position. Each sub-screen's result is
 * handed back with DBJobs.result. The test then reads the sent fields, the Sina post and the
 * WeChat share that follows. The second test walks through the refusals for empty and over-long
 * text, then sends without the comment-server token, which must leave one draft row. Both tests
 * end by reading the draft-table broadcast through draftSent.
 */
package com.tc.db;

import static com.tc.db.DBJobs.app;
import static com.tc.db.DBJobs.choose;
import static com.tc.db.DBJobs.click;
import static com.tc.db.DBJobs.result;
import static com.tc.tt.JobSteps.open;
import static com.tc.tt.JobSteps.started;
import static com.tc.tt.JobSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tc.Ui;
import com.tc.db.comment.DBCommentActivity;
import com.tc.db.comment.DBCommentEditActivity;
import com.tc.tt.JobSteps;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** Write a check-in at a point, with everything it offers; and the rules the send rests on. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobTest {

	@Before
	public void setUp() {
		// Clears StandInServer, so that received(...) here sees only this test's requests.
		StandInServer.reset();
	}

	@Test
	public void checkInWithRatingTextEmoticonPictureLocationFriendSinaAndWeChat() throws Exception {
		DBJobs.seededUser(true);
		DBJobs.weChat();
		DBCommentActivity comment = DBJobs.fromPoint(25802, "db_activity_poi_sign");
		assertEquals("太和殿的评价", ((TextView) view(comment, "tc_action_bar_title")).getText().toString());
		// The position is set before the send so that the check-in carries it. The rating of 3.5
		// set next is expected among the sent fields as "7".
		DBJobs.gps(39.9163, 116.3972);
		((RatingBar) view(comment, "db_activity_comment_main_comment_star")).setRating(3.5f);

		click(comment, "db_activity_comment_main_edit_text");
		DBCommentEditActivity edit = open(started(1000));
		((EditText) view(edit, "record_edit_content")).setText("太和殿好大");
		// Opens the emoticon dialog. Its first image appends "[微笑]" to the text already typed.
		click(edit, "record_edit_bottom_express");
		LinearLayout emoticons = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(
				app().getResources().getIdentifier("tt_expression_image_layout", "id", app().getPackageName()));
		emoticons.getChildAt(0).performClick();
		assertEquals("太和殿好大[微笑]", ((EditText) view(edit, "record_edit_content")).getText().toString());
		click(edit, "tc_action_bar_right_btn");
		// The edit screen has finished after its save, and its result fills the comment screen's
		// text field.
		result(comment, edit);
		assertEquals("太和殿好大[微笑]", ((TextView) view(comment, "db_activity_comment_main_edit_text")).getText().toString());

		File jpg = DBJobs.picture("taihe.jpg");
		click(comment, "db_activity_comment_main_function_pic_touch_area");
		// Entry 1 of the picture dialog starts a content pick rather than the camera, as the next
		// assertion confirms.
		choose(1);
		Intent pick = shadowOf(comment).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// -1 is Activity.RESULT_OK, and the data URI points at the JPEG that DBJobs.picture wrote.
		shadowOf(comment).receiveResult(pick, -1, new Intent().setData(Uri.fromFile(jpg)));
		assertNotNull(((ImageView) view(comment, "db_activity_comment_main_function_pic")).getDrawable());

		((GridView) view(comment, "db_activity_comment_main_function_friends_gridview")).performItemClick(null, 0, 0);
		// The grid tap at position 0 opens the @friends screen, and atFriend chooses its first
		// friend and returns it.
		DBJobs.atFriend(comment, 0);

		click(comment, "tc_action_bar_right_btn");
		// The screen finishes as soon as the send is tapped, so the share is polled for below
		// instead of being read at once.
		assertTrue(comment.isFinishing());
		// The first check-in StandInServer got; its "id" is reused below to build the shared link.
		Map<String, String> sent = JobSteps.received("checkins", 1).get(0);
		assertEquals("太和殿好大[微笑]", sent.get("content"));
		assertEquals("7", sent.get("star"));
		assertEquals("7/25802", sent.get("pointtype") + "/" + sent.get("pointid"));
		assertEquals("39.9163/116.3972", sent.get("la") + "/" + sent.get("lo"));
		assertEquals("5", sent.get("ratemime"));
		assertEquals("sina", sent.get("transmit"));
		assertEquals("1800000001", sent.get("uid"));
		assertTrue(sent.get("pic").startsWith("(file"));
		List<Map<String, String>> posts = StandInServer.received("posts");
		// The Sina status is the text with the chosen friend appended as an @mention.
		assertEquals("太和殿好大[微笑] @背包客阿杰", posts.get(0).get("status"));

		// The shared comment's page goes to the WeChat timeline with the picture's thumbnail.
		Intent share = null;
		// Up to 20 rounds of 100 ms each are run; the loop stops at the first activity the app
		// starts.
		for (int i = 0; i < 20 && share == null; i++) {
			Ui.run(100);
			share = shadowOf(app()).getNextStartedActivity();
		}
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", share.getComponent().getClassName());
		// The shared text is the comment text, a space, and the comment's page named by the id the
		// server gave the check-in.
		assertEquals("太和殿好大[微笑] https://service.guideapp.example/comment/" + sent.get("id") + ".html",
				share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(draftSent(true));
	}

	@Test
	public void failedSendKeepsADraftAndEmptyOrLongTextIsRefused() throws Exception {
		DBJobs.seededUser(false);
		// With seededUser(false) only the Sina session is stored, without the comment-server
		// token.
		DBCommentActivity comment = DBJobs.fromPoint(25801, "db_activity_poi_sign");

		click(comment, "tc_action_bar_right_btn");
		// An empty text is refused with the cm_0warnig_msg alert.
		assertEquals(app().getString(R.string.cm_0warnig_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		click(comment, "db_activity_comment_main_edit_text");
		DBCommentEditActivity edit = open(started(1000));
		((EditText) view(edit, "record_edit_content")).setText(new String(new char[141]).replace('\0', 'x'));
		// new String(new char[141]) is 141 NUL characters turned into 'x'. The counter shows what
		// is left of 140, so 141 characters give "-1".
		assertEquals("-1", ((TextView) view(edit, "record_edit_bottom_count")).getText().toString());
		click(edit, "tc_action_bar_right_btn");
		// The edit screen accepts the long text. The refusal comes only when the comment screen
		// sends it.
		result(comment, edit);
		click(comment, "tc_action_bar_right_btn");
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.cm_140warnig_msg), shadowOf(refused).getMessage());
		refused.dismiss();
		assertFalse(comment.isFinishing());

		// Without the comment server's login the server refuses it: the check-in becomes a draft.
		((TextView) view(comment, "db_activity_comment_main_edit_text")).setText("午门");
		click(comment, "tc_action_bar_right_btn");
		assertTrue(comment.isFinishing());
		// The send goes on after the screen finishes, so the test waits up to 10 s for the
		// broadcast that reports failure.
		DBJobs.waitFor(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return draftSent(false);
			}
		});
		assertTrue(StandInServer.received("comments").isEmpty());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DBCommentActivity.TT_USER_DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT poiTypeId, poiId, content, shareTo, commentType FROM ttdraft WHERE content = ?",
				new String[] { "午门" });
		assertTrue(c.moveToFirst());
		// The columns are joined into one string so that a mismatch shows all of them: point type
		// 7, id 25801, the text, the Sina share and comment type 1.
		assertEquals("7 25801 午门 sina 1", c.getInt(0) + " " + c.getInt(1) + " " + c.getString(2) + " " + c.getString(3) + " "
				+ c.getInt(4));
		assertEquals(1, c.getCount());
		c.close();
		db.close();
	}

	/** Whether the comment screen reported a send with this outcome (its broadcast on the draft table). */
	private static boolean draftSent(boolean status) {
		// getBooleanExtra defaults to the opposite of status, so a "ttdraft" broadcast without
		// KEY_BROADCAST_STATUS never counts for either outcome. One matching broadcast is enough.
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if ("ttdraft".equals(i.getAction()) && i.getBooleanExtra("KEY_BROADCAST_STATUS", !status) == status) {
				return true;
			}
		}
		return false;
	}
}
