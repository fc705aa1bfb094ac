#!/usr/bin/env python3
"""Builds src/main/assets/databases/Timezone.sqlite, the zone table that storage/TimezoneDatabase
reads: country(country_code, country_name), zone(zone_id, country_code, zone_name) and
timezone(zone_id, abbreviation, time_start, gmt_offset, dst), one timezone row per rule change.
time_start is in epoch MILLISECONDS (TimezoneDatabase compares it with Calendar.timeInMillis),
gmt_offset in seconds, dst "0"/"1". Rules come from Python's zoneinfo: the rule in force at
2017-01-01, then every change up to 2031.   Usage: tools/make-timezone-db.py [OUT]"""
import os, sqlite3, sys
from datetime import datetime, timedelta, timezone
from zoneinfo import ZoneInfo

COUNTRIES = [('ZZ', 'Unknown Region'), ('ES', 'Spain'), ('IT', 'Italy'), ('FR', 'France'),
             ('KR', 'Korea, Republic of'), ('BR', 'Brazil')]
ZONES = [('ZZ', 'UTC'), ('ZZ', 'Etc/UTC'), ('ZZ', 'GMT'), ('ZZ', 'Etc/GMT'),
         ('ES', 'Europe/Madrid'), ('IT', 'Europe/Rome'), ('FR', 'Europe/Paris'),
         ('KR', 'Asia/Seoul'), ('BR', 'America/Sao_Paulo')]
FROM, UNTIL = datetime(2017, 1, 1, tzinfo=timezone.utc), datetime(2031, 1, 1, tzinfo=timezone.utc)


def rule(tz, t):
    local = t.astimezone(tz)
    return local.tzname(), int(local.utcoffset().total_seconds()), '1' if local.dst() else '0'


def changes(name):
    """(start, rule) pairs: the rule in force at FROM (from its real start), then each change."""
    tz, step = ZoneInfo(name), timedelta(hours=1)
    start = datetime(1970, 1, 1, tzinfo=timezone.utc)
    t, current, found = start, rule(tz, start), []
    while t < UNTIL:
        nxt = rule(tz, t + step)
        if nxt != current:
            lo, hi = t, t + step          # the change lies in (lo, hi]: find the first second
            while hi - lo > timedelta(seconds=1):
                mid = lo + (hi - lo) / 2
                lo, hi = (lo, mid) if rule(tz, mid) != current else (mid, hi)
            found.append((hi, nxt))
            current = nxt
        t += step
    before = [c for c in found if c[0] <= FROM]
    first = before[-1] if before else (start, rule(tz, start))
    return [first] + [c for c in found if c[0] > FROM]


out = sys.argv[1] if len(sys.argv) > 1 else 'src/main/assets/databases/Timezone.sqlite'
os.makedirs(os.path.dirname(out), exist_ok=True)
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.executescript("""
CREATE TABLE country (country_code TEXT NOT NULL PRIMARY KEY, country_name TEXT NOT NULL);
CREATE TABLE timezone (zone_id INTEGER NOT NULL, abbreviation TEXT NOT NULL,
    time_start INTEGER NOT NULL, gmt_offset INTEGER NOT NULL, dst TEXT NOT NULL);
CREATE TABLE zone (zone_id INTEGER NOT NULL PRIMARY KEY, country_code TEXT NOT NULL,
    zone_name TEXT NOT NULL);
CREATE INDEX timezone_zone_start ON timezone (zone_id, time_start);
CREATE INDEX zone_name ON zone (zone_name);
PRAGMA user_version = 1;
""")
db.executemany('INSERT INTO country VALUES (?, ?)', COUNTRIES)
for zone_id, (country, name) in enumerate(ZONES, 1):
    db.execute('INSERT INTO zone VALUES (?, ?, ?)', (zone_id, country, name))
    for start, (abbr, offset, dst) in changes(name):
        db.execute('INSERT INTO timezone VALUES (?, ?, ?, ?, ?)',
                   (zone_id, abbr, int(start.timestamp()) * 1000, offset, dst))
db.commit()
db.execute('VACUUM')
db.close()
