package me.sysanor.insecticide.models.accuweather

import org.parceler.Parcel

/**
 * Day or night part of a daily forecast: the weather icon number and its phrase. Bean
 * serialization needs the no-argument constructor that the null defaults give.
 */
@Parcel(Parcel.Serialization.BEAN)
data class IconValue(
    var Icon: Int? = null,
    var IconPhrase: String? = null
)
