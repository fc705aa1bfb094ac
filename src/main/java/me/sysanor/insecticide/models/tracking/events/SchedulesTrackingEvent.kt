/*
 * Mutable Parceler bean of three nullable strings and a nullable TrackedSchedule list, parcelled
 * by its wrapper class.
 */
package me.sysanor.insecticide.models.tracking.events

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class SchedulesTrackingEvent(var aid: String? = null, var ocn: String? = null, var dcn: String? = null, var sched: MutableList<TrackedSchedule>? = ArrayList<TrackedSchedule>())
