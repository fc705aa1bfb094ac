/*
 * Holds four nullable strings and an optional nested Del, all null by default for no-arg
 * construction.
 */
package me.sysanor.insecticide.models.tracking.events

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class DeleteUserDataTrackingEvent(
    var aid: String? = null,
    var mp: String? = null,
    var ocn: String? = null,
    var appv: String? = null,
    var del: Del? = null
)
