package com.obterio.module.databinding.tools;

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
 * Util class to save easily serializable objects to app file space
 */
public class SaveDataUtil {

    /** TAG used to debug/log */
    private static final String TAG = SaveDataUtil.class.getCanonicalName();

    /**
     * Check if a file exist
     *
     * @param context {@link Context}
     * @param filename {@link String} name of file
     * @return <code>true</code> if the file exist
     */
    public static boolean fileExist(Context context, String filename) {
        // This only lists names in the app's private files directory and matches them exactly, so
        // filename must be a plain name.
        List<String> listFiles = Arrays.asList(context.fileList());
        return listFiles.contains(filename);
    }

    /**
     * Remove a file
     *
     * @param context {@link Context}
     * @param filename {@link String} name of file
     */
    public static void removeFile(Context context, String filename) {
        if (fileExist(context, filename)) {
            Log.i(TAG, "Remove file: " + filename);
            context.deleteFile(filename);
        }
    }

    /**
     * Write a file
     *
     * @param context {@link Context}
     * @param filename {@link String} name of file
     * @param data {@link Object} data to write in file
     */
    public static void write(Context context, String filename, Object data) {
        // The data goes to a temporary file that replaces any earlier file of that name only once complete.
        String tmpName = filename + ".tmp";
        removeFile(context, tmpName);
        boolean written = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // With MODE_PRIVATE, the file is readable only by this app.
            fos = context.openFileOutput(tmpName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            // data must be Serializable, or writeObject throws NotSerializableException. Write
            // errors are only logged, so the caller gets no signal.
            oos.writeObject(data);
            oos.flush();
            written = true;
            Log.i(TAG, "Write file: " + filename);
        }
        catch (FileNotFoundException e) {
            Log.e(TAG, "Unexpected FileNotFoundException...", e);
        }
        catch (IOException e) {
            Log.e(TAG, "Unexpected IOException...", e);
        }
        finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (oos != null) {
                    oos.close();
                }
            }
            catch (IOException e) {
                written = false;
                Log.e(TAG, "Unexpected IOException when closing streams...", e);
            }
        }
        if (written) {
            written = context.getFileStreamPath(tmpName).renameTo(context.getFileStreamPath(filename));
        }
        if (!written) {
            Log.e(TAG, "File not written: " + filename);
            context.deleteFile(tmpName);
        }
    }

    /**
     * Read a file and return the instance of the object
     *
     * @param context {@link Context}
     * @param filename {@link String} name of file
     * @param type expected exact class of the stored object
     * @return {@link Object} that has been stored in the file, or <code>null</code> if it is missing or of another class
     */
    public static Object read(Context context, String filename, Class<?> type) {
        Object data = null;
        // A missing file returns null without opening any stream.
        if (fileExist(context, filename)) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = context.openFileInput(filename);
                ois = new ObjectInputStream(fis);
                data = ois.readObject();
                Log.i(TAG, "Read file: " + filename);
                // This is an exact class match, so an instance of a subclass of type is also
                // returned as null.
                data = (data != null && data.getClass().equals(type)) ? data : null;
            }
            catch (FileNotFoundException e) {
                /*
                 * should never happen for reading if the file exists. This exception is thrown if the
                 * file does not exist or cannot be opened for reading.
                 */
                Log.e(TAG, "file seems inexistant: " + filename, e);
            }
            catch (StreamCorruptedException e) {
                Log.e(TAG, "Stream Corrupted: " + filename, e);
            }
            catch (IOException e) {
                Log.e(TAG, "Unexpected IOException...", e);
            }
            catch (ClassNotFoundException e) {
                Log.e(TAG, "Class not found...", e);
            }
            finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (ois != null) {
                        ois.close();
                    }
                }
                catch (IOException e) {
                    Log.e(TAG, "Unexpected IOException when closing streams...", e);
                }
            }
        }
        // The result is null for a missing file, a class mismatch, or any read or deserialization
        // error.
        return data;
    }
}
