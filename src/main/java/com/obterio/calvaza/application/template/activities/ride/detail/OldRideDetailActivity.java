/*
 * Drives a ride's detail screen through its states: checking product info, buy, unavailable,
 * download, downloading, unzip, start, update and delete. On creation the tour is fetched online,
 * or read from a local file when offline or when the fetch fails, and checkForInAppRide then leads
 * either to a buy state for a priced ride or to starting ModuleDownloadManager. The manager's
 * callbacks call checkDataIntegrity, which resets the static WZData missing-asset counters and
 * posts one state runnable through statusHandler. A downloaded archive is extracted by UnzipFiles,
 * after which the archive is deleted and the state is recomputed. The flags isUnzipping and
 * isRunning are shared by the tasks, the callbacks and the lifecycle methods.
 */
package com.obterio.calvaza.application.template.activities.ride.detail;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.obterio.module.databinding.ModuleDataBinding;
import com.obterio.module.databinding.results.Tour;
import com.obterio.module.download.Download;
import com.obterio.module.download.ModuleDownloadManager;
import com.obterio.module.download.interfaces.OnDownloadManagerListener;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

public class OldRideDetailActivity extends AbstractRideDetailActivity implements OnDownloadManagerListener, OnClickListener {

    /**
     * Deletes the ride's local asset folder off the UI thread behind a spinner dialog, then reruns
     * the purchase check so the screen is rebuilt from scratch.
     */
    public class RemoveRideAssets extends AsyncTask<String, Integer, Boolean> {

        String tourId = null;
        ProgressDialog progressDialog = null;

        public RemoveRideAssets(String tourId) {
            this.tourId = tourId;
            // The dialog is built here but shown only in onPreExecute, which runs on the UI thread
            // before the background work starts.
            this.progressDialog = new ProgressDialog(OldRideDetailActivity.this);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setMessage(getString(R.string.common_deleting));
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... temp) {
            // The folder removed is folderName under the local files path; the tourId passed to
            // the constructor plays no part in choosing it.
            File file = new File(Tools.getLocalFilesPath(OldRideDetailActivity.this) + folderName);
            Tools.removeFolder(file);
            return Boolean.valueOf(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            this.progressDialog.dismiss();
            // checkForInAppRide, rather than checkDataIntegrity, is called here so that after
            // removal the paid or free decision is made again before any download state is chosen.
            checkForInAppRide();
        }
    }

    /**
     * Extracts the archive path + zipName into path + subFolder, rejecting any entry that resolves
     * outside that folder. On success the archive is deleted and checkDataIntegrity picks the next
     * state; on any failure the archive is kept and the state is not recomputed.
     */
    public class UnzipFiles extends AsyncTask<String, String, Boolean> {
        private String path = null;

        private String subFolder = null;

        public UnzipFiles(String path, String subFolder) {
            this.path = path;
            this.subFolder = subFolder;
        }

        @Override
        protected void onPreExecute() {
            // Setting the flag on the UI thread before the background work starts is what stops
            // checkDataIntegrity and initializeUnzipState from launching a second extraction while
            // this one runs.
            isUnzipping = true;
            String filename = path + zipName;
            Log.d(TAG, "unzipping: " + filename);
            // The progress dialog is shown only while the activity is resumed, so a task started
            // from a background callback while paused shows no dialog; onPostExecute hides it
            // either way.
            if (isRunning) {
                Tools.showSimpleProgressDialog(OldRideDetailActivity.this, R.string.common_prepare);
            }
            // The target folder is created before extraction so that the canonical path computed
            // in doInBackground refers to an existing directory.
            new File(path + subFolder).mkdirs();
        }

        @Override
        protected Boolean doInBackground(String... apath) {
            InputStream fileInputStream;
            try {
                // A missing archive ends the task with false, so onPostExecute skips the delete
                // and the integrity check.
                fileInputStream = new FileInputStream(path + zipName);
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.getLocalizedMessage());
                return false;
            }
            if (fileInputStream != null) {
                ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
                if (zipInputStream != null) {
                    try {
                        String basePath = path + subFolder;
                        // Entry targets are compared as canonical paths. The separator is added to
                        // the prefix only when basePath itself ends with one, so that a base such
                        // as "/files/abc-12/" gives the prefix "/files/abc-12/".
                        String canonicalBase = new File(basePath).getCanonicalPath();
                        String canonicalPrefix = canonicalBase;
                        if (basePath.endsWith("/") || basePath.endsWith(File.separator)) {
                            canonicalPrefix = canonicalBase + File.separator;
                        }
                        ZipEntry localZipEntry;
                        while ((localZipEntry = zipInputStream.getNextEntry()) != null) {
                            String sFileName = path + subFolder + localZipEntry.getName();
                            String canonicalTarget = new File(sFileName).getCanonicalPath();
                            // Example with base "/files/abc-12/": an entry "img/a.png" resolves to
                            // "/files/abc-12/img/a.png" and is accepted, while "../x" resolves to
                            // "/files/x" and throws, which ends the loop and makes the task return
                            // false.
                            if (!canonicalTarget.equals(canonicalBase) && !canonicalTarget.startsWith(canonicalPrefix)) {
                                throw new IOException("Zip entry outside of target folder: " + localZipEntry.getName());
                            }
                            if (localZipEntry.isDirectory()) {
                                new File(sFileName).mkdirs();
                            } else {
                                FileOutputStream fileOutPutStream = null;
                                try {
                                    // Parent folders are created for each file because an archive
                                    // may list a file before, or without, its directory entry.
                                    new File(sFileName).getParentFile().mkdirs();
                                    fileOutPutStream = new FileOutputStream(sFileName);
                                    byte[] buffer = new byte[4096];
                                    Arrays.fill(buffer, (byte) 0);
                                    int c = zipInputStream.read(buffer);
                                    // The entry is copied in 4096-byte chunks until read returns
                                    // -1, which marks the end of the current entry rather than the
                                    // end of the archive.
                                    while (c != -1) {
                                        fileOutPutStream.write(buffer, 0, c);
                                        c = zipInputStream.read(buffer);
                                    }
                                } finally {
                                    if (fileOutPutStream != null) {
                                        fileOutPutStream.close();
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, e.getLocalizedMessage());
                        return false;
                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage());
                        return false;
                    } finally {
                        try {
                            // Closing the streams happens on every path out of the try. A close
                            // failure overrides an earlier true result with false.
                            zipInputStream.close();
                            fileInputStream.close();
                        } catch (IOException e) {
                            Log.e(TAG, e.getLocalizedMessage());
                            return false;
                        }
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The tour is cleared from the in-progress set whatever the result, so
            // checkDataIntegrity no longer picks the downloading state because of this archive.
            ModuleDownloadManager.removeDownloadInProgress(currentTourId);
            if (isUnzipping) {
                isUnzipping = false;
            }
            Tools.hideProgressDialog();
            if (result.booleanValue()) {
                File file = new File(path + zipName);
                // Only a successful extraction removes the archive. A failed one leaves it in
                // place for WZData's isArchiveFile to find on the next check.
                if (file.exists()) {
                    file.delete();
                }
                checkDataIntegrity();
            }
        }
    }

    private static final boolean DEBUG = false;

    private static final String INAPP_DEBUG = "android.test.purchased";

    private static final String TAG = OldRideDetailActivity.class.getCanonicalName();

    /**
     * Byte count and percentage from the latest progress callback; updateDownloadingState reads
     * both to render the progress text.
     */
    private int downloaded = 0;

    private int percentage = 0;

    /**
     * Each of these runnables wraps one state method so that it can be queued on statusHandler;
     * all state changes in this class are applied through those posts or from within another state
     * method.
     */
    private Runnable checkDataIntegrityRunnable = new Runnable() {
        @Override
        public void run() {
            checkDataIntegrity();
        }
    };

    private Runnable initializeWaitingForProductInfoRunnable = new Runnable() {
        @Override
        public void run() {
            initializeWaitingForProductInfoState();
        }
    };

    private Runnable initializeBuyRunnable = new Runnable() {
        @Override
        public void run() {
            initializeBuyState();
        }
    };

    private Runnable initializeUnavailableRunnable = new Runnable() {
        @Override
        public void run() {
            initializeUnavailableState();
        }
    };

    private Runnable initializeDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            initializeDownloadState();
        }
    };

    private Runnable initializeDownloadingRunnable = new Runnable() {
        @Override
        public void run() {
            initializeDownloadingState();
        }
    };

    private Runnable initializeStartRunnable = new Runnable() {
        @Override
        public void run() {
            initializeStartState();
        }
    };

    private Runnable initializeUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            initializeUpdateState();
        }
    };

    private Runnable initializeUnzipRunnable = new Runnable() {
        @Override
        public void run() {
            initializeUnzipState();
        }
    };

    private Runnable updateDownloadingRunnable = new Runnable() {
        @Override
        public void run() {
            updateDownloadingState();
        }
    };

    /**
     * Click listeners for the status, update and delete buttons; the state methods swap them in
     * and out so each button only acts in the state that offers it.
     */
    private OnClickListener buyListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            startBuy();
        }
    };

    private OnClickListener startListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            startRide();
        }
    };

    private OnClickListener downloadListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            startDownload();
        }
    };

    private OnClickListener updateListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            startUpdate();
        }
    };

    private OnClickListener removeListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            confirmDelete();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static missing-asset list is replaced on each creation, so checkDataIntegrity can
        // clear it without a null check.
        WZData.assetMissing = new ArrayList<String>();
        getResources().getIdentifier("ihmdata_store1_jauge_backgroundcolor", "color", getPackageName());
        // Online, retrieveTour reports back through onTourRetrievment or onTourRetrievmentFail.
        // The latter falls back to the same local file that is used directly when offline.
        if (Tools.isOnline(this)) {
            retrieveTour();
        } else {
            tryToUseLocalFile();
        }
    }

    private void tryToUseLocalFile() {
        // The local tour file is read and deserialized on a separate thread. State changes are
        // posted through statusHandler rather than applied here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File localTourFile = getLocalTourFile();
                if (localTourFile != null && localTourFile.exists()) {
                    try {
                        Tour currentTour = (Tour) ModuleDataBinding.deserializeFile(localTourFile, Tour.class);
                        WZData.with(OldRideDetailActivity.this).setCurrentTour(currentTour);
                        checkForInAppRide();
                    } catch (Exception e) {
                        statusHandler.post(initializeUnavailableRunnable);
                    }
                } else {
                    statusHandler.post(initializeUnavailableRunnable);
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        int backgroundImageId = 0;
        int backgroundColorId = 0;
        int colorId = 0;
        if (statusLayout != null) {
            // Theming resources are looked up by name, and an id of 0 means the resource is
            // absent. A background image takes priority over a background color, and colors are
            // string resources parsed with Color.parseColor.
            backgroundImageId = getResources().getIdentifier("ihmdata_store1_btvisite_backgroundimage", "drawable", getPackageName());
            backgroundColorId = getResources().getIdentifier("ihmdata_store1_btvisite_backgroundcolor", "color", getPackageName());
            if (backgroundImageId != 0) {
                statusLayout.setBackgroundResource(backgroundImageId);
            } else if (backgroundColorId != 0) {
                statusLayout.setBackgroundColor(Color.parseColor(getString(backgroundColorId)));
            }
        }
        if (statusTextState != null) {
            colorId = getResources().getIdentifier("ihmdata_store1_textvisite_color", "color", getPackageName());
            if (colorId != 0) {
                statusTextState.setTextColor(Color.parseColor(getString(colorId)));
            }
        }
        if (progressionText != null) {
            colorId = getResources().getIdentifier("ihmdata_store1_textvisite_color", "color", getPackageName());
            if (colorId != 0) {
                progressionText.setTextColor(Color.parseColor(getString(colorId)));
            }
        }
        // isRunning is set only once the activity is resumed and cleared on pause. It gates the
        // unzip progress dialog and the handling of download progress updates.
        isRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        carousel.stop();
    }

    @Override
    protected void initializeFreeOrOwnedRide() {
        // Free or owned rides start the download manager with this activity as listener; its
        // onDownloadManagerStart callback then runs the first integrity check.
        ModuleDownloadManager.start(this);
    }

    /**
     * Chooses the next state after resetting the missing-asset counters. The waiting state is
     * always posted first and the chosen state after it, so the handler applies them in that
     * order. Priority: an archive present and not already extracting leads to unzip, then an
     * active download, then complete assets lead to start. Otherwise a positive missing size with
     * a list length equal to the count selects full download, and any other incomplete case
     * selects update.
     */
    private void checkDataIntegrity() {
        WZData.assetMissing.clear();
        WZData.sizeMissing = 0;
        WZData.assetMissingCount = 0;
        statusHandler.post(initializeWaitingForProductInfoRunnable);
        if (WZData.with(this).isArchiveFile(zipName) && !isUnzipping) {
            statusHandler.post(initializeUnzipRunnable);
        } else {
            boolean isDownloading = ModuleDownloadManager.downloadInProgressContains(currentTourId);
            if (isDownloading) {
                statusHandler.post(initializeDownloadingRunnable);
            } else if (!isDownloading && WZData.with(this).isTourAssetsComplete(this, currentTourId)) {
                statusHandler.post(initializeStartRunnable);
            } else if (WZData.sizeMissing > 0 && WZData.assetMissing.size() == WZData.assetMissingCount) {
                statusHandler.post(initializeDownloadRunnable);
            } else {
                statusHandler.post(initializeUpdateRunnable);
            }
        }
    }

    /**
     * Neutral state shown while the purchase or asset check is under way: no click action on the
     * status area, and the delete and update buttons hidden.
     */
    private void initializeWaitingForProductInfoState() {
        progressionText.setText(null);
        statusTextState.setText(R.string.textdata_store_in_app_check);
        int statusDownloadId = getResources().getIdentifier("ihmdata_store1_download_src", "drawable", getPackageName());
        if (statusDownloadId != 0) {
            progressImage.setImageResource(statusDownloadId);
        }
        statusLayout.setOnClickListener(null);
        deleteLayout.setVisibility(View.GONE);
        updateLayout.setVisibility(View.GONE);
        initSpinner.setVisibility(View.GONE);
    }

    private void initializeBuyState() {
        progressionText.setText(null);
        // productPrice is the string handed to initializePaidRide, inserted into the buy label's
        // format string.
        statusTextState.setText(String.format(getString(R.string.textdata_store_in_app_buy), productPrice));
        int statusDownloadId = getResources().getIdentifier("ihmdata_store1_download_src", "drawable", getPackageName());
        if (statusDownloadId != 0) {
            progressImage.setImageResource(statusDownloadId);
        }
        statusLayout.setOnClickListener(buyListener);
        deleteLayout.setVisibility(View.GONE);
        updateLayout.setVisibility(View.GONE);
        initSpinner.setVisibility(View.GONE);
    }

    private void initializeUnavailableState() {
        progressionText.setText(null);
        // Terminal state used when the tour cannot be loaded, the download manager fails to start,
        // or the purchase check fails; every button is inert or hidden.
        statusTextState.setText(String.format(getString(R.string.textdata_store_in_app_unavailable)));
        int statusDownloadId = getResources().getIdentifier("ihmdata_store1_download_src", "drawable", getPackageName());
        if (statusDownloadId != 0) {
            progressImage.setImageResource(statusDownloadId);
        }
        statusLayout.setOnClickListener(null);
        deleteLayout.setVisibility(View.GONE);
        updateLayout.setVisibility(View.GONE);
        initSpinner.setVisibility(View.GONE);
    }

    private void initializeDownloadState() {
        progressionText.setText(null);
        // Fallback size text used only when no tour is loaded; otherwise the total asset size of
        // the current tour is shown in human-readable form.
        String download = "0ko";
        if (WZData.with(this).getCurrentTour() != null) {
            download = Tools.convertBytesToHumanValue(WZData.with(this).getAssetsTotalSize(), false);
        }
        statusTextState.setText(String.format(getString(R.string.textdata_store_download), download));
        int statusDownloadId = getResources().getIdentifier("ihmdata_store1_download_src", "drawable", getPackageName());
        if (statusDownloadId != 0) {
            progressImage.setImageResource(statusDownloadId);
        }
        statusLayout.setOnClickListener(downloadListener);
        updateLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        initSpinner.setVisibility(View.GONE);
    }

    /**
     * While a download runs, all three layouts lose their click listeners so no action can be
     * started twice. Their visibility is left as the previous state set it.
     */
    private void initializeDownloadingState() {
        progressionText.setText("0%");
        String download = Tools.convertBytesToHumanValue(WZData.with(this).getAssetsTotalSize(), false);
        statusTextState.setText(String.format(getString(R.string.textdata_store_download_running), download));
        // Resource id 0 clears the progress image so the percentage text is the only indicator.
        progressImage.setImageResource(0);
        statusLayout.setOnClickListener(null);
        updateLayout.setOnClickListener(null);
        deleteLayout.setOnClickListener(null);
        initSpinner.setVisibility(View.GONE);
    }

    private void initializeStartState() {
        progressionText.setText(null);
        statusTextState.setText(R.string.textdata_store_start);
        int statusStartId = getResources().getIdentifier("ihmdata_store1_start_src", "drawable", getPackageName());
        if (statusStartId != 0) {
            progressImage.setImageResource(statusStartId);
        }
        statusLayout.setOnClickListener(startListener);
        // The delete button's setup is delegated to initializeDeleteState, which may leave it
        // untouched when deletion is turned off.
        initializeDeleteState();
        // The update button is hidden only when nothing is missing. Otherwise it keeps whatever
        // visibility it had, which initializeUpdateState relies on when it builds on this state.
        if (WZData.sizeMissing == 0) {
            updateLayout.setVisibility(View.GONE);
        }
        initSpinner.setVisibility(View.GONE);
    }

    /**
     * Builds on the start state, since the ride can still be started, and then adds the update
     * button labelled with the missing byte count that the last integrity check left in
     * WZData.sizeMissing.
     */
    private void initializeUpdateState() {
        initializeStartState();
        String download = Tools.convertBytesToHumanValue(WZData.sizeMissing, false);
        int backgroundImageId = getResources().getIdentifier("ihmdata_store1_btvisite_backgroundimage", "drawable", getPackageName());
        int backgroundColorId = getResources().getIdentifier("ihmdata_store1_btvisite_backgroundcolor", "color", getPackageName());
        int updateIconId = getResources().getIdentifier("ihmdata_store1_update_src", "drawable", getPackageName());
        int updateColorId = getResources().getIdentifier("ihmdata_store1_textvisite_color", "color", getPackageName());
        if (backgroundImageId != 0) {
            updateLayout.setBackgroundResource(backgroundImageId);
        } else if (backgroundColorId != 0) {
            updateLayout.setBackgroundColor(Color.parseColor(getString(backgroundColorId)));
        }
        if (updateIconId != 0) {
            updateIcon.setImageResource(updateIconId);
            updateIcon.setVisibility(View.VISIBLE);
        }
        if (updateColorId != 0) {
            updateTextSize.setTextColor(Color.parseColor(getString(updateColorId)));
        }
        updateTextSize.setText(String.format(getString(R.string.common_update), download));
        updateLayout.setVisibility(View.VISIBLE);
        updateLayout.setOnClickListener(updateListener);
        initSpinner.setVisibility(View.GONE);

    }

    private void initializeDeleteState() {
        // When the boolean read here is false, the delete layout is neither shown nor given a
        // listener, so it keeps the visibility set by an earlier state.
        boolean canDelete = ResTools.getBool("can_delete_ride_in_ride_details", true, this);
        if (canDelete) {
            int backgroundImageId = getResources().getIdentifier("ihmdata_store1_btvisite_backgroundimage", "drawable",
                    getPackageName());
            int backgroundColorId = getResources().getIdentifier("ihmdata_store1_btvisite_backgroundcolor", "color", getPackageName());
            int deleteIconId = getResources().getIdentifier("ihmdata_store1_delete_src", "drawable", getPackageName());
            int deletecolorId = getResources().getIdentifier("ihmdata_store1_textvisite_color", "color", getPackageName());
            if (backgroundImageId != 0) {
                deleteLayout.setBackgroundResource(backgroundImageId);
            } else if (backgroundColorId != 0) {
                deleteLayout.setBackgroundColor(Color.parseColor(getString(backgroundColorId)));
            }
            if (deleteIconId != 0) {
                deleteIcon.setImageResource(deleteIconId);
                deleteIcon.setVisibility(View.VISIBLE);
            }
            if (deletecolorId != 0) {
                deleteText.setTextColor(Color.parseColor(getString(deletecolorId)));
            }
            deleteLayout.setVisibility(View.VISIBLE);
            deleteLayout.setOnClickListener(removeListener);
            initSpinner.setVisibility(View.GONE);
        }
    }

    private void initializeUnzipState() {
        // Tour ids contain ":" while file names use "-". The archive name is mapped back before
        // the check, so an id "abc:12" matches "abc-12.zip" after it becomes "abc:12.zip". The
        // flag check prevents a second task while one is running.
        if (zipName.replace("-", ":").contains(currentTourId) && !isUnzipping) {
            String path = Tools.getLocalFilesPath(OldRideDetailActivity.this);
            Log.d(TAG, "initializeUnzipState: " + path + zipName + " / " + currentTourId);
            new UnzipFiles(path, folderName).execute(new String[0]);
        }
        initSpinner.setVisibility(View.GONE);
    }

    private void updateDownloadingState() {
        // Example: with a total of 10,000,000 bytes, 4,000,000 downloaded and 40 percent, this
        // shows "40%" and the 6,000,000 remaining bytes in human-readable form.
        long total = WZData.with(this).getAssetsTotalSize();
        String left = Tools.convertBytesToHumanValue(total - downloaded, false);
        progressionText.setText(percentage + "%");
        statusTextState.setText(String.format(getString(R.string.textdata_store_download_running), left));
        progressImage.setImageResource(0);
        statusLayout.setOnClickListener(null);
        updateLayout.setOnClickListener(null);
        deleteLayout.setOnClickListener(null);
        initSpinner.setVisibility(View.GONE);
    }

    /**
     * Queues the whole ride archive under the current tour id, to be saved as zipName, with the
     * tour title in the current language passed along. Offline, it shows a dialog whose positive
     * button opens the Wi-Fi settings instead.
     */
    private void startDownload() {
        if (Tools.isOnline(OldRideDetailActivity.this)) {
            ModuleDownloadManager.download(currentTourId, zipOnlinepath, null, WZData.with(this).getCurrentTour().getTourMetadata()
                    .getTitle(I18N.getCurrentLanguage(OldRideDetailActivity.this)).getText(), zipName);
        } else {
            DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }
            };
            Tools.showAlertNetworkDisabledDialog(OldRideDetailActivity.this, networkListener, R.string.common_error,
                    getString(R.string.module_databinding_error_network));
        }
    }

    /**
     * Queues one download per missing asset into the ride folder. The URL comes from the
     * calvaza_scenario_url format filled with the API base and the asset path. The file name is
     * the path without "/object/asset/", so "/object/asset/img.png" becomes "img.png".
     */
    private void startUpdate() {
        int resId = getResources().getIdentifier("bundledata_urlapi", "string", getPackageName());
        String urlapi = null;
        if (resId != 0) {
            urlapi = getString(resId);
        }
        for (String asset : WZData.assetMissing) {
            ModuleDownloadManager.download(currentTourId, String.format(getString(R.string.calvaza_scenario_url), urlapi, asset), folderName,
                    asset.replace("/object/asset/", ""), asset);
        }
    }

    private void startRemove() {
        new RemoveRideAssets(currentTourId).execute(new String[0]);
    }

    /**
     * Removal runs only from the Delete button. The dialog cannot be dismissed by back or outside
     * taps, so Cancel is the only other way out.
     */
    private void confirmDelete() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.common_confirm);
        alert.setMessage(R.string.msg_files_delete);
        alert.setCancelable(false);
        alert.setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startRemove();
            }
        });
        alert.create();
        alert.show();
    }

    /**
     * Refreshes the saved tour XML with the newly fetched raw file, but only when a saved copy
     * already exists. The path is built from the id with ":" replaced by "-", giving
     * ".../abc-12/abc-12-full.xml" for id "abc:12" and an asset profile "wzap:full".
     */
    @Override
    protected void onTourRetrievment(Tour tour, File rawFile) {
        // Save
        File localFile = new File(new StringBuilder(Tools.getLocalFilesPath(this)).append(mCurrentTourRef.getId().replace(":", "-"))
                .append("/").append(mCurrentTourRef.getId().replace(":", "-")).append("-")
                .append(getString(R.string.bundledata_assetprofile).replace("wzap:", "")).append(".xml").toString());
        if (localFile.exists()) {
            try {
                FileUtils.copyFile(rawFile, localFile);
            } catch (IOException e) {
                Log.e(TAG, "Error copying updated tour file", e);
            }
        }
        // The fetched tour becomes current even when the local copy could not be updated; the
        // purchase check then decides the next state.
        WZData.with(this).setCurrentTour(tour);
        checkForInAppRide();
    }

    @Override
    protected void onTourRetrievmentFail() {
        tryToUseLocalFile();
    }

    private void launchErrorDialog(final String message) {
        // The dialog is built inside runOnUiThread because failure callbacks may arrive off the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(OldRideDetailActivity.this);
                alert.setTitle(R.string.common_error);
                alert.setMessage(message);
                alert.setNegativeButton(R.string.common_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create();
                alert.show();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDownloadManagerFailedToStart(String failMessage) {
        Log.e(TAG, "onDownloadManagerFailedToStart: " + failMessage);
        // Without a running download manager no asset state can be computed, so the screen falls
        // back to unavailable.
        statusHandler.post(initializeUnavailableRunnable);
    }

    @Override
    public void onDownloadManagerStart() {
        checkDataIntegrity();
    }

    @Override
    public void onDownloadManagerStartFile(final Download download) {
        if (download != null) {
            Log.d(TAG, "onDownloadManagerStartFile: " + download.getDownloadId() + " / " + download.getNameNotif() + " / " + zipName);
        }
    }

    @Override
    public void onDownloadManagerProgress(final Download download, final int percentage, int downloaded, int total) {
        // The values are stored on whatever thread calls back. The UI update is then filtered to
        // the current tour and to a resumed activity, and is posted again through statusHandler so
        // that it is ordered with the other state changes.
        this.downloaded = downloaded;
        this.percentage = percentage;
        if (download != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isRunning && download.getId().equals(currentTourId)) {
                        Log.v(TAG, "onDownloadManagerProgress: " + download.getId() + " / " + download.getNameNotif() + " / " + percentage + "%");
                        statusHandler.post(updateDownloadingRunnable);
                    }
                }
            });
        }
    }

    @Override
    public void onDownloadManagerFinish() {
        // Once the whole queue finishes, the state is recomputed; this is what moves the screen
        // from downloading to unzip, start or update.
        checkDataIntegrity();
    }

    @Override
    public void onDownloadManagerFinishFile(final Download download) {
        if (download != null) {
            // zipName stays the current tour's archive name set in onStart; startDownload passes
            // that same name, so a finished file never replaces it.
            // The state is recomputed only when the file belongs to the current tour.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (download.getId().equals(currentTourId)) {
                        statusHandler.post(checkDataIntegrityRunnable);
                    }
                    Log.d(TAG, "file downloaded: " + download.getDownloadId() + " / " + download.getNameNotif() + " / " + download.getNameFile());
                }
            });
        }
    }

    @Override
    public void onDownloadManagerFailed(final Download download, final String failedReason) {
        // A failed file is only logged; the state stays as it was until the next finish callback
        // triggers checkDataIntegrity.
        Log.w(TAG, "file failed: " + download.getNameNotif() + " / " + failedReason);
    }

    @Override
    public void onDownloadManagerPaused(final Download download, final String pausedReason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "file paused: " + download.getNameNotif() + " / " + pausedReason);
            }
        });
    }

    @Override
    public void onDownloadManagerPending(Download download) {
    }

    @Override
    public void onDownloadManagerRunning(Download download) {
    }

    @Override
    protected void onCheckForInAppRideFailure(String errorMessage) {
        if (errorMessage != null) {
            launchErrorDialog(errorMessage);
        }
        // By default set Unavailable state
        statusHandler.post(initializeUnavailableRunnable);
    }

    @Override
    protected void initializePaidRide(String price) {
        // A non-null price means the ride must be bought first. A null price is handled like an
        // owned ride, so the download manager is started straight away.
        super.initializePaidRide(price);
        productPrice = price;
        if (productPrice != null) {
            statusHandler.post(initializeBuyRunnable);
        } else {
            ModuleDownloadManager.start(OldRideDetailActivity.this);
        }
    }

    @Override
    public void onDownloadManagerNotificationClicked() {
        // Opens the system downloads list when the download notification is tapped.
        Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        startActivity(intent);
    }

}
