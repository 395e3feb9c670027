package com.obterio.module.geolocation.publishers.gps;

import android.location.Location;

/**
 * POI location.
 * Represents a location to measure in radius.
 */
public class POILocation extends Location {

    /**
     * Reported to observers as the stop id.
     */
    private final String mStopId;

    private final double mRadius;

    /**
     * Set only by GPSPublisher, and only on entering or leaving the radius.
     */
    private boolean mIsDetected = false;

    /**
     * Init POILocation.
     * @param stopId Internal id
     * @param point GPS position
     * @param radius Threshold
     */
    @SuppressWarnings("WeakerAccess")
    public POILocation(String stopId, Location point, double radius) {
        // Copies coordinates and provider from point, so the provider name is the stop id.
        super(point);
        this.mStopId = stopId;
        this.mRadius = radius;
    }

    /**
     * Is in measured radius?
     * @param check GPS location to check
     * @return True if check location is in measured radius, false otherwise
     */
    public boolean isIn(Location check) {
        // Distance in meters. The boundary is inclusive, unlike the strict Estimote check, so a
        // radius of 0 matches only the exact point.
        return distanceTo(check)<=this.mRadius;
    }

    /**
     * Internal id
     * @return Id
     */
    public String getStopId() {
        return mStopId;
    }

    /**
     * Is currently detected as in radius?
     * @return True if detected, false otherwise
     */
    public boolean isDetected() {
        return mIsDetected;
    }

    /**
     * Tells location is detected as in radius.
     * @param detected Is detected
     */
    public void isDetected(boolean detected) {
        this.mIsDetected = detected;
    }

}
