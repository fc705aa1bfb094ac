/*
 * Mutable holder for a nullable GetResult list, serialized by Parceler as a bean.
 */
package me.sysanor.insecticide.models.onlineShops

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class OnlineShopsResponse(var getResult: List<GetResult>? = null)
