/*
 * Opens screens of MainActivity for the reminder targets, and opens the shop. gotoScreen waits 500
 * ms and then acts only if ContextHelper's current context is a MainActivity. Schedules and
 * forecast switch to tabs 1 and 3, most other targets call SettingsFragment openers, and
 * HOME_SCREEN, RATING_POP_UP and TUTORIAL_SCREEN do nothing. navigateToShop either opens the
 * single persisted shop URL in a web view or pushes ShopFragment onto the tab back stack.
 * Handler() with no argument binds to the calling thread's Looper, so gotoScreen must be called
 * from a thread that has one.
 */
package me.sysanor.insecticide.messaging

import android.os.Bundle
import android.os.Handler

import com.common.android.utils.ContextHelper
import com.common.android.utils.misc.Bundler

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.misc.addToTabBackStackBySlidingHorizontally
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.shop.ShopType
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.tracking.PubNubDispenserReporting
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.settings.SettingsFragment
import me.sysanor.insecticide.ui.shop.ShopFragment
import me.sysanor.insecticide.ui.webview.WebViewFragment

enum class ScreenNavigations {
    HOME_SCREEN,
    SCHEDULES_SCREEN,
    CUSTOMER_SUPPORT_SCREEN,
    FORECAST_SCREEN,
    DIFFUSER_MANAGEMENT_SCREEN,
    SHOP_SCREEN,
    RATING_POP_UP,
    ADD_USER_SCREEN,
    MESSAGES_SCREEN,
    TUTORIAL_SCREEN;

    companion object {

        /**
         * The optional bundle is forwarded only for SHOP_SCREEN; every other target ignores it.
         */
        fun gotoScreen(screenNavigation: ScreenNavigations, bundle : Bundle? = null) {
            log("[gotoScreen] screenNavigation: $screenNavigation")
            // The 500 ms delay runs the navigation later on the caller's Looper rather than
            // immediately.
            Handler().postDelayed({
                // The context is re-read when the delay ends, so if it is null or not a
                // MainActivity by then, the request is dropped without any navigation.
                if (ContextHelper.getContext() != null && ContextHelper.getContext() is MainActivity) {
                    when (screenNavigation) {
                        ScreenNavigations.HOME_SCREEN -> {
                        }
                        ScreenNavigations.SCHEDULES_SCREEN -> {
                            (ContextHelper.getContext() as MainActivity).openTabScreen(1)
                        }
                        ScreenNavigations.CUSTOMER_SUPPORT_SCREEN -> {
                            SettingsFragment.openConsumerSupportFragment()
                        }
                        ScreenNavigations.FORECAST_SCREEN -> {
                            (ContextHelper.getContext() as MainActivity).openTabScreen(3)
                        }
                        ScreenNavigations.DIFFUSER_MANAGEMENT_SCREEN -> {
                            SettingsFragment.openDeviceManagementFragment()
                        }
                        ScreenNavigations.SHOP_SCREEN -> {
                            SettingsFragment.openShopFragment(bundle)
                        }
                        ScreenNavigations.RATING_POP_UP -> {
                        }
                        ScreenNavigations.ADD_USER_SCREEN -> {
                            SettingsFragment.openAddUserFragment()
                        }
                        ScreenNavigations.MESSAGES_SCREEN -> {
                            SettingsFragment.openMessagingHistoryFragment()
                        }
                        ScreenNavigations.TUTORIAL_SCREEN -> {
                        }
                    }
                }
            }, 500)
        }

        fun navigateToShop() {
            val shopBottle = LocalUser.selectedShop(ShopType.BOTTLE_SHOP)
            val shopDiffuser = LocalUser.selectedShop(ShopType.DIFFUSER_SHOP)
            // The direct route needs persistent shop selection enabled and exactly one of the two
            // shops to have a URL. For example, bottle URL set and diffuser URL null goes direct,
            // while both set or both null falls through to the shop screen.
            if(LocalUser.enablePersistentShopSelection() && ((shopBottle?.url != null && shopDiffuser?.url == null)|| (shopBottle?.url == null && shopDiffuser?.url != null))) {
                // The bottle shop wins whenever it has the URL; otherwise the diffuser shop is the
                // one with the URL.
                val shop = if (shopBottle?.url != null) shopBottle else shopDiffuser
                // The shop visit is reported with the same URL before the web view is opened in
                // the tab.
                PubNubDispenserReporting.trackDispenserShopping(shop?.url ?: "")
                WebViewFragment.showWithUrlInTab(shop?.url ?: "")
            } else {
                // Open Shop Screen
                (Bundler().putBoolean("CAME_FROM_DISPENSER_POPUP", true).into(ShopFragment()) as BaseFragment).addToTabBackStackBySlidingHorizontally(tag = "ShopFragment")
            }
        }
    }
}
