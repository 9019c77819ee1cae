/*
 * Exercises the settings page of the main screen against StandInServer: binding a Sina account,
 * switching reply notices off and on, logging out, the about pages, and the refused, interrupted
 * and offline cases. The bind helper taps the bind bar, runs the bind activity until it finishes,
 * and hands its result back to the main screen. It then takes the user name from the last login
 * the server recorded. Notice state is checked in four places: the toggle, the SETTING_INFO
 * preference read by noticePref, the requests recorded under "notices", and
 * TTActivity.pushStarted.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.tc.TCApplication;
import com.tc.Ui;
import com.tc.db.activity.DBBindActivity;
import com.tc.db.activity.DBWebviewActivity;
import com.tc.tt.activity.TTAboutUsActivity;
import com.tc.tt.activity.TTMainActivity;
import com.tc.view.TCToggleButton;

import standin.server.StandInServer;

/** Settings bind and log out Sina, switch reply notices (server and push); the about pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	@Before
	public void setUp() {
		StandInServer.reset();
	}

	@Test
	public void bindSwitchNoticesLogOutAndAbout() throws Exception {
		final TTMainActivity main = JobSteps.main();
		MenuSteps.choose(main, "设置");
		final TCToggleButton notice = (TCToggleButton) JobSteps.view(main, "tt_fragment_setting_notice_comment");
		// Before any bind the notice toggle is disabled and the bind disclosure view is shown.
		assertFalse(notice.isEnabled());
		assertTrue(JobSteps.view(main, "tt_fragment_setting_bind_disclosure").isShown());

		final String name = bind(main);
		// The bar first shows only the service label and gains the account name later, so the text
		// is awaited before the exact comparison.
		assertTrue(Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !bar(main).equals("新浪微博");
			}
		}));
		assertEquals("新浪微博|" + name, bar(main));
		assertTrue(notice.isEnabled());
		assertTrue(notice.isChecked());

		notice.performClick();
		// Switching off must both reach the server and stop push; neither order is assumed, so
		// both are checked in one condition.
		assertTrue(Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !StandInServer.received("notices").isEmpty() && !TTActivity.pushStarted;
			}
		}));
		Map<String, String> off = StandInServer.received("notices").get(0);
		assertEquals("0", off.get("status"));
		// The request carries the app's current token, so the server sees the session the bind
		// created.
		assertEquals(app().getTCToken(), off.get("oauthToken"));
		assertFalse(notice.isChecked());
		// noticePref defaults to true, so false here proves the preference was written, not merely
		// missing.
		assertFalse(noticePref());
		notice.performClick();
		assertTrue(Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StandInServer.received("notices").size() == 2 && TTActivity.pushStarted;
			}
		}));
		assertEquals("1", StandInServer.received("notices").get(1).get("status"));
		assertTrue(noticePref());

		// While an account is bound, tapping the bind bar logs out instead of opening the bind
		// screen.
		JobSteps.view(main, "tt_fragment_setting_bind_sina_bar").performClick();
		assertFalse(app().getTCSinaWeibo().isAuthorised());
		assertNull(app().getTCToken());
		assertEquals("新浪微博", bar(main));
		assertFalse(notice.isEnabled());

		JobSteps.view(main, "tc_action_bar_right_btn").performClick();
		TTAboutUsActivity about = JobSteps.open(JobSteps.started(1000));
		assertEquals(TCApplication.appName, JobSteps.text(about, "tt_fragment_aboutus_app_name"));
		assertEquals("版本 1.0", JobSteps.text(about, "tt_fragment_aboutus_app_version"));
		JobSteps.view(about, "tt_fragment_aboutus_private_html").performClick();
		Intent page = shadowOf(about).getNextStartedActivity();
		assertEquals(DBWebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.app-maker.example/privatepolicy.html", page.getStringExtra("WEBVIEW_URL"));
		assertEquals("隐私信息", JobSteps.text(JobSteps.open(page), "tc_action_bar_title"));
	}

	@Test
	public void aSecondAccountShowsItsOwnNameAndARefusedSwitchIsUndone() throws Exception {
		TTMainActivity main = JobSteps.main();
		MenuSteps.choose(main, "设置");
		String first = bind(main);
		Ui.run(1000);
		// This tap logs the first account out, so the next bind starts from an unbound bar and
		// must show the new name.
		JobSteps.view(main, "tt_fragment_setting_bind_sina_bar").performClick();
		String second = bind(main);
		Ui.run(1000);
		assertFalse(first.equals(second));
		assertEquals("新浪微博|" + second, bar(main));

		// the comment server no longer knows the session: the switch goes back
		app().setTCToken("revoked-token");
		TCToggleButton notice = (TCToggleButton) JobSteps.view(main, "tt_fragment_setting_notice_comment");
		notice.performClick();
		Ui.run(1500);
		// With the revoked token the toggle and the preference both stay on and nothing is
		// recorded under notices.
		assertTrue(notice.isChecked());
		assertTrue(noticePref());
		assertTrue(StandInServer.received("notices").isEmpty());
	}

	@Test
	public void leavingSettingsBeforeTheSwitchIsAnswered() throws Exception {
		TTMainActivity main = JobSteps.main();
		MenuSteps.choose(main, "设置");
		bind(main);
		Ui.run(1000);
		// notices off, then at once the drafts (the 7th menu row) before the server answers
		JobSteps.view(main, "tt_fragment_setting_notice_comment").performClick();
		JobSteps.view(main, "tc_action_bar_left_btn").performClick();
		ListView menu = (ListView) JobSteps.view(main, "tt_activity_main_leftview_menu_listview");
		// Row 6 is passed as both position and id; the click leaves settings while the switch
		// request is still unanswered.
		menu.performItemClick(menu.getChildAt(6), 6, 6);
		// The request must still reach the server even though the settings page was left before
		// the answer.
		JobSteps.received("notices", 1);
		Ui.run(2000);
		assertEquals("草稿箱", JobSteps.text(main, "tc_action_bar_title"));
		// The preference is written off even though the settings page was gone when the answer
		// arrived.
		assertFalse(noticePref());
	}

	@Test
	public void offlineTheBoundAccountShowsWithoutItsName() throws Exception {
		// The account is bound before the main screen starts, and the server goes offline only
		// afterwards, so settings open with a bound account whose name cannot be fetched.
		JobSteps.bind();
		TTMainActivity main = JobSteps.main();
		StandInServer.setOffline(true);
		MenuSteps.choose(main, "设置");
		Ui.run(2000);
		// Offline, the bar shows only the service label, yet the toggle is enabled because an
		// account is bound.
		assertEquals("新浪微博", bar(main));
		assertTrue(JobSteps.view(main, "tt_fragment_setting_notice_comment").isEnabled());
	}

	/** Taps the bind bar and goes through the bind screen it opens; gives the bound user's name. */
	private static String bind(TTMainActivity main) throws Exception {
		JobSteps.view(main, "tt_fragment_setting_bind_sina_bar").performClick();
		// The bind screen is started for a result, so its intent is taken from the for-result
		// queue rather than getNextStartedActivity.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DBBindActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("SINA", intent.getStringExtra("BIND_TYPE"));
		final Activity bind = JobSteps.open(intent);
		assertTrue(Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bind.isFinishing();
			}
		}));
		// Passing the bind activity's result code and intent back to the main screen is what lets
		// its bar update.
		shadowOf(main).receiveResult(intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		List<Map<String, String>> logins = StandInServer.received("logins");
		// The name is "用户" plus the uid of the newest login; for example uid 12 gives "用户12". The
		// last entry is taken because an earlier bind in the same test also logged in.
		return "用户" + logins.get(logins.size() - 1).get("uid");
	}

	private static String bar(TTMainActivity main) {
		// The bar's texts joined by "|", for example "新浪微博|用户12" when the name is known and "新浪微博"
		// alone otherwise.
		return JobSteps.texts(JobSteps.view(main, "tt_fragment_setting_bind_sina_bar"), "|");
	}

	private static boolean noticePref() {
		// Mode 0 is MODE_PRIVATE; the default of true means a missing key reads as notices on.
		return app().getSharedPreferences("SETTING_INFO", 0).getBoolean("SETTING_INFO_NOTICE_RECEIVABLE", true);
	}

	private static TCApplication app() {
		return (TCApplication) RuntimeEnvironment.getApplication();
	}
}
