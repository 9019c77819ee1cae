/*
 * Gallery of Bitmap items, backed by a GalleryAdapter, that paints a row of indicator bitmaps
 * along its bottom edge with the selected position highlighted. setBitmaps supplies the two
 * indicator images, and draw overlays them after the children. A fling moves just one item by
 * posing as a D-pad key.
 */
package com.melbevio.tt.activity.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.List;

public class GalleryView extends Gallery {
    private Bitmap normalBitmap;
    private Bitmap selectedBitmap;
    /**
     * Width and height that GalleryAdapter gives each item view; it stays WRAP_CONTENT unless the
     * sized constructor sets it.
     */
    int itemSize = LayoutParams.WRAP_CONTENT;

    public GalleryView(Context context, int itemSize) {
        super(context, null);
        this.itemSize = itemSize;
        setAdapter(new GalleryAdapter(this));
    }

    public GalleryView(Context context) {
        super(context, null);
        setAdapter(new GalleryAdapter(this));
    }

    private int getBitmapHeight() {
        return normalBitmap.getHeight();
    }

    private void drawItems(Canvas canvas) {
        int itemCount = getAdapter().getCount();

        // Nothing is drawn until setBitmaps has supplied both images.
        if (itemCount > 0 && normalBitmap != null && selectedBitmap != null) {
            int bitmapWidth = normalBitmap.getWidth();
            int bitmapHeight = getBitmapHeight();
            int position = getSelectedItemPosition();

            // Centres the row with 10 pixels between indicators. With width 480 and 5 items of 20
            // pixels, the row takes 140 pixels, so x starts at 170; the row sits 10 pixels above
            // the bottom.
            int x = (getWidth() - bitmapWidth * itemCount - (itemCount - 1) * 10) / 2;
            int y = getHeight() - bitmapHeight - 10;

            for (int i = 0; i < itemCount; i++) {
                if (i != position) {
                    canvas.drawBitmap(normalBitmap, x, y, null);
                }
                else {
                    canvas.drawBitmap(selectedBitmap, x, y, null);
                }

                x += bitmapWidth + 10;
            }
        }
    }

    private boolean isFlingForward(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    public void setItemBitmap(Bitmap bitmap, int index) {
        try {
            GalleryAdapter adapter = (GalleryAdapter) getAdapter();
            adapter.getItems().set(index, bitmap);
            adapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setBitmaps(Bitmap normal, Bitmap selected) {
        // A pair with either image null is ignored, and the previous pair stays in use.
        if (normal != null && selected != null) {
            normalBitmap = normal;
            selectedBitmap = selected;
            normalBitmap.setDensity(240);
            selectedBitmap.setDensity(240);
        }
    }

    public void setItems(List items) {
        ((GalleryAdapter) getAdapter()).setItems(items);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawItems(canvas);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A rightward swipe, where e2 lies further right, acts as DPAD_LEFT and shows the previous
        // item. Returning true claims the event.
        onKeyDown(isFlingForward(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
