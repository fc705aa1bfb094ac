/*
 * Holds four nullable string fields, serialized as bean properties after no-arg construction.
 */
package me.sysanor.insecticide.models.tracking.events

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class BottleEolTrackingEvent(
    var dcn: String? = null,
    var ocn: String? = null,
    var gn: String? = null,
    var dn: String? = null
)
