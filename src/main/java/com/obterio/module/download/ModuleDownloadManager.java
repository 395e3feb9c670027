/*
 * Runs files through Android's DownloadManager and reports progress and outcome to a listener,
 * with all state in static fields shared by the service, two receivers and polling threads.
 * start() stores a context that must implement the listener and launches the service; onCreate
 * fetches the system DownloadManager and creates the in-progress map, and onHandleIntent registers
 * the receivers. download() enqueues a request, records it and starts a polling thread that runs
 * until the map is empty. The completion receiver drops ended entries and signals when none
 * remain; stop() unregisters and drops the context.
 */
package com.obterio.module.download;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.obterio.module.download.interfaces.OnDownloadManagerListener;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleDownloadManager extends IntentService {

	// Tag for the logger
	private static final String TAG = ModuleDownloadManager.class.getCanonicalName();

	/**
	 * Set only by start(), from the context passed in; the callbacks below call it without a null
	 * check, so start() must succeed first.
	 */
	private static OnDownloadManagerListener onDownloadManagerListener = null;
	private static Context context = null;
	private static Class<?> serviceClass = null;
	private static Intent locationIntent = null;
	private static DownloadManager downloadManager = null;
	/**
	 * Keyed by each Download's getId(); created in onCreate, so it stays null, and adds are
	 * dropped, until the service has been created.
	 */
	private static ConcurrentHashMap<String, Download> downloadInProgress = null;

	// Construction
	public ModuleDownloadManager() {
		// The name given here names the IntentService worker thread; the service stops itself once
		// onHandleIntent returns, but the receivers it registers stay registered on the context
		// kept by start().
		super("ModuleDownloadManager");
	}

	// ON HANDLE INTENT
	@Override
	protected void onHandleIntent(Intent intent) {

		// Register receivers
		ModuleDownloadManager.registerReceivers();

		// Start listener
		ModuleDownloadManager.getOnDownloadManagerListener().onDownloadManagerStart();
	}

	// ON CREATE
	@Override
	public void onCreate() {
		// The context comes from start(), and creating the map only while the manager is unset
		// keeps one map, with its entries, across later service restarts.
		if (ModuleDownloadManager.getDownloadManager() == null && ModuleDownloadManager.getContext() != null) {
			ModuleDownloadManager.setDownloadManager((DownloadManager) ModuleDownloadManager.getContext().getSystemService(Context.DOWNLOAD_SERVICE));
			ModuleDownloadManager.setDownloadInProgress(new ConcurrentHashMap<String, Download>());
		}
		super.onCreate();
	}

	// Start services
	public static void start(Context _context) {
		// The context is stored before the cast, so one that does not implement the listener is
		// still kept while the listener keeps its earlier value, and the service is not started.
		try {
			ModuleDownloadManager.setContext(_context);
			ModuleDownloadManager.setOnDownloadManagerListener((OnDownloadManagerListener) ModuleDownloadManager.getContext());
			ModuleDownloadManager.setServiceClass(com.obterio.module.download.ModuleDownloadManager.class);
	        ModuleDownloadManager.setLocationIntent(new Intent(ModuleDownloadManager.getContext(), ModuleDownloadManager.getServiceClass()));
	        ModuleDownloadManager.getContext().startService(ModuleDownloadManager.getLocationIntent());
		}
		catch (ClassCastException _e) {
			// On a first failed start the listener is still null, so the error is only logged.
			if (ModuleDownloadManager.getOnDownloadManagerListener() != null) {
				ModuleDownloadManager.getOnDownloadManagerListener().onDownloadManagerFailedToStart(
						_e.getLocalizedMessage()
				);
			}
			else {
				Log.e(TAG, _e.getLocalizedMessage());
			}
		}
	}

	/**
	 * The finally block clears the intent and context even if unregistering throws; the listener,
	 * DownloadManager and map are kept, so a later start() reuses them.
	 */
	public static void stop() {
		try {
			if (ModuleDownloadManager.getContext() != null) {
				ModuleDownloadManager.unregisterReceivers();
				if (ModuleDownloadManager.getLocationIntent() != null) {
					ModuleDownloadManager.getContext().stopService(ModuleDownloadManager.getLocationIntent());
				}
			}
		}
		catch (Exception _e) {
			Log.e(TAG, _e.getLocalizedMessage());
		}
		finally {
			ModuleDownloadManager.setLocationIntent(null);
			ModuleDownloadManager.setContext(null);
		}
	}

	// DOWNLOAD METHOD
	public static long download(String key, String url, String dstURL, String nameNotif, String nameFile) {
		// Requires start() and service creation first: the destination uses the stored context,
		// and enqueue needs the manager set in onCreate.
		Download download = new Download(key, url, nameNotif, nameFile);
		Log.v(TAG, "Downloading : " + url);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// Allows Wi-Fi and mobile data but not roaming; the file goes to the dstURL subfolder of
		// the app's external files directory under the Download's file name.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setTitle(nameNotif);
		request.setAllowedOverRoaming(false);
		request.setDestinationInExternalFilesDir(ModuleDownloadManager.getContext(), dstURL, download.getNameFile());

		// This id is what the polling thread, the completion receiver and stop(Long) match on.
		long downloadId = ModuleDownloadManager.getDownloadManager().enqueue(request);
		download.setDownloadId(downloadId);
		// If the map already holds an entry with the same getId(), the old entry stays, though the
		// new request is still queued and reported to the listener.
		ModuleDownloadManager.addDownloadInProgress(download.getId(), download);
		ModuleDownloadManager.getOnDownloadManagerListener().onDownloadManagerStartFile(download);
		// Every call starts another polling thread, and each runs until the map is empty, so
		// several downloads mean several threads polling the same entries.
		ModuleDownloadManager.startUpdateUi();

		return downloadId;
	}

	private static void startUpdateUi() {
		(new Thread(new Runnable() {

			@Override
			public void run() {
				// The loop has no sleep and queries continuously; it ends only when the completion
				// receiver or stop(Long) has emptied the map.
				while (
					ModuleDownloadManager.getDownloadManager() != null
					&& ModuleDownloadManager.getDownloadInProgress() != null
					&& ! ModuleDownloadManager.getDownloadInProgress().isEmpty()
				) {
					// Iterates a snapshot of the values so entries removed meanwhile by the
					// receiver do not disturb this pass.
					ArrayList<Download> downloadInProgressCopy = new ArrayList<Download>(ModuleDownloadManager.getDownloadInProgress().values());
					for (Download download : downloadInProgressCopy) {
						DownloadManager.Query q = new DownloadManager.Query();
				        q.setFilterById(download.getDownloadId());
				        Cursor c = ModuleDownloadManager.getDownloadManager().query(q);
				        if (c.moveToFirst()) {
				        	try {
								int bytesDownloaded = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
								int bytesTotalSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
								long totalBytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
								// The total is -1 while the size is still unknown, so no progress
								// is sent then. Example: 512000 of 2048000 bytes gives 512000 *
								// 100 / 2048000 = 25.
								if (totalBytes >= 0) {
									// Long arithmetic keeps bytes * 100 from overflowing; the byte
									// counts given to the listener are read as int.
									int progress = (int) ((c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100l) / totalBytes);

									ModuleDownloadManager.getOnDownloadManagerListener().onDownloadManagerProgress(
											download,
											progress,
											bytesDownloaded,
											bytesTotalSize
									);
								}
							}
				        	catch (ArithmeticException e) {
				        		// A total of 0 divides by zero; the failure is reported but the
				        		// entry stays in the map, so it is reported again on each pass.
				        		ModuleDownloadManager.getOnDownloadManagerListener().onDownloadManagerFailed(
				        				download,
				        				e.getLocalizedMessage()
				        		);
				        	}
				        }
				        c.close();
					}
				}
				Thread.interrupted();
			}
		})).start();
	}

	// Download complete
	private static BroadcastReceiver onComplete = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctxt, Intent intent) {
			String action = intent.getAction();
			// The system sends this broadcast when a download ends, whether it succeeded or
			// failed.
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				ArrayList<Download> downloadInProgressCopy = new ArrayList<Download>(ModuleDownloadManager.getDownloadInProgress().values());
				for (Download download : downloadInProgressCopy) {
					if (download.getDownloadId().equals(downloadId)) {
						DownloadManager.Query q = new DownloadManager.Query();
				        q.setFilterById(download.getDownloadId());
				        Cursor c = ModuleDownloadManager.getDownloadManager().query(q);
				        if (c.moveToFirst()) {
				        	final int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				            switch (status) {
                                case DownloadManager.STATUS_PAUSED:
                                    // Paused, successful and failed downloads leave the map before
                                    // their callback runs, so the listener sees the map without
                                    // them; pending and running entries stay and keep being
                                    // polled.
                                    ModuleDownloadManager.removeDownloadInProgress(download.getId());
                                    ModuleDownloadManager.statusPaused(c, download);
                                    break;

                                case DownloadManager.STATUS_PENDING:
                                    ModuleDownloadManager.getOnDownloadManagerListener().onDownloadManagerPending(download);
                                    break;

                                case DownloadManager.STATUS_RUNNING:
                                    ModuleDownloadManager.getOnDownloadManagerListener().onDownloadManagerRunning(download);
                                    break;

                                case DownloadManager.STATUS_SUCCESSFUL:
                                    ModuleDownloadManager.removeDownloadInProgress(download.getId());
                                    ModuleDownloadManager.getOnDownloadManagerListener().onDownloadManagerFinishFile(download);
                                    break;

                                case DownloadManager.STATUS_FAILED:
                                    ModuleDownloadManager.removeDownloadInProgress(download.getId());
                                    ModuleDownloadManager.statusFailed(c, download);
                                    break;
                            }
				        }
				        c.close();
					}
				}

				// Checked after every completion broadcast, even one whose id is not in the map,
				// so onDownloadManagerFinish can fire more than once.
				if (ModuleDownloadManager.getDownloadInProgress().isEmpty()) {
					ModuleDownloadManager.getOnDownloadManagerListener().onDownloadManagerFinish();
				}
			}
		}
	};

	// Notification click
	private static BroadcastReceiver onNotificationClick = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctxt, Intent intent) {
			// Forwards every click without checking which download it belongs to.
			ModuleDownloadManager.getOnDownloadManagerListener().onDownloadManagerNotificationClicked();
		}
	};

	// Fail
	private static void statusFailed(Cursor c, Download _download) {
		// Reason codes not listed below leave the text "no reason".
		String statusText = "no reason";
		switch(c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON))) {
	         case DownloadManager.ERROR_CANNOT_RESUME:
	        	 statusText = "ERROR_CANNOT_RESUME";
	         break;

	         case DownloadManager.ERROR_DEVICE_NOT_FOUND:
	        	 statusText = "ERROR_DEVICE_NOT_FOUND";
	         break;

	         case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
	        	 statusText = "ERROR_FILE_ALREADY_EXISTS";
	         break;

	         case DownloadManager.ERROR_FILE_ERROR:
	        	 statusText = "ERROR_FILE_ERROR";
	         break;

	         case DownloadManager.ERROR_HTTP_DATA_ERROR:
	        	 statusText = "ERROR_HTTP_DATA_ERROR";
	         break;

	         case DownloadManager.ERROR_INSUFFICIENT_SPACE:
	        	 statusText = "ERROR_INSUFFICIENT_SPACE";
	         break;

	         case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
	        	 statusText = "ERROR_TOO_MANY_REDIRECTS";
	         break;

	         case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
	        	 statusText = "ERROR_UNHANDLED_HTTP_CODE";
	         break;

	         case DownloadManager.ERROR_UNKNOWN:
	        	 statusText = "ERROR_UNKNOWN";
	         break;
		 }
		 // Not stopping download due to error
		 ModuleDownloadManager.getOnDownloadManagerListener().onDownloadManagerFailed(_download, statusText);
	}

	// Paused
	private static void statusPaused(Cursor c, Download _download) {
		// An unlisted pause reason leaves the text empty.
		String statusText = "";
        switch(c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON))) {
            case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                statusText = "PAUSED_QUEUED_FOR_WIFI";
            break;

            case DownloadManager.PAUSED_UNKNOWN:
                statusText = "PAUSED_UNKNOWN";
            break;

            case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                statusText = "PAUSED_WAITING_FOR_NETWORK";
            break;

            case DownloadManager.PAUSED_WAITING_TO_RETRY:
                statusText = "PAUSED_WAITING_TO_RETRY";
            break;
        }
        // Not stopping download due to pause
        ModuleDownloadManager.getOnDownloadManagerListener().onDownloadManagerPaused(_download, statusText);
	}

	// Register Broadcast receivers
	private static void registerReceivers() {
		// Runs on the worker thread each time the service handles an intent, registering the same
		// static receivers on the stored context again.
		try {
			ModuleDownloadManager.getContext().registerReceiver(
	        		onComplete,
	        		new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
	        );
			ModuleDownloadManager.getContext().registerReceiver(
	        		onNotificationClick,
	        		new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED)
	        );
		}
		catch (IllegalStateException _e) {
			Log.e(TAG, _e.getLocalizedMessage());
		}
	}

	// Unregister Broadcast receivers
	private static void unregisterReceivers() {
		try {
			ModuleDownloadManager.getContext().unregisterReceiver(onComplete);
			ModuleDownloadManager.getContext().unregisterReceiver(onNotificationClick);
		}
		catch (IllegalStateException _e) {
			Log.e(TAG, _e.getLocalizedMessage());
		}
	}

	// Map of downloads in progress
	public static void addDownloadInProgress(String key, Download value) {
		// Before onCreate the map is null and the entry is dropped; an existing key is never
		// overwritten.
		if (ModuleDownloadManager.getDownloadInProgress() != null) {
			if (! ModuleDownloadManager.getDownloadInProgress().containsKey(key)) {
				ModuleDownloadManager.getDownloadInProgress().put(key, value);
			}
		}
	}
	public static void removeDownloadInProgress(String key) {
		// Also requires the manager to be set, so nothing is removed before onCreate.
		if (ModuleDownloadManager.getDownloadInProgress() != null && ModuleDownloadManager.getDownloadManager() != null) {
			if (ModuleDownloadManager.getDownloadInProgress().containsKey(key)) {
				ModuleDownloadManager.getDownloadInProgress().remove(key);
			}
		}
	}
	/**
	 * This and the lookup below return false and null while the map does not exist yet.
	 */
	public static boolean downloadInProgressContains(String key) {
		if (ModuleDownloadManager.getDownloadInProgress() != null) {
			return ModuleDownloadManager.getDownloadInProgress().containsKey(key);
		}
		return false;
	}
	public static Download getDownloadInProgressByKey(String key) {
		if (ModuleDownloadManager.getDownloadInProgress() != null) {
			return ModuleDownloadManager.getDownloadInProgress().get(key);
		}
		return null;
	}


	// Remove
	public static void stop(Long downloadId) {
		// Needs the context from start(), which is null after stop(). This removes the enqueued
		// download and its entry in the in-progress map.
		DownloadManager dm = (DownloadManager) ModuleDownloadManager.context.getSystemService(Context.DOWNLOAD_SERVICE);
		// DownloadManager.remove cancels the download and deletes any partial or complete file;
		// this path does not call onDownloadManagerFinish.
		dm.remove(downloadId);
		if (ModuleDownloadManager.getDownloadInProgress() != null) {
			// Every entry with this id is removed, scanning a snapshot so removal does not disturb
			// the loop.
			for (Download download : new ArrayList<Download>(ModuleDownloadManager.getDownloadInProgress().values())) {
				if (download.getDownloadId().equals(downloadId)) {
					ModuleDownloadManager.removeDownloadInProgress(download.getId());
				}
			}
		}
	}

	// Getters and setters
	public static OnDownloadManagerListener getOnDownloadManagerListener() {
		return onDownloadManagerListener;
	}
	public static void setOnDownloadManagerListener(OnDownloadManagerListener _onDownloadManagerListener) {
		ModuleDownloadManager.onDownloadManagerListener = _onDownloadManagerListener;
	}
	public static Context getContext() {
		return context;
	}
	public static void setContext(Context _context) {
		ModuleDownloadManager.context = _context;
	}
	public static Class<?> getServiceClass() {
		return serviceClass;
	}
	public static void setServiceClass(Class<?> _service) {
		ModuleDownloadManager.serviceClass = _service;
	}
	public static Intent getLocationIntent() {
		return locationIntent;
	}
	public static void setLocationIntent(Intent _locationIntent) {
		ModuleDownloadManager.locationIntent = _locationIntent;
	}
	public static DownloadManager getDownloadManager() {
		return downloadManager;
	}
	public static void setDownloadManager(DownloadManager downloadManager) {
		ModuleDownloadManager.downloadManager = downloadManager;
	}
	/**
	 * Returns the shared map itself, so changes made through it affect the polling threads and the
	 * completion receiver.
	 */
	public static ConcurrentHashMap<String, Download> getDownloadInProgress() {
		return downloadInProgress;
	}
	public static void setDownloadInProgress(ConcurrentHashMap<String, Download> _downloadInProgress) {
		ModuleDownloadManager.downloadInProgress = _downloadInProgress;
	}
}
