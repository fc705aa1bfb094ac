package me.sysanor.insecticide.models.accuweather

import org.parceler.Parcel

/**
 * A minimum or maximum temperature with its unit. Bean serialization needs the no-argument
 * constructor that the null defaults give.
 */
@Parcel(Parcel.Serialization.BEAN)
data class RangeValue(
    var Value: Double? = null,
    var Unit: String? = null,
    var UnitType: Int? = null
)
