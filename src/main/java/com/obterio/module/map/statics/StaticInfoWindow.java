package com.obterio.module.map.statics;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Base for bubbles shown as plain child views of a view group. The inflated view carries this
 * instance as its tag, which is how getOpenedInfoWindowsOn() finds open windows.
 */
public abstract class StaticInfoWindow {

	private static final String TAG = StaticInfoWindow.class.getCanonicalName();

	/**
	 * the view of the bubble, inflated from the given layout. Subclasses fill it in onOpen().
	 */
	protected View mView;

	/**
	 * the view group this is bound to. The bubble view is added to it when opened.
	 */
	protected ViewGroup mapView;

	protected boolean mIsVisible;

	/**
	 * @param layoutResId layout of the bubble View.
	 * @param mapView the view group this is bound to. The bubble view is added to it when opened.
	 */
	public StaticInfoWindow(int layoutResId, ViewGroup mapView) {
		this.mapView = mapView;
		mIsVisible = false;
		ViewGroup parent = (ViewGroup) mapView.getParent();
		LayoutInflater inflater = (LayoutInflater) mapView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against the bound view's parent with attachToRoot false, so layout params
		// resolve there but nothing is attached until open().
		mView = inflater.inflate(layoutResId, parent, false);
		// store an instance to this in the view:
		mView.setTag(this);
	}

	/** @return the root view. */
	public View getView() {
		return mView;
	}

	/**
	 * Open the InfoWindow on the bound view, with wrap-content size and horizontal margins.
	 * The position and offsets are not used.
	 */
	public void open(Object object, TuplePosition position, double offsetX, double offsetY) {
		// Adding a view that already has a parent throws, so a second open() must detach first.
		close(); // if it was already opened
		onOpen(object);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: 20 on the left and 20 on the right.
		lp.setMargins(20, 0, 20, 0);
		Log.d(TAG, "mViewX: " + mView.getX() + " | mViewY: " + mView.getY());
		mapView.addView(mView, lp);
		mIsVisible = true;
	}

	public void open(Object object) {
		close(); // if it was already opened
		onOpen(object);
		mapView.addView(mView);
		mIsVisible = true;
	}

	// Calls to the appropriate listeners:
	public abstract void onOpen(Object item);

	/** Close the InfoWindow if it's opened. This will call onClose(). */
	public void close() {
		if (mIsVisible) {
			// The flag is cleared before removal, so a nested close() from onClose() does nothing
			// and onClose() runs once per open.
			mIsVisible = false;
			((ViewGroup) mView.getParent()).removeView(mView);
			onClose();
		}
	}

	public abstract void onClose();

	/** @return if the infoWindow is actually opened. */
	public boolean isOpen() {
		return mIsVisible;
	}

	/** close all infowindows currently opened on given view group */
	public static void closeAllInfoWindowsOn(ViewGroup view) {
		// Works on a separate list because close() removes children from the group during the
		// loop.
		ArrayList<StaticInfoWindow> opened = getOpenedInfoWindowsOn(view);
		for (StaticInfoWindow infoWindow : opened) {
			infoWindow.close();
		}
	}

	/** @return a list of opened InfoWindows on that view group. */
	public static ArrayList<StaticInfoWindow> getOpenedInfoWindowsOn(ViewGroup view) {
		// Only direct children are checked. Any child tagged with a StaticInfoWindow counts,
		// whatever its flag says. An empty group gives an empty list.
		int count = view.getChildCount();
		ArrayList<StaticInfoWindow> opened = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			View child = view.getChildAt(i);
			Object tag = child.getTag();
			if (tag != null && tag instanceof StaticInfoWindow) {
				StaticInfoWindow infoWindow = (StaticInfoWindow) tag;
				opened.add(infoWindow);
			}
		}
		return opened;
	}

}
