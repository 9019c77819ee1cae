package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.tc.TCApplication;
import com.tc.Ui;
import com.tc.tt.activity.TTMainActivity;

import standin.server.StandInServer;

/** Feedback checks the email, the text and the network, then posts the report. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

	@Before
	public void setUp() {
		// Run before each test so that the received("feedback") checks see only this test's posts.
		StandInServer.reset();
	}

	@Test
	public void reportIsPosted() throws Exception {
		TTMainActivity main = JobSteps.main();
		MenuSteps.choose(main, "意见反馈");
		final EditText content = fill(main, "me@example.com", "离线地图很好用");
		JobSteps.view(main, "tc_action_bar_right_btn").performClick();
		// Waits up to 5000 ms for the content box to empty, the test's signal that the send has
		// finished, before the toast and the recorded post are read.
		assertTrue(Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return content.length() == 0;
			}
		}));
		assertEquals("反馈发送成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> got = StandInServer.received("feedback").get(0);
		assertEquals("me@example.com", got.get("email"));
		assertEquals("TONGTIAN", got.get("appname"));
		// The issue field carries both the app name and the typed text in one labelled body, so
		// each is checked by containment, with the whole issue as the failure message.
		assertTrue(got.get("issue"), got.get("issue").contains("App名称：" + TCApplication.appName));
		assertTrue(got.get("issue"), got.get("issue").contains("反馈内容：离线地图很好用"));
		// then the menu opens, as after the menu button
		assertTrue(JobSteps.view(main, "tt_activity_main_leftview_menu_listview").isShown());
	}

	@Test
	public void badEmailEmptyTextNoNetworkAndNoAnswerSendNothing() throws Exception {
		TTMainActivity main = JobSteps.main();
		MenuSteps.choose(main, "意见反馈");
		send(main, "me@example", "离线地图很好用");
		assertEquals("邮件地址不正确,请检查", ShadowToast.getTextOfLatestToast());
		// Three spaces bring the empty-content toast, so whitespace-only text counts as empty; an
		// empty email is let through, as the later sends show.
		send(main, "", "   ");
		assertEquals("内容为空\n您是不是忘了输入内容？", ShadowToast.getTextOfLatestToast());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so that it can be restored before the offline-server step.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		send(main, "", "离线地图很好用");
		assertEquals("没有检测到网络，请检查连接是否可用", ShadowToast.getTextOfLatestToast());
		// None of the three refused sends reached the server.
		assertTrue(StandInServer.received("feedback").isEmpty());

		// a network that does not answer: the text stays for another try
		shadowOf(cm).setActiveNetworkInfo(net);
		// With the network back but the server offline, the send goes out and gets no answer; the
		// failure toast can come late, hence the longer 10000 ms wait.
		StandInServer.setOffline(true);
		send(main, "", "离线地图很好用");
		assertTrue(Ui.until(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "反馈发送失败".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// Unlike the success path, a failed send leaves the typed content in place for another
		// try.
		assertEquals("离线地图很好用", JobSteps.text(main, "tt_fragment_feedback_content"));
	}

	private static void send(TTMainActivity main, String email, String text) {
		fill(main, email, text);
		JobSteps.view(main, "tc_action_bar_right_btn").performClick();
		// Lets 500 ms of the app's queued work run after the click, so that the caller can read
		// the resulting toast.
		Ui.run(500);
	}

	/**
	 * Sets both boxes and returns the content box, which reportIsPosted watches for clearing.
	 */
	private static EditText fill(TTMainActivity main, String email, String text) {
		((EditText) JobSteps.view(main, "tt_fragment_feedback_email")).setText(email);
		EditText content = (EditText) JobSteps.view(main, "tt_fragment_feedback_content");
		content.setText(text);
		return content;
	}
}
