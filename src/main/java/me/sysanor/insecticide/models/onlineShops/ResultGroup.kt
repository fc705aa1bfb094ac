/*
 * Mutable bean holding a nullable list of OnlineShop entries for Parceler.
 */
package me.sysanor.insecticide.models.onlineShops

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class ResultGroup(var OnlineShops: List<OnlineShop>? = null)
