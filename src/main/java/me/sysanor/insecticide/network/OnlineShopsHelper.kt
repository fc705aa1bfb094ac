/*
 * Refreshes the stored online shop lists for each ShopType, one request at a time, and then tells
 * updateShopsListener. If the app country does not support online shops, the listener is called at
 * once and no request is made. Otherwise each response is converted by OnlineShopsHelperExtentions
 * and stored through LocalUser. The next type is requested only from the previous callback. The
 * companion object builds local shop lists; for BOTTLE_SHOP it reads a CSV field from the country
 * configuration.
 */
package me.sysanor.insecticide.network

import com.solnelix.homemat.R
import me.sysanor.insecticide.AppCountry
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.misc.addTo
import me.sysanor.insecticide.misc.asCsv
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.shop.Shop
import me.sysanor.insecticide.models.shop.ShopType
import me.sysanor.insecticide.storage.LocalUser
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

class OnlineShopsHelper {


    /**
     * Holds the request in flight. It is replaced on each supported getOnlineShops call.
     */
    var subscriptions: CompositeSubscription? = null
    var updateShopsListener: UpdateShopsListener? = null
    /**
     * Queue of the shop types still to request, consumed from the front.
     */
    var shopTypes: MutableList<ShopType> = mutableListOf()

    /**
     * Only subscribers attached before onUpdated is called receive the event.
     */
    class ObservableUpdateShops {
        val onUpdated = PublishSubject.create<Unit>()
        val observable: PublishSubject<Unit> get() {
            return onUpdated
        }

        fun onUpdated() {
            onUpdated.onNext(null)
        }
    }

    fun unsubscribe() {
        log("[unsubscribe]")
        if (subscriptions?.isUnsubscribed == false) {
            subscriptions?.unsubscribe()
        }
    }

    fun getOnlineShops() {

        log("[getOnlineShops]  AppCountry.getAppCountry().onlineShopsSupported: ${AppCountry.getAppCountry().onlineShopsSupported}")

        // In this branch the listener is called synchronously and an earlier run's subscriptions
        // are left untouched.
        if (!AppCountry.getAppCountry().onlineShopsSupported) {
            updateShopsListener?.shopsUpdated()
        } else {
            unsubscribe()
            subscriptions = CompositeSubscription()

            shopTypes = ShopType.values().toMutableList()
            requestShopsOrReturn()
        }
    }

    // Requests the shops one type at a time; notifies the listener once the queue is empty.
    private fun requestShopsOrReturn() {
        log("[requestShopsOrReturn] shopTypes: ${shopTypes.size}")
        val shopType = shopTypes.firstOrNull()
        log("[requestShopsOrReturn] shopType: $shopType")
        if (shopType == null) {
            updateShopsListener?.shopsUpdated()
        } else {
            // Removing the type before its request is sent means both success and error advance
            // the queue, so the listener fires once after the last type.
            shopTypes.remove(shopType)
            get(shopType)
        }
    }

    private fun get(shopType: ShopType) {

        log("[get] shopType: $shopType")
        val sub = RequestProviderExtentions.getOnlineShops(shopType)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    log("[OnlineShopsHelper] shopType: $shopType, getOnlineShops: $it")
                    // The conversion returns an empty list when the response has no shops, so a
                    // success always stores a non-null list.
                    val shopList = OnlineShopsHelperExtentions.convertResultToShopList(shopType, it)
                    LocalUser.onlineShops(shopType, shopList)
                    requestShopsOrReturn()
                }, {
                    getOnlineShopsOnError(shopType, it)
                })
        // This is non-null because get is only reached after getOnlineShops has assigned
        // subscriptions.
        sub.addTo(subscriptions!!)
    }

    private fun getOnlineShopsOnError(shopType: ShopType, throwable: Throwable?) {
        log("[getOnlineShopsOnError] shopType: $shopType")
        throwable?.printStackTrace()
        // Storing null marks the failed type apart from a successful empty result, and the loop
        // still continues.
        LocalUser.onlineShops(shopType, null)
        requestShopsOrReturn()
    }

    interface UpdateShopsListener {
        fun shopsUpdated()
    }


    companion object {


        /**
         * Ignores shopType and always returns a new empty list.
         */
        fun getEmptyLocalShops(shopType: ShopType): List<Shop> {
            return mutableListOf()
        }

        fun getLocalShops(shopType: ShopType): List<Shop> {

            return when(shopType) {
                ShopType.BOTTLE_SHOP -> {
                    // When the configuration field is absent, the code parses a single comma
                    // instead of the field.
                    val shops = CountryConfiguration.get(CountryConfiguration.Field.SHOP_NAMES_AND_URLS)?.stringValue?.asCsv() ?: ",".asCsv()
                    // Takes the first entry that contains the name, ignoring case, and strips
                    // double quotes. For example, "Auction shop" in quotes becomes Auction shop.
                    // If no entry matches, the URL is null.
                    val auctionUrl = shops.firstOrNull { it.contains("Auction", ignoreCase = true) }?.replace("\"", "")
                    val gmarketUrl = shops.firstOrNull { it.contains("Gmarket", ignoreCase = true) }?.replace("\"", "")
                    // Both shops are returned even when their URLs are null.
                    mutableListOf<Shop>(
                            Shop("Auction", auctionUrl, null, R.drawable.logo_auction, true),
                            Shop("Gmarket", gmarketUrl, null, R.drawable.logo_gmarket, true)
                    )
                }
                ShopType.DIFFUSER_SHOP -> mutableListOf()
            }
        }
    }
}
