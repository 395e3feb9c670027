#!/usr/bin/env python3
"""Writes the sample agenda feeds that AgendaActivity reads from the local content server.

  content/agenda/agenda.ics  iCal feed (google_calendar_ical_url; GoogleICalDiaryProvider)
  content/agenda/agenda.rss  RSS feed (RssDiaryProvider, any URL not ending in ".ics")
  content/agenda/bare.ics    one iCal event with only DTSTART and SUMMARY (DiaryProviderTest)

The providers keep only events that start after now (the iCal one also within a year), so the
feeds carry no fixed dates: each "{today+N:pattern}" is written by the local server, when it serves
the feed, as the day N days from today in that java.time pattern (LocalServer.dated). Running this
again writes the same files.
Each iCal event carries DESCRIPTION (a "#type" tag on its first line), DTSTART, DTEND, SUMMARY and
LOCATION ("lat,lon"), which GoogleICalDiaryProvider reads; each RSS item has title, link and an
ISO date ("yyyy-MM-dd'T'HH:mm:ssZ", a trailing Z allowed). One past event in each feed is dropped
by the providers; the events are not in date order in the files.

Usage: python3 stubs/server/make_agenda.py
"""
import os

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "content", "agenda")


def day(offset, pattern):
    return "{today%+d:%s}" % (offset, pattern)


def main():
    utc = "yyyyMMdd'T'%s'Z'"
    ics = "\r\n".join([
        "BEGIN:VCALENDAR",
        "VERSION:2.0",
        "PRODID:-//Calvaza//Sample agenda//FR",
        "CALSCALE:GREGORIAN",
        "BEGIN:VEVENT",
        "UID:sample-allday@calvaza",
        "DTSTAMP:%s" % day(0, utc % "080000"),
        "DTSTART;VALUE=DATE:%s" % day(30, "yyyyMMdd"),
        "DTEND;VALUE=DATE:%s" % day(31, "yyyyMMdd"),
        "SUMMARY:Exposition de photographies",
        "DESCRIPTION:#exposition\\nToute la journée au musée.",
        "LOCATION:43.2950,5.3750",
        "END:VEVENT",
        "BEGIN:VEVENT",
        "UID:sample-past@calvaza",
        "DTSTAMP:%s" % day(0, utc % "080000"),
        "DTSTART:%s" % day(-3, utc % "100000"),
        "DTEND:%s" % day(-3, utc % "120000"),
        "SUMMARY:Concert passé",
        "DESCRIPTION:#spectacle\\nDéjà joué.",
        "LOCATION:43.2960,5.3700",
        "END:VEVENT",
        "BEGIN:VEVENT",
        "UID:sample-timed@calvaza",
        "DTSTAMP:%s" % day(0, utc % "080000"),
        "DTSTART:%s" % day(14, utc % "100000"),
        "DTEND:%s" % day(14, utc % "120000"),
        "SUMMARY:Visite guidée du vieux port",
        "DESCRIPTION:#visite\\nDépart devant l'office de tourisme.",
        "LOCATION:43.2965,5.3698",
        "END:VEVENT",
        "END:VCALENDAR",
        "",
    ])
    iso = "yyyy-MM-dd'T'%s'Z'"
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
      <title>Concert passé</title>
      <link>http://localhost:8765/agenda/concert.html</link>
      <guid>sample-past</guid>
      <date>%s</date>
      <description>#spectacle
Déjà joué.</description>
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
""" % (day(14, iso % "10:00:00"), day(30, iso % "14:30:00"), day(-3, iso % "10:00:00"))
    bare = "\r\n".join([
        "BEGIN:VCALENDAR",
        "VERSION:2.0",
        "PRODID:-//Calvaza//Sample agenda//FR",
        "BEGIN:VEVENT",
        "UID:sample-bare@calvaza",
        "DTSTAMP:%s" % day(0, utc % "080000"),
        "DTSTART:%s" % day(7, utc % "180000"),
        "SUMMARY:Marché nocturne",
        "END:VEVENT",
        "END:VCALENDAR",
        "",
    ])
    os.makedirs(OUT, exist_ok=True)
    with open(os.path.join(OUT, "agenda.ics"), "w", encoding="utf-8", newline="") as f:
        f.write(ics)
    with open(os.path.join(OUT, "agenda.rss"), "w", encoding="utf-8") as f:
        f.write(rss)
    with open(os.path.join(OUT, "bare.ics"), "w", encoding="utf-8", newline="") as f:
        f.write(bare)


if __name__ == "__main__":
    main()
