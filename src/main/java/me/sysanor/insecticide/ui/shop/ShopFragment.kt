/*
 * Shows the available online shops as one scrolling list, grouped by shop type, and lets the user
 * open a shop in a web tab and optionally remember one chosen shop per type. onViewCreated loads a
 * name-sorted shop list for each type into the shared `shops` map, then init either builds the
 * list or, when every type is empty, shows a popup and waits for the activity's shop-update
 * stream. Building the list fills the adapter, attaches the persistence switch listener and may
 * auto-open a preferred shop. Row selection state lives on the Shop models, so clicks, the switch
 * and stored selections all change it in place.
 */
package me.sysanor.insecticide.ui.shop

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.OvershootInterpolator

import com.solnelix.homemat.R

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter

import kotlin.properties.Delegates

import me.sysanor.insecticide.AppCountry
import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.customViews.switchView.OnSwitchListener
import me.sysanor.insecticide.customViews.switchView.SwitchViewHelper
import me.sysanor.insecticide.messaging.MessagingConfig
import me.sysanor.insecticide.misc.forEachIndexed
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.shop.Shop
import me.sysanor.insecticide.models.shop.ShopType
import me.sysanor.insecticide.network.OnlineShopsHelper
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.tracking.PubNubDispenserReporting
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.dispenser.DispenserListFragment
import me.sysanor.insecticide.ui.popups.NoShopsAvailablePopup
import me.sysanor.insecticide.ui.webview.WebViewFragment

import net.vallavan.android.recyclerviewpresenter.OnItemClickListener
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * Layout and container ids have default values, so the fragment can be created with no arguments.
 */
class ShopFragment(
        override val layout: Int = R.layout.fragment_v2_shop,
        override val container: Int = R.id.fragment_container_tabs
) : BaseFragment() {

    companion object {
        const val TAG = "ShopFragment"

        /**
         * Bundle keys for the two boolean arguments read in onViewCreated; a missing key reads as
         * false.
         */
        const val CAME_FROM_DISPENSER_POPUP = "CAME_FROM_DISPENSER_POPUP"
        const val REDIRECT_TO_PREFFERED_SHOP = "GO_TO_PREFFERED_SHOP"
    }

    override fun colorizeStatusBar() {}

    /**
     * Set in onViewCreated before init runs, because listNotEmpty attaches its listener to it.
     */
    lateinit var switchHelper: SwitchViewHelper

    /**
     * Stays null until subscribeToUpdateShops runs; the null check there stops a second
     * subscription while one already exists.
     */
    var updateShopsSubscription: Subscription? = null

    /**
     * Reading this before onViewCreated assigns it throws, so every list method must run after
     * view creation.
     */
    var adapter by Delegates.notNull<PresenterAdapter<ShopViewModel>>()

    var redirectToPreferredShop: Boolean = false

    /**
     * Holds one name-sorted list per ShopType; subscribeToUpdateShops replaces the whole map when
     * new shops arrive.
     */
    private var shops = mutableMapOf<ShopType, List<Shop>>()

    var cameFromDispenserPopup: Boolean = false

    var fromDispenserList = false

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every ShopType gets an entry, even an empty one, so the emptiness checks in init cover
        // all types.
        for (shopType in ShopType.values()) {
            shops[shopType] = (
                if (LocalUser.useEmptyShopList())
                    OnlineShopsHelper.getEmptyLocalShops(shopType)
                else
                    LocalUser.onlineShops(shopType)
                ).sortedBy { it.name }
        }

        cameFromDispenserPopup = arguments?.getBoolean(CAME_FROM_DISPENSER_POPUP, false) ?: false
        redirectToPreferredShop = arguments?.getBoolean(REDIRECT_TO_PREFFERED_SHOP, false) ?: false

        // hide status bar
        (activity as MainActivity).observableShowStatusBar.showStatusBar(false)

        val switchView = this.view!!.findViewById<View>(R.id.switchButton)
        switchHelper = SwitchViewHelper(switchView)

        // The switch shows the stored setting before any listener is attached, so this initial
        // state change cannot persist anything.
        switchHelper.toggle(LocalUser.enablePersistentShopSelection())

        adapter = PresenterAdapter()

        init()
    }

    private fun init() {
        // If no type has a shop, the popup is shown and the list is only built later, after an
        // update brings shops.
        if (shops.values.all {it.isEmpty()}) {
            subscribeToUpdateShops()
            listEmpty()
        } else {
            listNotEmpty()
        }
    }

    fun handleRedirectToPreferredShop(force: Boolean = false) {
        log("[handleRedirectToPreferredShop] redirectToPreferredShop: ${redirectToPreferredShop}, force: $force")

        if (force || redirectToPreferredShop) {
            // The flag is cleared before opening, so the automatic redirect happens once per
            // argument.
            redirectToPreferredShop = false
            val shop = shops[ShopType.BOTTLE_SHOP]?.find { it.name.equals("Amazon.es", ignoreCase = true)}

            log("[handleRedirectToPreferredShop]preferred shop: $shop")

            shop?.let {
                // Opens the shop after one second with persistence off, so an automatic redirect
                // never changes the stored selection.
                Handler().postDelayed({
                    onItemClicked(it, ShopType.BOTTLE_SHOP, false)
                }, 1000)
            }
        }
    }

    private fun listEmpty() {
        log("[listEmpty]")

        // Shows the popup after half a second instead of during view creation.
        Handler().postDelayed({
            NoShopsAvailablePopup().show()
        },500)
    }

    private fun listNotEmpty() {
        log("[listNotEmpty]")

        initList()
        addMarkets()
        handleRedirectToPreferredShop()

        switchHelper.setOnSwitchListener(object : OnSwitchListener {
            override fun onSwitch(state: Boolean) {
                // onUncheckedClearEveryShop
                if (!state) {
                    // Turning the switch off clears the mark on every row, label rows included,
                    // and redraws each row.
                    adapter.forEachIndexed { index, shopViewModel ->
                        shopViewModel.model.isSelected = false
                        adapter.notifyItemChanged(index)
                    }
                }

                // The new setting is saved first, and push channels are set up again afterwards so
                // they follow it.
                LocalUser.enablePersistentShopSelection(state)
                MessagingConfig.setupPushChannels()
            }
        })
    }

    private fun initList() {
        log("[initList]")

        adapter.setOnItemClickListener(object : OnItemClickListener<ShopViewModel> {
            override fun onItemClick(item: ShopViewModel, view: View, position: Int) {
                this@ShopFragment.log("[setAdapter] OnItemClickListener item: $item")

                // Label rows have no shopType, so clicking them does nothing.
                item.shopType?.let {
                    onItemClicked(item.model, it)
                }
            }
        })

        // Wraps the real adapter so rows scale in from 85% size; selection updates still go
        // through the inner adapter.
        var alphaAdapter =
                ScaleInAnimationAdapter(adapter, 0.85f)

        alphaAdapter.setInterpolator(OvershootInterpolator())
        // animate items every time they appear, not only the first time
        alphaAdapter.setFirstOnly(false)

        view!!.findViewById<RecyclerView>(R.id.shopList).layoutManager = LinearLayoutManager(context)

        view!!.findViewById<RecyclerView>(R.id.shopList).adapter = alphaAdapter
    }

    private fun addMarkets() {
        log("[addMarkets]")

        for (shopType in ShopType.values()) {
            addMarkets(shopType)
        }
    }

    private fun addMarkets(shopType: ShopType) {
        log("[addMarkets] shopType: $shopType")
        // The lists are sorted by name, so when names repeat, the first shop with that name is the
        // one kept.
        val shopList = shops[shopType]?.distinctBy { it.name }

        log("[addMarkets] shopType: $shopType, shopList size: ${shopList?.size}")

        if (shopList.isNullOrEmpty())
            return

        // A title row for the type is added only when the app country supports online shops; types
        // with no shops returned early and get no title.
        if (AppCountry.appCountry.onlineShopsSupported) {
            val shopLabel = Shop()
            shopLabel.name = shopType.labelTitle

            val shopLabelViewModel = ShopViewModel(shopLabel).apply {
                presenter = ShopLabelPresenter::class.java
            }

            adapter.add(shopLabelViewModel, shopLabelViewModel.presenter!!)
        }

        val selectedShop = LocalUser.selectedShop(shopType)

        for (shop in shopList) {
            // The stored selection is matched by name, so a fresh Shop object with the same name
            // still shows as selected.
            if (shop.name == selectedShop?.name)
                shop.isSelected = true

            val shopViewModel = ShopViewModel(shop).apply {
                presenter = ShopPresenter::class.java
                // Marks the final row of the group; with three shops, only the shop at index 2 (3
                // - 1) gets isLast.
                isLast = shopList.indexOf(shop) == shopList.size-1
                this.shopType = shopType
            }

            adapter.add(shopViewModel, shopViewModel.presenter!!)
        }
    }

    /**
     * A shop with no url is not opened or tracked, but it can still be saved as the selection.
     */
    fun onItemClicked(item: Shop, shopType: ShopType, handleItemPersistence: Boolean = true) {
        log("[onItemClicked]")

        item.url?.let {
            if (cameFromDispenserPopup)
                PubNubDispenserReporting.trackDispenserShopping(it)
            else
                PubNubDispenserReporting.trackSettingsShopping(it)

            log("[onItemClicked] item.url: $it")
            WebViewFragment.showWithUrlInTab(it)
        }

        // Stores the choice only when the caller allows it and persistent selection is on; the
        // rows are updated before saving.
        if (handleItemPersistence && LocalUser.enablePersistentShopSelection()) {
            select(shopType, item)

            LocalUser.selectedShop(shopType, item)
            MessagingConfig.setupPushChannels()
        }
    }

    /**
     * Only rows of the same shop type change, so selecting a shop leaves the other types'
     * selections alone, and only rows whose state changed are redrawn.
     */
    private fun select(shopType: ShopType, onlineShop: Shop?) {
        onlineShop?.let {
            adapter.forEachIndexed { index, shopViewModel ->
                if (shopViewModel.shopType == shopType) {
                    val selected = shopViewModel.model.name == (it.name)

                    log("[onItemClicked] selected: $selected")

                    val prev = shopViewModel.model.isSelected
                    shopViewModel.model.isSelected = selected

                    if (prev != selected) {
                        adapter.notifyItemChanged(index)
                    }
                }
            }
        }
    }

    /**
     * Also called by init when all lists are empty; update events are handled on the main thread.
     */
    fun subscribeToUpdateShops() {
        log("[subscribeToUpdateShops] updateShopsSubscription: ${updateShopsSubscription}")

        if (updateShopsSubscription == null)
            updateShopsSubscription =
            (activity as MainActivity).observableUpdateShops.observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( object : Action1<Unit> {
                override fun call(unit: Unit?) {
                    this@ShopFragment.log("[subscribeToUpdateShops] onUpdated")

                    // Events that arrive while the fragment is not attached are ignored.
                    if (isAdded) {
                        // Unsubscribes on the first update that brings shops, because listNotEmpty
                        // appends rows and attaches listeners, and running it twice would duplicate
                        // the list.
                        shops = mutableMapOf()
                        // Shops are reloaded from LocalUser.onlineShops even when the empty-list
                        // setting was used at startup.
                        for (shopType in ShopType.values()) {
                            shops[shopType] = LocalUser.onlineShops(shopType).sortedBy { it.name }
                        }

                        this@ShopFragment.log("[subscribeToUpdateShops] shops: ${shops.values}")

                        // If all lists are still empty, the subscription stays active and waits
                        // for the next update.
                        if (shops.values.any { !it.isEmpty() }) {
                            updateShopsSubscription?.unsubscribe()
                            listNotEmpty()
                        }
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops update events from reaching the fragment after it is destroyed.
        updateShopsSubscription?.unsubscribe()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The status bar hidden in onViewCreated is shown again only when the dispenser list is
        // open.
        if (DispenserListFragment.dispenserListFragmentOpen) {
            (activity as MainActivity).observableShowStatusBar.showStatusBar(true)
        }
    }
}
