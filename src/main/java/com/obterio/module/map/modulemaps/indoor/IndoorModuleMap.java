/*
 * Shows a floor-plan image from a file in a zoomable TouchImageView and overlays marker views
 * placed by fractional image coordinates, with info windows in a second container stacked on top.
 * addMarker only records markers, and showMarkers creates their views in the map container.
 * onMove, the image view's listener callback, recomputes each marker's pixel position from the
 * current zoom and visible rectangle. The image path comes from updatePath and is read in
 * initializeTreeObserver, which on the first layout pass may derive a center-crop minimum zoom and
 * then reports the map as initialized. Tapping a marker asks the listener and then opens the
 * marker's info window beside it, and tapping the image closes all info windows.
 */
package com.obterio.module.map.modulemaps.indoor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obterio.module.map.AbstractModuleMap;
import com.obterio.module.map.R;
import com.obterio.module.map.Tools;
import com.obterio.module.map.modulemaps.PoiData;
import com.obterio.module.map.statics.StaticInfoWindow;
import com.obterio.module.map.statics.StaticMarker;
import com.obterio.module.map.statics.TuplePosition;
import com.obterio.module.map.views.TouchImageView;
import com.obterio.module.map.views.infowindows.ModuleMapStaticInfoWindow;

import java.util.ArrayList;
import java.util.Iterator;

public class IndoorModuleMap extends AbstractModuleMap<TouchImageView, TuplePosition> implements TouchImageView.OnTouchImageViewListener {

    /**
     * zoomIn and zoomOut split the min-to-max zoom range into this many equal steps.
     */
    private static final float ZOOM_STEP_COUNT=3;
    private static final String TAG = IndoorModuleMap.class.getSimpleName();

    /**
     * Markers in the order addMarker received them; their views exist only after showMarkers, and
     * showMarkerFor and zoomToLocation search this list in order.
     */
    private final ArrayList<StaticMarker> markers;

    /**
     * Holds the image view and, above it, one wrapper view per shown marker, each tagged with its
     * StaticMarker so onMove and clearMarkers can find it.
     */
    private FrameLayout mMapContainer;
    /**
     * Added to the map layout after the map container, so info windows placed here draw over the
     * image and markers.
     */
    private FrameLayout mAlertContainer;
    private String path;
    /**
     * Scratch values, overwritten with the current marker's icon size before every placement, so
     * they carry nothing between calls.
     */
    private int mMarkerWidth;
    private int mMarkerHeight;
    private boolean mMustCenterCrop = false;
    private StaticMarker.Type mMarkerType;

    private boolean mIsZoomEnabled;

    public IndoorModuleMap(Activity activity, int viewToReplace) {
        super(activity, viewToReplace);
        markers = new ArrayList<StaticMarker>();
        // Defaults are small markers and zoom enabled, until setMarkerType or setZoomEnabled
        // change them.
        mMarkerType = StaticMarker.Type.SMALL;
        mIsZoomEnabled=true;
    }

    @Override
    public void clearMarkers() {
        // The list is emptied and marker views already added to the map container are removed.
        markers.clear();
        if (mMapContainer != null) {
            // Walking backwards keeps each removal from shifting children not yet visited.
            for (int i = mMapContainer.getChildCount() - 1; i >= 0; i--) {
                View child = mMapContainer.getChildAt(i);
                if (child != null && child.getTag() instanceof StaticMarker) {
                    mMapContainer.removeView(child);
                }
            }
        }
    }

    @Override
    protected void initializeUserLocation() {
    }

    @Override
    public void start() {
        if (getOnModuleMapListener() != null) {
            getOnModuleMapListener().onModuleMapInitializing();
        }

        // Initialize the map layout
        initializeMapLayout(R.id.map_layout);

        // Create and add the map view
        setMapView(new TouchImageView(getActivity()));
        // Caps zooming at five times; zoomIn and zoomOut divide the range up to this bound, unless
        // setZoomEnabled(false) later lowers it to the minimum.
        getMapView().setMaxZoom(5f);
        FrameLayout.LayoutParams mapViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mapViewLayoutParams.gravity = Gravity.CENTER;
        getMapView().setLayoutParams(mapViewLayoutParams);
        mMapContainer = new FrameLayout(getActivity());
        mAlertContainer = new FrameLayout(getActivity());

        mMapContainer.addView(getMapView());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mMapContainer.setLayoutParams(layoutParams);
        mAlertContainer.setLayoutParams(layoutParams);
        // Without a map layout the containers stay detached, though the map view is still created
        // and initializeMap still runs.
        if (getMapLayout() != null) {
            getMapLayout().removeAllViews();
            getMapLayout().addView(mMapContainer);
            getMapLayout().addView(mAlertContainer);
        }

        initializeMap();
    }

    @Override
    protected void initializeMapEvents() {
        // Image view events go to onMove; a plain tap on the image closes every open info window.
        getMapView().setOnTouchImageViewListener(this);
        getMapView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaticInfoWindow.closeAllInfoWindowsOn(mAlertContainer);

            }
        });
    }

    @Override
    protected void initializeMapCompass() {
    }

    @Override
    protected void initializeTreeObserver() {

        // Decodes the file at path, set earlier through updatePath, passing the screen width and
        // height as the target size.
        Bitmap bitmap = Tools.decodeSampledBitmapFromFile(path, getActivity().getResources().getDisplayMetrics().widthPixels, getActivity().getResources().getDisplayMetrics().heightPixels);
        getMapView().setImageBitmap(bitmap);

        ViewTreeObserver observer = mMapContainer.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the minimum zoom is derived
                // once from the first measured container size; the removal method was renamed at
                // API 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mMapContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mMapContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                float minZoom;
                if(mMustCenterCrop  ){
                    final int H=mMapContainer.getMeasuredHeight();
                    final int W=mMapContainer.getMeasuredWidth();

                    // Calculate target map area size
                    if(getMapView().getDrawable().getIntrinsicHeight()>0 && getMapView().getDrawable().getIntrinsicWidth()>0) {
                        // w is the image width when fitted to the container height. Example: a
                        // 1000x2000 container and a 400x400 image give w = 2000, wider than 1000,
                        // so the fit is by width with h = 1000, and minZoom = 2000 / 1000 = 2
                        // makes the image fill the height; when w fits instead, minZoom = W / w
                        // fills the width.
                        int w = H * getMapView().getDrawable().getIntrinsicWidth() / getMapView().getDrawable().getIntrinsicHeight();
                        if (w > W) {
                            int h = W * getMapView().getDrawable().getIntrinsicHeight() / getMapView().getDrawable().getIntrinsicWidth();
                            minZoom= (float) H / h;
                        } else {
                            minZoom= (float) W / w;
                        }
                        // Applied as both current and minimum zoom, so the user cannot zoom out
                        // below the cropped fill.
                        getMapView().setZoom(minZoom);
                        getMapView().setMinZoom(minZoom);
                    }
                }
                // Runs whether or not center crop applied, locking zoom at whatever minimum is in
                // effect.
                if(!mIsZoomEnabled){
                    getMapView().setMaxZoom(getMapView().getMinZoom());
                }
                // Fire the "map loaded" event
                if (getOnModuleMapListener() != null) {
                    getOnModuleMapListener().onModuleMapInitialized();
                }
            }
        });
    }


    @Override
    public void addMarker(PoiData poiData, TuplePosition position, Object markerIcon, String imagePath) {

        // Read once and used for both the marker and its info window layout, so a later
        // setMarkerType leaves markers already added unchanged.
        StaticMarker.Type type = mMarkerType;
        StaticMarker marker = new StaticMarker(type);

        // Set some defaults
        if (poiData.getId() != null) {
            marker.setRelatedObject(poiData.getId());
        }
        if (poiData.getTitle() != null) {
            marker.setTitle(poiData.getTitle());
        }
        if (poiData.getDescription() != null) {
            marker.setSnippet(poiData.getDescription());
        }
        if (position != null) {
            marker.setPosition(position);
        }

        int sizeInPixel = getActivity().getResources().getDimensionPixelSize(R.dimen.map_marker_size);

        // A String icon is a file path; the second, sampled decode sized to the marker dimension
        // is the drawable the marker keeps.
        if (markerIcon != null && markerIcon instanceof String) {
            marker.setIcon(new BitmapDrawable(getActivity().getResources(), BitmapFactory.decodeFile((String) markerIcon)));
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getActivity().getResources(), Tools.decodeSampledBitmapFromFile((String) markerIcon, sizeInPixel, sizeInPixel));
            marker.setIcon(bitmapDrawable);
        } else if (markerIcon != null && markerIcon instanceof Integer) {
            // An Integer icon is a drawable resource, cast to BitmapDrawable and scaled to fit a
            // sizeInPixel square keeping its aspect ratio. Example: size 48 and a 100x200 bitmap
            // give h = 96, over 48, so h = 48 and w = 100 * 48 / 200 = 24. Any other icon type
            // leaves the marker without an icon.
            BitmapDrawable originalBitmapDrawable = (BitmapDrawable) getActivity().getResources().getDrawable((Integer) markerIcon);
            int w = sizeInPixel;
            int h = originalBitmapDrawable.getBitmap().getHeight() * sizeInPixel / originalBitmapDrawable.getBitmap().getWidth();
            if (h > sizeInPixel) {
                h = sizeInPixel;
                w = originalBitmapDrawable.getBitmap().getWidth() * sizeInPixel / originalBitmapDrawable.getBitmap().getHeight();
            }
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getActivity().getResources(), Bitmap.createScaledBitmap(originalBitmapDrawable.getBitmap(), w, h, true));
            marker.setIcon(bitmapDrawable);
        }

        // Grab the data - images, etc
        if (imagePath != null) {
            marker.setImage(imagePath);
        }

        // The info window is bound to the alert container and handed the listener present at this
        // call.
        marker.setStaticInfoWindow(new ModuleMapStaticInfoWindow(type.getLayoutId(), mAlertContainer, marker, getOnModuleMapListener(), poiData));
        // Only recorded here; no view appears until showMarkers.
        markers.add(marker);
    }

    @Override
    public void showMarkers() {
        // Creates a fresh view for every recorded marker on each call, so repeated calls add
        // further views; clearMarkers removes all tagged ones.
        for (StaticMarker marker : markers) {
            mMapContainer.addView(createMarkerView(marker));
        }
    }


    private View createMarkerView(final StaticMarker marker) {

        // Given a root, inflate attaches the layout to that new RelativeLayout and returns the
        // root, so child is the wrapper and the icon view sits inside it.
        RelativeLayout child = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.module_map_static_marker, new RelativeLayout(getActivity()));

        // Set icon
        if (marker.getIcon() != null) {
            ((ImageView) child.findViewById(R.id.bubble_static_marker)).setImageDrawable(marker.getIcon());
        } else {
            Log.w(TAG, "No such icon to be set!");
        }
        // The wrapper's tag lets onMove, moveToLocation and clearMarkers recognize marker views;
        // the icon's tag lets its click handler recover the marker.
        child.setTag(marker);
        child.findViewById(R.id.bubble_static_marker).setTag(marker);

        // Prepare for zooming on it
        child.findViewById(R.id.bubble_static_marker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null && view.getTag() instanceof StaticMarker) {
                    StaticMarker marker = (StaticMarker) view.getTag();
                    if (marker != null) {
                        if (getOnModuleMapListener() != null) {
                            // The listener gets the marker's related id, the PoiData id, and
                            // returning true suppresses opening the info window; with no listener
                            // a tap does nothing.
                            if (!getOnModuleMapListener().onModuleMapOnBubbleWillOpen((String) marker.getRelatedObject())) {
                                moveToLocation(marker);
                            }
                        }
                    }

                }
            }
        });

        // Positions the view right away from the current zoom, before the caller adds it to the
        // container.
        updateMarkerPosition(child, marker);

        return child;
    }


    @Override
    public void onMove() {

        // Open info windows are closed because they were placed against the marker's old position;
        // cleanAfterAlert keeps the scroll position.
        if (!StaticInfoWindow.getOpenedInfoWindowsOn(mAlertContainer).isEmpty()) {
            cleanAfterAlert();
            StaticInfoWindow.closeAllInfoWindowsOn(mAlertContainer);

        }
        View child;
        for (int i = 0; i < mMapContainer.getChildCount(); i++) {
            child = mMapContainer.getChildAt(i);
            if (child != null && child instanceof ViewGroup && child.getTag() != null && child.getTag() instanceof StaticMarker) {
                updateMarkerPosition(((ViewGroup) child), (StaticMarker) child.getTag());
            }

        }
    }


    /**
     * Converts the marker's fractional image position to container pixels: it rebuilds the
     * displayed image rectangle from container size, image aspect ratio and zoom, shifts it by the
     * visible part from getZoomedRect, then anchors the icon's bottom center on the point.
     */
    private void updateMarkerPosition(ViewGroup child, StaticMarker marker) {

        // Markers without an icon are placed as if they had no size
        mMarkerWidth = marker.getIcon() != null ? marker.getIcon().getIntrinsicWidth() : 0;
        mMarkerHeight = marker.getIcon() != null ? marker.getIcon().getIntrinsicHeight() : 0;

        float currentZoom = getMapView().getCurrentZoom();

        boolean isWorkAround=false;
        // A current zoom below the minimum is clamped to it and flagged, and the flagged branches
        // below compute the offsets differently.
        if(currentZoom< getMapView().getMinZoom()){
            currentZoom= getMapView().getMinZoom();
            isWorkAround=true;
        }


        final int H=mMapContainer.getMeasuredHeight();
        final int W=mMapContainer.getMeasuredWidth();

        // Calculate target map area size
        if(getMapView().getDrawable().getIntrinsicHeight()==0 || getMapView().getDrawable().getIntrinsicWidth()==0){
            child.setX(0);
            child.setY(0);
            return;
        }

        int w = H * getMapView().getDrawable().getIntrinsicWidth() / getMapView().getDrawable().getIntrinsicHeight();
        int h = H;

        // Calculate target coordinate of the top left corner
        int topLeftX=0;
        int topLeftY=0;

        // Too wide for the height fit, so it is fitted to the width and, unflagged, centered
        // vertically while its zoomed height is under H.
        if(w>W){
            if(isWorkAround) {
                w = W;
                h = W * getMapView().getDrawable().getIntrinsicHeight() / getMapView().getDrawable().getIntrinsicWidth();
            }else{
                w = W;
                h = W * getMapView().getDrawable().getIntrinsicHeight() / getMapView().getDrawable().getIntrinsicWidth();
                if(h * currentZoom <H) {
                    topLeftY=(int)((H - h * currentZoom)/2.f);
                }
            }
        }else{
            // Fitted by height: the flagged case offsets vertically by half the spare height of a
            // width-fitted image, and the unflagged case centers horizontally while the zoomed
            // width is under W.
            if(isWorkAround){
                int lh=W* getMapView().getDrawable().getIntrinsicHeight()/ getMapView().getDrawable().getIntrinsicWidth();
                topLeftY=(H-lh)/2;
            }else{
                if(w * currentZoom <W) {
                    topLeftX=(int)((W - w * currentZoom)/2.f);
                }
            }

        }

        w*=currentZoom;
        h*=currentZoom;


        // The visible rectangle is used as fractions of the image, so left times the zoomed width
        // is the pixel distance scrolled past the image's left edge.
        RectF zoomedRect= getMapView().getZoomedRect();

        topLeftX-=zoomedRect.left*w;
        topLeftY-=zoomedRect.top*h;
        int markerX;
        int markerY;

        // A null coordinate leaves that axis of the view where it was.
        if(marker.getPosition().getX()!= null) {
            // Example: W = 1000, H = 2000, a 400x400 image at zoom 1, nothing scrolled, a 40x40
            // icon and position (0.5, 0.5): w = h = 1000 and topLeftY = 500, so markerX = 500 - 20
            // = 480 and markerY = 500 + 500 - 40 = 960.
            markerX=(int)(topLeftX+w*marker.getPosition().getX()-mMarkerWidth / 2.f);
            child.setX(markerX);
        }
        if(marker.getPosition().getY()!= null) {
            markerY=(int)(topLeftY+h*marker.getPosition().getY()-mMarkerHeight);
            child.setY(markerY);
        }
    }



    /**
     * Used for marker taps and zoomToLocation: opens the info window and also zooms when the
     * marker type asks for it.
     */
    private void moveToLocation(StaticMarker marker) {
        moveToLocation(marker,true);

    }

    /**
     * Only a shown marker view, matched by identity, gets its info window opened; a marker never
     * shown is skipped, though the zoom step below still runs.
     */
    private void moveToLocation(StaticMarker marker, boolean moveAngZoom){
        cleanAfterAlert();
        if (marker != null) {
            ViewGroup child;
            for (int i = 0; i < mMapContainer.getChildCount(); i++) {
                View ch = mMapContainer.getChildAt(i);
                if (ch != null && ch instanceof ViewGroup && ch.getTag()!= null && ch.getTag() instanceof StaticMarker) {
                    StaticMarker childMarker = (StaticMarker) ch.getTag();
                    if (childMarker == marker) {
                        if (((ViewGroup) ch).getChildCount() > 0) {
                            child = ((ViewGroup) ch);
                            mMarkerWidth = marker.getIcon() != null ? marker.getIcon().getIntrinsicWidth() : 0;
                            mMarkerHeight = marker.getIcon() != null ? marker.getIcon().getIntrinsicHeight() : 0;
                            // Measured with its layout params as exact sizes, so it has a measured
                            // size to align against before it is shown.
                            View infoView = marker.getStaticInfoWindow().getView();
                            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(infoView.getLayoutParams().width, View.MeasureSpec.EXACTLY);
                            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(infoView.getLayoutParams().height, View.MeasureSpec.EXACTLY);
                            infoView.measure(widthMeasureSpec, heightMeasureSpec);
                            // Centered over the icon for types that request it; otherwise it
                            // starts at the icon's left edge in the left half of the map or ends
                            // at its right edge in the right half.
                            if (marker.getType().centerHorizontal()) {
                                infoView.setX(child.getX() + (mMarkerWidth - infoView.getMeasuredWidth()) / 2);
                            } else if (child.getX() < getMapView().getMeasuredWidth() / 2) {
                                infoView.setX(child.getX());
                            } else {
                                infoView.setX(child.getX() - infoView.getMeasuredWidth() + mMarkerWidth);
                            }
                            // Show below the marker in the upper half, above it otherwise
                            if (child.getY() < getMapView().getMeasuredHeight() / 2) {
                                infoView.setY(child.getY() + mMarkerHeight);
                            } else {
                                infoView.setY(child.getY() - infoView.getMeasuredHeight());
                            }
                            marker.showInfoWindow();
                            break;
                        }

                    }
                }
            }
            // Zoom on the marker if its type requires it
            if (moveAngZoom && marker.getType().mustMoveAndZoomToLocation()) {
                // Passes the current zoom, not a new one, together with the marker's point.
                moveAndZoomToPoint(marker, getMapView().getCurrentZoom());
            }
        }
    }

    private void cleanAfterAlert() {

        // Captures the scroll position now and restores it on the next global layout pass of the
        // alert container's tree, after which the listener removes itself, so the layout that
        // follows opening or closing info windows leaves the map where it was.
        final PointF scrollPosition=getMapView().getScrollPosition();
        mAlertContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getMapView().setScrollPosition(scrollPosition.x,scrollPosition.y);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mAlertContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                else {
                    mAlertContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

    }

    private void moveAndZoomToPoint(StaticMarker marker, float zoom) {
        if (marker != null) {
            // The position fractions are scaled by the view's size, so 0.25 of a 1000-pixel-wide
            // view gives 250; both coordinates must be non-null here because they are unboxed.
            float markerX = (float) (getMapView().getWidth() * marker.getPosition().getX());
            float markerY = (float) (getMapView().getHeight() * marker.getPosition().getY());
            getMapView().setZoom(zoom, markerX, markerY);
            getMapView().invalidate();
        }
    }

    @Override
    public void showMarkerFor(String stopId) {
        for (StaticMarker marker : markers) {
            // Opens the first marker whose related id equals stopId, without zooming; a null or
            // unmatched id does nothing.
            if (marker.getRelatedObject() != null && marker.getRelatedObject().equals(stopId)) {
                moveToLocation(marker, false);
                break;
            }
        }
    }

    @Override
    public boolean isMapLocalized() {
        return false;
    }

    @Override
    public void center() {

    }

    @Override
    public void resetZoom() {

    }

    @Override
    public boolean isPointOnMapBounds(TuplePosition point) {
        return false;
    }

    @Override
    public void zoomToLocation(TuplePosition point, boolean showInfoWindow, boolean animated) {
        if (showInfoWindow) {
            for (StaticMarker marker : markers) {
                // Matches by exact Double equality of both coordinates and opens only the first
                // match; nothing happens when showInfoWindow is false.
                if (marker.getPosition().getX().equals(point.getX()) && marker.getPosition().getY().equals(point.getY())) {
                    moveToLocation(marker);
                    return;
                }
            }
        }
    }

    @Override
    public void updatePath(String path) {
        // Read when initializeTreeObserver decodes the image, so it has to be set before that
        // runs.
        this.path = path;
    }

    @Override
    public TuplePosition createPositionFor(Double x, Double y) {
        return new TuplePosition(x, y);
    }
    @Override
    public void zoomIn() {
        // Example: min 1 and max 5 give steps of 4 / 3, so three steps cross the whole range; with
        // zoom disabled max equals min and the step is 0.
        float zoomStep=(getMapView().getMaxZoom()-getMapView().getMinZoom())/ZOOM_STEP_COUNT;
        getMapView().setZoomAnimated(getMapView().getCurrentZoom()+zoomStep);
    }

    @Override
    public void zoomOut() {
        float zoomStep=(getMapView().getMaxZoom()-getMapView().getMinZoom())/ZOOM_STEP_COUNT;
        getMapView().setZoomAnimated(getMapView().getCurrentZoom()-zoomStep);
    }

    /**
     * Makes the image fill the map container once laid out, using the resulting scale as minimum zoom.
     * @see #setZoomEnabled(boolean)
     */
    public void centerCrop(){
        mMustCenterCrop=true;
    }

    /**
     * Set marker type for addMarker
     * @param type available parameters are : #{@link com.obterio.module.map.statics.StaticMarker.Type}.name()
     */
    public void setMarkerType(String type){
        if(type!=null) {
            try {
                // Matched case-insensitively against the enum names; an unknown name is logged and
                // the previous type, SMALL by default, stays.
                mMarkerType = StaticMarker.Type.valueOf(type.toUpperCase());
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, "Illegal marker type!", ex);
            }
        }
    }

    /**
     * If false, the maximum zoom is locked to the minimum zoom once the map is laid out.
     * @param value true if zoom must be enabled
     * @see #centerCrop()
     */
    public void setZoomEnabled(boolean value){
        mIsZoomEnabled=value;

    }
}
