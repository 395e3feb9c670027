/*
 * Stand-in for osmbonuspack's Polyline (osmbonuspack is not served): a line through GeoPoints,
 * drawn by osmdroid 4.3's PathOverlay, with a colour (PathOverlay.setColor) and a width.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Color;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.PathOverlay;

import java.util.List;

public class Polyline extends PathOverlay {

    public Polyline(Context context) {
        super(Color.BLACK, context);
    }

    public void setWidth(float width) {
        getPaint().setStrokeWidth(width);
    }

    public void setPoints(List<GeoPoint> points) {
        clearPath();
        for (GeoPoint point : points) {
            addPoint(point);
        }
    }
}
