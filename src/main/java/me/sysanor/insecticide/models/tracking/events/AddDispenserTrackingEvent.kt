/*
 * Holds an add-dispenser tracking event as nine nullable, mutable strings. Every parameter
 * defaults to null, so a no-argument constructor exists, and the wrapper's read relies on it.
 */
package me.sysanor.insecticide.models.tracking.events

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class AddDispenserTrackingEvent(
        var dcn: String? = null,
        var aid: String? = null,

        var ocn: String? = null,
        var dn: String? = null,
        var gn: String? = null,
        var dmh: String? = null,
        var cid: String? = null,

        var appv: String? = null,
        var ua: String? = null
)
