/*
 * Stand-in for osmbonuspack's InfoWindow (osmbonuspack is not served). A bubble view inflated
 * from a layout and shown as a child of the MapView, anchored by its bottom centre at a GeoPoint
 * (osmdroid's MapView.LayoutParams). The view carries this window as its tag, which is how
 * closeAllInfoWindowsOn finds the open ones.
 */
package org.osmdroid.bonuspack.overlays;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import java.util.ArrayList;

public abstract class InfoWindow {

    protected View mView;
    protected MapView mMapView;
    protected boolean mIsVisible = false;

    public InfoWindow(int layoutResId, MapView mapView) {
        mMapView = mapView;
        ViewGroup parent = (ViewGroup) mapView.getParent();
        mView = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, parent, false);
        mView.setTag(this);
    }

    /**
     * Fills the view for the object, then shows it at the position, moved by the offsets (pixels).
     */
    public void open(Object object, GeoPoint position, int offsetX, int offsetY) {
        close();
        onOpen(object);
        MapView.LayoutParams lp = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, position, MapView.LayoutParams.BOTTOM_CENTER, offsetX, offsetY);
        mMapView.addView(mView, lp);
        mIsVisible = true;
    }

    public void close() {
        if (mIsVisible) {
            mIsVisible = false;
            ((ViewGroup) mView.getParent()).removeView(mView);
            onClose();
        }
    }

    public boolean isOpen() {
        return mIsVisible;
    }

    public abstract void onOpen(Object item);

    public abstract void onClose();

    public static void closeAllInfoWindowsOn(MapView mapView) {
        ArrayList<InfoWindow> opened = new ArrayList<InfoWindow>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            Object tag = mapView.getChildAt(i).getTag();
            if (tag instanceof InfoWindow) {
                opened.add((InfoWindow) tag);
            }
        }
        for (InfoWindow infoWindow : opened) {
            infoWindow.close();
        }
    }
}
