/*
 * Builds a list row in code: an icon beside two single-line text fields, framed by one-pixel grey
 * lines on the left, right and bottom. The constructor creates and adds every view. The root
 * stacks the framed row above the bottom line, and the row holds the left line, a weighted content
 * area and the right line, in that order. The icon and both text views are package-visible, and
 * nothing here sets their image or text.
 */
package com.melbevio.tt.activity.download3;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevio.tt.activity.download3.util.AppUtils;

public class ItemView extends LinearLayout {
  /**
   * After construction this refers to the right-hand line, because the constructor assigns it a
   * second time before adding that view.
   */
  private ImageView divider;
  ImageView icon;
  final ItemAdapter adapter;
  TextView titleView;
  TextView infoView;
  
  public ItemView(ItemAdapter adapter, Context context){
    super(context);
	this.adapter = adapter;
    setOrientation(LinearLayout.VERTICAL);
    LinearLayout row = new LinearLayout(context);
    row.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	addView(row, rowParams);
	
    this.divider = new ImageView(context);
    this.divider.setBackgroundColor(0xFFB9BCBD);
    // One pixel wide and as tall as the row, so the line runs the full height of the entry.
    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
	row.addView(this.divider, dividerParams);
	
    LinearLayout content = new LinearLayout(context);
    content.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	// With weight 1 the content takes all the width the two one-pixel lines leave, which pushes
	// the right line to the row's edge.
	contentParams.weight = 1.0F;
	// The margins are 7 dp above and below, converted to pixels for the device density.
	contentParams.topMargin = contentParams.bottomMargin =  AppUtils.dpToPx(context, 7);
	row.addView(content, contentParams);
	
    this.icon = new ImageView(context);
    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	iconParams.leftMargin = iconParams.rightMargin =  AppUtils.dpToPx(context, 5);
	content.addView(this.icon, iconParams);
	
    LinearLayout textColumn = new LinearLayout(context);
    textColumn.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams textColumnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	textColumnParams.leftMargin =  AppUtils.dpToPx(context, 2);
	content.addView(textColumn, textColumnParams);
	
    this.titleView = new TextView(context);
    this.titleView.setGravity(Gravity.CENTER);
    this.titleView.setTextSize(12.0F);
    this.titleView.setTextColor(Color.BLACK);
    // A single line with an end ellipsis keeps a long title from widening the row or adding height
    // to it.
    this.titleView.setSingleLine();
    this.titleView.setEllipsize(TextUtils.TruncateAt.END);
    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	textColumn.addView(this.titleView, titleParams);
	
    LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    this.infoView = new TextView(context);
    this.infoView.setGravity(Gravity.CENTER);
    this.infoView.setTextSize(12.0F);
    this.infoView.setTextColor(Color.BLACK);
    this.infoView.setSingleLine();
    this.infoView.setEllipsize(TextUtils.TruncateAt.END);
	textColumn.addView(this.infoView, infoParams);
	
    // This line is added to the root after the row, so the one-pixel-high, full-width line sits
    // under it.
    ImageView bottomLine = new ImageView(context);
    ((View) bottomLine).setBackgroundColor(0xFFB9BCBD);
    addView((View) bottomLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));

    this.divider = new ImageView(context);
    this.divider.setBackgroundColor(0xFFB9BCBD);
    row.addView(this.divider, new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));
  }
  
  public void refresh(){}
}
