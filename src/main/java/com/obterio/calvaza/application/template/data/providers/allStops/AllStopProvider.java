/*
 * Keeps a SQLite cache of the stops of every tour listed in the tour set for the current language,
 * and serves them with fixed default icons, no buttons, no map list and no alert. initialize must
 * finish before getAllStops or getStopFor are used: on a background thread it fills an empty cache
 * by loading each tour from a local TourML file or the bundled asset, then loads the light stop
 * list into mAllStops and calls the listener on the UI thread. The static helpers deleteExtraTour
 * and updateTour bring the cache in line with the tour set, each opening and closing its own
 * AllStopSQLite. Per-stop image, localizability and position come from one StopData row that is
 * reused while consecutive calls ask about the same stop.
 */
package com.obterio.calvaza.application.template.data.providers.allStops;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import com.obterio.module.databinding.ModuleDataBinding;
import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Stop;
import com.obterio.module.databinding.results.Tour;
import com.obterio.module.databinding.results.TourMLRef;
import com.obterio.module.databinding.results.TourSet;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.poi.PoiDetailLightActivity;
import com.obterio.calvaza.application.template.data.providers.StopProvider;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Provider for the stops of all tours, cached in SQLite.
 */
public class AllStopProvider extends StopProvider {

    private static final String TAG = AllStopProvider.class.getSimpleName();
    public static final String PROVIDER_KEY = AllStopProvider.class.getSimpleName();

    private final AllStopSQLite mAllStopSQLite;

    private final Activity mActivity;
    private final WZData mWZData;
    /**
     * Null until the initialize thread assigns it; it is written on that worker thread and read
     * from the UI thread afterwards.
     */
    private ArrayList<Stop> mAllStops;

    /**
     * Last row fetched, shared by getImageFor, isStopLocalizable and retrievePositionFor, so a run
     * of calls for one stop queries the database only once.
     */
    private AllStopSQLite.StopData mLastData;

    public AllStopProvider(final Activity activity) {
        mActivity = activity;
        mWZData = WZData.with(activity);
        mAllStopSQLite = new AllStopSQLite(activity);
    }

    /**
     * Removes cached tours missing from the current-language tour set and returns the tour set ids
     * not yet cached. With tour set [A, B] and cache rows (B, 2) and (C, 3), row 3 is removed and
     * [A] is returned; an empty cache returns every id.
     */
    public static List<String> deleteExtraTour(final Context context, final TourSet tourSet) {
        final AllStopSQLite sqLite = new AllStopSQLite(context);

        final List<String> tourIds = new ArrayList<>();
        final List<TourMLRef> tourMLRefs = tourSet.getTourMLRefList(I18N.getCurrentLanguage(context));
        for(final TourMLRef ref : tourMLRefs) {
            tourIds.add(ref.getId());
        }
        if(sqLite.hasData()) {
            final List<Pair<String, Long>> dbTours = sqLite.getAllTourIds();
            final List<Long> idToDelete = new ArrayList<>();
            for( final Pair<String, Long> tourPair: dbTours ) {
                // List.remove takes the matched id out of tourIds, so only uncached ids are left
                // for the return value, while unmatched database ids are queued for deletion.
                if(!tourIds.remove(tourPair.first)) {
                    idToDelete.add(tourPair.second);
                }
            }
            // Deletion is done after the scan, not during the loop over dbTours.
            for( final long id : idToDelete ) {
                sqLite.removeTour(id);
            }
        }
        sqLite.close();
        return tourIds;
    }

    /**
     * Re-caches one tour, but only when the cache already holds data; an empty cache is left for
     * initialize to fill. The old rows of a known tour are dropped only when a TourML file is
     * found to replace them.
     */
    public static void updateTour(final Context context, final Tour tour) {
        final AllStopSQLite sqLite = new AllStopSQLite(context);

        if(sqLite.hasData()) {
            boolean hasBeenUpdated = false;
            final List<Pair<String, Long>> dbTours = sqLite.getAllTourIds();
            for (final Pair<String, Long> tourPair : dbTours) {
                if(tour.getId().equals(tourPair.first)) {
                    hasBeenUpdated = true;

                    // Two file locations are tried: the one from Tools.getLocalTourFile, then
                    // "tourml-<id>.xml" in the local files path.
                    File tourmlFile = Tools.getLocalTourFile(context, tour.getId());
                    if(tourmlFile == null || !tourmlFile.exists()) {
                        tourmlFile = getLocalTourmlFileFor(context, tour.getId());
                    }
                    if(tourmlFile != null && tourmlFile.exists()) {
                        sqLite.removeTour(tourPair.second);
                        final WZData wzData = WZData.with(context);
                        addTour(context, wzData, sqLite, tour, tourmlFile);
                    }
                    // Stops at the first row with this tour id.
                    break;
                }
            }
            if(!hasBeenUpdated) {
                File tourmlFile = Tools.getLocalTourFile(context, tour.getId());
                if(tourmlFile == null || !tourmlFile.exists()) {
                    tourmlFile = getLocalTourmlFileFor(context, tour.getId());
                }
                if(tourmlFile != null && tourmlFile.exists()) {
                    final WZData wzData = WZData.with(context);
                    addTour(context, wzData, sqLite, tour, tourmlFile);
                }
            }
        }
        sqLite.close();
    }

    /**
     * For example, id "t1" gives local files path + "tourml-t1.xml"; colons are kept here, unlike
     * in the asset name.
     */
    public static File getLocalTourmlFileFor(final Context context, @NonNull final String tourId) {
        return new File(Tools.getLocalFilesPath(context) + "tourml-" + tourId + ".xml");
    }

    @Override
    public void initialize(final StopProvider.InitializeListener listener) {
        // Empty cache: build it from every tour before loading the stop list.
        if(!mAllStopSQLite.hasData()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream is;
                    final TourSet tourSet = mWZData.getTourSet();

                    for (final TourMLRef reference : tourSet.getTourMLRefList(I18N.getCurrentLanguage(mActivity))) {

                        String tourId = reference.getId();
                        StringBuilder tourmlPath = new StringBuilder("tourml-data/");
                        // Bundled asset path, for example id "t:1" gives
                        // "tourml-data/tourml.t-1.xml".
                        tourmlPath.append("tourml.").append(tourId.replace(":", "-")).append(".xml");

                        File tourmlFile = Tools.getLocalTourFile(mActivity, tourId);
                        boolean isLocal = false;
                        // A local file, when present, is used in preference to the bundled asset.
                        if(tourmlFile != null && tourmlFile.exists() ) {
                            isLocal = true;
                        }

                        is = null;
                        // Any failure on one tour is logged and the loop moves on, so one bad tour
                        // does not stop the others from being cached.
                        try {
                            Tour tour = null;
                            if(isLocal) {
                                tour = (Tour) ModuleDataBinding.deserializeFile(tourmlFile, Tour.class);
                            } else {
                                is = mActivity.getAssets().open(tourmlPath.toString());
                                tour = (Tour) ModuleDataBinding.deserializeFile(is, Tour.class);
                            }
                            if (tour != null) {
                                // The file is passed even when it does not exist; addTour checks
                                // again and then stores the asset URI instead.
                                addTour(mActivity, mWZData, mAllStopSQLite, tour, tourmlFile);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error when retrieving local tourml...", e);
                        } finally {
                            // The stream is only opened for the bundled-asset case and is closed
                            // here whatever happens.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    Log.e(TAG, "Error closing stream...", e);
                                }
                            }
                        }
                    }

                    // The listener is posted with runOnUiThread so its callback can touch views.
                    mAllStops = mAllStopSQLite.getAllLightStop();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.isInitialized();
                        }
                    });
                }
            }).start();
        } else {
            // Cache already filled: only the stop list is read, off the main thread, with no
            // refresh of tour contents.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mAllStops = mAllStopSQLite.getAllLightStop();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.isInitialized();
                        }
                    });
                }
            }).start();
        }
    }

    private static void addTour(final Context context, final WZData wzData, final AllStopSQLite sqLite, final Tour tour, final File localTourmlFile) {
        boolean isLocal = false;
        if(localTourmlFile != null && localTourmlFile.exists() ) {
            isLocal = true;
        }

        StringBuilder tourmlPath = new StringBuilder("tourml-data/");
        tourmlPath.append("tourml.").append(tour.getId().replace(":", "-")).append(".xml");

        String tourmlUri = "file:///android_asset/" + tourmlPath.toString();
        String tourFolder = null;

        if(isLocal) {
            tourmlUri = "file://" + localTourmlFile.getAbsolutePath();
            tourFolder = new StringBuilder(Tools.getLocalFilesPath(context)).append(tour.getId().replace(":", "-")).toString();
        }

        // The returned row id links each stop added below to this tour.
        final long tourId = sqLite.addTour(tour, tourmlUri);

        // The tour holds one Stop per language: the app's language's ones, as the tours' own lists.
        for (final Stop stop : wzData.getStops(tour)) {

            // The same "image-ref/" then "image/" preference as DefaultStopProvider, read from the
            // given tour rather than the current one.
            Asset imageRef = wzData.getAssetRefByUsage(stop, "image-ref/", tour);
            if (imageRef == null) {
                imageRef = wzData.getAssetRefByUsage(stop, "image/", tour);
            }
            String stopImageSource = null;
            if (imageRef != null) {
                final String uri = imageRef.getSource().getUri();
                if(isLocal) {
                    stopImageSource = tourFolder + uri;
                }
                if (!isLocal || !(new File(stopImageSource)).exists()) {
                    stopImageSource = "http://" + context.getString(R.string.bundledata_urlapi) + imageRef.getSource().getUri();
                }
            }
            // A stop without any image asset is stored with a null image path.
            sqLite.addStop(stop, tourId, stopImageSource);
        }
    }

    @Override
    public boolean mustShowSearchButton() {
        return false;
    }

    @Override
    public boolean mustShowMapButton() {
        return false;
    }

    @Override
    public boolean mustShowListButton() {
        return false;
    }

    @Override
    public ArrayList<Stop> getAllStops() {
        return mAllStops;
    }

    @Override
    public Object getIconFor(final Stop stop, final boolean isRead) {
        // Always the default drawables, returned as an Integer id that is 0 if no drawable has
        // that name.
        if(isRead) {
            return mActivity.getResources().getIdentifier("ihmdata_common_toolbar_btpoi_read_src", "drawable", mActivity.getPackageName());
        } else {
            return mActivity.getResources().getIdentifier("ihmdata_common_toolbar_btpoi_default_src", "drawable", mActivity.getPackageName());
        }
    }

    @Override
    public String getImageFor(final Stop stop) {
        // On a miss the row is fetched and remembered; a stop with no row returns null and leaves
        // mLastData unchanged.
        if(mLastData != null && mLastData.getStopId().equals(stop.getId())) {
            return mLastData.getImagePath();
        } else {
            final AllStopSQLite.StopData data = mAllStopSQLite.getStopDataFor(stop);
            if(data == null) {
                return null;
            } else {
                mLastData = data;
                return mLastData.getImagePath();
            }
        }
    }

    @Override
    public boolean isStopLocalizable(final Stop stop, final Asset map) {
        if(mLastData != null && mLastData.getStopId().equals(stop.getId())) {
            return mLastData.isLocalizable();
        } else {
            final AllStopSQLite.StopData data = mAllStopSQLite.getStopDataFor(stop);
            if(data == null) {
                // A stop with no cached row is treated as not localizable.
                return false;
            } else {
                mLastData = data;
                return mLastData.isLocalizable();
            }
        }
    }

    @Override
    public double[] retrievePositionFor(final Stop stop) {
        if(mLastData != null && mLastData.getStopId().equals(stop.getId())) {
            return mLastData.getPosition();
        } else {
            final AllStopSQLite.StopData data = mAllStopSQLite.getStopDataFor(stop);
            if(data == null) {
                return null;
            } else {
                mLastData = data;
                return mLastData.getPosition();
            }
        }
    }

    @Override
    public ArrayList<Asset> getMapAssetsList(final String stopParentId) {
        // Returns null rather than an empty list.
        return null;
    }

    @Override
    public boolean hasAlert() {
        return false;
    }

    @Override
    public void close() {
        // Closes the connection opened in the constructor; the static helpers use their own.
        mAllStopSQLite.close();
    }

    @Override
    public boolean stopClicked(final Stop stop, final String stopParentId) {
        // Always reports the click as handled without starting anything; opening a stop goes
        // through stopSelected.
        return true;
    }

    @Override
    public void stopSelected(final Stop stop, final String stopParentId) {

        final Intent intent = new Intent(mActivity, PoiDetailLightActivity.class);
        // The detail activity gets the TourML path and tour id from the cache, so it can open
        // stops of any tour; the parent extra is put even when it is null.
        intent.putExtra("intent_tourml_path", mAllStopSQLite.getTourMLPathFor(stop));
        intent.putExtra("intent_tour", getTourIdOf(stop));
        intent.putExtra("intent_node", stop.getId());
        intent.putExtra("stop_parent", stopParentId);
        mActivity.startActivity(intent);
    }

    @Override
    public Stop getStopFor(final String stopId) {
        // Linear search over the list loaded by initialize, which must have finished since
        // mAllStops is null before that.
        for (final Stop stop : mAllStops) {
            if (stopId.equals(stop.getId())) {
                return stop;
            }
        }
        return null;
    }

    @Override
    public String getTourIdOf(final Stop stop) {
        // The tour id comes from the cache per stop, so getFixedTourId keeps the base class's
        // null.
        return mAllStopSQLite.getTourIdOf(stop);
    }
}
