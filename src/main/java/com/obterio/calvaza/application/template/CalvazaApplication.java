/*
 * Sets up the process when Android starts the app and reacts to memory pressure. onCreate starts
 * Crashlytics for non-debug builds when the use_crashlytics resource allows it, and publishes this
 * instance through CalvazaApplicationReference. It then creates the app, file and cache
 * directories and resets I18N. The directories sit under Android/data/<package> on mounted
 * external storage; files and cache fall back to internal storage, but the app directory has no
 * fallback. The low-memory and trim callbacks release videos through VideoManager, and
 * clearApplicationCache only asks the JVM to collect garbage.
 */
package com.obterio.calvaza.application.template;

import android.content.ComponentCallbacks2;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obterio.module.mediaplayer.media.manager.VideoManager;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.resources.ResTools;

import io.fabric.sdk.android.Fabric;

import java.io.File;

public class CalvazaApplication extends MultiDexApplication {

    // *********************************************************************************************
    // Value
    // *********************************************************************************************
    private static final String TAG = CalvazaApplication.class.getCanonicalName();

    // Storage folder for application
    private static File STORAGE_DIR = Environment.getExternalStorageDirectory();
    /**
     * STORAGE_DIR + BASE_DIR turns the File into its path string and appends "/Android/data"; the
     * package name, with FILE_DIR or CACHE_DIR appended when set, is then added as a child of that
     * path.
     */
    private static String BASE_DIR = "/Android/data";
    private static String FILE_DIR = "/files";
    private static String CACHE_DIR = "/cache";
    /**
     * Stays null when external storage is not mounted, because initializeAppDir has no internal
     * fallback.
     */
    private static File appDir = null;
    private static File cacheDir = null;
    private static File fileDir = null;

    // *********************************************************************************************
    // Implement Overridden
    // *********************************************************************************************

    // *********************************************************************************************
    // > onCreate
    @Override
    public void onCreate() {
        // The superclass call comes first so the multidex application setup runs before any of the
        // code below.
        super.onCreate();

        // Init Crashlytics from fabric
        if (!BuildConfig.BUILD_TYPE.equalsIgnoreCase("DEBUG") && ResTools.getBool("use_crashlytics", false, this)) {
            // Only reached when BUILD_TYPE is not "debug" in any letter case and the
            // use_crashlytics resource flag is true.
            Log.i(TAG, "Start crashlytics...");
            Fabric.with(this, new Crashlytics());
        }

        // Init manager reference
        CalvazaApplicationReference reference = new CalvazaApplicationReference();
        // CalvazaApplicationReference.getCalvazaApplication throws until this runs, so it must happen
        // before anything asks for the application.
        reference.setShazamApplication(this);

        // Create or get folder for application
        initializeAppDir();
        // The file and cache directories are built from STORAGE_DIR directly, not from appDir, so
        // they are still set when appDir is null.
        initializeFileDir();
        initializeCacheDir();

        //  Init I18n
        I18N.reset(this);
    }

    // *********************************************************************************************
    // > onLowMemory
    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Unlike onTrimMemory, this path releases videos without calling clearApplicationCache.
        Log.w(TAG, "onLowMemory");

        // When low memory release all videos
        VideoManager.releaseAll();
    }

    // *********************************************************************************************
    // > onTerminate
    @Override
    public void onTerminate() {
        // Only calls the superclass.
        super.onTerminate();
    }
    
    @Override
    public void onTrimMemory(int level) {
    	super.onTrimMemory(level);

        // clearApplicationCache runs at every trim level, but videos are released only from
        // TRIM_MEMORY_MODERATE (60) upward. For example, TRIM_MEMORY_UI_HIDDEN (20) keeps videos,
        // while TRIM_MEMORY_COMPLETE (80) releases them.
        Log.w(TAG, "onTrimMemory: "+level);

        // Clean the application cache
        clearApplicationCache();

        // Release all videos on moderate or more critical trim levels
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            VideoManager.releaseAll();
        }
    }

    // *********************************************************************************************
    // Initializations
    // *********************************************************************************************
    private void initializeAppDir() {
        // Check for external storage
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The storage state is read again in each initializer, so each directory follows the
            // state at the moment it is built.
            appDir = new File(STORAGE_DIR + BASE_DIR, getApplicationContext().getPackageName());
        }

        if (appDir != null && !appDir.exists()) {
            // The result of mkdirs is not checked, so appDir can be non-null even if the folder
            // could not be created.
            appDir.mkdirs();
        }
    }

    private void initializeFileDir() {
        // Check for external storage
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fileDir = new File(STORAGE_DIR + BASE_DIR, getApplicationContext().getPackageName() + FILE_DIR);
        } else {
            // The internal files directory is used here, so fileDir is never null after this
            // method.
            fileDir = getApplicationContext().getFilesDir();
        }

        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
    }

    private void initializeCacheDir() {
        // Check for external storage
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(STORAGE_DIR + BASE_DIR, getApplicationContext().getPackageName() + CACHE_DIR);
        } else {
            cacheDir = getApplicationContext().getCacheDir();
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    // *********************************************************************************************
    // Tools
    // *********************************************************************************************
    /**
     * Does not clear any cached files, only runs the garbage collector
     */
    public static void clearApplicationCache() {
        // System.gc is only a request, and the JVM may not collect anything.
        System.gc();
    }
}
