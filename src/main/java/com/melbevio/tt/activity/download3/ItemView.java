package com.melbevio.tt.activity.download3;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevio.tt.activity.download3.util.AppUtils;

/**
 * List row framed by 1px vertical lines on both sides, with a 1px line under it; -1 and -2 in the
 * layout params are MATCH_PARENT and WRAP_CONTENT.
 */
public class ItemView extends LinearLayout {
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
    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
	addView(row, rowParams);
	
    // The divider field is reassigned further down, so after construction it refers only to the
    // right-hand line.
    this.divider = new ImageView(context);
    this.divider.setBackgroundColor(-4604739);
    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(1, -1);
	row.addView(this.divider, dividerParams);
	
    LinearLayout content = new LinearLayout(context);
    content.setOrientation(LinearLayout.HORIZONTAL);
    // Weight 1 lets the content take all row width left over between the two 1px dividers.
    LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-2, -2);
	contentParams.weight = 1.0F;
	contentParams.topMargin = contentParams.bottomMargin =  AppUtils.dpToPx(context, 7);
	row.addView(content, contentParams);
	
    this.icon = new ImageView(context);
    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -2);
	iconParams.leftMargin = iconParams.rightMargin =  AppUtils.dpToPx(context, 5);
	content.addView(this.icon, iconParams);
	
    LinearLayout textColumn = new LinearLayout(context);
    textColumn.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams textColumnParams = new LinearLayout.LayoutParams(-2, -2);
	textColumnParams.leftMargin =  AppUtils.dpToPx(context, 2);
	content.addView(textColumn, textColumnParams);
	
    this.titleView = new TextView(context);
    // Gravity 17 is CENTER; -16777216 is opaque black.
    this.titleView.setGravity(17);
    this.titleView.setTextSize(12.0F);
    this.titleView.setTextColor(-16777216);
    this.titleView.setSingleLine();
    this.titleView.setEllipsize(TextUtils.TruncateAt.END);
    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
	textColumn.addView(this.titleView, titleParams);
	
    LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(-2, -2);
    this.infoView = new TextView(context);
    this.infoView.setGravity(17);
    this.infoView.setTextSize(12.0F);
    this.infoView.setTextColor(-16777216);
    this.infoView.setSingleLine();
    this.infoView.setEllipsize(TextUtils.TruncateAt.END);
	textColumn.addView(this.infoView, infoParams);
	
    // Added to this vertical layout rather than to the row, so it spans the full width below the
    // row.
    ImageView bottomLine = new ImageView(context);
    ((View) bottomLine).setBackgroundColor(-4604739);
    addView((View) bottomLine, new LinearLayout.LayoutParams(-1, 1));

    // Added last so it lands at the right edge of the row, after the content.
    this.divider = new ImageView(context);
    this.divider.setBackgroundColor(-4604739);
    row.addView(this.divider, new LinearLayout.LayoutParams(1, -1));
  }
  
  /**
   * Does nothing; the views are filled in directly through the package-visible fields.
   */
  public void refresh(){}
}
