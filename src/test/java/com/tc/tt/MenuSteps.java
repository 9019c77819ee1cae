/*
 * Helpers for the main screen's left menu. Each call first opens the menu with the action bar
 * button, then finds an item by the title of its TTMenuData and either clicks that row or returns
 * it. rows joins the texts of a list's visible rows into one string for asserts.
 */
package com.tc.tt;

import static org.junit.Assert.fail;

import android.view.View;
import android.widget.ListView;

import com.tc.Ui;
import com.tc.tt.activity.TTMainActivity;
import com.tc.tt.fragment.TTMainLeftFragment;

/** Test help for the main screen's left menu and the lists of the screens it shows. */
final class MenuSteps {

	private MenuSteps() {
	}

	/**
	 * Taps the item with this title in the left menu, opened with the action bar button. More
	 * titles are tapped in turn at once, as a quick user does, before the app runs on.
	 */
	static void choose(TTMainActivity main, String... titles) {
		ListView menu = menu(main);
		for (String title : titles) {
			int i = position(menu, title);
			// The position also serves as the id. All clicks are sent before the single Ui.run, so
			// the app receives them back to back.
			menu.performItemClick(menu.getChildAt(i), i, i);
		}
		Ui.run(300);
	}

	/** Opens the left menu with the action bar button and gives the row with this title. */
	static View item(TTMainActivity main, String title) {
		ListView menu = menu(main);
		// getChildAt counts rows on screen, so this matches the adapter position only while the
		// list is scrolled to the top.
		return menu.getChildAt(position(menu, title));
	}

	private static ListView menu(TTMainActivity main) {
		JobSteps.view(main, "tc_action_bar_left_btn").performClick();
		Ui.run(300);
		return (ListView) JobSteps.view(main, "tt_activity_main_leftview_menu_listview");
	}

	private static int position(ListView menu, String title) {
		for (int i = 0; i < menu.getCount(); i++) {
			if (title.equals(((TTMainLeftFragment.TTMenuData) menu.getItemAtPosition(i)).title)) {
				return i;
			}
		}
		// fail throws, so this return is never reached.
		fail("no menu item " + title);
		return -1;
	}

	/** The texts of each row a list shows. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Only child views, that is the rows on screen, are read, each rendered as
		// [text|text|...].
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append('[').append(JobSteps.texts(list.getChildAt(i), "|")).append(']');
		}
		return sb.toString();
	}
}
