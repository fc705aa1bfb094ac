/*
 * Pairs minimum and maximum RangeValue readings, parcelled by Parceler as a bean.
 */
package me.sysanor.insecticide.models.accuweather

import org.parceler.Parcel

@Parcel(value = Parcel.Serialization.BEAN)
data class Temperature(
    var Minimum: RangeValue? = null,
    var Maximum: RangeValue? = null
)
