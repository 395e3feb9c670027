/*
 * Stand-in for osmbonuspack's Marker (osmbonuspack is not served), on osmdroid 4.3's Overlay.
 * Draws its icon at its GeoPoint, the anchor (fractions of the icon's width and height) on the
 * point. A single tap on the icon calls the OnMarkerClickListener when one is set; otherwise it
 * opens the marker's info window.
 */
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Places its icon by projecting the GeoPoint to map pixels in getIconRect, which both draw and the
 * tap test use, so the drawn icon and its hit area are one rectangle.
 */
public class Marker extends Overlay {

    public static final float ANCHOR_CENTER = 0.5f;
    public static final float ANCHOR_BOTTOM = 1.0f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker, MapView mapView);
    }

    private GeoPoint mPosition;
    private Drawable mIcon;
    private Drawable mImage;
    private String mTitle;
    private Object mRelatedObject;
    private float mAnchorU = ANCHOR_CENTER;
    private float mAnchorV = ANCHOR_CENTER;
    private MarkerInfoWindow mInfoWindow;
    private OnMarkerClickListener mOnMarkerClickListener;

    /**
     * The library's Marker starts with its bundled marker image; this stub's default is a red dot
     * 24 dp across.
     */
    public Marker(MapView mapView) {
        super(mapView.getContext());
        // Default icon until setIcon: a plain dot.
        int size = (int) (24 * mapView.getContext().getResources().getDisplayMetrics().density);
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(Color.RED);
        dot.setIntrinsicWidth(size);
        dot.setIntrinsicHeight(size);
        mIcon = dot;
    }

    public void setAnchor(float anchorU, float anchorV) {
        mAnchorU = anchorU;
        mAnchorV = anchorV;
    }

    public void setRelatedObject(Object relatedObject) {
        mRelatedObject = relatedObject;
    }

    public Object getRelatedObject() {
        return mRelatedObject;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setPosition(GeoPoint position) {
        mPosition = position;
    }

    public GeoPoint getPosition() {
        return mPosition;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public void setImage(Drawable image) {
        mImage = image;
    }

    public Drawable getImage() {
        return mImage;
    }

    public void setInfoWindow(MarkerInfoWindow infoWindow) {
        mInfoWindow = infoWindow;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /**
     * Opens the info window with its bottom centre on the top centre of the icon.
     */
    public void showInfoWindow() {
        if (mInfoWindow == null || mPosition == null) {
            return;
        }
        int offsetX = (int) ((ANCHOR_CENTER - mAnchorU) * mIcon.getIntrinsicWidth());
        int offsetY = (int) (-mAnchorV * mIcon.getIntrinsicHeight());
        mInfoWindow.open(this, mPosition, offsetX, offsetY);
    }

    public void closeInfoWindow() {
        if (mInfoWindow != null) {
            mInfoWindow.close();
        }
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || mIcon == null || mPosition == null) {
            return;
        }
        mIcon.setBounds(getIconRect(mapView));
        mIcon.draw(canvas);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        if (mIcon == null || mPosition == null) {
            return false;
        }
        // Event coordinates are relative to the view; the icon's are map pixels.
        Rect screen = mapView.getProjection().getIntrinsicScreenRect();
        if (!getIconRect(mapView).contains(screen.left + (int) event.getX(), screen.top + (int) event.getY())) {
            return false;
        }
        if (mOnMarkerClickListener != null) {
            return mOnMarkerClickListener.onMarkerClick(this, mapView);
        }
        // Unlike the library, whose default click also pans the map to the marker, this stub only
        // opens the info window.
        showInfoWindow();
        return true;
    }

    private Rect getIconRect(MapView mapView) {
        Point point = mapView.getProjection().toPixels(mPosition, new Point());
        int width = mIcon.getIntrinsicWidth();
        int height = mIcon.getIntrinsicHeight();
        int left = point.x - Math.round(mAnchorU * width);
        int top = point.y - Math.round(mAnchorV * height);
        return new Rect(left, top, left + width, top + height);
    }
}
