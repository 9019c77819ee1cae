/*
 * Create the view, then call init once before use: it loads the tile layer and sets the tile size.
 * The two limit setters only edit the limit rect of the inner layers view. The inner view calls
 * its hooks back here, and these forward map changes to the overlays and the listeners. zoomIn and
 * zoomOut double or halve the current zoom factor. After release the map draws nothing.
 */
package com.tc.tilemap;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

import com.tc.TCApplication;
import com.tc.tcltilemap.TCLLayersMapView;
import com.tc.tcltilemap.TCLTilesMapLayer;

import java.util.ArrayList;

/**
 * 瓦片地图：铺满的TCLLayersMapView子视图用TCLTilesMapLayer绘制本地瓦片并处理平移、缩放和点击；覆盖物的子视图
 * 按map2Screen摆放，每次平移或缩放后刷新。地图坐标均为原始大小（级别0）地图的像素。
 */
public class TCTileMapView extends AbsoluteLayout {

    public interface TCZoomListener {
        /**
         * After a zoom that changed the level.
         */
        void onZoomChanged(int newLevel);
    }

    public interface TCTileMapListener {
        void onClick(int x, int y);

        void onDoubleClick(int x, int y);
    }

    /**
     * Overlays in the order they were added, which is also their refresh order; add does not check
     * for duplicates, and remove drops the first match only.
     */
    private final ArrayList<TCTileMapOverlay> tcTileMapOverlays = new ArrayList<TCTileMapOverlay>();

    private final TCLLayersMapView layersMapView;

    private TCZoomListener tcZoomListener;

    private TCTileMapListener tcTileMapListener;

    public TCTileMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An anonymous subclass turns the layers view's hooks into calls on this view's overlays
        // and listeners; its hooks pass map coordinates, not screen ones.
        layersMapView = new TCLLayersMapView(context) {
            @Override
            protected void onMapChanged(boolean levelChanged) {
                // Every overlay is refreshed on any pan or zoom, before the zoom listener hears of
                // a new level, so overlay positions are already current when it runs.
                for (TCTileMapOverlay tcTileMapOverlay : tcTileMapOverlays)
                    tcTileMapOverlay.refresh(TCTileMapView.this);
                // A pan, or a zoom that stays on the same level, refreshes the overlays but does
                // not tell the zoom listener; a null listener is skipped.
                if (levelChanged && tcZoomListener != null)
                    tcZoomListener.onZoomChanged(getLevel());
            }

            @Override
            protected void onMapClick(Point mapPoint) {
                if (tcTileMapListener != null)
                    tcTileMapListener.onClick(mapPoint.x, mapPoint.y);
            }

            @Override
            protected void onMapDoubleClick(Point mapPoint) {
                if (tcTileMapListener != null)
                    tcTileMapListener.onDoubleClick(mapPoint.x, mapPoint.y);
            }
        };
        // AbsoluteLayout params are width, height, x, y: the map fills this view from its corner,
        // and as the first child it draws under any view added later.
        addView(layersMapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
    }

    /**
     * Tiles are tileRoot + name_level_row_col.jpg (@2x.jpg above 320 pixels, as DBData.getTileFormater
     * names them), or tileRoot + z/x/y.jpg when tileRoot holds a metadata.json.
     */
    public void init(int mapWidth, int mapHeight, String name, String tileRoot) {
        String tileFormater = name + (Math.min(TCApplication.screenWidth, TCApplication.screenHeight) > 320
                ? "_%1$d_%2$d_%3$d@2x.jpg" : "_%1$d_%2$d_%3$d.jpg");
        TCLTilesMapLayer tilesMapLayer = new TCLTilesMapLayer();
        tilesMapLayer.set(tileRoot, tileFormater);
        // The tile size is the first tile's width (GIS tiles are 256 whatever it says).
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image size is read, no pixels; if the file is missing or cannot be decoded,
        // outWidth is not positive and the tile size falls back to 256.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(tileRoot + String.format(tileFormater, 0, 0, 0), options);
        layersMapView.init(mapWidth, mapHeight, options.outWidth > 0 ? options.outWidth : 256);
        layersMapView.addLayer(tilesMapLayer);
    }

    /**
     * With setLeftLimit: the part of the map that can be panned to (GIS maps).
     */
    public void setRealMapSize(int width, int height) {
        // Right and bottom are set from the current left and top, and offsetTo in setLeftLimit
        // keeps the size, so both call orders give the same rect: size 1000 by 800 with corner
        // (200, 100) gives (200, 100, 1200, 900).
        layersMapView.getLimitRect().right = layersMapView.getLimitRect().left + width;
        layersMapView.getLimitRect().bottom = layersMapView.getLimitRect().top + height;
    }

    public void setLeftLimit(int x, int y) {
        layersMapView.getLimitRect().offsetTo(x, y);
    }

    public void setTCTileMapZoomListener(TCZoomListener tcZoomListener) {
        this.tcZoomListener = tcZoomListener;
    }

    public void setTCTileMapListener(TCTileMapListener tcTileMapListener) {
        this.tcTileMapListener = tcTileMapListener;
    }

    public void zoomIn() {
        // From zoom 1 this asks for 2; any limit on the factor is left to zoomTo.
        layersMapView.zoomTo(layersMapView.getZoom() * 2);
    }

    public void zoomOut() {
        layersMapView.zoomTo(layersMapView.getZoom() / 2);
    }

    /**
     * Centers on the map point (x, y), then zooms in.
     */
    public void zoomIn(int x, int y) {
        // Centering comes first so the zoom that follows keeps (x, y) in the middle of the view.
        layersMapView.setCenter(x, y);
        zoomIn();
    }

    public int getLevel() {
        return layersMapView.getLevel();
    }

    /**
     * The move is immediate; animate is not used (callers pass false).
     */
    public void setCenter(int x, int y, boolean animate) {
        layersMapView.setCenter(x, y);
    }

    public Point map2Screen(int mapX, int mapY) {
        // Takes a map point in level-0 pixels and returns the matching pixel position on screen.
        return layersMapView.toScreenPoint(new Point(mapX, mapY));
    }

    public void addTCTileMapOverlay(TCTileMapOverlay tcTileMapOverlay) {
        tcTileMapOverlays.add(tcTileMapOverlay);
        // The overlay is in the list before its callback runs, so any map change made during or
        // after the callback refreshes it too.
        tcTileMapOverlay.onAdd2TCTileMapView(this);
    }

    public void removeTCTileMapOverlay(TCTileMapOverlay tcTileMapOverlay) {
        // The callback runs even if the overlay was never added, because remove's result is not
        // checked.
        tcTileMapOverlays.remove(tcTileMapOverlay);
        tcTileMapOverlay.onRemoveFromTCTileMapView(this);
    }

    /**
     * Frees the tile buffer; the map draws nothing afterwards.
     */
    public void release() {
        layersMapView.release();
    }

}
