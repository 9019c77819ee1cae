package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.tt.activity.TTGuideDetailActivity;

import standin.server.StandInServer;

/** The books of a guide, one book's page, share and comment from a book. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideBooksJobTest {

	/** The server's data back as shipped for the tests after these. */
	@After
	public void restore() {
		StandInServer.reset();
	}

	@Test
	public void booksOfAGuideThenShareFromABook() throws Exception {
		Activity main = JobSteps.main();
		MapSteps.link(main, "app://guide/258");
		// The detail screen is the activity the link started; its third function-bar button leads
		// to the books list.
		Activity detail = JobSteps.open(JobSteps.started(500));
		JobSteps.view(detail, "tt_activity_guide_detail_functionbar_button3").performClick();
		Activity books = JobSteps.open(JobSteps.started(500));
		assertEquals("故宫博物院攻略", JobSteps.text(books, "tc_action_bar_title"));
		ListView list = (ListView) JobSteps.view(books, "tc_simple_listview");
		assertEquals("1. 故宫半日游", ((TextView) list.getChildAt(0)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Activity book = JobSteps.open(JobSteps.started(500));
		assertEquals("攻略详情", JobSteps.text(book, "tc_action_bar_title"));
		// Book 1 of guide 258 is served from the app's assets, at a path built from the guide id
		// and the book number.
		assertEquals("file:///android_asset/DB/258/guidebooks/1/index.html", page(book));

		// a recommended book from the home page: the user shares the part about the Summer Palace
		StandInServer.reset();
		JobSteps.bind();
		MapSteps.link(main, "app://tongtian/guidebooks/1");
		book = JobSteps.open(JobSteps.started(500));
		WebView web = MapSteps.web(book.getWindow().getDecorView());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// onPageFinished is called by hand so the book injects its shared-guide list; nothing has
		// been shared yet, hence the empty array.
		client.onPageFinished(web, page(book));
		assertEquals("javascript:init('{\"guide\":[]}')", page(book));
		client.shouldOverrideUrlLoading(web, "share://guide/259");
		Intent share = JobSteps.started(500);
		assertEquals(2, share.getIntExtra("COMMENT_TYPE", 0));
		Activity comment = JobSteps.open(share);
		assertEquals("颐和园的长廊和昆明湖，值得慢慢逛（攻略1，第2段）", JobSteps.text(comment, "db_activity_comment_main_edit_text"));
		// the item's picture, from the base data, fills the photo slot and goes with the post
		assertNotNull(((BitmapDrawable) ((ImageView) JobSteps.view(comment, "db_activity_comment_main_function_pic")).getDrawable()).getBitmap());
		JobSteps.view(comment, "tc_action_bar_right_btn").performClick();
		List<Map<String, String>> sent = JobSteps.received("comments", 1);
		assertEquals("259", sent.get(0).get("pointid"));
		assertEquals("颐和园的长廊和昆明湖，值得慢慢逛（攻略1，第2段）", sent.get(0).get("content"));
		assertEquals("(file, " + new File(TTData.TT_ROOT + "recmd/guidebooks/1/259.jpg").length() + " bytes)", sent.get(0).get("pic"));
		// Passing the comment screen's result code back to the book is what triggers the mark and
		// the count.
		shadowOf(book).receiveResult(share, shadowOf(comment).getResultCode(), null);
		// the page marks the part shared; the guide counts one more share
		assertEquals("javascript:init('{\"guide\":[259]}')", page(book));
		assertEquals(61, TTData.getInstance().getGuideById(259).sharecount);
	}

	@Test
	public void bookLinksAndSharedMarksKept() throws Exception {
		Activity main = JobSteps.main();
		MapSteps.link(main, "app://tongtian/guidebooks/1");
		Intent open = JobSteps.started(500);
		Activity book = JobSteps.open(open);
		WebView web = MapSteps.web(book.getWindow().getDecorView());
		// a guide's name opens its page; a share of a guide the book does not visit opens nothing
		MapSteps.link(book, "app://guide/260");
		assertEquals(260, JobSteps.started(500).getIntExtra(TTGuideDetailActivity.INTENT_GUIDE_ID, 0));
		MapSteps.link(book, "share://guide/261");
		// Guide 261 is not in this book, so its share link starts no activity.
		assertNull(shadowOf(book).getNextStartedActivity());
		// a share made earlier is marked when the book is opened again
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "share://guide/258");
		// The share of 258 is completed with RESULT_OK directly, without going through the comment
		// screen, and that is enough to record the mark.
		shadowOf(book).receiveResult(JobSteps.started(500), Activity.RESULT_OK, null);
		// Reopening from the same intent gives a new activity and web view, so the mark below
		// cannot come from the earlier instance's state.
		book = JobSteps.open(open);
		web = MapSteps.web(book.getWindow().getDecorView());
		shadowOf(web).getWebViewClient().onPageFinished(web, page(book));
		assertEquals("javascript:init('{\"guide\":[258]}')", page(book));
	}

	/**
	 * Finds the book's web view under its decor view and returns the last URL loaded into it;
	 * after onPageFinished that is the injected javascript:init call rather than the page's file
	 * URL.
	 */
	private static String page(Activity book) {
		return shadowOf(MapSteps.web(book.getWindow().getDecorView())).getLastLoadedUrl();
	}
}
