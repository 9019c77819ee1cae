/*
 * Declares the three callbacks a map overlay implements: attach to a map view, reposition its
 * views, and detach from it.
 */
package com.tc.tilemap;

public abstract class TCTileMapOverlay {

    public abstract void refresh(TCTileMapView tcTileMapView);

    public abstract void onAdd2TCTileMapView(TCTileMapView tcTileMapView);

    public abstract void onRemoveFromTCTileMapView(TCTileMapView tcTileMapView);

}
