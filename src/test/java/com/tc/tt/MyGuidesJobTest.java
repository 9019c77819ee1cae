/*
 * Exercises the my-guides screen reached from the left menu. Favourites set through the main
 * activity and a guide package written to disk both show up in its list. Update mode lists only
 * the outdated download and upgrades it against StandInServer. Long-press deletion removes files
 * and favourites until the empty view leads back to all guides. A package counts as installed when
 * DBData.DB_ROOT holds a folder named by its id with a db_timestamp file giving its version.
 * Because later tests share these files, tearDown undoes the favourites, the package folder and
 * the static comeinIndex.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tc.TCUtil;
import com.tc.Ui;
import com.tc.db.DBData;
import com.tc.tt.activity.R;
import com.tc.tt.activity.TTGuideDetailActivity;
import com.tc.tt.activity.TTMainActivity;
import com.tc.tt.fragment.TTMainSelectFragment;

import standin.server.StandInServer;

/** My guides lists favourites and downloads with state, size and price; update mode; delete. */
@RunWith(RobolectricTestRunner.class)
public class MyGuidesJobTest {

	@Before
	public void setUp() {
		StandInServer.reset();
	}

	/** What a test leaves is taken away, as later tests of other jobs share the files. */
	@After
	public void tearDown() {
		// main stays null if a test failed before restarting the app, and favourites can only be
		// cleared through it.
		if (main != null) {
			main.setGuideFavourite(258, false);
			main.setGuideFavourite(261, false);
		}
		TCUtil.deleteFile(DBData.DB_ROOT + "260");
		// comeinIndex is static and outlives a test in the same process, so it is reset to 0.
		TTMainSelectFragment.comeinIndex = 0;
	}

	private TTMainActivity main;

	@Test
	public void listsFavouritesAndDownloadsAndUpdatesOne() throws Exception {
		// a first start with a guide package kept on the card from an earlier install
		TCUtil.deleteFile(TTData.TT_ROOT);
		// Version 1400600000 is older than the 1401600000 that the update targets below, so guide
		// 260 counts as outdated.
		install(260, 1400600000);
		main = JobSteps.restart();
		// favourites, as the guide page keeps them
		main.setGuideFavourite(261, true);
		main.setGuideFavourite(258, true);
		MenuSteps.choose(main, "我的景点");
		final ListView list = (ListView) JobSteps.view(main, "tt_fragment_myarea_listview");
		final View update = JobSteps.view(main, "tc_action_bar_right_btn");
		// Prices arrive from the server asynchronously, so the wait ends once a price is shown and
		// the update button is visible.
		assertTrue(Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MenuSteps.rows(list).contains("¥20") && update.getVisibility() == View.VISIBLE;
			}
		}));
		String rows = MenuSteps.rows(list);
		// The favourites show counts and a price; the downloaded guide 260 comes last and shows
		// its size in KB instead of a price.
		assertTrue(rows, rows.startsWith("[故宫博物院|文化古迹|1200人收藏|860人到此一游|¥20|起][九寨沟|自然风光|980人收藏|500人到此一游|¥90|起][西湖|"));
		assertTrue(rows, rows.matches(".*\\[西湖\\|[0-9.]+KB\\|自然风光\\|1500人收藏\\|990人到此一游\\]$"));

		// Update mode keeps only the download that has a newer version.
		update.performClick();
		Ui.run(300);
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertTrue(JobSteps.texts(row, "|").startsWith("西湖|"));
		// The row's right image starts the upgrade, and the list returns to its three rows once
		// the upgrade is done.
		row.findViewById(R.id.tt_guide_list_item_right_img).performClick();
		assertTrue(Ui.until(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getCount() == 3;
			}
		}));
		// The last downloads request names the package, its current version and the version to
		// upgrade to.
		List<Map<String, String>> downloads = StandInServer.received("downloads");
		Map<String, String> got = downloads.get(downloads.size() - 1);
		assertEquals("260", got.get("sgId"));
		assertEquals("1400600000", got.get("current"));
		assertEquals("1401600000", got.get("upgradeTo"));
		assertEquals(1401600000, installed(260));
		// With nothing left to update, the button is hidden.
		assertFalse(update.isShown());

		// The first row is guide 258, so its page opens with that id.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent detail = JobSteps.started(1000);
		assertEquals(TTGuideDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(258, detail.getIntExtra("TTGuideDetailActivity_Intent_Guide_ID", 0));
	}

	@Test
	public void deleteRemovesDownloadAndFavouriteThenEmptyViewLeadsToAllGuides() throws Exception {
		JobSteps.main();
		// This package is already at the newest version, so the list shows only the favourite and
		// the download: 2 rows.
		install(260, 1401600000);
		main = JobSteps.restart();
		main.setGuideFavourite(258, true);
		MenuSteps.choose(main, "我的景点");
		ListView list = (ListView) JobSteps.view(main, "tt_fragment_myarea_listview");
		Ui.run(500);
		assertEquals(2, list.getCount());

		// Deleting the download row removes its folder; deleting the favourite row clears it from
		// the stored favourites.
		longPressAndConfirm(list, 1);
		assertFalse(new File(DBData.DB_ROOT + "260").exists());
		assertEquals(1, list.getCount());
		longPressAndConfirm(list, 0);
		assertEquals(0, main.getAllFavouriteGuideId().length);
		assertEquals(0, list.getCount());

		View empty = JobSteps.view(main, "tt_fragment_myarea_linear_layout");
		assertTrue(empty.isShown());
		// The empty view's button switches to the fragments container that shows all guides.
		JobSteps.view(main, "tt_fragment_myarea_button").performClick();
		Ui.run(300);
		assertTrue(JobSteps.view(main, "tt_fragment_mainmid_fragmentscontainer").isShown());
	}

	/**
	 * Calls the list's long-click listener directly, confirms the delete dialog after checking its
	 * message, then lets the list refresh.
	 */
	private static void longPressAndConfirm(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
				list.getItemIdAtPosition(position));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要删除吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.run(300);
	}

	/** A guide package downloaded earlier: its folder with the installed version. */
	private static void install(int guideId, int version) throws Exception {
		// mkdirs also creates missing parent folders, so this works even after the app root was
		// deleted.
		new File(DBData.DB_ROOT + guideId).mkdirs();
		FileWriter w = new FileWriter(DBData.DB_ROOT + guideId + "/db_timestamp");
		w.write(String.valueOf(version));
		w.close();
	}

	private static int installed(int guideId) {
		// trim allows whitespace around the stored number.
		return Integer.parseInt(TCUtil.file2String(DBData.DB_ROOT + guideId + "/db_timestamp").trim());
	}
}
