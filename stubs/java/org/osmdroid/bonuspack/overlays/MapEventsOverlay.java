/*
 * Stand-in for osmbonuspack's MapEventsOverlay (osmbonuspack is not served): draws nothing and
 * passes the taps that no overlay above it took to its receiver, as GeoPoints.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class MapEventsOverlay extends Overlay {

    private final MapEventsReceiver mReceiver;

    public MapEventsOverlay(Context context, MapEventsReceiver receiver) {
        super(context);
        mReceiver = receiver;
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        return mReceiver.singleTapConfirmedHelper(toGeoPoint(event, mapView));
    }

    @Override
    public boolean onLongPress(MotionEvent event, MapView mapView) {
        return mReceiver.longPressHelper(toGeoPoint(event, mapView));
    }

    private static GeoPoint toGeoPoint(MotionEvent event, MapView mapView) {
        return (GeoPoint) mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
    }
}
