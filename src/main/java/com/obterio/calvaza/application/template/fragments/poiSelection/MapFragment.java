/*
 * Shows stops on a map and lets the user switch between map assets through a drop-down list.
 * onCreate picks the current map asset from the arguments or from a default, and initMap builds
 * the matching map. onCreateView wires the progress spinner and zoom buttons, and onStart attaches
 * a fresh MapListener to the map. onResume waits for the StopProvider callback before starting the
 * map and filling the choice list. mCurrentMap and mMap are shared by all these steps and are
 * replaced together when another map is picked. Because onCreateView and onStart use mMap without
 * a null check, initMap must run in onCreate first.
 */
package com.obterio.calvaza.application.template.fragments.poiSelection;

import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.Stop;
import com.obterio.module.databinding.results.Tour;
import com.obterio.module.map.AbstractModuleMap;
import com.obterio.module.map.modulemaps.indoor.IndoorModuleMap;
import com.obterio.module.map.modulemaps.osm.OfflineModuleMap;
import com.obterio.module.map.modulemaps.osm.OnlineModuleMap;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.activities.poiSelection.POISelectionActivity;
import com.obterio.calvaza.application.template.adapter.MapChoiceAdapter;
import com.obterio.calvaza.application.template.data.providers.StopProvider;
import com.obterio.calvaza.application.template.listeners.impl.view.MapListener;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class MapFragment extends Fragment {

    private static final String TAG = MapFragment.class.getSimpleName();

    /**
     * Map being shown; initMap replaces it whenever mCurrentMap changes, stopping the previous
     * instance first.
     */
    private AbstractModuleMap mMap;
    private Stop mStop;
    private String mParentStopId;
    /**
     * Asset of the map being shown; null means no map asset was found, and the online map is used.
     */
    private Asset mCurrentMap;
    private View mRootView;
    private TextView mMapChoiceText;
    private ListView mMapChoiceListView;
    private ArrayList<Asset> mMapList;
    private MapChoiceAdapter mMapChoiceAdapter;
    private StopProvider mStopProvider;
    /**
     * Set by the provider callback in onResume; refreshMarkers and showInfoFor do nothing until it
     * is true.
     */
    private boolean mIsStopProviderInitialized = false;
    private MapListener mMapListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mMap is only created inside this block, through the initMap call at its end.
        if (getActivity() != null) {

            // Retrieve fragment info from Activity
            if (getActivity() instanceof POISelectionActivity) {
                // The provider can only come from a POISelectionActivity host; otherwise it stays
                // null here and onResume tries again.
                mStopProvider = ((POISelectionActivity) getActivity()).getStopProvider(); //@todo need to fix in case we change the intender activity
            }

            // Extract Map id from Intent if any and set the corresponding Map assets, if any.
            String mapId = getArguments().getString("intent_map");
            // Reads from the fragment arguments Bundle, which must be set; any of these keys may
            // be missing and then yields null.
            String stopId = getArguments().getString("intent_node");
            mParentStopId = getArguments().getString("stop_parent");

            WZData wz = WZData.with(getActivity());
            // An explicit map id wins; otherwise a default is taken from the app map resources; a
            // stop id below can still override either choice.
            if (mapId != null) {
                mCurrentMap = wz.getAsset(mapId);
            } else {
                // Set default Map asset, if any.
                ArrayList<Asset> mapAssetList = WZData.with(getActivity()).getAppResourcesByUsage("map/");
                if (mapAssetList != null) {
                    // With the flag on, picks the first asset, in resource order, that is named by
                    // the geoloc/map property of any stop from getStops(0). For example, with
                    // assets A and B and only one stop pointing at B, B is chosen; if no stop
                    // matches, the first asset is used.
                    if (ResTools.getBool("default_map_must_have_pois", false, getActivity())) {
                        // Set the first Map Asset that has at least one POI
                        ArrayList<Stop> stops = wz.getStops(0);
                        for (Asset mapAsset : mapAssetList) {
                            for (Stop stop : stops) {
                                Property prop = wz.getPropertyByName(stop, "geoloc", "map");
                                if (prop != null
                                        && prop.getText() != null
                                        && prop.getText().equals(mapAsset.getId())) {
                                    // Found a POI with this Map Asset
                                    mCurrentMap = mapAsset;
                                    // Leaves only the stop loop; the check below then leaves the
                                    // asset loop too.
                                    break;
                                }
                            }
                            if (mCurrentMap != null) {
                                break; // no need to test other Map Assets
                            }
                        }
                        if (mCurrentMap == null) {
                            mCurrentMap = mapAssetList.get(0);
                        }
                    } else {
                        mCurrentMap = mapAssetList.get(0);
                    }
                }
            }

            // A stop id overrides the map chosen above, but only when that stop has a geoloc/map
            // property with text; otherwise the earlier choice stays.
            if (stopId != null) {
                mStop = WZData.with(getActivity()).getStop(stopId);
                Property property = WZData.with(getActivity()).getPropertyByName(mStop, "geoloc", "map");
                if (property != null && property.getText() != null) {
                    mCurrentMap = WZData.with(getActivity()).getAsset(property.getText());
                }
            }

            // Instantiate the Map
            initMap();
        }
    }

    /**
     * No asset gives the online map, a local path containing "mbtiles" gives the offline map, and
     * any other asset gives the indoor map configured from resources. The path is the local files
     * path, then the tour id with ':' turned into '-', then the asset source URI. For example,
     * tour "a:b" with URI "/m.mbtiles" gives "<files>a-b/m.mbtiles", which selects the offline
     * map.
     */
    private void initMap() {
        if (mMap != null) {
            mMap.stop();
        }
        if (mCurrentMap == null) {
            mMap = new OnlineModuleMap(getActivity(), R.id.map_layout);
        } else {
            String path = Tools.getLocalFilesPath(getActivity()) + WZData.with(getActivity()).getCurrentTour().getId().replace(":", "-") + mCurrentMap.getSource().getUri();
            if (path.contains("mbtiles")) {
                mMap = new OfflineModuleMap(getActivity(), R.id.map_layout);
            } else {
                mMap = new IndoorModuleMap(getActivity(), R.id.map_layout);
                if (ResTools.getBool("center_crop_indoor_map", false, getActivity())) {
                    ((IndoorModuleMap) mMap).centerCrop();
                }
                ((IndoorModuleMap) mMap).setMarkerType(ResTools.getString("map_indoor_marker_type", getActivity()));
            }
        }
        // On the first call from onCreate there is no view yet, so onCreateView sets the spinner;
        // when another map is picked later, the existing view is reused here.
        if (mRootView != null) {
            mMap.setProgressView(mRootView.findViewById(R.id.main_spinner));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_map, container, false);

        // Set Map ProgressView
        mMap.setProgressView(mRootView.findViewById(R.id.main_spinner));

        mRootView.findViewById(R.id.map_choice_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMapChoiceClick(v);
            }
        });

        // The zoom buttons appear only when the map_has_scale_button flag and the theme toggle are
        // both on; otherwise both buttons are hidden.
        boolean ScaleButtonActivation = ResTools.getToggle("ihmdata_theme_map_zoom_out_image_activation", true, getActivity());

        if (ResTools.getBool("map_has_scale_button", false, getActivity()) && ScaleButtonActivation) {
            mRootView.findViewById(R.id.map_zoom_in).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMap != null) {
                        mMap.zoomIn();
                    }
                }
            });
            mRootView.findViewById(R.id.map_zoom_out).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMap.zoomOut();
                }
            });
        } else {
            mRootView.findViewById(R.id.map_zoom_in).setVisibility(View.GONE);
            mRootView.findViewById(R.id.map_zoom_out).setVisibility(View.GONE);
        }

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mStopProvider == null && getActivity() instanceof POISelectionActivity) {
            // Retrieve the StopProvider again if it was not set on creation
            mStopProvider = ((POISelectionActivity) getActivity()).getStopProvider(); //@todo need to fix in case we change the intender activity
        }
        // Starting the map and building the choice list wait for this callback, because the list
        // of map assets comes from the provider.
        mStopProvider.initialize(new StopProvider.InitializeListener() {
            @Override
            public void isInitialized() {
                mIsStopProviderInitialized = true;
                startMap();

                if (getActivity() != null) {
                    // Set Map choice list
                    mMapList = mStopProvider.getMapAssetsList(mParentStopId);
                    // When set, the choice header is shown even for a single map, but it is
                    // disabled and has no arrow.
                    boolean showListIfSingle = ResTools.getBool("must_show_unique_map_title", false, getActivity());
                    if (mMapList != null && !mMapList.isEmpty()) {

                        // Set current Map title
                        String assetId;
                        // With no chosen asset, the title comes from the first listed map, so the
                        // header still shows a name.
                        if (mCurrentMap == null) {
                            assetId = mMapList.get(0).getId();
                        } else {
                            assetId = mCurrentMap.getId();
                        }
                        mMapChoiceText = (TextView) mRootView.findViewById(R.id.map_choice);
                        // Titles come from the "mapnames" property set of the current tour
                        // metadata, keyed by asset id; if there is no title, the text is left as
                        // it is.
                        Property prop = WZData.with(getActivity()).getPropertyByName(WZData.with(getActivity()).getCurrentTour().getTourMetadata(), "mapnames", assetId);
                        if (prop != null && prop.getText() != null) {
                            mMapChoiceText.setText(prop.getText());
                            if (WZData.with(getActivity()).assetHasTagValue(mCurrentMap, "emphasis")) { //@todo use something different than "emphasis" like "bold" instead !
                                mMapChoiceText.setTypeface(Typeface.DEFAULT_BOLD);
                            } else {
                                mMapChoiceText.setTypeface(Typeface.DEFAULT);
                            }
                        }

                        // Set Map Choice listview
                        if (mMapList != null && (showListIfSingle || mMapList.size() > 1)) {

                            // Show Map as selectable element
                            mRootView.findViewById(R.id.map_choice_container).setVisibility(View.VISIBLE);

                            // One map reaches this branch only when showListIfSingle is true: the
                            // header is shown but cannot be clicked. With one map and the flag
                            // off, the whole block is skipped.
                            if (mMapList.size() == 1) {
                                mRootView.findViewById(R.id.map_choice_arrow).setVisibility(View.GONE);
                                mRootView.findViewById(R.id.map_choice_container).setEnabled(false);
                            } else {
                                mRootView.findViewById(R.id.map_choice_arrow).setVisibility(View.VISIBLE);
                                mRootView.findViewById(R.id.map_choice_container).setEnabled(true);

                                // Set Map choice listview adapter and click listener
                                mMapChoiceListView = (ListView) mRootView.findViewById(R.id.map_choice_listview);
                                // The adapter gets the map list and the current asset id; its rows
                                // carry a ViewHolder tag that the item click listener reads.
                                mMapChoiceAdapter = new MapChoiceAdapter(getActivity(), mMapList, assetId, R.layout.map_choice_simple_item, false);
                                mMapChoiceListView.setAdapter(mMapChoiceAdapter);
                                mMapChoiceListView.setOnItemClickListener(mMapChoiceItemClickListener);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new listener is built on every start because onStop stops the old one. It is given
        // mMap, so initMap must already have run. The all-stops map may open before any tour is chosen.
        Tour tour = WZData.with(getActivity()).getCurrentTour();
        // mParentStopId and mStop were read from the arguments in onCreate.
        mMapListener = new MapListener(getActivity(), mMap, tour == null ? null : tour.getId(), mParentStopId, mStop);
        mMapListener.setMapAsset(mCurrentMap);
        mMap.setOnModuleMapListener(mMapListener);

        // Only a SuperActivity host is asked to set up location handling.
        if (getActivity() instanceof SuperActivity) {
            ((SuperActivity) getActivity()).initializeLocation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Both are stopped here; onStart builds a new listener, and onResume asks the provider
        // again, whose callback calls startMap.
        if (mMapListener != null) {
            mMapListener.stop();
        }
        if (mMap != null) {
            mMap.stop();
        }
    }

    /**
     * Handles a pick in the choice list: it hides the list, updates the header title and weight
     * the same way onResume does, then switches the map. The chosen asset comes from the row's
     * ViewHolder tag, so rows without a tag are ignored.
     */
    private AdapterView.OnItemClickListener mMapChoiceItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (view != null && view.getTag() != null) {
                MapChoiceAdapter.ViewHolder holder = (MapChoiceAdapter.ViewHolder) view.getTag();
                if (holder != null) {
                    mMapChoiceListView.setVisibility(View.GONE);

                    Property prop = WZData.with(getActivity()).getPropertyByName(WZData.with(getActivity()).getCurrentTour().getTourMetadata(), "mapnames", holder.asset.getId());
                    if (prop != null && prop.getText() != null) {
                        mMapChoiceText.setText(prop.getText());
                        if (WZData.with(getActivity()).assetHasTagValue(holder.asset, "emphasis")) { //@todo use something different than "emphasis" like "bold" instead !
                            mMapChoiceText.setTypeface(Typeface.DEFAULT_BOLD);
                        } else {
                            mMapChoiceText.setTypeface(Typeface.DEFAULT);
                        }
                    }
                    displayMap(holder.asset);
                }
            }
        }
    };

    /**
     * Builds a map for the asset and moves the existing listener onto it, because onStart wires a
     * listener only once per start. The listener must already exist, so this runs only after
     * onStart; startMap then loads the path and starts the map.
     */
    private void displayMap(Asset asset) {
        mCurrentMap = asset;
        initMap();
        mMapListener.setMap(mMap);
        mMapListener.setMapAsset(asset);
        mMap.setOnModuleMapListener(mMapListener);

        startMap();
    }

    /**
     * Each click on the header flips the choice list between shown and hidden.
     */
    public void onMapChoiceClick(View view) {
        View mapChoiceListView = mRootView.findViewById(R.id.map_choice_listview);
        mapChoiceListView.setVisibility(mapChoiceListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Clears old markers, points the map at the current asset file using the same path rule as
     * initMap, and starts it; with no asset, the map starts with no path update. Nothing is
     * started when detached, because the path needs a context.
     */
    private void startMap() {
        if (mMap != null) {
            if (getActivity() != null) {
                mMap.clearMarkers();
                if (mCurrentMap != null) {
                    String path = Tools.getLocalFilesPath(getActivity()) + WZData.with(getActivity()).getCurrentTour().getId().replace(":", "-") + mCurrentMap.getSource().getUri();
                    mMap.updatePath(path);
                }
                mMap.start();
            }
        } else {
            Log.w(TAG, "No map to set");
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Public fragment methods
    //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    public void onLocationChanged(Location location, Location lastKnownLocation) {
        // The listener always gets the new fix. The map's own location changes only when the fix
        // differs from the last one and the map is localized. It is set only if the point lies
        // within the map bounds, no stop was requested and no bubble is open; otherwise it is
        // cleared. Only the online map receives it.
        mMapListener.setLastKnownLocation(location);
        if ((lastKnownLocation == null || !lastKnownLocation.equals(location)) && mMap != null && mMap.isMapLocalized()) {
            if (mMap.isPointOnMapBounds(new GeoPoint(location)) && mStop == null && mMapListener.isBubbleOpen() == false) {
                if (mMap instanceof OnlineModuleMap) {
                    ((OnlineModuleMap) mMap).setLastKnownLocation(location);
                }
            } else {
                if (mMap instanceof OnlineModuleMap) {
                    ((OnlineModuleMap) mMap).setLastKnownLocation(null);
                }
            }
        }
    }

    /**
     * Does nothing while markers are still loading or the provider is not ready. Otherwise it
     * shows the spinner, clears the markers and lets the listener reload them; the callback hides
     * the spinner and shows the markers.
     */
    public void refreshMarkers() {
        if (mIsStopProviderInitialized && mMap != null && mMapListener != null && !mMapListener.isMarkerLoading()) {
            mMap.showProgressView();
            mMap.clearMarkers();
            mMapListener.initializeMap(new Runnable() {
                @Override
                public void run() {
                    mMap.hideProgressView();
                    mMap.showMarkers();
                }
            });
        }
    }

    /**
     * Opens the marker for the stop by its id under the same readiness checks as refreshMarkers;
     * otherwise the call is ignored.
     */
    public void showInfoFor(Stop stop) {
        if (mIsStopProviderInitialized && mMap != null && mMapListener != null && !mMapListener.isMarkerLoading()) {
            mMap.showMarkerFor(stop.getId());
        }

    }
}
