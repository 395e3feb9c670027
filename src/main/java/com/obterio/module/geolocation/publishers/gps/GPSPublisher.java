/*
 * Feeds location fixes from the gps and network providers to the geolocation manager and tracks
 * entry into and exit from circular points of interest. bind registers one shared listener on
 * whichever of the two providers exist, and the listener passes each fix that differs from its
 * previous one to locationChanged. A fix is accepted only if isLocationBetter ranks it above the
 * best fix so far. Each accepted fix is published along with the previous raw fix, then tested
 * against every marker, and the manager is notified only when a marker's detected flag flips. When
 * the gps provider is disabled, a settings dialog appears unless the user has dismissed it before,
 * a choice kept in shared preferences.
 */
package com.obterio.module.geolocation.publishers.gps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.obterio.module.geolocation.AbstractPublisher;
import com.obterio.module.geolocation.GeolocationManager;
import com.obterio.module.geolocation.R;

import java.util.ArrayList;

/**
 * GPS publisher.
 * Publishes GPS locations and GPS radius.
 */
public class GPSPublisher extends AbstractPublisher {

    /**
     * Log tag
     */
    private static final String TAG = GPSPublisher.class.getSimpleName();

    // Minimal time between two updates (in milli second)
    private static final long MIN_TIME_BETWEEN_UPDATE = 750;

    /**
     * Bundle extra: location
     */
    public static final String LOCATION_KEY = "LOCATION_KEY";

    /**
     * Bundle extra: last known location
     */
    public static final String LAST_KNOWN_LOCATION_KEY = "LAST_KNOWN_LOCATION_KEY";

    /**
     * Set in bind; unbind uses it, so bind must run first.
     */
    private LocationManager mLocationManager;

    /**
     * Time of the latest gps-provider fix in milliseconds; 0 until one arrives, and updated even
     * for fixes that isLocationBetter rejects.
     */
    private long mLastTimeOfGPSSignal;
    /**
     * Best accepted fix; it is null until the first fix, which is therefore always accepted.
     */
    private Location mOldBestLocation;
    private final ArrayList<POILocation> mLocations = new ArrayList<>();

    // Location listener
    private final LocationListener mLocationListener = new LocationListener() {

        // Last fix from either provider; null before the first, so the first fix always passes the
        // check below.
        public Location mLastLocation = null;

        @Override
        public void onLocationChanged(Location location) {
            if (this.mLastLocation==null || !this.mLastLocation.equals(location)) {
                // Passes the previous raw fix, which may differ from the best accepted fix.
                GPSPublisher.this.locationChanged(location, this.mLastLocation);
                this.mLastLocation = location;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.i(TAG, "onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i(TAG, "onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                // Only the gps provider triggers the alert; losing the network provider is
                // ignored.
                GPSPublisher.this.alertUserGPSDisbled();
            }
        }
    };

    /**
     * 5 * 60 * 1000 = 300000 ms: a network fix may replace a gps fix only after this long without
     * a gps fix.
     */
    private static final long TIME_BEFORE_USING_NETWORK_THRESHOLD = 5*60*1000;

    private static final String MUST_SHOW_GPS_DISABLED_ALERT_KEY = "MUST_SHOW_GPS_DISABLED_ALERT";

    /**
     * Loaded in the constructor with a default of true; cleared for good once the user taps close.
     */
    private boolean mMustShowGPSDisabledAlert;

    /**
     * Constructor
     * @param context App context
     * @param manager Geolocation manager
     */
    public GPSPublisher(Context context, GeolocationManager manager) {
        super(context, manager);

        this.mMustShowGPSDisabledAlert = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .getBoolean(MUST_SHOW_GPS_DISABLED_ALERT_KEY, true);
    }

    @Override
    public void bind() {

        this.mLocationManager = (LocationManager) this.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (this.mLocationManager.getAllProviders().contains("gps")) {
            // A minimum interval of 750 ms and a minimum distance of 0, so any movement can be
            // reported; both providers share the same listener.
            this.mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    MIN_TIME_BETWEEN_UPDATE,
                    0,
                    this.mLocationListener
            );
        }

        if (this.mLocationManager.getAllProviders().contains("network")) {
            this.mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER
                    , MIN_TIME_BETWEEN_UPDATE
                    , 0
                    , this.mLocationListener
            );
        }

    }

    @Override
    public void unbind() {
        this.mLocationManager.removeUpdates(this.mLocationListener);
    }

    @Override
    public void addMarker(String stopId, Bundle extras) {
        // The stop id becomes the point's provider name; missing latitude, longitude or radius
        // keys read as 0.0.
        final Location point = new Location(stopId);
        point.setLatitude(extras.getDouble("DATA_LATITUDE"));
        point.setLongitude(extras.getDouble("DATA_LONGITUDE"));
        this.mLocations.add(new POILocation(stopId, point, extras.getDouble("DATA_RADIUS")));
    }

    private void locationChanged(Location newLocation, Location oldLocation) {

        if (isLocationBetter(newLocation, this.mOldBestLocation)) {

            final Bundle extras = new Bundle();
            extras.putParcelable(LOCATION_KEY, newLocation);
            extras.putParcelable(LAST_KNOWN_LOCATION_KEY, oldLocation);
            this.getManager().notifyLocationChanged(this, extras);

            // Updating current regions
            for (POILocation region : this.mLocations) {
                // Inside means a distance at most equal to the radius, so the boundary counts as
                // inside.
                if (region.isIn(newLocation)) {
                    if (!region.isDetected()) {
                        this.getManager().notifyPublish(this, region.getStopId(), new Bundle());
                        region.isDetected(true);
                    }
                } else {
                    if (region.isDetected()) {
                        this.getManager().notifyUnpublish(this, region.getStopId());
                        region.isDetected(false);
                    }
                }
            }

            this.mOldBestLocation = newLocation;
        }

        // Applies to every gps fix, accepted or not, so each gps fix restarts the five-minute
        // window used by isLocationBetter.
        if (LocationManager.GPS_PROVIDER.equals(newLocation.getProvider())) {
            this.mLastTimeOfGPSSignal = newLocation.getTime();
        }

    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param newLocation  The new Location that you want to evaluate
     * @param oldLocation  The current Location fix, to which you want to compare the new one
     */
    private boolean isLocationBetter(Location newLocation, Location oldLocation) {
        boolean isLocationBetter = true;
        // The branches are exclusive and checked in order. If the new fix is closer than the old
        // accuracy, say 20 m, it wins only with an accuracy below 20. Otherwise, an old gps fix
        // with a new network fix is judged only by time: 6 minutes after the last gps fix wins,
        // even when far away. In every other case, a fix 30 m away with accuracies 10 and 15 wins,
        // since 30 > 25.
        if (oldLocation != null) {
            isLocationBetter = false;
            if (newLocation.distanceTo(oldLocation) < oldLocation.getAccuracy()) {
                if (newLocation.getAccuracy() < oldLocation.getAccuracy()) {
                    isLocationBetter =  true;
                }
            } else if (LocationManager.GPS_PROVIDER.equals(oldLocation.getProvider()) && LocationManager.NETWORK_PROVIDER.equals(newLocation.getProvider())) {
                if (newLocation.getTime() - this.mLastTimeOfGPSSignal > TIME_BEFORE_USING_NETWORK_THRESHOLD) {
                    isLocationBetter = true;
                }
            } else if (newLocation.distanceTo(oldLocation) > (newLocation.getAccuracy() + oldLocation.getAccuracy())) {
                isLocationBetter =  true;
            }
        }
        return isLocationBetter;
    }

    private void alertUserGPSDisbled() {
        // Once the flag is false, later disable events show nothing, in this run or after a
        // restart.
        if (this.mMustShowGPSDisabledAlert) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

            // Paramétrisation de l'alerte et affichage
            alertDialogBuilder.setTitle(R.string.module_geolocation_location);
            alertDialogBuilder.setMessage(R.string.module_geolocation_gps_disabled);
            // Not cancelable, so the user must pick one of the two buttons.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(R.string.common_parameters,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system location settings; the flag stays set, so the
                            // dialog can appear again.
                            GPSPublisher.this.getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }
            );
            alertDialogBuilder.setNegativeButton(R.string.close,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            GPSPublisher.this.mMustShowGPSDisabledAlert = false;
                            // commit writes synchronously, so the choice is stored before the
                            // handler returns.
                            GPSPublisher.this.getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
                                    .putBoolean(MUST_SHOW_GPS_DISABLED_ALERT_KEY, false).commit();
                        }
                    }
            );
            alertDialogBuilder.create().show();
        }
    }

}
