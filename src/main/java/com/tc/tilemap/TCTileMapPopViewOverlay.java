/*
 * Shows one popup view over a map view at a map coordinate. showPopView stores the coordinate,
 * makes the view visible and positions it, and hidePopView hides it. refresh re-places the view
 * only while it is not GONE. On the first placement, while offsetX is unset, it measures the view
 * and calls the subclass's initOffset, because placement reads the view's measured size.
 */
package com.tc.tilemap;

import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;

import com.tc.TCUtil;

/**
 * 地图弹窗覆盖物
 * 
 */
public abstract class TCTileMapPopViewOverlay extends TCTileMapOverlay {

    private View popView;

    /**
     * Marks the offsets as unset; it equals 65535.
     */
    private static final int INVALID_OFFSET = -1 & 0xffff;

    private int offsetX;

    private int offsetY;

    /**
     * Map coordinates from the last showPopView, which refresh converts to screen pixels.
     */
    private int x;

    private int y;

    private Object tag;

    /**
     * The view must not be null; every method here uses it directly.
     */
    public TCTileMapPopViewOverlay(View v) {
        this.popView = v;
        offsetX = INVALID_OFFSET;
        offsetY = INVALID_OFFSET;
    }

    /**
     * Setting offsetX to anything but the marker stops refresh from measuring the view, so the
     * size used for placement is whatever an earlier measure left.
     */
    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    protected abstract void initOffset();

    private Animation showAnimation;
    private Animation dismissAnimation;

    public void setShowAnimation(Animation showAnimation) {
        this.showAnimation = showAnimation;
    }

    public void setDismissAnimation(Animation dismissAnimation) {
        this.dismissAnimation = dismissAnimation;
    }

    /**
     * The coordinates are stored and the view made visible before refresh, since refresh returns
     * early for a GONE view.
     */
    public void showPopView(TCTileMapView tcTileMapView, int x, int y) {
        this.x = x;
        this.y = y;
        popView.setVisibility(View.VISIBLE);
        refresh(tcTileMapView);

        if (showAnimation != null)
            popView.startAnimation(showAnimation);
    }

    public void hidePopView() {
        // The view is GONE before the dismiss animation starts.
        popView.setVisibility(View.GONE);

        if (dismissAnimation != null)
            popView.startAnimation(dismissAnimation);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /* -============================= 继承自TCTileMapOverlay ============================== */

    @Override
    public void onAdd2TCTileMapView(TCTileMapView tcTileMapView) {
        // The popup view is added directly to the map view, with no container of its own.
        tcTileMapView.addView(popView);
    }

    @Override
    public void refresh(TCTileMapView tcTileMapView) {
        // A hidden popup is neither measured nor moved.
        if (popView.getVisibility() == View.GONE)
            return;

        Point point = tcTileMapView.map2Screen(x, y);
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) popView.getLayoutParams();

        if (offsetX == INVALID_OFFSET) {
            TCUtil.measureView(popView);// 在创建的时候需要测量View
            initOffset();
        }

        // Puts the view's bottom-centre on the point, or its top-centre where the view has no room
        // above it. A 200x80 view at screen (300, 500) gets its top-left at (200, 420).
        layoutParams.x = point.x - getWidth() / 2;
        layoutParams.y = point.y < getHeight() ? point.y : point.y - getHeight();

        popView.requestLayout();
    }

    /**
     * Measured width; 0 until the view has been measured.
     */
    public int getWidth() {
        return popView.getMeasuredWidth();
    }

    public int getHeight() {
        return popView.getMeasuredHeight();
    }

    public int getVisibility() {
        return popView.getVisibility();
    }

    @Override
    public void onRemoveFromTCTileMapView(TCTileMapView tcTileMapView) {
        tcTileMapView.removeView(popView);

        // After removal the view reference is null, so the overlay cannot be shown or added again.
        popView = null;

        System.gc();
        System.runFinalization();
    }

}
