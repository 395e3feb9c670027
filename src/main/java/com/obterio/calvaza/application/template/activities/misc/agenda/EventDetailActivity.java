/*
 * Shows one calendar event sent by the calling screen under "intent_calendar_event": its icon,
 * date, title and description.
 */
package com.obterio.calvaza.application.template.activities.misc.agenda;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.tools.calendar.CalendarEvent;

public class EventDetailActivity extends SuperActivity {

    private static final String TAG = EventDetailActivity.class.getCanonicalName();

    private CalendarEvent mCalendarEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navigation.start(R.layout.activity_event_detail);

        // Get calendar event
        mCalendarEvent = getIntent().getParcelableExtra("intent_calendar_event");
        // With no event there is nothing to show, so the screen closes before it looks up any
        // views.
        if (mCalendarEvent == null) {
            finish();
            return;
        }
        ImageView icon = (ImageView) findViewById(R.id.event_icon);
        TextView date = (TextView) findViewById(R.id.event_date);
        TextView title = (TextView) findViewById(R.id.event_title);
        TextView description = (TextView) findViewById(R.id.event_description);

        // Each view is null-checked, so a layout that leaves one out still shows the others.
        if (icon != null) {
            icon.setImageResource(mCalendarEvent.getIcon());
        }
        if (date != null) {
            // The date is formatted through the activity context when it is displayed.
            date.setText(mCalendarEvent.getDate(this));
        }
        if (title != null) {
            title.setText(mCalendarEvent.getTitle());
        }
        if (description != null) {
            description.setText(mCalendarEvent.getDescription());
        }
    }
}
