package com.obterio.calvaza.application.template.data.providers;

import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Stop;

import java.util.ArrayList;

/**
 * Provides the stops, icons, images, positions and maps to display.
 *
 */
public abstract class StopProvider {

    /**
     * Default completes at once, on the caller's thread. Providers that load data override this
     * and call the listener later.
     */
    public void initialize(final InitializeListener listener) {
        listener.isInitialized();
    }

    public abstract boolean mustShowSearchButton();
    public abstract boolean mustShowMapButton();
    public abstract boolean mustShowListButton();
    public abstract ArrayList<Stop> getAllStops();
    /**
     * Implementations return either a file path String or an Integer drawable id, or null.
     */
    public abstract Object getIconFor(final Stop stop, final boolean isRead);
    public abstract String getImageFor(final Stop stop);
    public abstract boolean isStopLocalizable(final Stop stop, final Asset map);
    public abstract double[] retrievePositionFor(final Stop stop);
    public abstract ArrayList<Asset> getMapAssetsList(final String stopParentId);
    public abstract boolean hasAlert();

    public abstract void close();

    public abstract boolean stopClicked(final Stop stop, final String stopParentId);

    public abstract void stopSelected(Stop stop, String stopParentId);

    public abstract Stop getStopFor(final String stopId);

    /**
     * Get the fixed tour Id used by the provider if it's linked to a single tour only.
     * @return The id or null if it's linked to multiple tours.
     */
    public String getFixedTourId() { return null; }

    /**
     * Tour that owns the stop. Needed when a provider spans several tours.
     */
    public abstract String getTourIdOf(final Stop stop);

    public interface InitializeListener {
        void isInitialized();
    }
}
