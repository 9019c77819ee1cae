/*
 * Gallery of bitmaps with a row of page indicators drawn over its bottom edge. Bitmaps go to a
 * GalleryAdapter, and a fling moves the selection one item by sending a d-pad key to the gallery
 * itself. Indicators appear only after setIndicatorBitmaps and while the adapter has items.
 */
package com.melbevio.tt.activity.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;

import java.util.List;

public class PreviewGallery extends Gallery
{
    /**
     * Side length of each item view in the adapter; the default is the WRAP_CONTENT constant.
     */
    int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private Bitmap indicatorBitmap;
	private Bitmap selectedIndicatorBitmap;
    
	 public PreviewGallery(Context context)
	    {
	        super(context, null);
	        setAdapter(new GalleryAdapter(this));
	    }
    
    public PreviewGallery(Context context, int pageWidth) {
        super(context, null);
        this.itemWidth = pageWidth;
        setAdapter(new GalleryAdapter(this));
    }
    
    private int getIndicatorHeight() {
        return indicatorBitmap.getHeight();
    }

    private void drawIndicators(Canvas canvas)
    {
        int count = getAdapter().getCount();
        if (count > 0 && this.indicatorBitmap != null && selectedIndicatorBitmap != null) {
            int width = indicatorBitmap.getWidth();
            int height = getIndicatorHeight();
            int selectedPosition = getSelectedItemPosition();
            // Centers count bitmaps with 10 px gaps: with width 600, count 3 and 20 px bitmaps, x
            // = (600 - 60 - 20) / 2 = 260, then 290 and 320.
            int x = (getWidth() - (width * count) - (count - 1) * 10) / 2;
            int y = getHeight() - height - 10;
            Paint paint = null;
            for(int i = 0; i < count; i++) {
                Bitmap bitmap;
                // With no selection getSelectedItemPosition returns -1, so every dot uses the
                // plain bitmap.
                if (i != selectedPosition) {
                    bitmap = indicatorBitmap;
                }
                else {
                    bitmap = selectedIndicatorBitmap;
                }
                canvas.drawBitmap(bitmap, x, y, paint);
                x += width + 10;
            }
        }
    }

    private boolean isForwardFling(MotionEvent motionevent, MotionEvent motionevent1)
    {
        // Positive when the finger moved right between the first and second events.
        float f = motionevent1.getX() - motionevent.getX();
        return f > 0.0F;
    }

    public void replaceBitmap(Bitmap bitmap, int index)
    {
        GalleryAdapter adapter = (GalleryAdapter)getAdapter();
        // index must be within the current list and the list must allow set; the adapter holds the
        // same list given to setBitmaps.
        adapter.getBitmaps().set(index, bitmap);
        adapter.notifyDataSetChanged();
    }

    public void setIndicatorBitmaps(Bitmap bitmap, Bitmap bitmap1) {
        indicatorBitmap = bitmap;
        selectedIndicatorBitmap = bitmap1;
        // Both bitmaps must be non-null, and the density affects how they scale when drawn.
        indicatorBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
        selectedIndicatorBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
    }

    public void setBitmaps(List bitmaps) {
        GalleryAdapter adapter = (GalleryAdapter)getAdapter();
        adapter.setBitmaps(bitmaps);
    }

    public void draw(Canvas canvas)
    {
        // Indicators are drawn after the children so they appear on top.
        super.draw(canvas);
        drawIndicators(canvas);
    }

    // Moves by a single item per fling, like a left/right key press.
    public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
        boolean flag;
        int i;
        if (isForwardFling(motionevent, motionevent1)) {
	        flag = true;
	    } else {
	        flag = false;
	    }
	    if (flag) {
	        // A finger moving right shows the previous item. Velocities are ignored.
	        i = KeyEvent.KEYCODE_DPAD_LEFT;
	    } else {
	        i = KeyEvent.KEYCODE_DPAD_RIGHT;
	    }
	    // Reuses Gallery's key handling to move one item; no key event object is passed.
	    onKeyDown(i, null);
	    return true;
    }
}
