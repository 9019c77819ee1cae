package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.tc.Ui;
import com.tc.db.activity.DBBindActivity;
import com.tc.db.comment.DBCommentActivity;
import com.tc.tt.activity.TTAlbumActivity;
import com.tc.tt.activity.TTGuideBooksActivity;
import com.tc.tt.activity.TTGuideDetailActivity;
import com.tc.tt.activity.TTWebViewActivity;

import standin.server.StandInServer;

/** A guide's detail page: facts, album pager, statistics, comment images, tickets, favourite, check-in, share. */
@RunWith(RobolectricTestRunner.class)
public class GuideDetailJobTest {

	/** Opens a guide as a user does: main screen, search, its first result. */
	static TTGuideDetailActivity openFromSearch(String text) throws Exception {
		// Starts from a new main screen; the two-argument form lets a caller pass a main screen it
		// has already set up.
		return openFromSearch(JobSteps.main(), text);
	}

	static TTGuideDetailActivity openFromSearch(Activity main, String text) throws Exception {
		// The action bar's right button opens search. The first result row is taken, so the search
		// text must put the wanted guide first.
		JobSteps.view(main, "tc_action_bar_right_btn").performClick();
		Activity search = JobSteps.open(JobSteps.started(1000));
		((EditText) JobSteps.view(search, "tt_menu_search_input")).setText(text);
		// Gives the search 300 ms to fill its list before the row is clicked.
		Ui.run(300);
		ListView list = (ListView) JobSteps.view(search, "tt_menu_search_list");
		// Child 0 is the first visible row, and the id passed with it is 0.
		list.performItemClick(list.getChildAt(0), 0, 0);
		return JobSteps.open(JobSteps.started(1000));
	}

	@Test
	public void detailShowsFactsAndCounts() throws Exception {
		StandInServer.reset();
		final TTGuideDetailActivity d = openFromSearch("故宫");
		// statistics from the server: 860 check-ins + 1 in the comments; 350 comments + 1
		assertTrue(Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return JobSteps.text(d, "tt_activity_guide_detail_actionbar_button2_counter").equals("861人");
			}
		}));
		assertEquals("故宫博物院", JobSteps.text(d, "tc_action_bar_title"));
		assertEquals("1212 人到此一游", JobSteps.text(d, "tt_activity_guide_detail_whocomes_counter"));
		assertEquals("1个", JobSteps.text(d, "tt_activity_guide_detail_actionbar_button3_counter"));
		// pager: the book's cover, then the two album pictures, one dot each
		ViewPager pager = (ViewPager) JobSteps.view(d, "tt_activity_guide_detail_viewpager");
		// Three pages: the book cover plus two album pictures.
		assertEquals(3, pager.getAdapter().getCount());
		// A positive indicator width shows that the dots were laid out.
		assertTrue(JobSteps.view(d, "tt_activity_guide_detail_viewpager_indicator").getWidth() > 0);
		assertEquals("故宫半日游", JobSteps.text(d, "tt_activity_guide_detail_viewpager_title"));
		// ticket price (lowest of 60 and 20) and the one comment picture of 258
		Ui.until(3000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) JobSteps.view(d, "tt_activity_guide_detail_who_comes_comment_image1")).getDrawable() != null;
			}
		});
		assertEquals(View.VISIBLE, JobSteps.view(d, "tt_activity_ticketbar").getVisibility());
		// The price shown is the lowest ticket, 20 out of 60 and 20.
		assertEquals("20", JobSteps.text(d, "tt_activity_ticket_price"));
		assertNotNull(((ImageView) JobSteps.view(d, "tt_activity_guide_detail_who_comes_comment_image1")).getDrawable());
		// Guide 258 has only one comment picture, so the second slot is INVISIBLE, keeping its
		// space, rather than GONE.
		assertEquals(View.INVISIBLE, JobSteps.view(d, "tt_activity_guide_detail_who_comes_comment_btn2").getVisibility());
		// favourite: stored, counted, sent
		JobSteps.view(d, "tt_activity_guide_detail_functionbar_button1").performClick();
		// Waits for one favourite post to be recorded, then runs 300 ms more so the screen can
		// update from the answer.
		JobSteps.received("favourites", 1);
		Ui.run(300);
		List<Map<String, String>> favs = StandInServer.received("favourites");
		assertEquals("258", favs.get(0).get("pointId"));
		assertEquals("true", favs.get(0).get("incr"));
		assertEquals("已收藏", JobSteps.text(d, "tt_activity_guide_detail_actionbar_button1_title"));
		assertEquals("1201人", JobSteps.text(d, "tt_activity_guide_detail_actionbar_button1_counter"));
		// the tickets page
		JobSteps.view(d, "tt_activity_ticketbar").performClick();
		Intent tickets = JobSteps.started(1000);
		assertEquals(TTWebViewActivity.class.getName(), tickets.getComponent().getClassName());
		// The tickets URL carries the guide id as its sgid parameter.
		assertEquals("http://tickets.guideapp.example/sgapi/sgtickets?sgid=258", tickets.getStringExtra(TTWebViewActivity.URL_NAME));
	}

	@Test
	public void pagerCheckInAndShare() throws Exception {
		StandInServer.reset();
		TTGuideDetailActivity d = openFromSearch("故宫");
		// A second's run lets the pager and the server data settle before the pager's children are
		// clicked.
		Ui.run(1000);
		// the pager: the book's cover opens the guide's books, a picture the album
		ViewPager pager = (ViewPager) JobSteps.view(d, "tt_activity_guide_detail_viewpager");
		// Child 0 is the cover page, which opens the books list rather than the album.
		pager.getChildAt(0).performClick();
		assertEquals(TTGuideBooksActivity.class.getName(), JobSteps.started(500).getComponent().getClassName());
		pager.setCurrentItem(1);
		Ui.run(300);
		// The title strip belongs to the cover page only, so on page 1 it is GONE.
		assertEquals(View.GONE, JobSteps.view(d, "tt_activity_guide_detail_viewpager_title").getVisibility());
		pager.getChildAt(1).performClick();
		Intent album = JobSteps.started(500);
		assertEquals(TTAlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(258, album.getIntExtra("TTAlbumActivity_Intent_Guide_ID", 0));
		// check-in: the comment screen as a check-in; when it is sent the count goes up
		JobSteps.view(d, "tt_activity_guide_detail_functionbar_button2").performClick();
		Intent checkIn = JobSteps.started(500);
		assertEquals(DBCommentActivity.class.getName(), checkIn.getComponent().getClassName());
		assertEquals(1, checkIn.getIntExtra("COMMENT_TYPE", 0));
		// RESULT_OK from the check-in raises the counter from 861 to 862.
		shadowOf(d).receiveResult(checkIn, Activity.RESULT_OK, null);
		assertEquals("862人", JobSteps.text(d, "tt_activity_guide_detail_actionbar_button2_counter"));
		// share: bind Sina first, then the post with the page's picture
		JobSteps.view(d, "tc_action_bar_right_btn").performClick();
		Intent bind = JobSteps.started(500);
		assertEquals(DBBindActivity.class.getName(), bind.getComponent().getClassName());
		final Activity binding = JobSteps.open(bind);
		Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return binding.isFinishing();
			}
		});
		shadowOf(d).receiveResult(bind, shadowOf(binding).getResultCode(), null);
		Map<String, String> post = JobSteps.received("posts", 1).get(0);
		assertTrue(post.get("status").contains("#故宫博物院#"));
		// The post carries the guide's name as a hashtag and a picture file, which the server
		// records as "(file ...".
		assertTrue(post.get("pic").startsWith("(file"));
	}

	@Test
	public void offlineKeepsLocalFactsAndUnknownGuideCloses() throws Exception {
		StandInServer.reset();
		Activity main = JobSteps.main();
		// Opened by intent and guide id instead of through search, so the same intent can reopen
		// it and later carry an unknown id.
		Intent open = new Intent(main, TTGuideDetailActivity.class).putExtra(TTGuideDetailActivity.INTENT_GUIDE_ID, 258);
		// The server is offline before the screen opens, so no server statistics ever arrive.
		StandInServer.setOffline(true);
		try {
			TTGuideDetailActivity d = JobSteps.open(open);
			Ui.run(1500);
			// the bundled counts, no ticket bar; a favourite is kept on the device
			assertEquals("860人", JobSteps.text(d, "tt_activity_guide_detail_actionbar_button2_counter"));
			assertEquals(View.GONE, JobSteps.view(d, "tt_activity_ticketbar").getVisibility());
			JobSteps.view(d, "tt_activity_guide_detail_functionbar_button1").performClick();
			Ui.run(500);
			// Finishing and reopening shows that the favourite was kept, not only drawn on the
			// first screen.
			d.finish();
			d = JobSteps.open(open);
			assertEquals("已收藏", JobSteps.text(d, "tt_activity_guide_detail_actionbar_button1_title"));
			assertEquals("1201人", JobSteps.text(d, "tt_activity_guide_detail_actionbar_button1_counter"));
		} finally {
			StandInServer.setOffline(false);
		}
		// putExtra replaces the id 258 in the same intent. 999 is not a known guide, so the screen
		// finishes at once and shows a toast.
		Activity unknown = JobSteps.open(open.putExtra(TTGuideDetailActivity.INTENT_GUIDE_ID, 999));
		assertTrue(unknown.isFinishing());
		assertEquals("悲了个催的，查无此点", ShadowToast.getTextOfLatestToast());
	}
}
