/*
 * Stand-in for osmbonuspack's KmlFeature (osmbonuspack is not served): a KML element that
 * builds the osmdroid overlay showing it.
 */
package org.osmdroid.bonuspack.kml;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public abstract class KmlFeature {

    /**
     * Called for each overlay built, to style it.
     */
    public interface Styler {

        void onPoint(Marker marker, KmlPlacemark placemark);

        void onLineString(Polyline polyline, KmlPlacemark placemark);
    }

    public String mName;

    public abstract Overlay buildOverlay(MapView map, Style defaultStyle, Styler styler, KmlDocument kmlDocument);
}
