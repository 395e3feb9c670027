/*
 * Downloads a set of assets into a fresh cache folder, reports combined progress, and on success
 * moves each file to its final location. start asks the AssetIdUriBinder for each asset's URL and
 * size and queues one download per asset. The shared listener tracks finished and in-flight bytes
 * per download id. Once every queued download has completed, finalizeDownload moves the files on a
 * background thread and notifies the UpdateManagerListener and then the binder. A failed download
 * cancels the remaining ones, and a failed download or move deletes the cache folder and reports
 * failure.
 */
package com.obterio.module.navigation.updateManager;

import android.net.Uri;
import android.util.Log;

import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class UpdateManager {
    private static final String TAG = UpdateManager.class.getSimpleName();

    private File mCacheFolder;
    private AssetIdUriBinder mBinder;
    private UpdateManagerListener mListener;
    private final ArrayList<String> mAssetIds;
    private ThinDownloadManager mDownloadManager;
    private boolean mIsCancel;
    /**
     * Caller-given denominator for progress. A value of 0 makes the reported fraction Infinity or
     * NaN instead of throwing.
     */
    private long mTotalSize;
    /**
     * Bytes counted for finished downloads, using their expected sizes from the binder rather than
     * the bytes actually received.
     */
    private long mDownloadedSize;
    /**
     * Sum of the in-flight shares held in mAssetCurrentSizeMap.
     */
    private long mCurrentSize = 0;


    public UpdateManager(ArrayList<String> assetIds, long totalSize, UpdateManagerListener listener) {
    	this.mAssetIds = assetIds;
    	this.mListener = listener;
    	this.mTotalSize = totalSize;
        this.mDownloadManager = new ThinDownloadManager();
    }

    public void start(AssetIdUriBinder binder) {
        this.mBinder = binder;
        // A random UUID subfolder keeps each run's files apart from other runs in the same cache
        // root.
        this.mCacheFolder = new File(binder.getUpdateCacheFolder(), UUID.randomUUID()
                .toString());
        this.mCacheFolder.mkdirs();
        this.mIsCancel = false;
        this.mDownloadedSize = 0;
        this.mCurrentSize = 0;
        // Resetting the counters and both maps lets start run again on the same instance.
        this.mDownloadAssetSizeMap.clear();
        this.mAssetCurrentSizeMap.clear();
        if (this.mAssetIds == null || this.mAssetIds.isEmpty()) {
            // With no assets, the run goes straight to finalizing, which then only reports
            // success.
            this.finalizeDownload();
        } else {
            for (String assetId : this.mAssetIds) {
                Uri url = binder.convertAssetIdToUrl(assetId);
                Uri uri = Uri.fromFile(getAssetCacheUri(assetId));
                // An asset without a URL is skipped and gets no entry in the size map.
                if (url != null && uri != null) {
                    DownloadRequest downloadRequest = new DownloadRequest(url)
                            .setDestinationURI(uri).setDownloadListener(this.mDownloadListener);
                    int id = this.mDownloadManager.add(downloadRequest);
                    Log.i(TAG, assetId + " => " + id);
                    // The expected size is keyed by the id the download manager returns, which is
                    // the only key the callbacks receive.
                    this.mDownloadAssetSizeMap.put(id, binder.convertAssetIdToSize(assetId));
                }
            }
        }
    }
    
    private File getAssetCacheUri(String assetId) {
        return new File(this.mCacheFolder, assetId);
    }

    /**
     * Expected size per queued download id. An entry is removed when its download completes, so an
     * empty map means every queued download has finished.
     */
    private final HashMap<Integer, Long> mDownloadAssetSizeMap = new HashMap<Integer, Long>();
    /**
     * Latest in-flight byte share per download id, replaced on each progress event.
     */
    private final HashMap<Integer, Long> mAssetCurrentSizeMap = new HashMap<Integer, Long>();

    private DownloadStatusListener mDownloadListener = new DownloadStatusListener() {

        @Override
        public void onDownloadComplete(int id) {
            if (!mIsCancel) {
                // Adds the finished asset's full expected size and drops its in-flight share.
                Long share = mAssetCurrentSizeMap.remove(id);
                // Takes the asset's in-flight share out of mCurrentSize so its bytes are not
                // counted twice once the full size is added.
                mCurrentSize -= share == null ? 0 : share;
                Long assetSize = mDownloadAssetSizeMap.remove(id);
                mDownloadedSize += assetSize == null ? 0 : assetSize;
                if (UpdateManager.this.mDownloadAssetSizeMap.isEmpty()) {
                    finalizeDownload();
                }
            }
        }

        @Override
        public void onDownloadFailed(int id, int errorCode, String errorMessage) {
            if (!mIsCancel) {
            	// Stops the remaining downloads so that one failure ends the whole run.
            	mDownloadManager.cancelAll();
                Log.i(TAG, "Error on download (" + id + "): " + errorMessage);
                onFail();
            }
        }

        @Override
        public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
            if (!mIsCancel) {
                long assetTotalBytes = mDownloadAssetSizeMap.get(id);
                // The share is the progress percentage of the expected size. For example, 2000
                // bytes at 30 percent gives 30 * 20.0 = 600. Only the change from the previous
                // share is added, so with 1000 bytes finished and a total of 5000, the listener
                // gets (1000 + 600) / 5000 = 0.32.
                long share = (long) (progress * (assetTotalBytes / 100f));
                Long previous = mAssetCurrentSizeMap.put(id, share);
                mCurrentSize += share - (previous == null ? 0 : previous);
                if (UpdateManager.this.mListener != null) {
                    UpdateManager.this.mListener
                            .onUpdateProgress((float) (mDownloadedSize + mCurrentSize)
                                    / UpdateManager.this.mTotalSize);
                }
            }
        }
    };

    private void finalizeDownload() {
    	
        // File moves run on a new thread. onDownloadComplete, finalizeUpdate, and onFail after a
        // move error are therefore called off the caller's thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
            	boolean isSuccess = true;
                if (mAssetIds != null && !mAssetIds.isEmpty()) {
                    for (String assetId : mAssetIds) {
                        File cachedFile = getAssetCacheUri(assetId);
                        AssetIdUriBinder binder = UpdateManager.this.mBinder;
                        // After release the binder is null, and the run ends without any callback.
                        if (binder == null) {
                            isSuccess = false;
                            break;
                        }
                        // An asset without a download URL was never queued, so it has nothing to move.
                        if (binder.convertAssetIdToUrl(assetId) == null) {
                            continue;
                        }
                        Uri finalUri = binder.convertAssetIdToLocalUri(assetId);
                        try {
                            // Any file already at the final path is removed first, because
                            // FileUtils.moveFile throws when the destination exists.
                            FileUtils.deleteQuietly(new File(finalUri.getPath()));
                            FileUtils.moveFile(cachedFile, new File(finalUri.getPath()));
                        } catch (IOException e) {
                        	isSuccess = false;
                            Log.i(TAG, "Error on moving cache file to final location:", e);
                            onFail();
                            break;
                        }
                    }
                }
                // A cancel that arrives while files are moving suppresses the success callbacks.
                if(isSuccess && !UpdateManager.this.mIsCancel){
                	// File.delete removes only an empty folder. That holds here because every
                	// queued file has been moved out.
                	mCacheFolder.delete();
                    if (mListener != null) {
                        mListener.onDownloadComplete();
                    }
                    if (mBinder != null) {
                        mBinder.finalizeUpdate();
                    }
                }
            }
            
        }).start();
    }

    private void onFail() {
        // Removes the whole cache folder, including partial downloads.
        FileUtils.deleteQuietly(mCacheFolder);
        if (mListener != null) {
            mListener.onDownloadFail();
        }
    }

	/**
	 * Sets the flag first so that callbacks still arriving are ignored, then stops the downloads
	 * and deletes the cache folder.
	 */
	public void cancel() {
        this.mIsCancel = true;
        this.mDownloadManager.cancelAll();
        FileUtils.deleteQuietly(this.mCacheFolder);
    }

    /**
     * Drops the binder and listener and releases the download manager.
     */
    public void release() {
        this.mBinder = null;
        this.mListener = null;
        this.mBinder = null;
        this.mDownloadManager.release();
    }
}
