/*
 * Wraps an optional Date and reads it as a time of day, as zero-filled strings, as minutes since
 * midnight and as forward gaps that wrap past midnight. An empty instance formats as zeros, counts
 * as minute 0 and equals only other empty instances. The companion holds the shared formatters and
 * constants, parses strings into instances, lists schedule times and rounds dates to half hours.
 */
package me.sysanor.insecticide.misc

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class SysanorDate {
    private var date: Date? = null

    fun setDate(date: Date?): SysanorDate {
        this.date = date
        return this
    }

    /**
     * An empty instance returns the current time here without storing it, so each call can give a
     * different value.
     */
    fun getDate(): Date {
        return if (date == null) {
            Date()
        } else {
            date!!
        }
    }

    fun asHH_mm(): String {
        return if (date == null) "00:00" else HH_mm.format(date)
    }

    fun asHHmm(): String {
        return if (date == null) "0000" else HHmm.format(date)
    }

    fun asHH_mm_ss(): String {
        return if (date == null) "00:00:00" else HH_mm_ss.format(date)
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val that = o as SysanorDate
        return if (date != null) date == that.date else that.date == null
    }

    override fun hashCode(): Int {
        return if (date != null) date!!.hashCode() else 0
    }

    override fun toString(): String {
        return "[" + asHH_mm() + "]"
    }

    /**
     * Counts forward from this time to endDate, so 22:00 to 01:00 gives 1440 - 1320 + 60 = 180;
     * equal times give a full 1440, not 0.
     */
    fun differenceTo(endDate: SysanorDate): Int {
        val start = asMinutes()
        val end = endDate.asMinutes()

        return if (start < end) {
            end - start
        } else {
            MINUTES_PER_DAY - start + end
        }
    }

    /**
     * Only hour and minute count, in the default time zone, so 09:30 gives 570; an empty instance
     * gives 0.
     */
    fun asMinutes(): Int {
        val calendar = Calendar.getInstance()
        calendar.time = date ?: return 0

        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
    }

    companion object {

        val MILLISECONDS = 1000
        val SECONDS_PER_MINUTE = 60
        val MINUTES_PER_HOUR = 60
        val HOURS_PER_DAY = 24
        val QUARTER_HOUR_IN_MINUTES = 15
        val MINUTES_PER_DAY = HOURS_PER_DAY * MINUTES_PER_HOUR
        /**
         * 1000 * 60 * 60 * 24 = 86,400,000, which fits in an Int.
         */
        val MILLISECONDS_PER_DAY = MILLISECONDS * SECONDS_PER_MINUTE * MINUTES_PER_HOUR * HOURS_PER_DAY
        private val TAG = SysanorDate::class.java.simpleName
        val HHmm = SimpleDateFormat("HHmm")
        val HH_mm = SimpleDateFormat("HH:mm")
        val HH_mm_ss = SimpleDateFormat("HH:mm:ss")

        fun formatTime(hours: Int, minutes: Int): String {
            return String.format("%02d:%02d", hours, minutes)
        }

        /**
         * Minutes restart at 0 each hour, so a step of 15 gives 96 strings from "00:00" to
         * "23:45", while a step of 25 gives :00, :25 and :50 in each hour.
         */
        fun generateSupportedSchedulesTimes(min: Int): Array<String> {
            val intervals = ArrayList<String>()

            for (i in 0..23) {
                var q = 0
                while (q < 60) {
                    val intervalText = formatTime(i, q)
                    intervals.add(intervalText)
                    q += min
                }
            }

            return intervals.toTypedArray()
        }

        /**
         * A string that fails to parse gives a SysanorDate with no date, which formats as "00:00".
         * Parsed dates carry only hour and minute.
         */
        fun fromHH_mm(date: String): SysanorDate {
            KViewExtensions.log(this, "[fromHH_mm] date: $date")
            try {
                return SysanorDate().setDate(HH_mm.parse(date))
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return SysanorDate()
        }

        /**
         * Works like fromHH_mm for the four-digit form such as "0930"; a failed parse gives an
         * empty instance.
         */
        fun fromHHmm(date: String): SysanorDate {
            KViewExtensions.log(this, "[fromHHmm] date: $date")
            try {
                return SysanorDate().setDate(HHmm.parse(date))
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return SysanorDate()
        }

        val roundedToHalvesTimeNow: SysanorDate
            get() = getRoundedToHalvesTime(Date())

        fun getRoundedToHalvesTime(date: Date): SysanorDate {
            val cal = Calendar.getInstance()
            cal.time = date

            // The hour moves up only past minute 45, the same point where the minute rounding
            // moves to the next hour: 10:46 becomes 11:00, 10:45 stays at 10 with 30 minutes, and
            // 23:50 wraps to 00:00.
            val hours = (cal.get(Calendar.HOUR_OF_DAY) + if (cal.get(Calendar.MINUTE) > 45) 1 else 0) % HOURS_PER_DAY
            val minutes = roundCurrentMinutesToHalfHours(date)

            return SysanorDate.Companion.fromHH_mm(SysanorDate.Companion.formatTime(hours, minutes))
        }

        // Returns the minutes of the given date rounded to the nearest half hour: 30 or 0
        fun roundCurrentMinutesToHalfHours(date: Date): Int {
            val cal = Calendar.getInstance()
            cal.time = date
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)

            val unroundedMinutes = cal.get(Calendar.MINUTE)
            val mod = unroundedMinutes % 30
            // Gaps of 15 or less round down, so 7 gives 0, 16 gives 30, and 50 gives 60, which
            // reads back as minute 0.
            cal.add(Calendar.MINUTE, if (mod <= 15) -mod else 30 - mod)
            return cal.get(Calendar.MINUTE)
        }

        /**
         * Calendar.add carries across hours and days, and a negative duration goes back in time;
         * the result keeps the full date, unlike parsed instances.
         */
        fun addDuration(date: Date, duration: Int): SysanorDate {
            val now = Calendar.getInstance()
            now.time = date
            now.add(Calendar.MINUTE, duration)
            val estimatedEnding = SysanorDate().setDate(now.time)

            return estimatedEnding
        }
    }
}
