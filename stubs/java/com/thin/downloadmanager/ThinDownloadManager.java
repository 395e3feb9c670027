/*
 * Stand-in for ThinDownloadManager (com.thin.downloadmanager), which no registry serves.
 * A small working replacement: each added request is downloaded over HTTP (HttpURLConnection) on a
 * worker thread, one after another, into its destination file (a file: URI); progress, completion
 * and failure reach the request's listener on the main thread. Cancelled requests stop, lose their
 * partial file and call back nothing more.
 */
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThinDownloadManager {

    /** errorCode given for a failure that is not an HTTP status (network or file error). */
    private static final int ERROR_IO = -1;

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<DownloadRequest> mRequests = new ArrayList<DownloadRequest>();
    private int mLastId = 0;

    /**
     * @return the id the listener's callbacks carry for this request
     */
    public int add(final DownloadRequest request) {
        synchronized (mRequests) {
            request.id = ++mLastId;
            mRequests.add(request);
        }
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
        return request.id;
    }

    public void cancelAll() {
        synchronized (mRequests) {
            for (DownloadRequest request : mRequests) {
                request.cancelled = true;
            }
            mRequests.clear();
        }
    }

    public void release() {
        cancelAll();
        mWorker.shutdown();
    }

    private void download(final DownloadRequest request) {
        if (request.cancelled) {
            return;
        }
        File destination = new File(request.destinationUri.getPath());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                fail(request, status, "HTTP " + status + " for " + request.uri);
                return;
            }
            final long total = connection.getContentLength();
            File parent = destination.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (request.cancelled) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progress(request, total, done, percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (request.cancelled) {
                destination.delete();
                return;
            }
            finished(request);
            post(request, new Runnable() {
                @Override
                public void run() {
                    request.listener.onDownloadComplete(request.id);
                }
            });
        } catch (IOException e) {
            destination.delete();
            fail(request, ERROR_IO, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void progress(final DownloadRequest request, final long total, final long done, final int percent) {
        post(request, new Runnable() {
            @Override
            public void run() {
                request.listener.onProgress(request.id, total, done, percent);
            }
        });
    }

    private void fail(final DownloadRequest request, final int errorCode, final String message) {
        finished(request);
        post(request, new Runnable() {
            @Override
            public void run() {
                request.listener.onDownloadFailed(request.id, errorCode, message);
            }
        });
    }

    private void finished(DownloadRequest request) {
        synchronized (mRequests) {
            mRequests.remove(request);
        }
    }

    /** Runs the callback on the main thread unless the request has been cancelled by then. */
    private void post(final DownloadRequest request, final Runnable callback) {
        if (request.listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.cancelled) {
                    callback.run();
                }
            }
        });
    }
}
