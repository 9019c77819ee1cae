/*
 * Horizontal row of image buttons, one per bitmap, that share the width and report clicks by
 * index. Each button's height starts as its bitmap's height and is then replaced by a ResizeTask
 * posted to the UI thread, which sets the shared itemHeight.
 */
package com.melbevio.tt.activity.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.melbevio.tt.activity.download3.util.AppUtils;
import com.melbevio.tt.activity.download3.util.BitmapDrawables;

import java.util.List;

public class ThumbnailStrip extends LinearLayout {
	/**
	 * Static, so once a ResizeTask sets it, every strip in the process reuses that height.
	 */
	public static int itemHeight = 0;
	
	private Context context;
	ImageButton button;
	OnItemClickListener listener = null;
	public ThumbnailStrip(Context context) {
		super(context);

		this.context = context;
		setBackgroundColor(0xffECECEC);
		android.widget.LinearLayout.LayoutParams layoutParam = new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.setLayoutParams(layoutParam);
	}
	
	public void setItemBitmap(Bitmap bitmap, int index) {
		if(bitmap != null) {
			// index must name an existing child; setBitmaps adds children in list order.
			ImageButton button = (ImageButton)this.getChildAt(index);
			button.setBackgroundDrawable(BitmapDrawables.toDrawable(context, bitmap)); 
		}
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	

	public void setBitmaps(List bitmaps) {
		for(int i= 0; i < bitmaps.size(); i++) {
			button = new ImageButton(context);
			Bitmap bitmap = (Bitmap)bitmaps.get(i);
			if (bitmap != null) {
				button.setBackgroundDrawable(BitmapDrawables.toDrawable(context, bitmap)); 
			}
			button.setTag(i);
			
			// The entry must be non-null here; weight 1 gives each button an equal share of the
			// spare width.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ((Bitmap)bitmaps.get(i)).getHeight());
			layoutParams.weight = 1;
			layoutParams.bottomMargin = layoutParams.topMargin = layoutParams.leftMargin = layoutParams.rightMargin = AppUtils.dipToPx(context, 3);
			this.addView(button, layoutParams);
			
			button.setOnClickListener(new ThumbnailClickListener(this));
			
			if(bitmaps.size() > 0) {
				button.post(new ResizeTask(this, bitmaps, layoutParams));
			}
		}
	}
}
