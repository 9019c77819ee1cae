/*
 * Builds the main panel in code: a header row with a title and a sync button, a green divider, a
 * four-column grid and a centred spinner. showLoading shows only the spinner and showContent shows
 * the header and grid; hideProgress hides only the spinner. setApps must run before the grid can
 * show items, because it creates the shared adapter wired to this panel's ListHandler. A tap on a
 * cell passes its position and the list from setApps to DownloadActions.
 */
package com.melbevio.tt.activity.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevio.tt.activity.download.util.Constants;
import com.melbevio.tt.activity.download.util.DimenUtils;
import com.melbevio.tt.activity.download.util.StateFlags;
import com.melbevio.tt.activity.download.task.DownloadActions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListView extends LinearLayout implements AdapterView.OnItemClickListener {

	/**
	 * Static so that ListHandler can reattach it to the grid; each setApps call replaces it for
	 * every panel.
	 */
	public static AppListAdapter adapter;
	AppGridView gridView;

	private Activity activity;

	private ImageButton refreshButton = null;

	private Handler handler = new ListHandler(this);

	private List apps;
	private TextView emptyText;
	private ImageView divider;
	private ProgressBar progressBar;

	public static boolean loading = false;
	public static boolean paused = false;

	public static Map pendingMap = new HashMap();

	public AppListView(Activity activity) {
		super(activity);

		// An exception is only printed, and it ends the build, leaving only the views added up to
		// that point.
		try {
			this.activity = activity;

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					-1, -1);

			this.setLayoutParams(layoutParams);

			// Clears the shared StateFlags.active flag whenever a panel is created.
			StateFlags.active = false;
			this.setOrientation(VERTICAL);
			this.setBackgroundColor(Color.WHITE);

			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(HORIZONTAL);

			layout.setBackgroundColor(Color.WHITE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			RelativeLayout syncButtonLayout = new RelativeLayout(activity);

			RelativeLayout.LayoutParams syncParams = new RelativeLayout.LayoutParams(
					DimenUtils.dpToPx(activity, 45), DimenUtils.dpToPx(activity,
							45));

			syncParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// This top margin is 7 pixels, unlike the dp-converted sizes around it.
			syncParams.topMargin = 7;

			// Shows Constants.TITLE_TEXT on the left of the header and stays hidden until
			// showContent.
			emptyText = new TextView(activity);
			emptyText.setTextSize(20);
			emptyText.setTextColor(Color.GREEN);
			emptyText.setVisibility(GONE);
			emptyText.setText(Constants.TITLE_TEXT);

			refreshButton = new ImageButton(activity);
			// MULTIPLY tints the sync icon green to match the title and the divider.
			refreshButton.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
			refreshButton.setVisibility(GONE);

			refreshButton
					.setImageResource(android.R.drawable.ic_popup_sync);

			refreshButton.setOnClickListener(new SyncClickListener(this,
					activity));

			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
					-2, -2);

			titleParams.leftMargin = DimenUtils.dpToPx(activity, 15);
			titleParams.topMargin = DimenUtils.dpToPx(activity, 20);

			layout.addView(emptyText, titleParams);
			LinearLayout.LayoutParams refreshBtnParams = new LinearLayout.LayoutParams(
					DimenUtils.dpToPx(activity, 45), DimenUtils.dpToPx(activity,
							45));

			int width = activity.getWindow().getWindowManager()
					.getDefaultDisplay().getWidth();
			refreshBtnParams.leftMargin = (int) (width / 2.3);
			refreshBtnParams.topMargin = DimenUtils.dpToPx(activity, 7);

			syncButtonLayout.addView(refreshButton, syncParams);

			this.addView(layout, params);

			// Width -1 lets the wrapper stretch across the row, so the right-aligned button sits
			// at the row's right edge.
			layout.addView(syncButtonLayout, new RelativeLayout.LayoutParams(
					-1, -2));

			divider = new ImageView(activity);
			LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
					-1, DimenUtils.dpToPx(activity, 1));
			divider.setPadding(DimenUtils.dpToPx(activity, 20), 0,
					DimenUtils.dpToPx(activity, 20), 0);
			divider.setBackgroundColor(Color.GREEN);

			divider.setVisibility(GONE);
			this.addView(divider, dividerParams);

			gridView = new AppGridView(activity);
			gridView.setHorizontalSpacing(DimenUtils.dpToPx(activity, 10));
			gridView.setVerticalSpacing(DimenUtils.dpToPx(activity, 18));
			// Four columns, each holding an AppItemView whose content is 60dp wide.
			gridView.setNumColumns(4);
			gridView.setVisibility(GONE);

			gridView.setPadding(DimenUtils.dpToPx(activity, 25),
					DimenUtils.dpToPx(activity, 20), DimenUtils.dpToPx(activity,
							20), DimenUtils.dpToPx(activity, 20));
			gridView.setOnItemClickListener(this);
			// -1, -1 lets the grid fill the width and the remaining height below the divider.
			this.addView(gridView, -1, -1);

			progressBar = new ProgressBar(activity);

			LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
					-2, -2);
			Display display = activity.getWindowManager()
					.getDefaultDisplay();
			width = display.getWidth();
			int height = display.getHeight();

			// Rough centring in pixels. On a 1080x1920 display the spinner gets a left margin of
			// 540 - 45 = 495 and a top margin of 960 - 120 = 840.
			progressParams.leftMargin = width / 2 - 45;
			progressParams.topMargin = height / 2 - 120;
			this.addView(progressBar, progressParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showContent() {
		refreshButton.setVisibility(VISIBLE);
		emptyText.setVisibility(VISIBLE);
		divider.setVisibility(VISIBLE);
		gridView.setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
	}

	/**
	 * Each call builds a new adapter and replaces the static one. The list is also kept here so
	 * that clicks index the same list the grid shows.
	 */
	public void setApps(List apps) {
		adapter = new AppListAdapter(this.activity, apps, handler);
		gridView.setAdapter(adapter);
		gridView.setFocusable(false);

		this.apps = apps;
	}

	public void showLoading() {
		refreshButton.setVisibility(GONE);
		emptyText.setVisibility(GONE);
		divider.setVisibility(GONE);
		gridView.setVisibility(GONE);
		progressBar.setVisibility(VISIBLE);
	}

	public void hideProgress() {
		progressBar.setVisibility(GONE);
	}

	@Override
	public void onItemClick(AdapterView parentView, View childView,
			int position, long id) {
		// A new DownloadActions is created for each tap; position indexes the list given to
		// setApps.
		new DownloadActions().handleItemClick(position, activity,
				apps);
	}

}
