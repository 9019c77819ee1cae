/*
 * Drives the info center end to end through StandInServer. With a comment-service token set, the
 * main screen's startup check fetches one reply, stores an unread count in shared preferences and
 * shows it beside the info center menu item. Opening the info center lists the reply, sets the
 * count to zero and lets the row open the commented item's detail screen. The second test checks
 * four cases: no request goes out without a token, leaving the screen early keeps the count at
 * zero, and a revoked token or an offline server makes the check report failure. Both tests read
 * state through the unread() and check() helpers.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.tc.TCApplication;
import com.tc.TCStatusListener;
import com.tc.Ui;
import com.tc.db.api.DBComment;
import com.tc.db.comment.DBCommentDetailActivity;
import com.tc.tt.activity.TTMainActivity;
import com.tc.tt.fragment.TTInfo;

import standin.server.StandInServer;

/** Replies to my comments are fetched, stored and counted unread; the info center opens one. */
@RunWith(RobolectricTestRunner.class)
public class InfoCenterJobTest {

	@Before
	public void setUp() {
		// Returns the server to its starting state before each test, so the received-record counts
		// asserted below, such as exactly two reply checks or an empty list, start from nothing.
		StandInServer.reset();
	}

	@Test
	public void repliesAreFetchedCountedListedAndOpened() throws Exception {
		// signed in to the comment service as the user whose comment 1003 got reply 5001
		((TCApplication) RuntimeEnvironment.getApplication()).setTCToken("demo-tc-token");
		TTMainActivity main = JobSteps.main();
		// The check answers off the UI thread, so the stored count is polled for up to five
		// seconds instead of asserted at once.
		assertTrue(Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return unread() == 1;
			}
		}));
		// The row's visible texts are joined with '|': the item label, then its counter, here 1.
		assertEquals("消息中心|1", JobSteps.texts(MenuSteps.item(main, "消息中心"), "|"));
		// the app starts again before the info center is opened: its check finds nothing new
		main = JobSteps.restart();
		// Waits for the second reply check, the one the restarted app sends. The count must still
		// read 1 after this check finds nothing new.
		JobSteps.received("reply_checks", 2);
		Ui.run(1000);
		assertEquals("消息中心|1", JobSteps.texts(MenuSteps.item(main, "消息中心"), "|"));

		MenuSteps.choose(main, "消息中心");
		final ListView list = (ListView) JobSteps.view(main, "tc_simple_listview");
		// Opening the info center marks the reply read, so both the count dropping to 0 and the
		// single list row are awaited together.
		assertTrue(Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return unread() == 0 && list.getChildCount() == 1;
			}
		}));
		// The row shows the reply time as HH:mm/yyyy.MM.dd in the default time zone, so the
		// expected text is formatted the same way.
		String when = new SimpleDateFormat("HH:mm/yyyy.MM.dd").format(new Date(1400210000000L));
		assertEquals("[背包客阿杰|" + when + "|下次一起去！|回复我的评论：颐和园的长廊很美。]", MenuSteps.rows(list));
		// The first check asks from lastReplyId 0 and the last asks from 5001, the stored reply's
		// id, so each check passes the newest reply id the app already holds.
		List<Map<String, String>> checks = StandInServer.received("reply_checks");
		assertEquals("demo-tc-token", checks.get(0).get("oauthToken"));
		assertEquals("0", checks.get(0).get("lastReplyId"));
		assertEquals("5001", checks.get(checks.size() - 1).get("lastReplyId"));
		// With nothing unread, the row shows only its label.
		assertEquals("消息中心", JobSteps.texts(MenuSteps.item(main, "消息中心"), "|"));

		// Tapping the row starts the comment detail screen with the commented item as a parcelable
		// extra: comment 1003 with pointtype 8.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = JobSteps.started(1000);
		DBComment comment = open.getParcelableExtra(DBCommentDetailActivity.INTENT_KEY_COMMENT);
		assertEquals(1003, comment.id);
		assertEquals(8, comment.pointtype);
		// JobSteps.open sends the Intent through a Parcel, so the detail screen receives the
		// comment the way Android would deliver it.
		DBCommentDetailActivity detail = JobSteps.open(open);
		assertEquals("颐和园的长廊很美。", JobSteps.text(detail, "db_activity_comment_detail_comment_content"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1400200000000L)),
				JobSteps.text(detail, "db_activity_comment_detail_comment_createtime"));
	}

	@Test
	public void noCheckWithoutSignInLeavingEarlyAndFailedChecks() throws Exception {
		// No token has been set yet in this test, so visiting the info center must send no reply
		// check.
		TTMainActivity main = JobSteps.main();
		MenuSteps.choose(main, "消息中心");
		Ui.run(1000);
		assertTrue(StandInServer.received("reply_checks").isEmpty());

		// signed in, the user leaves before the check answers
		((TCApplication) RuntimeEnvironment.getApplication()).setTCToken("demo-tc-token");
		// Chooses the info center and at once a second item, so the check's answer arrives after
		// its screen is gone.
		MenuSteps.choose(main, "消息中心", "草稿箱");
		assertTrue(Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StandInServer.received("reply_checks").size() == 1;
			}
		}));
		// Two more seconds let a late answer land; the count must stay 0 because the user had
		// already left.
		Ui.run(2000);
		assertEquals(0, unread());

		((TCApplication) RuntimeEnvironment.getApplication()).setTCToken("revoked-token");
		// A revoked token still reaches the server, so the record count rises to 2, yet the check
		// reports failure.
		assertFalse(check());
		assertEquals(2, StandInServer.received("reply_checks").size());
		((TCApplication) RuntimeEnvironment.getApplication()).setTCToken("demo-tc-token");
		// Offline, the check fails and no count is stored.
		StandInServer.setOffline(true);
		assertFalse(check());
		assertEquals(0, unread());
	}

	/** One check for new replies, as the main screen makes it; gives its status. */
	private static boolean check() {
		// A one-element array lets the anonymous listener hand its status back; null means no
		// answer yet.
		final Boolean[] result = new Boolean[1];
		TTInfo.checkNewInfo((TCApplication) RuntimeEnvironment.getApplication(), new TCStatusListener() {
			@Override
			public void onTCStatus(boolean ok, Object unread) {
				result[0] = ok;
			}
		});
		assertTrue(Ui.until(20000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return result[0] != null;
			}
		}));
		return result[0];
	}

	/**
	 * Reads the count from the info center's preferences file; the result is 0 when the count was
	 * never written.
	 */
	private static int unread() {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(
				TTInfo.TT_INFO_CENTER_PREFERENCE_KEY, 0);
		return sp.getInt(TTInfo.TT_INFO_CENTER_PREFERENCE_UNREAD_COUNT, 0);
	}
}
