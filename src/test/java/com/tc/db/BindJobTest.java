/*
 * Robolectric tests of the Sina bind that sending a comment without an account starts. The first
 * test follows the success path: the comment is written, send asks for a bind, and the stored
 * tokens are checked against the login the server received. The bind's result then goes back to
 * the comment screen so the comment is sent. The second test takes the server offline before the
 * bind and expects nothing to be kept or sent. setUp resets the server so received lists start at
 * index 0.
 */
package com.tc.db;

import static com.tc.db.DBJobs.app;
import static com.tc.db.DBJobs.click;
import static com.tc.db.DBJobs.result;
import static com.tc.tt.JobSteps.open;
import static com.tc.tt.JobSteps.started;
import static com.tc.tt.JobSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.TCApplication;
import com.tc.db.api.DBComment;
import com.tc.db.comment.DBCommentActivity;
import com.tc.db.comment.DBCommentEditActivity;
import com.tc.db.comment.DBCommentListActivity;
import com.tc.tt.JobSteps;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * A first comment asks to bind Sina; the bind signs in, logs in to
 * the comment server, keeps both sessions, and the comment goes out under that account.
 */
@RunWith(RobolectricTestRunner.class)
public class BindJobTest {

	@Before
	public void setUp() {
		StandInServer.reset();
	}

	@Test
	public void firstCommentBindsSinaAndLogsInToTheCommentServer() throws Exception {
		DBCommentListActivity list = DBJobs.fromPoint(25802, "db_activity_poi_comment");
		click(list, "db_commentlist_goto");
		DBCommentActivity comment = open(started(1000));
		click(comment, "db_activity_comment_main_edit_text");
		DBCommentEditActivity edit = open(started(1000));
		((EditText) view(edit, "record_edit_content")).setText("第一次来");
		click(edit, "tc_action_bar_right_btn");
		result(comment, edit);

		click(comment, "tc_action_bar_right_btn");
		// With no account, send starts a bind request with BIND_TYPE SINA instead of posting.
		Intent bindIntent = started(1000);
		assertEquals("SINA", bindIntent.getStringExtra("BIND_TYPE"));
		Activity bind = JobSteps.bind(bindIntent);
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		assertEquals(app().getString(R.string.tc_bind_success), ShadowToast.getTextOfLatestToast());
		SharedPreferences sina = app().getSharedPreferences("SINA_WEIBO_INFO", 0);
		String uid = sina.getString("UID", null), token = sina.getString("ACCESS_TOKEN", null);
		Map<String, String> login = StandInServer.received("logins").get(0);
		// The first login must carry the uid and access token just stored under SINA_WEIBO_INFO,
		// and its oauthToken must be the token the application now holds.
		assertEquals("sina " + uid + " " + token, login.get("type") + " " + login.get("uid") + " " + login.get("access_token"));
		String tcToken = ((TCApplication) app()).getTCToken();
		assertEquals(login.get("oauthToken"), tcToken);
		assertTrue(broadcast("EVENT_ON_OTHERLOGIN"));
		// On that news the download service registers the device for the user.
		final String tc = tcToken;
		// Device registration follows the EVENT_ON_OTHERLOGIN broadcast, so the test waits up to
		// 5000 ms for a devices entry carrying the new token.
		DBJobs.waitFor(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Map<String, String> device : StandInServer.received("devices")) {
					if (tc.equals(device.get("oauthToken"))) {
						return true;
					}
				}
				return false;
			}
		});

		// The comment goes out under the new account, shared to its Sina, and tops the newest list
		// with no position.
		result(comment, bind);
		Map<String, String> sent = JobSteps.received("comments", 1).get(0);
		// The four sent fields are compared as one joined string, so a mismatch shows all of them
		// at once.
		assertEquals(uid + " " + tcToken + " sina 第一次来", sent.get("uid") + " " + sent.get("oauthToken") + " " + sent.get("transmit")
				+ " " + sent.get("content"));
		assertEquals(uid, StandInServer.received("posts").get(0).get("uid"));
		click(list, "db_commentlist_tab_newest");
		final ListView view = (ListView) view(list, "db_commentlist_view");
		// Waits until the newest list holds more than two items, then expects the new comment
		// first, shown without a location while the next item shows one.
		DBJobs.waitFor(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getAdapter().getCount() > 2;
			}
		});
		DBComment first = (DBComment) view.getItemAtPosition(0);
		assertEquals("第一次来 用户" + uid, first.content + " " + first.username);
		assertEquals(View.GONE, view.getChildAt(0).findViewById(R.id.db_commentlist_item_loc).getVisibility());
		assertEquals(View.VISIBLE, view.getChildAt(1).findViewById(R.id.db_commentlist_item_loc).getVisibility());
	}

	@Test
	public void withoutTheCommentServerTheSinaSessionIsNotKept() throws Exception {
		DBCommentActivity comment = DBJobs.fromPoint(25802, "db_activity_poi_sign");
		((TextView) view(comment, "db_activity_comment_main_edit_text")).setText("到此一游");
		click(comment, "tc_action_bar_right_btn");
		// Offline is set after send was clicked but before the bind runs, so the bind cannot reach
		// the comment server; finally restores the server for other tests.
		StandInServer.setOffline(true);
		try {
			Activity bind = JobSteps.bind(started(1000));
			assertEquals(Activity.RESULT_CANCELED, shadowOf(bind).getResultCode());
			assertEquals(app().getString(R.string.tc_bind_failed), ShadowToast.getTextOfLatestToast());
			// A failed bind keeps neither the Sina access token nor an app token.
			assertFalse(app().getSharedPreferences("SINA_WEIBO_INFO", 0).contains("ACCESS_TOKEN"));
			assertNull(((TCApplication) app()).getTCToken());
			result(comment, bind);
		} finally {
			StandInServer.setOffline(false);
		}
		assertFalse(comment.isFinishing());
		assertTrue(StandInServer.received("comments").isEmpty());
	}

	/**
	 * True if any broadcast sent from the application so far in this run has the given action.
	 */
	private static boolean broadcast(String action) {
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}
}
