/*
 * Stand-in for the Estimote SDK's Utils (the SDK is not served): the distance estimate only.
 */
package com.estimote.sdk;

public class Utils {

    /**
     * Distance in metres estimated from the received signal (rssi) and the signal measured at
     * one metre (measured power); -1 when there is no signal.
     */
    public static double computeAccuracy(Beacon beacon) {
        if (beacon.getRssi() == 0 || beacon.getMeasuredPower() == 0) {
            return -1.0;
        }
        double ratio = (double) beacon.getRssi() / beacon.getMeasuredPower();
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }
}
