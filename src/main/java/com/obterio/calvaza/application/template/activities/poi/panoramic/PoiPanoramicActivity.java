/*
 * Shows a stop as a panoramic image on an indoor map. onStart picks the stop's first "image/"
 * asset tagged "panoramique", points a new IndoorModuleMap at its local file, attaches the
 * listener and starts the map; onStop stops it. When the map reports it is initialized, the
 * listener adds one marker per child stop and then shows them all. Each marker uses coordinates
 * from the child's "geoloc" properties plus an icon and an image resolved from its assets.
 * Previous/next navigation finishes this screen after the base class handles the click.
 */
package com.obterio.calvaza.application.template.activities.poi.panoramic;

import android.util.Log;
import android.view.View;

import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Stop;
import com.obterio.module.map.interfaces.OnModuleMapListener;
import com.obterio.module.map.modulemaps.PoiData;
import com.obterio.module.map.modulemaps.indoor.IndoorModuleMap;
import com.obterio.module.map.statics.StaticMarker;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.poi.AbstractPoiDetail;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

public class PoiPanoramicActivity extends AbstractPoiDetail {
    private static final String TAG = PoiPanoramicActivity.class.getSimpleName();
    /**
     * Created anew in each onStart and stopped in onStop.
     */
    private IndoorModuleMap mIndoorMap;

    /**
     * Only the initialized callback does work; the bubble and center callbacks are empty, and
     * onModuleMapOnBubbleWillOpen returns false.
     */
    OnModuleMapListener mMapListener = new OnModuleMapListener() {
        @Override
        public void onModuleMapInitializing() {

        }

        @Override
        public void onModuleMapInitialized() {
            WZData wz = WZData.with(PoiPanoramicActivity.this);

            // Children without usable coordinates get no marker. A non-numeric coordinate throws
            // NumberFormatException, which is logged and skips only that child.
            for (Stop child : wz.getStops(stop.getId())) {
                Object icon = getIconFor(wz, child);
                String image = getImageFor(wz, child);

                try {
                    double coords[] = retrievePositionFor(wz, child);
                    // retrievePositionFor returns either null or a two-element array, so this
                    // check filters out children with no position.
                    if(coords != null && coords.length == 2){
                        Double x = coords[0];
                        Double y = coords[1];

                        // The two values are passed to createPositionFor in array order, so a
                        // latitude/longitude pair goes in as (latitude, longitude).
                        mIndoorMap.addMarker(
                                new PoiData(child.getId())
                                        .setTitle(child.getTitle(I18N.getCurrentLanguage(PoiPanoramicActivity.this)).getText())
                                        .setDescription(child.getDescription(I18N.getCurrentLanguage(PoiPanoramicActivity.this)) != null ? child.getDescription(I18N.getCurrentLanguage(PoiPanoramicActivity.this)).getText() : null),
                                mIndoorMap.createPositionFor(x, y),
                                icon,
                                image);
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }

            mIndoorMap.showMarkers();
        }

        // The result type varies: a local file path String for an "icon/map-normal" asset, else
        // the Integer drawable id of the default toolbar POI icon, else null.
        private Object getIconFor(WZData wz, Stop stop) {
            String folder = wz.getCurrentTour().getId().replace(":", "-");

            Asset assetRefMapNormal = wz.getAssetRefByUsage(stop, "icon/map-normal");
            Asset assetRefMapRead = wz.getAssetRefByUsage(stop, "icon/map-read");

            int btpoiDefault = getResources().getIdentifier("ihmdata_common_toolbar_btpoi_default_src", "drawable", getPackageName());
            int btpoiRead = getResources().getIdentifier("ihmdata_common_toolbar_btpoi_read_src", "drawable", getPackageName());

            Object icon = null;
            if (assetRefMapNormal != null) {
                icon = Tools.getLocalFilesPath(PoiPanoramicActivity.this) + folder + assetRefMapNormal.getSource().getUri();
            } else if (btpoiDefault != 0) {
                icon = btpoiDefault;
            }

            return icon;
        }

        public String getImageFor(WZData wz, Stop stop) {
            String folder = wz.getCurrentTour().getId().replace(":", "-");
            Asset assetRefMapImage = wz.getAssetRefByUsage(stop, "image-ref/");
            if (assetRefMapImage == null) {
                assetRefMapImage = wz.getAssetRefByUsage(stop, "image/");
            }

            String image = null;
            if (assetRefMapImage != null) {
                String uri = assetRefMapImage.getSource().getUri();
                image = Tools.getLocalFilesPath(PoiPanoramicActivity.this) + folder + uri;
            }
            return image;
        }

        @Override
        public void onModuleMapOnCenterClick(View v) {

        }

        @Override
        public void onModuleMapOnBubbleClicked(String s) {

        }

        @Override
        public boolean onModuleMapOnBubbleWillOpen(String s) {
            return false;
        }

        @Override
        public void onModuleMapOnBubbleOpened(String s) {

        }

        @Override
        public void onModuleMapOnBubbleClosed(String s) {

        }

        @Override
        public void onModuleMapOnAllBubbleClosed() {

        }

        // A full latitude/longitude pair wins over an x/y pair, and neither gives null. For
        // example, latitude "45.5" and longitude "4.8" give {45.5, 4.8}, while only x without y
        // gives null. Parse errors propagate to the caller.
        public double[] retrievePositionFor(WZData wz, Stop stop) {

            double result[] = new double[2];
            if (wz.getPropertyByName(stop, "geoloc", "latitude") != null && wz.getPropertyByName(stop, "geoloc", "longitude") != null) {
                Double latitude = Double.parseDouble(wz.getPropertyByName(stop, "geoloc", "latitude").getText());
                Double longitude = Double.parseDouble(wz.getPropertyByName(stop, "geoloc", "longitude").getText());
                result[0] = latitude;
                result[1] = longitude;
            } else if (wz.getPropertyByName(stop, "geoloc", "x") != null && wz.getPropertyByName(stop, "geoloc", "y") != null) {
                Double x = Double.parseDouble(wz.getPropertyByName(stop, "geoloc", "x").getText());
                Double y = Double.parseDouble(wz.getPropertyByName(stop, "geoloc", "y").getText());
                result[0] = x;
                result[1] = y;
            } else {
                result = null;
            }
            return result;
        }
    };

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_panoramic_poi;
    }

    @Override
    protected boolean mustSetStopStatusToVisited() {
        return true;
    }

    /**
     * Finishing after the base handler removes this screen from the back stack once navigation
     * moves to another stop.
     */
    @Override
    protected void onPoiDetailPreviousClick() {
        super.onPoiDetailPreviousClick();
        finish();
    }

    @Override
    protected void onPoiDetailNextClick() {
        super.onPoiDetailNextClick();
        finish();
    }

    @Override
    protected void initializeView() {
        // Only the navigation check runs here; all map setup is in onStart.
        checkForPoiNavigation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIndoorMap = new IndoorModuleMap(this, R.id.panoramic_container);

        mIndoorMap.centerCrop();
        mIndoorMap.setZoomEnabled(false);
        mIndoorMap.setMarkerType(StaticMarker.Type.PANORAMIC.toString());

        WZData wz = WZData.with(this);
        String path = null;
        // The first asset tagged "panoramique" wins. Without one, path stays null and the map is
        // never given a listener or started, so no markers appear.
        for (Asset asset : wz.getAssetListByUsage(stop, "image/")) {
            if (wz.assetHasTagValue(asset, "panoramique")) {
                path = Tools.getLocalFilesPath(PoiPanoramicActivity.this) + wz.getCurrentTour().getId().replace(":", "-") + asset.getSource().getUri();
                break;
            }
        }

        if (path != null) {
            mIndoorMap.updatePath(path);
            // The listener is attached before start() so it is in place when the map reports
            // initialization.
            mIndoorMap.setOnModuleMapListener(mMapListener);
            mIndoorMap.start();
        }
    }

    @Override public void onStop() {
        super.onStop();
        // Guards the case where onStart never assigned the map.
        if (mIndoorMap != null) {
            mIndoorMap.stop();
        }
    }
}
