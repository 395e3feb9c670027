/*
 * Stand-in for osmbonuspack's FolderOverlay (osmbonuspack is not served): a group of overlays
 * drawn and tapped as one (through an osmdroid OverlayManager without tiles).
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayManager;

import java.util.List;

public class FolderOverlay extends Overlay {

    private final OverlayManager mItems = new OverlayManager(null);

    public FolderOverlay(Context context) {
        super(context);
    }

    public boolean add(Overlay item) {
        return mItems.add(item);
    }

    public List<Overlay> getItems() {
        return mItems;
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The OverlayManager draws its items' shadow pass and normal pass itself.
        if (!shadow) {
            mItems.onDraw(canvas, mapView);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        return mItems.onSingleTapConfirmed(event, mapView);
    }
}
