/*
 * Stand-in for Crashlytics (Fabric is not served): the members the app calls, logged to logcat.
 * No crash reporting service is rebuilt.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
