/*
 * Mutable Parceler bean of three nullable strings and a nullable TrackedProgram list, parcelled by
 * its wrapper class.
 */
package me.sysanor.insecticide.models.tracking.events

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class ProgramsTrackingEvent(var aid: String? = null, var ocn: String? = null, var dcn: String? = null, var Prgrm: MutableList<TrackedProgram>? = ArrayList<TrackedProgram>())
