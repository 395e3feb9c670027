/*
 * Links a module map to its activity: it adds a marker for each displayable stop, frames the first
 * view, follows the user's position and forwards bubble events to an activity that implements
 * StopSelectableListener. Once the map reports it is initialized, a KML route may be added.
 * initializeMap then loads markers on a worker thread while widening the mNorthEast/mSouthWest
 * box. A callback posted back to the UI thread shows the markers, centers and zooms the map,
 * reveals the layout and places the user. After stop(), pending work skips its remaining map
 * changes.
 */
package com.obterio.calvaza.application.template.listeners.impl.view;

import android.app.Activity;
import android.location.Location;
import android.util.Log;
import android.view.View;

import com.obterio.module.alert.ModuleAlert;
import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.Stop;
import com.obterio.module.databinding.results.Tour;
import com.obterio.module.map.AbstractModuleMap;
import com.obterio.module.map.interfaces.OnModuleMapListener;
import com.obterio.module.map.modulemaps.PoiData;
import com.obterio.module.map.modulemaps.osm.OnlineModuleMap;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.poiSelection.POISelectionActivity;
import com.obterio.calvaza.application.template.data.providers.DefaultStopProvider;
import com.obterio.calvaza.application.template.data.providers.StopProvider;
import com.obterio.calvaza.application.template.listeners.StopSelectableListener;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.calvaza.ridebook.managers.FavoriteManager;
import com.calvaza.ridebook.managers.NoteManager;
import com.calvaza.ridebook.managers.ReadStateManager;

import java.io.File;
import java.util.ArrayList;

import org.osmdroid.bonuspack.overlays.InfoWindow;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * Listener implementation to wait for map availability
 * Mainly used in Activities to hide the progress bar or set the current map
 */
public class MapListener implements OnModuleMapListener {

    private static final String TAG = MapListener.class.getSimpleName();

    /**
     * Fixed at construction and used for stop positions, icons and lookups, except in the
     * bubble-will-open handler and the parent-stop lookup, which use WZData.
     */
    private final StopProvider mStopProvider;

    /**
     * Replaceable through setMap; only updateUserPosition and onModuleMapOnAllBubbleClosed check
     * it for null, the other map calls assume it is set.
     */
    private AbstractModuleMap mMap;
    /**
     * Null until setLastKnownLocation is called; while null, updateUserPosition turns location
     * following off.
     */
    private Location mLastKnowLocation = null;
    /**
     * Volatile so that the marker thread started in initializeMap sees a stop() made on another
     * thread.
     */
    private volatile boolean mIsStopped = false;

    private Activity mActivity;
    /**
     * Map asset passed to isStopLocalizable for each stop; null until setMapAsset is called, so it
     * must be set before initializeMap for it to count.
     */
    private Asset mCurrentMap;
    /**
     * True between a bubble-opened event and a bubble-closed or all-closed event.
     */
    private boolean mIsBubbleOpen;
    /**
     * Raised when initializeMap starts its thread, lowered only when that thread ends normally.
     */
    private boolean mIsMarkerLoading = false;

    /**
     * Corners of the box around in-bounds markers, written by the marker thread and read on the UI
     * thread to center and zoom; null until a marker falls inside the map bounds, and never reset,
     * so a later initializeMap widens the earlier box.
     */
    private GeoPoint mNorthEast;
    private GeoPoint mSouthWest;
    private String mParentStopId;
    /**
     * Tour whose map_center_latitude and map_center_longitude resources center the first view; the
     * local tourId variables in initializeKml and initializeMap shadow it.
     */
    private final String tourId;
    /**
     * Selected stop: its marker gets the map_localized_marker icon and the first view zooms to it.
     */
    private Stop mStop;

    /**
     * MapListener constructor
     *
     * @param activity     : current activity
     * @param map          : a map
     * @param tourId       : current tour id
     * @param parentStopId : id of the parent stop
     * @param stop         : selected stop
     */
    public MapListener(Activity activity, AbstractModuleMap map, String tourId, String parentStopId, Stop stop) {
        mActivity = activity;
        mMap = map;
        this.tourId = tourId;
        mParentStopId = parentStopId;
        mStop = stop;
        // A POISelectionActivity supplies its own provider, so the markers reflect the stop set it
        // holds; any other activity gets a DefaultStopProvider.
        if (mActivity instanceof POISelectionActivity) {
            mStopProvider = ((POISelectionActivity) mActivity).getStopProvider();
        } else {
            mStopProvider = new DefaultStopProvider(activity);
        }
    }

    public void setMapAsset(Asset mapAsset) {
        mCurrentMap = mapAsset;
    }

    @Override
    public void onModuleMapOnCenterClick(View view) {
        updateUserPosition(true);
    }

    /**
     * Call the map method setUserLocationFollow to move the user pin to his position
     *
     * @param mustZoomTo true if the map has to be targeted back to the user position
     */
    private void updateUserPosition(boolean mustZoomTo) {
        // Nothing happens until the map is localized. With no location, or one outside the map
        // bounds, bubbles close and an online map stops following; otherwise it follows the stored
        // location.
        if (mActivity != null && mMap != null && mMap.isMapLocalized()) {
            if (mLastKnowLocation == null || !mMap.isPointOnMapBounds(mMap.createPositionFor(mLastKnowLocation.getLatitude(), mLastKnowLocation.getLongitude()))) {
                mMap.getOnModuleMapListener().onModuleMapOnAllBubbleClosed();
                if (mMap instanceof OnlineModuleMap) {
                    ((OnlineModuleMap) mMap).setUserLocationFollow(false);
                    ((OnlineModuleMap) mMap).setLastKnownLocation(null);
                }
            } else {
                if (mMap instanceof OnlineModuleMap) {
                    ((OnlineModuleMap) mMap).setUserLocationFollow(true);
                    ((OnlineModuleMap) mMap).setLastKnownLocation(mLastKnowLocation);
                    if (mustZoomTo) {
                        // A positive map_user_center_zoom sets a fixed zoom; zero or less fits the
                        // marker box instead, and with no box the zoom is left as is.
                        int initialZoom = ResTools.getInteger("map_user_center_zoom", mActivity);
                        if (initialZoom > 0) {
                            ((OnlineModuleMap) mMap).getMapController().setZoom(initialZoom);
                        } else if (mNorthEast != null && mSouthWest != null) {
                            ArrayList<GeoPoint> points = new ArrayList<>();
                            points.add(mNorthEast);
                            points.add(mSouthWest);
                            ((OnlineModuleMap) mMap).getMapController().zoomToSpan(BoundingBoxE6.fromGeoPoints(points));
                        }
                        ((OnlineModuleMap) mMap).moveToLocation(new GeoPoint(mLastKnowLocation), false);
                    }
                }
            }
        }
    }

    @Override
    public void onModuleMapOnBubbleClicked(String bubbleId) {
        if (mActivity != null && (mActivity instanceof StopSelectableListener)) {
            Stop stop = mStopProvider.getStopFor(bubbleId);
            ((StopSelectableListener) mActivity).stopSelected(stop);
        }
    }

    @Override
    public boolean onModuleMapOnBubbleWillOpen(String bubbleId) {
        // Stays false when the activity is not a StopSelectableListener; otherwise the activity's
        // stopClicked answer is returned to the map.
        boolean closeBubble = false;
        if (mActivity != null && (mActivity instanceof StopSelectableListener)) {
            // Looks the stop up in WZData rather than mStopProvider, unlike
            // onModuleMapOnBubbleClicked.
            Stop stop = WZData.with(mActivity).getStop(bubbleId);
            closeBubble = ((StopSelectableListener) mActivity).stopClicked(stop, mParentStopId);
        }
        return closeBubble;
    }

    @Override
    public void onModuleMapOnBubbleOpened(String bubbleId) {
        // Opening a bubble dismisses any ModuleAlert; use_old_alert_layout defaults to true.
        ModuleAlert.getInstance(mActivity, ResTools.getBool("use_old_alert_layout", true, mActivity)).closeAlert();
        mIsBubbleOpen = true;
    }

    @Override
    public void onModuleMapOnBubbleClosed(String bubbleId) {
        mIsBubbleOpen = false;
    }

    @Override
    public void onModuleMapOnAllBubbleClosed() {
        // With no map the flag is left unchanged; only an online map closes its osmdroid info
        // windows.
        if (mMap != null) {
            if (mMap instanceof OnlineModuleMap) {
                InfoWindow.closeAllInfoWindowsOn((MapView) mMap.getMapView());
            }
            mIsBubbleOpen = false;
        }
    }

    @Override
    public void onModuleMapInitializing() {
        // Hidden until the post-load callback makes it visible; expects mActivity to be set.
        mActivity.findViewById(R.id.map_layout).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onModuleMapInitialized() {
        if (mActivity != null) {
            // The route and progress view are set up before markers load, so the callback can hide
            // progress at the end.
            initializeKml();
            mMap.showProgressView();
            Runnable onInitMapEnd = new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread after the markers are added; skipped entirely if
                    // stop() was called meanwhile.
                    if (!mIsStopped) {

                        showMarkers();

                        // True with no selected stop, or when a POISelectionActivity filters it
                        // out; && binds tighter than ||, so this reads mStop == null ||
                        // (isPOISelection && !stopMustBeDisplayed).
                        boolean markerNotShown = (mStop == null) || (mActivity instanceof POISelectionActivity) && !((POISelectionActivity) mActivity).stopMustBeDisplayed(mStop);

                        if (mMap instanceof OnlineModuleMap) {
                            // if the map position not already deduced from the selected poi position
                            if (markerNotShown) {
                                // Both tour resources must be present and parse as doubles;
                                // otherwise the view centers on the middle of the box, e.g.
                                // NE(45.3, 5.0) and SW(45.1, 4.8) give deltas 0.2 and 0.2 and
                                // center (45.2, 4.9).
                                String latitudeStr = ResTools.getTourString(tourId, "map_center_latitude", mActivity);
                                String longitudeStr = ResTools.getTourString(tourId, "map_center_longitude", mActivity);
                                if (latitudeStr != null && longitudeStr != null) {
                                    ((OnlineModuleMap) mMap).moveToLocation(new GeoPoint(Double.parseDouble(latitudeStr), Double.parseDouble(longitudeStr)), false, false);
                                } else if (mNorthEast != null && mSouthWest != null) {
                                    double deltaLat = Math.abs(mNorthEast.getLatitude() - mSouthWest.getLatitude());
                                    double deltaLng = Math.abs(mNorthEast.getLongitude() - mSouthWest.getLongitude());
                                    ((OnlineModuleMap) mMap).moveToLocation(new GeoPoint(Math.min(mSouthWest.getLatitude(), mNorthEast.getLatitude()) + (deltaLat / 2), Math.min(mSouthWest.getLongitude(), mNorthEast.getLongitude()) + (deltaLng / 2)), false, false);
                                }
                            }

                            // A map_initial_zoom resource, which must hold an integer, wins over
                            // fitting the box; with neither, the zoom stays unchanged.
                            String initialZoom = ResTools.getString("map_initial_zoom", mActivity);
                            if (initialZoom != null) {
                                ((OnlineModuleMap) mMap).getMapController().setZoom(Integer.parseInt(initialZoom));
                            } else if (mNorthEast != null && mSouthWest != null) {
                                ArrayList<GeoPoint> points = new ArrayList<>();
                                points.add(mNorthEast);
                                points.add(mSouthWest);
                                ((OnlineModuleMap) mMap).getMapController().zoomToSpan(BoundingBoxE6.fromGeoPoints(points));
                            }
                        }

                        View mapLayout = mActivity.findViewById(R.id.map_layout);
                        if (mapLayout != null) {
                            mapLayout.setVisibility(View.VISIBLE);
                        }
                        mMap.hideProgressView();
                        updateUserPosition(false);

                        // When the selected stop is shown, the view ends on its position, after
                        // the centering and zooming above.
                        if (mMap instanceof OnlineModuleMap && !markerNotShown && mStop != null) {
                            double[] val = mStopProvider.retrievePositionFor(mStop);
                            if (val != null && val.length == 2) {
                                ((OnlineModuleMap) mMap).moveToLocation(new GeoPoint(val[0], val[1]), true, false);
                            }
                        }
                    }
                }
            };
            initializeMap(onInitMapEnd);
        }
    }

    private void initializeKml() {
        // The all-stops map may open before any tour is chosen: there is no tour route then.
        Tour tour = WZData.with(mActivity).getCurrentTour();
        // Needs the map_kml flag and a current tour; the wzobj: prefix is removed before the id
        // fills calvaza_scenario_kml, so "wzobj:12" becomes "12".
        if (mActivity.getResources().getBoolean(R.bool.map_kml) && tour != null) {
            String tourId = tour.getId().replace("wzobj:", "");
            String kmlPath = String.format(mActivity.getString(R.string.calvaza_scenario_kml), tourId);
            File kml = Tools.getFileFromAsset(mActivity, kmlPath);
            // The route is added only when the asset yields a file and the map is an online map.
            if (kml != null && mMap instanceof OnlineModuleMap) {
                ((OnlineModuleMap) mMap).addKmlRoute(kml.getAbsolutePath());
            }
        }
    }

    public void initializeMap(final Runnable onInitMapEnd) {
        if (mActivity != null) {
            // Raised before the thread starts so that isMarkerLoading reports true at once.
            mIsMarkerLoading = true;
            // Stop data is read and markers are added off the UI thread; only onInitMapEnd is
            // posted back, while the change listener is called from this worker thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!mIsStopped) {
                        ArrayList<String> stopsOnMap = new ArrayList<>();
                        WZData wz = WZData.with(mActivity);
                        // A null fixed tour id means the read state, favourite and note lookups
                        // use each stop's own tour.
                        String tourId = mStopProvider.getFixedTourId();
                        ArrayList<Stop> stops = mStopProvider.getAllStops();
                        for (Stop stop : stops) {
                            if (!mIsStopped) {
                                String id = stop.getId();
                                // Stops not localizable on mCurrentMap get no marker and stay out
                                // of stopsOnMap.
                                if (mStopProvider.isStopLocalizable(stop, mCurrentMap)) {
                                    // The favourite and notes lookups below take the same tour.
                                    String stopTourId = tourId == null ? mStopProvider.getTourIdOf(stop) : tourId;
                                    Object iconId = mStopProvider.getIconFor(stop, ReadStateManager.isRead(mActivity, stopTourId, id));
                                    String largeIconPath = mStopProvider.getImageFor(stop);
                                    // getIdentifier returns 0 when the package has no
                                    // map_localized_marker drawable, so the provider's icon stays.
                                    if (mStop != null && id.equals(mStop.getId())) {
                                        int localizedMarkerId = mActivity.getResources().getIdentifier("map_localized_marker", "drawable", mActivity.getPackageName());
                                        if (localizedMarkerId > 0) {
                                            iconId = localizedMarkerId;
                                        }
                                    }
                                    if (!(mActivity instanceof POISelectionActivity) || ((POISelectionActivity) mActivity).stopMustBeDisplayed(stop)) {
                                        try {
                                            double[] val = mStopProvider.retrievePositionFor(stop);
                                            String propertyText = null;
                                            Property property = wz.getPropertyByName(stop, "metadata", "subject");
                                            if (property != null) {
                                                propertyText = property.getText();
                                            }
                                            // A stop whose position is not exactly two values gets
                                            // no marker but still lands in stopsOnMap below.
                                            if (val != null && val.length == 2) {
                                                Double lat = val[0];
                                                Double lng = val[1];

                                                // The first marker seeds both corners; later ones
                                                // widen them. Example: markers (45.1, 4.8) and
                                                // (45.3, 5.0) give NE(45.3, 5.0) and SW(45.1, 4.8).
                                                // Only markers within the map's bounds, which it
                                                // can scroll to, widen the box the first view fits.
                                                if (mMap.isPointOnMapBounds(mMap.createPositionFor(lat, lng))) {
                                                    if (mNorthEast == null) {
                                                        mNorthEast = new GeoPoint(lat, lng);
                                                    }
                                                    mNorthEast = new GeoPoint(Math.max(lat, mNorthEast.getLatitude()), Math.max(lng, mNorthEast.getLongitude()));

                                                    if (mSouthWest == null) {
                                                        mSouthWest = new GeoPoint(lat, lng);
                                                    }
                                                    mSouthWest = new GeoPoint(Math.min(lat, mSouthWest.getLatitude()), Math.min(lng, mSouthWest.getLongitude()));
                                                }

                                                PoiData poiData = new PoiData(id)
                                                        .setTitle(stop.getTitle(I18N.getCurrentLanguage(mActivity)).getText())
                                                        .setDescription(propertyText);
                                                if (ResTools.getBool("can_set_poi_in_favorites", false, mActivity)) {
                                                    poiData.isFavorite(FavoriteManager.isFavorite(mActivity, stopTourId, id));
                                                }
                                                if (ResTools.getBool("can_add_notes_to_poi", false, mActivity)) {
                                                    poiData.hasNotes(NoteManager.getNoteCountNotDeleted(mActivity, stopTourId, id) > 0);
                                                }
                                                mMap.addMarker(poiData, mMap.createPositionFor(lat, lng), iconId, largeIconPath);
                                            }
                                        } catch (NumberFormatException e) {
                                            // A malformed number is logged and that stop's marker
                                            // skipped; its id is still added to stopsOnMap.
                                            Log.e(TAG, e.getLocalizedMessage());
                                        }
                                        stopsOnMap.add(id);
                                    }
                                }
                            }
                        }
                        // Receives the ids of the stops that passed the display checks, in
                        // provider order, on this worker thread.
                        if (mActivity instanceof MapMarkerChangeListener) {
                            ((MapMarkerChangeListener) mActivity).stopHasChangedOnMap(stopsOnMap);
                        }
                        mIsMarkerLoading = false;
                        mActivity.runOnUiThread(onInitMapEnd);
                    }
                }
            }).start();
        }
    }

    private void showMarkers() {
        // Shows the loaded markers, then picks the first view: the selected stop if localizable,
        // else the parent stop, else a plain center with bubbles closed.
        mMap.showMarkers();
        // if there is a selected stop and if it's geolocalized, zoom on it
        if ((mStop != null) && mStopProvider.isStopLocalizable(mStop, mCurrentMap)) {
            try {
                double[] val = mStopProvider.retrievePositionFor(mStop);
                // A selected, localizable stop without a two-value position leaves the view
                // unchanged, since the center fallback is not reached.
                if (val != null && val.length == 2) {
                    Double lat = val[0];
                    Double lng = val[1];
                    mMap.zoomToLocation(mMap.createPositionFor(lat, lng), ResTools.getBool("open_info_dialog_on_map_localize", true, mActivity), false);
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        } else {
            // Otherwise, if there is a selected parent stop and if it's geolocalized, zoom on it
            Stop parentStop = WZData.with(mActivity).getStop(mParentStopId);
            if ((parentStop != null) && mStopProvider.isStopLocalizable(parentStop, mCurrentMap)) {
                try {
                    double[] val = mStopProvider.retrievePositionFor(parentStop);
                    if (val != null && val.length == 2) {
                        Double lat = val[0];
                        Double lng = val[1];
                        mMap.zoomToLocation(mMap.createPositionFor(lat, lng), ResTools.getBool("open_info_dialog_on_map_localize", true, mActivity), false);
                        // Returning skips the center fallback; a parent stop without a valid
                        // position falls through to it.
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            // Otherwise, just center the map
            mMap.center();
            mMap.getOnModuleMapListener().onModuleMapOnAllBubbleClosed();
        }
    }

    /**
     * Set the user position in the map
     *
     * @param location user position
     */
    public void setLastKnownLocation(Location location) {
        // Stored even before the map is localized; updateUserPosition applies it without zooming.
        mLastKnowLocation = location;
        updateUserPosition(false);
    }

    public boolean isBubbleOpen() {
        return mIsBubbleOpen;
    }

    public boolean isMarkerLoading() {
        return mIsMarkerLoading;
    }

    /**
     * Makes the threads started in initializeMap stop updating markers and modifying the map.
     */
    public void stop() {
        // Checked when the marker thread starts, before each stop and in onInitMapEnd; nothing
        // sets it back, so a stopped listener stays stopped.
        mIsStopped = true;
    }

    public void setMap(AbstractModuleMap map) {
        this.mMap = map;
    }

    /**
     * Optional hook on the activity, called once for each initializeMap run that was not stopped
     * before it began.
     */
    public interface MapMarkerChangeListener {
        void stopHasChangedOnMap(ArrayList<String> stopWithMarkerOnMap);
    }
}
