/*
 * Two Robolectric tests of how a guide is opened. The first downloads guide 258 through its detail
 * and opens it from there, then opens it again through DBStartActivity, checking which flag the
 * map receives and how back behaves in each case. The second starts DBCoverActivity for guide 259,
 * which prepare has left without files, and expects it to close with a toast and start nothing.
 */
package com.tc.db;

import static com.tc.tt.JobSteps.open;
import static com.tc.tt.JobSteps.started;
import static com.tc.tt.JobSteps.text;
import static com.tc.tt.JobSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.tc.Ui;
import com.tc.db.activity.DBCoverActivity;
import com.tc.db.activity.DBStartActivity;
import com.tc.db.main.DBMainActivity;
import com.tc.tt.activity.TTGuideDetailActivity;

/** A guide opened from the guide detail after its download, and from the module's own entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OpenGuideJobTest {

	@Test
	public void openFromDetailAndFromOwnEntry() {
		GuideSteps.prepare();
		TTGuideDetailActivity detail = GuideSteps.download(258);
		// The download has put the guide's map tiles under DB_ROOT.
		assertTrue(new File(DBData.DB_ROOT + "258/tiles/map_0_0_0@2x.jpg").exists());

		view(detail, "tt_guide_detail_download_area_leftbtn").performClick();
		DBCoverActivity cover = open(started(1000));
		// No cover from the app: the guide is loaded and handed over at once.
		assertTrue(cover.isFinishing());
		DBMainActivity main = open(started(1000));
		// The default here is true, so this passes only if the map received the extra set to
		// false.
		assertFalse(main.getIntent().getBooleanExtra("KEY_IS_A_DB_APP", true));
		assertEquals(258, DBData.getCurrentDB(main).id);
		Ui.run(1000);
		assertEquals("中轴线经典路线", text(main, "db_main_mid_head_title_area_title"));
		// The route's five stops and the four points of other types.
		assertEquals(9, GuideSteps.markers(main).size());
		// Each shows its picture (db_poi_<type> on a map that is not GIS).
		for (View marker : GuideSteps.markers(main)) {
			assertNotNull(view(marker, "db_poi_number").getBackground());
		}
		// From the app, back goes back to the detail.
		main.onBackPressed();
		assertTrue(main.isFinishing());

		// The guide module's own entry shows the cover, then the map; back asks first.
		DBStartActivity start = Robolectric.buildActivity(DBStartActivity.class).setup().get();
		assertTrue(start.isFinishing());
		DBCoverActivity ownCover = open(started(1000));
		// Unlike the app's path, the cover starts nothing at once; the 2.5 s run lets it move on
		// to the map.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		Ui.run(2500);
		DBMainActivity own = open(started(1000));
		// Here the default is false, so the extra must be present and true.
		assertTrue(own.getIntent().getBooleanExtra("KEY_IS_A_DB_APP", false));
		own.onBackPressed();
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认退出吗？", shadowOf(exit).getMessage().toString());
		assertFalse(own.isFinishing());
		// Showing the dialog does not finish the map; only the positive button does, once the
		// posted work has run.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.run(100);
		assertTrue(own.isFinishing());
	}

	@Test
	public void guideNotDownloadedStaysClosed() {
		GuideSteps.prepare();
		DBCoverActivity cover = Robolectric.buildActivity(DBCoverActivity.class,
				new Intent().putExtra("KEY_IS_NEED_COVER", false).putExtra("KEY_DB_ID", 259)).setup().get();
		// Guide 259 was never downloaded, so loading fails: the cover finishes, shows a toast and
		// starts nothing; getNextStartedActivity also consumes the queue, unlike the peek used
		// above.
		assertTrue(cover.isFinishing());
		assertEquals("景点数据读取失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
