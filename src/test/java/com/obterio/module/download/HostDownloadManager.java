package com.obterio.module.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Android's download service as the host runs it, which Robolectric's ShadowDownloadManager only
 * records: an enqueued request is pending with an unknown size (-1), its query cursor gives the
 * sizes to getInt too, and transfer() fetches each
 * pending request's URI over HTTP into its destination, marks it successful (or failed) and sends
 * DownloadManager.ACTION_DOWNLOAD_COMPLETE with its id. Registered for all tests in
 * robolectric.properties; AppDriver.settle calls transfer().
 */
@Implements(DownloadManager.class)
public class HostDownloadManager extends ShadowDownloadManager {

    private static final List<Long> pending = new ArrayList<>();

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ShadowRequest shadowRequest = Shadow.extract(request);
        shadowRequest.setStatus(DownloadManager.STATUS_PENDING);
        shadowRequest.setTotalSize(-1);
        synchronized (pending) {
            pending.add(id);
        }
        return id;
    }

    /** Sizes read with getInt, as the platform's cursor allows (Robolectric's answers 0). */
    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public int getInt(int column) {
                if (column == getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                        || column == getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    return (int) getLong(column);
                return super.getInt(column);
            }
        };
    }

    @Resetter
    public static void reset() {
        ShadowDownloadManager.reset();
        synchronized (pending) {
            pending.clear();
        }
    }

    /** Performs the pending transfers, as the host's download service would. */
    public static void transfer() {
        List<Long> ids;
        synchronized (pending) {
            if (pending.isEmpty())
                return;
            ids = new ArrayList<>(pending);
            pending.clear();
        }
        Context app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        for (long id : ids) {
            DownloadManager.Request request = manager.getRequest(id);
            if (request == null)
                continue;
            ShadowRequest shadowRequest = Shadow.extract(request);
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(shadowRequest.getUri().toString()).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new java.io.IOException("HTTP " + connection.getResponseCode());
                File destination = new File(shadowRequest.getDestination().getPath());
                destination.getParentFile().mkdirs();
                long size = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; size += read)
                        out.write(buffer, 0, read);
                }
                shadowRequest.setTotalSize(size);
                shadowRequest.setBytesSoFar(size);
                shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (Exception e) {
                shadowRequest.setStatus(DownloadManager.STATUS_FAILED);
            }
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }
}
