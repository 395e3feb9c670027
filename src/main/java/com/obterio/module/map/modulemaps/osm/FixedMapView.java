package com.obterio.module.map.modulemaps.osm;

import android.content.Context;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.MapView;

/**
 * The osmdroid MapView of the online and offline maps.
 */
public class FixedMapView extends MapView {

    /**
     * Map on osmdroid's default tile provider (tiles from the network).
     */
    public FixedMapView(Context context, int tileSizePixels, ResourceProxy resourceProxy) {
        super(context, tileSizePixels, resourceProxy);
    }

    /**
     * Map on the given tile provider (the offline map's MBTiles file).
     */
    public FixedMapView(Context context, int tileSizePixels, ResourceProxy resourceProxy, MapTileProviderBase tileProvider) {
        super(context, tileSizePixels, resourceProxy, tileProvider);
    }
}
