/*
 * Base for sources that load calendar events and hand them to a Listener. createProviderFor picks
 * the iCalendar subclass for URLs ending in ".ics" and the RSS subclass for every other URL.
 * Subclasses fill mEvents during start and then pass that same list to the listener.
 */
package com.obterio.calvaza.application.template.data.diary;

import android.content.Context;

import com.obterio.calvaza.application.template.data.diary.impl.GoogleICalDiaryProvider;
import com.obterio.calvaza.application.template.data.diary.impl.RssDiaryProvider;
import com.obterio.calvaza.application.template.tools.calendar.CalendarEvent;

import java.util.ArrayList;

public abstract class DiaryProvider {

    /**
     * Filled by the subclass's parsing; it is never cleared here, so repeated start calls on one
     * instance add to the same list.
     */
    protected final ArrayList<CalendarEvent> mEvents;
    protected final Listener mListener;
    protected final String mUrl;
    protected final Context mContext;

    /**
     * url must not be null, because endsWith is called on it; a query string after ".ics" sends
     * the URL to the RSS provider.
     */
    public static DiaryProvider createProviderFor(Context context, Listener l, String url) {
        return url.endsWith(".ics")?
                new GoogleICalDiaryProvider(context, l, url) :
                new RssDiaryProvider(context, l, url);
    }

    public DiaryProvider(Context c, Listener listener, String url){
        mContext = c;
        mListener = listener;
        mEvents = new ArrayList<>();
        mUrl = url;
    }

    public abstract void start();

    public interface Listener {
        void onEventRetrieved(ArrayList<CalendarEvent> mEvents);
    }
}
