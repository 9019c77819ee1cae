/*
 * Walks the album flow through the app's own screens, from the guide page's pager to
 * TTAlbumActivity, whose ViewPager shows one picture per page. It then checks against the database
 * which pages get built. The loaded helper polls the pager until the page at a given position
 * holds a drawable with a positive width.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.tc.Ui;
import com.tc.tt.activity.TTAlbumActivity;

/** The guide's album, full screen, one picture a page. */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobTest {

	@Test
	public void albumFromTheGuidePage() throws Exception {
		Activity main = JobSteps.main();
		MapSteps.link(main, "app://guide/258");
		Activity detail = JobSteps.open(JobSteps.started(500));
		// the guide page's pager: its book first, then the album; a tap on a picture opens the album
		ViewPager slides = (ViewPager) JobSteps.view(detail, "tt_activity_guide_detail_viewpager");
		slides.setCurrentItem(1);
		// Item 1 of the guide page's pager is the album; clicking its first child view opens the
		// album screen.
		slides.getChildAt(0).performClick();
		Intent open = JobSteps.started(500);
		assertEquals(TTAlbumActivity.class.getName(), open.getComponent().getClassName());
		Activity album = JobSteps.open(open);
		final ViewPager pager = (ViewPager) JobSteps.view(album, "tt_activity_album_viewpager");
		assertEquals(2, pager.getAdapter().getCount());
		// both pictures come from the server, full size; the user swipes to the second
		assertTrue(loaded(pager, 0));
		pager.setCurrentItem(1);
		assertTrue(loaded(pager, 1));
	}

	@Test
	public void albumSkipsPicturesWithoutAddressAndMayBeEmpty() throws Exception {
		JobSteps.main();
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(TTData.TT_ROOT + "data.sqlite",
				Context.MODE_PRIVATE, null);
		// Guide 261 gets a picture row whose text columns are empty; the single page counted below
		// means this row added none.
		db.execSQL("INSERT INTO Albums VALUES (7, 261, '', '', '无图', 9)");
		db.close();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TTAlbumActivity.class);
		Activity album = JobSteps.open(open.putExtra(TTAlbumActivity.INTENT_GUIDE_ID, 261));
		assertEquals(1, ((ViewPager) JobSteps.view(album, "tt_activity_album_viewpager")).getAdapter().getCount());
		// The same intent with the extra replaced: guide 999 has no pictures, and the pager builds
		// no page views.
		album = JobSteps.open(open.putExtra(TTAlbumActivity.INTENT_GUIDE_ID, 999));
		assertEquals(0, ((ViewPager) JobSteps.view(album, "tt_activity_album_viewpager")).getChildCount());
	}

	/** Whether the page at this position shows its picture within a few seconds. */
	private static boolean loaded(final ViewPager pager, final int position) {
		return Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < pager.getChildCount(); i++) {
					ImageView page = (ImageView) pager.getChildAt(i);
					// ViewPager lays page n out at n times its width, so the left edge tells which
					// child holds the page at this position.
					if (page.getLeft() == position * pager.getWidth() && page.getDrawable() != null) {
						return page.getDrawable().getIntrinsicWidth() > 0;
					}
				}
				return false;
			}
		});
	}
}
