/*
 * Exercises the main screen through its left menu. The first test starts as the first main-screen
 * visit with a comment token, dismisses the first-run tip, waits for one unread reply to be
 * stored, then picks rows by position and checks which fragment fills the middle container. It
 * ends with the exit dialog stopping the download service. The second test is a later run with no
 * tip: back steps back in the web page before the exit dialog appears, and cancelling keeps the
 * app running. menuRow opens the menu through the middle fragment's left button, so it comes
 * before click for each choice.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.tc.TCApplication;
import com.tc.Ui;
import com.tc.tt.activity.R;
import com.tc.tt.activity.TTMainActivity;
import com.tc.tt.activity.TTMenuSearchActivity;
import com.tc.tt.download.TTDownloadService;
import com.tc.tt.fragment.TTDraftFragment;
import com.tc.tt.fragment.TTFeedbackFragment;
import com.tc.tt.fragment.TTInfoCenterFragment;
import com.tc.tt.fragment.TTMainFragment;
import com.tc.tt.fragment.TTMainMyAreaFragment;
import com.tc.tt.fragment.TTSettingFragment;
import com.tc.tt.fragment.TTWebviewFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import standin.server.StandInServer;

/** The main screen's first-run tip, the left menu switching the middle screen, the replies check, the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJobTest {

	/**
	 * Set by each test and read by the helpers.
	 */
	private TTMainActivity main;

	@Test
	public void leftMenuSwitchesTheMiddleScreenToEachItem() throws Exception {
		StandInServer.reset();
		// signed in to the comment server as a user who has a reply to his comment
		((TCApplication) RuntimeEnvironment.getApplication()).setTCToken("demo-tc-token");
		// the intro was shown: the main screen is seen for the first time
		main = JobSteps.main(true);

		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue("first-run tip", tip.isShowing());
		((android.view.ViewGroup) tip.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// Clicking the tip's content view dismisses it and stores IsFirstRun as false, so later
		// runs skip it.
		assertFalse(tip.isShowing());
		assertFalse(main.getSharedPreferences("SETTING_INFO", 0).getBoolean("IsFirstRun", true));

		assertTrue("new replies counted", Ui.until(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getSharedPreferences("TT_INFO_CENTER_PREFERENCE_KEY", 0).getInt("TT_INFO_CENTER_PREFERENCE_UNREAD_COUNT", 0) == 1;
			}
		}));
		Ui.run(300);
		// A short run lets the middle screen's message tip appear after the count is stored.
		assertTrue(mid().getView().findViewById(R.id.tc_action_bar_left_msg_tip).isShown());

		assertEquals(TTMainFragment.class, mid().getClass());
		// Row 5 is the info center row; its counter shows the stored count.
		TextView unread = (TextView) menuRow(5).findViewById(R.id.tt_activity_main_leftview_menuitem_counter);
		assertEquals("1", unread.getText().toString());
		assertEquals(android.view.View.VISIBLE, unread.getVisibility());
		// click alone is enough here, since menuRow(5) left the menu open.
		click(3);
		assertEquals(TTMainMyAreaFragment.class, mid().getClass());
		choose(5, TTInfoCenterFragment.class);
		// its own check answers (and tells the menu screens) before the next screen replaces them
		Ui.run(1000);
		choose(6, TTDraftFragment.class);
		choose(8, TTWebviewFragment.class);
		// The shadow records the last URL the WebView was asked to load.
		assertEquals("https://service.travelguide.example/static/uploads/market/partners/promotion/pages/tongtian/Android.html",
				shadowOf((android.webkit.WebView) mid().getView().findViewById(R.id.tt_fragment_webview)).getLastLoadedUrl());
		choose(10, TTSettingFragment.class);
		choose(11, TTFeedbackFragment.class);
		choose(2, TTMainFragment.class);
		// Row 0 starts a separate search activity instead of a fragment, so only the started
		// Intent is checked.
		menuRow(0);
		click(0);
		assertEquals(TTMenuSearchActivity.class.getName(), JobSteps.started(1000).getComponent().getClassName());

		// back: the exit dialog stops the download service
		main.onBackPressed();
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.tc_exit_dialog_msg), shadowOf(exit).getMessage());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.run(200);
		// The stop is seen through the application shadow's queue of stopped services.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(TTDownloadService.class.getName(), stopped.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void laterRunHasNoTipBackStepsBackInTheWebPageAndCancelKeepsTheApp() throws Exception {
		main = JobSteps.main();
		assertEquals(null, ShadowDialog.getLatestDialog());
		choose(8, TTWebviewFragment.class);
		android.webkit.WebView page = (android.webkit.WebView) mid().getView().findViewById(R.id.tt_fragment_webview);
		// With history reported, back calls goBack instead of showing the exit dialog.
		shadowOf(page).setCanGoBack(true);
		main.onBackPressed();
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertEquals(null, ShadowDialog.getLatestDialog());
		shadowOf(page).setCanGoBack(false);
		main.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Ui.run(1);
		// The negative button cancels: no service is stopped and the main screen does not finish.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		assertFalse(main.isFinishing());
	}

	private Fragment mid() {
		// The middle screen is whichever fragment sits in the container the menu choices replace.
		return main.getSupportFragmentManager().findFragmentById(R.id.tc_slide_fragment_above_container);
	}

	/** Opens the menu with the middle screen's left button and returns its row at position. */
	private android.view.View menuRow(int position) {
		// Running the UI loop before and after the button press lets pending fragment work and the
		// menu's opening settle.
		Ui.run(1);
		mid().getView().findViewById(R.id.tc_action_bar_left_btn).performClick();
		Ui.run(1);
		ListView list = (ListView) main.findViewById(R.id.tt_activity_main_leftview_menu_listview);
		// A null convertView makes the adapter build a fresh row, so its texts reflect the current
		// data.
		return list.getAdapter().getView(position, null, list);
	}

	private void click(int position) {
		ListView list = (ListView) main.findViewById(R.id.tt_activity_main_leftview_menu_listview);
		// The position is passed both as the position and as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Ui.run(1);
	}

	private void choose(int position, Class<?> screen) {
		menuRow(position);
		click(position);
		assertEquals(screen, mid().getClass());
	}
}
