/*
 * Sends stored PDF-generation requests from a local sync folder one at a time, through a chain of
 * worker threads. createRequest builds a request URL for callers to store. onStartCommand sets the
 * folder, then onHandleIntent starts the chain and blocks on a latch until it ends. Each
 * NextSyncThread sleeps, pops a stored request and posts it with Volley: success schedules the
 * next pop after 10 s, failure stores the request again and retries after 30 s. The chain ends
 * when the folder is empty, the device is offline or a failed request cannot be stored again.
 */
package com.obterio.calvaza.application.template.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obterio.module.databinding.ModuleDataBinding;
import com.obterio.module.databinding.ModuleDataBinding.WZParamRequest;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class StoredRequestSyncIntentService extends IntentService {

    private static final String TAG = StoredRequestSyncIntentService.class.getSimpleName();

    private static final long TIME_BETWEEN_REQUESTS = 10000L; // 10s
    private static final long TIME_AFTER_ERROR = 30000L; // 30s

    /**
     * Set by the first handled intent, so only that intent starts the chain; later intents to the
     * same instance return at once.
     */
    private boolean mIsStarted = false;
    /**
     * Shared between the sync thread and the Volley callbacks so that failCurrentRequest can store
     * the same request again.
     */
    private WZParamRequest mCurrentRequest;
    private NextSyncThread mCurrentThread;
    private File mSyncFolder;
    /**
     * Has a count of one: whichever path ends the chain counts it down, which lets onHandleIntent
     * return. Further countDown calls on a zero latch have no effect.
     */
    private final CountDownLatch mChainEnded = new CountDownLatch(1);

    public StoredRequestSyncIntentService() {
        super(StoredRequestSyncIntentService.class.getSimpleName());
    }

    /**
     * Parameters follow HashMap iteration order, so their order in the URL is not fixed. A null
     * poiIds gives an empty pid_list. For ["a","b"] and score 7, the query carries pid_list=a%2Cb
     * and score=7.
     */
    public static WZParamRequest createRequest(Context context, String scenarioId, List<String> poiIds, String name, String lang, String email, int score) {

        List<String> poiIdsSafe = poiIds;
        if (poiIdsSafe == null) {
            poiIdsSafe = Collections.emptyList();
        }

        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append("https://").append(context.getString(R.string.bundledata_urlapi)).append("/generatePdf");

        HashMap<String, String> params = new HashMap<>();
        params.put("lang", lang);
        params.put("email", email);
        params.put("scenario_pid", scenarioId);
        params.put("score", String.valueOf(score));
        params.put("pid_list", TextUtils.join(",", poiIdsSafe));


        boolean firstParam = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (firstParam) {
                firstParam = false;
                urlBuilder.append("?");
            }
            else {
                urlBuilder.append("&");
            }
            urlBuilder.append(entry.getKey()).append("=");
            try {
                urlBuilder.append(URLEncoder.encode(entry.getValue(), "utf-8"));
            }
            catch (UnsupportedEncodingException e) {
                //nothing
            }
        }

        return new WZParamRequest(urlBuilder.toString(), null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Set before super enqueues the intent, so the folder is ready when onHandleIntent runs on
        // the worker thread.
        mSyncFolder = new File(Tools.getLocalSyncPath(this));

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (!mIsStarted) {
            mIsStarted = true;

            // Random start delay in [0, 10000) ms; a draw of 0.25 waits 2500 ms.
            startNextRequest((long) (Math.random() * 10.0 * 1000));
            try {
                // Keeps the IntentService worker busy until the chain ends, so the service does
                // not stop itself while threads and callbacks are still running.
                mChainEnded.await();
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Replaces any previous sync thread; an interrupt during that thread's sleep ends it without
     * ending the chain. When offline, the chain ends and nothing is popped.
     */
    private void startNextRequest(long theTimeBeforeRequest) {
        if (Tools.isOnline(this)) {
            if (mCurrentThread != null) {
                mCurrentThread.interrupt();
            }

            mCurrentThread = new NextSyncThread(theTimeBeforeRequest);
            mCurrentThread.start();
        }
        else {
            mChainEnded.countDown();
        }
    }

    /**
     * Stores the request back in the sync folder so that it is popped again, then retries after 30
     * s. If storing throws, the chain ends.
     */
    private void failCurrentRequest() {
        try {
            ModuleDataBinding.storeRequest(mCurrentRequest, mSyncFolder);

            startNextRequest(TIME_AFTER_ERROR);
        }
        catch (IOException e) {
            Log.e(TAG, "Error on current request...", e);
            mChainEnded.countDown();
        }
    }

    private class NextSyncThread extends Thread {

        private final long mTimeBeforeRequest;

        public NextSyncThread(long timeBeforeRequest) {
            mTimeBeforeRequest = timeBeforeRequest;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(mTimeBeforeRequest);

                // A null pop means no requests are left, so the chain ends and the service stops
                // itself.
                mCurrentRequest = ModuleDataBinding.popStoredRequest(mSyncFolder);
                if (mCurrentRequest != null) {
                    Log.i(TAG, "Start Request: " + mCurrentRequest.url());

                    doRequest();
                }
                else {
                    mChainEnded.countDown();
                    stopSelf();
                }
            }
            catch (Exception e) {
                Log.e(TAG, "Error on handleIntent", e);
                // An interrupt comes from startNextRequest replacing this thread, and the new
                // thread carries the chain on, so only other exceptions end it.
                if (!(e instanceof InterruptedException)) {
                    mChainEnded.countDown();
                }
            }
        }

        private void doRequest() {
            // A new queue for each request, stopped in whichever callback runs.
            final RequestQueue queue = Volley.newRequestQueue(StoredRequestSyncIntentService.this);

            StringRequest jsonRequest = new StringRequest(Request.Method.POST, mCurrentRequest.url(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    queue.stop();
                    // fromJson returns null for an empty reply, which fails the instanceof check
                    // and counts as a failure.
                    Object object = new Gson().fromJson(response, StatusResult.class);
                    if (object instanceof StatusResult) {
                        StatusResult status = (StatusResult) object;
                        if (!status.isSuccess()) {
                            failCurrentRequest();
                        }
                        else {
                            startNextRequest(TIME_BETWEEN_REQUESTS);
                        }
                    }
                    else {
                        failCurrentRequest();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    queue.stop();
                    Log.e(TAG, "Error on response", error);

                    failCurrentRequest();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("X-USER-ID", getString(R.string.module_databinding_auth_user_id));
                    headers.put("X-PUBLIC-KEY", getString(R.string.module_databinding_auth_public_key));
                    return headers;
                }
            };

            // 60 s timeout, one retry and backoff multiplier 1, so the retry also waits 60 s.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
            queue.add(jsonRequest);
        }
    }

    /**
     * Only the status field is read from the JSON reply; success means exactly "ok".
     */
    private static class StatusResult {
        String status;

        public boolean isSuccess() {
            return status != null && status.equals("ok");
        }
    }
}
