/*
 * Downloads one tour set as a zip archive and extracts it into a folder in the app's files
 * directory. The caller passes a listener, then calls start. ThinDownloadManager writes the
 * archive to a temp file and reports to mDownloadListener. On completion it calls unzip, which
 * runs UnzipFiles off the main thread. onPostExecute then deletes the archive and tells the
 * listener whether the job worked. The shared mIsCancel flag, set by cancel and cleared by start,
 * silences all listener callbacks after a cancel. release frees the download manager's resources.
 */
package com.obterio.calvaza.application.template.tools.download;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.Tools;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RideDownloadManager {

    private static final String TAG = RideDownloadManager.class.getSimpleName();
    /**
     * Written by cancel and start, and read in every download and unzip callback. Once true, the
     * listener hears nothing more for this run.
     */
    private boolean mIsCancel;
    private final RideDownloadListener mListener;
    private final String mTourZipUrl;
    private final ThinDownloadManager mDownloadManager;
    private final String mZipName;
    private File mTourZipLocalFile;
    private final String mTourId;
    private final Context mContext;

    public RideDownloadManager(Context context, String tourSetId, RideDownloadListener listener){
        mContext = context;
        mListener = listener;
        mDownloadManager = new ThinDownloadManager();
        final String ASSET_PROFILE = mContext.getString(R.string.bundledata_assetprofile);
        final String URL_API = mContext.getString(R.string.bundledata_urlapi);
        mTourId = tourSetId;
        // Colons become dashes so the id is usable as a file name, so "set:12" gives "set-12.zip".
        // The same name, without ".zip", also names the extraction folder.
        mZipName = mTourId.replace(":", "-") + ".zip";
        // The string resource is a format with four arguments: the API base, the tour id, the zip
        // name and the asset profile.
        mTourZipUrl = mContext.getString(R.string.calvaza_scenario_zip, URL_API, mTourId, mZipName, ASSET_PROFILE);
    }

    public void start(){
        // A fresh destination file is chosen on every start, so mTourZipLocalFile always points at
        // the current run's archive.
        initZipLocalTempFile();
        mIsCancel = false;
        DownloadRequest downloadRequest = new DownloadRequest(Uri.parse(mTourZipUrl))
                .setDestinationURI(Uri.fromFile(mTourZipLocalFile))
                .setDownloadListener(mDownloadListener);
        mDownloadManager.add(downloadRequest);
    }

    private void initZipLocalTempFile() {
        File zipLocalFile;
        /* Falls back to a file in the cache folder if the temp file can't be created */
        try {
            // createTempFile gives a unique name in the files directory, so repeated downloads do
            // not overwrite each other's archive.
            zipLocalFile = File.createTempFile("temp.", ".zip", new File(Tools.getLocalFilesPath(mContext)));
        } catch (IOException e) {
            Log.e(TAG, "Unable to create temp file...", e);
            // The fallback reuses the tour's own zip name in the cache directory. That file is
            // overwritten by a later download of the same tour.
            zipLocalFile = new File(Tools.getLocalCachePath(mContext).concat(mZipName));
        }
        mTourZipLocalFile = zipLocalFile;
    }

    public void cancel() {
        mIsCancel = true;
        // The flag is set before cancelling, so any callbacks fired by cancelAll already see the
        // cancel and stay silent.
        mDownloadManager.cancelAll();
    }

    public void release(){
        mDownloadManager.release();
    }

    private DownloadStatusListener mDownloadListener = new DownloadStatusListener() {
        @Override
        public void onDownloadComplete(int id) {
            if ( !mIsCancel ) {
                unzip(mTourZipLocalFile);
            }
        }

        @Override
        public void onDownloadFailed(int id, int errorCode, String errorMessage) {
            // The partial archive is deleted even after a cancel. The listener is only told about
            // failures that were not caused by cancel.
            mTourZipLocalFile.delete();
            if ( !mIsCancel ) {
                mDownloadManager.cancelAll();
                if (mListener != null)
                    mListener.onDownloadFail();
            }
        }

        @Override
        public void onProgress(int id, long totalBytes, long downloadedBytes, int percent) {
            if ( !mIsCancel && mListener != null ) {
                // The library reports a 0 to 100 percent. Listeners get a 0 to 1 fraction instead,
                // so 45 becomes 0.45.
                float progress = percent / 100f;
                mListener.onDownloadProgress(progress);
            }
        }
    };

    /**
     * Public so an archive obtained elsewhere can be extracted through the same path. It replaces
     * mTourZipLocalFile, which onPostExecute later deletes. With zip name "set-12.zip", files go
     * to the files path plus "set-12/".
     */
    public void unzip(File zipLocalFile){
        mTourZipLocalFile = zipLocalFile;
        String path = Tools.getLocalFilesPath(mContext);
        String folderName = mZipName.replace(".zip", "/");
        new UnzipFiles(path, folderName).execute();
    }

    public class UnzipFiles extends AsyncTask<String, String, Boolean>
    {
        private String path = null;
        private String subFolder = null;

        public UnzipFiles(String path, String subFolder)
        {
            this.path = path;
            this.subFolder = subFolder;
        }

        /**
         * Runs on the main thread before doInBackground and creates the destination folder. A
         * folder that already exists is left in place.
         */
        protected void onPreExecute() {
            File container = new File(path + subFolder);
            //noinspection ResultOfMethodCallIgnored
            container.mkdirs();
        }

        /**
         * Streams the archive entry by entry into path + subFolder. It returns false on the first
         * open, read, write or close error, which leaves the files extracted so far in place. The
         * varargs values are not used.
         */
        protected Boolean doInBackground(String... values)
        {
            // Open the input stream
            InputStream fileInputStream;
            try {
                fileInputStream = new FileInputStream(mTourZipLocalFile);
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.getLocalizedMessage());
                return false;
            }

            if ( fileInputStream != null )
            {
                ZipInputStream zipInput = new ZipInputStream(fileInputStream);

                if ( zipInput != null )
                {
                    int BUFSIZ = 4096;
                    byte[] buf = new byte[BUFSIZ];

                    try
                    {
                        final File destFolder = new File(path + subFolder);
                        ZipEntry zipEntry;
                        while ( (zipEntry = zipInput.getNextEntry()) != null )
                        {
                            FileOutputStream fileOutPutStream = null;

                            // unzip entry
                            final String sFileName = path + subFolder + zipEntry.getName();
                            // Each entry's target is resolved and checked before anything is
                            // written. A name such as "../x" would resolve outside destFolder, so
                            // it aborts the whole extraction with an IOException.
                            if (!isInsideFolder(new File(sFileName), destFolder)) {
                                throw new IOException("Zip entry outside of target folder: " + zipEntry.getName());
                            }
                            // Directory entries only create folders. File entries create their
                            // parent folders too, for archives without directory entries.
                            if (zipEntry.isDirectory()) {
                                //noinspection ResultOfMethodCallIgnored
                                new File(sFileName).mkdirs();
                                continue;
                            }

                            try {
                                //noinspection ResultOfMethodCallIgnored
                                new File(sFileName).getParentFile().mkdirs();
                                fileOutPutStream = new FileOutputStream(sFileName);

                                int read = 0;
                                Arrays.fill(buf, (byte) 0);
                                read = zipInput.read(buf);

                                // Copies the entry in chunks of up to 4096 bytes until the zip
                                // stream reports -1 at the end of the current entry.
                                while (read != -1) {
                                    fileOutPutStream.write(buf, 0, read);
                                    read = zipInput.read(buf);
                                }
                            } finally {
                                // Closes each output file before the next entry, including when a
                                // write fails.
                                if (fileOutPutStream != null) fileOutPutStream.close();
                            }
                        }
                    } catch (IOException e){
                        Log.e(TAG, "IOException unzipping...", e);
                        return false;
                    } catch (Exception e) {
                        Log.e(TAG, "Exception unzipping...", e);
                        return false;
                    }
                    finally
                    {
                        try {
                            if ( zipInput != null ) zipInput.close();
                            if ( fileInputStream != null ) fileInputStream.close();
                        } catch (IOException e) {
                            Log.e(TAG, "IOException closing stream...", e);
                            return false;
                        }
                    }
                }
            }

            return true;
        }

        private boolean isInsideFolder(File file, File folder) throws IOException {
            String folderPath = folder.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Compares canonical paths, which resolves ".." and symlinks. The separator suffix
            // stops a sibling such as "set-12-other" from passing as inside "set-12".
            return filePath.equals(folderPath) || filePath.startsWith(folderPath + File.separator);
        }

        /**
         * Runs on the main thread. The archive is only deleted after a successful extraction, so
         * on failure it stays on disk.
         */
        protected void onPostExecute(Boolean status)
        {
            if ( status ) {
                // Delete the downloaded zip file
                if (mTourZipLocalFile.exists()) mTourZipLocalFile.delete();
                if (!mIsCancel && mListener != null)
                    mListener.onDownloadComplete();
            }
            else {
                if (!mIsCancel && mListener != null)
                    mListener.onDownloadFail();
            }
        }
    }

}
