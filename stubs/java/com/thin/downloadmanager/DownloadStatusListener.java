/*
 * Stand-in for ThinDownloadManager's listener (com.thin.downloadmanager), which no registry serves.
 * Called on the main thread by ThinDownloadManager.
 */
package com.thin.downloadmanager;

public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
