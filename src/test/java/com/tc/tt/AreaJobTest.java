/*
 * Drives the area screen, TTGuideAreaActivity, opened from the main screen's area list; its
 * content is a WebView page that the screen fills by loading javascript: URLs. Robolectric's
 * WebView only records loads, so pageLoaded stands in for the page. It waits for the screen to
 * call reload, reports the page as finished, runs main-looper tasks, and collects each new loaded
 * URL, in the short form brief makes, until it has the expected number. The tests tap the sort and
 * filter buttons and compare the collected scripts, which carry guide names with their prices.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.tc.Ui;
import com.tc.tt.activity.R;
import com.tc.tt.activity.TTGuideAreaActivity;
import com.tc.tt.activity.TTGuideDetailActivity;
import com.tc.tt.activity.TTMainActivity;
import com.tc.tt.activity.TTMenuSearchActivity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

/** The guides of one area on its page, sorted by popularity or price, filtered by type, with prices and recommendations. */
@RunWith(RobolectricTestRunner.class)
public class AreaJobTest {

	private TTGuideAreaActivity area;
	private WebView page;
	private List<String> scripts = new ArrayList<String>();
	/**
	 * Reload calls already answered, kept across pageLoaded calls so each call waits for a reload
	 * made after the previous one.
	 */
	private int reloads;

	/** Opens 北京 from the main screen's area list. */
	private void openBeijing() throws Exception {
		TTMainActivity main = JobSteps.main();
		main.findViewById(R.id.tt_main_midview_tab_bar_button2).performClick();
		Ui.run(1);
		((ListView) main.findViewById(R.id.tt_main_midview_area_listview)).performItemClick(null, 1, 1);
		// The row clicked at position 1 of the area list opens the screen that the next assertions
		// expect to show 北京.
		area = JobSteps.open(shadowOf(main).getNextStartedActivity());
		page = (WebView) area.findViewById(R.id.tt_guide_area_webview);
	}

	@Test
	public void areaPageShowsGuidesRecommendationsPricesSortsAndFilters() throws Exception {
		openBeijing();
		assertEquals("北京", ((TextView) area.findViewById(R.id.tt_guide_area_title)).getText().toString());
		assertEquals(area.getString(R.string.tt_guide_area_format, 2),
				((TextView) area.findViewById(R.id.tt_guide_area_count)).getText().toString());
		assertEquals("file:///android_asset/recmd/area/index.html", shadowOf(page).getLastLoadedUrl());

		// popular first, then the server's recommendations and prices
		pageLoaded(3);
		// The first script renders the popular order with -1 for each price; the prices come in
		// later scripts.
		assertEquals("render scenics 故宫博物院 -1 颐和园 -1", scripts.get(0));
		assertTrue(scripts.toString(), scripts.contains("render recommendations 故宫博物院 20 颐和园 30"));
		assertTrue(scripts.toString(), scripts.contains("update 258 20 259 30"));

		// by price, cheapest first, then dearest first
		area.findViewById(R.id.tt_guide_area_btn1).performClick();
		pageLoaded(1);
		// The first tap on the price button sorts cheapest first, the second dearest first.
		assertEquals("[render scenics 故宫博物院 20 颐和园 30]", scripts.toString());
		area.findViewById(R.id.tt_guide_area_btn1).performClick();
		pageLoaded(1);
		assertEquals("[render scenics 颐和园 30 故宫博物院 20]", scripts.toString());

		// popular again, only gardens (its page is drawn and gets its prices), then by price
		area.findViewById(R.id.tt_guide_area_btn0).performClick();
		area.findViewById(R.id.tt_guide_area_btn3).performClick();
		ViewGroup filter = (ViewGroup) area.findViewById(R.id.tt_area_type_filter_view);
		assertEquals(View.VISIBLE, filter.getVisibility());
		assertEquals("全部 文化古迹 园林", types(filter));
		// Index 4 counts every child of the filter view, including those that are not TextViews
		// and that types() leaves out; the label asserted next shows it is 园林.
		filter.getChildAt(4).performClick();
		assertEquals(View.GONE, filter.getVisibility());
		assertEquals("园林", ((TextView) area.findViewById(R.id.tt_guide_area_btn3_text)).getText().toString());
		pageLoaded(2);
		assertTrue(scripts.toString(), scripts.contains("update 259 30"));
		area.findViewById(R.id.tt_guide_area_btn1).performClick();
		pageLoaded(1);
		assertEquals("[render scenics 颐和园 30]", scripts.toString());

		// a guide on the page, and the search of this area
		WebViewClient client = shadowOf(page).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(page, "app://guide/259/category/0"));
		Intent detail = shadowOf(area).getNextStartedActivity();
		assertEquals(TTGuideDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(259, detail.getIntExtra("TTGuideDetailActivity_Intent_Guide_ID", 0));
		area.findViewById(R.id.tc_action_bar_right_btn).performClick();
		Intent search = shadowOf(area).getNextStartedActivity();
		assertEquals(TTMenuSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(1, search.getIntExtra(TTGuideAreaActivity.INTENT_AREA_ID, 0));
	}

	@Test
	public void aLatePriceReplyLeavesThePopularOrder() throws Exception {
		openBeijing();
		area.findViewById(R.id.tt_guide_area_btn1).performClick();
		Ui.run(2000);
		pageLoaded(1);
		assertEquals("[render scenics 故宫博物院 20 颐和园 30]", scripts.toString());

		// quick taps: dearest first, then popular again before that price comes
		area.findViewById(R.id.tt_guide_area_btn1).performClick();
		// Popular is chosen before the dearest-first prices have come back; that late reply must
		// not redraw the price order.
		area.findViewById(R.id.tt_guide_area_btn0).performClick();
		Ui.run(2000);
		pageLoaded(3);
		assertEquals("render scenics 故宫博物院 -1 颐和园 -1", scripts.get(0));
	}

	private static String types(ViewGroup filter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < filter.getChildCount(); i++) {
			if (filter.getChildAt(i) instanceof TextView) {
				sb.append(sb.length() > 0 ? " " : "").append(((TextView) filter.getChildAt(i)).getText());
			}
		}
		return sb.toString();
	}

	/**
	 * Waits for the screen to reload its page, then lets the page finish loading (as the WebView
	 * would) and keeps the scripts the screen runs on it, in short form, until there are count.
	 */
	private void pageLoaded(int count) throws Exception {
		scripts.clear();
		long end = System.currentTimeMillis() + 10000;
		boolean loaded = false;
		String seen = shadowOf(page).getLastLoadedUrl();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (System.currentTimeMillis() < end) {
			// Each reload is answered once with onPageFinished, as the WebView would report it,
			// which is what makes the screen send its scripts.
			if (!loaded && shadowOf(page).getReloadInvocations() > reloads) {
				shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/recmd/area/index.html");
				reloads = shadowOf(page).getReloadInvocations();
				loaded = true;
			} else if (looper.getNextScheduledTaskTime().toMillis() > 0) {
				looper.runOneTask();
			} else {
				Thread.sleep(10);
			}
			String url = shadowOf(page).getLastLoadedUrl();
			// Compared by reference, so a load counts as new even when its text equals the
			// previous one.
			if (url != seen) {
				seen = url;
				scripts.add(brief(url));
				if (scripts.size() == count) {
					Ui.run(1);
					return;
				}
			}
		}
		// Ten seconds without the expected number of scripts fails the test and lists those that
		// did come.
		throw new AssertionError(count + " scripts expected: " + scripts);
	}

	/** javascript:render('{"scenics":[{..."name":"A",..."rate":20}...]}') gives "render scenics A 20". */
	private static String brief(String script) {
		String s = script.replace("javascript:", "");
		StringBuilder sb = new StringBuilder(s.substring(0, s.indexOf('(')));
		// The first key whose value is an array, such as scenics, names the data.
		Matcher key = Pattern.compile("\\{\"(\\w+)\":\\[").matcher(s);
		if (key.find()) {
			sb.append(' ').append(key.group(1));
		}
		// Pairs each name or sgid with the nearest following rate or minPrice, since .*? is lazy;
		// sgid 258 followed by minPrice 20 gives 258 20.
		Matcher m = Pattern.compile("\"(?:name|sgid)\":\"([^\"]*)\".*?\"(?:rate|minPrice)\":(-?\\d+)").matcher(s);
		while (m.find()) {
			sb.append(' ').append(m.group(1)).append(' ').append(m.group(2));
		}
		return sb.toString();
	}
}
