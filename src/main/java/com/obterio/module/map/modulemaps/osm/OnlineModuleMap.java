/*
 * Drives an osmdroid map view that fetches tiles online and exposes it through the module map
 * contract of its base class. start() builds the view inside the map layout, and the base class's
 * protected init hooks overridden here then add the events, compass, scale bar and user location
 * overlays and apply zoom limits and scroll bounds taken from the map metadata. POI markers are
 * first collected by addMarker in a shared, synchronized list and only drawn when showMarkers adds
 * them to the overlay list. Moves, info window lookups and zooms rely on the map controller
 * captured during option setup, and stop() releases overlays, tiles, pooled bitmaps and that
 * controller.
 */
package com.obterio.module.map.modulemaps.osm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.obterio.module.map.AbstractModuleMap;
import com.obterio.module.map.R;
import com.obterio.module.map.Tools;
import com.obterio.module.map.mbtiles.MapMetadata;
import com.obterio.module.map.modulemaps.PoiData;
import com.obterio.module.map.views.infowindows.ModuleMapInfoWindow;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.osmdroid.bonuspack.kml.KmlDocument;
import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.bonuspack.overlays.InfoWindow;
import org.osmdroid.bonuspack.overlays.MapEventsOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.tileprovider.BitmapPool;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.ResourceProxyImpl;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Delegation class for Open Street Map.
 */
public class OnlineModuleMap extends AbstractModuleMap<FixedMapView,GeoPoint> implements MapEventsReceiver {

    private static final String TAG = OnlineModuleMap.class.getCanonicalName();
    /**
     * Edge length in pixels of one map tile, handed to the map view when start() builds it.
     */
    private static final int TILE_PIXEL_SIZE = 256;

    /**
     * Every marker created by addMarker, drawn or not; every access is wrapped in
     * synchronized(markers), so code that adds, reads or clears it must lock the same way.
     */
    private final ArrayList<Marker> markers;
    /**
     * Created lazily by setUserMarker the first time user following is switched on, and reused
     * afterwards.
     */
    private Marker mUserPositionMarker;
    private Location mLastKnownLocation;

    private MapController mapController;
    private CompassOverlay compassOverlay;
    private MyLocationNewOverlay myLocationNewOverlay;
    private MapMetadata mapMetadata;
    private ResourceProxyImpl resourceProxy;
    private MapTileProviderBase mapTileProviderArray;
    private MapEventsOverlay mapEventsOverlay;

    private KmlDocument kmlDocument;
    private FolderOverlay kmlOverlay;

    public OnlineModuleMap(Activity activity, int rootLayoutId) {
        super(activity, rootLayoutId);
        markers = new ArrayList<Marker>();
        setMapMetadata(new MapMetadata(activity));
    }

    /**
     * Remove every marker that was displayed on the map.
     */
    @Override
    public void clearMarkers(){
        // Info windows are closed before the overlays are dropped so no bubble stays open for a
        // marker that is no longer drawn. Note that clearOverlays empties the whole overlay list,
        // so compass, scale bar, location and events overlays are removed along with the markers.
        synchronized (markers) {
            for(Marker m: markers){
                m.closeInfoWindow();
            }
            clearOverlays();
            markers.clear();
        }
    }

    /**
     * Load OSM map in the map layout.
     */
    @Override
    public void start(){
        // The listener hears about initialization before the map view exists, so it must not touch
        // the view from this callback.
        if (getOnModuleMapListener() != null){
            getOnModuleMapListener().onModuleMapInitializing();
        }
        initializeMapLayout(R.id.map_layout);
        setResourceProxy(new ResourceProxyImpl(getActivity()));
        // A fresh view replaces any earlier one; the old children of the map layout are removed
        // below so only this view is shown.
        setMapView(new FixedMapView(getActivity(), TILE_PIXEL_SIZE , getResourceProxy()));
        if (getMapView() != null) {
            getMapView().setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
            getMapView().setUseDataConnection(true);
            if (getMapLayout() != null) {
                getMapLayout().removeAllViews();
                getMapLayout().addView(getMapView());
            }
        }
        initializeMap();
    }

    @Override
    protected void initializeMapEvents() {
        // MapEventsOverlay
        setMapEventsOverlay(new MapEventsOverlay(getActivity(), this));
        // Registers this object as the receiver of taps and long presses, which lands in
        // singleTapConfirmedHelper and longPressHelper.
        getMapView().getOverlays().add(getMapEventsOverlay());
    }

    @Override
    protected void initializeMapOptions() {
        super.initializeMapOptions();

        getMapView().setMultiTouchControls(true);
        // Calling getMapBounds here also stores the resource fallback bounds into the metadata
        // when it had none, so later bounds checks see the same box.
        getMapView().setScrollableAreaLimit(getMapBounds());
        getMapView().setMaxZoomLevel(getMapMetadata().getZoomMaximum());
        getMapView().setMinZoomLevel(getMapMetadata().getZoomMinimum());

        setMapController((MapController) getMapView().getController());
        if (getMapController()!=null){
            // The initial zoom is used only when it is above the minimum; otherwise the minimum
            // wins, e.g. initial 10 with minimum 12 starts at 12.
            if(getMapMetadata().getInitialZoom() > getMapMetadata().getZoomMinimum())
                getMapController().setZoom(getMapMetadata().getInitialZoom());
            else
                getMapController().setZoom(getMapMetadata().getZoomMinimum());
        }
        if (getActivity().getResources().getBoolean(R.bool.map_control)) {
            getMapView().setBuiltInZoomControls(true);
        }
        if (getActivity().getResources().getBoolean(R.bool.map_scale)) {
            ScaleBarOverlay myScaleBarOverlay = new ScaleBarOverlay(getActivity());
            getMapView().getOverlays().add(myScaleBarOverlay);
        }
        // ensure that the map will redraw properly.
        getMapView().invalidate();
    }

    @Override
    protected void initializeMapCompass() {
        // CompassOverlay
        setCompassOverlay(new CompassOverlay(getActivity(), getMapView()));
        if (getCompassOverlay() != null) {
            // Enabling starts orientation updates; stop() disables them again.
            getCompassOverlay().enableCompass();
            getMapView().getOverlays().add(getCompassOverlay());
        }
    }

    @Override
    protected void initializeTreeObserver() {
        // Only signals completion to the listener; no layout measurement is done here.
        if (getOnModuleMapListener() != null) {
            getOnModuleMapListener().onModuleMapInitialized();
        }
    }

    /**
     * Stop OSM map and release its overlays, tiles and bitmaps.
     */
    @Override
    public void stop(){
        // Teardown order matters: the controller is nulled last among the map steps, which also
        // makes any pending delayed move from moveToLocation and later zoomToLocation calls do
        // nothing.
        super.stop();
        if (getCompassOverlay() != null) {
            getCompassOverlay().disableCompass();
        }
        clearKmlRoute();
        clearOverlays();
        clearTiles();
        setMapController(null);
        // Releases bitmaps osmdroid keeps for reuse, which would otherwise outlive the cleared
        // tile caches.
        BitmapPool.getInstance().clearBitmapPool();
        System.gc();
    }

    @Override
    public void addMarker(PoiData poiData, GeoPoint position, Object icon, String image) {
        // The info bubble is sized to 256 dp converted to pixels for the current screen density.
        int infoSize = Tools.dpToPx(getActivity(), 256);

        Drawable iconDrawable = null;
        // A String icon is read as an image file path, an Integer as a drawable resource id; any
        // other type leaves the marker with its default icon. The resize step below casts to
        // BitmapDrawable, so an Integer must name a bitmap drawable.
        if (icon != null && icon instanceof String) {
            iconDrawable = new BitmapDrawable(getActivity().getResources(), BitmapFactory.decodeFile((String)icon));
        } else if (icon != null && icon instanceof Integer) {
            iconDrawable = getActivity().getResources().getDrawable((Integer)icon);
        }
        Marker marker = new Marker(getMapView());

        // The id is stored as the related object so showMarkerFor can find this marker by its tag
        // later.
        if(poiData.getId() != null) {
            marker.setRelatedObject(poiData.getId());
        }
        if(poiData.getTitle() != null) {
            marker.setTitle(poiData.getTitle());
        }
        if (position != null) {
            marker.setPosition(position);
        }
        // Bottom-centre anchoring puts the tip of a pin shaped icon on the position.
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);

        if (iconDrawable != null) {
            // The marker added while the list is still empty, i.e. the first one since the last
            // clear, is scaled by the configured multiplier, e.g. a 40 px marker size with
            // multiplier 1.5 gives 60 px.
            if (markers.isEmpty()) {
                TypedValue typedValue = new TypedValue();
                getActivity().getResources().getValue(R.dimen.first_marker_size_multiplier, typedValue, true);
                marker.setIcon(
                        getResizedDrawable((BitmapDrawable) iconDrawable, (int) (getActivity().getResources().getDimensionPixelSize(R.dimen.map_outdoor_marker_size) * typedValue.getFloat()))
                );
            } else {
                marker.setIcon(
                        getResizedDrawable((BitmapDrawable) iconDrawable, getActivity().getResources().getDimensionPixelSize(R.dimen.map_outdoor_marker_size))
                );
            }
        }
        marker.setInfoWindow(new ModuleMapInfoWindow(R.layout.bonuspack_bubble, getMapView(), marker, getOnModuleMapListener(), image, infoSize, poiData));
        // The marker is only recorded here; it appears on the map after showMarkers.
        synchronized (markers) {
            markers.add(marker);
        }
    }

    @Override
    public void showMarkers() {
        // Adds each stored marker to the overlays, so markers added afterwards need another call
        // to appear.
        synchronized (markers) {
            for (Marker marker : markers) {
                getMapView().getOverlays().add(marker);
            }
        }
        getMapView().invalidate();
    }

    public void setUserLocationFollow(boolean value) {
        if (getMapView() != null) {
            if (value) {
                if (mUserPositionMarker == null)
                    setUserMarker();

                // Index 0 makes the user marker draw before, and so beneath, the POI markers.
                if(!(getMapView().getOverlays().contains(mUserPositionMarker)))
                    getMapView().getOverlays().add(0, mUserPositionMarker);
            } else {
                // Removing leaves mUserPositionMarker in place so a later follow request reuses
                // it.
                getMapView().getOverlays().remove(mUserPositionMarker);
            }
        }
    }

    private void setUserMarker() {
        Drawable icon = getResizedDrawable(R.drawable.ic_map_user, getActivity().getResources().getDimensionPixelSize(R.dimen.map_user_position_marker_size));

        mUserPositionMarker = new Marker(getMapView());
        mUserPositionMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
        mUserPositionMarker.setIcon(icon);

        // With no info window and a click listener that returns true, taps on the user marker are
        // consumed and open nothing.
        mUserPositionMarker.setInfoWindow(null);
        mUserPositionMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker, MapView mapView) {
                return true;
            }
        });
        // Starts at the map centre, not at mLastKnownLocation; setLastKnownLocation moves it on
        // the next location update.
        mUserPositionMarker.setPosition(getMapCenterPoint());
    }

    private Drawable getResizedDrawable(int drawableId, int size) {
        final Drawable before = getActivity().getResources().getDrawable(drawableId);
        return getResizedDrawable((BitmapDrawable) before, size);
    }

    /**
     * Fits the bitmap into a square of side size while keeping its aspect ratio, using integer
     * arithmetic. Width is tried first: 100x60 at size 48 gives 48x28 (60*48/100 truncated). If
     * that height overflows, height is fixed instead: 100x200 at size 50 first gives height 100,
     * then becomes 25x50.
     */
    private Drawable getResizedDrawable(BitmapDrawable before, int size) {
        int width = size;  //fix the width
        int height = (int)(before.getBitmap().getHeight() * size / before.getBitmap().getWidth());

        // check if final height is correct
        if (height > size) {
            height = size;
            width = (int)(before.getBitmap().getWidth() * size / before.getBitmap().getHeight());
        }

        final Bitmap beforeBitmap = before.getBitmap();
        return new BitmapDrawable(getActivity().getResources(), Bitmap.createScaledBitmap(beforeBitmap, width, height, true));
    }

    /**
     * Center the map on given location.
     * @param point the location to move to
     * @param open open the infoWindow on the marker
     * @param animated animate the move or not
     */
    @Override
    public void zoomToLocation(final GeoPoint point, final boolean open, final boolean animated) {
        // Silently ignored before options are initialized or after stop(), since the controller is
        // null then.
        if (point != null && getMapController() != null) {
            moveToLocation(point, open, animated);
        }
    }

    /**
     * Center the map on given location with an animation.
     */
    public void moveToLocation(final GeoPoint point, final boolean open) {
        moveToLocation(point, open, true);
    }

    public void moveToLocation(final GeoPoint point, final boolean open, final boolean animated) {
        if (point != null) {
            if (getMapController()!=null) {
                // The Handler binds to the calling thread's Looper, so this must run on a thread
                // that has one, normally the UI thread. The move runs 250 ms later and re-checks
                // the controller because stop() may have nulled it meanwhile.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getMapController() != null) {
                            if(animated) {
                                getMapController().animateTo(point);
                            } else {
                                getMapController().setCenter(point);
                            }
                        }
                    }
                }, 250);
            }
            // Info windows open at once, before the delayed move, and every marker whose position
            // equals the point opens, not just the first.
            if (open) {
                synchronized (markers) {
                    for (Marker marker : markers) {
                        if (marker.getPosition().equals(point)) {
                            marker.showInfoWindow();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showMarkerFor(String tag) {
        synchronized (markers) {
            for (Marker marker : markers) {
                // Opens only the first marker whose related object (the POI id from addMarker)
                // equals the tag; markers added without an id are skipped.
                if(marker.getRelatedObject() != null && marker.getRelatedObject().equals(tag)) {
                    marker.showInfoWindow();
                    break;
                }
            }
        }
    }

    /**
     * Move on initial center point
     */
    @Override
    public void center() {
        // Jumps without animation, still after the 250 ms delay of moveToLocation.
        moveToLocation(getMapCenterPoint(), false, false);
    }

    public GeoPoint getMapCenterPoint() {
        GeoPoint center;
        // Without a metadata centre, the midpoint of the initial bounds resource is used, read as
        // west, south, east, north; e.g. 2.0, 48.0, 3.0, 49.0 gives latitude 48.5, longitude 2.5.
        if (getMapMetadata().getCenter() == null) {
            String[] initialBounds = getActivity().getResources().getStringArray(R.array.map_initial_bounds);
            Double lat = (Double.valueOf(initialBounds[3]) + Double.valueOf(initialBounds[1]))/2;
            Double lng = (Double.valueOf(initialBounds[2]) + Double.valueOf(initialBounds[0]))/2;
            center = new GeoPoint(lat, lng);
        } else {
            center = getMapMetadata().getCenter();
        }
        return center;
    }

    @Override
    public boolean isMapLocalized() {
        return true;
    }

    @Override
    public void resetZoom() {
        // The sum is divided as ints before rounding, so odd sums round down: minimum 3 and
        // maximum 18 give 21/2 = 10.
        int center = Math.round((getMapMetadata().getZoomMinimum() + getMapMetadata().getZoomMaximum())/2);
        getMapController().setZoom(center);
    }

    @Override
    public boolean isPointOnMapBounds(GeoPoint location) {
        boolean isOnBounds = true;
        // Bounds are read as west, south, east, north strings. Without bounds every point counts
        // as inside; with bounds the comparisons are strict, so a point exactly on an edge counts
        // as outside.
        String[] bounds = getMapMetadata().getBounds();
        if (bounds != null) {
            double southBound = Double.valueOf(bounds[1]);
            double northBound = Double.valueOf(bounds[3]);
            double westBound = Double.valueOf(bounds[0]);
            double eastBound = Double.valueOf(bounds[2]);

            if(!(location.getLatitude() < northBound && location.getLatitude() > southBound && location.getLongitude() < eastBound && location.getLongitude() > westBound)) {
                isOnBounds = false;
            }
        }
        return isOnBounds;
    }

    @Override
    public void updatePath(String formatGeoJson) {
        // Do nothing online
    }

    @Override
    public GeoPoint createPositionFor(Double latitude, Double longitude) {
        // Lets the base class build positions without knowing this map's point type.
        return new GeoPoint(latitude, longitude);
    }

    private void clearKmlRoute() {
        setKmlDocument(null);
        setKmlOverlay(null);
    }

    private void clearOverlays() {
        if(getMapView() != null) {
            // Clears both the overlay list and the overlay manager, removing every overlay, not
            // only markers and KML.
            getMapView().getOverlays().clear();
            getMapView().getOverlayManager().clear();
            getMapView().invalidate();
        }
    }

    private void clearTiles() {
        // Both caches are cleared because tiles may be held by this separate provider and by the
        // view's own provider.
        if(getMapTileProviderArray() != null) {
            getMapTileProviderArray().clearTileCache();
        }
        if(getMapView() != null) {
            getMapView().getTileProvider().clearTileCache();
        }
    }

    @Override
    protected void initializeUserLocation() {
        // MyLocationNewOverlay
        setMyLocationNewOverlay(new MyLocationNewOverlay(getActivity(), getMapView()));
        // The location overlay is added here, while the separate user marker of
        // setUserLocationFollow is added only on request.
        if (getMyLocationNewOverlay() != null) {
            getMapView().getOverlays().add(getMyLocationNewOverlay());
        }
        if (getActivity().getResources().getBoolean(R.bool.map_user_center)) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // The centre button layout is inflated straight into the root layout, and its click is
            // forwarded to the module map listener.
            inflater.inflate(R.layout.module_map_center, getRootLayout(), true);
            ImageView center = (ImageView) getRootLayout().findViewById(R.id.map_layout_center);
            if (center != null) {
                center.setImageResource(R.drawable.module_map_template_compass);
                center.setVisibility(View.VISIBLE);
                center.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getOnModuleMapListener().onModuleMapOnCenterClick(view);
                    }
                });
            }
        }
    }

    public void setLastKnownLocation(Location location) {
        mLastKnownLocation = location;
        // The location is kept even when no user marker exists yet, and the view is redrawn either
        // way.
        if (mUserPositionMarker != null && mLastKnownLocation != null) {
            mUserPositionMarker.setPosition(new GeoPoint(mLastKnownLocation));
        }
        if (getMapView() != null) {
            getMapView().invalidate();
        }
    }

    public void setMapMetadata(MapMetadata mapMetadata) {
        this.mapMetadata = mapMetadata;
    }

    public void setResourceProxy(ResourceProxyImpl resourceProxy) {
        this.resourceProxy = resourceProxy;
    }

    public ResourceProxyImpl getResourceProxy() {
        return resourceProxy;
    }

    public void setMapEventsOverlay(MapEventsOverlay mapEventsOverlay) {
        this.mapEventsOverlay = mapEventsOverlay;
    }

    public MapEventsOverlay getMapEventsOverlay() {
        return mapEventsOverlay;
    }

    public BoundingBoxE6 getMapBounds() {
        // fall back to the resource bounds when the metadata has none
        if (getMapMetadata() != null && getMapMetadata().getBounds() == null) {
            getMapMetadata().setBounds(getActivity().getResources().getStringArray(R.array.map_bounds));
        }
        String[] bounds = getMapMetadata().getBounds();
        // BoundingBoxE6 takes north, east, south, west, hence the reversed reading of the west,
        // south, east, north array.
        return new BoundingBoxE6(Double.parseDouble(bounds[3]),
                                 Double.parseDouble(bounds[2]),
                                 Double.parseDouble(bounds[1]),
                                 Double.parseDouble(bounds[0]));
    }

    public BoundingBoxE6 getMapInitialBounds() {
        String[] initialBounds = getActivity().getResources().getStringArray(R.array.map_initial_bounds);
        // Same index mapping as getMapBounds, but always from the initial bounds resource,
        // ignoring the metadata.
        return new BoundingBoxE6(Double.parseDouble(initialBounds[3]),
                                 Double.parseDouble(initialBounds[2]),
                                 Double.parseDouble(initialBounds[1]),
                                 Double.parseDouble(initialBounds[0]));
    }

    @Override
    public boolean singleTapConfirmedHelper(GeoPoint p) {
        // A tap on empty map closes every open bubble; returning true marks the tap as handled.
        InfoWindow.closeAllInfoWindowsOn(getMapView());
        return true;
    }

    @Override
    public boolean longPressHelper(GeoPoint p) {
        // Long presses are left unhandled so other overlays can still react.
        return false;
    }

    public MapMetadata getMapMetadata() {
        return mapMetadata;
    }

    public void setMapController(MapController mapController) {
        this.mapController = mapController;
    }

    public MapController getMapController() {
        return mapController;
    }

    public void setCompassOverlay(CompassOverlay compassOverlay) {
        this.compassOverlay = compassOverlay;
    }

    public CompassOverlay getCompassOverlay() {
        return compassOverlay;
    }

    public void setMyLocationNewOverlay(MyLocationNewOverlay myLocationNewOverlay) {
        this.myLocationNewOverlay = myLocationNewOverlay;
    }

    public MyLocationNewOverlay getMyLocationNewOverlay() {
        return myLocationNewOverlay;
    }

    public void addKmlRoute(String kmlFilename) {
        // A new document is created on each call and replaces the one kept for clearKmlRoute.
        setKmlDocument(new KmlDocument());
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(kmlFilename);
            // Parse failure only logs a warning; on success the built folder overlay is added on
            // top of the existing overlays, and nothing is added when no map view exists.
            boolean success = getKmlDocument().parseKMLStream(fileStream, null);
            if (success) {
                if (getMapView() != null) {
                    setKmlOverlay((FolderOverlay) getKmlDocument().mKmlRoot.buildOverlay(getMapView(), null, new KmlStyler(getActivity().getResources()), getKmlDocument()));
                    getMapView().getOverlays().add(getKmlOverlay());
                }
            } else {
                Log.w(TAG, "can't parse file");
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getLocalizedMessage());
        } finally {
            // Runs on every path, including when the file could not be opened and the stream is
            // still null.
            IOUtils.closeQuietly(fileStream);
        }
    }

    public void setKmlDocument(KmlDocument kmlDocument) {
        this.kmlDocument = kmlDocument;
    }

    public KmlDocument getKmlDocument() {
        return kmlDocument;
    }

    public void setKmlOverlay(FolderOverlay kmlOverlay) {
        this.kmlOverlay = kmlOverlay;
    }

    public FolderOverlay getKmlOverlay() {
        return kmlOverlay;
    }

    public MapTileProviderBase getMapTileProviderArray() {
        return mapTileProviderArray;
    }

    @Override
    public void zoomIn() {
        // Goes through the view's own controller rather than the cached mapController field.
        getMapView().getController().zoomIn();
    }

    @Override
    public void zoomOut() {
        getMapView().getController().zoomOut();
    }
}
