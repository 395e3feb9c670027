/*
 * Provides the shared base for a map shown inside an Activity: it inflates the map template into a
 * root RelativeLayout, runs a fixed setup sequence, and declares the marker, zoom and position
 * operations each concrete map must supply. E is the map view type, and P is the position type
 * that createPositionFor builds and that addMarker, zoomToLocation and isPointOnMapBounds take.
 * initializeMapOptions only touches a map view that is already set, so setMapView has to come
 * before initializeMap. An optional progress view can be shown or hidden at any time.
 */
package com.obterio.module.map;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obterio.module.map.interfaces.OnModuleMapListener;
import com.obterio.module.map.modulemaps.PoiData;

public abstract class AbstractModuleMap<E extends View, P> {

	/**
	 * Stays null until setProgressView is called, and while null, showProgressView and
	 * hideProgressView do nothing.
	 */
	protected View mProgressView;
	
	private static final String TAG = AbstractModuleMap.class.getCanonicalName();

	/**
	 * Remains null when the activity does not implement OnModuleMapListener, unless
	 * setOnModuleMapListener is called later.
	 */
	private OnModuleMapListener onModuleMapListener = null;
	private Activity activity = null;
	private int rootViewId = 0;
	private RelativeLayout rootLayout = null;
	private RelativeLayout mapLayout = null;
	private E mapView = null;
	private Point screenSize = null;

	// Format
	public static final String MBTILES = "mbtiles";

	// Constructor
	public AbstractModuleMap(Activity activity, int rootViewId) {
		setActivity(activity);
		setRootViewId(rootViewId);

		// The host activity becomes the listener automatically when it implements the interface;
		// otherwise only a warning is logged.
		if (activity instanceof OnModuleMapListener) {
			setOnModuleMapListener((OnModuleMapListener) activity);
		} else {
			Log.w(TAG, "activity doesn't implement OnModuleMapListener");
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setRootViewId(int rootViewId) {
		this.rootViewId = rootViewId;
	}

	public void setOnModuleMapListener(OnModuleMapListener onModuleMapListener) {
		this.onModuleMapListener = onModuleMapListener;
	}

	protected void initializeMapLayout(int mapLayoutId) {
		// Define layouts
		if (getRootViewId() != 0) {
			// The root view must be a RelativeLayout or this cast throws; a zero root id skips
			// this whole block and leaves both layouts null.
			setRootLayout((RelativeLayout) getActivity().findViewById(getRootViewId()));
			if (getRootLayout() != null) {
				// Add map layout prototype
				LayoutInflater.from(getActivity()).inflate(R.layout.module_map_layout, getRootLayout(), true);
				// The lookup runs over the whole activity after the template is attached to the
				// root, so an id declared inside module_map_layout is found here.
				setMapLayout((RelativeLayout) getActivity().findViewById(mapLayoutId));
			} else {
				Log.w(TAG, "RootLayout is null");
			}
		}
	}

	protected void initializeMap() {
		// Screen size is measured first so that the hooks called after it can read getScreenSize.
		initializeScreen();
		initializeMapEvents();
		initializeMapOptions();
		
			// The compass hook runs only when the map_compass boolean resource is true; the other
			// hooks always run, in this order.
			if (getActivity().getResources().getBoolean(R.bool.map_compass)) {
				initializeMapCompass();
		}
			initializeUserLocation();
			initializeTreeObserver();
	}

	protected void initializeMapOptions() {
		// Initialize map
		if (getMapView() != null) {
			// Skipped when no map view has been set yet.
			getMapView().setDrawingCacheEnabled(true);
			getMapView().setEnabled(true);
			getMapView().setClickable(true);
			getMapView().setFocusableInTouchMode(true);
			getMapView().setFocusable(true);
		}
	}

	private void initializeScreen() {
		Point screenSize = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
		setScreenSize(screenSize);
	}

	public OnModuleMapListener getOnModuleMapListener() {
		return onModuleMapListener;
	}

	public Activity getActivity() {
		return activity;
	}

	public int getRootViewId() {
		return rootViewId;
	}

	public void setRootLayout(RelativeLayout rootLayout) {
		this.rootLayout = rootLayout;
	}

	public RelativeLayout getRootLayout() {
		return rootLayout;
	}

	public void setMapLayout(RelativeLayout mapLayout) {
		this.mapLayout = mapLayout;
	}

	public RelativeLayout getMapLayout() {
		return mapLayout;
	}

	public E getMapView() {
		return mapView;
	}

	public void setMapView(E mapView) {
		this.mapView = mapView;
	}

	public void setScreenSize(Point screenSize) {
		this.screenSize = screenSize;
	}

	public Point getScreenSize() {
		return screenSize;
	}

	protected abstract void initializeMapEvents();

	protected abstract void initializeUserLocation();

	protected abstract void initializeMapCompass();

	protected abstract void initializeTreeObserver();

	public abstract void start();

	/**
	 * Subclasses that override stop should call this to keep markers cleared on stop.
	 */
	public void stop() {
		clearMarkers();
	}

	public abstract void showMarkerFor(String markersForId);

	public abstract void showMarkers();

	public abstract void clearMarkers();

	public abstract void addMarker(PoiData poiData, P mapPosition, Object mapMarker, String markerKey);

	public abstract void zoomToLocation(P mapPosition, boolean animated, boolean center);

	public abstract void center();

	public abstract void zoomIn();

	public abstract void zoomOut();

	public abstract void resetZoom();

	public abstract P createPositionFor(Double latitude, Double longitude);

	public abstract boolean isPointOnMapBounds(P mapPosition);

	public abstract boolean isMapLocalized();
	
	public abstract void updatePath(String filePath);

	public void setProgressView(View progressView) {
		mProgressView = progressView;
	}

	public void showProgressView() {
		if (mProgressView != null) {
			mProgressView.setVisibility(View.VISIBLE);
		}
	}

	public void hideProgressView() {
		if (mProgressView != null) {
			// GONE also removes the view from layout, unlike INVISIBLE.
			mProgressView.setVisibility(View.GONE);
		}
	}
	
}
