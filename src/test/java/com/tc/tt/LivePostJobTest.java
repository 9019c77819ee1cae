/*
 * Checks a live post's detail screen against the server's data. Opened from the square, the screen
 * shows author, time, text, picture and static map, with comments listed newest first. A reply
 * sent from it is recorded both as a Sina comment and as a reply to the post's comment record, and
 * it tops the list once the result comes back. The second test opens the screen directly with a
 * TTLiveData whose Sina post is gone, checking the empty areas, the avatar link and that an
 * offline reply keeps its screen and text. comments() and shows() wait for asynchronous loading
 * before reading views.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.Ui;
import com.tc.db.activity.DBWeiboHomePageActivity;
import com.tc.tt.activity.TTLiveDetailActivity;

import standin.server.StandInServer;

/** A live post with its comments and static map; a reply to it. */
@RunWith(RobolectricTestRunner.class)
public class LivePostJobTest {

	/** The server's data back as shipped for the tests after these. */
	@After
	public void restore() {
		// Runs after each test because the reply steps add records to the server, and later test
		// classes expect its starting data.
		StandInServer.reset();
	}

	@Test
	public void postWithCommentsAndMapThenReply() throws Exception {
		Activity main = SquareJobTest.square();
		SquareJobTest.cells(main, 3);
		MapSteps.tap(main, "太和殿真壮观，值得一去！");
		// The tap starts the detail screen; JobSteps.open hands it the extras as copies, as
		// Android would.
		final Activity post = JobSteps.open(JobSteps.started(500));
		assertEquals("故宫博物院", JobSteps.text(post, "tc_action_bar_title"));
		assertEquals("背包客阿杰", JobSteps.text(post, "db_activity_comment_detail_user_name"));
		// The creation time is epoch milliseconds formatted in the default zone, matching the
		// screen's yyyy-MM-dd HH:mm:ss.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1400000000000L)),
				JobSteps.text(post, "db_activity_comment_detail_comment_createtime"));
		assertEquals("太和殿真壮观，值得一去！", JobSteps.text(post, "db_activity_comment_detail_comment_content"));
		// the picture and the static map of where it was posted come from the servers
		assertTrue(shows(post, "db_activity_comment_detail_image"));
		assertTrue(shows(post, "db_activity_comment_detail_geo"));
		// Comments read as name:text joined by spaces, newest first; the call waits until two
		// show.
		assertEquals("小林:下周也去 Mia:拍得真好", comments(post, 2));

		// reply: to the Sina post and to the comment it came from
		JobSteps.view(post, "db_activity_comment_detail_bottom_input").performClick();
		Intent write = JobSteps.started(500);
		final Activity reply = JobSteps.open(write);
		assertEquals("回复微博", JobSteps.text(reply, "tc_action_bar_title"));
		((TextView) JobSteps.view(reply, "record_edit_content")).setText("我也想去");
		JobSteps.view(reply, "tc_action_bar_right_btn").performClick();
		// Waits for the reply screen to finish and for the server to record the reply; the asserts
		// below fail if this timed out.
		Ui.until(8000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reply.isFinishing() && StandInServer.received("replies").size() > 0;
			}
		});
		assertEquals("我也想去", StandInServer.received("sina_comments").get(0).get("comment"));
		List<Map<String, String>> replies = StandInServer.received("replies");
		// The reply is tied to comment record 1001 and carries the typed text.
		assertEquals("1001", replies.get(0).get("commentid"));
		assertEquals("我也想去", replies.get(0).get("content"));
		// The reply screen's result is handed back by hand; the post screen then lists the new
		// comment first, which comments(post, 3) waits for.
		shadowOf(post).receiveResult(write, shadowOf(reply).getResultCode(), null);
		assertEquals("小林:我也想去 小林:下周也去 Mia:拍得真好", comments(post, 3));
	}

	@Test
	public void postGoneFromSinaAvatarAndReplyOffline() throws Exception {
		JobSteps.main();
		JobSteps.bind();
		// a post kept in the square's cache whose Sina post is gone: no comments, no picture, no map
		TTLiveData gone = new TTLiveData("3799999999999999", "Tue May 13 16:53:20 +0800 2014", "1800000002", "背包客阿杰",
				"https://api.weibo.com/static/avatar/1800000002.png",
				null, null, null, 0, 777, 777, "1001", "太和殿真壮观，值得一去！", 258, "故宫博物院", 25802, "太和殿");
		// Opened directly with the data object as the extra, without going through the square.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TTLiveDetailActivity.class)
				.putExtra(TTLiveDetailActivity.INTENT_KEY_LIVEDATA, gone);
		Activity post = JobSteps.open(open);
		// 1.5 s lets the failed Sina lookups come back before the empty areas are checked.
		Ui.run(1500);
		// The title joins two name fields of the data with a comma.
		assertEquals("故宫博物院,太和殿", JobSteps.text(post, "tc_action_bar_title"));
		assertTrue(JobSteps.view(post, "db_activity_comment_detail_no_comment_area").isShown());
		assertFalse(JobSteps.view(post, "db_activity_comment_detail_image_area").isShown());
		assertFalse(JobSteps.view(post, "db_activity_comment_detail_geo_area").isShown());
		// the author's avatar opens the author's Sina page
		JobSteps.view(post, "db_activity_comment_detail_user_avatar").performClick();
		// Only the started Intent's user id extra is checked; the Sina page itself is not opened.
		assertEquals("1800000002", JobSteps.started(500).getStringExtra(DBWeiboHomePageActivity.INTENT_KEY_USER_ID));
		// offline, a reply fails and stays to be sent again
		JobSteps.view(post, "db_activity_comment_detail_bottom_input").performClick();
		Activity reply = JobSteps.open(JobSteps.started(500));
		((TextView) JobSteps.view(reply, "record_edit_content")).setText("我也想去");
		// The finally turns the server back online even if the click throws.
		StandInServer.setOffline(true);
		try {
			JobSteps.view(reply, "tc_action_bar_right_btn").performClick();
			Ui.run(2000);
		} finally {
			StandInServer.setOffline(false);
		}
		// A failed send leaves the reply screen open with its text, so the user can send again.
		assertFalse(reply.isFinishing());
		assertEquals("我也想去", JobSteps.text(reply, "record_edit_content"));
	}

	/** "name:text" of the comments listed, newest first, once n show. */
	private static String comments(final Activity post, final int n) {
		final ListView list = (ListView) JobSteps.view(post, "db_activity_comment_detail_listview");
		Ui.until(8000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Header views count in the adapter, so they are subtracted: one header and two
				// comments give 3 - 1 = 2.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() >= n;
			}
		});
		StringBuilder sb = new StringBuilder();
		// Rows are built fresh from the adapter, so rows scrolled out of view are read too.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(sb.length() == 0 ? "" : " ").append(((TextView) row.findViewById(com.tc.tt.activity.R.id.db_weibo_comment_item_username)).getText())
					.append(':').append(((TextView) row.findViewById(com.tc.tt.activity.R.id.db_weibo_comment_item_content)).getText());
		}
		return sb.toString();
	}

	/** Whether the picture view shows a loaded picture within a few seconds. */
	private static boolean shows(Activity activity, String idName) {
		final ImageView view = (ImageView) JobSteps.view(activity, idName);
		// A hidden view fails at once without waiting; a shown one has up to 5 s to get a
		// drawable.
		return view.isShown() && Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getDrawable() != null;
			}
		});
	}
}
