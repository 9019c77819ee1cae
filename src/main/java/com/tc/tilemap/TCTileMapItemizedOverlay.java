/*
 * Keeps a list of map items and shows each item's view in an AbsoluteLayout container placed on a
 * map view, at the item's map point turned into screen pixels plus the item's offset. Items may be
 * added before the overlay is attached; the container exists only after onAdd2TCTileMapView, which
 * then adds the views of all listed items. refresh re-places every view from the stored map view,
 * and onRemoveFromTCTileMapView empties the list and takes the container off the map. A click on
 * an item view is traced back to its list index and passed to onItemTap, which subclasses
 * override.
 */
package com.tc.tilemap;

import android.graphics.Point;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

/**
 * 地图覆盖物
 */
public class TCTileMapItemizedOverlay<Item extends TCTileMapOverlayItem> extends TCTileMapOverlay implements
        View.OnClickListener {

    /**
     * Set by onAdd2TCTileMapView and cleared on removal; while it is null, refreshItemView leaves
     * views unplaced.
     */
    private TCTileMapView tcTileMapView;

    /**
     * Created anew on each attach; while it is null, views are only listed and not yet shown.
     */
    private AbsoluteLayout itemizedOverlayContainer;
    private ArrayList<TCTileMapOverlayItem> tcTileMapOverlayItems;

    /**
     * The list is kept as given, and may be null; size() then reports 0 and the first add creates
     * a new list.
     */
    public TCTileMapItemizedOverlay(ArrayList<TCTileMapOverlayItem> tcTileMapOverlayItems) {
        this.tcTileMapOverlayItems = tcTileMapOverlayItems;
    }

    public int size() {
        return tcTileMapOverlayItems == null ? 0 : tcTileMapOverlayItems.size();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Registers this overlay as the view's click listener, so onClick can map the view back to its
     * index.
     */
    public void addTCTileMapOverlayItem(TCTileMapOverlayItem tcTileMapOverlayItem) {
        if (this.tcTileMapOverlayItems == null)
            this.tcTileMapOverlayItems = new ArrayList<TCTileMapOverlayItem>();

        View v = tcTileMapOverlayItem.getView();
        v.setOnClickListener(this);
        // 未添加到地图时，容器尚未创建，视图在onAdd2TCTileMapView中添加
        if (itemizedOverlayContainer != null)
            itemizedOverlayContainer.addView(v);

        this.tcTileMapOverlayItems.add(tcTileMapOverlayItem);
        // Positions the view only when attached; otherwise onAdd2TCTileMapView places it later.
        refreshItemView(tcTileMapOverlayItem);
    }

    /**
     * Returns null only when there is no list; an index outside the list throws from
     * ArrayList.get.
     */
    public TCTileMapOverlayItem getTCTileMapOverlayItem(int position) {
        return tcTileMapOverlayItems != null ? tcTileMapOverlayItems.get(position) : null;
    }

    /**
     * A null lookup result makes the other overload return without changes.
     */
    public void removeTCTileMapOverlayItem(int position) {
        TCTileMapOverlayItem tcTileMapOverlayItem = getTCTileMapOverlayItem(position);
        removeTCTileMapOverlayItem(tcTileMapOverlayItem);
    }

    /**
     * The view leaves the container only while attached; the list entry is removed in either case.
     */
    public void removeTCTileMapOverlayItem(TCTileMapOverlayItem tcTileMapOverlayItem) {
        if (tcTileMapOverlayItem == null || tcTileMapOverlayItems == null)
            return;
        if (itemizedOverlayContainer != null)
            itemizedOverlayContainer.removeView(tcTileMapOverlayItem.getView());
        tcTileMapOverlayItems.remove(tcTileMapOverlayItem);
    }

    /**
     * Takes the views out of the container but keeps the container itself on the map.
     */
    public void clear() {
        if (tcTileMapOverlayItems != null) {
            for (TCTileMapOverlayItem tcTileMapOverlayItem : tcTileMapOverlayItems) {
                if (itemizedOverlayContainer != null)
                    itemizedOverlayContainer.removeView(tcTileMapOverlayItem.getView());
            }
            tcTileMapOverlayItems.clear();
        }

        System.gc();
        System.runFinalization();
    }

    /**
     * The cast needs the view to sit in the AbsoluteLayout container, which gives it
     * AbsoluteLayout params. Example: map2Screen gives (120, 300) and the offsets are (-16, -32),
     * so the view's top-left is set to (104, 268).
     */
    private void refreshItemView(TCTileMapOverlayItem tcTileMapOverlayItem) {
        if (tcTileMapView == null)
            return;
        Point point = tcTileMapView.map2Screen(tcTileMapOverlayItem.getPoint().x, tcTileMapOverlayItem.getPoint().y);
        View v = tcTileMapOverlayItem.getView();
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
        layoutParams.x = point.x + tcTileMapOverlayItem.getOffsetX();
        layoutParams.y = point.y + tcTileMapOverlayItem.getOffsetY();
        v.requestLayout();
    }

    /* -============================= 继承自TCTileMapOverlay ============================== */

    @Override
    public void onAdd2TCTileMapView(TCTileMapView tcTileMapView) {
        // Stored before the null check, so a null argument leaves the overlay detached.
        this.tcTileMapView = tcTileMapView;
        if (tcTileMapView == null)
            return;

        itemizedOverlayContainer = new AbsoluteLayout(tcTileMapView.getContext());
        tcTileMapView.addView(itemizedOverlayContainer);

        if (tcTileMapOverlayItems == null)
            return;

        for (TCTileMapOverlayItem tcTileMapOverlayItem : tcTileMapOverlayItems) {
            View v = tcTileMapOverlayItem.getView();
            // Items passed to the constructor have no listener yet, so it is set here; each view
            // must be in the container before refreshItemView casts its params.
            v.setOnClickListener(this);
            itemizedOverlayContainer.addView(v);
            refreshItemView(tcTileMapOverlayItem);
        }
    }

    @Override
    public void refresh(TCTileMapView tcTileMapView) {
        if (tcTileMapOverlayItems == null)
            return;

        for (TCTileMapOverlayItem tcTileMapOverlayItem : tcTileMapOverlayItems)
            refreshItemView(tcTileMapOverlayItem);
    }

    @Override
    public void onRemoveFromTCTileMapView(TCTileMapView tcTileMapView) {
        // Empties the item list, so items are not restored on a later attach.
        clear();

        this.tcTileMapView.removeView(itemizedOverlayContainer);
        this.tcTileMapView = null;

        System.gc();
        System.runFinalization();
    }

    @Override
    public void onClick(View v) {
        // Compares views by identity and stops at the first match.
        for (int i = 0; i < tcTileMapOverlayItems.size(); i++)
            if (v == tcTileMapOverlayItems.get(i).getView()) {
                onItemTap(i);
                break;
            }
    }

    /**
     * Does nothing by default; i is the tapped item's index in the list.
     */
    protected void onItemTap(int i) {

    }

}
