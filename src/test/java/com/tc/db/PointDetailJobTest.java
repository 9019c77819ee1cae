/*
 * Downloads guide 258, adds a second audio track to one point by editing its content.xml before
 * the guide is opened, then walks a point detail screen. It covers the info of the point behind
 * marker 1, playing and rewinding its track through DBService, moving to the previous point and
 * between its tracks, and opening its comments and coming back. Player timing comes from the WAV
 * lengths GuideSteps registered, and it advances only as idle moves the main looper's clock.
 */
package com.tc.db;

import static com.tc.tt.JobSteps.open;
import static com.tc.tt.JobSteps.started;
import static com.tc.tt.JobSteps.text;
import static com.tc.tt.JobSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tc.TCUtil;
import com.tc.Ui;
import com.tc.db.activity.DBPOIActivity;
import com.tc.db.comment.DBCommentListActivity;
import com.tc.db.main.DBMainActivity;
import com.tc.tt.activity.TTGuideDetailActivity;

/** A point's detail from its map popup, with the audio guide (DBService). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PointDetailJobTest {

	@Test
	public void detailAudioTracksAndOtherPoints() throws Exception {
		GuideSteps.prepare();
		TTGuideDetailActivity detail = GuideSteps.download(258);
		// 午门 with a second track (a package with two audios for one point).
		String content = DBData.DB_ROOT + "258/content.xml";
		// String.replace edits every point whose last audio ends exactly with this text, newline
		// and indentation included; if nothing matches, the file is written back unchanged and the
		// two-track assertion below fails.
		String xml = TCUtil.file2String(content).replace("<audiourl>audio/a1.wav</audiourl></audio>\n    </point>",
				"<audiourl>audio/a1.wav</audiourl></audio>\n      <audio name=\"午门历史\"><audiodesc>午门的历史</audiodesc>"
						+ "<audiourl>audio/a2.wav</audiourl></audio>\n    </point>");
		// The edit is written before GuideSteps.open, so the guide is loaded from the changed
		// file.
		FileOutputStream out = new FileOutputStream(content);
		out.write(xml.getBytes("UTF-8"));
		out.close();
		DBMainActivity main = GuideSteps.open(detail);
		for (View m : GuideSteps.markers(main)) {
			// Taps every shown marker whose number reads 1 once trimmed, which opens its popup.
			if (((TextView) view(m, "db_poi_number")).getText().toString().trim().equals("1")) {
				m.performClick();
			}
		}
		view(main, "db_popview_more").performClick();
		DBPOIActivity poi = open(started(1000));
		Ui.run(500);
		assertEquals("太和殿", text(poi, "db_activity_poi_info_name"));
		assertEquals("356", text(poi, "db_activity_poi_sign_txt"));
		assertEquals("太和殿讲解", text(poi, "db_site_audio_story_name"));
		assertEquals("1段语音", text(poi, "db_activity_poi_audio_txt"));
		assertEquals("00:01", text(poi, "db_site_audio_remain_time"));

		// Play, back 30 s to the start, stop.
		view(poi, "db_site_audio_play").performClick();
		idle(0);
		assertEquals(R.drawable.db_site_audio_pause, image(poi, "db_site_audio_play"));
		assertEquals("00:01", text(poi, "db_activity_poi_audio_txt"));
		// 300 ms into the track, the service reports progress above zero.
		idle(300);
		assertTrue(GuideSteps.audio.getPlayedPercent() > 0);
		view(poi, "db_site_audio_back30s").performClick();
		idle(0);
		// Rewinding 30 s from about 300 ms puts playback back at the start, so the percentage
		// reads 0.
		assertEquals(0, GuideSteps.audio.getPlayedPercent());
		view(poi, "db_site_audio_play").performClick();
		// Play toggles: tapped again it stops and shows the play icon without any idling.
		assertEquals(R.drawable.db_site_audio_play, image(poi, "db_site_audio_play"));

		// The point before: 午门, two tracks; the next track plays, then the one before again.
		view(poi, "db_activity_poi_head_pre").performClick();
		assertEquals("午门", text(poi, "db_activity_poi_info_name"));
		assertEquals("2段语音", text(poi, "db_activity_poi_audio_txt"));
		view(poi, "db_site_audio_next").performClick();
		idle(0);
		assertEquals("午门历史", text(poi, "db_site_audio_story_name"));
		assertEquals(R.drawable.db_site_audio_pause, image(poi, "db_site_audio_play"));
		view(poi, "db_site_audio_pre").performClick();
		idle(0);
		assertEquals("午门讲解", text(poi, "db_site_audio_story_name"));
		// The track plays to its end (half a second).
		idle(600);
		// Idling past the track's length lets its completion reach the screen, which restores the
		// play icon.
		assertEquals(R.drawable.db_site_audio_play, image(poi, "db_site_audio_play"));

		// Comments are those of the point shown.
		view(poi, "db_activity_poi_comment").performClick();
		Intent comments = shadowOf(poi).getNextStartedActivity();
		assertEquals(DBCommentListActivity.class.getName(), comments.getComponent().getClassName());
		// Comments are keyed by the point id, which is 25801 for the point reached with head_pre.
		assertEquals(25801, comments.getIntExtra("intent_poi_id", 0));
		assertEquals("午门", comments.getStringExtra("COMMENT_TITLE"));
		// head_next goes back to the point that was shown first.
		view(poi, "db_activity_poi_head_next").performClick();
		assertEquals("太和殿", text(poi, "db_activity_poi_info_name"));
	}

	/** Lets the player and the screen run for millis of the looper's time. */
	private static void idle(long millis) {
		// The paused main looper runs the tasks due within millis and advances its clock by that
		// much; idle(0) only runs what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static int image(Activity activity, String idName) {
		// Returns the resource id the ImageView's drawable was created from, compared with
		// R.drawable ids to tell play from pause.
		return shadowOf(((ImageView) view(activity, idName)).getDrawable()).getCreatedFromResId();
	}
}
