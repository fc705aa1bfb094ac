/*
 * Parcelable value object for a schedule info message made of six nullable strings. The companion
 * ScheduleInfoMessageResponse$$Parcelable wrapper reads and writes these fields reflectively by
 * their names. Renaming any property therefore breaks that wrapper unless its field-name strings
 * change with it.
 */
package me.sysanor.insecticide.models

import org.parceler.Parcel

@Parcel
class ScheduleInfoMessageResponse {

    var set: String? = null
    var sts: String? = null
    var dur: String? = null
    var wdp: String? = null
    var htr: String? = null
    var en: String? = null

    override fun equals(o: Any?): Boolean {
        if (this === o) return true

        if (o == null || javaClass != o.javaClass) return false

        val that = o as ScheduleInfoMessageResponse

        // Each check returns false on the first field that differs, and treats two nulls as equal.
        if (if (set != null) set != that.set else that.set != null) return false
        if (if (sts != null) sts != that.sts else that.sts != null) return false
        if (if (dur != null) dur != that.dur else that.dur != null) return false
        if (if (wdp != null) wdp != that.wdp else that.wdp != null) return false
        if (if (htr != null) htr != that.htr else that.htr != null) return false
        return if (en != null) en == that.en else that.en == null
    }

    override fun hashCode(): Int {
        // Combines all six fields in declaration order with a multiplier of 31, with a null field
        // contributing 0. Objects that equals treats as equal therefore get the same hash.
        var result = if (set != null) set!!.hashCode() else 0
        result = 31 * result + if (sts != null) sts!!.hashCode() else 0
        result = 31 * result + if (dur != null) dur!!.hashCode() else 0
        result = 31 * result + if (wdp != null) wdp!!.hashCode() else 0
        result = 31 * result + if (htr != null) htr!!.hashCode() else 0
        result = 31 * result + if (en != null) en!!.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "ScheduleInfoMessageResponse{" +
                "set='" + set + '\''.toString() +
                ", sts='" + sts + '\''.toString() +
                ", dur='" + dur + '\''.toString() +
                ", wdp='" + wdp + '\''.toString() +
                ", htr='" + htr + '\''.toString() +
                ", en='" + en + '\''.toString() +
                '}'.toString()
    }

}
