/*
 * Stand-in for osmbonuspack's KmlPlacemark (osmbonuspack is not served): a Point, shown as a
 * Marker titled with the placemark's name, or a LineString, shown as a Polyline.
 */
package org.osmdroid.bonuspack.kml;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;

public class KmlPlacemark extends KmlFeature {

    public ArrayList<GeoPoint> mCoordinates = new ArrayList<GeoPoint>();
    public boolean mIsLineString;

    @Override
    public Overlay buildOverlay(MapView map, Style defaultStyle, Styler styler, KmlDocument kmlDocument) {
        if (mIsLineString) {
            Polyline polyline = new Polyline(map.getContext());
            polyline.setPoints(mCoordinates);
            if (styler != null) {
                styler.onLineString(polyline, this);
            }
            return polyline;
        }
        Marker marker = new Marker(map);
        if (!mCoordinates.isEmpty()) {
            marker.setPosition(mCoordinates.get(0));
        }
        marker.setTitle(mName);
        if (styler != null) {
            styler.onPoint(marker, this);
        }
        return marker;
    }
}
