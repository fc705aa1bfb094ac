/*
 * Mutable bean for a shop: name, offer info, logos, and two boolean flags defaulting to false,
 * marked for Parceler.
 */
package me.sysanor.insecticide.models.onlineShops

import org.parceler.Parcel

@Parcel(value = Parcel.Serialization.BEAN)
data class OnlineShop(
        var Name: String? = null,
        var OfferInfo: OfferInfo? = null,
        var Logos: MutableList<Logo>? = null,
        var isLocalShop: Boolean = false,
        var isSelected: Boolean = false
)
