/*
 * Tests sharing a photo from the guide map to Sina through DBSendWeiboActivity, with StandInServer
 * recording what is posted. photoToShare opens the guide, answers its camera request with a
 * prepared picture and follows the share screen that results. The first test then adds a friend
 * mention and a GPS fix and checks every posted field. The second removes the picture and the
 * position and checks that neither is sent. Each test starts from a reset server, so received sees
 * only its own post.
 */
package com.tc.db;

import static com.tc.db.DBJobs.app;
import static com.tc.db.DBJobs.choose;
import static com.tc.db.DBJobs.click;
import static com.tc.tt.JobSteps.open;
import static com.tc.tt.JobSteps.started;
import static com.tc.tt.JobSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.tc.db.activity.DBSendWeiboActivity;
import com.tc.db.main.DBMainActivity;
import com.tc.tt.JobSteps;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** A photo taken on the guide's map goes to Sina with a friend named and the position. */
@RunWith(RobolectricTestRunner.class)
public class SendWeiboJobTest {

	@Before
	public void setUp() {
		StandInServer.reset();
	}

	@Test
	public void photoFromTheMapPostedWithFriendAndLocation() throws Exception {
		DBJobs.seededUser(false);
		final DBSendWeiboActivity send = photoToShare();
		assertEquals(app().getString(R.string.db_main_camera_share_format, "故宫博物院"),
				((EditText) view(send, "db_activity_send_weibo_content")).getText().toString());
		assertEquals(View.VISIBLE, view(send, "db_activity_send_weibo_pic").getVisibility());

		click(send, "db_activity_send_weibo_at");
		DBJobs.atFriend(send, 1);
		// The mention is appended to the prefilled text with a trailing space; the posted status
		// is compared trimmed on both sides.
		String text = app().getString(R.string.db_main_camera_share_format, "故宫博物院") + "@摄影师Mia ";
		assertEquals(text, ((EditText) view(send, "db_activity_send_weibo_content")).getText().toString());

		click(send, "db_activity_send_weibo_location");
		DBJobs.gps(39.9155, 116.3975);
		// A GPS fix delivered after the tap marks the location button as selected.
		assertTrue(view(send, "db_activity_send_weibo_location").isSelected());

		click(send, "tc_action_bar_right_btn");
		Map<String, String> post = JobSteps.received("posts", 1).get(0);
		assertEquals(text.trim(), post.get("status").trim());
		assertEquals("demo-sina-token", post.get("access_token"));
		// pic is expected to be recorded with a (file prefix, showing that a picture went with the
		// post.
		assertTrue(post.get("pic").startsWith("(file"));
		// Both coordinates must match the fix to within 1e-4 degrees.
		assertEquals(39.9155, Double.parseDouble(post.get("lat")), 1e-4);
		assertEquals(116.3975, Double.parseDouble(post.get("long")), 1e-4);
		// The screen closes on its own after a successful post; waitFor allows up to 5 s for that.
		DBJobs.waitFor(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return send.isFinishing();
			}
		});
	}

	@Test
	public void droppedPictureAndPositionLeaveATextPost() throws Exception {
		DBJobs.seededUser(false);
		DBSendWeiboActivity send = photoToShare();
		// Tapping the picture asks first; the positive answer drops it and hides the preview.
		click(send, "db_activity_send_weibo_pic");
		DBJobs.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.GONE, view(send, "db_activity_send_weibo_pic").getVisibility());
		click(send, "db_activity_send_weibo_location");
		DBJobs.gps(39.9155, 116.3975);
		// A second tap on a set location asks to remove it; confirming clears the selection, so
		// the post carries no position.
		click(send, "db_activity_send_weibo_location");
		DBJobs.answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(view(send, "db_activity_send_weibo_location").isSelected());

		click(send, "tc_action_bar_right_btn");
		Map<String, String> post = JobSteps.received("posts", 1).get(0);
		assertEquals(app().getString(R.string.db_main_camera_share_format, "故宫博物院"), post.get("status"));
		assertNull(post.get("pic"));
		assertNull(post.get("lat"));
	}

	/** A photo taken on the guide's map, saved and handed to the Sina screen. */
	private static DBSendWeiboActivity photoToShare() throws Exception {
		DBMainActivity main = DBJobs.openGuide();
		click(main, "db_main_camera");
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture is moved to the path the camera intent asked for in EXTRA_OUTPUT, where the
		// map screen finds the photo once RESULT_OK arrives.
		DBJobs.picture("shot.jpg").renameTo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		choose(1);
		return open(started(1000));
	}
}
