/*
 * Runs a tour's detail screen through three states: unavailable, download (tap to fetch assets)
 * and start (tap to begin the ride). On creation, a saved tour file is parsed on a worker thread
 * and the start state is shown, followed by an online update check. Without that file, a bundled
 * zip in the "tourml-data" assets folder is copied and unzipped; otherwise the tour is fetched
 * online or the unavailable state is shown. The flag mCheckingForUpdate decides whether a fetched
 * tour is treated as an update check or as a first download. mMissingList, filled by the update
 * check, backs the asset-id conversion methods used by the update drawer.
 */
package com.obterio.calvaza.application.template.activities.ride.detail;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.StateSet;
import android.view.View;

import com.obterio.module.databinding.ModuleDataBinding;
import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.PublishDate;
import com.obterio.module.databinding.results.Tour;
import com.obterio.module.navigation.UpdateDrawerListener;
import com.obterio.module.navigation.updateManager.AssetIdUriBinder;
import com.obterio.module.navigation.views.ProgressPieView;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.FileUtils;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.download.RideDownloadListener;
import com.obterio.calvaza.application.template.tools.download.RideDownloadManager;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Besides the screen, this class answers the asset-id binder queries and the pull-to-refresh and
 * drawer callbacks, so the update drawer and the refresh gesture share the state fields below.
 */
public class RideDetailActivity extends AbstractRideDetailActivity implements AssetIdUriBinder, SwipeRefreshLayout.OnRefreshListener, UpdateDrawerListener {

    private static final String TAG = RideDetailActivity.class.getSimpleName();

    /**
     * Created in onCreate and cancelled then released in onDestroy; every download, unzip and
     * cancel on this screen goes through it.
     */
    private RideDownloadManager mDownloadManager;
    /**
     * Assets found missing by the latest update check, keyed by asset id. It starts empty, so the
     * convert methods return null or 0 until a check has run.
     */
    private LinkedHashMap<String, Asset> mMissingList;

    /**
     * Tour from the latest update check that needs installing; finalizeUpdate makes it current.
     */
    private Tour mUpdatedTour = null;
    /**
     * Baseline date of the tour held on the device. A null baseline makes any dated fetched tour
     * count as an update.
     */
    private PublishDate mLastModifiedDate = null;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Chooses the branch in onTourRetrievment and onTourRetrievmentFail: true means a local tour
     * already exists and the fetch is only an update check.
     */
    private boolean mCheckingForUpdate;

    /**
     * Gate for onRefresh: a pull starts a new check only when this is true. It becomes true when a
     * check ends, fails or is skipped offline, and setUnavailableState resets it to false.
     */
    private boolean mUpdateHasBeenShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mDownloadListener is a field initializer, so it is already set when this constructor
        // call runs.
        mDownloadManager = new RideDownloadManager(this, currentTourId, mDownloadListener);
        mMissingList = new LinkedHashMap<>();

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        if (mSwipeRefreshLayout != null) {
            // Kept disabled until a local tour has loaded; setStartState and onDrawerHidden later
            // enable it from the "pull_to_refresh_on_ride_details" setting.
            mSwipeRefreshLayout.setEnabled(false);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
        // getIdentifier returns 0 when the app does not define the named resource, and each such
        // lookup below is skipped in that case.
        int updateColorId = this.getResources().getIdentifier("ihmdata_store1_textvisite_color", "color", getPackageName());

        int updateBackgroundImageId = this.getResources().getIdentifier("ihmdata_store1_btvisite_backgroundimage", "drawable", getPackageName());
        // A themed background image takes priority. Otherwise a selector shows black when pressed
        // or activated and the tour color in every other state. WILD_CARD is added last because a
        // StateListDrawable uses the first state that matches.
        if (updateBackgroundImageId != 0) {
            statusLayout.setBackgroundResource(updateBackgroundImageId);
        } else {
            int color = ResTools.getTourColor(mCurrentTourRef.getId(), "ihmdata_store1_btvisite_backgroundcolor", Color.BLACK, this);
            StateListDrawable colorSelector = new StateListDrawable();
            colorSelector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.BLACK));
            colorSelector.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(Color.BLACK));
            colorSelector.addState(StateSet.WILD_CARD, new ColorDrawable(color));

            // setBackground exists only from API 16, so older devices use the deprecated setter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                statusLayout.setBackgroundDrawable(colorSelector);
            } else {
                statusLayout.setBackground(colorSelector);
            }
        }

        if (updateColorId != 0) {
            // The resource is read as a string and parsed, so it must be a format Color.parseColor
            // accepts, such as "#RRGGBB"; any other value throws IllegalArgumentException.
            statusTextState.setTextColor(Color.parseColor(getString(updateColorId)));
            statusTextState.setTypeface(ResTools.getTypeFace("ihmdata_parcours_state_title_fontfamily", "ihmdata_parcours_state_title_fontweight", this));
        }

        mUpdateHasBeenShown = false;

        // A saved tourml file means the tour was fetched before, so the screen starts ready and
        // only checks for an update.
        File localTourFile = getLocalTourFile();
        if (localTourFile != null && localTourFile.exists()) {
            // default state and checking for update
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    File localTourFile = getLocalTourFile();
                    try {
                        // Parsing runs off the main thread. Every view change after it is posted
                        // with runOnUiThread because views may only be touched on the main thread.
                        Tour tour = (Tour) ModuleDataBinding.deserializeFile(localTourFile, Tour.class);
                        WZData.with(RideDetailActivity.this).setCurrentTour(tour);
                        // Stored as the baseline that onTourRetrievment compares against the
                        // fetched tour's date.
                        mLastModifiedDate = tour.getTourMetadata().getLastModifiedDate();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // set default state
                                setStartState();

                                // ok check for update right now
                                mCheckingForUpdate = true;

                                // activate refresh depending on prefs
                                if (mSwipeRefreshLayout != null) {
                                    mSwipeRefreshLayout.setEnabled(ResTools.getBool("pull_to_refresh_on_ride_details", false, RideDetailActivity.this));
                                }

                                // check if online
                                if (Tools.isOnline(RideDetailActivity.this)) {
                                    // mCheckingForUpdate is already true here, so the fetched tour
                                    // goes to the update-check branch.
                                    retrieveTour();
                                } else {
                                    // unable to check update permit start anyway
                                    mUpdateHasBeenShown = true;
                                }
                            }
                        });

                    } catch (Exception e) {
                        // The saved file could not be parsed. mCheckingForUpdate is still false at
                        // this point, so a fetch is handled as a first download, not as an update.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Tools.isOnline(RideDetailActivity.this)) {
                                    retrieveTour();
                                } else {
                                    setUnavailableState();
                                }
                            }
                        });
                    }
                }
            });
            thread.start();

        } else {
            // unable to check for update
            mCheckingForUpdate = false;

            // check if local zip file exist (extract local file)
            // 1 - search in resources for a zip file
            zipName = currentTourId.replace(":", "-") + ".zip";
            // Colons in the tour id become dashes in the zip name; for example the id "org:42"
            // gives "org-42.zip", looked up as "tourml-data/org-42.zip" and copied into the local
            // files path.
            final String assetName = "tourml-data/" + zipName;
            final String destPath = Tools.getLocalFilesPath(this) + zipName;

            // Starts as an empty array so the contains check below simply fails when listing the
            // assets throws.
            String[] list = new String[0];
            try {
                list = getAssets().list("tourml-data");
            } catch (IOException ioe) {
                Log.e(TAG, "cannot list asset " + assetName, ioe);
            }

            if (Arrays.asList(list).contains(zipName)) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Copying and unzipping both run on this worker thread. The unavailable
                        // state is shown only when WZData does not treat the name as an archive.
                        FileUtils.copyAssets(RideDetailActivity.this, assetName, destPath);
                        // 2 - unzip local file
                        if (WZData.with(RideDetailActivity.this).isArchiveFile(zipName)) {
                            mDownloadManager.unzip(new File(destPath));
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setUnavailableState();
                                }
                            });
                        }
                    }
                });
                thread.start();
            } else {
                // default state
                if (Tools.isOnline(this)) {
                    // has connection retrieve the tour
                    retrieveTour();
                } else {
                    // No bundled zip and no connection leaves no way to obtain the tour.
                    setUnavailableState();
                }
            }
        }
    }

    @Override
    protected void onTourRetrievmentFail() {
        // On first load a failed fetch leaves nothing to show. During an update check the local
        // tour stays usable, so the code only stops the spinner and opens the gate for another
        // pull.
        if (!mCheckingForUpdate) {
            setUnavailableState();
        } else {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            mUpdateHasBeenShown = true;
        }
    }

    /**
     * Clears the click listener so tapping the status area does nothing, and hides the init
     * spinner.
     */
    private void setUnavailableState() {
        progressionText.setText(null);
        statusTextState.setText(String.format(getString(R.string.textdata_store_in_app_unavailable)));
        int statusDownloadId = this.getResources().getIdentifier("ihmdata_store1_download_src", "drawable", getPackageName());
        if (statusDownloadId != 0) {
            progressImage.setImageResource(statusDownloadId);
        }
        statusLayout.setOnClickListener(null);
        initSpinner.setVisibility(View.GONE);

        // allow update again
        mUpdateHasBeenShown = false;
    }

    /**
     * An update check runs on a worker thread because it copies files and checks assets. Otherwise
     * the fetched tour becomes current and the download state is shown.
     */
    @Override
    protected void onTourRetrievment(final Tour tour, final File rawFile) {
        // check if it was for update
        if (mCheckingForUpdate) {
            // check if need an update
            Thread updateCheckerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // get the wezitdata instance
                    WZData calvazaData = WZData.with(RideDetailActivity.this);

                    // look for an update
                    // get the last tour version's date
                    PublishDate lastModifiedDate = mLastModifiedDate;
                    // get the new tour version's date
                    PublishDate newLastModifiedDate = tour.getTourMetadata().getLastModifiedDate();

                    // True only when the fetched tour has a date and the baseline is missing or
                    // strictly older; for example baseline 1000 and new 1200 gives an update, and
                    // 1200 against 1200 gives none. With no fetched date there is never an update
                    // by date.
                    boolean hasTourUpdate = false;
                    if (newLastModifiedDate != null) {
                        // check if it's a new version
                        if (lastModifiedDate != null && lastModifiedDate.getTimestamp() >= newLastModifiedDate.getTimestamp()) {
                            // this should leave : assets available and tour metadata available
                            if (lastModifiedDate != null) {
                                Log.i(TAG, "No Update Needed lastModified : " + lastModifiedDate.getText() + " / newLastModified : " + newLastModifiedDate.getText());
                            }
                        } else {
                            hasTourUpdate = true;
                            // update the new tour
                            Log.i(TAG, "lastModified : " + (lastModifiedDate != null ? lastModifiedDate.getText() : null)
                                    + " < newLastModified : " + newLastModifiedDate.getText());
                            try {
                                // getLocalTourFile(true) is the temporary copy that finalizeUpdate
                                // later promotes to the main tour file.
                                org.apache.commons.io.FileUtils.copyFile(rawFile, getLocalTourFile(true));
                            } catch (IOException e) {
                                Log.e(TAG, "Error copying downloaded tourml file...", e);
                            }
                        }
                    }
                    // copy the downloaded file regardless
                    try {
                        // This copy runs even when the dates match, so the temporary file also
                        // exists for updates driven only by missing assets.
                        org.apache.commons.io.FileUtils.copyFile(rawFile, getLocalTourFile(true));
                    } catch (IOException e) {
                        Log.e(TAG, "Error copying downloaded tourml file...", e);
                    }

                    // look for missing resources
                    // get the missing list
                    final LinkedHashMap<String, Asset> missingList = calvazaData.isTourAssetsComplete(tour);
                    // assign it to list instance for the third party application support
                    mMissingList = missingList;

                    // The drawer opens when the tour is newer or at least one asset is missing;
                    // otherwise only the refresh spinner is stopped.
                    Log.v(TAG, "hasTourUpdate = " + hasTourUpdate + " / missingList " + (missingList != null));

                    // check if we need to open the update
                    if (hasTourUpdate || (missingList != null && !missingList.isEmpty())) {
                        // update the new parcours
                        mUpdatedTour = tour;

                        // compute the size of the missing resources
                        long missingSize = WZData.sizeMissing;

                        // by default, display the new rawfile for download
                        if (missingSize == 0) {
                            // With a reported missing size of 0, the drawer shows the size of the
                            // fetched tourml file instead; for example a newer 250000-byte file
                            // with no missing assets shows 250000 bytes.
                            missingSize = rawFile.length();
                        }

                        Log.v(TAG, "Start to display update message btn ... ");
                        // Final copy so the UI runnable below can capture the value.
                        final long fMissingSize = missingSize;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                navigation.showUpdateDrawer(new ArrayList<>(missingList.keySet()), Tools.convertBytesToHumanValue(fMissingSize,
                                        false), fMissingSize);

                                if (mSwipeRefreshLayout != null) {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        });
                    } else {
                        // tour is up to date
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mSwipeRefreshLayout != null) {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        });
                    }
                    // Set after the UI work has been posted, which marks the check as finished so
                    // the next pull can start another one.
                    mUpdateHasBeenShown = true;

                }
            });
            updateCheckerThread.start();
        } else {
            // set the tour
            WZData.with(this).setCurrentTour(tour);

            // default state
            setDownloadState();
        }
    }

    /**
     * Hides the progress and update/delete panels and shows the total asset size of the current
     * tour, or "0ko" when none is set. Tapping the status area starts the download.
     */
    private void setDownloadState() {
        downloadContainer.setVisibility(View.GONE);
        findViewById(R.id.ride_download_progress_container).setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        progressionText.setText(null);

        String download = "0ko";
        if (WZData.with(this).getCurrentTour() != null) {
            download = Tools.convertBytesToHumanValue(WZData.with(this).getAssetsTotalSize(), false);
        }

        statusTextState.setText(String.format(getString(R.string.textdata_store_download), download));
        int statusDownloadId = this.getResources().getIdentifier("ihmdata_store1_download_src", "drawable", getPackageName());
        if (statusDownloadId != 0) {
            progressImage.setImageResource(statusDownloadId);
        }
        updateLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        initSpinner.setVisibility(View.GONE);

        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
    }


    ///////////////////////////////////////////////////////////////////////////
    // Start Download management
    ///////////////////////////////////////////////////////////////////////////

    private void startDownload() {
        // The status area is made INVISIBLE, not GONE, so it keeps its space in the layout while
        // the download panel shows.
        downloadContainer.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.INVISIBLE);
        updateLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        initSpinner.setVisibility(View.GONE);

        mDownloadManager.start();
    }

    /**
     * Receives download callbacks from mDownloadManager. mIsFailed ignores late progress updates
     * while the failure panel is shown.
     */
    private RideDownloadListener mDownloadListener = new RideDownloadListener() {

        private boolean mIsFailed = false;

        @Override
        public void onDownloadProgress(float fProgress) {
            if (!mIsFailed) {
                findViewById(R.id.ride_download_progress_container).setVisibility(View.VISIBLE);
                ProgressPieView progressPieView = (ProgressPieView) findViewById(R.id.ride_download_progress);
                progressPieView.setMax(100);
                // The progress is a fraction scaled to a 0 to 100 pie, and the cast truncates; for
                // example 0.375 shows 37.
                progressPieView.setProgress((int) (100 * fProgress));
            }
        }

        @Override
        public void onDownloadComplete() {
            // WZData may have no current tour, for example after a bundled zip was unzipped, so
            // the saved file is parsed on a worker thread first. The start state is shown even if
            // parsing fails.
            Tour tour = WZData.with(RideDetailActivity.this).getCurrentTour();
            if (tour == null) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Tour tour = (Tour) ModuleDataBinding.deserializeFile(getLocalTourFile(), Tour.class);
                            WZData.with(RideDetailActivity.this).setCurrentTour(tour);
                        } catch (Exception e) {
                            Log.e(TAG, "cannot deserialize tour", e);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setStartState();
                            }
                        });
                    }
                });
                thread.start();
            } else {
                setStartState();
            }
        }

        @Override
        public void onDownloadFail() {
            mIsFailed = true;
            findViewById(R.id.ride_download_progress_container).setVisibility(View.GONE);
            findViewById(R.id.ride_download_failure_container).setVisibility(View.VISIBLE);
            // new Handler() uses the looper of the calling thread. After 3500 ms the failure panel
            // is hidden and the download state comes back so the user can retry.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsFailed = false;
                    findViewById(R.id.ride_download_progress_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.ride_download_failure_container).setVisibility(View.GONE);
                    setDownloadState();
                }
            }, 3500);
        }
    };

    /**
     * Stops any running transfer and returns the screen to the tap-to-download state.
     */
    public void onCancelDownloadRide(View view) {
        mDownloadManager.cancel();
        setDownloadState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling comes before releasing, so no transfer keeps running against a released
        // manager.
        mDownloadManager.cancel();
        mDownloadManager.release();
    }

    /**
     * Shown once the tour and its assets are on the device. Tapping calls startRide, and refresh
     * is enabled from the same setting used elsewhere.
     */
    private void setStartState() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(ResTools.getBool("pull_to_refresh_on_ride_details", false, this));
        }

        downloadContainer.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        progressionText.setText(null);
        statusTextState.setText(R.string.textdata_store_start);
        int statusStartId = this.getResources().getIdentifier("ihmdata_store1_start_src", "drawable", getPackageName());
        if (statusStartId != 0) {
            progressImage.setImageResource(statusStartId);
        }
        initSpinner.setVisibility(View.GONE);

        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRide();
            }
        });
    }

    @Override
    public File getUpdateCacheFolder() {
        // Folder the update drawer uses for its downloads; getExternalCacheDir returns null when
        // external storage is unavailable.
        return getExternalCacheDir();
    }

    @Override
    public Uri convertAssetIdToUrl(String id) {
        Uri destinationUri = null;

        Asset asset = mMissingList.get(id);

        int urlApiId = this.getResources().getIdentifier("bundledata_urlapi", "string", getPackageName());
        if (urlApiId != 0 && asset != null) {
            String urlApi = getString(urlApiId);
            String urlAdress = String.format(getString(R.string.calvaza_scenario_url), urlApi, asset.getSource().getUri());
            destinationUri = Uri.parse(urlAdress);
        }
        return destinationUri;
    }

    @Override
    public Uri convertAssetIdToLocalUri(String id) {
        Uri destinationUri = null;
        Asset asset = mMissingList.get(id);
        if (asset != null) {
            // No separator is added between the parts; for example tour "org:42" with source
            // "/img/a.jpg" gives the local files path followed by "org-42/img/a.jpg".
            StringBuilder localFile = new StringBuilder(Tools.getLocalFilesPath(this)).
                    append(mCurrentTourRef.getId().replace(":", "-")).append(asset.getSource().getUri());

            destinationUri = Uri.parse(localFile.toString());
        }
        return destinationUri;
    }

    @Override
    public long convertAssetIdToSize(String id) {
        Asset asset = mMissingList.get(id);
        // Unknown ids report size 0.
        return asset != null ? asset.getSource().getSize() : 0;
    }

    @Override
    public void finalizeUpdate() {
        // Does nothing unless an update check stored a tour. The temporary tourml is copied over
        // the main file and deleted, so the next start parses the new version.
        File localTmpFile = getLocalTourFile(true);
        if (localTmpFile != null && mUpdatedTour != null) {
            WZData.with(this).setCurrentTour(mUpdatedTour);
            try {
                org.apache.commons.io.FileUtils.copyFile(localTmpFile, getLocalTourFile(false));
                localTmpFile.delete();
            } catch (IOException e) {
                Log.e(TAG, "Error copying downloaded file locally", e);
            }

            // Refreshing the baseline makes the next check compare against the installed version,
            // not the old one.
            mLastModifiedDate = WZData.with(this).getCurrentTour().getTourMetadata().getLastModifiedDate();
        }
    }

    @Override
    public void onRefresh() {
        // Pulls made while a check is still running, or after setUnavailableState, are ignored.
        if (mUpdateHasBeenShown) {
            // ok check for update right now
            mCheckingForUpdate = true;
            // Drawer state is reset before the new fetch so that its result can open the drawer
            // again.
            navigation.resetUpdateDrawerState();
            retrieveTour();
        }
    }

    @Override
    public void onDrawerShown() {
        if (mSwipeRefreshLayout != null) {
            // Refresh is disabled while the drawer is visible, so a pull cannot start a second
            // check over it.
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onDrawerHidden() {
        if (mSwipeRefreshLayout != null) {
            // Refresh is restored from the setting, matching setStartState.
            mSwipeRefreshLayout.setEnabled(ResTools.getBool("pull_to_refresh_on_ride_details", false, this));
        }
    }

}
