package me.sysanor.insecticide.models.accuweather

import org.parceler.Parcel

/**
 * Bean serialization rebuilds this with the no-argument constructor and setters, which the
 * defaults and vars provide.
 */
@Parcel(value = Parcel.Serialization.BEAN)
data class Headline(
    // The date time of the beginning of the headline
    var EffectiveDate: String? = null,
    // The standard Unix and Epoch time of the beginning of the headline
    var EffectiveEpochDate: Long? = null,
    // The severity of the headline
    var Severity: Int? = null,
    // The text of the headline
    var Text: String? = null,
    // A condensed category associated with the headline
    var Category: String? = null,
    // The date time of the end of the headline
    var EndDate: String? = null,
    // The standard Unix and Epoch time of the end of the headline
    var EndEpochDate: Long? = null,
    // The mobile URL
    var MobileLink: String? = null,
    // The URL
    var Link: String? = null
)
