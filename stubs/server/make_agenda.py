#!/usr/bin/env python3
"""Writes the sample agenda feeds that AgendaActivity reads from the local content server.

  content/agenda/agenda.ics  iCal feed (google_calendar_ical_url; GoogleICalDiaryProvider)
  content/agenda/agenda.rss  RSS feed (RssDiaryProvider, any URL not ending in ".ics")

The providers keep only events that start after now (the iCal one also within a year), so the
dates are set relative to the day this runs: run it again when the feeds have gone stale.
Each iCal event carries DESCRIPTION (a "#type" tag on its first line), DTSTART, DTEND, SUMMARY and
LOCATION ("lat,lon"), which GoogleICalDiaryProvider reads; each RSS item has title, link and an
ISO date ("yyyy-MM-dd'T'HH:mm:ssZ", a trailing Z allowed).

Usage: python3 stubs/server/make_agenda.py
"""
import datetime
import os

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "content", "agenda")


def main():
    today = datetime.datetime.utcnow().date()
    timed = datetime.datetime.combine(today + datetime.timedelta(days=14), datetime.time(10, 0))
    all_day = today + datetime.timedelta(days=30)
    utc = "%Y%m%dT%H%M%SZ"
    ics = "\r\n".join([
        "BEGIN:VCALENDAR",
        "VERSION:2.0",
        "PRODID:-//Calvaza//Sample agenda//FR",
        "CALSCALE:GREGORIAN",
        "BEGIN:VEVENT",
        "UID:sample-timed@calvaza",
        "DTSTAMP:%s" % timed.strftime(utc),
        "DTSTART:%s" % timed.strftime(utc),
        "DTEND:%s" % (timed + datetime.timedelta(hours=2)).strftime(utc),
        "SUMMARY:Visite guidée du vieux port",
        "DESCRIPTION:#visite\\nDépart devant l'office de tourisme.",
        "LOCATION:43.2965,5.3698",
        "END:VEVENT",
        "BEGIN:VEVENT",
        "UID:sample-allday@calvaza",
        "DTSTAMP:%s" % timed.strftime(utc),
        "DTSTART;VALUE=DATE:%s" % all_day.strftime("%Y%m%d"),
        "DTEND;VALUE=DATE:%s" % (all_day + datetime.timedelta(days=1)).strftime("%Y%m%d"),
        "SUMMARY:Exposition de photographies",
        "DESCRIPTION:#exposition\\nToute la journée au musée.",
        "LOCATION:43.2950,5.3750",
        "END:VEVENT",
        "END:VCALENDAR",
        "",
    ])
    iso = "%Y-%m-%dT%H:%M:%SZ"
    rss = """<?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0">
  <channel>
    <title>Agenda</title>
    <link>http://localhost:8765/agenda/</link>
    <description>Événements à venir</description>
    <item>
      <title>Visite guidée du vieux port</title>
      <link>http://localhost:8765/agenda/visite-port.html</link>
      <guid>sample-timed</guid>
      <date>%s</date>
      <description>#visite
Départ devant l'office de tourisme.</description>
    </item>
    <item>
      <title>Atelier de dessin</title>
      <link>http://localhost:8765/agenda/atelier.html</link>
      <guid>sample-later</guid>
      <date>%s</date>
      <description>#atelier
Pour petits et grands.</description>
    </item>
    <item>
      <title>Rencontre avec les guides</title>
      <link>http://localhost:8765/agenda/rencontre.html</link>
      <guid>sample-undated</guid>
      <description>#rencontre
Chaque samedi.</description>
    </item>
  </channel>
</rss>
""" % (timed.strftime(iso), datetime.datetime.combine(all_day, datetime.time(14, 30)).strftime(iso))
    os.makedirs(OUT, exist_ok=True)
    with open(os.path.join(OUT, "agenda.ics"), "w", encoding="utf-8", newline="") as f:
        f.write(ics)
    with open(os.path.join(OUT, "agenda.rss"), "w", encoding="utf-8") as f:
        f.write(rss)


if __name__ == "__main__":
    main()
