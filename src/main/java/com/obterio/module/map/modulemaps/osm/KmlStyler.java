package com.obterio.module.map.modulemaps.osm;

import android.content.res.Resources;

import com.obterio.module.map.R;

import org.osmdroid.bonuspack.kml.KmlFeature;
import org.osmdroid.bonuspack.kml.KmlPlacemark;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.Polyline;

/**
 * Styles the KML route: its lines take the kml_line_color colour and the kml_line_width width
 * (pixels); points keep their default look.
 */
public class KmlStyler implements KmlFeature.Styler {

    private final Resources resources;

    public KmlStyler(Resources resources) {
        this.resources = resources;
    }

    @Override
    public void onPoint(Marker marker, KmlPlacemark placemark) {
    }

    @Override
    public void onLineString(Polyline polyline, KmlPlacemark placemark) {
        polyline.setColor(resources.getColor(R.color.kml_line_color));
        polyline.setWidth(resources.getInteger(R.integer.kml_line_width));
    }
}
