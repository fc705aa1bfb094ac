/*
 * Builds the settings screen and connects each of its rows to an action. Most rows open another
 * screen; one switches the mosquito forecast, and others show legal documents or a log file. The
 * layout is chosen when the fragment is constructed, and onViewCreated then attaches every
 * listener. A subscription to new-message events keeps the messages icon's selected state in line
 * with a flag stored on LocalUser. That subscription is kept in a field so only one exists at a
 * time, and it is released in onDestroy. The companion object's helpers open destinations that
 * other code can reach without an instance of this screen.
 */
package me.sysanor.insecticide.ui.settings

import android.os.Bundle
import android.view.View

import com.common.android.utils.ContextHelper
import com.common.android.utils.misc.Bundler
import com.solnelix.homemat.BuildConfig
import com.solnelix.homemat.R

import kotlinx.android.synthetic.main.fragment_v2_settings.view.*

import me.sysanor.insecticide.AppCountry
import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.customViews.switchView.OnSwitchListener
import me.sysanor.insecticide.customViews.switchView.SwitchViewHelper
import me.sysanor.insecticide.messaging.MessagingConfig
import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.addToBackStackByFading
import me.sysanor.insecticide.misc.addToBackStackBySlidingHorizontally
import me.sysanor.insecticide.misc.addToTabBackStackBySlidingHorizontally
import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.services.MessageServiceProvider
import me.sysanor.insecticide.settings.SettingsConfig
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.ActionBarFragment
import me.sysanor.insecticide.ui.ViewHelper
import me.sysanor.insecticide.ui.consumerSupport.ConsumerSupportFragment
import me.sysanor.insecticide.ui.deviceManagement.DeviceManagementFragment
import me.sysanor.insecticide.ui.language.SelectLanguageFragment
import me.sysanor.insecticide.ui.legalInformation.PrivacyPolicyFragment
import me.sysanor.insecticide.ui.legalInformation.TermOfUseFragment
import me.sysanor.insecticide.ui.messagingHistory.MessagingHistoryFragment
import me.sysanor.insecticide.ui.notificationSettings.NotificationSettingsFragment
import me.sysanor.insecticide.ui.googleHome.GoogleHomeSetupFragment
import me.sysanor.insecticide.ui.share.ShareFragment
import me.sysanor.insecticide.ui.shop.ShopFragment
import me.sysanor.insecticide.ui.userGuide.UserGuideFragment
import me.sysanor.insecticide.ui.v2.setup.ProvideEmailFragment
import me.sysanor.insecticide.ui.webview.WebViewFragment

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * The default argument is evaluated once, at construction: the full settings layout when messaging
 * is enabled for the local user, otherwise the variant without messages. A later change to that
 * setting does not affect an existing instance.
 */
class SettingsFragment(override val layout: Int = if (LocalUser.isMessagingEnabled()) R.layout.fragment_v2_settings else R.layout.fragment_v2_settings_disabled_messages) : ActionBarFragment() {

    /**
     * The empty body means this screen does no status-bar colouring of its own.
     */
    override fun colorizeStatusBar() {
    }

    /**
     * Holds the live new-message subscription, or null when there is none. subscribeToNewMessages
     * checks this field so a second subscription is never stacked.
     */
    var newMessageSubscription: Subscription? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        log("[onViewCreated] LocalUser.isMessagingEnabled: ${LocalUser.isMessagingEnabled()}")

        //to remove the red dot
        LocalUser.hasSeenSettingsScreen()

        //Language screen
        requireView().appVersion.text = (if (BuildConfig.BUILD_TYPE != "release") "${BuildConfig.BUILD_TYPE}/" else "") + BuildConfig.VERSION_NAME
        // The language row is hidden unless Extensions.isDebug() is true, but its click handler is
        // attached either way.
        requireView().language.gone(!Extensions.isDebug())
        requireView().language.setOnClickListener {
            addToTabBackStackBySlidingHorizontally(SelectLanguageFragment())
        }

        //mosquito forecast switch
        val mosquitoSwitchHelper = SwitchViewHelper(requireView().mosquitoSwitchButton)
        // The switch is set to the stored forecast state before any listener is attached, so this
        // initial toggle cannot reach the listener below.
        mosquitoSwitchHelper.toggle(LocalUser.forecastEnabled())
        mosquitoSwitchHelper.setOnSwitchListener(object : OnSwitchListener {
            override fun onSwitch(state: Boolean) {
                // The cast throws if the fragment is not attached to a MainActivity when the
                // switch is flipped.
                val mainActivity = activity as MainActivity
                if (state) {
                    mainActivity.forecastHelper.enable()
                } else {
                    mainActivity.forecastHelper.disable()
                }

                // After enabling or disabling the forecast, the activity is notified first and the
                // push channels are set up again afterwards.
                mainActivity.forecastSwitched()
                MessagingConfig.setupPushChannels()
            }

        })
        if (Extensions.isDebug()) {
            requireView().logfile.gone(false)
            requireView().logfile.setOnClickListener {
                // The isAdded check means the log file is sent only while the fragment is
                // attached, so activity is not null at the cast.
                if (isAdded) {
                    (activity as MainActivity).sendLogFile()
                }
            }
        }
        // Visibility is set again here from BuildConfig.DEBUG, and this later call decides whether
        // the row is shown. The click handler above exists only when Extensions.isDebug() was
        // true.
        requireView().logfile.gone(!BuildConfig.DEBUG)

        requireView().mail.setOnClickListener {
            // The email screen receives an EDIT_MODE argument set to true.
            addToBackStackBySlidingHorizontally(Bundler().putBoolean("EDIT_MODE", true).into(ProvideEmailFragment()))
        }

        requireView().deviceManagement.setOnClickListener {
            openDeviceManagementFragment()
        }
        requireView().addUser.setOnClickListener {
            openAddUserFragment()
        }
        requireView().consumerSupport.setOnClickListener {
            openConsumerSupportFragment()
        }
        requireView().userGuideRedDot.show(SettingsConfig.shouldShowRedDot())

        requireView().userGuide.setOnClickListener {
            addToTabBackStackBySlidingHorizontally(UserGuideFragment())
            (activity as MainActivity).userGuideSeen()
            // The red dot is hidden at once rather than waiting for the screen to be rebuilt, so
            // its state reflects what userGuideSeen just recorded.
            requireView().userGuideRedDot.show(false)
        }
        requireView().shop.setOnClickListener {
            openShopFragment()
        }
        requireView().imprint.setOnClickListener {

            //TODO: implement
            ViewHelper.showNotImplementedInfo(true)
        }
        requireView().termsOfUse.setOnClickListener {
            log("[termsOfUse.setOnClickListener] termsOfUse url: ${CountryConfiguration.get(CountryConfiguration.Field.TERMS_OF_USE_URL)?.stringValue}")
            // Countries with local legal documents show the bundled screen with a fade. Otherwise
            // the configured URL opens in a web view tab, and an empty string is passed when the
            // field or its value is null.
            if (AppCountry.appCountry.localLegalDocs) {
                addToBackStackByFading(TermOfUseFragment())
            } else {
                WebViewFragment.showWithUrlInTab(CountryConfiguration.get(CountryConfiguration.Field.TERMS_OF_USE_URL)?.stringValue
                        ?: "")
            }
        }
        requireView().privacyInformation.setOnClickListener {
            if (AppCountry.appCountry.localLegalDocs) {
                addToBackStackByFading(PrivacyPolicyFragment())
            } else {
                WebViewFragment.showWithUrlInTab(CountryConfiguration.get(CountryConfiguration.Field.PRIVACY_POLICY_URL)?.stringValue
                        ?: "")
            }
        }

        // The safe call skips this block when the inflated layout has no messages view.
        requireView().messages?.apply {
            setOnClickListener {
                // The flag is cleared before updateMessagingIcon runs, so the icon is already
                // unselected when the history screen opens.
                LocalUser.setHasNewMessageAvailable(false)
                updateMessagingIcon()
                openMessagingHistoryFragment()
            }
        }

        requireView().notificationSettings.setOnClickListener {
            addToBackStackBySlidingHorizontally(NotificationSettingsFragment())
        }
        // In countries without the Google Home feature the row is hidden and gets no click
        // handler.
        if (!AppCountry.appCountry.googleHomeEnabled) {
            requireView().googleHomeSetup.gone()
        } else {
            requireView().googleHomeSetup.setOnClickListener {
                addToBackStackBySlidingHorizontally(GoogleHomeSetupFragment())
            }
        }

        // This sets the icon once from the stored flag; after that the subscription keeps it
        // current.
        updateMessagingIcon()

        subscribeToNewMessages()
    }

    fun updateMessagingIcon() {
        // The view is null between onDestroyView and onDestroy, while the subscription is still
        // alive. The safe calls make an update arriving then do nothing.
        view?.messages?.apply {
            isSelected = LocalUser.hasNewMessageAvailable()
        }
    }

    fun subscribeToNewMessages() {
        log("[subscribeToNewMessages] newMessageSubscription: $newMessageSubscription")
        // Subscribes only when no subscription is held and the message service exists. Repeated
        // calls therefore keep a single subscription, and calls made without the service do
        // nothing.
        if (newMessageSubscription == null && MessageServiceProvider.pubNubService() != null) {
            // Events are moved to the main thread because the handler touches views.
            newMessageSubscription = MessageServiceProvider.pubNubService().observableNewMessageSettings.observable.observeOn(AndroidSchedulers.mainThread()).subscribe { s ->
                log("[observableNewMessageSettings] onNewMessage$s")
                updateMessagingIcon()
            }
        }
    }

    fun unsubscribeFromNewMessages() {
        log("[unsubscribeFromNewMessages]")
        // Calling this with no subscription does nothing. Resetting the field to null lets a later
        // subscribeToNewMessages subscribe again.
        newMessageSubscription?.unsubscribe()
        newMessageSubscription = null
    }

    /**
     * The subscription is released here rather than when the view is destroyed, so it outlives
     * view recreation; updateMessagingIcon copes with a missing view.
     */
    override fun onDestroy() {
        unsubscribeFromNewMessages()
        super.onDestroy()
    }

    companion object {
        fun openConsumerSupportFragment() {
            addToTabBackStackBySlidingHorizontally(ConsumerSupportFragment())
        }

        fun openDeviceManagementFragment() {
            addToTabBackStackBySlidingHorizontally(DeviceManagementFragment())
        }

        /**
         * The bundle is optional and is set as the shop's arguments only when given. The shop is
         * pushed under the tag "ShopFragment".
         */
        fun openShopFragment(bundle: Bundle? = null) {
            val shopFragment = ShopFragment()
            if (bundle != null) {
                shopFragment.setArgument(bundle)
            }
            addToTabBackStackBySlidingHorizontally(
                    shopFragment,
                    tag = "ShopFragment"
            )
        }

        fun openAddUserFragment() {
            val fragment = ShareFragment()
            // ShareFragment is shown as a dialog through the fragment manager of ContextHelper's
            // context, which must be a MainActivity or the cast throws.
            fragment.show((ContextHelper.getContext() as MainActivity).supportFragmentManager, fragment.tag)
        }

        fun openMessagingHistoryFragment() {
            addToTabBackStackBySlidingHorizontally(MessagingHistoryFragment())
        }
    }
}
