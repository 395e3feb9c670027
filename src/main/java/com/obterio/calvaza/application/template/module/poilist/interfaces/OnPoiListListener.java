package com.obterio.calvaza.application.template.module.poilist.interfaces;

import com.obterio.module.databinding.results.Stop;

/**
 * Implemented by the host of a POI list; each callback receives the Stop for the touched item.
 */
public interface OnPoiListListener {

    /**
     * Called when a POI in the list is clicked.
     */
    void onPoiListItemClick(Stop poi);

    /**
     * Called when a POI in the list is long clicked.
     *
     * @return A boolean indicating if the long press has been consumed or not
     */
    boolean onPoiListItemLongClick(Stop poi);
}
