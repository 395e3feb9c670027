/*
 * Stand-in for osmbonuspack's MapEventsReceiver (osmbonuspack is not served): what a
 * MapEventsOverlay tells of taps on the map, with the tapped point.
 */
package org.osmdroid.bonuspack.overlays;

import org.osmdroid.util.GeoPoint;

public interface MapEventsReceiver {

    boolean singleTapConfirmedHelper(GeoPoint p);

    boolean longPressHelper(GeoPoint p);
}
