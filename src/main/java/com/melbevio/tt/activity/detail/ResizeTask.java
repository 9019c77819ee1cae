/*
 * Posted by ThumbnailStrip for each new button; it sets the shared item height once and applies it
 * through the given layout params.
 */
package com.melbevio.tt.activity.detail;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import java.util.List;

class ResizeTask implements Runnable {

    final ThumbnailStrip owner;
    final LinearLayout.LayoutParams params;
    final List bitmaps;

    ResizeTask(ThumbnailStrip thumbnailstrip, List list, LinearLayout.LayoutParams layoutparams) {
        owner = thumbnailstrip;
        bitmaps = list;
        params = layoutparams;
    }

    // Scales the item height to the button width, keeping the first bitmap's aspect ratio.
    public void run() {
            int i = owner.button.getWidth();
            int j = ((Bitmap)bitmaps.get(0)).getWidth();
            // Integer math: a 200 px wide button and a 400 x 300 bitmap give 200 * 300 / 400 =
            // 150; the first bitmap's width must be non-zero.
            int k = (i * ((Bitmap)bitmaps.get(0)).getHeight()) / j;
            
            if (owner.itemHeight == 0) {
            	owner.itemHeight = k;
            }
            
            if (owner.itemHeight != 0) {
            	params.height = owner.itemHeight;
            	owner.button.setLayoutParams(params);
            }
    }
}
