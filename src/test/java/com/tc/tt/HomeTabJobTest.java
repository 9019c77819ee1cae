/*
 * Works through the home tab's promote page and area list on the main screen. The first test reads
 * every href from the bundled recmd/index.html and feeds each to the page's WebViewClient in
 * order. For each link it records either the started activity with its key extras or, when no
 * activity starts, the fragment the tab switched to; after such a switch it taps the first tab
 * button and fetches the new page and client. It then lists the area tab's rows, which are section
 * initials or area summaries, and opens one. The second test checks a link to an unknown area and
 * the ACTION_ALL_GUIDES scheme.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.tc.Ui;
import com.tc.tt.activity.R;
import com.tc.tt.activity.TTGuideAreaActivity;
import com.tc.tt.activity.TTMainActivity;
import com.tc.tt.activity.TTWebViewActivity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

/** The home tab's promote page and its links, and the area list by initial. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabJobTest {

	/**
	 * Set by each test before page() and tab() are used.
	 */
	private TTMainActivity main;

	@Test
	public void promotePageLinksOpenTheirScreensAndAreaListOpensAnArea() throws Exception {
		main = JobSteps.main();
		WebView page = page();
		assertEquals("file:///android_asset/recmd/index.html", shadowOf(page).getLastLoadedUrl());
		WebViewClient client = shadowOf(page).getWebViewClient();

		// every link the page holds, tapped in turn
		InputStream in = main.getAssets().open("recmd/index.html");
		// The \A delimiter makes Scanner return the whole file as one token; the pattern then
		// yields each href value in page order.
		Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		List<String> opened = new ArrayList<String>();
		while (href.find()) {
			// Every link must be handled by the app rather than loaded in the web view; the href
			// is the failure message.
			assertTrue(href.group(1), client.shouldOverrideUrlLoading(page, href.group(1)));
			Ui.run(1);
			Intent next = shadowOf(main).getNextStartedActivity();
			// No started activity means the link switched the tab's fragment. Its name is recorded
			// and the promote tab is restored, and the page and client are fetched again because
			// the old ones are gone.
			if (next == null) {
				opened.add(tab().getClass().getSimpleName());
				main.findViewById(R.id.tt_main_midview_tab_bar_button1).performClick();
				Ui.run(1);
				page = page();
				client = shadowOf(page).getWebViewClient();
				continue;
			}
			// Stripping ".TT" shortens, e.g., the short name .TTNearbyActivity to NearbyActivity.
			String what = next.getComponent().getShortClassName().replace(".TT", "");
			if (next.hasExtra("TTGuideDetailActivity_Intent_Guide_ID")) {
				what += " " + next.getIntExtra("TTGuideDetailActivity_Intent_Guide_ID", 0);
			} else if (next.hasExtra(TTGuideAreaActivity.INTENT_AREA_ID)) {
				what += " " + next.getIntExtra(TTGuideAreaActivity.INTENT_AREA_ID, 0) + " "
						+ next.getStringExtra(TTGuideAreaActivity.INTENT_AREA_NAME);
			} else if (next.hasExtra("GUIDEBOOK_ID")) {
				// Books are shown as SG_ID/GUIDEBOOK_ID; SG_ID defaults to 0 when absent, as in
				// "0/1".
				what += " " + next.getIntExtra("SG_ID", 0) + "/" + next.getIntExtra("GUIDEBOOK_ID", 0);
			} else if (next.hasExtra(TTWebViewActivity.URL_NAME)) {
				what += " " + next.getStringExtra(TTWebViewActivity.URL_NAME);
			}
			opened.add(what);
		}
		assertEquals(Arrays.asList("GuideDetailActivity 258", "GuideDetailActivity 260", "NearbyActivity",
				"GuideAreaActivity 1 北京", "GuideAreaActivity 2 浙江", "GuideAreaActivity 3 四川", "TTMainSelectAreaFragment",
				"NearbyActivity", "GuideDetailActivity 261", "GuideBookActivity 0/1", "GuideBookActivity 258/1",
				"WebViewActivity http://www.guides.example/"), opened);

		// the area list by initial
		main.findViewById(R.id.tt_main_midview_tab_bar_button2).performClick();
		Ui.run(1);
		ListView areas = (ListView) tab().getView().findViewById(R.id.tt_main_midview_area_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < areas.getAdapter().getCount(); i++) {
			View row = areas.getAdapter().getView(i, null, areas);
			TextView initial = (TextView) row.findViewById(R.id.tt_fragment_mainmid_areaview_item_section_areainitial);
			// Section rows have an initial view and area rows do not, so a null initial means an
			// area row, read as its name, count and detail.
			rows.add(initial != null ? initial.getText().toString()
					: ((TextView) row.findViewById(R.id.tt_fragment_mainmid_areaview_item_area_name)).getText() + " "
							+ ((TextView) row.findViewById(R.id.tt_fragment_mainmid_areaview_item_area_count)).getText() + " "
							+ ((TextView) row.findViewById(R.id.tt_fragment_mainmid_areaview_item_area_detail)).getText());
		}
		assertEquals(Arrays.asList("B", "北京 2个景点 故宫博物院，颐和园", "S", "四川 1个景点 九寨沟", "Z", "浙江 1个景点 西湖"), rows);
		// Position 3 is the 四川 row, coming after B, 北京 and S.
		areas.performItemClick(null, 3, 3);
		Intent area = shadowOf(main).getNextStartedActivity();
		assertEquals(TTGuideAreaActivity.class.getName(), area.getComponent().getClassName());
		assertEquals(3, area.getIntExtra(TTGuideAreaActivity.INTENT_AREA_ID, 0));
		assertEquals("四川", area.getStringExtra(TTGuideAreaActivity.INTENT_AREA_NAME));
	}

	@Test
	public void allGuidesSchemeOpensTheAreaTabOnceAndUnknownAreaLinkOpensNothing() throws Exception {
		main = JobSteps.main();
		// Area 99 is unknown: the link is still handled, but it starts nothing.
		assertTrue(shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), "app://guidelist/area/99/advlocation/1"));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		// The scheme switches the tab to the area fragment.
		main.gotoScheme("ACTION_ALL_GUIDES");
		Ui.run(1);
		assertEquals("TTMainSelectAreaFragment", tab().getClass().getSimpleName());
		// The left button opens the side menu; its item 2 brings the promote fragment back,
		// showing that the scheme's switch happens once and does not stick.
		main.findViewById(R.id.tc_action_bar_left_btn).performClick();
		Ui.run(1);
		ListView menu = (ListView) main.findViewById(R.id.tt_activity_main_leftview_menu_listview);
		menu.performItemClick(null, 2, 2);
		Ui.run(1);
		assertEquals("TTMainSelectPromoteFragment", tab().getClass().getSimpleName());
	}

	private WebView page() {
		// The promote fragment's root holds the WebView as its first child.
		return (WebView) ((android.view.ViewGroup) tab().getView()).getChildAt(0);
	}

	/** The fragment the home tab shows. */
	private Fragment tab() {
		return main.getSupportFragmentManager().findFragmentById(R.id.tt_fragment_mainmid_select_fragmentscontainer);
	}
}
