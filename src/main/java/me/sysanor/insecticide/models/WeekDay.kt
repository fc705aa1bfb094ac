/*
 * Represents days of the week as single-bit flags, so a set of days packs into one Int and back;
 * NONE carries flag 0 and stands for the whole week. toBytes ORs the flags of a set, asString
 * renders that sum in decimal, and toEnumSet reverses it by testing each day's bit. today maps the
 * current day from the device calendar onto the enum.
 */
package me.sysanor.insecticide.models

import android.support.annotation.StringRes

import com.solnelix.homemat.R

import java.util.Calendar
import java.util.EnumSet

enum class WeekDay(private val flag: Int, @StringRes val resId: Int) {
    NONE(0b0000000, R.string.whole_week),
    SUN(0b0000001, R.string.SUN),
    MON(0b0000010, R.string.MON),
    TUE(0b0000100, R.string.TUE),
    WED(0b0001000, R.string.WED),
    THU(0b0010000, R.string.THU),
    FRI(0b0100000, R.string.FRI),
    SAT(0b1000000, R.string.SAT);

    fun asByte() = flag

    companion object {
        fun getALL(): EnumSet<WeekDay> {
            return ALL
        }

        private val ALL = EnumSet.of(SUN, MON, TUE, WED, THU, FRI, SAT)

        /**
         * An empty set, or a set holding only NONE, gives 0; SUN plus SAT gives 0b1000001, which
         * is 65.
         */
        fun toBytes(weekDays: EnumSet<WeekDay>): Int {
            var result = 0
            for (weekDay in weekDays) {
                result = result or weekDay.asByte()
            }

            return result
        }

        fun asString(weekDays: EnumSet<WeekDay>): String {
            val asByte = toBytes(weekDays)
            return asByte.toString()
        }

        fun toEnumSet(bytes: Int): EnumSet<WeekDay> {
            val weekDays = EnumSet.noneOf(WeekDay::class.java)

            for (day in WeekDay.values()) {
                // For bytes 5 (0b0000101) the bit test passes for SUN and TUE; bits above the
                // seven day flags are ignored.
                if (day.asByte() and bytes == day.asByte()) weekDays.add(day)
            }

            // NONE (flag 0) always matches; keep it only when nothing else does
            if (weekDays.size > 1) {
                weekDays.remove(NONE)
            }

            return weekDays
        }

        fun today(): WeekDay {
            return when (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                Calendar.SUNDAY -> SUN
                Calendar.MONDAY -> MON
                Calendar.TUESDAY -> TUE
                Calendar.WEDNESDAY -> WED
                Calendar.THURSDAY -> THU
                Calendar.FRIDAY -> FRI
                Calendar.SATURDAY -> SAT
                else -> SUN
            }
        }
    }
}
