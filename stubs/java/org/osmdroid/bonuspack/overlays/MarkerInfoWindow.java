/*
 * Stand-in for osmbonuspack's MarkerInfoWindow (osmbonuspack is not served). The bubble of a
 * Marker: on open it shows the marker's title in the view with id bubble_title and its image in
 * bubble_image (hidden when the marker has none). Ids are looked up by name in the app's package.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.osmdroid.views.MapView;

public class MarkerInfoWindow extends InfoWindow {

    public MarkerInfoWindow(int layoutResId, MapView mapView) {
        super(layoutResId, mapView);
    }

    @Override
    public void onOpen(Object item) {
        Marker marker = (Marker) item;
        View title = findByName("bubble_title");
        if (title instanceof TextView) {
            ((TextView) title).setText(marker.getTitle());
        }
        View image = findByName("bubble_image");
        if (image instanceof ImageView) {
            if (marker.getImage() != null) {
                ((ImageView) image).setImageDrawable(marker.getImage());
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClose() {
    }

    private View findByName(String name) {
        Context context = mView.getContext();
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id == 0 ? null : mView.findViewById(id);
    }
}
