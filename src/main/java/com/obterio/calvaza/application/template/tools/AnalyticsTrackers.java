/*
 * Hands out lazily created analytics trackers through one shared instance that keeps only the
 * application context. get builds the tracker for an id on first use and caches it. It caches null
 * when the tracking id resource is empty, so that check is not repeated. trackScreenView sends a
 * screen view and dispatches queued hits at once, and does nothing when the tracker is null.
 */
package com.obterio.calvaza.application.template.tools;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obterio.calvaza.application.template.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to provide analytics trackers throughout the application
 */
public class AnalyticsTrackers {

    public static final String TRACKER_APP = "APP";

    private static AnalyticsTrackers instance;

    private final Map<String, Tracker> mTrackers = new HashMap<>();
    private final Context mContext;

    private AnalyticsTrackers(Context context) {
        // Hold reference to application context
        mContext = context.getApplicationContext();
    }

    /**
     * The first caller's context builds the instance; contexts passed in later calls are ignored.
     */
    public static synchronized AnalyticsTrackers getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTrackers(context);
        }

        return instance;
    }

    /**
     * Synchronized so that two callers cannot build the same tracker twice. An unknown id throws
     * IllegalArgumentException and is never cached.
     */
    private synchronized Tracker get(String trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            Tracker tracker = null;

            switch (trackerId) {

                // App tracker
                case TRACKER_APP:
                    if (!mContext.getString(R.string.ga_tracking_id).isEmpty()) {
                        tracker = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.ga_app_tracker);
                    }
                    mTrackers.put(trackerId, tracker);
                    break;

                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + trackerId);
            }
        }

        return mTrackers.get(trackerId);
    }


    /**
     * Send a {@link com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder}.
     *
     * @param trackerName Id of the tracker to use (one of the TRACKER_* constants).
     * @param screenName  Screen name
     */
    public void trackScreenView(String trackerName, String screenName) {
        Tracker tracker = get(trackerName);
        if (tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            // Immediately dispatch hits
            GoogleAnalytics.getInstance(mContext).dispatchLocalHits();
        }
    }

}
