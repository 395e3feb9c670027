package com.obterio.module.download.interfaces;

import com.obterio.module.download.Download;

/**
 * This interface permits to be notified on important download events such as failure, success, progression, ...
 */
public interface OnDownloadManagerListener {

	/**
	 * Notifies that the download manager can be started and that all files are ready to be downloaded
	 */
	void onDownloadManagerStart();

	/**
	 * Notifies that the download manager fails to start, i.e. some files are absent or invalid
	 *
     */
	void onDownloadManagerFailedToStart(String message);

	/**
	 * Notifies that the download manager can start the downloading of the file
	 * @param file the file definition
	 */
	void onDownloadManagerStartFile(Download file);

	/**
	 * Notifies that the file download is complete
	 * @param file the file definition
	 */
	void onDownloadManagerFinishFile(Download file);

	/**
	 * Notifies that the download manager is complete for all files
	 */
	void onDownloadManagerFinish();

	/**
	 * Notifies that the download of a file is in progress
	 *
	 * @param file the file definition
	 * @param progress the file progression (in bytes)
	 * @param fileSize the file size (in bytes)
	 * @param max the overall  progression (in bytes)
	 */
	void onDownloadManagerProgress(Download file, int progress, int fileSize, int max);

	/**
	 * Notifies that the download of a file is pending
	 *
	 * @param file the file definition
	 */
	void onDownloadManagerPending(Download file);
	
	/**
	 * Notifies that the download of a file is paused
	 *
	 * @param file the file definition
	 * @param message the message
	 */
	void onDownloadManagerPaused(Download file, String message);

	/**
	 * Notifies that the download of a file is running
	 *
	 * @param file the file definition
	 */
	void onDownloadManagerRunning(Download file);
	
	/**
	 * Notifies that the download of a file has failed
	 *
	 * @param file the file definition
	 * @param message the message
	 */
	void onDownloadManagerFailed(Download file, final String message);

    /**
     * Notifies that the download manager notification has been clicked
     *
     */
    void onDownloadManagerNotificationClicked();

}
