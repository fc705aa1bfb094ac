/*
 * Exposes a bundled time-zone database through a single shared SQLiteOpenHelper. The country,
 * timezone and zone tables are each read whole into lists on first access and then cached for the
 * life of the object. Point lookups go through timezoneQueryResult, which joins zone to timezone
 * on every call and is not cached. Every read opens the readable database and closes it with use
 * afterwards, so later reads reopen it through the helper.
 */
package me.sysanor.insecticide.storage

import android.database.sqlite.SQLiteOpenHelper
import java.util.Calendar
import java.util.TimeZone
import me.sysanor.insecticide.models.timezone.Country
import me.sysanor.insecticide.models.timezone.Timezone
import me.sysanor.insecticide.models.timezone.TimezoneQueryResult
import me.sysanor.insecticide.models.timezone.Zone

object TimezoneDatabase {

    private val openHelper: SQLiteOpenHelper = DatabaseOpenHelper()

    val countries: ArrayList<Country> by lazy {
        // Columns are read by position, so this depends on the table's column order; on an empty
        // table moveToFirst leaves the cursor after the last row and an empty list is returned.
        return@lazy openHelper.readableDatabase.use {
            val cursor = it.rawQuery("SELECT * FROM country", null)
            cursor.use {
                val countries: ArrayList<Country> = arrayListOf()

                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val code = cursor.getString(0)
                    val name = cursor.getString(1)
                    countries.add(Country(code, name))
                    cursor.moveToNext()
                }

                return@use countries
            }
        }
    }

    /**
     * Rows are kept in query order; no sorting by time_start is done here.
     */
    val timezones: ArrayList<Timezone> by lazy {
        return@lazy openHelper.readableDatabase.use {
            val cursor = it.rawQuery("SELECT * FROM timezone", null)
            cursor.use {
                val timezones: ArrayList<Timezone> = arrayListOf()

                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val id = cursor.getInt(0)
                    val abbreviation = cursor.getString(1)
                    val timeStart = cursor.getLong(2)
                    val gmtOffset = cursor.getLong(3)
                    val dst = cursor.getString(4)
                    timezones.add(Timezone(id, abbreviation, timeStart, gmtOffset, dst))
                    cursor.moveToNext()
                }

                return@use timezones
            }
        }
    }

    val zones: ArrayList<Zone> by lazy {
        return@lazy openHelper.readableDatabase.use {
            val cursor = it.rawQuery("SELECT * FROM zone", null)
            cursor.use {
                val zones: ArrayList<Zone> = arrayListOf()

                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val id = cursor.getInt(0)
                    val timezoneName = cursor.getString(1)
                    val countryCode = cursor.getString(2)
                    zones.add(Zone(id, timezoneName, countryCode))
                    cursor.moveToNext()
                }

                return@use zones
            }
        }
    }

    /**
     * From a given timestamp, looks up what is the active time zone using the Zone table and its Timezone list
     */
    fun timezoneQueryResult(timezone: String, timestamp: Long = Calendar.getInstance().timeInMillis): TimezoneQueryResult = run {
        // For the named zone, this picks the timezone row with the latest time_start that is not
        // after the timestamp. With starts 100, 200 and 300 and a timestamp of 250, the DESC order
        // and LIMIT 1 return the 200 row.
        return@run openHelper.readableDatabase.use {
            val cursor = it.rawQuery(
                    "SELECT z.country_code, z.zone_name, tz.abbreviation, tz.gmt_offset, tz.dst " +
                            "FROM `timezone` tz JOIN `zone` z ON tz.zone_id=z.zone_id " +
                            "WHERE tz.time_start <= ? AND z.zone_name=? " +
                            "ORDER BY tz.time_start DESC LIMIT 1", arrayOf(timestamp.toString(), timezone))
            cursor.use {
                cursor.moveToFirst()
                // The cursor is read only at its first row, using the order of the SELECT list.
                TimezoneQueryResult(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getString(4))
            }
        }
    }

    /**
     * The device's current default zone ID is used as the zone_name key, with the current time as
     * the timestamp.
     */
    fun defaultTimezone(): TimezoneQueryResult = timezoneQueryResult(TimeZone.getDefault().id)
}
