/*
 * Checks the nearby screen's list, opened either from the main tab bar or directly. The list sorts
 * guides by distance from the set position and shows a distance and a price on each row. It still
 * lists guides when no location fix comes, when StandInServer is offline, and when the location
 * providers are off and the settings dialog is declined. The rows helper builds each adapter
 * position with getView, so rows off screen are included and the order is the adapter's.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.Ui;
import com.tc.tt.activity.R;
import com.tc.tt.activity.TTGuideDetailActivity;
import com.tc.tt.activity.TTNearbyActivity;

import standin.server.StandInServer;

/** Guides nearest the device first, with distance and price. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobTest {

	@Before
	public void fresh() {
		StandInServer.reset();
	}

	@Test
	public void nearestFirstWithDistanceAndPrice() throws Exception {
		JobSteps.view(JobSteps.main(), "tt_main_midview_tab_bar_button3").performClick();
		Activity nearby = JobSteps.open(JobSteps.started(1000));
		JobSteps.locate(30.25, 120.15); // by the West Lake
		Ui.run(1000);
		ListView list = (ListView) JobSteps.view(nearby, "tc_simple_listview");
		// The type field shows the distance. The nearest guide has no price, so its row ends after
		// the distance and a space, while the others end with the price and its unit.
		assertEquals("西湖 910m |故宫博物院 1127.5km ¥20起|颐和园 1139.6km ¥30起|九寨沟 1569.0km ¥90起", rows(list));
		// Position 1 is guide 258, the second nearest from this point.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertEquals(258, JobSteps.started(500).getIntExtra(TTGuideDetailActivity.INTENT_GUIDE_ID, 0));
	}

	@Test
	public void noFixNoLocationOrNoNetworkStillList() throws Exception {
		Activity main = JobSteps.main();
		Intent open = new Intent(main, TTNearbyActivity.class);
		// no fix within 8 s: the guides as stored, without distances
		Activity nearby = JobSteps.open(open);
		// Moves the main looper 8 s forward so the app's location timeout fires without any fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		// With no distances the type field is empty, hence the two spaces, and the list keeps the
		// stored order.
		assertTrue(rows((ListView) JobSteps.view(nearby, "tc_simple_listview")).startsWith("故宫博物院  ¥20起|颐和园  ¥30起|"));
		// offline: nearest first, no prices
		StandInServer.setOffline(true);
		try {
			nearby = JobSteps.open(open);
			JobSteps.locate(39.99, 116.28); // at the Summer Palace
			Ui.run(1000);
			// Offline rows still have distances but no prices, so each row ends after its
			// distance.
			assertTrue(rows((ListView) JobSteps.view(nearby, "tc_simple_listview")).startsWith("颐和园 1.2km |故宫博物院 12.9km |西湖"));
		} finally {
			StandInServer.setOffline(false);
		}
		// location off: the settings dialog; declined, the list anyway
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, the screen asks to open the location settings.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		nearby = JobSteps.open(open);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.run(300);
		// All four guides are listed even though the user declined.
		assertEquals(4, ((ListView) JobSteps.view(nearby, "tc_simple_listview")).getCount());
	}

	/** "name distance price|..." of the rows in the list's order. */
	private static String rows(ListView list) {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Passing no recycled view makes getView build a fresh row for every adapter position,
			// not only the visible ones.
			android.view.View row = list.getAdapter().getView(i, null, list);
			shown.append(i == 0 ? "" : "|").append(text(row, R.id.tt_guide_list_item_name)).append(' ')
					.append(text(row, R.id.tt_guide_list_item_type)).append(' ')
					.append(text(row, R.id.tt_guide_list_item_right_text)).append(text(row, R.id.tt_guide_list_item_right_text_unit));
		}
		return shown.toString();
	}

	private static CharSequence text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
