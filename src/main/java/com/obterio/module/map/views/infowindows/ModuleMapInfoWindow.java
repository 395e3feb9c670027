/*
 * Bubble for an osmdroid Marker that loads the marker's image from an app asset, a local file or
 * an http(s) URL, and reports open, close and click events to an OnModuleMapListener keyed by the
 * marker's related object cast to String. Asset and file images are set on the marker before the
 * base onOpen fills the bubble; URL images are loaded afterwards by Picasso straight into the
 * image view. The marker field is set in onOpen and cleared in onClose, and clicks in between are
 * forwarded to the listener.
 */
package com.obterio.module.map.views.infowindows;

import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.obterio.module.map.R;
import com.obterio.module.map.Tools;
import com.obterio.module.map.interfaces.OnModuleMapListener;
import com.obterio.module.map.modulemaps.PoiData;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.osmdroid.bonuspack.overlays.InfoWindow;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.MarkerInfoWindow;
import org.osmdroid.views.MapView;

public class ModuleMapInfoWindow extends MarkerInfoWindow implements View.OnClickListener {

	private static final String TAG = ModuleMapInfoWindow.class.getCanonicalName();

	private Marker marker = null;

	private OnModuleMapListener onModuleMapListener;

	private final String imagePath;

	private final int imageSize;

	public ModuleMapInfoWindow(int layoutResId, MapView mapView, Marker marker, OnModuleMapListener moduleMapListener, String imagePath, int imageSize, PoiData poiData) {
		super(layoutResId, mapView);
		setOnModuleMapListener(moduleMapListener);
		this.marker = marker;
		this.imagePath = imagePath;
		this.imageSize = imageSize;
		mView.findViewById(R.id.bubble_container).setOnClickListener(this);
		// The notes and favorite badges are set once from poiData here and are not refreshed when
		// the bubble reopens.
		mView.findViewById(R.id.bubble_has_notes).setVisibility(poiData.hasNotes() ? View.VISIBLE : View.GONE);
		mView.findViewById(R.id.bubble_is_favorite).setVisibility(poiData.isFavorite() ? View.VISIBLE : View.GONE);

	}

	@Override
	public void onOpen(Object item) {

		// Closes every other info window on the map first, so only this bubble stays open.
		InfoWindow.closeAllInfoWindowsOn(mMapView);

		marker = (Marker) item;

		Drawable image = null;

		if (imagePath != null) {

			if (imagePath.startsWith("file:///android_asset/")) {

				AssetManager assManager = mMapView.getContext().getAssets();

				InputStream inputStream = null;
				try {
					String assetUri = imagePath.substring("file:///android_asset/".length());
					inputStream = assManager.open(assetUri);
					image = Drawable.createFromStream(inputStream, null);
				} catch (IOException e) {
					// On failure image stays null, so the marker keeps the image it already had.
					Log.e(TAG, "Error retrieve asset image", e);
				} finally {
					// Also runs when open threw; the stream is then still null, which closeQuietly
					// accepts.
					IOUtils.closeQuietly(inputStream);
				}


			} else if (!imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
				// Any path without the asset prefix or an http(s) scheme is treated as a file path
				// and decoded with imageSize as both the requested width and height.
				image = new BitmapDrawable(mMapView.getContext().getResources(), Tools.decodeSampledBitmapFromFile(imagePath, imageSize, imageSize));
			}
		}

		if (image != null) {
			((Marker) item).setImage(image);
		}

		// Runs after the image is placed on the marker, so the base bubble can show it.
		super.onOpen(item);

		// load asynchronous image
		if (imagePath != null && (imagePath.startsWith("http://") || imagePath.startsWith("https://"))) {
			// Loaded after super.onOpen, which fills the bubble from the marker, so this image
			// view is set last.
			ImageView imageView = (ImageView) mView.findViewById(R.id.bubble_image);
			Picasso.with(mMapView.getContext()).load(imagePath).into(imageView);
			imageView.setVisibility(View.VISIBLE);
		}

		this.getOnModuleMapListener().onModuleMapOnBubbleOpened((String) marker.getRelatedObject());
	}

	@Override
	public boolean isOpen() {
		return super.isOpen();
	}

	@Override
	public void onClose() {
		super.onClose();
		this.getOnModuleMapListener().onModuleMapOnBubbleClosed((String) marker.getRelatedObject());
		this.marker = null;
	}

	@Override
	public void onClick(View v) {
		// marker is null after onClose, so a click arriving then is only logged.
		if (marker != null) {
			this.getOnModuleMapListener().onModuleMapOnBubbleClicked((String) marker.getRelatedObject());
		}
		else {
			Log.e(TAG, "marker is NULL");
		}
	}

	public void setOnModuleMapListener(OnModuleMapListener onModuleMapListener) {
		this.onModuleMapListener = onModuleMapListener;
	}

	public OnModuleMapListener getOnModuleMapListener() {
		return onModuleMapListener;
	}
}
