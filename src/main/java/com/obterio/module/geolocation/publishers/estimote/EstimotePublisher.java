package com.obterio.module.geolocation.publishers.estimote;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.obterio.module.geolocation.AbstractPublisher;
import com.obterio.module.geolocation.GeolocationManager;

import java.util.List;

/**
 * Estimote publisher.
 * Publishes Estimote nearby beacons.
 */
public class EstimotePublisher extends AbstractPublisher {

    /**
     * Log tag
     */
    public static final String TAG = EstimotePublisher.class.getSimpleName();

    /**
     * Bundle extra: beacon id
     */
    public static final String EXTRA_BEACON_ID = "EXTRA_BEACON_ID";

    /**
     * Identifier for this publisher.
     */
    public static final String GENERAL_IDENTIFIER = "estimote";

    // All Estimote beacons
    private static final Region ALL_ESTIMOTE_BEACONS = new Region(EstimotePublisher.GENERAL_IDENTIFIER, null, null, null);

    // Beacon manager
    private final BeaconManager mBeaconManager;

    // Estimote ranging listener
    private final EstimoteRangingListener mRangingListener;

    // Is connected to Estimote beacons?
    private boolean mIsBound = false;

    /**
     * Constructor
     * @param context App context
     * @param manager Geolocation manager
     */
    @SuppressWarnings("WeakerAccess")
    public EstimotePublisher(Activity context, GeolocationManager manager) {
        super(context, manager);
        this.mBeaconManager = new BeaconManager(context);
        this.mRangingListener = new EstimoteRangingListener(this);
    }

    @Override
    public void bind() {
        // Without Bluetooth nothing is bound or ranged, mIsBound stays false, and addMarker keeps
        // accepting markers that will never be matched.
        if (this.mBeaconManager.hasBluetooth()) {
            this.mIsBound = true;
            // The listener is set before connecting so it is in place when ranging results start
            // arriving.
            this.mBeaconManager.setRangingListener(this.mRangingListener);
            this.mBeaconManager.connect(new BeaconManager.ServiceReadyCallback() {
                @Override
                public void onServiceReady() {
                    try {
                        // Ranges every Estimote beacon; the listener keeps only those whose
                        // major+minor matches a registered region.
                        EstimotePublisher.this.mBeaconManager.startRanging(ALL_ESTIMOTE_BEACONS);
                    } catch (RemoteException e) {
                        Log.e(TAG, "Unable to start ranging beacon", e);
                    }
                }
            });
        }

    }

    @Override
    public void unbind() {
        // Clears the flag, stops ranging and disconnects from the beacon service.
        if (this.mIsBound) {
            this.mIsBound = false;
            try {
                this.mBeaconManager.stopRanging(ALL_ESTIMOTE_BEACONS);
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to stop ranging beacon", e);
            }
            this.mBeaconManager.disconnect();
        }
    }

    @Override
    public void addMarker(String stopId, Bundle extras) {
        // Markers are accepted only before bind. DATA_BEACON_ID must be present in the listener's
        // major+minor form. A missing DATA_RADIUS reads as 0.0, so that region can never be
        // detected.
        if (!this.mIsBound) {
            this.mRangingListener.addRegion(
                    stopId,
                    extras.getString("DATA_BEACON_ID"),
                    extras.getDouble("DATA_RADIUS")
            );
        } else {
            Log.e(TAG, "Cannot add region after bind method...");
        }

    }

    @SuppressWarnings("WeakerAccess")
    public boolean isBound() {
        return mIsBound;
    }

    //
    // Callbacks
    //

    /**
     * Called when a beacon has been detected.
     * @param region Beacon detected
     * @param beacon Estimote beacon measure
     */
    public void beaconDetected(LocationRegion region, Beacon beacon) {
        Bundle extras = new Bundle();
        // The bundle carries the proximity UUID, not the major+minor used for matching.
        extras.putString(EXTRA_BEACON_ID, beacon.getProximityUUID());
        this.getManager().notifyPublish(this, region.getCustomIdentifier(), extras);
    }

    /**
     * Called when a beacon is not detected anymore.
     * @param region Beacon detected
     * @param beacon Estimote beacon measure
     */
    public void beaconUndetected(LocationRegion region, Beacon beacon) {
        this.getManager().notifyUnpublish(this, region.getCustomIdentifier());
    }

    /**
     * Called when beacons have been detected.
     * @param extras A list of bundles containing stop id and measured distance
     */
    public void beaconsDetected(List<Bundle> extras) {
        // Called on every ranging cycle, including with an empty list.
        this.getManager().notifyStopDetected(this, extras);
    }

}
