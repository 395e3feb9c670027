package com.obterio.calvaza.application.template.tools.calvaza;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.List;

/**
 * Utils for method load & save by object stream
 */

public class SaveDataUtil {

    private static final String TAG = SaveDataUtil.class.getCanonicalName();

    /**
     * Looks only in the app's private files directory and needs an exact name match.
     */
    public static boolean fileExist(Context context, String fileName) {
        List<String> files = Arrays.asList(context.fileList());
        return files.contains(fileName);
    }

    /**
     * Does nothing when the file does not exist.
     */
    public static void removeFile(Context context, String fileName){
        if(fileExist(context, fileName)){
            Log.i(TAG, "Remove file: "+fileName);
            context.deleteFile(fileName);
        }
    }

    /**
     * Save an object in a file by writing.
     *
     * @param context  we need context to save
     * @param fileName filename to save, remember it to retrieve your data
     * @param object   object to save
     */
    public static void write(Context context, String fileName, Object object) {
        FileOutputStream fileOut = null;
        ObjectOutputStream objOut = null;
        // The object is written to a temporary file first. The old file is replaced only when the
        // write succeeded, so a failed write keeps the earlier data.
        String tmpName = fileName + ".tmp";
        boolean written = false;
        removeFile(context, tmpName);
        try {
            fileOut = context.openFileOutput(tmpName, Context.MODE_PRIVATE);
            objOut = new ObjectOutputStream(fileOut);
            // The object and everything it references must be Serializable. Otherwise writeObject
            // throws, and the error is only logged here.
            objOut.writeObject(object);
            objOut.flush();
            written = true;
            Log.i(TAG, "Write file: "+fileName);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Unexpected FileNotFoundException...", e);
        } catch (IOException e) {
            Log.e(TAG, "Unexpected IOException...", e);
        } finally {
            try {
                if (fileOut != null)
                    fileOut.close();
                if (objOut != null)
                    objOut.close();
            } catch (IOException e) {
                Log.e(TAG, "Unexpected IOException when closing streams...", e);
            }
        }
        if (!written || !context.getFileStreamPath(tmpName).renameTo(context.getFileStreamPath(fileName))) {
            Log.e(TAG, "File not replaced: " + fileName);
            removeFile(context, tmpName);
        }
    }

    /**
     * Read an object in a file by loading.
     *
     * @param context  we need context for loading
     * @param fileName filename to read
     * @param c        type of Class
     * @return the object, null if there was a problem
     */
    static public Object read(Context context, String fileName, Class c) {
        //if inexistant file we return null
        if (!fileExist(context, fileName))
            return null;

        FileInputStream fileIn = null;
        ObjectInputStream objIn = null;
        Object result = null;
        // Every failure returns null, so callers cannot tell a missing file from a corrupt one.
        try {
            fileIn = context.openFileInput(fileName);
            objIn = new ObjectInputStream(fileIn);
            result = objIn.readObject();
            Log.i(TAG, "Read file: "+fileName);
            //if the result isn't exactly of the wanted class we return null
            if (result == null || !result.getClass().equals(c)) {
                return null;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file seems inexistant: " + fileName, e);
            return null;
        } catch (StreamCorruptedException e) {
            Log.e(TAG, "Stream Corrupted: " + fileName, e);
            return null;
        } catch (IOException e) {
            Log.e(TAG, "Unexpected IOException...", e);
            return null;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Class not found...", e);
            return null;
        } finally {

            try {
                if (fileIn != null)
                    fileIn.close();
                if (objIn != null)
                    objIn.close();
            } catch (IOException e) {
                Log.e(TAG, "Unexpected IOException when closing streams...", e);
            }
        }
        //the result is passed
        return result;
    }
}
