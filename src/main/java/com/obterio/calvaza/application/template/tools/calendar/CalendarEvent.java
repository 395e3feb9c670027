/*
 * A parcelable model for one calendar event: title, description, type tag, start and optional end
 * as ical4j date properties, a location, a distance and a link. Besides plain accessors, it
 * derives display values. A type tag maps to a drawable icon, the distance becomes a short string,
 * and the dates become a formatted and capitalised label built from string-resource patterns.
 * Instances travel between Android components through Parcel, which rebuilds them with the Parcel
 * constructor.
 */
package com.obterio.calvaza.application.template.tools.calendar;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.obterio.calvaza.application.template.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;

public class CalendarEvent implements android.os.Parcelable
{
    private static final String TAG = CalendarEvent.class.getCanonicalName();

    /**
     * Lets Android rebuild events from a Parcel. It routes through the Parcel constructor, so the
     * field order there must stay the same as in writeToParcel.
     */
    public static final Parcelable.Creator<CalendarEvent> CREATOR = new Parcelable.Creator<CalendarEvent>() {
        public CalendarEvent createFromParcel(Parcel in) {
            return new CalendarEvent(in);
        }
        public CalendarEvent[] newArray(int size) {
            return new CalendarEvent[size];
        }
    };

    /**
     * Known values for the type field. getIcon compares against these exactly, and the comparison
     * is case-sensitive.
     */
    public static final String TYPE_TAG_CINEMA = "cinema";
    public static final String TYPE_TAG_EXPOSITION = "exposition";
    public static final String TYPE_TAG_SPECTACLE = "spectacle";
    public static final String TYPE_TAG_ATELIER = "atelier";
    public static final String TYPE_TAG_RENCONTRE = "rencontre";
    public static final String TYPE_TAG_VISITE = "visite";

    private DtStart start;
    private String title;
    private String description;
    /**
     * New events start out as cinema until setType is called. So getIcon has a non-null type
     * unless null is set on purpose.
     */
    private String type = TYPE_TAG_CINEMA;
    private DtEnd end;
    private Location location;
    private float distance;
    private String link;

    public CalendarEvent()
    {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method without the other shifts every later value. Start and end go through
     * Java serialization and are cast back to DtStart and DtEnd.
     */
    public CalendarEvent(Parcel in)
    {
        title       	= in.readString();
        description 	= in.readString();
        type 			= in.readString();
        location 		= in.readParcelable(Location.class.getClassLoader());
        distance 		= in.readFloat();
        start 			= (DtStart)in.readSerializable();
        end 			= (DtEnd)in.readSerializable();
        link 			= in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(description);
        out.writeString(type);
        // The location is written as a nested Parcelable. The constructor reads it back with
        // Location's class loader.
        out.writeParcelable(location, flags);
        out.writeFloat(distance);
        out.writeSerializable(start);
        out.writeSerializable(end);
        out.writeString(link);
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setEnd(DtEnd end) {
        this.end = end;
    }

    public DtStart getStart() {
        return start;
    }

    public void setStart(DtStart start) {
        this.start = start;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Returns null for zero or negative distances. Values above 1 are truncated to a whole number,
     * so 3.7 gives "3". Values in (0, 1] keep one decimal in the default locale, so 0.75 gives
     * "0.8" and exactly 1 gives "1.0". The unit is not set here.
     */
    public String getDistance() {
        return distance <= 0 ? null : distance > 1 ? String.valueOf((int)distance) : String.format("%.1f", distance);
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * Falls back to the atelier icon when the type matches none of the known tags. Because the
     * checks call equals on getType(), the type must be non-null.
     */
    public int getIcon()
    {
        int iconRes = R.drawable.calendar_event_icon_type_atelier;

        if ( getType().equals(TYPE_TAG_CINEMA) ){
            iconRes = R.drawable.calendar_event_icon_type_cinema;
        }
        else if ( getType().equals(TYPE_TAG_EXPOSITION) ){
            iconRes = R.drawable.calendar_event_icon_type_exposition;
        }
        else if ( getType().equals(TYPE_TAG_SPECTACLE) ){
            iconRes = R.drawable.calendar_event_icon_type_spectacle;
        }
        else if ( getType().equals(TYPE_TAG_RENCONTRE) ){
            iconRes = R.drawable.calendar_event_icon_type_rencontre;
        }
        else if ( getType().equals(TYPE_TAG_VISITE) ){
            iconRes = R.drawable.calendar_event_icon_type_visite;
        }
        else if ( getType().equals(TYPE_TAG_ATELIER) ){
            iconRes = R.drawable.calendar_event_icon_type_atelier;
        }

        return iconRes;
    }

    /**
     * Prefers a start-to-end span when an end is set, and otherwise uses the single-date pattern.
     * Both patterns come from string resources in the default locale. The span is the start
     * formatted with one pattern, followed directly by the end formatted with the other. Returns
     * null when neither date is set. Otherwise the first character is upper-cased, so "lundi 3
     * mai" becomes "Lundi 3 mai".
     */
    public String getDate(Context context)
    {
        String result = "";

        // The span branch formats the start date too, so an event with an end is expected to also
        // have a start.
        if ( getEnd() != null ) {
            SimpleDateFormat displayFormat = new SimpleDateFormat(context.getString(R.string.calendar_date_format_span), Locale.getDefault());
            SimpleDateFormat endDisplayFormat = new SimpleDateFormat(context.getString(R.string.calendar_date_format_span_end), Locale.getDefault());

            result = displayFormat.format(getStart().getDate()) + endDisplayFormat.format(getEnd().getDate());
        }
        else if ( getStart() != null ) {
            SimpleDateFormat displayFormat = new SimpleDateFormat(context.getString(R.string.calendar_date_format), Locale.getDefault());

            result = displayFormat.format(getStart().getDate());
        }

        if ( result.isEmpty() ){
            return null;
        }
        else {
            result = result.substring(0, 1).toUpperCase() + result.substring(1);
            return result;
        }
    }

    public String toString()
    {
        return getTitle() + " / " + getDescription() + " / " + getType();
    }

    public void setLink(String link)
    {
        this.link = link;
    }

    public String getLink()
    {
        return link;
    }

    public DtEnd getEnd() {
        return end;
    }
}
