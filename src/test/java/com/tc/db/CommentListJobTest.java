/*
 * Exercises a point's comment list and one comment's detail against StandInServer. The main test
 * seeds 21 extra comments through TCUtil.doTCComment, so the server holds 22. It then checks that
 * the hot and new tabs page 20 at a time, opens the hottest comment, and likes and replies to it.
 * On return, the like shows in the list row. The other tests check two things: a like needs a
 * stored session and counts once across list and detail, and a list that failed offline fills on a
 * manual refresh. DBJobs.count and replies wait for each asynchronous load to arrive.
 */
package com.tc.db;

import static com.tc.db.DBJobs.click;
import static com.tc.db.DBJobs.result;
import static com.tc.tt.JobSteps.open;
import static com.tc.tt.JobSteps.started;
import static com.tc.tt.JobSteps.texts;
import static com.tc.tt.JobSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tc.TCUtil;
import com.tc.Ui;
import com.tc.db.activity.DBPOIActivity;
import com.tc.db.api.DBComment;
import com.tc.db.comment.DBCommentDetailActivity;
import com.tc.db.comment.DBCommentListActivity;
import com.tc.db.comment.DBCommentReplayActivity;
import com.tc.tt.JobSteps;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** A point's comments, hot and new, paged; one comment's detail with its replies, like and reply. */
@RunWith(RobolectricTestRunner.class)
public class CommentListJobTest {

	@Before
	public void setUp() {
		// Clears StandInServer so that counts such as received("likes").size() cover only this
		// test.
		StandInServer.reset();
	}

	@Test
	public void hotAndNewListsPagedDetailLikeAndReply() throws Exception {
		DBJobs.seededUser(true);
		// 21 more comments on the point (the server holds one), sent through the app's client.
		for (int i = 1; i <= 21; i++) {
			// Each comment goes to point type 7, id 25802, with a star value of 6. The newest tab
			// later shows that value as 3 on the rating bar.
			TCUtil.doTCComment("https://service.example/commentsvcs/comment/", "demo-tc-token", 7, 25802, 6, "第" + i + "条", null,
					null, null, null, null, 0, 0, null, null, null, 0, null);
		}
		DBCommentListActivity list = DBJobs.fromPoint(25802, "db_activity_poi_comment");
		final ListView view = (ListView) view(list, "db_commentlist_view");
		// The first page holds 20 comments, although 22 exist.
		assertEquals(20, DBJobs.count(view, 20));
		DBComment hottest = (DBComment) view.getItemAtPosition(0);
		assertEquals("太和殿前的广场太大了。 5 1", hottest.content + " " + hottest.like + " " + hottest.reply);
		assertTrue(texts(list, "\n").contains("摄影师Mia\n"));
		assertEquals(5f, ((RatingBar) view.getChildAt(0).findViewById(R.id.db_commentlist_item_rate)).getRating(), 0);
		// Selecting the last loaded row asks for the next page, which brings the remaining 2, for
		// 22 in all.
		view.setSelection(19);
		assertEquals(22, DBJobs.count(view, 22));

		click(list, "db_commentlist_tab_newest");
		// Switching tab starts again from a first page of 20, newest first, so the last seeded
		// comment leads.
		assertEquals(20, DBJobs.count(view, 20));
		assertEquals("第21条", ((DBComment) view.getItemAtPosition(0)).content);
		assertEquals(3f, ((RatingBar) view.getChildAt(0).findViewById(R.id.db_commentlist_item_rate)).getRating(), 0);

		click(list, "db_commentlist_tab_hotest");
		view.performItemClick(view.getChildAt(0), 0, 0);
		final DBCommentDetailActivity detail = open(started(1000));
		// The texts are joined with "\n", so one match covers author, time, the reply label, the
		// reply count and the content in screen order.
		assertTrue(texts(detail, "\n").contains("摄影师Mia\n2014-05-16 14:20:00\n回复\n1\n太和殿前的广场太大了。"));
		assertTrue(replies(detail).contains("背包客阿杰：确实很大"));
		click(detail, "db_activity_comment_detail_bottom_btn");
		Map<String, String> like = JobSteps.received("likes", 1).get(0);
		// The like names the comment by its id 1004, together with the seeded user's uid.
		assertEquals("1004 1800000001", like.get("commentid") + " " + like.get("uid"));
		DBJobs.waitFor(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A newline is appended so that a count on the last line still matches "\n6\n".
				// The 5 earlier likes plus this one give 6.
				return (texts(detail, "\n") + "\n").contains("\n6\n");
			}
		});

		click(detail, "db_activity_comment_detail_bottom_input");
		final DBCommentReplayActivity reply = open(started(1000));
		((EditText) view(reply, "record_edit_content")).setText("我也觉得");
		// The reply goes out with the comment's id and the typed text.
		click(reply, "tc_action_bar_right_btn");
		Map<String, String> sent = JobSteps.received("replies", 1).get(0);
		assertEquals("1004 我也觉得", sent.get("commentid") + " " + sent.get("content"));
		DBJobs.waitFor(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reply.isFinishing();
			}
		});
		// The reply screen finishes only after the send, so its result is handed back after the
		// wait.
		result(detail, reply);
		String r = replies(detail);
		assertTrue(r.contains("旅行者小林：我也觉得"));

		detail.onBackPressed();
		result(list, detail);
		// Back on the list, the hottest row's like count includes the like given on the detail.
		assertEquals(6, ((DBComment) view.getItemAtPosition(0)).like);
	}

	@Test
	public void likeNeedsALoginAndCountsOnce() throws Exception {
		// No seededUser here, so no session is stored when the first like is tried.
		DBCommentListActivity list = DBJobs.fromPoint(25802, "db_activity_poi_comment");
		ListView view = (ListView) view(list, "db_commentlist_view");
		assertEquals(1, DBJobs.count(view, 1));
		view.getChildAt(0).findViewById(R.id.db_commentlist_item_like_button).performClick();
		Ui.run(300);
		// Without a session the like is refused with this toast.
		assertEquals("没有登录是没法儿赞的哟", ShadowToast.getTextOfLatestToast());

		DBJobs.seededUser(true);
		view.getChildAt(0).findViewById(R.id.db_commentlist_item_like_button).performClick();
		// Once the session is stored, the same button sends one like.
		JobSteps.received("likes", 1);
		Ui.run(300);
		View like = view.getChildAt(0).findViewById(R.id.db_commentlist_item_like_button);
		assertTrue(like.isSelected());
		assertEquals("6", ((TextView) view.getChildAt(0).findViewById(R.id.db_commentlist_item_likecount)).getText().toString());
		// A second tap on the list's like and a tap on the detail's like both meet a like already
		// given. The final count of 1 at the server covers both taps.
		like.performClick();
		view.performItemClick(view.getChildAt(0), 0, 0);
		DBCommentDetailActivity detail = open(started(1000));
		click(detail, "db_activity_comment_detail_bottom_btn");
		assertEquals("您已赞过！", ShadowToast.getTextOfLatestToast());
		Ui.run(300);
		assertEquals(1, StandInServer.received("likes").size());
	}

	@Test
	public void aListThatFailedOfflineLoadsOnRefresh() throws Exception {
		DBPOIActivity poi = DBJobs.openPoint(25802);
		StandInServer.setOffline(true);
		click(poi, "db_activity_poi_comment");
		DBCommentListActivity list = open(started(1000));
		// The list gets 2000 ms to fail while offline before the server is put back online.
		Ui.run(2000);
		StandInServer.setOffline(false);
		assertEquals(View.VISIBLE, view(list, "comment_list_emptyarea").getVisibility());
		// The action bar's right button reloads the list.
		view(list, "tc_action_bar_right_btn").performClick();
		// Before the page comes, a tap on the "loading" row under the list opens nothing.
		ListView view = (ListView) view(list, "db_commentlist_view");
		View loading = view.getChildAt(view.getChildCount() - 1);
		assertEquals(View.VISIBLE, loading.getVisibility());
		view.performItemClick(loading, view.getPositionForView(loading), 0);
		Ui.run(100);
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		// After the reload, the one comment the server holds shows, and the list area replaces the
		// empty area.
		assertEquals(1, DBJobs.count(view, 1));
		assertEquals(View.VISIBLE, view(list, "comment_list_listarea").getVisibility());
	}

	/** The replies the detail shows (scrolled below the comment), once loaded. */
	private static String replies(final DBCommentDetailActivity detail) {
		final ListView view = (ListView) view(detail, "db_activity_comment_detail_listview");
		// Ui.until's result is not asserted, so after a timeout the method reads whatever shows.
		Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list must hold more than one row before the replies count as loaded.
				return view.getAdapter().getCount() > 1;
			}
		});
		// Scrolling to the last row brings the replies on screen before the texts are read.
		view.setSelection(view.getAdapter().getCount() - 1);
		Ui.run(200);
		return texts(detail, "\n");
	}
}
