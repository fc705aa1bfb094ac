package me.sysanor.insecticide.models.onlineShops

import org.parceler.Parcel

/**
 * A shop logo; LogoMedium is the image URL shown in the shop list. The default makes the no-arg
 * constructor that BEAN deserialization relies on.
 */
@Parcel(value = Parcel.Serialization.BEAN)
data class Logo(
        var LogoMedium: String? = null
)
