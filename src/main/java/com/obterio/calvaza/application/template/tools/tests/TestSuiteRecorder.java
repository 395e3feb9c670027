/*
 * Appends recorded commands, one line each, to a file in the public Downloads directory. One
 * shared instance is created on the first getInstance call, and its constructor fixes the file
 * name from the time of that call. Every command written through that instance therefore goes to
 * the same file.
 */
package com.obterio.calvaza.application.template.tools.tests;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TestSuiteRecorder {
    private static TestSuiteRecorder INSTANCE;
    /**
     * Static, but set only by the constructor, which getInstance runs once.
     */
    private static String currentTestSuite;
    private final String TESTSUITE_FILE_NAME = "wz-test-";
    private final String TAG_TEST_RECORDER = "TEST RECORDER";
    /**
     * The not-found log message notes that writing here may need the WRITE_EXTERNAL_STORAGE
     * permission.
     */
    private static File STORAGE_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    private TestSuiteRecorder() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateandTime = sdf.format(new Date());
        currentTestSuite = TESTSUITE_FILE_NAME + currentDateandTime + ".wzt";
    }

    public static TestSuiteRecorder getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TestSuiteRecorder();
        }
        return INSTANCE;
    }

    public void writeInTestSuite(Context context, String _cmd){
        File file = new File(STORAGE_DIR + "/" + currentTestSuite);
        try
        {
            Log.d(TAG_TEST_RECORDER, "" + file.getAbsolutePath());
            if (!file.exists())
            {
                file.createNewFile();
            }
            Log.d("file", "" + file.exists());
            // Opened in append mode so earlier commands stay; each call opens and closes the file.
            FileOutputStream f = new FileOutputStream(file, true);
            PrintWriter pw = new PrintWriter(f);
            pw.println(_cmd);
            pw.flush();
            pw.close();
            f.close();
            Log.d(TAG_TEST_RECORDER, currentTestSuite + " ==> cmd record");
        } catch (FileNotFoundException e)
        {
            // Failures are logged and swallowed; the command is lost and the caller is not told.
            e.printStackTrace();
            Log.i(TAG_TEST_RECORDER,
                    "******* File not found. Did you"
                            + " add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}
