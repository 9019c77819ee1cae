/*
 * Opens the intro on its second page and presses its button, checking each outcome. With the share
 * box ticked and Sina not authorised, the intro starts the bind screen for a result and posts to
 * Sina once that returns RESULT_OK. When Sina is already authorised, it posts at once. When the
 * box is unticked, or the bind is cancelled, nothing is posted. Every path ends with the main
 * screen started and the intro finishing, which assertMainNext checks, and posts are read from the
 * server's "posts" records.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.tc.TCApplication;
import com.tc.TCStatusListener;
import com.tc.Ui;
import com.tc.db.activity.DBBindActivity;
import com.tc.tt.activity.R;
import com.tc.tt.activity.TTIntroActivity;
import com.tc.tt.activity.TTMainActivity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import standin.server.StandInServer;

/** The intro's second page shares the app to Sina (binding first) or goes on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class IntroJobTest {

	private TCApplication app;
	private TTIntroActivity intro;

	@Before
	public void openIntro() {
		// openIntro is also called mid-test for a fresh intro; the reset there lets post() expect
		// exactly one post again.
		StandInServer.reset();
		app = (TCApplication) RuntimeEnvironment.getApplication();
		// Built from an explicit Intent and moved to page index 1, the second page, which holds
		// the share checkbox and button.
		intro = Robolectric.buildActivity(TTIntroActivity.class, new Intent(app, TTIntroActivity.class)).setup().get();
		((ViewPager) intro.findViewById(R.id.tt_activity_intro_viewpager)).setCurrentItem(1);
	}

	@Test
	public void tickedShareBindsSinaPostsWithPictureAndGoesOn() throws Exception {
		intro.findViewById(R.id.tt_activity_intro_page2_button).performClick();
		// The share button starts the bind screen for a result, so the intro learns whether the
		// bind succeeded.
		ShadowActivity.IntentForResult bind = shadowOf(intro).getNextStartedActivityForResult();
		assertEquals(DBBindActivity.class.getName(), bind.intent.getComponent().getClassName());
		assertEquals("SINA", bind.intent.getStringExtra("BIND_TYPE"));
		// Robolectric does not run started activities, so the bind screen is built from the same
		// Intent and awaited until it finishes by itself.
		final Activity bindScreen = Robolectric.buildActivity(DBBindActivity.class, bind.intent).setup().get();
		assertTrue(Ui.until(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bindScreen.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(bindScreen).getResultCode());
		// Hands the bind result back to the intro by hand; this is what sets off the post.
		shadowOf(intro).receiveResult(bind.intent, Activity.RESULT_OK, null);

		Map<String, String> post = post();
		assertTrue(post.get("status").contains("#景点通#"));
		assertEquals(app.getTCSinaWeibo().access_token, post.get("access_token"));
		// The picture is sent as a file and the server records its size, so the expected text is
		// built from the asset stream's available byte count.
		int picture = intro.getAssets().open("screenshot2.2.jpg").available();
		assertEquals("(file, " + picture + " bytes)", post.get("pic"));
		assertMainNext();
	}

	@Test
	public void untickedGoesOnWithoutSharingAuthorisedSharesAtOnceCancelledBindSharesNothing() throws Exception {
		// unticked: straight on
		intro.findViewById(R.id.tt_activity_intro_page2_checkbox).performClick();
		// The checkbox starts ticked, as the first test shows, so the single click before this
		// unticks it.
		intro.findViewById(R.id.tt_activity_intro_page2_button).performClick();
		assertMainNext();
		assertTrue(StandInServer.received("posts").isEmpty());

		// ticked again and Sina already authorised: shares without binding, then goes on
		openIntro();
		// doSSO against the server authorises Sina without the bind screen; the 300 ms run lets
		// its answer arrive.
		app.getTCSinaWeibo().doSSO(intro, new TCStatusListener() {
			@Override
			public void onTCStatus(boolean isSucceed, Object obj) {
			}
		});
		Ui.run(300);
		intro.findViewById(R.id.tt_activity_intro_page2_button).performClick();
		assertTrue(post().get("status").contains("#景点通#"));
		assertMainNext(); // (not the bind screen)

		// a bind the user backs out of: nothing shared, on to the main screen
		app.getTCSinaWeibo().logOut(app);
		// After the logout, the next press must start the bind screen again, and the reset empties
		// the posts recorded so far.
		StandInServer.reset();
		openIntro();
		intro.findViewById(R.id.tt_activity_intro_page2_button).performClick();
		// Returning RESULT_CANCELED is how a user backing out of the bind looks to the intro.
		shadowOf(intro).receiveResult(shadowOf(intro).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		Ui.run(1000);
		assertTrue(StandInServer.received("posts").isEmpty());
		assertMainNext();
	}

	private static Map<String, String> post() {
		// Waits for at least one post, then requires exactly one, so a duplicate share fails the
		// test.
		List<Map<String, String>> posts = JobSteps.received("posts", 1);
		assertEquals(1, posts.size());
		return posts.get(0);
	}

	private void assertMainNext() {
		// Read from the application's shadow, since the intro starts the main screen. A null
		// result is turned into a class-name mismatch instead of a NullPointerException.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(TTMainActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}
}
