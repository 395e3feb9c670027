/*
 * Stand-in for Fabric (not served): remembers that it was started, nothing more.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static boolean initialized = false;

    public static void with(Context context, Object... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
