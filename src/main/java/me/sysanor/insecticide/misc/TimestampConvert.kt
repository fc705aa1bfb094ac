package me.sysanor.insecticide.misc

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates as ISO 8601 text.
 */
object TimestampConvert {

    /** UTC to the second, such as "2018-09-05T14:02:30Z". */
    fun Date.dateToIso8601(): String =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }
                    .format(this)
}
