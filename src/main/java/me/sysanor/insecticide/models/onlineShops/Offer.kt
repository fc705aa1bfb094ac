package me.sysanor.insecticide.models.onlineShops

import org.parceler.Parcel

/**
 * A shop offer; Deeplink is the page the shop list opens. The default makes the no-arg
 * constructor that BEAN deserialization relies on.
 */
@Parcel(value = Parcel.Serialization.BEAN)
data class Offer(
        var Deeplink: String? = null
)
