/*
 * Builds one grid cell in code: a vertical stack with a 60dp icon frame, a marquee name label and
 * a hidden progress percentage. The frame layers the icon, a hidden overlay image and a hidden
 * horizontal progress bar on top of each other. AppListAdapter constructs a new cell on every
 * getView call. The constructor may publish the label and progress views into StateFlags maps, so
 * other code can update them by the entry's URL without holding the cell.
 */
package com.melbevio.tt.activity.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melbevio.tt.activity.download.model.ConfigEntry;
import com.melbevio.tt.activity.download.util.DimenUtils;
import com.melbevio.tt.activity.download.util.StateFlags;

public class AppItemView extends LinearLayout {

	/**
	 * Supplies the Context used for every dp conversion here, which is the adapter's context
	 * rather than the constructor argument.
	 */
	final AppListAdapter parentAdapter;
	private TextView progressText;
	private FrameLayout iconFrame;
	private ProgressBar progressBar;
	ImageView icon;
	private ImageView overlayIcon;
	TextView nameView;

	public AppItemView(AppListAdapter parentAdapter, Context context,
			ConfigEntry filenameElement, int position, ViewGroup parent) {
		super(context);

		this.parentAdapter = parentAdapter;
		this.setOrientation(VERTICAL);

		LinearLayout linearLayout = new LinearLayout(parentAdapter.context);
		linearLayout.setOrientation(VERTICAL);

		// -1 is MATCH_PARENT and -2 is WRAP_CONTENT, here and in the other layout parameters of
		// this cell.
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				-1, -1);
		addView(linearLayout, linearParams);

		iconFrame = new FrameLayout(context);
		FrameLayout.LayoutParams iconFrameParams = new FrameLayout.LayoutParams(
				-1, -2);
		iconFrameParams.gravity = Gravity.CENTER;
		linearLayout.addView(iconFrame, iconFrameParams);

		icon = new ImageView(context);
		FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
				DimenUtils.dpToPx(parentAdapter.context, 60), DimenUtils
						.dpToPx(parentAdapter.context, 60));
		iconParams.gravity = Gravity.CENTER;
		iconFrame.addView(icon, iconParams);

		overlayIcon = new ImageView(context);
		overlayIcon.setVisibility(VISIBLE);

		FrameLayout.LayoutParams overlayIconParams = new FrameLayout.LayoutParams(
				DimenUtils.dpToPx(parentAdapter.context, 60), DimenUtils
						.dpToPx(parentAdapter.context, 60));
		// This GONE overrides the VISIBLE set just above, so the overlay starts hidden.
		overlayIcon.setVisibility(GONE);
		overlayIconParams.gravity = Gravity.CENTER_HORIZONTAL;
		iconFrame.addView(overlayIcon, overlayIconParams);

		// The horizontal style gives a determinate bar, and a maximum of 100 lets its progress be
		// set directly as a percentage like the text label.
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);

		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setVisibility(GONE);

		FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBarParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		iconFrame.addView(progressBar, progressBarParams);

		nameView = new TextView(context);
		nameView.setTextColor(Color.BLACK);
		nameView.setTextSize(10);
		nameView.setSingleLine(true);
		// A marquee only scrolls while the view is selected, so without this a long name is simply
		// cut off.
		nameView.setSelected(true);
		nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		nameView.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
				DimenUtils.dpToPx(parentAdapter.context, 60), -2);
		nameParams.gravity = Gravity.CENTER_HORIZONTAL;
		linearLayout.addView(nameView, nameParams);

		progressText = new TextView(context);
		progressText.setTextSize(10);
		progressText.setSingleLine(true);
		progressText.setSelected(true);
		progressText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		progressText.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams progressTextParams = new LinearLayout.LayoutParams(
				DimenUtils.dpToPx(parentAdapter.context, 60), -2);

		// Starts hidden and reading 0%; the StateFlags registration below is what lets it be
		// changed after construction.
		progressText.setVisibility(GONE);
		progressText.setText("0%");

		progressTextParams.gravity = Gravity.CENTER_HORIZONTAL;
		linearLayout.addView(progressText, progressTextParams);

		// Only the cell built while the parent holds exactly `position` children registers its
		// views, keyed by the entry's URL as DownloadActions reads them. A later registration with
		// the same URL replaces the earlier one.
		if (parent.getChildCount() == position) {
			StateFlags.progressTexts.put(filenameElement.url,
					progressText);
			StateFlags.progressBars.put(filenameElement.url,
					progressBar);
			StateFlags.nameViews.put(filenameElement.url,
					nameView);
		}
	}
}
