package me.sysanor.insecticide.models.tracking.events

import org.parceler.Parcel

/**
 * Null defaults give BEAN mode the no-arg constructor that read() calls.
 */
@Parcel(Parcel.Serialization.BEAN)
data class BottleEolResetTrackingEvent(
        var dcn: String? = null,        // device client number
        var ocn: String? = null,        // organization client number
        var gn: String? = null,         // group name
        var dn: String? = null          // device name
)
