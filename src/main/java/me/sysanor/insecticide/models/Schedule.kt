/*
 * Holds one dispenser schedule as string fields in stored form and converts between those strings
 * and typed views such as weekday sets, start and end dates, heater levels and enabled state.
 * Start time and duration are set through setTime, and the weekday pattern is an integer string
 * produced by WeekDay.toBytes and read back by WeekDay.toEnumSet. completeSetup and setupStartTime
 * translate in opposite directions between the start/duration pair and htp, a string with one
 * character per half-hour slot where 'o' marks an inactive slot. fwVersion should be assigned
 * before setNormal or setBoost, and both slot translations run only for a known firmware other
 * than OLD. overlapsWith compares two schedules on shared weekdays and then on time of day,
 * including runs that cross midnight.
 */
package me.sysanor.insecticide.models

import android.text.TextUtils
import java.util.EnumSet
import kotlin.math.abs
import me.sysanor.insecticide.dispenser.DispenserHeaterStatus
import me.sysanor.insecticide.firmwareConfig.FWVersion
import me.sysanor.insecticide.misc.SysanorDate
import me.sysanor.insecticide.misc.log
import org.joda.time.Interval
import org.parceler.Parcel
import org.parceler.Transient

@Parcel
class Schedule {

    /** schedule type: u: user, s: smart */
    var set: String? = null
    /** start time HHmm */
    var sts: String? = null
    /** duration in minutes */
    var dur: String? = null
        set(value) {
            // Normalizes through Int, so "0480" is stored as "480"; a non-numeric string throws
            // NumberFormatException and null stays null.
            field = value?.toInt()?.toString()
        }
    /** week day pattern */
    var wdp: String? = null
    /** heater mode */
    var htr: String? = null
    /** heater program complete string */
    var htp: String? = null
    /** start offset in half-hour slots */
    var ofs: String? = null
    /** enabled */
    var en: String? = null
    var seid: String? = null

    /**
     * Parceler skips this field, so a schedule restored from a Parcel has it null and
     * setNormal/setBoost fall back to FWVersion.NEW.
     */
    @Transient var fwVersion: FWVersion? = null

    companion object {

        fun defaultSchedule(fwVersion: FWVersion): Schedule {
            val schedule = Schedule()
            // Assigned before setNormal so the heater value uses this firmware's encoding.
            schedule.fwVersion = fwVersion
            schedule.setTime(SysanorDate.fromHH_mm("22:00"), SysanorDate.fromHH_mm("08:00"))
            schedule.setSmart()
            schedule.setNormal()
            schedule.enable(true)
            schedule.setWdp(WeekDay.getALL())
            return schedule
        }
    }

    /**
     * Set the weekdays the schedule is to be active
     * @param weekDays List of weekdays to include
     */
    fun setWdp(vararg weekDays: WeekDay) {
        if (weekDays.isEmpty()) {
            EnumSet.of(WeekDay.NONE).let { setWdp(it) }
        }
        // Copies the varargs into an EnumSet and encodes them through the EnumSet overload.
        EnumSet.noneOf(WeekDay::class.java).let {
            it.addAll(weekDays.toList())
            setWdp(it)
        }
    }

    /**
     * Set the weekdays the schedule is to be active
     * @param weekDays List of weekdays to include
     */
    fun setWdp(weekDays: EnumSet<WeekDay>) {
        // weekDays decodes this with Integer.valueOf, so wdp must stay a decimal integer string.
        wdp = WeekDay.toBytes(weekDays).toString()
    }

    fun setSmart() {
        set = ScheduleType.SMART_SCHEDULE.value
    }

    fun setUser() {
        set = ScheduleType.USER_SCHEDULE.value
    }

    fun enable(enable: Boolean) {
        en = when (enable) {
            true -> ScheduleStatus.SCHEDULE_ENABLED.value
            false -> ScheduleStatus.SCHEDULE_DISABLED.value
        }
    }

    fun setNormal() {
        // Uses fwVersion's heater encoding, or the NEW one when fwVersion is unset.
        htr = DispenserHeaterStatus.LOW.getValue(fwVersion ?: FWVersion.NEW)
    }

    fun setBoost() {
        htr = DispenserHeaterStatus.HIGH.getValue(fwVersion ?: FWVersion.NEW)
    }

    fun toggleWeekday(day: WeekDay): Schedule {
        // The set is decoded from wdp; changes to it take effect only once setWdp below encodes it
        // back.
        val days = weekDays

        if (days.contains(day)) {
            days.remove(day)
        } else {
            days.add(day)
        }
        setWdp(days)

        return this
    }

    /**
     *
     * @param start set start date
     * @param end   set end date
     */
    fun setTime(start: SysanorDate, end: SysanorDate) {
        // The duration comes from differenceTo and passes through the dur setter, which strips
        // leading zeros.
        val duration: Int = start.differenceTo(end)
        sts = start.asHHmm()
        dur = duration.toString()
    }

    fun isLowHeaterMode(): Boolean {
        // Accepts the LOW value of either firmware encoding, so a value stored under OLD or NEW
        // firmware both match; a null htr makes the !! throw.
        return DispenserHeaterStatus.LOW.getValue(FWVersion.OLD).equals(htr!!, true) ||
                DispenserHeaterStatus.LOW.getValue(FWVersion.NEW).equals(htr!!, true)
    }

    fun isHighHeaterMode(): Boolean {
        return DispenserHeaterStatus.HIGH.getValue(FWVersion.OLD).equals(htr!!, true) ||
                DispenserHeaterStatus.HIGH.getValue(FWVersion.NEW).equals(htr!!, true)
    }

    val isEnabled: Boolean get() {
        // Null, empty or any value other than "1" counts as disabled.
        return ScheduleStatus.fromValue(en) == ScheduleStatus.SCHEDULE_ENABLED
    }

    /**
     * Integer.valueOf throws NumberFormatException when wdp is null or not numeric.
     */
    val weekDays: EnumSet<WeekDay> get() = WeekDay.toEnumSet(Integer.valueOf(wdp))

    val startDate: SysanorDate get() {
        log("[getStartDate] sts: $sts")
        // A missing start time is read as midnight.
        return SysanorDate.fromHHmm(sts ?: "0000")
    }

    /**
     * The end is start plus dur minutes; a null or empty dur gives zero, so the end equals the
     * start.
     */
    fun getEndDate(): SysanorDate = SysanorDate.addDuration(startDate.getDate(), getDuration())

    private fun getDuration() = if (TextUtils.isEmpty(dur)) 0 else dur!!.toInt()

    val isSmart: Boolean get() = ScheduleType.fromValue(set) == ScheduleType.SMART_SCHEDULE

    val isUser: Boolean get() = ScheduleType.fromValue(set) == ScheduleType.USER_SCHEDULE

    /**
     * Compares set, sts, dur, htr, wdp, htp and en but ignores ofs, seid and fwVersion, the same
     * fields hashCode uses, so equal schedules hash alike.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val schedule = o as Schedule

        if (if (set != null) set != schedule.set else schedule.set != null) return false
        if (if (sts != null) sts != schedule.sts else schedule.sts != null) return false
        if (if (dur != null) dur != schedule.dur else schedule.dur != null) return false
        if (if (htr != null) htr != schedule.htr else schedule.htr != null) return false
        if (if (wdp != null) wdp != schedule.wdp else schedule.wdp != null) return false
        if (if (htp != null) htp != schedule.htp else schedule.htp != null) return false
        return if (en != null) en == schedule.en else schedule.en == null
    }

    override fun hashCode(): Int {
        var result = if (set != null) set!!.hashCode() else 0
        result = 31 * result + if (sts != null) sts!!.hashCode() else 0
        result = 31 * result + if (dur != null) dur!!.hashCode() else 0
        result = 31 * result + if (wdp != null) wdp!!.hashCode() else 0
        result = 31 * result + if (htr != null) htr!!.hashCode() else 0
        result = 31 * result + if (htp != null) htp!!.hashCode() else 0
        result = 31 * result + if (en != null) en!!.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "Schedule{" +
                "set='" + set + '\'' +
                ", sts='" + sts + '\'' +
                ", dur='" + dur + '\'' +
                ", wdp='" + wdp + '\'' +
                ", htr='" + htr + '\'' +
                ", htp='" + htp + '\'' +
                ", en='" + en + '\'' +
                '}'
    }


    fun overlapsWith(schedule: Schedule): Boolean {
        log("[overlapsWith] this: " + this + ", schedule: " + schedule)
        val weekDaysSchedule = schedule.weekDays
        log("[overlapsWith] schedule weekDays: $weekDaysSchedule")
        log("[overlapsWith] this weekDays: ${weekDays}")

        // Times are compared only when the two weekday sets share at least one day.
        val overlappingDays = weekDays.any { day -> weekDaysSchedule.contains(day) }

        log("[overlapsWith] overlappingDays: $overlappingDays")
        if (overlappingDays) {
            val startMin1 = startDate.asMinutes()
            var endMin1 = getEndDate().asMinutes()
            val startMin2 = schedule.startDate.asMinutes()
            var endMin2 = schedule.getEndDate().asMinutes()

            // An end at or before its start means the run crosses midnight, so the end is pushed a
            // day later; a 22:00 start ending at 02:00 is treated as ending at 02:00 the next day,
            // and an end equal to the start spans a full day.
            if (endMin1 <= startMin1) endMin1 = getEndDate().asMinutes() + SysanorDate.MINUTES_PER_DAY
            if (endMin2 <= startMin2) endMin2 = schedule.getEndDate().asMinutes() + SysanorDate.MINUTES_PER_DAY

            val sch1 = Interval((startMin1 * SysanorDate.MINUTES_PER_HOUR * SysanorDate.MILLISECONDS).toLong(), (endMin1 * SysanorDate.MINUTES_PER_HOUR * SysanorDate.MILLISECONDS).toLong())
            val sch2 = Interval((startMin2 * SysanorDate.MINUTES_PER_HOUR * SysanorDate.MILLISECONDS).toLong(), (endMin2 * SysanorDate.MINUTES_PER_HOUR * SysanorDate.MILLISECONDS).toLong())

            // Joda returns null for intervals that only touch, so a schedule ending exactly when
            // the other starts does not overlap. Each interval is also compared with the other
            // moved one day later, so a run past midnight meets an early-morning schedule.
            val day = SysanorDate.MILLISECONDS_PER_DAY.toLong()
            return sch1.overlap(sch2) != null ||
                    sch1.overlap(Interval(sch2.startMillis + day, sch2.endMillis + day)) != null ||
                    sch2.overlap(Interval(sch1.startMillis + day, sch1.endMillis + day)) != null
        }

        return false

    }

    /***
     *
     * @param fwVersion {FWVersion} fw Version of dispenser
     */
    fun completeSetup(fwVersion: FWVersion?) {
        log("[completeSetup] fwVersion: $fwVersion,htr: $htr, sts: $sts, dur: $dur")
        // Building the slot program needs a firmware other than OLD plus heater mode, start and
        // duration.
        if (fwVersion == null || fwVersion == FWVersion.OLD || htr == null || sts == null || dur == null) return
        var startIndex: Int = 0
        // The heater key for htr is the character written into each active slot.
        val heaterValue = DispenserHeaterStatus.fromValue(htr!!, fwVersion).key
        val heaterString = StringBuilder("oooooooooooooooooooooooooooooooooooooooooooooooo")

        // Each hour takes two slots: sts "0130" gives 2, then 3 after the half-hour check, and dur
        // "90" gives endIndex 6, filling slots 3, 4 and 5. Minutes other than "30" count from the
        // full hour, and a duration is truncated to whole half hours, so 45 minutes fills one
        // slot.
        startIndex = sts!!.substring(0, 2).toInt() * 2
        log("[completeSetup] startIndex: $startIndex")
        // check if program starts at half past hour
        if (sts!!.endsWith("30")) startIndex++

        log("[completeSetup] startIndex after 30min check: $startIndex")

        var endIndex: Int = startIndex + dur!!.toInt() / 30

        log("[completeSetup] endIndex: $endIndex")

        // A negative delta is the number of slots the run reaches beyond the last slot of the day.
        val delta = heaterString.length - endIndex

        log("[completeSetup] delta: $delta")

        if (delta < 0) {
            // wrap program until after midnight
            endIndex = heaterString.length
        }

        for (i in startIndex..endIndex - 1) { // replace range
            heaterString.replace(i, i + 1, heaterValue)
        }

        log("[completeSetup] heaterString: " + heaterString.toString())

        // complete the program after midnight
        if (delta < 0) {
            // The overflowing slots are written from slot 0, so a run past midnight occupies both
            // the end and the beginning of the string.
            for (i in 0..abs(delta) - 1) { // replace range
                heaterString.replace(i, i + 1, heaterValue)
            }
        }

        log("[completeSetup] heaterString(after delta): " + heaterString.toString())
        htp = heaterString.toString()
        // ofs gets startIndex only when both the first and last slots are active, as for a run
        // wrapping past midnight; otherwise it is "0".
        ofs = if (htp!!.startsWith("o", ignoreCase = true)) {
            "0"
        } else if (htp!!.endsWith("o", ignoreCase = true)) {
            "0"
        } else {
            startIndex.toString()
        }

    }

    /**
     *
     * @param fwVersion fwVersion of the disperser
     */
    fun setupStartTime(fwVersion: FWVersion?) {
        log("[setupStartTime] fwVersion: $fwVersion,htp: $htp, sts: $sts, dur: $dur, ofs: $ofs")

        // Reverses completeSetup: reads the start and end slots back from htp and stores them as
        // sts and dur through setTime.
        if (fwVersion == null || fwVersion == FWVersion.OLD || htp == null) return
        var startIndex: Int = 0
        var endIndex: Int = 0
        // "HH:mm" label of every half-hour slot of the day
        val setupStartTimeV1 = object : ArrayList<String>() {
            init {
                for (hour in 0..23) {
                    add(hour.toString().padStart(2, '0') + ":00")
                    add(hour.toString().padStart(2, '0') + ":30")
                }
            }
        }

        // With at least one off slot the active run is found by scanning; otherwise every slot is
        // active and the else branch takes its start from ofs.
        if (htp!!.contains(DispenserHeaterStatus.OFF.key)) {
            var lastIndex: Int = htp!!.length - 1

            log("[setupStartTime] lastIndex")

            log("[setupStartTime] $lastIndex")

            // Walks back from the last slot to the last active slot.
            while (htp!![lastIndex] == 'o' && lastIndex > 0) {
                lastIndex -= 1
            }

            log("[setupStartTime] $lastIndex, ${htp!![lastIndex]}")

            var firstIndex = lastIndex

            log("[setupStartTime] firstIndex $firstIndex")

            // Walks further back to the off slot just before that run, and the step below moves to
            // its first active slot; with slots 3, 4 and 5 active, lastIndex is 5, firstIndex
            // stops at 2 and becomes 3 ("01:30"), and the end label is index 6 ("03:00").
            while (firstIndex > 0 && htp!![firstIndex] != 'o') {
                firstIndex -= 1
            }
            if (lastIndex != 0 && htp!![firstIndex] == 'o') {

                // move firstIndex past the 'o' to the first active slot
                firstIndex += 1

            }

            log("[setupStartTime] start: " + setupStartTimeV1[firstIndex])
            startIndex = firstIndex

            // An active last slot means the run wraps past midnight, so its end is the slot before
            // the first off slot from 0; with slots 44 through the last and 0 through 3 active,
            // the start is 44 ("22:00") and the end label is index 4 ("02:00").
            if (lastIndex == htp!!.length - 1) {
                // find first occurrence of "o" starting from index zero
                lastIndex = 0
                while (htp!![lastIndex] != 'o') {
                    lastIndex += 1
                }
                lastIndex -= 1
            }

            log("[setupStartTime] end: " + setupStartTimeV1[lastIndex + 1])

            endIndex = lastIndex + 1
            setTime(SysanorDate.fromHH_mm(setupStartTimeV1[startIndex]), SysanorDate.fromHH_mm(setupStartTimeV1[endIndex]))
        } else {
            startIndex = ofs?.toInt() ?: 0
            // With no off slot, start and end are both the ofs slot.
            setTime(SysanorDate.fromHH_mm(setupStartTimeV1[startIndex]), SysanorDate.fromHH_mm(setupStartTimeV1[startIndex]))
        }

        // The heater mode comes from the first active slot's character, mapped to this firmware's
        // value, so the program is read as a single heater level.
        htr = "".plus(htp!!.replace("o", "")[0]).let {
            DispenserHeaterStatus.fromKey(it).getValue(fwVersion)
        }
    }

    enum class ScheduleType constructor(val value: String) {

        USER_SCHEDULE("u"),
        SMART_SCHEDULE("s"),
        NONE("");

        companion object {
            /**
             * Matches case-insensitively; null, empty or unknown values yield NONE.
             */
            fun fromValue(value: String?): ScheduleType {
                if (!value.isNullOrEmpty()) {
                    values().forEach {
                        if (it.value.equals(value, true)) return it
                    }
                }
                // return default value
                return NONE
            }
        }
    }

    enum class ScheduleStatus constructor(val value: String) {

        SCHEDULE_ENABLED("1"),
        SCHEDULE_DISABLED("0");

        companion object {
            /**
             * Matches case-insensitively; null, empty or unknown values yield SCHEDULE_DISABLED.
             */
            fun fromValue(value: String?): ScheduleStatus {
                if (!value.isNullOrEmpty()) {
                    values().forEach {
                        if (it.value.equals(value, true)) return it
                    }
                }
                // return default value
                return SCHEDULE_DISABLED
            }
        }
    }
}
