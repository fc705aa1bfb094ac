/*
 * Holds one day's forecast as mutable nullable properties with defaults, so Parceler's bean mode
 * can create it empty and fill each field.
 */
package me.sysanor.insecticide.models.accuweather

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class Forecast(
    var Date: String? = null,
    var EpochDate: Long? = null,
    var Temperature: Temperature? = null,
    var Day: IconValue? = null,
    var Night: IconValue? = null,
    var Sources: List<String>? = null,
    var MobileLink: String? = null,
    var Link: String? = null
)
