/*
 * Callbacks through which a ride download reports progress and its final result.
 */
package com.obterio.calvaza.application.template.tools.download;

public interface RideDownloadListener {

    void onDownloadComplete();

    void onDownloadFail();

    void onDownloadProgress(float progress);
}
