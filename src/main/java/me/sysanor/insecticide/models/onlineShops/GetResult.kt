/*
 * Mutable bean holding an optional list of result groups, marked for Parceler bean serialization.
 */
package me.sysanor.insecticide.models.onlineShops

import org.parceler.Parcel

@Parcel(value = Parcel.Serialization.BEAN)
data class GetResult(
        var ResultGroups: List<ResultGroup>? = null
)
