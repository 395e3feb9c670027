/*
 * Reads the local server's agenda feeds through DiaryProvider and checks which events are kept,
 * their fields and their order. The server starts once for the whole class. read() starts a
 * provider for a URL, settles, requires exactly one listener call and returns the list from it.
 * day() builds the expected timestamps from today's UTC date, so the assertions only hold if the
 * server serves dates shifted from the current day.
 */
package com.obterio.calvaza.application.template.data.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.tools.calendar.CalendarEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

/** The agenda feeds of the local server as the providers read them: dates, dropped events, order. */
@RunWith(RobolectricTestRunner.class)
public class DiaryProviderTest {

    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static List<CalendarEvent> read(String url) {
        // A list of lists records each listener call, so a provider that reports twice or never
        // fails the size check below instead of passing.
        final List<List<CalendarEvent>> received = new ArrayList<>();
        DiaryProvider.createProviderFor(RuntimeEnvironment.getApplication(), new DiaryProvider.Listener() {
            @Override
            public void onEventRetrieved(ArrayList<CalendarEvent> events) {
                received.add(events);
            }
        }, url).start();
        AppDriver.settle(1500);
        assertEquals("listener calls for " + url, 1, received.size());
        return received.get(0);
    }

    /**
     * For example, day(14, 10, 0) is 10:00 UTC on the date fourteen days after today's UTC date,
     * in epoch milliseconds.
     */
    private static long day(int offset, int hour, int minute) {
        return LocalDate.now(ZoneOffset.UTC).plusDays(offset).atTime(hour, minute).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    @Test
    public void theICalFeedKeepsUpcomingTimedAndAllDayEventsInDateOrder() {
        List<CalendarEvent> events = read("http://localhost:8765/agenda/agenda.ics");

        // The past concert is dropped; the all-day event, first in the file, comes last
        assertEquals(2, events.size());
        // The list order is the provider's sorted order, so index 0 is the earlier event.
        CalendarEvent timed = events.get(0), allDay = events.get(1);
        assertEquals("Visite guidée du vieux port", timed.getTitle());
        assertEquals(day(14, 10, 0), timed.getStart().getDate().getTime());
        assertEquals(day(14, 12, 0), timed.getEnd().getDate().getTime());
        assertEquals("visite", timed.getType());
        assertEquals("Départ devant l'office de tourisme.", timed.getDescription());
        // The 1e-9 tolerance only absorbs floating-point error; the coordinates have to match as
        // written.
        assertEquals(43.2965, timed.getLocation().getLatitude(), 1e-9);
        assertEquals(5.3698, timed.getLocation().getLongitude(), 1e-9);

        assertEquals("Exposition de photographies", allDay.getTitle());
        // An all-day start keeps only its date, and getValue gives it as digits with no
        // separators, such as the date thirty days from today.
        assertEquals(LocalDate.now(ZoneOffset.UTC).plusDays(30).toString().replace("-", ""), allDay.getStart().getValue());
        assertEquals("exposition", allDay.getType());
        // The iCal event has no link, so getLink gives null.
        assertNull(allDay.getLink());
    }

    @Test
    public void theRssFeedKeepsUpcomingAndUndatedItemsLatestFirst() {
        List<CalendarEvent> events = read("http://localhost:8765/agenda/agenda.rss");

        // The past concert is dropped, the undated meeting kept; dated items come latest first
        assertEquals(3, events.size());
        List<String> titles = new ArrayList<>();
        // Undated items have a null start and are left out of the order check, since only the
        // dated items have a set order.
        for (CalendarEvent event : events)
            if (event.getStart() != null)
                titles.add(event.getTitle());
        assertEquals(Arrays.asList("Atelier de dessin", "Visite guidée du vieux port"), titles);
        // The last item is the visit, the earliest of the dated items when they run latest first.
        CalendarEvent visit = events.get(events.size() - 1);
        // "...Z" is read as UTC, kept to the day
        assertEquals(LocalDate.now(ZoneOffset.UTC).plusDays(14).toString().replace("-", ""), visit.getStart().getValue());
        assertEquals("http://localhost:8765/agenda/visite-port.html", visit.getLink());
        assertEquals("visite", visit.getType());
    }

    @Test
    public void anICalEventWithOnlyAStartAndATitleIsKeptWithoutLocationOrEnd() {
        List<CalendarEvent> events = read("http://localhost:8765/agenda/bare.ics");

        assertEquals(1, events.size());
        assertEquals("Marché nocturne", events.get(0).getTitle());
        assertNull(events.get(0).getLocation());
        assertNull(events.get(0).getEnd());
    }

    @Test
    public void anUnreachableFeedGivesBothProvidersAnEmptyAgenda() {
        // A feed that cannot be read still produces one listener call, with an empty list, since
        // read() requires exactly one call.
        assertEquals(0, read("http://localhost:8765/agenda/missing.ics").size());
        assertEquals(0, read("http://localhost:8765/agenda/missing.rss").size());
    }
}
