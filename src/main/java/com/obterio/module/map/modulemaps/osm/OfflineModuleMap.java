package com.obterio.module.map.modulemaps.osm;

import android.app.Activity;

import com.obterio.module.map.R;

import java.io.File;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MBTilesFileArchive;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.ResourceProxyImpl;

/**
 * Online map whose tiles come from a local MBTiles file instead of the network. updatePath must
 * be given the file before start(): its metadata (zoom range, bounds, centre) set the map's
 * limits and initial centre, as MapMetadata defaults do for the online map.
 */
public class OfflineModuleMap extends OnlineModuleMap {

    private static final int TILE_PIXEL_SIZE = 256;

    private String path;

    public OfflineModuleMap(Activity activity, int rootLayoutId) {
        super(activity, rootLayoutId);
    }

    @Override
    public void updatePath(String filePath) {
        this.path = filePath;
        getMapMetadata().parseTileFile(filePath);
    }

    /**
     * Load the MBTiles map in the map layout.
     */
    @Override
    public void start() {
        if (getOnModuleMapListener() != null) {
            getOnModuleMapListener().onModuleMapInitializing();
        }
        initializeMapLayout(R.id.map_layout);
        setResourceProxy(new ResourceProxyImpl(getActivity()));

        // Tile source named for the format, with the file's zoom range; the archive provider reads
        // its tiles from the MBTiles file.
        ITileSource tileSource = new XYTileSource(MBTILES, ResourceProxy.string.offline_mode,
                getMapMetadata().getZoomMinimum(), getMapMetadata().getZoomMaximum(), TILE_PIXEL_SIZE, ".png", new String[0]);
        SimpleRegisterReceiver registerReceiver = new SimpleRegisterReceiver(getActivity());
        IArchiveFile[] archives = {MBTilesFileArchive.getDatabaseFileArchive(new File(path))};
        MapTileFileArchiveProvider archiveProvider = new MapTileFileArchiveProvider(registerReceiver, tileSource, archives);
        MapTileProviderArray tileProvider = new MapTileProviderArray(tileSource, registerReceiver,
                new MapTileModuleProviderBase[]{archiveProvider});

        setMapView(new FixedMapView(getActivity(), TILE_PIXEL_SIZE, getResourceProxy(), tileProvider));
        getMapView().setUseDataConnection(false);
        if (getMapLayout() != null) {
            getMapLayout().removeAllViews();
            getMapLayout().addView(getMapView());
        }
        initializeMap();
    }
}
