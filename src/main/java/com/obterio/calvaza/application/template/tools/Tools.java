package com.obterio.calvaza.application.template.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;

import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.obterio.module.databinding.ModuleDataBinding;
import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Tour;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Static helpers shared by the application: local folders, checksums, dialogs, sizes.
 */
public class Tools {

    private static final String TAG = Tools.class.getCanonicalName();

    /** The single progress dialog shared by the show/hide methods. */
    private static ProgressDialog sProgressDialog = null;

    //*********************************************************************************************
    //*************************************** FOLDERS *********************************************
    //*********************************************************************************************

    /**
     * Local files folder, ending with "/": the external files folder of the application, or the
     * internal one when external storage is not available.
     */
    public static String getLocalFilesPath(Context context) {
        return folderPath(context.getExternalFilesDir(null), context.getFilesDir());
    }

    /**
     * Cache folder ending with "/": external cache, or the internal one when not available.
     */
    public static String getLocalCachePath(Context context) {
        return folderPath(context.getExternalCacheDir(), context.getCacheDir());
    }

    /**
     * Folder of the stored requests, ending with "/". It is kept in the private files folder, not
     * in {@link #getLocalFilesPath(Context)}: the splash screen treats a non-empty local folder as
     * already unpacked data.
     */
    public static String getLocalSyncPath(Context context) {
        return folderPath(new File(context.getFilesDir(), "sync"), null);
    }

    /** The folder, or the fallback when it is null, made if missing; its path ends with "/". */
    private static String folderPath(File dir, File fallback) {
        if (dir == null) {
            dir = fallback;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * TourML file of a tour: &lt;local&gt;&lt;id&gt;/&lt;id&gt;-&lt;asset profile&gt;.xml, with ':'
     * replaced by '-' in the id and the "wzap:" prefix removed from the profile. The file may not
     * exist. Null when the id is null.
     */
    public static File getLocalTourFile(Context context, String tourId) {
        if (tourId == null) {
            return null;
        }
        String folder = tourId.replace(":", "-");
        String profile = context.getString(R.string.bundledata_assetprofile).replace("wzap:", "");
        return new File(new StringBuilder(getLocalFilesPath(context)).append(folder)
                .append("/").append(folder).append("-").append(profile).append(".xml").toString());
    }

    /**
     * TourML file of an asset (game, quiz) of a tour: &lt;local&gt;&lt;tour id&gt; + the source uri
     * of the asset, without its query. The asset is looked up in the current tour when its id
     * matches, else in the local tour file. The asset id matches with ':' or '-'. Null when the
     * asset or its source is not found.
     */
    public static File getLocalAssetTourMLFile(Context context, String tourId, String assetId) {
        if (tourId == null || assetId == null) {
            return null;
        }

        Tour tour = WZData.with(context).getCurrentTour();
        if (tour == null || !tourId.equals(tour.getId())) {
            tour = null;
            File tourFile = getLocalTourFile(context, tourId);
            if (tourFile != null && tourFile.exists()) {
                try {
                    tour = (Tour) ModuleDataBinding.deserializeFile(tourFile, Tour.class);
                } catch (Exception e) {
                    Log.e(TAG, "Unable to read tour file " + tourFile, e);
                }
            }
        }
        if (tour == null || tour.getAssetList() == null) {
            return null;
        }

        String wantedId = assetId.replace(":", "-");
        for (Asset asset : tour.getAssetList()) {
            if (asset.getId() != null && asset.getId().replace(":", "-").equalsIgnoreCase(wantedId)) {
                if (asset.getSource() == null || asset.getSource().getUri() == null) {
                    return null;
                }
                String uri = asset.getSource().getUri().split("\\?")[0];
                return new File(getLocalFilesPath(context) + tourId.replace(":", "-") + uri);
            }
        }
        return null;
    }

    /**
     * Copies a bundled APK asset to the cache folder and returns the copy; null when the asset
     * does not exist or cannot be copied.
     */
    public static File getFileFromAsset(Context context, String assetPath) {
        if (assetPath == null) {
            return null;
        }
        InputStream in = null;
        OutputStream out = null;
        File file = new File(context.getCacheDir(), assetPath);
        try {
            in = context.getAssets().open(assetPath);
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            Log.w(TAG, "No asset " + assetPath);
            file.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return file;
    }

    /**
     * Deletes a file or a folder with all its content.
     */
    public static boolean removeFolder(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    removeFolder(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * MD5 of a file, as 32 lowercase hex digits; null when the file cannot be read.
     */
    public static String getCheckSum(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            Log.e(TAG, "Unable to compute md5 of " + path, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    //*********************************************************************************************
    //************************************ APPLICATION ********************************************
    //*********************************************************************************************

    /**
     * True when there is a connected active network.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * versionName of the application, "" if unknown.
     */
    public static String getApplicationVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return (info == null || info.versionName == null) ? "" : info.versionName;
    }

    /**
     * versionCode of the application, 0 if unknown.
     */
    public static int getApplicationCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found", e);
            return null;
        }
    }

    //*********************************************************************************************
    //************************************** SIZES ************************************************
    //*********************************************************************************************

    /**
     * Size in bytes as a readable value, e.g. "12.3 MB". si: powers of 1000, else of 1024.
     */
    public static String convertBytesToHumanValue(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefixes = si ? "kMGTPE" : "KMGTPE";
        if (exp > prefixes.length()) {
            exp = prefixes.length();
        }
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(unit, exp), prefixes.charAt(exp - 1));
    }

    /**
     * dp to pixels with the display density.
     */
    public static int convertDpToPX(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Scales a bitmap so that its longer side equals max, keeping its ratio.
     */
    public static Drawable resizeDrawableForMaxSize(Context context, BitmapDrawable drawable, int max) {
        if (drawable == null || drawable.getBitmap() == null || max <= 0) {
            return drawable;
        }
        Bitmap bitmap = drawable.getBitmap();
        int w, h;
        if (bitmap.getHeight() * max / bitmap.getWidth() > max) {
            h = max;
            w = Math.max(1, bitmap.getWidth() * max / bitmap.getHeight());
        } else {
            w = max;
            h = Math.max(1, bitmap.getHeight() * max / bitmap.getWidth());
        }
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, w, h, true));
    }

    /**
     * Same as {@link #resizeDrawableForMaxSize(Context, BitmapDrawable, int)} for a drawable
     * resource; a non bitmap drawable is returned as is.
     */
    public static Drawable resizeDrawableForMaxSize(Context context, int resId, int max) {
        Drawable drawable = context.getResources().getDrawable(resId);
        if (drawable instanceof BitmapDrawable) {
            return resizeDrawableForMaxSize(context, (BitmapDrawable) drawable, max);
        }
        return drawable;
    }

    //*********************************************************************************************
    //************************************** DIALOGS **********************************************
    //*********************************************************************************************

    /**
     * Shows the shared progress dialog. When the context is a
     * {@link DialogInterface.OnClickListener} the dialog has a cancel button (BUTTON_NEGATIVE)
     * calling it.
     */
    public static void showProgressDialog(final Context context, final int messageId) {
        showSharedProgressDialog(context, messageId, context instanceof DialogInterface.OnClickListener);
    }

    /**
     * Shows the shared progress dialog as a plain spinner the user cannot cancel.
     */
    public static void showSimpleProgressDialog(final Context context, final int messageId) {
        showSharedProgressDialog(context, messageId, false);
    }

    private static void showSharedProgressDialog(final Context context, final int messageId, final boolean withCancel) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!canShowDialog(context)) return;
                dismissProgressDialog();
                sProgressDialog = new ProgressDialog(context);
                sProgressDialog.setMessage(context.getString(messageId));
                sProgressDialog.setIndeterminate(true);
                sProgressDialog.setCancelable(false);
                if (withCancel) {
                    sProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                            (DialogInterface.OnClickListener) context);
                }
                sProgressDialog.show();
            }
        });
    }

    /**
     * Hides the shared progress dialog; does nothing when none is shown.
     */
    public static void hideProgressDialog() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    private static void dismissProgressDialog() {
        if (sProgressDialog != null) {
            try {
                if (sProgressDialog.isShowing()) {
                    sProgressDialog.dismiss();
                }
            } catch (Exception e) {
                // the window of the dialog is already gone
                Log.w(TAG, "Unable to dismiss progress dialog", e);
            }
            sProgressDialog = null;
        }
    }

    /**
     * Alert with a title, a message and an OK button.
     */
    public static void showAlertDialog(final Context context, final int titleId, final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!canShowDialog(context)) return;
                new AlertDialog.Builder(context)
                        .setTitle(titleId)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * No network alert, with the context as button listener: its caller, the splash screen, is a
     * {@link DialogInterface.OnClickListener}.
     */
    public static void showAlertNetworkDisabledDialog(final Context context, final int titleId, final String message) {
        showAlertNetworkDisabledDialog(context, (DialogInterface.OnClickListener) context, titleId, message);
    }

    /**
     * No network alert: positive button (settings) and negative button (cancel) both call the
     * listener.
     */
    public static void showAlertNetworkDisabledDialog(final Context context, final DialogInterface.OnClickListener listener,
                                                      final int titleId, final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!canShowDialog(context)) return;
                new AlertDialog.Builder(context)
                        .setTitle(titleId)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_parameters, listener)
                        .setNegativeButton(R.string.common_cancel, listener)
                        .show();
            }
        });
    }

    private static boolean canShowDialog(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return false;
        }
        return true;
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
