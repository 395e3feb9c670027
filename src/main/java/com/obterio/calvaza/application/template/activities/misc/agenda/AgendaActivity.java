/*
 * Shows calendar events loaded from an iCal URL in a list and keeps each event's distance from the
 * user up to date. onCreate reads the URL resource and starts a DiaryProvider, which calls back
 * onEventRetrieved with the events. That callback refills the shared calendarEvents list, binds a
 * CalendarAdapter to the list view and computes distances. Location updates arrive in
 * onLocationChanged, which stores the position and recomputes distances on the same list, so
 * events and location can arrive in either order. Tapping an item opens its link in another app,
 * or EventDetailActivity when it has no link.
 */
package com.obterio.calvaza.application.template.activities.misc.agenda;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.adapter.CalendarAdapter;
import com.obterio.calvaza.application.template.data.diary.DiaryProvider;
import com.obterio.calvaza.application.template.tools.calendar.CalendarEvent;
import com.obterio.calvaza.application.template.tools.resources.ResTools;

import java.util.ArrayList;
import java.util.List;

public class AgendaActivity<T> extends SuperActivity<T> implements AdapterView.OnItemClickListener, DiaryProvider.Listener {

    private static final String TAG = AgendaActivity.class.getCanonicalName();

    /*
     *
     * Calendar Events
     */
    List<CalendarEvent> calendarEvents;
    /**
     * Created only in onEventRetrieved, so it is null until the first batch of events arrives.
     */
    CalendarAdapter calendarAdapter;

    private String link;

    // Google Calendar + iCal
    String calendarUrl;

    /**
     * Null when the URL resource is missing or createProviderFor returns null; no events are
     * loaded then and the progress bar is never hidden.
     */
    private DiaryProvider mProvider;

    /**
     * Most recent user position from onLocationChanged; while it is null every event distance is
     * set to 0.
     */
    Location mLastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeLocation();

        // Initialize view
        navigation.start(R.layout.activity_agenda);

        // Calendar events
        calendarEvents = new ArrayList<CalendarEvent>();

        // Google Calendar + iCal URL
        calendarUrl = ResTools.getString("google_calendar_ical_url", this);

	    /*
	     * Calendar
	     */
	    // Init calendar
        if (calendarUrl != null) {
            // The activity is passed both as the context and as the Listener that receives
            // onEventRetrieved.
            mProvider = DiaryProvider.createProviderFor(this, this, calendarUrl);
		    if (mProvider != null) {
			    mProvider.start();
		    }
	    }
    }

    /**
     * Location.distanceTo gives metres, and they are stored in kilometres, so 2500 m becomes 2.5.
     * Events without a location keep whatever distance they already had.
     */
    private void updateDistance() {
        if (mLastLocation != null) {
            // Display distance on item list
            for (CalendarEvent e : calendarEvents) {
                if (e.getLocation() != null) {
                    float distanceInMeters = e.getLocation().distanceTo(mLastLocation);

                    Log.d(TAG, "Distance for calendar event '" + e.getTitle() + "' is " + ((float) distanceInMeters / 1000) + " Km");

                    // Update calendar event's distance
                    e.setDistance((float) (distanceInMeters / 1000));
                } else {
                    Log.d(TAG, "Event Location is NULL -> Impossible to get distance from user !");
                }
            }
        } else {
            for (CalendarEvent event : calendarEvents) {
                event.setDistance(0f);
            }
        }

        // Refresh list
        if (calendarAdapter != null) {
            // Redraws the rows so the new distances show; skipped while no adapter has been
            // created.
            calendarAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        navigation.setLeftActiveView(getClass().getSimpleName());

        // Create right side menu if needed
        navigation.refreshRightNavigationDrawerItems(rightModuleNavigationDrawerItems);

        alertList.start(getAlertLayoutId());

        // Refresh dashboard items
        refreshDashboardListView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls return it instead of the one that first
        // started the activity.
        setIntent(intent);
    }

    /*
	 * Geolocation
	 */
    @Override
    protected void onLocationChanged(Location location, Location lastKnownLocation) {
        // Set last user location
        mLastLocation = location;

        // Update calendar event's distance
        updateDistance();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter wraps calendarEvents itself, so the clicked item is the same object whose
        // distance updateDistance set.
        CalendarEvent event = calendarAdapter.getItem(position);
        if (event.getLink() == null) {
            Intent intent = new Intent(this, EventDetailActivity.class);
            // The event is sent as a Parcelable under the key that EventDetailActivity reads back.
            intent.putExtra("intent_calendar_event", event);
            startActivity(intent);
        } else {
            // A non-null link goes to whatever app handles ACTION_VIEW for that URI.
            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(event.getLink())));
        }
    }

    @Override
    public void onEventRetrieved(ArrayList<CalendarEvent> events) {
        // Remove loader
        findViewById(R.id.progressbar).setVisibility(View.GONE);

        // Get events
        calendarEvents.clear();
        // The list is refilled in place because the adapter and updateDistance both use this same
        // list. New events get their distance from the last known location once the list is set.
        calendarEvents.addAll(events);

        final int layoutId = ResTools.getLayoutId("module_calendar_item", this);
        // When the id is not positive, no adapter or click listener is set, but distances are
        // still computed below.
        if (layoutId > 0) {
            // A new adapter is built on every retrieval, always around the same calendarEvents
            // list object.
            calendarAdapter = new CalendarAdapter(this, layoutId, calendarEvents);

            // Add to List View
            ListView listView = (ListView) findViewById(ResTools.getId("agenda_list_listview", this));
            listView.setAdapter(calendarAdapter);
            listView.setOnItemClickListener(this);
            // The empty view replaces the list when the retrieved batch holds no events.
            listView.setEmptyView(findViewById(R.id.list_empty_view));
        }

        // Update calendar event's distance
        updateDistance();
    }
}
