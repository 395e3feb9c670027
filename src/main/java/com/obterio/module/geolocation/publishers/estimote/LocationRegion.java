package com.obterio.module.geolocation.publishers.estimote;

import com.estimote.sdk.Region;

/**
 * Estimote region.
 * Represents an accessible measured beacon.
 */
public class LocationRegion extends Region {

    private final String mCustomIdentifier;

    private final double mRadius;

    /**
     * Decimal major followed by decimal minor, matched against the string built in the ranging
     * listener.
     */
    private final String mMajorMinor;

    /**
     * Set only by the ranging listener, and only when the region enters or leaves range.
     */
    private boolean mIsDetected = false;

    /**
     * Init a location region with its params.
     * @param customIdentifier Internal id
     * @param majorMinor Device major + minor
     * @param radius Detection radius
     */
    @SuppressWarnings("WeakerAccess")
    public LocationRegion(String customIdentifier, String majorMinor, double radius) {
        // Every instance shares the same wildcard region identity; beacons are matched by
        // mMajorMinor, not by Region fields.
        super(EstimotePublisher.GENERAL_IDENTIFIER, null, null, null);
        this.mCustomIdentifier = customIdentifier;
        this.mRadius = radius;
        this.mMajorMinor = majorMinor;
    }

    /**
     * Radius threshold
     * @return Threshold
     */
    public double getRadius() {
        return mRadius;
    }

    /**
     * Is currently detected?
     * @return True if detected, false otherwise.
     */
    public boolean isDetected() {
        return mIsDetected;
    }

    /**
     * Tells location region is detected.
     * @param detected Is detected
     */
    public void isDetected(boolean detected) {
        this.mIsDetected = detected;
    }

    /**
     * Internal id.
     * @return Custom id
     */
    public String getCustomIdentifier() {
        return mCustomIdentifier;
    }

    /**
     * Major + minor of probed device
     * @return Major minor
     */
    public String getMajorMinor() {
        return mMajorMinor;
    }

}
