package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.tc.TCApplication;
import com.tc.Ui;
import com.tc.tt.activity.TTCoverActivity;
import com.tc.tt.activity.TTGuideAreaActivity;
import com.tc.tt.activity.TTWebViewActivity;

import standin.server.StandInServer;

/**
 * The app binds to push at its start (device token and tags to the server); a push message
 * shows a notification that opens a web page, an area or the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

	@Before
	public void setUp() {
		// what earlier tests left running ends first: a comment they sent shows its own
		// notifications, numbered by the second as a push message's are
		JobSteps.fresh();
		StandInServer.reset();
		TTActivity.pushStarted = false; // a new process
	}

	@Test
	public void bindRegistersTokenAndTagThenAMessageOpensItsArea() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		((TCApplication) app).setTCToken("demo-tc-token");
		JobSteps.main();
		assertTrue(Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !StandInServer.received("devices").isEmpty() && !tagsSet(app).isEmpty();
			}
		}));
		String token = app.getSharedPreferences("TC_OAUTH_TOKEN", 0).getString("device_token", null);
		assertTrue(token, token.matches("[0-9]+-[0-9]+"));
		Map<String, String> device = StandInServer.received("devices").get(0);
		assertEquals(token, device.get("devicetoken"));
		assertEquals("Android", device.get("os"));
		assertEquals("demo-tc-token", device.get("oauthToken"));
		assertEquals(1, tagsSet(app).size());
		assertTrue(tagsSet(app).get(0).startsWith("android_"));

		Notification n = push(app, "{\"description\":\"西湖新版导览上线\"}", "{\"tc_link\":\"app://guidelist/area/2\"}");
		assertEquals(app.getString(com.tc.tt.activity.R.string.tt_name) + "推送", shadowOf(n).getContentTitle());
		assertEquals("西湖新版导览上线", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(TTGuideAreaActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("TTGUIDEGRID_INTENT_AREA_ID", 0));
		assertEquals("浙江", open.getStringExtra("TTGUIDEGRID_INTENT_AREA_NAME"));
	}

	@Test
	public void linksOpenThePageOrTheAppAndNoticesOffShowsNothing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent web = shadowOf(push(app, "{\"url\":\"https://www.guides.example/news.html\",\"description\":\"新闻\"}", null)
				.contentIntent).getSavedIntent();
		assertEquals(TTWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://www.guides.example/news.html", web.getStringExtra(TTWebViewActivity.URL_NAME));
		// mostly in the same second: its notification takes the first one's place, with its own page
		Notification other = push(app, "{\"url\":\"https://www.guides.example/other.html\"}", null);
		assertEquals("https://www.guides.example/other.html",
				shadowOf(other.contentIntent).getSavedIntent().getStringExtra(TTWebViewActivity.URL_NAME));

		nextSecond();
		Notification plain = push(app, "今晚有流星雨", null);
		assertEquals("今晚有流星雨", shadowOf(plain).getContentText());
		assertEquals(TTCoverActivity.class.getName(),
				shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());
		nextSecond();
		Intent view = shadowOf(push(app, "{\"open_type\":1,\"url\":\"https://www.guides.example/a.html\"}", null)
				.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.guides.example/a.html", view.getDataString());

		int shown = notifications(app).getAllNotifications().size();
		app.getSharedPreferences("SETTING_INFO", 0).edit().putBoolean("SETTING_INFO_NOTICE_RECEIVABLE", false).commit();
		assertNull(push(app, "不该显示", null));
		assertEquals(shown, notifications(app).getAllNotifications().size());
	}

	/** A push message as the push service delivers it to the running app; gives the notification it shows. */
	private static Notification push(Application app, String message, String custom) {
		List<Notification> before = notifications(app).getAllNotifications();
		app.sendBroadcast(new Intent(PushManager.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushManager.EXTRA_MESSAGE, message).putExtra(PushManager.EXTRA_CUSTOM_CONTENT, custom));
		shadowOf(Looper.getMainLooper()).idle(); // the receiver runs on the main thread
		for (Notification n : notifications(app).getAllNotifications()) {
			if (!before.contains(n)) {
				return n;
			}
		}
		return null;
	}

	/**
	 * Waits for the next second of real time: the app numbers its notifications by the second of
	 * System.currentTimeMillis(), which Robolectric leaves real for the app's own classes.
	 */
	private static void nextSecond() {
		final long second = System.currentTimeMillis() / 1000;
		Ui.until(1100, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() / 1000 > second;
			}
		});
	}

	static org.robolectric.shadows.ShadowNotificationManager notifications(Application app) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The tags the app set in the push service, from the service's answers. */
	private static List<String> tagsSet(Application app) {
		List<String> tags = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (PushManager.METHOD_SET_TAGS.equals(i.getStringExtra(PushManager.EXTRA_METHOD))) {
				tags.addAll(i.getStringArrayListExtra(PushManager.EXTRA_SUCCESS_TAGS));
			}
		}
		return tags;
	}
}
