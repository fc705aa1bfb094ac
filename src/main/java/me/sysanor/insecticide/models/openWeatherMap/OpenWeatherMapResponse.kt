/*
 * Mutable bean pairing a nullable Weather list with an optional Main.
 */
package me.sysanor.insecticide.models.openWeatherMap

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class OpenWeatherMapResponse(
        var weather: List<Weather>? = null,
        var main: Main? = null)
