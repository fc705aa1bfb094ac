/*
 * Mutable bean holding an optional mutable list of offers, marked for Parceler bean serialization.
 */
package me.sysanor.insecticide.models.onlineShops

import org.parceler.Parcel

@Parcel(value = Parcel.Serialization.BEAN)
data class OfferInfo(
        var Offers: MutableList<Offer>? = null
)
