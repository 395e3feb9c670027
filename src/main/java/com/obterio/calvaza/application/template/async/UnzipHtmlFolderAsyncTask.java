package com.obterio.calvaza.application.template.async;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class UnzipHtmlFolderAsyncTask extends AsyncTask<String, String, Boolean> {


    private static final String TAG = UnzipHtmlFolderAsyncTask.class.getSimpleName();

    /**
     * Path of the archive; both the output folder and every entry's destination are derived from
     * it by replacing ".zip".
     */
    private String uri = null;
    /**
     * Destination of the last index-like entry seen; a later match overwrites an earlier one.
     */
    private String htmlIndex;
    private String lastHtml;
    /**
     * Counts only ".html" entries that passed the folder check; onPostExecute uses it to allow a
     * lone page to serve as the index.
     */
    private int htmlCount = 0;

    public UnzipHtmlFolderAsyncTask(String uri) {
        this.uri = uri;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground; mkdirs does nothing if the folder already
        // exists.
        String folderName = uri.replace(".zip", "");
        File f = new File(folderName);
        f.mkdirs();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // One buffer reused for every entry; only the first c bytes of each read are written, so
        // leftover bytes never reach a file.
        byte buffer[] = new byte[4096];
        InputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(uri);
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            return false;
        }
        if (fileInputStream != null) {
            ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
            if (zipInputStream != null) {
                try {
                    // The trailing separator stops a sibling such as "/data/site2/x" from matching
                    // the prefix "/data/site".
                    String targetFolder = new File(uri.replace(".zip", "")).getCanonicalPath() + File.separator;
                    ZipEntry zipEntry;
                    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        // For "/data/site.zip" and entry "img/logo.png" this gives
                        // "/data/site/img/logo.png".
                        String sFileName = uri.replace(".zip", "/") + zipEntry.getName();

                        // Skip entries that would be written outside the target folder
                        if (!new File(sFileName).getCanonicalPath().startsWith(targetFolder)) {
                            continue;
                        }

                        // Detect if there is html files
                        if (zipEntry.getName().endsWith(".html")) {
                            // Kept so a single page can be opened when no index-like name exists;
                            // with two or more pages it is not used.
                            lastHtml = sFileName;
                            htmlCount++;
                        }

                        // Is this the index.html ?
                        if (zipEntry.getName().endsWith("/index.html") || zipEntry.getName().equals("index.html")
                                || zipEntry.getName().equals("agenda.html")
                                || zipEntry.getName().equals("info.html")
                                || zipEntry.getName().equals("cgu.html")) {
                            // The index-like names are checked in zip order, so if an archive
                            // holds both "index.html" and "info.html", whichever appears later is
                            // the one opened.
                            htmlIndex = sFileName;
                        }

                        // Directory entries write nothing; the folders a file needs are created
                        // just before that file is written.
                        if (!zipEntry.isDirectory()) {
                            createFolderIfNecessary(sFileName);
                            FileOutputStream fileOutPutStream = null;
                            try {
                                fileOutPutStream = new FileOutputStream(sFileName);
                                Arrays.fill(buffer, (byte) 0);
                                // read returns -1 at the end of the current entry, not of the
                                // whole archive.
                                int c = zipInputStream.read(buffer);
                                while (c != -1) {
                                    fileOutPutStream.write(buffer, 0, c);
                                    c = zipInputStream.read(buffer);
                                }
                            } finally {
                                // The entry is closed before getNextEntry moves on; if the output
                                // stream never opened, the exception leaves the loop anyway.
                                if (fileOutPutStream != null) {
                                    fileOutPutStream.close();
                                    zipInputStream.closeEntry();
                                }
                            }
                        }
                    }
                } catch (IOException ioe) {
                    // Any failure ends the whole extraction with false; files already written stay
                    // on disk.
                    Log.e(TAG, ioe.getLocalizedMessage(), ioe);
                    return false;
                } catch (Exception ex) {
                    Log.e(TAG, ex.getLocalizedMessage(), ex);
                    return false;
                } finally {
                    // A return in this finally replaces the try's outcome, so a failed close
                    // reports false even after every entry was written.
                    try {
                        zipInputStream.close();
                        fileInputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getLocalizedMessage(), e);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds the parent folder from the "/"-separated parts and drops empty parts, so
     * "/data/site/img/logo.png" gives "/data/site/img"; the result always starts with "/".
     */
    private void createFolderIfNecessary(String sFileName) {
        String[] splits = sFileName.split("/");
        if (splits.length > 1) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < splits.length - 1; i++) {
                if (!splits[i].isEmpty()) {
                    sb.append("/");
                    sb.append(splits[i]);
                }
            }
            File f = new File(sb.toString());
            if (!f.exists()) {
                f.mkdirs();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // When the result is false, no callback is made.
        if (result) {
            // First : index.html is found ?
            if (htmlIndex != null) {
                folderUnzipped("file://" + htmlIndex);
            }
            // Only one html file, we load it !
            else if (htmlCount == 1 && lastHtml != null) {
                folderUnzipped("file://" + lastHtml);
            } else {
                Log.e(TAG, "missing index.html in asset zip...");
                folderUnzipped(null);
            }
        }
    }

    protected abstract void folderUnzipped(String htmlIndex);
}
