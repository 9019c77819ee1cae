package com.tc.tt;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.Ui;
import com.tc.db.activity.DBBindActivity;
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
			menu.performItemClick(menu.getChildAt(i), i, i);
		}
		Ui.run(300);
	}

	/** Opens the left menu with the action bar button and gives the row with this title. */
	static View item(TTMainActivity main, String title) {
		ListView menu = menu(main);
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
		fail("no menu item " + title);
		return -1;
	}

	/** Binds a Sina account the way the app's bind screen does (J32); returns when it is done. */
	static void bindSina() throws Exception {
		final Activity bind = JobSteps.open(new Intent(RuntimeEnvironment.getApplication(), DBBindActivity.class)
				.putExtra("BIND_TYPE", "SINA"));
		assertTrue(Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bind.isFinishing();
			}
		}));
	}

	/** The visible texts of a row (or any view), joined by "|". */
	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	/** The texts of each row a list shows. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append('[').append(texts(list.getChildAt(i))).append(']');
		}
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(sb.length() > 0 ? "|" : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
