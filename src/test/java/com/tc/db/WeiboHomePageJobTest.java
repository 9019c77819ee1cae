/*
 * Tests reaching a commenter's Sina home page from a point's comment list. The first test starts
 * with no bound Sina user, so tapping an avatar goes through the binding screen, whose result is
 * handed back to the list before the page opens. It then waits for the posts from StandInServer
 * and checks the profile header, a post's location view, a post time and the link to the web
 * profile. The second test seeds a user, takes the server offline and expects the page to stay
 * open with no post rows.
 */
package com.tc.db;

import static com.tc.db.DBJobs.click;
import static com.tc.db.DBJobs.result;
import static com.tc.tt.JobSteps.open;
import static com.tc.tt.JobSteps.started;
import static com.tc.tt.JobSteps.texts;
import static com.tc.tt.JobSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tc.Ui;
import com.tc.db.activity.DBWebviewActivity;
import com.tc.db.activity.DBWeiboHomePageActivity;
import com.tc.db.comment.DBCommentListActivity;
import com.tc.tt.JobSteps;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** A commenter's Sina page, reached from the comment list (binding Sina first). */
@RunWith(RobolectricTestRunner.class)
public class WeiboHomePageJobTest {

	@Before
	public void setUp() {
		StandInServer.reset();
	}

	@Test
	public void commentersPageAfterBindingShowsProfileAndPosts() throws Exception {
		DBCommentListActivity list = DBJobs.fromPoint(25802, "db_activity_poi_comment");
		ListView view = (ListView) view(list, "db_commentlist_view");
		assertTrue(DBJobs.count(view, 1) >= 1);
		view.getChildAt(0).findViewById(R.id.db_commentlist_item_avatar).performClick();
		// result feeds the binding screen's outcome back to the list, which then starts the home
		// page itself.
		result(list, JobSteps.bind(started(1000)));
		Intent intent = started(1000);
		// The page is asked for the author of the first comment.
		assertEquals("1800000003", intent.getStringExtra("intent_user_id"));
		final DBWeiboHomePageActivity page = open(intent);
		DBJobs.waitFor(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(page, "\n").contains("西湖断桥，烟雨朦胧。");
			}
		});
		// The profile header is read as the page's texts joined by newlines, in layout order.
		assertTrue(texts(page, "\n").contains("Mia\n四川 成都\n用镜头记录风景\n1\n粉丝\n1\n关注\n1\n微博\n"));
		ListView posts = (ListView) view(page, "tc_simple_listview");
		// The list row at child index 1 shows its location view.
		assertEquals(View.VISIBLE, posts.getChildAt(1).findViewById(R.id.db_weibo_homepage_comment_locview).getVisibility());
		// The expected time is formatted in the JVM's default time zone, so the check holds in any
		// zone as long as the page formats the same way.
		assertTrue(texts(page, "\n").contains(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1400100000000L))));

		click(page, "db_weibo_homepage_btn_more");
		Intent web = started(1000);
		assertEquals(DBWebviewActivity.class.getName(), web.getComponent().getClassName());
		// The web profile URL is built from the same user id.
		assertEquals("https://api.weibo.com/u/1800000003", web.getStringExtra("WEBVIEW_URL"));
	}

	@Test
	public void withoutNetworkThePageStaysEmpty() throws Exception {
		DBJobs.seededUser(false);
		DBCommentListActivity list = DBJobs.fromPoint(25802, "db_activity_poi_comment");
		ListView view = (ListView) view(list, "db_commentlist_view");
		assertTrue(DBJobs.count(view, 1) >= 1);
		// Offline is set only after the list has loaded, so the comments are there but the page's
		// requests fail; finally restores the network even when an assertion fails.
		StandInServer.setOffline(true);
		try {
			view.getChildAt(0).findViewById(R.id.db_commentlist_item_avatar).performClick();
			DBWeiboHomePageActivity page = open(started(1000));
			// Three seconds let the failed requests finish before checking that the page did not
			// close.
			Ui.run(3000);
			assertFalse(page.isFinishing());
			// header and footer, no posts
			assertEquals(2, ((ListView) view(page, "tc_simple_listview")).getAdapter().getCount());
		} finally {
			StandInServer.setOffline(false);
		}
	}
}
