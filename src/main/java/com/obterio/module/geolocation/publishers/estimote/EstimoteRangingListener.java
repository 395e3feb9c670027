/*
 * Turns Estimote ranging scans into enter, exit and distance events for registered stops.
 * addRegion registers regions, and each scanned beacon is matched to a region by a major-minor
 * string. Each region keeps its own detected flag, and the publisher is told only when that flag
 * flips. After each scan the publisher also gets one bundle per matched beacon, holding its stop
 * id and measured distance. Scans are ignored while the publisher is not bound.
 */
package com.obterio.module.geolocation.publishers.estimote;

import android.os.Bundle;
import android.util.Log;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.estimote.sdk.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Estimote listener
 */
public class EstimoteRangingListener implements BeaconManager.RangingListener {

    private static final String TAG = EstimoteRangingListener.class.getSimpleName();

    private final EstimotePublisher mEstimotePublisher;

    private final ArrayList<LocationRegion> mRegions = new ArrayList<>();

    /**
     * Last beacon measure seen for each region.
     */
    private final Map<LocationRegion, Beacon> mLastBeacons = new IdentityHashMap<>();

    /**
     * Init EstimoteRangingListener with EstimotePublisher.
     * @param estimotePublisher Controlling class
     */
    public EstimoteRangingListener(EstimotePublisher estimotePublisher) {
        this.mEstimotePublisher = estimotePublisher;
    }

    /**
     * Adds a region
     * @param id Internal id
     * @param beaconId Beacon major + minor
     * @param threshold Radius before alerting detection
     */
    public void addRegion(String id, String beaconId, double threshold) {
        // Ids and beacon ids are not checked for duplicates; for a repeated beacon id, only the
        // first region added is ever matched.
        this.mRegions.add(new LocationRegion(id, beaconId, threshold));
    }

    /**
     * Gets current saved regions
     * @return Regions
     */
    public ArrayList<LocationRegion> getRegions() {
        // Returns the live list, so changes made by the caller affect matching.
        return mRegions;
    }

    /**
     * Retrieves a locationRegion for given beacon.
     * @param beacon Estimote beacon measure
     * @return LocationRegion if exists, null otherwise.
     */
    private LocationRegion retrieveLocationRegionFor(Beacon beacon) {
        // The decimal major and minor are joined with no separator, e.g. major 12 and minor 3 give
        // "123", which must equal the string passed to addRegion.
        final String majorMinor = "" + beacon.getMajor() + beacon.getMinor();
        // Linear scan in insertion order; the first region with an equal string wins.
        for (LocationRegion region : this.mRegions) {
            if (region.getMajorMinor().equals(majorMinor)) {
                return region;
            }
        }
        return null;
    }

    //
    // BeaconManager.RangingListener
    //

    @Override
    public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {

        // Scans that arrive while unbound are dropped without touching any region state.
        if (this.mEstimotePublisher.isBound()) {
            if (beacons == null) {
                Log.d(TAG, "No beacons returned");
                // A null list still reports an empty distance list but skips the undetection pass,
                // so detected regions stay detected.
                this.mEstimotePublisher.beaconsDetected(Collections.<Bundle>emptyList());
            } else {

                List<Bundle> extras = new ArrayList<>();

                // Beacons in this scan are evaluated; a detected region whose beacon is absent
                // is undetected after the loop.
                final Set<LocationRegion> seenRegions = Collections.newSetFromMap(new IdentityHashMap<LocationRegion, Boolean>());
                for (Beacon beacon : beacons) {
                    // Is a registered beacon?
                    final LocationRegion locationRegion = this.retrieveLocationRegionFor(beacon);
                    if (locationRegion != null) {
                        seenRegions.add(locationRegion);
                        // Kept so the pass below can hand over a beacon for a region that is
                        // missing from a later scan.
                        mLastBeacons.put(locationRegion, beacon);

                        final double accuracy = Utils.computeAccuracy(beacon);
                        // A negative estimate counts as out of range, and the bound is strict:
                        // with radius 2.0, a distance of 1.5 enters, while 2.0 or -1 leaves.
                        if (accuracy>=0 && accuracy < locationRegion.getRadius()) {
                            if (!locationRegion.isDetected()) {
                                locationRegion.isDetected(true);
                                this.mEstimotePublisher.beaconDetected(locationRegion, beacon);
                            }
                        } else {
                            if (locationRegion.isDetected()) {
                                locationRegion.isDetected(false);
                                this.mEstimotePublisher.beaconUndetected(locationRegion, beacon);
                            }
                        }

                        // Retrieve distance per beacon
                        final Bundle bundle = new Bundle();
                        // Added for every matched beacon, in range or not; here DATA_RADIUS holds
                        // the measured distance, not the region's threshold.
                        extras.add(bundle);
                        bundle.putString("DATA_STOP_ID", locationRegion.getCustomIdentifier());
                        bundle.putDouble("DATA_RADIUS", accuracy);
                    }
                }

                // Catches regions still flagged detected whose beacon was absent from this scan;
                // their map entry exists because a region is only flagged after a put above.
                for (LocationRegion locationRegion : this.mRegions) {
                    if (locationRegion.isDetected() && !seenRegions.contains(locationRegion)) {
                        locationRegion.isDetected(false);
                        this.mEstimotePublisher.beaconUndetected(locationRegion,
                                mLastBeacons.get(locationRegion));
                    }
                }

                // Update GeolocationManager
                this.mEstimotePublisher.beaconsDetected(extras);
            }
        }
    }
}
