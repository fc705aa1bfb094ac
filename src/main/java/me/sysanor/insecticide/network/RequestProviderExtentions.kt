/*
 * Supplies the online-shops request with its country code and per-country credentials. Each value
 * is read once, lazily, and cached for the life of the process, and a missing configuration entry
 * becomes an empty string.
 */
package me.sysanor.insecticide.network

import me.sysanor.insecticide.AppCountry
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.models.onlineShops.OnlineShopsResponse
import me.sysanor.insecticide.models.shop.ShopType
import rx.Observable

object RequestProviderExtentions {

    val onlineShopsApiKey by lazy {
        CountryConfiguration.get(CountryConfiguration.Field.ONLINE_SHOPS_TOKEN)?.stringValue ?: ""
    }

    val onlineShopsSubId by lazy {
        CountryConfiguration.get(CountryConfiguration.Field.ONLINE_SHOPS_SUB_ID)?.stringValue ?: ""
    }

    /**
     * This throws if the app country has no locale. The same upper-cased value is passed as both
     * country arguments of getShops below.
     */
    val onlineShopsApiCountry by lazy {
        AppCountry.appCountry.locale!!.toUpperCase()
    }

    /**
     * Online shops for the given shop type, queried with the app country and the country's shop credentials.
     */
    @JvmStatic
    fun getOnlineShops(shopType: ShopType): Observable<OnlineShopsResponse> =
            RequestProvider.createShopsService().getShops(onlineShopsApiCountry, onlineShopsApiCountry, shopType.ean, onlineShopsApiKey, onlineShopsSubId)

}
