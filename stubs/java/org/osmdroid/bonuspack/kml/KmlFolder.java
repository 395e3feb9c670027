/*
 * Stand-in for osmbonuspack's KmlFolder (osmbonuspack is not served): a list of features whose
 * overlay is a FolderOverlay of theirs.
 */
package org.osmdroid.bonuspack.kml;

import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;

public class KmlFolder extends KmlFeature {

    public ArrayList<KmlFeature> mItems = new ArrayList<KmlFeature>();

    @Override
    public Overlay buildOverlay(MapView map, Style defaultStyle, Styler styler, KmlDocument kmlDocument) {
        FolderOverlay folder = new FolderOverlay(map.getContext());
        for (KmlFeature item : mItems) {
            folder.add(item.buildOverlay(map, defaultStyle, styler, kmlDocument));
        }
        return folder;
    }
}
