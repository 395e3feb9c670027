/*
 * Downloads an iCalendar feed with Volley, parses it with ical4j, and turns upcoming VEVENT
 * components into CalendarEvent objects for the listener. A one-year window filter is applied
 * first, then each event must start after the current time. Its type comes from the first "#tag"
 * in its description, and a "lat,lon" LOCATION becomes an Android Location. The list is sorted by
 * start value before delivery, and the progress dialog is hidden on both success and failure. The
 * Google API client callbacks only log.
 */
package com.obterio.calvaza.application.template.data.diary.impl;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obterio.calvaza.application.template.data.diary.DiaryProvider;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.calendar.CalendarEvent;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.filter.Filter;
import net.fortuna.ical4j.filter.PeriodRule;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Period;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;

public class GoogleICalDiaryProvider extends DiaryProvider
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    private final static String TAG = GoogleICalDiaryProvider.class.getSimpleName();

    /**
     * Shared by every instance and created lazily from the application context, so it does not
     * hold on to an activity.
     */
    private static RequestQueue sQueue;
    
    public GoogleICalDiaryProvider(Context c, Listener listener, String url) {
        super(c, listener, url);
    }

    @Override
    public void start() {

        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        RequestQueue queue = sQueue;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, mUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Volley calls this listener on the main thread, so parsing runs there.
                        parseResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the progress dialog is hidden and the listener receives
                // the current event list.
                Log.e(TAG, "Error while retrieving Google Calendar !");
                Tools.hideProgressDialog();
                if(mListener != null) {mListener.onEventRetrieved(mEvents);}
            }
        });

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    private void parseResponse(String response) {
        try {

            StringReader sin = new StringReader(response);
            CalendarBuilder builder = new CalendarBuilder();
            Calendar calendar = builder.build(sin);

            // Date range filter
            java.util.Calendar date = java.util.Calendar.getInstance();
            java.util.Calendar endDate = java.util.Calendar.getInstance();
            // The window runs from now to exactly one year later.
            endDate.add(java.util.Calendar.YEAR, 1);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Period period = new Period(new DateTime(date.getTime()), new DateTime(endDate.getTime()));
            Filter filter = new Filter(new PeriodRule(period));

            // An event inside the window can still be dropped later, because the start check below
            // requires DTSTART to be after the current time.
            Collection<Component> eventsCollection = filter.filter(calendar.getComponents("VEVENT"));

            Log.v(TAG, "Filtering Calendar Event between : '" + sdf.format(date.getTime()) + "' and '"
                    + sdf.format(endDate.getTime()) + "' ... [Total Event Found = "+eventsCollection.size()+"]");

            for (Component c : eventsCollection) {

                String type = "default";
                // Each event must carry DTSTART and SUMMARY; DESCRIPTION and LOCATION may be absent.
                // getProperty returns null for an absent property.
                String description = c.getProperty("DESCRIPTION") != null ? c.getProperty("DESCRIPTION").getValue() : "";
                // Matches one or more '#' at the start or after whitespace, followed by identifier
                // characters. For "#Concert\nOpen air" the type becomes "Concert" and the
                // description becomes "Open air"; the tag is removed only when a newline follows
                // it, and only the first tag is used.
                Pattern p = Pattern.compile("(?:\\s|\\A)[##]+([A-Za-z0-9-_]+)");
                Matcher m = p.matcher(description);
                if (m.find()) {
                    type = m.group().trim();
                    type = type.replace("#", "");
                    description = description.replace("#" + type + "\n","");
                }

                CalendarEvent e = new CalendarEvent();

                // An event whose DTSTART value is empty is skipped without a log entry.
                if (c.getProperty("DTSTART").getValue().length() > 0) {
                    DtStart dtStart = new DtStart(c.getProperty("DTSTART").getParameters(), c.getProperty("DTSTART").getValue());
                    // DTEND is optional, and the event then stores a null end.
                    DtEnd dtEnd = c.getProperty("DTEND") != null ? new DtEnd(c.getProperty("DTEND").getParameters(), c.getProperty("DTEND").getValue()) : null;

                    // Only events starting strictly after the current moment are kept.
                    if (dtStart.getDate().compareTo(new Date()) > 0) {

                        e.setStart(dtStart);
                        e.setEnd(dtEnd);
                        e.setTitle(c.getProperty("SUMMARY").getValue());
                        e.setDescription(description);
                        e.setType(type);

                        String icalLocation = c.getProperty("LOCATION") != null ? c.getProperty("LOCATION").getValue() : "";
                        try {

                            // "48.85, 2.35" splits into two parts, and parseDouble ignores the
                            // surrounding spaces; any other number of parts keeps the event with a
                            // null location.
                            if (icalLocation.split(",").length == 2) {
                                Location eventLocation = new Location("");
                                eventLocation.setLatitude(Double.parseDouble(icalLocation.split(",")[0]));
                                eventLocation.setLongitude(Double.parseDouble(icalLocation.split(",")[1]));
                                e.setLocation(eventLocation);
                            } else {
                                e.setLocation(null);
                                Log.d(TAG, "Calendar Item removed ! LOCATION field must be 'lat, lon' format != " + icalLocation);
                            }


                            mEvents.add(e);
                        } catch (NumberFormatException ex) {
                            Log.d(TAG, "Impossible to parse Double Location in '" + icalLocation + "'");
                            e.setLocation(null);
                            mEvents.add(e);
                        }
                    } else {
                        Log.v(TAG, "Calendar Event is Passed : " + c.getProperty("SUMMARY").getValue() + " / "
                                + c.getProperty("DTSTART").getValue());
                    }
                }

            }

            // Sort by dates
            Collections.sort(mEvents, new Comparator<CalendarEvent>() {
                @Override
                public int compare(CalendarEvent calendarEvent, CalendarEvent calendarEvent1) {
                    // Start values are compared as strings, so the order follows time only when
                    // the values share one format.
                    return calendarEvent.getStart().getValue().compareTo(calendarEvent1.getStart().getValue());
                }
            });

            // The listener receives the provider's own list, not a copy.
            if(mListener != null) {mListener.onEventRetrieved(mEvents);}

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserException e) {
            e.printStackTrace();
        } finally {
            Tools.hideProgressDialog();
        }
    }



    /**
     * These connection callbacks only log and change no state.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.v(TAG, "GoogleApiClient.ConnectionCallbacks onConnected called ...");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.v(TAG, "GoogleApiClient.ConnectionCallbacks onConnectionSuspended called ...");
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.w(TAG, "GoogleApiClient.OnConnectionFailedListener : onConnectionFailed called ...");
    }
}
