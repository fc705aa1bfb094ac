/*
 * A timestamped collection of Schedule entries. At construction, ts defaults to the current time
 * formatted by Dispenser as a UTC string. setEntries and addEntry return this so calls can be
 * chained. Equality compares both the entry list and ts.
 */
package me.sysanor.insecticide.models

import java.util.Date

import me.sysanor.insecticide.dispenser.Dispenser

class Schedules {

    var entries: MutableList<Schedule> = mutableListOf()
    var ts: String? = Dispenser.GetUTCDateTimeAsString(Date())

    /**
     * Given a separate JVM name so it does not clash with the setter of the entries property,
     * since both erase to the same signature. The given list is copied into a new mutable list, so
     * later changes to the caller's list do not reach entries.
     */
    @JvmName("setEntries_2")
    fun setEntries(entries: List<Schedule>): Schedules {
        this.entries = entries.toMutableList()
        return this
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val schedules = o as Schedules

        if (entries != schedules.entries) return false
        return if (ts != null) ts == schedules.ts else schedules.ts == null
    }

    override fun hashCode(): Int {
        var result = entries.hashCode()
        result = 31 * result + if (ts != null) ts!!.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "Schedules{" +
                "entries=" + entries +
                ", ts='" + ts + '\''.toString() +
                '}'.toString()
    }

    fun addEntry(schedule: Schedule): Schedules {
        entries.add(schedule)
        return this
    }

}
