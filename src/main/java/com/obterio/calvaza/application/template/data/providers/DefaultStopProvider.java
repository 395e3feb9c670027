/*
 * Supplies the stops, icons, images, map positions and map list for the tour that is currently
 * selected, reading everything through one WZData instance built in the constructor. Icon and
 * image paths are built by joining the local files path, the current tour id with colons turned
 * into dashes, and the asset's source URI. Positions and map membership come from a stop's
 * "geoloc" properties. Taps on a stop start activities chosen by the current tour type, and every
 * stop is reported as belonging to the current tour.
 */
package com.obterio.calvaza.application.template.data.providers;

import android.content.Context;
import android.content.Intent;

import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.PropertySet;
import com.obterio.module.databinding.results.Stop;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import java.util.ArrayList;

/**
 * Provider backed by the current tour.
 *
 */
public class DefaultStopProvider extends StopProvider {

    private final Context mContext;
    private final WZData mWZData;

    public DefaultStopProvider(final Context context) {
        mContext = context;
        mWZData = WZData.with(context);
    }

    @Override
    public boolean mustShowSearchButton() {
        // Checks the stored tour identifier through a static call on the Context, not through the
        // WZData instance used by the other button checks.
        return WZData.hasCurrentTourIdentifier(mContext);
    }

    @Override
    public boolean mustShowMapButton() {
        return mWZData.hasMap();
    }

    @Override
    public boolean mustShowListButton() {
        return mWZData.getCurrentTourType().hasListButton();
    }

    @Override
    public ArrayList<Stop> getAllStops() {
        return mWZData.getStops();
    }

    @Override
    public Object getIconFor(final Stop stop, final boolean isRead) {
        // Tour folder name, for example an id "t:1" becomes the folder "t-1" under the local files
        // path.
        final String tourFolder = mWZData.getCurrentTour().getId().replace(":", "-");
        Asset iconNormal = mWZData.getAssetRefByUsage(stop, "icon/map-normal");
        Asset iconRead = mWZData.getAssetRefByUsage(stop, "icon/map-read");
        // getIdentifier returns 0 when no drawable has that name, which is why the fallbacks below
        // test for 0.
        int defIconId = mContext.getResources().getIdentifier("ihmdata_common_toolbar_btpoi_default_src", "drawable", mContext.getPackageName());
        int defReadIconId = mContext.getResources().getIdentifier("ihmdata_common_toolbar_btpoi_read_src", "drawable", mContext.getPackageName());
        // The result is a String file path when the tour has an icon asset, an Integer drawable id
        // when only the fallback exists, or null; callers must handle all three.
        Object stopResource = null;
        // Each state falls back only to its own default drawable: a read stop with no read icon
        // never gets the normal icon asset.
        if(isRead) {
            if(iconRead != null) {
                stopResource = Tools.getLocalFilesPath(mContext) + tourFolder + iconRead.getSource().getUri();
            } else if (defReadIconId != 0){
                stopResource = defReadIconId;
            }
        } else {
            if(iconNormal != null) {
                stopResource = Tools.getLocalFilesPath(mContext) + tourFolder + iconNormal.getSource().getUri();
            } else if (defIconId != 0){
                stopResource = defIconId;
            }
        }
        return stopResource;
    }

    @Override
    public String getImageFor(final Stop stop) {
        final String tourFolder = mWZData.getCurrentTour().getId().replace(":", "-");
        // An "image-ref/" asset is preferred over an "image/" one; with neither, null is returned.
        Asset imageRef = mWZData.getAssetRefByUsage(stop, "image-ref/");
        if (imageRef == null) {
            imageRef = mWZData.getAssetRefByUsage(stop, "image/");
        }
        String stopImageSource = null;
        if (imageRef != null) {
            final String uri = imageRef.getSource().getUri();
            stopImageSource = Tools.getLocalFilesPath(mContext) + tourFolder + uri;
        }
        return stopImageSource;
    }

    @Override
    public boolean isStopLocalizable(Stop stop, final Asset map) {
        final Property geoloc = mWZData.getPropertyByName(stop,"geoloc","map");
        // A null map matches any map; otherwise the stop's geoloc/map text must equal the map id,
        // so a stop on map "m1" is not localizable on map "m2".
        return mWZData.isStopLocalizable(stop) && geoloc != null && (map == null || geoloc.getText().equals(map.getId()));
    }

    @Override
    public double[] retrievePositionFor(Stop stop) {
        // The result holds the first coordinate at index 0 and the second at index 1; null is
        // returned when neither pair is complete.
        double[] pos = new double[2];

        // A complete latitude/longitude pair wins over x/y; a stop with only latitude falls
        // through to x/y. Non-numeric text makes Double.parseDouble throw NumberFormatException.
        if (mWZData.getPropertyByName(stop, "geoloc", "latitude") != null && mWZData.getPropertyByName(stop, "geoloc", "longitude") != null) {
            Double latitude = Double.parseDouble(mWZData.getPropertyByName(stop, "geoloc", "latitude").getText());
            Double longitude = Double.parseDouble(mWZData.getPropertyByName(stop, "geoloc", "longitude").getText());
            pos[0] = latitude;
            pos[1] = longitude;
        } else if (mWZData.getPropertyByName(stop, "geoloc", "x") != null && mWZData.getPropertyByName(stop, "geoloc", "y") != null) {
            Double lat = Double.parseDouble(mWZData.getPropertyByName(stop, "geoloc", "x").getText());
            Double lng = Double.parseDouble(mWZData.getPropertyByName(stop, "geoloc", "y").getText());
            pos[0] = lat;
            pos[1] = lng;
        } else {
            pos = null;
        }

        return pos;
    }

    @Override
    public ArrayList<Asset> getMapAssetsList(final String stopParentId) {
        ArrayList<Asset> mapsList = new ArrayList<>();
        final PropertySet mapNameList = mWZData.getPropertySetByName(mWZData.getCurrentTour().getTourMetadata(), "mapnames");
        ArrayList<String> posAssetId = new ArrayList<>();

        // With this option on, collects the map ids named by stops one level below the parent, for
        // example depth 2 for a parent at depth 1, or depth 0 when the parent id finds no stop.
        if( ResTools.getBool("poi_selection_use_same_depth", false, mContext) ) {
            Stop stopParent = mWZData.getStop(stopParentId);
            ArrayList<Stop> allStops;

            if(stopParent == null) {
                allStops = mWZData.getStops(0);
            } else {
                allStops = mWZData.getStops(stopParent.getDepth()+1 );
            }

            for(Stop s : allStops) {
                Property prop = mWZData.getPropertyByName(s, "geoloc", "map");
                if(prop != null && prop.getText() != null) {
                    posAssetId.add(prop.getText());
                }
            }
        }

        // Maps are listed only from the "mapnames" property set of the tour metadata for the
        // current language; without it the list is empty.
        if(mapNameList != null && mapNameList.getPropertyList(I18N.getCurrentLanguage(mContext)) != null) {

            // Set up all the map for the current language.
            for (Property property : mapNameList.getPropertyList(I18N.getCurrentLanguage(mContext))) {
                // Each property's name is used as the asset id of a map.
                Asset asset = mWZData.getAsset(property.getName());
                if(asset != null && asset.getId() != null) {
                    Property assetTag = mWZData.getPropertyByName(asset, "tags", "tags");
                    // Tag matching is a substring test, so any tag text containing "panoramique"
                    // or "game" hides the map.
                    if( assetTag != null && (assetTag.getText().contains("panoramique") || assetTag.getText().contains("game")) ) {
                        continue;
                    }
                    // Skips an asset already added, compared with equals, so a map named twice
                    // appears once.
                    if( mapsList.contains(asset) ) {
                        continue;
                    }
                    // If the display-all option is off and some stop at the chosen depth names a
                    // map, only those maps are kept; if no stop names one, or the same-depth
                    // option is off, every map is added.
                    if( ResTools.getBool("display_all_level_map_list", false, mContext) ) {
                        mapsList.add(asset);
                    } else if ( posAssetId != null && !posAssetId.isEmpty() ) {
                        if( posAssetId.contains(asset.getId()) ) {
                            mapsList.add(asset);
                        }
                    } else {
                        mapsList.add(asset);
                    }
                }
            }
        }

        return mapsList;
    }

    @Override
    public boolean hasAlert() {
        return ResTools.getBool("poi_selection_has_alert", false, mContext);
    }

    @Override
    public void close() {

    }

    @Override
    public boolean stopClicked(final Stop stop, final String stopParentId) {
        // When the tour type names an activity for marker clicks, it is started with the stop and
        // parent ids and true is returned; otherwise nothing starts and false is returned.
        final Class direct = mWZData.getCurrentTourType().hasDirectActivityForMapMarkerClick();
        boolean hasOverride = false;
        if (direct != null) {
            hasOverride = true;
            final Intent intent = new Intent(mContext, direct);
            intent.putExtra("intent_node", stop.getId());
            intent.putExtra("stop_parent", stopParentId);
            mContext.startActivity(intent);
        }
        return hasOverride;
    }

    @Override
    public void stopSelected(final Stop stop, final String stopParentId) {
        // Unlike stopClicked, the parent extra is added only when a parent id is given.
        final Intent intent = new Intent(mContext, mWZData.getCurrentTourType().getPOIStartActivity(mContext, stop));
        intent.putExtra("intent_node", stop.getId());
        if (stopParentId != null) {
            intent.putExtra("stop_parent", stopParentId);
        }
        mContext.startActivity(intent);
    }

    @Override
    public Stop getStopFor(String stopId) {
        return mWZData.getStop(stopId);
    }

    @Override
    public String getFixedTourId() {
        return mWZData.getCurrentTour().getId();
    }

    @Override
    public String getTourIdOf(final Stop stop) {
        // The stop is ignored because this provider only serves the current tour.
        return getFixedTourId();
    }
}
