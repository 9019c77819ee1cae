/*
 * One map marker: a map point, a view built by the subclass's inflateView on first request and
 * then reused, and a pixel offset from the point's screen position. While an offset still holds
 * the unset marker, reading it calls initOffset, which the subclass uses to fill the offsets in.
 */
package com.tc.tilemap;

import android.graphics.Point;
import android.view.View;

public abstract class TCTileMapOverlayItem {

    private View view;

    private Point point;

    /**
     * Marks an offset as not yet set; it equals 65535, so a real offset of that value reads as
     * unset.
     */
    private static final int INVALID_OFFSET = -1 & 0xffff;

    private int offsetX;

    private int offsetY;

    public TCTileMapOverlayItem(Point point) {
        this.point = point;
        offsetX = INVALID_OFFSET;
        offsetY = INVALID_OFFSET;
    }

    public Point getPoint() {
        return point;
    }

    public View getView() {
        if (view == null)
            view = inflateView();
        return view;
    }

    /**
     * After this, getPoint returns null and getView inflates a new view.
     */
    public void release() {
        point = null;
        view = null;

        System.gc();
        System.runFinalization();
    }

    protected abstract View inflateView();

    protected abstract void initOffset();

    /**
     * If initOffset does not set offsetX, the marker value 65535 is returned.
     */
    public int getOffsetX() {
        if (offsetX == INVALID_OFFSET)
            initOffset();
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        if (offsetY == INVALID_OFFSET)
            initOffset();
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

}
