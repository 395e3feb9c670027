package com.obterio.calvaza.application.template.activities;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import com.obterio.module.databinding.ModuleDataBinding;
import com.obterio.module.databinding.ModuleDataBinding.WZRequest;
import com.obterio.module.databinding.interfaces.OnModuleDataBindingListener;
import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.TourSet;
import com.obterio.module.download.Download;
import com.obterio.module.download.ModuleDownloadManager;
import com.obterio.module.download.interfaces.OnDownloadManagerListener;
import com.obterio.module.splashscreen.ModuleSplashScreen;
import com.obterio.module.splashscreen.interfaces.OnModuleSplashScreenListener;
import com.obterio.calvaza.application.template.AdminReceiver;
import com.obterio.calvaza.application.template.BuildConfig;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.home.ChooseLanguageActivity;
import com.obterio.calvaza.application.template.activities.home.HomeActivity;
import com.obterio.calvaza.application.template.activities.home.SummaryActivity;
import com.obterio.calvaza.application.template.data.providers.allStops.UpdateAllStopsAsyncTask;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.i18n.Language;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.calvaza.ridebook.RideBookManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

/**
 * Template Activity. this class is the launcher activity. When the application is started, this
 * activity is opened. Purpose of this activity is simple: - launch the downloading of tour set if
 * none exists or is not up to date - let the user choose language. -
 * run some tests (check tour set and assets are present) - open the {@link HomeActivity} This
 * implementation takes into account the tour set assets downloading process.
 */
public class SplashScreenActivity<T> extends SuperActivity<T>
                        implements OnModuleSplashScreenListener,
                        OnModuleDataBindingListener,
                        OnDownloadManagerListener,
                        DialogInterface.OnClickListener {

    private static final String TAG = SplashScreenActivity.class.getCanonicalName();
    private static final String SIS_UPDATE_HAS_BEEN_ASKED = "UPDATE_HAS_BEEN_ASKED";

    private ModuleDataBinding dataBinding = null;
    private ModuleSplashScreen splashScreen = null;
    private ArrayList<WZRequest> collectionUrl = new ArrayList<>();
    private LinkedHashMap<String, Asset> missingList = null;
    private String collection = null;
    private String assetProfile = null;
    private String urlApi = null;
    private String zipName = null;
    private String fileName = null;
    private boolean isRunning = false;
    private boolean isUnzipping = false;
    private boolean mHasBeenInitialized = false;

    private TourSet mDownloadedTourset;
    private File mRawDownloadedData;
    private boolean mUpdateHasBeenAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the flag keeps the download prompt from reappearing after a configuration
        // change.
        mUpdateHasBeenAsked = savedInstanceState != null && savedInstanceState.getBoolean(SIS_UPDATE_HAS_BEEN_ASKED, false);
        splashScreen = new ModuleSplashScreen(this, ResTools.getBool("crop_splashscreen", true, this), getResources().getColor(R.color.ihmdata_common_background_backgroundcolor));

        // initialize WZData.
        // Mandatory
        WZData.with(this).init();

        // Launch Download manager service
        ModuleDownloadManager.start(this);

        // launch sync to CalvaZa
        RideBookManager.startSync(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //we active kiosk mode only for device owner
            ComponentName deviceAdmin = new ComponentName(this, AdminReceiver.class);
            DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

            // Lock task mode starts only when the app is both an active admin and the device
            // owner, since setLockTaskPackages is refused otherwise. Listing the package first
            // lets startLockTask pin the screen without asking the user.
            if (dpm.isAdminActive(deviceAdmin) && dpm.isDeviceOwnerApp(getPackageName())) {
                dpm.setLockTaskPackages(deviceAdmin , new String[]{getPackageName()});
                startLockTask();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // isRunning gates every dialog and toast, so none is shown while the activity is paused.
        isRunning = true;
        // Important to fix here
        // Because currentTour will be set after data are updated.
        // This is important to reset this value.
        WZData.with(this).setCurrentTour(null);

        if (splashScreen != null) {
            splashScreen.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The missing-asset list is cleared on stop and rebuilt on the next integrity check.
        if (missingList != null) {
            missingList.clear();
        }
    }

    @Override
    protected void onDestroy() {
        // The splash module keeps its listener in a static field: a closed splash gets no delayed
        // finish and is not kept alive.
        if (ModuleSplashScreen.getOnSplashScreenListener() == this) {
            splashScreen.setOnSplashScreenListener(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SIS_UPDATE_HAS_BEEN_ASKED, mUpdateHasBeenAsked);
    }

    /**
     * Method to check if files are present
     */
    private void checkDataIntegrity() {
        boolean hasTourSetUpdate = false;
        // check that tour set is persisted. can be long action depending on the quantity of tourset.
        File cachedFile = getToursetCachedFile();
        try {
            TourSet tourset = (TourSet) ModuleDataBinding.deserializeFile(cachedFile, TourSet.class);
            WZData.with(this).setTourSet(tourset);
        } catch (Exception e) {
            Log.e(TAG, "error retrieve local tourset", e);
        }

        // check for a tourset update
        if (mDownloadedTourset != null && mRawDownloadedData != null) {
            try {
                String oldMd5 = Tools.getCheckSum(cachedFile.getAbsolutePath());
                String newMd5 = Tools.getCheckSum(mRawDownloadedData.getAbsolutePath());
                // An update is flagged only when both checksums were computed and they differ. If
                // either file cannot be summed, the cached tourset is kept.
                if (oldMd5 != null && newMd5 != null && ! oldMd5.equals(newMd5)) {
                    hasTourSetUpdate = true;
                    //we copy to save it after unzip
                    FileUtils.copyFile(mRawDownloadedData, getToursetUpdatedFile());
                }
            } catch (Exception e) {
                Log.e(TAG, "error retrieve local tourset", e);
            }
        }

        // check if tour set assets are complete. can be long action depending on the quantity of assets files.
        if (mDownloadedTourset != null) {
            // WZData computes the missing assets against the freshly downloaded tourset. When
            // nothing was downloaded, the list is empty and no assets count as missing.
            missingList = WZData.with(this).isTourSetAssetsComplete(this, mDownloadedTourset);
        } else {
            missingList = new LinkedHashMap<>();
        }
        // set current activity depending on :
        //      - existing asset file in archive format (zip)
        if (WZData.with(this).isArchiveFile(fileName) && !isUnzipping) {
            initializeUnzipState();
            return;
        }
        // If there are some files missing, we call downloadfiles UI method to download assets.
        // else go to the next activity.
        // Is there some files that are downloading, retrieve the list of missing assets

        boolean isDownloading = !ModuleDownloadManager.getDownloadInProgress().isEmpty();
        // While any download is still running, only a progress dialog is shown and nothing is
        // dispatched. The flow resumes from onDownloadManagerFinish, which unzips and then calls
        // this method again.
        if (isDownloading) {
            if (!ResTools.getBool("use_calvaza_download_manager", false, this) && !ResTools.getBool("hide_progress_dialog", false, this)) {
                Tools.showSimpleProgressDialog(this, R.string.common_prepare);
            }
        } else if (!mUpdateHasBeenAsked && (hasTourSetUpdate || isDownloading || missingList == null || missingList.isEmpty() == false)) {
            if (ResTools.getBool("use_calvaza_download_manager", false, this)) {
                ArrayList<String> missingAssetIds = new ArrayList<>();
                missingAssetIds.addAll(missingList.keySet());
                long missingSize = WZData.sizeMissing;
                // WZData.sizeMissing is used when non-zero. Otherwise the size of the updated
                // tourset copy is used instead. That copy exists only when the checksums differed,
                // and File.length() gives 0 when the file is absent.
                if (missingSize == 0) {
                    missingSize = getToursetUpdatedFile().length();
                }
                dispatchActivity(missingAssetIds, missingSize);
            } else {
                askToDownloadMissingFiles();
            }
        } else {
            dispatchActivity(null, null);
        }
    }

    private File getToursetUpdatedFile() {
        return WZData.constructToursetUpdatedFile(this);
    }

    /**
     * Asks the user whether the missing assets should be downloaded.
     */
    private void askToDownloadMissingFiles() {
        if (mUpdateHasBeenAsked) {
            dispatchActivity(null, null);
        } else {
            // The flag is set before the isRunning check. A call made while paused shows no
            // dialog, and later calls dispatch directly.
            mUpdateHasBeenAsked = true;

            if (isRunning)
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.msg_files_missing_title));
                alert.setMessage(R.string.msg_files_missing_text);
                alert.setCancelable(false); // can't close on back press
                alert.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // don't download files for now

                        if (WZData.with(SplashScreenActivity.this).getTourSet() == null) {
                            // Without any tourset there is nothing to display, so cancelling
                            // closes the app's entry screen.
                            finish();
                        } else {
                            dispatchActivity(null, null);
                        }
                    }
                });
                alert.setPositiveButton(R.string.msg_files_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downloadMissingFiles();
                    }
                });
                alert.create();
                alert.show();
            }
        }
    }

    /**
     * Launch the asset archive download.
     */
    private void downloadMissingFiles() {
        if (!ResTools.getBool("use_calvaza_download_manager", false, this) && !ResTools.getBool("hide_progress_dialog", false, this)) {
            Tools.showSimpleProgressDialog(this, R.string.common_prepare);
        }
        // The format arguments are in this order: API url, collection, zip name, asset profile.
        String url = getString(R.string.calvaza_app_zip, urlApi, collection, zipName, assetProfile);
        ModuleDownloadManager.download(collection, url, null, zipName, fileName);
    }

    /**
     * dispatch to current activity for tourml process. The current activity depends if the user has
     * to select a language or a directly goes to the next activity
     */
    private void dispatchActivity(ArrayList<String> missingAssetIds, Long missingAssetsTotalSize) {
        // The download manager is stopped before leaving, so this activity no longer receives its
        // callbacks.
        ModuleDownloadManager.stop();

        if (!ResTools.getBool("use_calvaza_download_manager", false, this) && !ResTools.getBool("hide_progress_dialog", false, this)) {
            Tools.hideProgressDialog();
        }
        // define the first screen to choose language or other. The name is defined from the string
        // "bundledata_screen1"
        String entryPoint = getString(R.string.bundledata_screen1);

        // create an intent for the next activity. Home activity by default.
        Intent intent;
        // "#summary" opens SummaryActivity and anything else opens HomeActivity. "#language" is
        // handled further down.
        if (entryPoint.equals("#summary")) {
            intent = new Intent(this, SummaryActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }

        // Both extras are added only when both values are present. The two keys differ in case,
        // and receivers must read them exactly as written here.
        if (missingAssetIds != null && missingAssetsTotalSize != null) {
            intent.putExtra("intent_missing_asset_ids", missingAssetIds);
            intent.putExtra("INTENT_MISSING_ASSET_TOTAL_SIZE", missingAssetsTotalSize);
        }

        List<Language> languages = I18N.getAvailableLanguagesFromTourset(this,
                                                                         WZData.with(this).getTourSet());
        Log.i(TAG, "Total of lang found in TOURSET : " + languages.size());

        // A forced language overrides the language-choice screen. The loop does not break, so the
        // last matching tourset language wins. With FORCE_LOCALE_COUNTRY null or empty, any
        // country counts as a match: for "fr" with fr_FR and fr_CA listed, fr_CA is chosen. If
        // nothing matches, no activity is started and the splash screen stays.
        if (BuildConfig.FORCE_LOCALE_LANGUAGE != null) {
            Log.e(TAG, "Force Locale Language : '" + BuildConfig.FORCE_LOCALE_LANGUAGE + "'");
            Locale forcedLocale = null;
            for (Language language : languages) {
                Log.e(TAG, "Tourset Locale Language : '" + language.getLocale().getLanguage() + "'");

                if (language.getLocale().getLanguage().equals(BuildConfig.FORCE_LOCALE_LANGUAGE)) {
                    Log.e(TAG, "Tourset Locale Country : '" + language.getLocale().getCountry() + "'");

                    if (BuildConfig.FORCE_LOCALE_COUNTRY != null
                        && !BuildConfig.FORCE_LOCALE_COUNTRY.isEmpty()) {
                        Log.e(TAG, "Force Locale Country : '" + BuildConfig.FORCE_LOCALE_COUNTRY + "'");

                        if (language.getLocale().getCountry().equals(BuildConfig.FORCE_LOCALE_COUNTRY)) {
                            forcedLocale = language.getLocale();
                        }
                    } else {
                        forcedLocale = language.getLocale();
                    }
                }
            }

            if ( null != forcedLocale) {
                I18N.setLocale(this, forcedLocale);

                Log.i(TAG, "LOCALE '" + forcedLocale.getLanguage() + "(_)" + forcedLocale.getCountry() + "' forced !");
                // REORDER_TO_FRONT brings an existing instance of the target activity forward
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } else {
                Log.e(TAG, "Force LOCALE '" + BuildConfig.FORCE_LOCALE_LANGUAGE + "(_)" + BuildConfig.FORCE_LOCALE_COUNTRY + "' does NOT EXIST in TOURSET !");
                Log.e(TAG , "Application is STOPPED !");
            }
        } else {
            // The chooser is shown only for "#language" with at least two languages. The next
            // screen's intent travels inside it as an extra.
            if (entryPoint.equals("#language") && languages != null && languages.size() >= 2) {
                Intent languageIntent = new Intent(this, ChooseLanguageActivity.class);
                languageIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                languageIntent.putExtra("intent_next_screen", intent);
                startActivity(languageIntent);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
    }

    /**
     * Launch unzip process in a worker thread.
     */
    private void initializeUnzipState() {
        if (isRunning && !isUnzipping) {
            // call unzip method
            String folderName = Tools.getLocalFilesPath(this);
            new UnzipFiles(folderName).execute();
        }
    }

    /**
     * Module splash screen start. add to the collection url the TourSet url to download the file
     * from the server.
     */
    @Override
    public void onModuleSplashScreenStart() {
        // retrieve url name associate to the collection.
        int urlApiId = getResources().getIdentifier("bundledata_urlapi", "string", getPackageName());
        int collectionId = getResources().getIdentifier("bundledata_contentapp", "string", getPackageName());
        int assetProfileId = getResources().getIdentifier("bundledata_assetprofile", "string", getPackageName());

        // getIdentifier returns 0 for an undefined resource. If any of the three is missing, no
        // request is queued, and collection, zipName and fileName stay null.
        if (urlApiId != 0 && collectionId != 0 && assetProfileId != 0) {

            urlApi = getString(urlApiId);
            collection = getString(collectionId);
            assetProfile = getString(assetProfileId);
            // The colons in the collection id are replaced. For "a:b", zipName is "a-b" and
            // fileName is "a-b.zip".
            zipName = collection.replace(":", "-");
            fileName = collection.replace(":", "-") + ".zip";

            String path = getString(R.string.calvaza_collection_url, urlApi, collection, assetProfile);
            collectionUrl.add(new WZRequest(path));
        }
    }

    /**
     * Module splash screen finish. Perform the TourSet request to the webService or unzip the
     * bundled archive.
     */
    @Override
    public void onModuleSplashScreenFinish() {
        // The splash module can call this more than once, so only the first call starts loading.
        if (!mHasBeenInitialized) {
            mHasBeenInitialized = true;
            //onModuleScreenFinish is called multiple times here
            // this mHasBeenInitialized boolean avoid problems

            // Check directly if files are presents
            File file = new File(Tools.getLocalFilesPath(this));
            // A non-empty local folder means data was unpacked before, so only the remote request
            // is made, and its file is saved. Otherwise the archive bundled under "tourml-data/"
            // is copied out and unpacked first. That path ends in checkDataIntegrity rather than a
            // request.
            if (file.exists() && file.list().length > 0) {
                // We perform the request if we want to start the data binding
                if (collectionUrl != null) {
                    dataBinding = new ModuleDataBinding(this);
                    dataBinding.mustSaveFile(true);
                    dataBinding.performRequest(collectionUrl, TourSet.class);
                }
            } else {
                //Perform a check if a zip file exist in assets.
                String assetName = "tourml-data/" + fileName;
                String destPath = Tools.getLocalFilesPath(this) + fileName;
                //if it exists, we copy it in the correct folder.
                com.obterio.calvaza.application.template.tools.FileUtils.copyAssets(this, assetName, destPath);

                if (WZData.with(this).isArchiveFile(fileName) && !isUnzipping) {
                    initializeUnzipState();
                } else if (collectionUrl != null) {
                    // We perform the request  we want to start the data binding
                    dataBinding = new ModuleDataBinding(this);
                    dataBinding.performRequest(collectionUrl, TourSet.class);
                }
            }
        }
    }


    //*********************************************************************************************
    //**************************** DATA BINDING INTERFACES METHODS ********************************
    //*********************************************************************************************

    /**
     * Display loading progress here, unless the progress dialog is disabled by resources.
     */
    @Override
    public void onModuleDataBindingStartAll() {
        if (isRunning && !ResTools.getBool("use_calvaza_download_manager", false, this) && !ResTools.getBool("hide_progress_dialog", false, this)) {
            Tools.showProgressDialog(this, R.string.common_loading);
        }
    }

    /**
     * How to use the binded object. depends on the object you have request in the data binding
     * module. In this application only TourSet are retrieve from webService.
     */
    @Override
    public void onModuleDataBindingSuccessFile(Object object, boolean fromCache, File rawFile) {
        // Only a TourSet result is kept. Its raw file is what checkDataIntegrity checksums against
        // the cached copy.
        if (object instanceof TourSet) {
            mDownloadedTourset = (TourSet)object;
            mRawDownloadedData = rawFile;
            Log.i(TAG, "Downloaded tourset: "+mDownloadedTourset);
        }
    }

    /**
     * Database binding execution for TourSet fails..
     */
    @Override
    public void onModuleDataBindingFail(String failMessage, boolean fromCache, WZRequest wzRequest) {

        if (!ResTools.getBool("use_calvaza_download_manager", false, this) && !ResTools.getBool("hide_progress_dialog", false, this)) {
            Tools.hideProgressDialog();
        }

        // This failure is already from the cache, so the cache is not tried again. The error is
        // shown and the flow stops here.
        if (fromCache) {
            if (isRunning) {
                Tools.showAlertDialog(this, R.string.common_error, failMessage);
            }
            return;
        }

        // try to use a local file; show an error only if there is none.
        if (!tryToUseCachedFile()) {
            if (isRunning) {
                Tools.showAlertDialog(this, R.string.common_error, failMessage);
            }
        }
    }

    /**
     * Database binding execution for TourSet fails with no network access.
     */
    @Override
    public void onModuleDataBindingNetworkError(String failMessage, WZRequest wzRequest) {
        if (!ResTools.getBool("use_calvaza_download_manager", false, this) && !ResTools.getBool("hide_progress_dialog", false, this)) {
            Tools.hideProgressDialog();
        }

        //we try to use previous data.
        if (!tryToUseCachedFile()) {
            if (isRunning) {
                Tools.showAlertNetworkDisabledDialog(this, R.string.common_error, failMessage);
            }
        }
    }

    /**
     * This is called only from data binding callbacks, which arrive after dataBinding has been
     * created. It returns false when no cached tourset file exists, and the caller then shows the
     * error.
     */
    private boolean tryToUseCachedFile() {
        //we try to use previous data.
        File cachedFile = getToursetCachedFile();
        if (cachedFile.exists()) {
            // use the cached file as a fallback, if the application can't load the stop list.
            // the last file saved will be used in this case.
            dataBinding.tryToUseFileCache(cachedFile);
            return true;
        }
        return false;
    }

    private File getToursetCachedFile() {
        return WZData.constructToursetFile(this);
    }

    /**
     * Database binding execution for TourSet fails, server error.
     */
    @Override
    public void onModuleDataBindingServerError(String failMessage, WZRequest wzRequest) {
        if (!ResTools.getBool("use_calvaza_download_manager", false, this) && !ResTools.getBool("hide_progress_dialog", false, this)) {
            Tools.hideProgressDialog();
        }

        if (!tryToUseCachedFile()) {
            if (isRunning) {
                Tools.showAlertDialog(this, R.string.common_error, failMessage);
            }
        }
    }

    /**
     * Database binding execution for TourSet. Binding canceled.
     */
    @Override
    public void onModuleDataBindingCancel() {
        if (!ResTools.getBool("use_calvaza_download_manager", false, this) && !ResTools.getBool("hide_progress_dialog", false, this)) {
            Tools.hideProgressDialog();
        }
        finish();
    }

    /**
     * Database binding execution for TourSet. All requests are finish.
     */
    @Override
    public void onModuleDataBindingSuccessAll() {
        if (!ResTools.getBool("use_calvaza_download_manager", false, this) && !ResTools.getBool("hide_progress_dialog", false, this)) {
            Tools.hideProgressDialog();
        }
        // stop the data binding module.
        dataBinding.stop();

        // Integrity is checked before the stops update starts. mDownloadedTourset is null when the
        // request produced no TourSet.
        checkDataIntegrity();

        new UpdateAllStopsAsyncTask(this).execute(mDownloadedTourset);
    }

    //*********************************************************************************************
    //******************************* DOWNLOAD MANAGER INTERFACES METHODS *************************
    //*********************************************************************************************

    /**
     * The download manager failed to start.
     */
    @Override
    public void onDownloadManagerFailedToStart(final String failMessage) {
        Log.e(TAG, "onDownloadManagerFailedToStart: " + failMessage);
    }

    @Override
    public void onDownloadManagerStart() {
    }

    /**
     * When the download start for a specific file.
     */
    @Override
    public void onDownloadManagerStartFile(Download download) {

    }

    @Override
    public void onDownloadManagerProgress(final Download download, final int percentage, final int downloaded, final int total) {

    }

    @Override
    public void onDownloadManagerFinish() {
        if (!ResTools.getBool("use_calvaza_download_manager", false, this) && !ResTools.getBool("hide_progress_dialog", false, this)) {
            Tools.hideProgressDialog();
        }

        // initializeUnzipState does nothing while the activity is paused or an unzip is already
        // running.
        initializeUnzipState();
    }

    /**
     * When the download finishes for a specific file.
     */
    @Override
    public void onDownloadManagerFinishFile(Download download) {
        if (download != null) {
            Log.d(TAG, "file downloaded: " + download.getDownloadId() + " / " + download.getNameNotif() + " / " + download.getNameFile());
        }
    }

    @Override
    public void onDownloadManagerPending(Download download) {

    }

    @Override
    public void onDownloadManagerRunning(Download download) {

    }

    @Override
    public void onDownloadManagerFailed(final Download download, final String failedReason) {
        // Download callbacks may arrive off the UI thread, and a Toast must be shown from it, so
        // the work is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isRunning) {
                    Toast.makeText(SplashScreenActivity.this, String.format(getString(R.string.module_downloadmanager_fail), download.getNameNotif(), failedReason), Toast.LENGTH_LONG).show();
                }
                Log.w(TAG, "file failed: " + download.getNameNotif() + " / " + failedReason);
            }
        });
    }

    @Override
    public void onDownloadManagerPaused(final Download download, final String pausedReason) {
        Log.w(TAG, "file paused: " + download.getNameNotif() + " / " + pausedReason);
    }

    @Override
    public void onDownloadManagerNotificationClicked() {
        // A click on the download notification opens the system downloads list.
        Intent intent = new Intent(android.app.DownloadManager.ACTION_VIEW_DOWNLOADS);
        startActivity(intent);
    }

    /**
     * dialog alert button listener
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // These are the buttons of dialogs that use this activity as their listener. Positive
        // opens the Wi-Fi settings, and both neutral and negative cancel the TourSet request.
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            break;
        case DialogInterface.BUTTON_NEUTRAL:
            dataBinding.cancel(TourSet.class.getSimpleName());
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            // cancel the request here.
            dataBinding.cancel(TourSet.class.getSimpleName());
            break;
        default:
            break;
        }
    }

    // *********************************************************************************************
    // ***************************** UNZIP ASYNC TASK **********************************************
    // *********************************************************************************************

    /**
     * Unzip file , perform in a worker thread, because files can be very long to unzip.
     */
    public class UnzipFiles extends AsyncTask<String, String, Boolean> {

        private String folderName = null;

        /**
         * Constructor.
         *
         * @param folderName folder containing the archive, where its content is extracted
         */
        public UnzipFiles(String folderName) {
            this.folderName = folderName;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before the background work starts. Setting the
            // flag here makes further initializeUnzipState calls do nothing until onPostExecute
            // clears it.
            isUnzipping = true;
            if (isRunning && !ResTools.getBool("use_calvaza_download_manager", false, SplashScreenActivity.this) && !ResTools.getBool("hide_progress_dialog", false, SplashScreenActivity.this)) {
                Tools.showSimpleProgressDialog(SplashScreenActivity.this, R.string.common_prepare);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // This single 4096-byte buffer is reused for every entry in the archive.
            byte[] buffer = new byte[4096];
            // open stream
            InputStream fileInputStream;
            try {
                fileInputStream = new FileInputStream(folderName + fileName);
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.getLocalizedMessage());
                return false;
            }

            if (fileInputStream != null) {
                ZipInputStream stream = new ZipInputStream(fileInputStream);
                if (stream != null) {
                    ZipEntry entry;
                    try {
                        String basePath = new File(folderName).getCanonicalPath();
                        // getNextEntry moves to the next entry. After that, read() returns -1 at
                        // the end of the current entry, not at the end of the archive.
                        while ((entry = stream.getNextEntry()) != null) {
                            // retrieve file name
                            String zipName = entry.getName();
                            // target file name
                            String sFileName = folderName + zipName;

                            // Each entry's path is resolved to its canonical form before anything
                            // is written. An entry such as "../x" or an absolute path that lands
                            // outside folderName is logged and skipped, so the archive never
                            // writes outside the target folder.
                            if (!isInsideFolder(new File(sFileName), basePath)) {
                                Log.w(TAG, "skipping zip entry outside of target folder: " + zipName);
                                continue;
                            }

                            if (entry.isDirectory()) {
                                File file = new File(sFileName);
                                // if target is a directory
                                if (file != null) {
                                    file.mkdirs();
                                }
                            } else {
                                FileOutputStream fileOutPutStream = null;
                                try {
                                    File parentDir = new File(sFileName).getParentFile();
                                    if (parentDir != null) {
                                        parentDir.mkdirs();
                                    }
                                    // create a stream to write the file
                                    fileOutPutStream = new FileOutputStream(sFileName);
                                    // Padding the buffer with -1 value.
                                    Arrays.fill(buffer, (byte) -1);
                                    // read the input stream here
                                    int c = stream.read(buffer);
                                    // read from the stream until the file is
                                    // completely read...
                                    while (c != -1) {
                                        // Only the c bytes returned by this read are written. The
                                        // rest of the buffer may still hold data from a longer
                                        // earlier read.
                                        fileOutPutStream.write(buffer, 0, c);
                                        c = stream.read(buffer);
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
                        // Closing runs on every exit path. A failure to close returns false even
                        // after every entry was extracted, and that result then skips the cleanup
                        // and re-check in onPostExecute.
                        try {
                            stream.close();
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

        private boolean isInsideFolder(File target, String basePath) throws IOException {
            String targetPath = target.getCanonicalPath();
            // The separator is appended before the prefix test so a sibling folder is not taken
            // for a child. With base "/data/files", "/data/files2/a" fails the test while
            // "/data/files/a" passes. The base folder itself also counts as inside.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The flag is cleared on both success and failure, so a later download finish can
            // start a new unzip.
            if (isUnzipping) {
                isUnzipping = false;
            }

            if (!ResTools.getBool("use_calvaza_download_manager", false, SplashScreenActivity.this) && !ResTools.getBool("hide_progress_dialog", false, SplashScreenActivity.this)) {
                Tools.hideProgressDialog();
            }
            // On failure the archive is left in place and checkDataIntegrity is not called, so the
            // splash screen stays up.
            if (result) {
                //delete zip files
                File file = new File(folderName + fileName);
                if (file.exists()) {
                    // The archive is removed before checkDataIntegrity runs again, so the archive
                    // check there does not start another unzip.
                    file.delete();
                }
                //copy updated tourset if exists
                if (mDownloadedTourset != null && mRawDownloadedData != null) {
                    try {
                        // The newly downloaded tourset replaces the cached copy only after its
                        // assets have been unpacked, so the cached tourset and the files on disk
                        // move forward together.
                        FileUtils.copyFile(mRawDownloadedData,getToursetCachedFile());
                    } catch (Exception e) {
                        Log.e(TAG, "error saving updated tourset...", e);
                    }
                }
                getToursetUpdatedFile().delete();
                checkDataIntegrity();
            }
        }
    }
}
