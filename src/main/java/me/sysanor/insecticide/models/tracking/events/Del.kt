/*
 * Holds nullable email and city strings, both defaulting to null.
 */
package me.sysanor.insecticide.models.tracking.events

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class Del(
    var email: String? = null,
    var city: String? = null
)
