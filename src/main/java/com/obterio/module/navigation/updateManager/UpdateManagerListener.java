/*
 * Receives UpdateManager's progress as a fraction, then its completion or failure.
 */
package com.obterio.module.navigation.updateManager;

public interface UpdateManagerListener {
    public void onUpdateProgress(float progress);
    public void onDownloadComplete();
    public void onDownloadFail();
}
