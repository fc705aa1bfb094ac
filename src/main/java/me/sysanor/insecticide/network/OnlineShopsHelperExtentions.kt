/*
 * Converts an OnlineShopsResponse into Shop objects. Only the first result and its first result
 * group are read.
 */
package me.sysanor.insecticide.network

import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.onlineShops.OnlineShopsResponse
import me.sysanor.insecticide.models.shop.Shop
import me.sysanor.insecticide.models.shop.ShopType

object OnlineShopsHelperExtentions {

    fun convertResultToShopList(shopType: ShopType, response: OnlineShopsResponse?): List<Shop> {

        log("[convertResultToShopList] response?.d: $response")
        // A missing level or an empty OnlineShops list gives an empty list. Each shop takes its
        // first offer's Deeplink and its first logo's LogoMedium, and either may be null.
        return response?.getResult?.getOrNull(0)?.ResultGroups?.getOrNull(0)?.OnlineShops?.takeIf { it.isNotEmpty() }?.map {
            Shop(it.Name, it.OfferInfo?.Offers?.getOrNull(0)?.Deeplink, it.Logos?.getOrNull(0)?.LogoMedium)
        }?.apply {
            log("[convertResultToShopList] list: $this")
        } ?: emptyList()
    }
}
