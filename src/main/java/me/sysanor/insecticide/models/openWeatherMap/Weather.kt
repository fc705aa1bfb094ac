/*
 * Holds one weather icon value, serialized by Parceler through bean accessors.
 */
package me.sysanor.insecticide.models.openWeatherMap

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class Weather (
        var icon: String? = null
)
