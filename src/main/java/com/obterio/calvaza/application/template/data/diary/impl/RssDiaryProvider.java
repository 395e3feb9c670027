/*
 * Downloads an RSS feed with a custom Volley request that parses the body into Rss, then turns
 * each item into a CalendarEvent for the listener. Items without a date are always kept; dated
 * items are kept only when the date is in the future, and items with an unparseable date are
 * skipped. The list is sorted by start and then reversed, so undated events come first, followed
 * by dated ones from latest to soonest. A new request queue is created for each start call and
 * stopped in both callbacks, and the progress dialog is hidden in both.
 */
package com.obterio.calvaza.application.template.data.diary.impl;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.obterio.calvaza.application.template.data.diary.DiaryProvider;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.calendar.CalendarEvent;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fortuna.ical4j.model.property.DtStart;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class RssDiaryProvider extends DiaryProvider {

    private final static String TAG = RssDiaryProvider.class.getSimpleName();

    public RssDiaryProvider(Context c, Listener listener, String url) {
        super(c, listener, url);
    }

    @Override
    public void start() {
        // A fresh queue for each call; stopping it in either callback ends its threads once this
        // one request is done.
        final RequestQueue queue = Volley.newRequestQueue(mContext);

        RssRequest objectRequest = new RssRequest(Request.Method.GET, mUrl,
                new Response.Listener<Rss>() {

                    @Override
                    public void onResponse(Rss response) {
                        try {
                            parseResponse(response);
                        } catch (ParseException e) {
                            // Listener delivery happens inside parseResponse, so a failure here
                            // means the listener may not be called, but the dialog is still
                            // hidden.
                            Log.e(TAG, "Error parsing rss...", e);
                        } finally {
                            Tools.hideProgressDialog();
                            queue.stop();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path hides the dialog and notifies the listener with the events held.
                Log.e(TAG, "Error while retrieving Google Calendar !");
                queue.stop();
                Tools.hideProgressDialog();
                if (mListener != null) {
                    mListener.onEventRetrieved(mEvents);
                }
            }
        });

        // Add the request to the RequestQueue.
        queue.add(objectRequest);
    }

    private void parseResponse(Rss response) throws ParseException {

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

        for (Item item : response.getItems()) {
            // Description can contains tags and text
            // Tag start with a '#' char and followed by any
            // identifier like '#WeDamo-Tag1'
            // **This can be more than one tags **
            String type = "default";
            String description = item.getDescription();
            // The same tag rule as the iCalendar provider: "#Expo\nDetails" gives type "Expo" and
            // description "Details".
            String regex = "(?:\\s|\\A)[##]+([A-Za-z0-9-_]+)";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(description);
            if (m.find()) {
                type = m.group().trim();
                type = type.replace("#", "");
                description = description.replace("#" + type + "\n", "");
            }

            CalendarEvent e = new CalendarEvent();
            String stringDate = item.getDate();
            // An undated item gets no start, so the sort's null handling puts it first after the
            // reverse.
            if (stringDate == null) {
                e.setTitle(item.getTitle());
                e.setDescription(description);
                e.setType(type);
                e.setLink(item.getLink());

                mEvents.add(e);
            } else {
                // An item with an unparseable date is skipped and the loop goes on.
                Date date;
                try {
                    // A trailing "Z" is rewritten because the pattern's Z expects a numeric
                    // offset: "...T10:00:00Z" becomes "...T10:00:00+0000".
                    date = formatter.parse(stringDate.replaceAll("Z$", "+0000"));
                } catch (ParseException pe) {
                    Log.e(TAG, "Skipping rss item with unparseable date", pe);
                    continue;
                }
                // The date is wrapped in an ical4j value so that both providers fill the same
                // CalendarEvent type.
                DtStart dtStart = new DtStart(new net.fortuna.ical4j.model.Date(date));

                // Dated items that are not in the future are dropped without a log entry.
                if (date.compareTo(new Date()) > 0) {

                    e.setStart(dtStart);
                    e.setTitle(item.getTitle());
                    e.setDescription(description);
                    e.setType(type);
                    e.setLink(item.getLink());

                    mEvents.add(e);
                }
            }
        }

        // Sort by dates
        Collections.sort(mEvents, new Comparator<CalendarEvent>() {
            @Override
            public int compare(CalendarEvent calendarEvent, CalendarEvent calendarEvent1) {
                DtStart start1 = calendarEvent1.getStart();
                DtStart start = calendarEvent.getStart();
                // An undated event sorts after every dated one, so it ends up first after the
                // reverse.
                if (start == null) return start1 == null ? 0 : 1;
                if (start1 == null) return -1;
                return start.getValue().compareTo(start1.getValue());
            }
        });
        // With undated U, A due in two days and B due in five, the sort gives A, B, U and the
        // reverse gives U, B, A.
        Collections.reverse(mEvents);

        if (mListener != null) {
            mListener.onEventRetrieved(mEvents);
        }
    }

    /**
     * Volley request that turns the response body into Rss; any exception while decoding or
     * reading the XML becomes a ParseError, which reaches the error listener.
     */
    private static class RssRequest extends Request<Rss> {

        private final Response.Listener<Rss> listener;

        public RssRequest(int method, String url, Response.Listener<Rss> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.listener = listener;
        }

        @Override
        protected com.android.volley.Response<Rss> parseNetworkResponse(NetworkResponse response) {

            com.android.volley.Response<Rss> response1;
            try {
                // The body is decoded with the charset taken from the response headers, or UTF-8.
                String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                Serializer s = new Persister();

                Rss rss = s.read(Rss.class, xml);

                response1 = com.android.volley.Response.success(rss, HttpHeaderParser.parseCacheHeaders(response));

            } catch (UnsupportedEncodingException e) {
                response1 = com.android.volley.Response.error(new ParseError(e));

            } catch (Exception e) {
                response1 = com.android.volley.Response.error(new ParseError(e));
            }
            return response1;
        }

        @Override
        protected void deliverResponse(Rss rss) {
            // Runs on the main thread with the parsed object; the listener passed to the
            // constructor must not be null.
            listener.onResponse(rss);
        }
    }
}
