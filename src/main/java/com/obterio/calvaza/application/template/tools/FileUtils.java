/*
 * Copies bundled APK assets and downloads HTTP resources into local files, both through the shared
 * copy and close helpers. copyAssets handles its own failures: a missing asset is logged and
 * skipped, and a failed copy deletes the partial destination. downloadFile streams into a sibling
 * .tmp file and replaces dest only after a complete 2xx download, and it reports errors to its
 * caller as IOException.
 */
package com.obterio.calvaza.application.template.tools;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File helpers: copy of APK assets and plain HTTP downloads.
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getCanonicalName();

    /**
     * Timeouts in milliseconds: 10 s to connect and 30 s between reads; going past either ends the
     * download with an IOException.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Copies the APK asset assetName (e.g. "tourml-data/x.zip") to the file destPath. Does
     * nothing when the asset does not exist.
     */
    public static void copyAssets(Context context, String assetName, String destPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
        } catch (IOException e) {
            Log.i(TAG, "No asset " + assetName);
            return;
        }

        File dest = new File(destPath);
        OutputStream out = null;
        try {
            // getParentFile is null for a bare file name, so folders are made only when a parent
            // path exists.
            if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }
            out = new FileOutputStream(dest);
            copy(in, out);
        } catch (IOException e) {
            Log.e(TAG, "Unable to copy asset " + assetName + " to " + destPath, e);
            // The stream is closed before the delete so the partial file is no longer open, and
            // out is set to null so the finally block skips it.
            close(out);
            out = null;
            dest.delete();
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * HTTP GET of url into dest. The content goes to a temporary file first, so dest is kept
     * as it was when the download fails.
     *
     * @throws IOException on a network error or a non 2xx response
     */
    public static void downloadFile(String url, File dest) throws IOException {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        // The temporary file sits next to dest, e.g. tour.zip.tmp for tour.zip, so the rename
        // stays within one folder.
        File tmp = new File(dest.getPath() + ".tmp");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setInstanceFollowRedirects(true);

            int code = connection.getResponseCode();
            // Only 2xx codes pass: a 304 or 404 throws here, before any folder or file is created.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }

            if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }
            in = connection.getInputStream();
            out = new FileOutputStream(tmp);
            copy(in, out);
            // The temporary file is closed before it is renamed, and out is set to null so the
            // finally block does not close it again.
            out.close();
            out = null;

            // The old dest is deleted first; if that fails, an exception is thrown and the old
            // file stays in place.
            if (dest.exists() && !dest.delete()) {
                throw new IOException("Unable to replace " + dest);
            }
            if (!tmp.renameTo(dest)) {
                throw new IOException("Unable to rename " + tmp + " to " + dest);
            }
        } finally {
            close(in);
            close(out);
            // After a successful rename tmp no longer exists, so a file found here is a failed or
            // partial download.
            if (tmp.exists()) {
                tmp.delete();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1, then flushes; it closes neither stream.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * Close errors are swallowed so cleanup in a finally block does not replace the exception
     * already thrown.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
