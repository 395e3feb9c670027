/*
 * Bubble for a StaticMarker shown inside a plain ViewGroup, reporting open, close and click events
 * to an OnModuleMapListener keyed by the marker's related object cast to String. Texts and badges
 * are written once in the constructor. onOpen only reveals the description, subdescription and
 * image the marker has, and onClose hides them again so each opening starts hidden.
 */
package com.obterio.module.map.views.infowindows;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterio.module.map.R;
import com.obterio.module.map.interfaces.OnModuleMapListener;
import com.obterio.module.map.modulemaps.PoiData;
import com.obterio.module.map.statics.StaticInfoWindow;
import com.obterio.module.map.statics.StaticMarker;

public class ModuleMapStaticInfoWindow extends StaticInfoWindow implements View.OnClickListener {


	private StaticMarker marker = null;

	private OnModuleMapListener onModuleMapListener;

	public ModuleMapStaticInfoWindow(int layoutResId, ViewGroup view, StaticMarker marker, OnModuleMapListener moduleMapListener, PoiData poiData) {
		super(layoutResId, view);
		this.marker = null;
		setOnModuleMapListener(moduleMapListener);
		this.marker = marker;

		if (marker.getTitle() != null) {
			((TextView) mView.findViewById(R.id.bubble_static_title)).setText(marker.getTitle());
		}

		if (marker.getSnippet() != null) {
			((TextView) mView.findViewById(R.id.bubble_static_description)).setText(marker.getSnippet());
		}

		if (marker.getSubDescription() != null) {
			((TextView) mView.findViewById(R.id.bubble_static_subdescription)).setText(marker.getSubDescription());
		}

		mView.findViewById(R.id.bubble_static_layout).setOnClickListener(this);

		// Either badge view may be absent from the inflated layout; a missing one is skipped.
		View isFavoriteView = mView.findViewById(R.id.bubble_is_favorite);
		View hasNotesView = mView.findViewById(R.id.bubble_has_notes);
		if (isFavoriteView != null) {
			isFavoriteView.setVisibility(poiData.isFavorite() ? View.VISIBLE : View.GONE);
		}
		if (hasNotesView != null) {
			hasNotesView.setVisibility(poiData.hasNotes() ? View.VISIBLE : View.GONE);
		}


	}

	@Override
	public void onOpen(Object item) {
		// StaticInfoWindow.open calls onOpen before adding this view, so this closes only the
		// other bubbles on the group and leaves one open.
		StaticInfoWindow.closeAllInfoWindowsOn(this.mapView);
		this.marker = (StaticMarker) item;


		if (marker.getSnippet() != null) {
			((TextView) mView.findViewById(R.id.bubble_static_description)).setVisibility(View.VISIBLE);
		}

		if (marker.getSubDescription() != null) {
			((TextView) mView.findViewById(R.id.bubble_static_subdescription)).setVisibility(View.VISIBLE);
		}

		// The image string is parsed as a URI; a null image leaves the view hidden as onClose left
		// it.
		if (marker.getImage() != null) {
			((ImageView) mView.findViewById(R.id.bubble_static_image)).setImageURI(Uri.parse(marker.getImage()));
			((ImageView) mView.findViewById(R.id.bubble_static_image)).setVisibility(View.VISIBLE);
		}

		this.getOnModuleMapListener().onModuleMapOnBubbleOpened((String) this.marker.getRelatedObject());
	}

	@Override
	public boolean isOpen() {
		return super.isOpen();
	}

	@Override
	public void onClose() {
		// Reads marker before clearing it, so onOpen must have run first; the base close calls
		// this only when the window was visible.
		this.getOnModuleMapListener().onModuleMapOnBubbleClosed((String) this.marker.getRelatedObject());
		((TextView) mView.findViewById(R.id.bubble_static_description)).setVisibility(View.GONE);
		((TextView) mView.findViewById(R.id.bubble_static_subdescription)).setVisibility(View.GONE);
		((ImageView) mView.findViewById(R.id.bubble_static_image)).setVisibility(View.GONE);
		// With marker null, onClick ignores clicks until the next onOpen.
		this.marker = null;
	}

	@Override
	public void onClick(View v) {
		if (marker != null) {
			this.getOnModuleMapListener().onModuleMapOnBubbleClicked((String) this.marker.getRelatedObject());
		}
	}

	public void setOnModuleMapListener(OnModuleMapListener onModuleMapListener) {
		this.onModuleMapListener = onModuleMapListener;
	}

	public OnModuleMapListener getOnModuleMapListener() {
		return onModuleMapListener;
	}

}
