package me.sysanor.insecticide.models.tracking.events

import org.parceler.Parcel

/**
 * All-null defaults give the no-argument constructor that bean mode requires.
 */
@Parcel(Parcel.Serialization.BEAN)
data class EolReplyTrackingEvent(

        var ocn : String? = null,
        var dcn : String? = null,

        var gn : String? = null,
        var dn : String? = null,
        var repl  : String? = null
)
