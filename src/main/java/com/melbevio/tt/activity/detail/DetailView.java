/*
 * Builds, entirely in code, a white detail screen for one item: a header with icon and title, a
 * scrolling body with name, date, author and size labels, a collapsible description, a thumbnail
 * strip and a two-column grid that waits behind a loading spinner, plus a bottom bar of action
 * views, with a full-screen preview gallery stacked on top and hidden. Callers fill it afterwards
 * through the set and show methods, which change text, bitmaps, adapters and visibility of views
 * the constructor made, so the constructor must have finished first. Clicks on the four tagged
 * action views are forwarded, view and all, to one external listener, and adapter item clicks go
 * to another. The three listener classes in this package reach into package-private fields to open
 * and close the overlay and to toggle the description.
 */
package com.melbevio.tt.activity.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melbevio.tt.activity.download3.ItemAdapter;
import com.melbevio.tt.activity.download3.util.AppUtils;
import com.melbevio.tt.activity.download3.util.BitmapDrawables;
import com.melbevio.tt.activity.download3.util.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements AdapterView.OnItemClickListener and the package's own OnItemClickListener, whose
 * onItemClick2 opens the overlay, and acts as the one click listener for the action views.
 */
public class DetailView extends RelativeLayout implements android.view.View.OnClickListener,
        AdapterView.OnItemClickListener, OnItemClickListener {

    /**
     * Holds every view except the overlay; hidePreviewOverlay sets it visible again whenever it
     * closes the overlay.
     */
    private LinearLayout contentLayout;
    private ImageView iconView;
    private TextView titleView;
    private TextView nameView;
    private TextView authorView;
    private TextView dateView;
    private TextView sizeView;
    /**
     * Package-private so HidePanelClickListener can move its selection to the item last tapped in
     * the overlay.
     */
    PreviewGallery previewGallery;
    private TextView captionView;
    /**
     * Package-private together with expandButton and collapsed, since
     * ToggleDescriptionClickListener reads or changes all three.
     */
    TextView descriptionView;
    ImageView expandButton;
    /**
     * Starts true to agree with the five-line limit the constructor puts on descriptionView.
     */
    boolean collapsed = true;
    /**
     * Shown and hidden by ShowPanelClickListener, HidePanelClickListener, onItemClick2 and
     * hidePreviewOverlay; it gets the full preview list, while the thumbnail strip gets at most
     * two items.
     */
    PreviewGallery overlayGallery;
    private ThumbnailStrip thumbnailBar;
    private ImageView actionIcon;
    private FullHeightGridView photoGrid;
    /**
     * Shares a FrameLayout cell with photoGrid; showGrid, showGridItems and showLoading each set
     * one of the pair visible and the other gone.
     */
    private FrameLayout loadingContainer;
    /**
     * Replaced by a new ItemAdapter on each showGridItems call.
     */
    private ItemAdapter adapter;

    protected Context context;
    /**
     * Null until setExternalClickListener runs; onClick drops clicks while it is null.
     */
    private View.OnClickListener externalClickListener;
    private OnClickListener toggleListener;
    /**
     * Set through setItemClickListener; onItemClick forwards to it and ignores clicks while it is
     * null.
     */
    private AdapterView.OnItemClickListener itemClickListener = null;

    public DetailView(Context context) {
        super(context);
        // Created before context is assigned, which works because the listener reads owner.context
        // only when a click arrives.
        this.toggleListener = new ToggleDescriptionClickListener(this);
        this.context = context;
        try {
            this.contentLayout = new LinearLayout(context);
            this.contentLayout.setId(0);
            this.contentLayout.setOrientation(LinearLayout.VERTICAL);
            this.contentLayout.setBackgroundColor(Color.WHITE);

            // Added first; the overlay added at the end of this constructor is a later child of
            // this RelativeLayout and so draws above it.
            addView(this.contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            LinearLayout headerLayout = new LinearLayout(context);
            headerLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Three equal stops make the gradient a solid fill of a single color.
            int[] colors = new int[]{0xff31c7ce, 0xff31c7ce, 0xff31c7ce};

            GradientDrawable headerLayoutBarDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

            headerLayout.setBackgroundDrawable(headerLayoutBarDrawable);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the full width at
            // its natural height.
            this.contentLayout.addView(headerLayout, -1, -2);

            LinearLayout topLayout = new LinearLayout(context);
            // Height 1 with MATCH_PARENT width draws a one-pixel, full-width rule.
            LinearLayout.LayoutParams topLayoutLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            topLayoutLayoutParam.gravity = Gravity.CENTER_VERTICAL;

            // 0xFFB9BCBD is the opaque gray used by every one-pixel separator in this view.
            topLayout.setBackgroundColor(0xFFB9BCBD);
            this.contentLayout.addView(topLayout, topLayoutLayoutParam);

            this.iconView = new ImageView(context);
            // Stays until setIconBitmap supplies a bitmap that BitmapDrawables can turn into a
            // drawable.
            this.iconView.setImageResource(android.R.drawable.sym_def_app_icon);

            LinearLayout.LayoutParams iconViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            iconViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            iconViewLayoutParams.setMargins(AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 5),
                    AppUtils.dpToPx(context, 3), AppUtils.dpToPx(context, 5));
            headerLayout.addView(this.iconView, iconViewLayoutParams);

            this.titleView = new TextView(context);
            this.titleView.setText("");
            this.titleView.setTextSize(18.0F);
            this.titleView.setTextColor(Color.BLACK);
            this.titleView.setPadding(15, 5, 5, 5);
            headerLayout.addView(this.titleView);

            ScrollView scrolllayout = new ScrollView(context);
            // Weight 1 hands the scroll area all height left after the header, the two separators
            // and the bottom bar, which keeps the bar at the bottom of the screen however short
            // the body is.
            this.contentLayout.addView(scrolllayout,
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0F));

            LinearLayout detailPanelLayout = new LinearLayout(context);
            detailPanelLayout.setOrientation(LinearLayout.VERTICAL);
            detailPanelLayout.setPadding(
                    AppUtils.dpToPx(context, 8),
                    AppUtils.dpToPx(context, 10),
                    AppUtils.dpToPx(context, 8),
                    AppUtils.dpToPx(context, 6));

            scrolllayout.addView(detailPanelLayout,
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            LinearLayout infoTableLayout = new LinearLayout(context);
            detailPanelLayout.addView(infoTableLayout,
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.VERTICAL);
            infoTableLayout.addView(rowLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            TableLayout tableLayout = new TableLayout(context);
            TableRow trublename = new TableRow(context);
            // Name and date go into trasname and author and size into trasdate, so TableLayout
            // lines the four values up in two columns.
            TableRow trasname = new TableRow(context);
            TableRow trasdate = new TableRow(context);
            tableLayout.addView(trublename);
            tableLayout.addView(trasname);
            tableLayout.addView(trasdate);
            rowLayout.addView(tableLayout);
            this.nameView = new TextView(context);
            // Shows only the label until setNameText rewrites the whole text with the value; the
            // date, author and size views work the same way.
            this.nameView.setText(Constants.NAME_LABEL + "：");
            this.nameView.setTextSize(15.0F);
            this.nameView.setPadding(AppUtils.dpToPx(context, 10), 0, 0, 0);
            // 0xFF747778 is the opaque gray shared by the label texts.
            this.nameView.setTextColor(0xFF747778);

            this.nameView.setSingleLine();
            this.nameView.setEllipsize(TextUtils.TruncateAt.END);
            trasname.addView(this.nameView);

            this.dateView = new TextView(context);
            this.dateView.setText(Constants.DATE_LABEL + "：");
            this.dateView.setTextSize(15.0F);
            this.dateView.setPadding(AppUtils.dpToPx(context, 10), 0, 0, 0);
            this.dateView.setTextColor(0xFF747778);

            this.dateView.setSingleLine();
            this.dateView.setEllipsize(TextUtils.TruncateAt.END);
            trasname.addView(this.dateView);

            this.authorView = new TextView(context);
            this.authorView.setText(Constants.AUTHOR_LABEL + "：");
            this.authorView.setTextSize(15.0F);
            this.authorView.setPadding(AppUtils.dpToPx(context, 10), 0, 0, 0);
            this.authorView.setTextColor(0xFF747778);

            this.authorView.setSingleLine();
            this.authorView.setEllipsize(TextUtils.TruncateAt.END);
            trasdate.addView(this.authorView);

            this.sizeView = new TextView(context);
            this.sizeView.setText(Constants.SIZE_LABEL + "：");
            this.sizeView.setTextSize(15.0F);
            this.sizeView.setPadding(AppUtils.dpToPx(context, 10), 0, 0, 0);
            this.sizeView.setTextColor(0xFF747778);
            this.sizeView.setSingleLine();
            this.sizeView.setEllipsize(TextUtils.TruncateAt.END);
            trasdate.addView(this.sizeView);

            LinearLayout descriptionLayout = new LinearLayout(context);
            descriptionLayout.setOrientation(LinearLayout.VERTICAL);
            detailPanelLayout.addView(descriptionLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            LinearLayout descriptionTitleLayout = new LinearLayout(context);
            LinearLayout.LayoutParams descriptionTitleLayoutLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            descriptionTitleLayoutLayout.bottomMargin = (descriptionTitleLayoutLayout.topMargin = AppUtils.dpToPx(context, 2));
            descriptionLayout.addView(descriptionTitleLayout, descriptionTitleLayoutLayout);

            TextView descriptionTitleView = new TextView(context);
            descriptionTitleView.setText(Constants.DESCRIPTION_LABEL + " ");
            descriptionTitleView.setTextColor(0xFF747778);
            descriptionTitleView.setPadding(AppUtils.dpToPx(context, 10), 0, 0, 0);
            descriptionTitleLayout.addView(descriptionTitleView);

            LinearLayout descriptionTitleSeperatorLayout = new LinearLayout(context);
            // Height 1 with MATCH_PARENT width in this horizontal row turns the rest of the row
            // after the label into a thin rule, inset by equal left and right margins.
            LinearLayout.LayoutParams descriptionTitleSeperatorLayoutLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            descriptionTitleSeperatorLayoutLayout.gravity = Gravity.CENTER_VERTICAL;
            descriptionTitleSeperatorLayoutLayout.leftMargin = (descriptionTitleSeperatorLayoutLayout.rightMargin = AppUtils.dpToPx(context, 8));

            descriptionTitleSeperatorLayout.setBackgroundColor(0xFFB9BCBD);
            descriptionTitleLayout.addView(descriptionTitleSeperatorLayout, descriptionTitleSeperatorLayoutLayout);

            this.descriptionView = new TextView(context);
            // This limit of 5 must match the one ToggleDescriptionClickListener restores when
            // collapsing, since collapsed starts true.
            this.descriptionView.setMaxLines(5);

            this.descriptionView.setText("");
            this.descriptionView.setTextSize(16.0F);
            this.descriptionView.setTextColor(Color.BLACK);
            this.descriptionView.setPadding(AppUtils.dpToPx(context, 10), 0, AppUtils.dpToPx(context, 5),
                    AppUtils.dpToPx(context, 5));
            // Adds a fixed gap to each line while the multiplier of 1 keeps the normal line
            // height.
            this.descriptionView.setLineSpacing(AppUtils.dpToPx(context, 5), 1.0F);
            descriptionLayout.addView(this.descriptionView);

            this.expandButton = new ImageView(context);
            // Image index 1 is the one shown while collapsed; ToggleDescriptionClickListener swaps
            // it for index 13 when expanding and back again.
            this.expandButton
                    .setImageDrawable(BitmapDrawables
                            .getDrawable(context, 1));
            LinearLayout.LayoutParams expandButtonLayoutLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            expandButtonLayoutLayout.rightMargin = AppUtils.dpToPx(context, 10);

            // Keeps the arrow at the right edge under the text.
            expandButtonLayoutLayout.gravity = Gravity.RIGHT;
            descriptionLayout.addView(this.expandButton, expandButtonLayoutLayout);
            // The arrow and the text share one listener, so a tap on either toggles the
            // description.
            this.expandButton.setOnClickListener(this.toggleListener);
            this.descriptionView.setOnClickListener(this.toggleListener);

            LinearLayout largePreviewLayout = new LinearLayout(context);
            detailPanelLayout.addView(largePreviewLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            this.previewGallery = new PreviewGallery(context);
            this.previewGallery.setBackgroundColor(Color.rgb(236, 236, 236));
            this.previewGallery.setUnselectedAlpha(1.1F);
            this.previewGallery.setPadding(0, 20, 0, 40);
            this.previewGallery.setSpacing(10);
            this.previewGallery.setFadingEdgeLength(0);

            // Loaded once and handed to both galleries; BitmapDrawables may return null for either
            // index, hence the checks below.
            Bitmap indicatorBitmap1 = BitmapDrawables
                    .getBitmap(context, 11);

            Bitmap indicatorBitmap2 = BitmapDrawables
                    .getBitmap(context, 12);

            if (indicatorBitmap1 != null)
            {
                // Tags the bitmap as drawn for 240 dpi (high), so Android scales it by screen dpi / 240
                // when drawing. It appears twice as large on a 480 dpi screen and unchanged at
                // 240.
                indicatorBitmap1.setDensity(DisplayMetrics.DENSITY_HIGH);
            }
            if (indicatorBitmap2 != null)
            {
                indicatorBitmap2.setDensity(DisplayMetrics.DENSITY_HIGH);
            }

            // The inline gallery only gets indicators when both bitmaps loaded.
            if ((indicatorBitmap1 != null) && (indicatorBitmap2 != null))
            {
                this.previewGallery.setIndicatorBitmaps(
                        indicatorBitmap1,
                        indicatorBitmap2);
            }

            android.widget.LinearLayout.LayoutParams previewGalleryLayout = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            previewGalleryLayout.topMargin = AppUtils.dpToPx(context, 10);

            // The only child of largePreviewLayout; setPreviewBitmaps and showPreview give it at
            // most the first two previews.
            this.thumbnailBar = new ThumbnailStrip(this.context);

            LinearLayout.LayoutParams thumbnailBarLayoutLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            thumbnailBarLayoutLayout.topMargin = AppUtils.dpToPx(this.context,
                    4);
            largePreviewLayout.addView(this.thumbnailBar, thumbnailBarLayoutLayout);

            // Registers this view as the strip's item listener; which of the two item-click
            // interfaces it lands on depends on the parameter type of ThumbnailStrip's setter.
            this.thumbnailBar.setOnItemClickListener(this);

            Object captionSeparatorLayout = new LinearLayout(context);

            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            lineParams.gravity = Gravity.CENTER_VERTICAL;
            lineParams.topMargin = AppUtils.dpToPx(context, 10);
            ((LinearLayout) captionSeparatorLayout).setBackgroundColor(0xFFB9BCBD);
            // Separator between the description block and the grid section, pushed down by a top
            // margin.
            detailPanelLayout.addView((View) captionSeparatorLayout, lineParams);

            LinearLayout captionLayout = new LinearLayout(context);
            captionLayout.setOrientation(LinearLayout.VERTICAL);
            detailPanelLayout.addView(captionLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            FrameLayout captionTitleHeadLineLayout = new FrameLayout(context);
            // A fresh params object is built because the previous one now belongs to the separator
            // above, and changing it would move that line.
            lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lineParams.topMargin = (lineParams.bottomMargin = AppUtils.dpToPx(context, 2));
            captionLayout.addView(captionTitleHeadLineLayout, lineParams);

            TextView captionTitleView = new TextView(context);
            captionTitleView.setText(Constants.GRID_TITLE + "：");
            captionTitleView.setTextColor(Color.BLACK);
            captionTitleView.setTextSize(16.0F);

            FrameLayout.LayoutParams headerChildParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The post image below sits on the right, so both share one FrameLayout row at
            // opposite ends.
            headerChildParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            captionTitleHeadLineLayout.addView(captionTitleView, headerChildParams);

            ImageView captionPostImageView = new ImageView(context);
            StateListDrawable postButtonDrawable = new StateListDrawable();
            Drawable postPressedDrawable = BitmapDrawables
                    .getDrawable(context, 7);
            Drawable postEnabledDrawable = BitmapDrawables
                    .getDrawable(context, 6);
            // StateListDrawable uses the first entry whose states all match, so the order of these
            // two addState calls decides which image shows when both apply; the other buttons
            // below rely on the same order.
            postButtonDrawable.addState(new int[]{16842919}, postPressedDrawable);
            postButtonDrawable.addState(new int[]{16842910}, postEnabledDrawable);
            captionPostImageView.setBackgroundDrawable(postButtonDrawable);

            // New params for the same reason as before: the previous object is now held by
            // captionTitleView.
            headerChildParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            headerChildParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            headerChildParams.rightMargin = AppUtils.dpToPx(context, 8);

            // The Integer tag lets the external click listener tell this view apart; the other
            // action views carry 1, 2 and 3.
            captionPostImageView.setTag(Integer.valueOf(4));
            captionPostImageView.setOnClickListener(this);
            captionTitleHeadLineLayout.addView(captionPostImageView, headerChildParams);

            LinearLayout captionTitleSplitLayout = new LinearLayout(context);
            LinearLayout.LayoutParams splitLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            splitLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            captionTitleSplitLayout.setBackgroundColor(0xFFB9BCBD);
            captionLayout.addView(captionTitleSplitLayout, splitLayoutParams);

            // The FrameLayout stacks the grid and the spinner in one cell, so only their
            // visibility decides which one shows.
            FrameLayout photoGridWrapperLayout = new FrameLayout(context);
            LinearLayout.LayoutParams photoGridWrapperLayoutUserParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            captionLayout.addView(photoGridWrapperLayout, photoGridWrapperLayoutUserParams);

            this.photoGrid = new FullHeightGridView(context);
            // The third constructor argument is a gravity, which the next line replaces.
            FrameLayout.LayoutParams photoGridLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
            photoGridLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            this.photoGrid.setNumColumns(2);
            this.photoGrid.setVerticalSpacing(0);
            this.photoGrid.setHorizontalSpacing(-1);
            this.photoGrid.setOnItemClickListener(this);
            // Hidden until showGrid or showGridItems runs; until then the spinner below fills this
            // cell.
            this.photoGrid.setVisibility(GONE);
            photoGridWrapperLayout.addView(this.photoGrid, photoGridLayoutParams);

            this.loadingContainer = new FrameLayout(context);
            photoGridWrapperLayout.addView(this.loadingContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            ProgressBar verticalProgressBar = new ProgressBar(context);
            FrameLayout.LayoutParams verticalProgressBarLayoutParams =
                    new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            verticalProgressBarLayoutParams.gravity = Gravity.CENTER;

            this.loadingContainer.addView(verticalProgressBar, verticalProgressBarLayoutParams);
            this.loadingContainer.setVisibility(VISIBLE);

            LinearLayout bottomLayout = new LinearLayout(context);
            LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            bottomLayoutParams.gravity = Gravity.CENTER_VERTICAL;

            bottomLayout.setBackgroundColor(0xFFB9BCBD);
            // Separator between the scroll area and the bottom bar.
            this.contentLayout.addView(bottomLayout, bottomLayoutParams);

            FrameLayout taskControlLayout = new FrameLayout(context);
            LinearLayout.LayoutParams taskControlLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            taskControlLayoutParams.gravity = Gravity.BOTTOM;

            this.contentLayout.addView(taskControlLayout, taskControlLayoutParams);

            LinearLayout taskControlLayoutNested = new LinearLayout(context);
            taskControlLayoutNested.setOrientation(LinearLayout.VERTICAL);

            // Default horizontal orientation lays out the finish button, the stretching action
            // block and the view button left to right, in the order they are added.
            LinearLayout taskControlLayoutButtonLayout = new LinearLayout(context);

            taskControlLayoutNested.addView(taskControlLayoutButtonLayout);
            FrameLayout.LayoutParams tasControlLayoutNestedParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            tasControlLayoutNestedParams.gravity = Gravity.CENTER;
            taskControlLayout.addView(taskControlLayoutNested, tasControlLayoutNestedParams);

            // Three equal stops again give a solid fill, so the BOTTOM_TOP direction has no
            // visible effect.
            colors = new int[]{0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0};

            GradientDrawable taskControlLayoutNestedBackgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);

            taskControlLayout.setBackgroundDrawable(taskControlLayoutNestedBackgroundDrawable);
            LinearLayout.LayoutParams taskControlLayoutButtonLayoutFinishParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            taskControlLayoutButtonLayoutFinishParams.gravity = Gravity.CENTER;
            // No right margin, so the gap to the action block comes from that block's own left
            // margin.
            taskControlLayoutButtonLayoutFinishParams.setMargins(AppUtils.dpToPx(this.context, 5), AppUtils.dpToPx(this.context, 5), AppUtils.dpToPx(this.context, 0), AppUtils.dpToPx(this.context, 5));
            Button taskControlLayoutButtonLayoutFinishButton = new Button(context);
            StateListDrawable finishButtonDrawable = new StateListDrawable();
            Drawable finishButtonStateDown = BitmapDrawables
                    .getDrawable(context, 15);
            Drawable finishButtonStateEnabled = BitmapDrawables
                    .getDrawable(context, 14);
            finishButtonDrawable.addState(new int[]{16842919}, finishButtonStateDown);
            finishButtonDrawable.addState(new int[]{16842910}, finishButtonStateEnabled);
            taskControlLayoutButtonLayoutFinishButton.setBackgroundDrawable(finishButtonDrawable);
            taskControlLayoutButtonLayout.addView(taskControlLayoutButtonLayoutFinishButton, taskControlLayoutButtonLayoutFinishParams);
            // Tag 2 identifies this button to the external click listener.
            taskControlLayoutButtonLayoutFinishButton.setTag(Integer.valueOf(2));
            taskControlLayoutButtonLayoutFinishButton.setOnClickListener(this);

            LinearLayout taskControlLayoutButtonLayoutCancelButtonLayout = new LinearLayout(context);
            taskControlLayoutButtonLayoutCancelButtonLayout.setGravity(Gravity.CENTER);
            StateListDrawable cancelStateDrawable = new StateListDrawable();
            // Nine-patch images may be missing, so each state is added only when its drawable
            // loaded; with neither, the block's background draws nothing.
            NinePatchDrawable cancelButtonStatePressed = BitmapDrawables
                    .getNinePatch(context, 3);
            NinePatchDrawable cancelButtonStateEnabled = BitmapDrawables
                    .getNinePatch(context, 2);
            if (cancelButtonStatePressed != null) {
                cancelStateDrawable.addState(
                        new int[]{16842919},
                        cancelButtonStatePressed);
            }
            if (cancelButtonStateEnabled != null) {
                cancelStateDrawable.addState(
                        new int[]{16842910},
                        cancelButtonStateEnabled);
            }

            taskControlLayoutButtonLayoutCancelButtonLayout.setBackgroundDrawable(cancelStateDrawable);
            // Clicks on the icon and caption fall through to this LinearLayout, since plain
            // ImageView and TextView are not clickable by default, so the whole block acts as one
            // action carrying tag 1.
            taskControlLayoutButtonLayoutCancelButtonLayout.setTag(Integer.valueOf(1));
            taskControlLayoutButtonLayoutCancelButtonLayout.setOnClickListener(this);
            LinearLayout.LayoutParams cancelButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            cancelButtonLayoutParams.setMargins(AppUtils.dpToPx(this.context, 5), AppUtils.dpToPx(this.context, 5), AppUtils.dpToPx(this.context, 0), AppUtils.dpToPx(this.context, 5));
            // Weight 1 gives this block all row width the two wrap-content buttons leave, and its
            // own CENTER gravity keeps the icon and caption centred inside it.
            cancelButtonLayoutParams.weight = 1.0F;
            cancelButtonLayoutParams.gravity = Gravity.CENTER;
            taskControlLayoutButtonLayout.addView(taskControlLayoutButtonLayoutCancelButtonLayout, cancelButtonLayoutParams);
            this.actionIcon = new ImageView(context);

            this.actionIcon.setBackgroundDrawable(BitmapDrawables.getDrawable(context, 4));
            LinearLayout.LayoutParams actionIconLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            actionIconLayoutParams.rightMargin = AppUtils.dpToPx(this.context, 5);
            taskControlLayoutButtonLayoutCancelButtonLayout.addView(this.actionIcon, actionIconLayoutParams);
            this.captionView = new TextView(context);
            // Initial caption; setCaptionText replaces it.
            this.captionView.setText(Constants.ACTION_LABEL);
            this.captionView.setTextColor(Color.WHITE);
            this.captionView.setTextSize(20.0F);

            // -2, -2 is WRAP_CONTENT in both directions.
            taskControlLayoutButtonLayoutCancelButtonLayout.addView(this.captionView, -2, -2);
            LinearLayout.LayoutParams taskControlLayoutButtonLayoutViewButtonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            taskControlLayoutButtonLayoutViewButtonParams.setMargins(AppUtils.dpToPx(this.context, 5), AppUtils.dpToPx(this.context, 5), AppUtils.dpToPx(this.context, 5), AppUtils.dpToPx(this.context, 5));
            taskControlLayoutButtonLayoutViewButtonParams.gravity = Gravity.CENTER;
            Button taskControlLayoutButtonLayoutViewButton = new Button(context);
            StateListDrawable viewButtonDrawable = new StateListDrawable();
            Drawable viewButtonStateFocused = BitmapDrawables.getDrawable(context, 9);
            Drawable viewButtonStateEnabled = BitmapDrawables.getDrawable(context, 8);
            viewButtonDrawable.addState(new int[]{16842919}, viewButtonStateFocused);
            viewButtonDrawable.addState(new int[]{16842910}, viewButtonStateEnabled);
            taskControlLayoutButtonLayoutViewButton.setBackgroundDrawable(viewButtonDrawable);
            // Tag 3 identifies this button to the external click listener.
            taskControlLayoutButtonLayoutViewButton.setTag(Integer.valueOf(3));

            taskControlLayoutButtonLayout.addView(taskControlLayoutButtonLayoutViewButton, taskControlLayoutButtonLayoutViewButtonParams);
            taskControlLayoutButtonLayoutViewButton.setOnClickListener(this);

            // Full-screen gallery shown above the content when a preview is tapped
            this.overlayGallery = new PreviewGallery(context,
                    -1);

            this.overlayGallery.setSpacing(10);
            this.overlayGallery.setUnselectedAlpha(1.1F);

            // 0xD0000000 is black at alpha 208 of 255, about 82% opaque, so the
            // content stays faintly visible behind the overlay.
            this.overlayGallery.setBackgroundColor(0xD0000000);
            this.overlayGallery.setPadding(0, 10, 0, 20);

            // Reuses the pair loaded earlier, already tagged as high density.
            this.overlayGallery.setIndicatorBitmaps(
                    indicatorBitmap1,
                    indicatorBitmap2);
            RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // A subject of 0 means false to RelativeLayout, so these calls leave both rules off;
            // MATCH_PARENT in both directions alone makes the overlay cover this whole view.
            overlayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            overlayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            addView(this.overlayGallery, overlayParams);
            // Starts hidden; ShowPanelClickListener and onItemClick2 open it.
            this.overlayGallery.setVisibility(View.GONE);
            this.overlayGallery.setFadingEdgeLength(0);
            // A tap on any overlay item closes it and moves previewGallery to the same position.
            this.overlayGallery
                    .setOnItemClickListener(new HidePanelClickListener(
                            this));

            // A tap in previewGallery opens the overlay at the tapped position.
            this.previewGallery
                    .setOnItemClickListener(new ShowPanelClickListener(
                            this));
        } catch (Exception ignored) {
        }
    }

    /**
     * The K and M suffixes read size as kilobytes. Above 1024 it divides by 1024 and truncates to
     * two decimals: 1500 gives 1.4648, times 100 is 146.48, cut to 146, so 1.46M, and 2560 gives
     * 2.5M. At or below 1024 it rounds up instead, so 1024 gives 1024K, 12.3 gives 13K and 0 gives
     * 0K.
     */
    private String formatSize(float size) {
        if (size > 1024.0F)
            return (int) (size / 1024.0F * 100.0F) / 100.0F + "M";
        return (int) Math.ceil(size) + "K";
    }

    /**
     * Looked up anew on each call from the constructor's context; showPreview, setPreviewBitmaps
     * and fillPlaceholders read the screen dpi through it.
     */
    private WindowManager getWindowManager() {
        return (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The int widens to float for formatSize, and the label is rewritten too, so repeated calls
     * replace rather than append.
     */
    public void setSizeText(int size) {
        this.sizeView.setText(Constants.SIZE_LABEL + "： " + formatSize(size));
    }

    /**
     * When BitmapDrawables returns null the current icon stays, at first the default app icon.
     */
    public void setIconBitmap(Bitmap bitmap) {
        Drawable drawable = BitmapDrawables.toDrawable(getContext(), bitmap);
        if (drawable != null) {
            this.iconView.setImageDrawable(drawable);
        }
    }

    /**
     * Retags the bitmap in place with screen dpi divided by 0.8, truncated to int, so density
     * scaling draws it at 0.8 of its pixel size: on a 480 dpi screen the density becomes 600 and a
     * 200-pixel-wide bitmap draws 160 wide. The bitmap must not be null.
     */
    public void showPreview(Bitmap bitmap, int index) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.densityDpi / 0.8F;
        bitmap.setDensity((int) density);
        // Only the first two previews appear in the thumbnail strip
        if (index < 2) {
            this.thumbnailBar.setItemBitmap(bitmap, index);
        }

        // Every index goes to the overlay, so it holds all previews while the strip holds two.
        this.overlayGallery.replaceBitmap(bitmap, index);
    }

    /**
     * Only one listener is kept; a later call replaces it and null turns forwarding off.
     */
    public void setExternalClickListener(View.OnClickListener listener) {
        this.externalClickListener = listener;
    }

    /**
     * Same single-slot rule as the external click listener.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Forwards adapter item clicks unchanged to itemClickListener; nothing happens while it is
     * null.
     */
    @Override
    public void onItemClick(AdapterView parent, View view,
                            int position, long id) {
        if (this.itemClickListener != null)
            this.itemClickListener.onItemClick(parent, view,
                    position, id);
    }

    /**
     * Rewrites label and value together, so repeated calls replace rather than append.
     */
    public void setNameText(String text) {
        this.nameView.setText(Constants.NAME_LABEL + "： " + text);
    }

    /**
     * Retags each bitmap in place with the same density as showPreview, then gives the overlay the
     * whole list and the thumbnail strip at most its first two items. An empty list passes two
     * empty lists on; a null item throws on setDensity.
     */
    public void setPreviewBitmaps(List bitmaps) {
        Iterator iterator = bitmaps.iterator();
        while (iterator.hasNext()) {
            Bitmap bitmap = (Bitmap) iterator.next();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // The metrics are read again for every bitmap, giving each the same density.
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float density = displayMetrics.densityDpi / 0.8F;
            bitmap.setDensity((int) density);
        }

        this.overlayGallery.setBitmaps(bitmaps);

        if (bitmaps.size() > 2) {
            // subList(0, 2) is a view of the first two items, not a copy.
            this.thumbnailBar.setBitmaps(bitmaps.subList(0, 2));
        } else {
            this.thumbnailBar.setBitmaps(bitmaps);
        }
    }

    /**
     * Returns true only when the overlay was showing and has just been hidden, so a caller can
     * tell whether there was anything to close; otherwise nothing changes and it returns false.
     */
    public boolean hidePreviewOverlay() {
        boolean hidden = false;

        if (this.overlayGallery.getVisibility() == View.VISIBLE) {
            this.overlayGallery.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.VISIBLE);
            hidden = true;
        }

        return hidden;
    }

    /**
     * Same visibility swap as the end of showGridItems, without touching the adapter.
     */
    public void showGrid() {
        this.photoGrid.setVisibility(View.VISIBLE);
        this.loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Fills the overlay and thumbnail strip with count references to one placeholder bitmap from
     * image index 10. A count of 0 or a missing placeholder gives an empty list, and a negative
     * count makes the ArrayList constructor throw IllegalArgumentException.
     */
    public void fillPlaceholders(int count) {
        Bitmap placeholder = BitmapDrawables
                .getBitmap(getContext(), 10);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int dpi = displayMetrics.densityDpi;

        float density = dpi / 0.8F;
        if (placeholder != null) {
            placeholder.setDensity((int) density);
        }

        ArrayList<Bitmap> placeholders = new ArrayList<Bitmap>(
                count);
        // The same Bitmap object fills every slot, so setPreviewBitmaps retags it count times with
        // one value.
        for (int i = 0; i < count; i++) {
            if (placeholder != null) {
                placeholders.add(placeholder);
            }
        }

        setPreviewBitmaps(placeholders);
    }

    public void onLoadFailed(String text) {
    }

    public void onLoadStarted(String text) {
    }

    /**
     * Replaces the action caption set in the constructor.
     */
    public void setCaptionText(String text) {
        this.captionView.setText(text);
    }

    public void setTitleText(String text) {
        this.titleView.setText(text);
    }

    /**
     * Builds a fresh ItemAdapter on every call, dropping the old one, then swaps the spinner for
     * the grid as showGrid does.
     */
    public void showGridItems(List items) {
        this.adapter = new ItemAdapter(this.context, items);
        this.photoGrid.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        this.photoGrid.setFocusable(false);
        this.photoGrid.setVisibility(View.VISIBLE);
        this.loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Reverses showGrid, putting the spinner back over the grid cell.
     */
    public void showLoading() {
        this.photoGrid.setVisibility(View.GONE);
        this.loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Forwards the view itself, whose Integer tag from 1 to 4 tells the external listener which
     * action view was pressed; with no listener set the click is ignored.
     */
    @Override
    public void onClick(View view) {
        if (this.externalClickListener != null)
            this.externalClickListener.onClick(view);
    }

    /**
     * Opens the overlay at position like ShowPanelClickListener; contentLayout is left visible
     * underneath.
     */
    @Override
    public void onItemClick2(int position) {
        this.overlayGallery.setVisibility(View.VISIBLE);
        this.overlayGallery.setSelection(position);
    }

    /**
     * The current collapsed or expanded line limit is kept.
     */
    public void setDescription(String text) {
        this.descriptionView.setText(text);
    }

    /**
     * Label and value are rewritten together, as in setNameText.
     */
    public void setAuthorText(String text) {
        this.authorView.setText(Constants.AUTHOR_LABEL + "： " + text);
    }

    /**
     * Same rewrite pattern as setNameText.
     */
    public void setDateText(String text) {
        this.dateView.setText(Constants.DATE_LABEL + "： " + text);
    }
}
