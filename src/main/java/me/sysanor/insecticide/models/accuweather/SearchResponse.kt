/*
 * Holds one nullable Key string, parcelled by Parceler as a bean.
 */
package me.sysanor.insecticide.models.accuweather

import org.parceler.Parcel

@Parcel(value = Parcel.Serialization.BEAN)
data class SearchResponse(
    var Key: String? = null
)
