/*
 * Tests the web content in and around the main screen: the choices page loaded into the main
 * screen's WebView and how its WebViewClient routes links. It also covers how back interacts with
 * the page history, how downloads are handed to another app, and the about pages that open in the
 * guide module's DBWebviewActivity. Links and downloads are driven by calling
 * shouldOverrideUrlLoading and the download listener directly, then reading the activity the app
 * started.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tc.db.activity.DBWebviewActivity;
import com.tc.tt.activity.TTAboutUsActivity;
import com.tc.tt.activity.TTGuideDetailActivity;
import com.tc.tt.activity.TTMainActivity;
import com.tc.tt.activity.TTWebViewActivity;

import standin.server.StandInServer;

/** The web screens: the choices page in the main screen, the app's and the guide module's web screens. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensJobTest {

	/**
	 * The address the choices menu entry must load into the main screen's WebView.
	 */
	private static final String CHOICES = "https://service.travelguide.example/static/uploads/market/partners/promotion/pages/tongtian/Android.html";

	@Before
	public void fresh() {
		StandInServer.reset();
	}

	@Test
	public void choicesPageAndItsLinks() throws Exception {
		TTMainActivity main = JobSteps.main();
		MenuSteps.choose(main, "精选App");
		WebView web = (WebView) JobSteps.view(main, "tt_fragment_webview");
		assertEquals(CHOICES, shadowOf(web).getLastLoadedUrl());
		assertEquals("精选App", JobSteps.text(main, "tc_action_bar_title"));
		// a link to another site opens the app's web screen, which loads it
		WebViewClient client = shadowOf(web).getWebViewClient();
		// true means the app handles the link itself, starting its web screen instead of loading
		// the link in place.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.app-maker.example/"));
		Intent link = JobSteps.started(500);
		assertEquals(TTWebViewActivity.class.getName(), link.getComponent().getClassName());
		Activity page = JobSteps.open(link);
		assertEquals("http://www.app-maker.example/", shadowOf((WebView) JobSteps.view(page, "tc_simple_webview")).getLastLoadedUrl());
		JobSteps.view(page, "tc_action_bar_left_btn").performClick();
		assertTrue(page.isFinishing());
		// an app link opens the guide
		assertTrue(client.shouldOverrideUrlLoading(web, "app://guide/258"));
		assertEquals(258, JobSteps.started(500).getIntExtra(TTGuideDetailActivity.INTENT_GUIDE_ID, 0));
		// back steps back in the page first, then asks to leave
		shadowOf(web).setCanGoBack(true);
		main.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(web).setCanGoBack(false);
		// With no history left, back shows an alert dialog instead of leaving at once.
		main.onBackPressed();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void downloadsGoToAnotherAppAndAboutPagesOpenInTheGuideModulesScreen() throws Exception {
		TTMainActivity main = JobSteps.main();
		MenuSteps.choose(main, "精选App");
		WebView web = (WebView) JobSteps.view(main, "tt_fragment_webview");
		// a link on a page not loaded yet stays in the page
		shadowOf(web).pushEntryToHistory("about:blank");
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.app-maker.example/"));
		// a file to download is handed to another app
		shadowOf(web).getDownloadListener().onDownloadStart("http://www.app-maker.example/app.apk", "", "", "application/vnd.android.package-archive", 10);
		Intent view = JobSteps.started(500);
		// The download becomes an ACTION_VIEW intent on the same address, for another app to
		// handle.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.app-maker.example/app.apk", view.getDataString());
		// settings, about, the copyright page
		MenuSteps.choose(main, "设置");
		JobSteps.view(main, "tc_action_bar_right_btn").performClick();
		Activity about = JobSteps.open(JobSteps.started(500));
		assertEquals(TTAboutUsActivity.class, about.getClass());
		JobSteps.view(about, "tt_fragment_aboutus_copyright_html").performClick();
		Activity page = JobSteps.open(JobSteps.started(500));
		assertEquals(DBWebviewActivity.class, page.getClass());
		assertEquals("版权信息", JobSteps.text(page, "tc_action_bar_title"));
		assertEquals("http://www.app-maker.example/copyright.html",
				shadowOf((WebView) JobSteps.view(page, "dbl_webview")).getLastLoadedUrl());
		JobSteps.view(page, "tc_action_bar_left_btn").performClick();
		// The left action-bar button finishes the guide module's web screen, as it does the app's.
		assertTrue(page.isFinishing());
	}
}
