/*
 * Holds an app-rating tracking event as five nullable strings, all defaulting to null for a
 * no-argument constructor.
 */
package me.sysanor.insecticide.models.tracking.events

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class AppRatingTrackingEvent(
        var aid: String? = null,
        var ua: String? = null,

        var appv: String? = null,
        var apprt: String? = null,
        var caus: String? = null

)
