/*
 * Runs a five-tab bottom bar in which each tab's position in `tabs` is also its screen index.
 * Touching a tab swaps in that screen's fragment with a reveal or slide-fade animation, then
 * retints the tabs so only the chosen one is white. The activity can also pick a screen through an
 * Rx stream, and two more streams refresh red-dot badges on the forecast and settings tabs.
 * `setActivity` must run before any subscribe method, because they read observables from the
 * lateinit `mainActivity`. `onDestroy` unsubscribes all three streams.
 */
package me.sysanor.insecticide.ui.v2.tabs

import android.support.annotation.LayoutRes
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.common.android.utils.ContextHelper
import com.common.android.utils.extensions.colorize
import com.solnelix.homemat.R


import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.forecast.forecastScreenOpened
import me.sysanor.insecticide.forecast.shouldShowRedDot
import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.replaceTab
import me.sysanor.insecticide.misc.replaceTabSlideFade
import me.sysanor.insecticide.misc.revealTab
import me.sysanor.insecticide.misc.setOnTouchActionUpListener
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.misc.tintIf
import me.sysanor.insecticide.settings.SettingsConfig
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.ActionBarFragment
import me.sysanor.insecticide.ui.dispenser.DispenserListFragment
import me.sysanor.insecticide.ui.groups.GroupsFragment
import me.sysanor.insecticide.ui.schedules.SchedulesFragment
import me.sysanor.insecticide.ui.settings.SettingsFragment
import me.sysanor.insecticide.ui.v2.ViewHolder
import me.sysanor.insecticide.ui.v3.forecast.ForecastFragment

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * The order of `tabs` fixes the indices 0 to 4 that `tab()`, `tintSelected` and the badge methods
 * rely on, for example `tabs[3]` for forecast and `tabs[4]` for settings.
 */
class TabActionBar(itemView: View,
                   val tabs: ArrayList<ViewGroup> = arrayListOf(itemView.findViewById<FrameLayout>(R.id.tabDispenser),
                   itemView.findViewById<FrameLayout>(R.id.tabSchedule),
                   itemView.findViewById<FrameLayout>(R.id.tabGroups),
                   itemView.findViewById<FrameLayout>(R.id.tabForecast),
                   itemView.findViewById<FrameLayout>(R.id.tabSettings)))
    : ViewHolder(itemView) {

    lateinit var mainActivity: MainActivity

    @LayoutRes
    val layout: Int = R.layout.action_bar_tabs

    /**
     * -1 means no screen has been chosen yet, so the first navigation to any index passes the
     * same-screen check. In `navigateToScreenByReveal` it also counts as forward, since every
     * index 0 to 4 is greater than -1.
     */
    var currentItem: Int = -1

    var forecastChangesSubscription: Subscription? = null
    var openScreenSubscription: Subscription? = null
    var settingsSubscription: Subscription? = null

    /**
     * Tints tab 0 white and the rest translucent before any navigation, even though `currentItem`
     * is still -1.
     */
    init {
        tabs.forEachIndexed { index, tabView ->
            val tabIconImageView = getIconFromViewGroup(tabView)
            tabIconImageView.tintIf({ index == 0 }, android.R.color.white, R.color.v2_tab_icon_transparent_white)
            getTextViewFromViewGroup(tabView).colorize(if (index == 0) android.R.color.white
                    else R.color.v2_tab_icon_transparent_white)
        }
        tabs.forEach {
            // The raw screen coordinates of the touch become the origin of the reveal animation.
            it.setOnTouchActionUpListener { view, event ->
                val x = event.rawX.toInt()
                val y = event.rawY.toInt()
                // Each touched tab is matched by comparing it with fresh `findViewById` lookups; a
                // view matching none of the listed tabs falls through to screen 0.
                when (view) {
                    itemView.findViewById<FrameLayout>(R.id.tabSchedule) -> {
                        navigateToScreenByReveal(1, x, y)
                    }
                    itemView.findViewById<FrameLayout>(R.id.tabGroups) -> {
                        navigateToScreenByReveal(2, x, y)
                    }
                    itemView.findViewById<FrameLayout>(R.id.tabForecast) -> {
                        navigateToScreenByReveal(3, x, y)
                        // Records that the forecast screen was opened before refreshing its badge,
                        // so the badge reflects that opening.
                        forecastScreenOpened()
                        showForecardRedDot()
                    }
                    itemView.findViewById<FrameLayout>(R.id.tabSettings) -> {
                        navigateToScreenByReveal(4, x, y)
                    }
                    else -> {
                        navigateToScreenByReveal(0, x, y)
                    }
                }
                false
            }
        }
    }

    /**
     * Subscriptions need `mainActivity`, so it is assigned first. The settings stream is only
     * subscribed while the settings dot should show.
     */
    fun setActivity(mainActivity: MainActivity) {
        this.mainActivity = mainActivity
        subscribeToForecastChanges()
        subscribeToOpenScreen()
        if (SettingsConfig.shouldShowRedDot()) {
            subscribeSettingsChanges()
        }
        showForecardRedDot()
        showSettingsRedDot()
    }

    /**
     * Builds a new fragment on every call; any index outside 1 to 4, including -1, yields
     * `DispenserListFragment`.
     */
    private fun tab(position: Int): ActionBarFragment {
        return when (position) {
            1 -> SchedulesFragment()
            2 -> GroupsFragment()
            3 -> ForecastFragment()
            4 -> SettingsFragment()
            else -> DispenserListFragment()
        }
    }

    // The icon sits either directly in the tab's first child or one container deeper.
    private fun getIconFromViewGroup(view: ViewGroup): ImageView {
        return if ((view.getChildAt(0) as ViewGroup).getChildAt(0) is ImageView) {
            (view.getChildAt(0) as ViewGroup).getChildAt(0) as ImageView
        } else {
            ((view.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as ImageView
        }
    }

    /**
     * The label is the second child of the tab's first child; a different layout makes the casts
     * throw.
     */
    private fun getTextViewFromViewGroup(view: ViewGroup): TextView {
        return (view.getChildAt(0) as ViewGroup).getChildAt(1) as TextView
    }

    /**
     * Path used by the open-screen stream: no animation, and a request for the current screen is
     * ignored.
     */
    fun navigateToScreen(screen: Int) {
        if (currentItem == screen) {
            return
        }
        currentItem = screen

        tab(screen).replaceTab()
        tintSelected(screen)
    }

    /**
     * Tapping the current tab pops one back-stack entry through `onBackPressed` if any exist, and
     * otherwise does nothing. For a different tab, `currentItem` is updated only after it sets the
     * slide direction: from 1 to 3 slides forward, from 3 to 0 backward.
     */
    fun navigateToScreenByReveal(screen: Int, x: Int, y: Int) {
        log("[navigateToScreenByReveal] currentItem: $currentItem, screen: $screen, ${screen > currentItem}")
        when (screen) {
            currentItem -> {
                log("[navigateToScreenByReveal] backStackEntryCount${ContextHelper.getAppCompatActivity()!!.supportFragmentManager.backStackEntryCount}")

                if (ContextHelper.getAppCompatActivity()!!.supportFragmentManager.backStackEntryCount > 0) {
                    ContextHelper.getAppCompatActivity()!!.onBackPressed()
                }
            }
            else -> {
                if (LocalUser.tabAnimationReveal()) {
                    tab(screen).revealTab(x = x, y = y)
                } else {
                    tab(screen).replaceTabSlideFade(forward = screen > currentItem)
                }
                tintSelected(screen)
                currentItem = screen
            }
        }
    }

    /**
     * Hides each unselected tab's second child and colours the icon and label white only for the
     * selected index. An index outside 0 to 4 leaves every tab unselected.
     */
    private fun tintSelected(selected: Int) {
        tabs.forEachIndexed { index, tabView ->
            val isSelected = selected == index
            val tabIconImageView = getIconFromViewGroup(tabView)
            val tabTextView = getTextViewFromViewGroup(tabView)

            tabView.getChildAt(1).gone(!isSelected)

            tabIconImageView.tintIf({ isSelected }, android.R.color.white,
                    R.color.v2_tab_icon_transparent_white)
            tabTextView.colorize(if (isSelected) android.R.color.white else R.color.v2_tab_icon_transparent_white)
        }
    }

    /**
     * The badge is the sibling at index 1 of the icon container inside the forecast tab
     * (`tabs[3]`).
     */
    fun showForecardRedDot() {
        log("[showForecardRedDot] show: ${shouldShowRedDot()}")

        (((tabs[3].getChildAt(0) as ViewGroup)
                .getChildAt(0) as ViewGroup)
                .getChildAt(1))
                .show(shouldShowRedDot())
    }

    /**
     * Visibility follows `SettingsConfig.shouldShowRedDot`, not the user-guide flag that is
     * logged.
     */
    fun showSettingsRedDot() {
        log("[showSettingsRedDot] show: ${LocalUser.hasSeenUserGuide()}")

        (((tabs[4].getChildAt(0) as ViewGroup)
                .getChildAt(0) as ViewGroup)
                .getChildAt(1))
                .show(SettingsConfig.shouldShowRedDot())
    }

    fun subscribeToForecastChanges() {
        log("[subscribeToForecastChanges] forecastChangesSubscription: $forecastChangesSubscription")

        if (forecastChangesSubscription == null) {
            // Updates are delivered on the main thread because the handler changes views.
            forecastChangesSubscription = mainActivity.observableSwitchForecast.observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        log("[subscribeToForecastChanges] onNewMessage")

                        showForecardRedDot()
                    }
        }
    }

    fun subscribeSettingsChanges() {
        log("[subscribeSettingsChanges] settingsSubscription: $settingsSubscription")

        if (settingsSubscription == null) {
            settingsSubscription = mainActivity.observableSettingsUserGuide.observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        log("[subscribeToForecastChanges] onNewMessage")

                        showSettingsRedDot()

                        // Unsubscribes after the first event, so the settings badge is refreshed
                        // once per subscription.
                        settingsSubscription?.unsubscribe()
                    }
        }
    }

    fun subscribeToOpenScreen() {
        log("[subscribeToOpenScreen] openScreenSubscription: $openScreenSubscription")

        if (openScreenSubscription == null) {
            openScreenSubscription = mainActivity.observableOpenTabScreen.observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { screenIndex ->
                        log("[subscribeToForecastChanges] onNewMessage, screenIndex: $screenIndex")

                        // Indices from the activity go through `navigateToScreen`, so there is no
                        // animation and repeats of the current screen are dropped.
                        navigateToScreen(screenIndex)
                    }
        }
    }

    /**
     * Stops all three streams from calling back into this holder; call it when the hosting screen
     * goes away.
     */
    fun onDestroy() {
        forecastChangesSubscription?.unsubscribe()
        openScreenSubscription?.unsubscribe()
        settingsSubscription?.unsubscribe()
    }
}
