/*
 * Holds four nullable string fields of a shop event as a mutable bean for Parceler.
 */
package me.sysanor.insecticide.models.tracking.events

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class ShopTrackingEvent(
        var aid: String? = null,
        var ocn: String? = null,
        var lt: String? = null,
        var url: String? = null)
