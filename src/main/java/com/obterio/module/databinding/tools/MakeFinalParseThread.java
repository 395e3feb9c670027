package com.obterio.module.databinding.tools;

import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obterio.module.databinding.ModuleDataBinding;
import com.obterio.module.databinding.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.io.FileUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.core.Persister;

/**
 * Thread to parse the response
 */
public class MakeFinalParseThread extends Thread {

    private static final String      TAG = MakeFinalParseThread.class.getSimpleName();
    /**
     * The request from which this thread is reading
     */
    private final ModuleDataBinding mBinding;
    /**
     * The Handler to go back to the UI thread
     */
    private final Handler               mMainHandler;
    /**
     * The raw XML/JSON response in {@link String} format
     */
    private final String                mResponse;

    /**
     * Default constructor, specifying the {@link ModuleDataBinding} and the {@link String} of raw data
     *
     * @param moduleDataBinding the calling {@link ModuleDataBinding}
     * @param response the {@link String} data being response of a succesful webservice call
     */
    public MakeFinalParseThread(ModuleDataBinding moduleDataBinding, String response) {

        this.mBinding = moduleDataBinding;
        this.mResponse = response;
        // Posted runnables run on the context's main looper, so the binding must already have a
        // context when this thread is built.
        this.mMainHandler = new Handler(moduleDataBinding.getContext().getMainLooper());
    }

    /**
     * Optionally saves the raw response, parses it and notifies the listener
     */
    @Override
    public void run() {
        // The file stays null when raw saving is off, and the success callback then receives null.
        File file = null;
        if (mBinding.mustSaveRawFile()) {
            try {
                // The prefix must be at least three characters long, or createTempFile throws
                // IllegalArgumentException. The file goes in the default temp directory.
                file = File.createTempFile("wz.", ".data");
                FileUtils.write(file, mResponse);
            }
            catch (IOException e) {
                Log.e(TAG, "Error writing raw file.", e);
                notifyListener(new FailRunnable(mBinding));
                return;
            }
        }

        // A null format is parsed as XML, the same as an explicit XML format.
        if (mBinding.getFormat() == null || mBinding.getFormat() == ModuleDataBinding.Format.XML) {
            Serializer serializer = new Persister();
            try {
                Object out = serializer.read(mBinding.getResultClass(), mResponse);
                notifyListener(new SuccessRunnable(mBinding, out, file));

            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            catch (PersistenceException e) {
                // The Simple XML Persister throws this when the response does not match the result
                // class, and it is reported as a parsing failure.
                Log.e(TAG, e.getLocalizedMessage());
                notifyListener(new FailRunnable(mBinding));
            }
            catch (Exception e) {
                e.printStackTrace();
                notifyListener(new FailRunnable(mBinding));
            }
        }
        else {

            final Gson gson = new Gson();
            Object out;
            try {
                out = gson.fromJson(mResponse, mBinding.getResultClass());
            }
            catch (JsonParseException e) {
                Log.e(TAG, "Error parsing JSON response.", e);
                notifyListener(new FailRunnable(mBinding));
                return;
            }

            notifyListener(new SuccessRunnable(mBinding, out, file));
        }
    }

    /**
     * Notifies the listener via the provided {@link Runnable} respecting the UI thread indication
     * in {@link ModuleDataBinding}
     *
     * @param runnable the {@link Runnable} to inform the listener
     */
    private void notifyListener(Runnable runnable) {
        // When going back to the UI thread is off, the listener runs directly on this worker
        // thread.
        if (mBinding.mustGoBackToUIThread()) {
            mMainHandler.post(runnable);
        }
        else {
            runnable.run();
        }
        // This only sets the interrupt flag of this thread and does not stop run().
        interrupt();
    }

    /**
     * {@link Runnable} for response parser success
     */
    private static class SuccessRunnable implements Runnable {

        private final ModuleDataBinding mBinding;
        private final Object         mObject;
        private final File           mFile;

        /**
         * Constructor
         *
         * @param binding
         * @param object
         * @param srcFile
         */
        private SuccessRunnable(ModuleDataBinding binding, Object object, File srcFile) {
            this.mBinding = binding;
            this.mObject = object;
            this.mFile = srcFile;
        }

        /**
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            // With no listener, nothing is reported and the request count is not incremented.
            if (mBinding.getOnModuleDataBindingListener() != null) {
                mBinding.getOnModuleDataBindingListener().onModuleDataBindingSuccessFile(mObject, false, mFile);
                // With no request list, every success also fires onModuleDataBindingSuccessAll.
                // Otherwise incrCount() runs once per success, so with three requests the final
                // callback fires on the third.
                if (mBinding.getRequestList() == null || mBinding.incrCount() == mBinding.getRequestList().size()) {
                    mBinding.getOnModuleDataBindingListener().onModuleDataBindingSuccessAll();
                }
            }
        }
    }

    /**
     * {@link Runnable} for response parser failure
     */
    private static class FailRunnable implements Runnable {

        private final ModuleDataBinding mBinding;

        /**
         * Constructor
         *
         * @param binding
         */
        private FailRunnable(ModuleDataBinding binding) {
            this.mBinding = binding;
        }

        /**
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            if (mBinding.getOnModuleDataBindingListener() == null) {
                return;
            }
            // A request list must be longer than getCount(), because the failing request is
            // looked up at that index; without a request list, null is passed.
            mBinding.getOnModuleDataBindingListener().onModuleDataBindingFail(mBinding.getContext().getString(R.string.module_databinding_error_parsing),
                                                                         false, mBinding.getRequestList() == null ? null : (ModuleDataBinding.WZRequest) mBinding.getRequestList()
                                                                                   .get(mBinding.getCount()));
        }
    }
}
