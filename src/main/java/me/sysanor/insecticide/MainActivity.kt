/*
 * Hosts the app's fragments in a single container and acts as the hub for startup routing,
 * incoming intents and background requests. onCreate picks the first screen from the launch
 * intent's data, the stored dispensers and the country settings, then starts shop, firmware,
 * forecast, alert and app-version work. Notification and reminder intents go to
 * handleIntentActions, either 200 ms after the splash-screen observable fires or at once from
 * onNewIntent, and from there to popups or screen navigation. The observable fields are signalled
 * by public methods such as forecastSwitched, userGuideSeen and openTabScreen, so other components
 * can react to them. Location and Wi-Fi work is gated by PermissionsDispatcher through the
 * generated MainActivityPermissionsDispatcher. Rx subscriptions kept in fields are released in
 * onDestroy.
 */
package me.sysanor.insecticide

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Address
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Pair
import android.view.MotionEvent
import android.view.WindowManager

import com.common.android.utils.ContextHelper
import com.common.android.utils.extensions.CollectionExtensions
import com.common.android.utils.extensions.FragmentExtensions
import com.common.android.utils.extensions.JUnitExtensions
import com.common.android.utils.extensions.KeyGuardExtensions
import com.common.android.utils.extensions.SnackbarExtensions
import com.common.android.utils.interfaces.Backpress
import com.common.android.utils.interfaces.DispatchTouchEvent
import com.common.android.utils.misc.Bundler
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solnelix.homemat.R
import com.robohorse.gpversionchecker.GPVersionChecker
import com.robohorse.gpversionchecker.base.CheckingStrategy
import com.robohorse.gpversionchecker.base.VersionInfoListener
import com.robohorse.gpversionchecker.domain.Version

import io.nlopez.smartlocation.OnLocationUpdatedListener
import io.nlopez.smartlocation.OnReverseGeocodingListener
import io.nlopez.smartlocation.SmartLocation

import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.Locale

import me.sysanor.insecticide.appManagement.AppUpdateHelper
import me.sysanor.insecticide.appManagement.GetRemoteVersionCode
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.firmwareConfig.FirmwareUpdateManager
import me.sysanor.insecticide.forecast.ObservableSwitchForecast
import me.sysanor.insecticide.messaging.MessagingAlerts
import me.sysanor.insecticide.messaging.MessagingConfig
import me.sysanor.insecticide.messaging.MessagingConfig.MessageData
import me.sysanor.insecticide.messaging.MessagingConfig.MessagingTemplate
import me.sysanor.insecticide.messaging.ObservableOpenTabScreen
import me.sysanor.insecticide.messaging.OpenAppRemainderReceiver
import me.sysanor.insecticide.messaging.ScreenNavigations
import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.asBoolean
import me.sysanor.insecticide.misc.hideKeyboard
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.emailCrm.EmailCrmResponse
import me.sysanor.insecticide.network.LegalDocsVersionHelper
import me.sysanor.insecticide.network.OnlineShopsHelper
import me.sysanor.insecticide.network.RequestProvider
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.services.MessageServiceProvider
import me.sysanor.insecticide.settings.SettingsConfig
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.tracking.PubNubDispenserReporting
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.debugMenu.DebugMenu
import me.sysanor.insecticide.ui.language.MyContextWrapper
import me.sysanor.insecticide.ui.popups.EmptyBottleReminder10DaysPopup
import me.sysanor.insecticide.ui.popups.EmptyBottleReminderPopup
import me.sysanor.insecticide.ui.popups.LocationServicesPermissionPopup
import me.sysanor.insecticide.ui.popups.MessagingPlainPopup
import me.sysanor.insecticide.ui.popups.MessagingShopPopup
import me.sysanor.insecticide.ui.popups.WelcomeReminderPopup
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment
import me.sysanor.insecticide.ui.sharing.SharingFragment
import me.sysanor.insecticide.ui.shop.ShopFragment
import me.sysanor.insecticide.ui.splash.SplashScreenFragment
import me.sysanor.insecticide.ui.splashScreen.SplashScreenHelper
import me.sysanor.insecticide.ui.tutorial.TutorialHelper
import me.sysanor.insecticide.ui.v2.schedules.OneStepSetupViewPagerFragment
import me.sysanor.insecticide.ui.v2.setup.GettingStartedFragment
import me.sysanor.insecticide.ui.v2.setup.ProvideEmailFragment
import me.sysanor.insecticide.ui.v2.tabs.TabsFragment
import me.sysanor.insecticide.ui.v3.forecast.ForecastHelper

import net.vallavan.android.deviceinfo.library.misc.Callback
import net.vallavan.android.deviceinfo.library.services.SystemService

import okhttp3.ResponseBody

import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

import retrofit2.adapter.rxjava.HttpException

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Also implements FirmwareUpdateManager by caching the latest firmware version text and a per-uuid
 * timestamp of update requests.
 */
@RuntimePermissions
class MainActivity : AppCompatActivity(), FirmwareUpdateManager {

    /**
     * Set by startWifiScanning. It is completed with true when scanWifiInternal runs after the
     * grant, and with false on denial or never-ask-again. It stays set until the next
     * startWifiScanning call replaces it.
     */
    var askPermissionResultCallback: Callback<Boolean>? = null

    /**
     * The insert and update CRM requests share this field. Whichever request was started last is
     * the one unsubscribeEmailCrm cancels.
     */
    @Nullable
    var emailCrmSubscription: Subscription? = null

    /**
     * Kept only so onDestroy can cancel a remote version check that is still running.
     */
    @Nullable
    private var getRemoteVersionCode: GetRemoteVersionCode? = null

    /**
     * Raw body text of the firmware response. It stays null until a request succeeds, which keeps
     * isFirsmwareListReady false.
     */
    @Nullable
    private var latestFirmwareVersion: String? = null

    /**
     * Assigned on the first tracking start and never reset to null here. Any later call to
     * startLocationTrackingInternal on the same activity therefore returns early.
     */
    private var locationControl: SmartLocation.LocationControl? = null

    /**
     * Holds the intent whose data string has not been consumed yet. consumeIntent clears it after
     * use, so a later call without a new intent returns false.
     */
    private var mIntent: Intent? = null

    private var messagingSubscription: Subscription? = null

    private var firmwareSubscription: Subscription? = null

    /**
     * The null check in subscribeToSplashScreen relies on this field. It is unsubscribed after the
     * first emission but not set back to null, so a second subscribe attempt is skipped.
     */
    @Nullable
    var splashScreenSubscription: Subscription? = null

    @NotNull
    val forecastHelper = ForecastHelper()

    @NotNull
    val onlineShopsHelper = OnlineShopsHelper()

    @NotNull
    val legalDocumentsHelper = LegalDocsVersionHelper()

    /**
     * Maps a dispenser uuid to the epoch millis of its last requestUpdate. Entries are
     * overwritten, never removed, so it keeps one entry per uuid ever requested.
     */
    private val fwUpdateRequested: MutableMap<String, Long> = linkedMapOf()

    /**
     * Its emission ends the splash phase: subscribeToSplashScreen reacts by calling
     * splashScreenEnd.
     */
    @NotNull
    val observableSplashScreen = SplashScreenHelper.ObservableSplashScreen()

    /**
     * Signalled by forecastSwitched.
     */
    @NotNull
    val observableSwitchForecast = ObservableSwitchForecast()

    /**
     * Signalled by openTabScreen with the requested tab index.
     */
    @NotNull
    val observableOpenTabScreen = ObservableOpenTabScreen()

    @NotNull
    val observableShowTutorials = TutorialHelper.ObservableShowTutorials()

    @NotNull
    val observableShowStatusBar = ForecastHelper.ObservableShowStatusBar()

    /**
     * Signalled by userGuideSeen after the setting is stored.
     */
    @NotNull
    val observableSettingsUserGuide = SettingsConfig.ObservableSettingsUserGuide()

    /**
     * Signalled through mUpdateShopsListener when the online shop list has been refreshed.
     */
    @NotNull
    val observableUpdateShops = OnlineShopsHelper.ObservableUpdateShops()

    /**
     * Signalled through mGetLegalDocsVersionListener once legal document versions arrive.
     */
    @NotNull
    val observableLegalDocument = LegalDocsVersionHelper.ObservableGetLegalDocsVersion()

    /**
     * Installed on onlineShopsHelper by updateShops. It turns the helper callback into an
     * observable event.
     */
    @NotNull
    val mUpdateShopsListener = object : OnlineShopsHelper.UpdateShopsListener {
        override fun shopsUpdated() {
            log("[shopsUpdated]")
            observableUpdateShops.onUpdated()
        }
    }

    /**
     * Installed on legalDocumentsHelper by getLegalDocsVersion. It forwards the result to
     * observableLegalDocument.
     */
    @NotNull
    val mGetLegalDocsVersionListener = object : LegalDocsVersionHelper.GetLegalDocsVersionListener {
        override fun onLegalDocsVersion() {
            observableLegalDocument.onVersions()
        }
    }

    override fun onCreate(@Nullable savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        log("[onCreate] 1")
        log("[onCreate] intentAction: " + intent.action)

        // Under a JUnit run it returns before the layout is set, so no UI, network or alarm work
        // starts in tests.
        if (JUnitExtensions.isJUnitTest()) {
            return
        }

        setContentView(R.layout.activity_main)

        try {
            // Caches the installed version name in LocalUser. If the package lookup fails, the
            // error is only printed and the cached value is left untouched.
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            LocalUser.appVersion(version)
            log("[onCreate] version from cache: " + LocalUser.appVersion())
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Cleared on every creation; allDispensersDeleted clears it as well.
        LocalUser.hasSeenLoadingScreen = false

        // Copies the launch intent so consumeIntent can read its data string and then drop it.
        mIntent = intent
        log("[onCreate] savedInstanceState=" + savedInstanceState + " intent=" + mIntent)
        log("[onCreate] getPackageName=" + packageName)
        log("[onCreate] getFWType=" + FWType.firmware)
        log("[onCreate] getAppCountry=" + AppCountry.Companion.getAppCountry())
        CountryConfiguration.logAll()

        // When the keep-screen-on flag is set, it also broadcasts ACTION_CLOSE_SYSTEM_DIALOGS,
        // which asks the system to close open system dialogs such as the notification shade.
        if (Extensions.getBoolean(R.bool.flag_keep_screen_on)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        }

        log("[onCreate] 2")
        if (asBoolean(R.bool.unlock_screen_on_start)) {
            KeyGuardExtensions.unlockScreen(this)
        }

        log("[onCreate] 3")
        DebugMenu.init()
        // Subscribes before any fragment is placed. The end of the splash screen then leads to
        // handleIntentActions for the launch intent.
        subscribeToSplashScreen()

        // A launch intent with a data string has already placed its fragment through
        // consumeIntent. Otherwise the screen is chosen here. For example, with no stored
        // dispensers and animatedSplashScreen false, SplashScreenFragment is shown.
        if (!consumeIntent()) {
            log("[onCreate] intent not consumed, continuing")
            val hasDispensers = LocalUser.hasAddedDispenser()

            if (hasDispensers) {
                log("[onCreate] openning TabsFragment")
                FragmentExtensions.replace(TabsFragment())
            } else {
                if (AppCountry.Companion.getAppCountry().animatedSplashScreen) {
                    log("[onCreate] openning GettingStartedFragment")
                    FragmentExtensions.replace(GettingStartedFragment())
                } else {
                    log("[onCreate] openning SplashScreenFragment")
                    FragmentExtensions.replace(SplashScreenFragment())
                }
            }
        } else {
            log("[onCreate] intent consumed")
        }

        log("[onCreate] 4")

        // Checks the store version on every start and shows the library dialog. Whether the update
        // is forced comes from a boolean resource, and the listener only logs the result.
        GPVersionChecker.Builder(ContextHelper.getActivity()).setCheckingStrategy(CheckingStrategy.ALWAYS).showDialog(true).forceUpdate(Extensions.getBoolean(R.bool.force_update))
                .setVersionInfoListener(object : VersionInfoListener {
                    override fun onResulted(version: Version) {
                        this@MainActivity.log("version=$version")
                    }
                })
                .create()

        log("[onCreate] 5")
        // The boot receiver and the forecast are only enabled when the user has the forecast
        // switched on.
        if (LocalUser.forecastEnabled()) {
            forecastHelper.enableBootReceiver()
            forecastHelper.enable()
        }

        log("[onCreate] 6")
        val intentAction = intent.action
        log("[onCreate] intentAction: $intentAction")
        // The safe call with == true treats a null action as no match. A push-messaging launch is
        // consumed after 6000 ms.
        if (intentAction?.equals(MessagingConfig.PUSH_MESSAGING_CHANNEL_ACTION) == true) {
            Handler().postDelayed({ consumeNotificationIntent(intent) }, 6000)
        }

        log("[onCreate] 7")
        // Alerts and the shop refresh start at once, the app-version check waits 2000 ms, and the
        // firmware request starts immediately.
        setAlerts()

        updateShops()
        Handler().postDelayed({ checkForUpdates() }, 2000)
        getFirmwareList()
    }

    /**
     * Observes on the main thread. The handler unsubscribes before calling splashScreenEnd, so
     * only the first emission is acted on.
     */
    private fun subscribeToSplashScreen() {
        log("[subscribeToSplashScreen] splashScreenSubscription: $splashScreenSubscription")
        if (splashScreenSubscription == null) {
            splashScreenSubscription = observableSplashScreen.observable.observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action1<Unit> {
                override fun call(unit: Unit?) {
                    this@MainActivity.log("[subscribeToSplashScreen] onSplashScreenEnd")
                    splashScreenSubscription?.unsubscribe()
                    splashScreenEnd()
                }
            })
        }
    }

    /**
     * The listener is reattached before each request, so the result always reaches
     * observableUpdateShops.
     */
    fun updateShops() {
        log("[updateShops]")
        onlineShopsHelper.updateShopsListener = mUpdateShopsListener
        onlineShopsHelper.getOnlineShops()
    }

    /**
     * Clears the loading-screen flag and returns to the setup screen when the last dispenser is
     * gone.
     */
    fun allDispensersDeleted() {
        log("[allDispensersDeleted]")
        LocalUser.hasSeenLoadingScreen = false
        FragmentExtensions.replace(GettingStartedFragment())
    }

    /**
     * The extra's key is the toString of the enum class, and its value must be an enum constant
     * name, because valueOf throws IllegalArgumentException for anything else. A null intent or a
     * missing extra does nothing.
     */
    fun handleOpenAppRemainderIntent(intent: Intent?) {
        log("[handleOpenAppRemainderIntent] intent: $intent")
        if (intent != null) {
            if (intent.hasExtra(OpenAppRemainderReceiver.OpenAppRemainderOptions::class.java.toString())) {
                // handle navigation
                val openAppRemainderOptions = intent.extras.getString(OpenAppRemainderReceiver.OpenAppRemainderOptions::class.java.toString())
                val openAppRemainderOption = OpenAppRemainderReceiver.OpenAppRemainderOptions.valueOf(openAppRemainderOptions)
                log("[handleOpenAppRemainderIntent] openAppRemainderOptions: $openAppRemainderOption")
                ScreenNavigations.gotoScreen(openAppRemainderOption.navigation)
            }
        }
    }

    /**
     * Dismisses the welcome reminder notification before showing the matching popup.
     */
    fun handleWelcomeRemainderIntent() {
        log("[handleWelcomeRemainderIntent]")
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(MessagingConfig.PUSH_WELCOME_REMAINDER_CODE)
        WelcomeReminderPopup().show()
    }

    /**
     * Acts only for the high-activity action. If no fragment tagged "ShopFragment" exists, it
     * navigates to the shop screen with GO_TO_PREFFERED_SHOP set to true. Otherwise the open
     * ShopFragment is asked to redirect to the preferred shop directly.
     */
    fun handleHighMosquitoActivityIntent(intent: Intent) {
        log("[handleHighMosquitoActivityIntent] action: ${intent.action}")
        if (intent.action == MessagingConfig.PUSH_HIGH_MOSQUITO_ACTIVITY_ACTION) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.cancel(MessagingConfig.PUSH_HIGH_MOSQUITO_ACTIVITY_CODE)

            val shopFragment = supportFragmentManager.findFragmentByTag("ShopFragment")
            log("[handleHighMosquitoActivityIntent] shopFragment open?: " + (shopFragment != null))
            if (shopFragment == null) {
                val navigation = ScreenNavigations.SHOP_SCREEN
                val bundle = Bundle()
                bundle.putBoolean("GO_TO_PREFFERED_SHOP", true)
                ScreenNavigations.gotoScreen(navigation, bundle)
            } else {
                (shopFragment as ShopFragment).handleRedirectToPreferredShop(true)
            }
        }
    }

    /**
     * The action string is a reminder prefix followed by the uuid, so removing both prefixes
     * leaves the uuid. For example, the 5-day prefix followed by "abc" gives uuid "abc" with
     * is5Days true.
     */
    fun handleBottleEmptyIntent(intent: Intent?) {
        log("[handleBottleEmptyIntent] intent: $intent")
        intent?.action?.let {
            val uuid = it.replace(MessagingConfig.PUSH_EMPTY_BOTTLE_REMINDER_5DAYS_ACTION, "").replace(MessagingConfig.PUSH_EMPTY_BOTTLE_REMINDER_10DAYS_ACTION, "")
            log("[handleBottleEmptyIntent] uuid: $uuid")
            handleBottleEmptyIntent(uuid, it.contains(MessagingConfig.PUSH_EMPTY_BOTTLE_REMINDER_5DAYS_ACTION))
        }
    }

    /**
     * uuidOK is only logged, and the DispenserRx lookup decides. An unknown uuid returns before
     * the notification is cancelled. The return inside let exits this whole method because let is
     * inline.
     */
    fun handleBottleEmptyIntent(uuid: String?, is5Days: Boolean) {
        log("[handleBottleEmptyIntent] uuid: $uuid")
        uuid?.let {
            val uuidOK = LocalUser.getDispensersUuids().contains(uuid)
            log("[handleBottleEmptyIntent] uuidOK: $uuidOK")
            val dispenser = DispenserRx.getDispenser(uuid)
            log("[handleBottleEmptyIntent] dispenser: $dispenser")
            if (dispenser == null) {
                return
            }

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.cancel(if (is5Days) MessagingConfig.PUSH_EMPTY_BOTTLE_REMINDER_5DAYS_CODE else MessagingConfig.PUSH_EMPTY_BOTTLE_REMINDER_10DAYS_CODE)

            // 5-day reminder: submit dismisses and opens the shop, and the second action dismisses
            // and publishes the end-of-life state for this dispenser.
            if (is5Days) {
                val emptyBottleReminderPopup = EmptyBottleReminderPopup()
                emptyBottleReminderPopup.setData(is5Days, uuid)
                emptyBottleReminderPopup.setOnSubmitPressedListener(object : Callback<PopupMessageDialogFragment> {
                    override fun onComplete(popup: PopupMessageDialogFragment) {
                        popup.dismiss()
                        ScreenNavigations.navigateToShop()
                    }
                })
                emptyBottleReminderPopup.setOnAction2PressedListener(object : Callback<PopupMessageDialogFragment> {
                    override fun onComplete(popup: PopupMessageDialogFragment) {
                        popup.dismiss()
                        dispenser.publisEol10()
                    }
                })
                emptyBottleReminderPopup.show()
            } else {
                val emptyBottleReminder10DaysPopup = EmptyBottleReminder10DaysPopup()
                // Shared by the three 10-day answers. Each answer sends its own reply string from
                // the popup's resources together with the dispenser.
                val sendReportingMessage = { reply: String ->
                    emptyBottleReminder10DaysPopup.log("[sendReportingMessage] reply: $reply")
                    PubNubDispenserReporting.trackEolReply(dispenser, reply)
                }
                // Only the first questionnaire answer also publishes the end-of-life state, after
                // reporting the reply.
                emptyBottleReminder10DaysPopup.setOnActionPressedListener(object : Callback<PopupMessageDialogFragment> {
                    override fun onComplete(popup: PopupMessageDialogFragment) {
                        sendReportingMessage.invoke(emptyBottleReminder10DaysPopup.getString(R.string.ten_days_questionnaire_repl_1))
                        popup.dismiss()
                        dispenser.publisEol10()
                    }
                })
                emptyBottleReminder10DaysPopup.setOnAction2PressedListener(object : Callback<PopupMessageDialogFragment> {
                    override fun onComplete(popup: PopupMessageDialogFragment) {
                        sendReportingMessage.invoke(emptyBottleReminder10DaysPopup.getString(R.string.ten_days_questionnaire_repl_2))
                        popup.dismiss()
                    }
                })
                emptyBottleReminder10DaysPopup.setOnAction3PressedListener(object : Callback<PopupMessageDialogFragment> {
                    override fun onComplete(popup: PopupMessageDialogFragment) {
                        sendReportingMessage.invoke(emptyBottleReminder10DaysPopup.getString(R.string.ten_days_questionnaire_repl_3))
                        popup.dismiss()
                    }
                })
                // The 10-day popup gets the uuid as a fragment argument, whereas the 5-day popup
                // receives it through setData.
                val bundler = Bundler().putString(EmptyBottleReminder10DaysPopup.KEY_UUID, uuid)
                bundler.into(emptyBottleReminder10DaysPopup).show()
            }
        }
    }

    /**
     * Returns false for a missing intent or an empty data string. Otherwise it shows a screen
     * based on onboarding state and returns true. With terms not accepted it shows
     * GettingStartedFragment, with no email ProvideEmailFragment, and otherwise SharingFragment.
     */
    private fun consumeIntent(): Boolean {

        log("[consumeIntent] intent: $mIntent")

        val dataString: String?
        if (mIntent == null) {
            return false
        }

        dataString = mIntent!!.dataString
        log("[consumeIntent] dataString: $dataString")

        if (dataString.isNullOrEmpty()) {
            return false
        }

        log("[consumeIntent] $dataString")

        val frag: BaseFragment
        val hasAcceptedTerms = LocalUser.hasAcceptedTerms()
        val hasEmail = LocalUser.hasEmail()


        if (!hasAcceptedTerms) {
            frag = GettingStartedFragment()
        } else if (!hasEmail) {
            frag = ProvideEmailFragment()
        } else {
            frag = SharingFragment()
        }
        // Each possible fragment receives the data string under
        // SharingFragment.EXTRA_SHARING_DATA. commitNowAllowingStateLoss replaces the fragment
        // synchronously, even if state has already been saved.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, Bundler().putString(SharingFragment.EXTRA_SHARING_DATA, dataString).into(frag))
                .commitNowAllowingStateLoss()

        mIntent = null
        return true
    }

    /**
     * Runs through the dispatcher once location permission is granted, and is also called directly
     * by scanWifiInternal. It returns early when a city is already stored, that is when the stored
     * city is anything other than "notset", or when tracking has been started before. On a
     * location update it stores the coordinates, starts reverse geocoding and stops tracking.
     */
    @NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    fun startLocationTrackingInternal() {
        log("[geocoding] locationControl != null:" + (locationControl != null))
        log("[geocoding] LocalUser.city():" + LocalUser.city())
        log("[geocoding] check2: " + (LocalUser.city() != "notset"))
        if (LocalUser.city() != "notset") {
            log("[geocoding] city already available, NOT GETTING LOCATION")
            return
        } else if (locationControl != null) {
            log("[geocoding] NOT GETTING LOCATION")
            return
        }

        log("[geocoding] GETTING LOCATION")

        locationControl = SmartLocation.with(this).location()
        locationControl!!.start(object : OnLocationUpdatedListener {
            override fun onLocationUpdated(location: Location) {
                LocalUser.location = Pair(location.latitude, location.longitude)

                SmartLocation.with(this@MainActivity).geocoding().reverse(location, object : OnReverseGeocodingListener {
                    override fun onAddressResolved(newLocation: Location?, list: MutableList<Address>?) {
                        this@MainActivity.log("[geocoding] $newLocation")
                        if (list != null) {
                            for (i in list) {
                                this@MainActivity.log("[geocoding] address.getLocality= " + i.locality)
                                this@MainActivity.log("[geocoding] address.getCountryName= " + i.countryName)
                                this@MainActivity.log("[geocoding] address.getCountryCode= " + i.countryCode)
                                this@MainActivity.log("[geocoding] Locale.getDefault().getISO3Country= " + Locale.getDefault().isO3Country)
                            }
                        }

                        // Only the first address is used, and only when it has a locality. The
                        // two-letter country code becomes an ISO3 code through Locale, for example
                        // "DE" gives "DEU".
                        if (!CollectionExtensions.isEmpty(list) && list!![0].locality != null) {
                            val city = list[0].locality
                            LocalUser.city(city)
                            val country = Locale("", list[0].countryCode).isO3Country
                            LocalUser.country(country)
                        }

                    }
                })

                // Stops tracking right after the reverse lookup has been requested, without
                // waiting for the address to resolve.
                locationControl!!.stop()
            }
        })
    }

    /**
     * The generated dispatcher checks or requests location permission. It then calls
     * startLocationTrackingInternal, or the rationale, denied or never-ask handlers below.
     */
    fun startLocationTrackingInternalWithCheck() {
        log("[startLocationTrackingInternalWithCheck]")
        MainActivityPermissionsDispatcher.startLocationTrackingInternalWithCheck(this)
    }

    /**
     * The null check prevents a double subscription. If the service or its observable is null, the
     * field stays null and a later call tries again. Each message is a JSON string handed to
     * consumeNotificationInApp.
     */
    fun subscribeToMessagingCalls() {
        log("[subscribeToMessagingCalls] messagingSubscription: $messagingSubscription")
        if (messagingSubscription == null) {
            val pubNubService = MessageServiceProvider.pubNubService()

            messagingSubscription =
                    pubNubService?.observableMessage?.observable?.subscribe({ message ->
                        log("[ObservableMessage] onNewMessage" + message)
                        consumeNotificationInApp(message)
                    })
        }
    }

    /**
     * Setting the field to null lets subscribeToMessagingCalls subscribe again later.
     */
    fun unsubscribeFromMessagingCalls() {
        log("[unsubscribeFromMessagingCalls]")
        messagingSubscription?.unsubscribe()
        messagingSubscription = null
    }

    /**
     * Registers the open-app, high-activity and welcome reminders that later come back as the
     * intent actions handled in handleIntentActions.
     */
    fun setAlerts() {
        log("[setAlerts]")
        MessagingAlerts.setOpenAppRemainder(this)
        MessagingAlerts.setHighMosquitoAlert(this)
        MessagingAlerts.setWelcomeRemainder(this)
    }

    /**
     * Stores the current dispensers as dummy dispensers while in demo mode.
     */
    private fun saveDummyDispensers() {
        log("[saveDummyDispensers]")
        val demoMode = LocalUser.demoMode()

        log("[saveDummyDispensers] demoMode: " + demoMode)

        if (demoMode) {
            // Runs from onDestroy, so a failure to read the list is only printed and does not
            // interrupt teardown.
            try {
                val dispensers = DispenserRx.getDispensers().list.get()
                LocalUser.dummyDispensers(dispensers)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Does nothing unless update checks are enabled. A mandatory flag already stored shows the
     * popup at once. Otherwise a remote check runs, and its listener stores the mandatory flag, so
     * later launches take the first branch without a network call.
     */
    private fun checkForUpdates() {
        log("[checkForUpdates]")
        log("[checkForUpdates] LocalUser.INSTANCE.checkForUpdates(): " + LocalUser.checkForUpdates())
        log("[checkForUpdates] LocalUser.INSTANCE.mandatoryUpdate(): " + LocalUser.mandatoryUpdate())
        if (LocalUser.checkForUpdates()) {
            if (LocalUser.mandatoryUpdate()) {
                AppUpdateHelper.showMandatoryUpdatePopup()
            } else {
                getRemoteVersionCode = GetRemoteVersionCode(object : GetRemoteVersionCode.GetRemoteVersionCodeListener {
                    override fun onMandatoryUpdate() {
                        log("[onMandatoryUpdate] mandatory update found")
                        LocalUser.mandatoryUpdate(true)
                        AppUpdateHelper.showMandatoryUpdatePopup()
                    }
                })
                getRemoteVersionCode!!.execute()
            }
        }
    }

    /**
     * The message service is started and stopped with the activity's visible lifetime.
     */
    override fun onStart() {
        super.onStart()
        MessageServiceProvider.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, so each return to the foreground is tracked.
        PubNubDispenserReporting.trackAppStart()
    }

    override fun onPause() {
        super.onPause()
        // Forecast subscriptions are released whenever the activity pauses.
        forecastHelper.unsubscribe()
    }

    override fun onStop() {
        super.onStop()
        MessageServiceProvider.onStop()
    }

    /**
     * Releases every held subscription, the version check and location tracking. It flushes the
     * log and stores demo dispensers before calling super.
     */
    override fun onDestroy() {
        unsubscribeFromMessagingCalls()
        onlineShopsHelper.unsubscribe()
        unsubscribeEmailCrm()
        getRemoteVersionCode?.cancel(true)
        locationControl?.stop()
        firmwareSubscription?.unsubscribe()

        LogFile.flush()
        LogFile.getLogFile()

        saveDummyDispensers()

        super.onDestroy()
    }

    /**
     * Back handling order: a setup pager with earlier pages goes back one page unless a close was
     * requested. Otherwise it hides the keyboard and closes an open debug drawer. It then lets a
     * Backpress fragment consume the press, pops the back stack, and finishes only when the stack
     * is empty.
     */
    override fun onBackPressed() {

        val fragment = FragmentExtensions.currentFragment()
        log("[onBackPressed] fragment instanceof OneStepSetupViewPagerFragment: "
                + (fragment is OneStepSetupViewPagerFragment))

        // Handle SetupViewPager moves, if
        // -- current fragment is OneStepSetupViewPagerFragment
        // -- fragment hasPreviousPages (so it's not 0)
        // -- not close was requested by user
        if (fragment is OneStepSetupViewPagerFragment &&
                fragment.hasPreviousPages() &&
                !fragment.closeRequested) {
            fragment.onBackPress()
        } else { // else regulate the rest of the back presses from here
            hideKeyboard(this)

            if (DebugMenu.isDrawerOpen()) {
                DebugMenu.closeDrawer()
            } else if (!(fragment != null && fragment is Backpress && (fragment as Backpress).onBackPressed())) {
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStack()
                    FragmentExtensions.printBackStack()
                } else {
                    finish()
                }
            }
        }
    }

    //  wrap context to update device locale
    override fun attachBaseContext(newBase: Context) {
        // Only one wrapper is applied. With the debug language override the context uses the
        // stored language and is not wrapped by Calligraphy.
        if (Extensions.isDebug() && LocalUser.appLanguageEnabled()) {
            super.attachBaseContext(MyContextWrapper.wrap(newBase, LocalUser.appLanguage))
        } else {
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
        }
    }

    /**
     * The current container fragment sees touches first. When it returns true, normal view
     * dispatch is skipped because of the short-circuit. Exceptions from the fragment are
     * swallowed, and the event then goes through super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        try {
            if (fragment is DispatchTouchEvent) {
                return fragment.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev)
            }
        } catch (e: Exception) {
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * Reached after the location permission is granted. It reports true to the pending callback,
     * sets the forecast alarm, starts location lookup, shows the location-settings request and
     * starts a Wi-Fi scan. Scan errors are ignored.
     */
    @NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    fun scanWifiInternal() {

        log("[scanWifi]")

        if (askPermissionResultCallback != null) {
            askPermissionResultCallback!!.onComplete(true)
        }

        // activate forecast alarm
        forecastHelper.setAlarm()

        // activate smart location
        startLocationTrackingInternal()
        Extensions.displayLocationSettingsRequest(this)

        // start wifi scanning
        try {
            SystemService.getWifiManager().startScan()
        } catch (e: Exception) {
        }

    }

    /**
     * The dispatcher calls this when a rationale should be shown before asking again.
     */
    @OnShowRationale(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    fun showRationaleForLocation(request: PermissionRequest) {
        // The explanation asks again on allow; cancel counts as a denial.
        LocationServicesPermissionPopup()
                .setOnSubmitPressedListener(Callback { it.dismiss(); request.proceed() })
                .setOnCancelPressedListener(Callback { it.dismiss(); request.cancel() })
                .show()
    }

    /**
     * Plain denial shows a warning and reports false to the pending callback.
     */
    @OnPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    fun showDeniedForLocation() {
        SnackbarExtensions.showWarningSnack(getString(R.string.permission_location_denied))

        if (askPermissionResultCallback != null) {
            askPermissionResultCallback!!.onComplete(false)
        }
    }

    /**
     * Never-ask-again uses a different warning text but reports the same false result.
     */
    @OnNeverAskAgain(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    fun showNeverAskForLocation() {
        SnackbarExtensions.showWarningSnack(getString(R.string.permission_location_neverask))

        if (askPermissionResultCallback != null) {
            askPermissionResultCallback!!.onComplete(false)
        }
    }


    /**
     * Its permission annotation makes the dispatcher generate a checked variant; the body only
     * logs and reads the log text.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun sendLogFileDONOTCALL() {
        log("[sendLogFile]")
        LogFile.getLogFile()
    }


    /**
     * Replaces the private "tempFile" in filesDir with the current log text. It then opens an
     * email chooser. Because ACTION_SENDTO uses a mailto URI, only email apps are offered, and the
     * log text goes in as the message body.
     */
    fun sendLogFile() {

        log("[sendLogFile]")

        var fos: FileOutputStream? = null
        val tempfile = java.io.File(filesDir, "tempFile")

        if (tempfile.exists()) {
            tempfile.delete()
        }


        val log = LogFile.getLogFile()


        // write to file
        try {
            fos = openFileOutput("tempFile", Context.MODE_PRIVATE)
            fos.write(log.toByteArray(), 0, log.toByteArray().size)     //2nd argument is the offset which means from where in the byte array the write operation should start.
            //3rd argument specifies how many bytes are written to file.
            fos.flush()
            fos.close()
        } catch (ioe: IOException) {
            ioe.printStackTrace()
        } finally {
            try {
                if (fos != null)
                    fos!!.close()
            } catch (ie: IOException) {
                ie.printStackTrace()
            }

        }

        val emailUrl = "log.recipient@mail.example"

        val selectorIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailUrl, null))
        selectorIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "LOG")
        selectorIntent.putExtra(android.content.Intent.EXTRA_TEXT, log)

        val emailIntent = Intent.createChooser(selectorIntent, "select email client")

        startActivity(emailIntent)
    }


    /**
     * The extra must be a serializable HashMap of strings, because the cast fails for any other
     * type. An empty map does nothing.
     */
    private fun consumeNotificationIntent(intent: Intent) {

        log("[consumeNotificationIntent]")

        val dataMap = intent.getSerializableExtra(MessagingConfig.PUSH_MESSAGING_CHANNEL_DATA) as HashMap<String, String>
        log("[consumeNotificationIntent] dataMap: $dataMap")

        if (dataMap.size > 0) {
            handleMessagingNotificationData(dataMap)
        }
    }

    /**
     * Gson needs the TypeToken to keep the map's generic type for the JSON object. The resulting
     * string map follows the same path as a notification intent.
     */
    private fun consumeNotificationInApp(data: String) {
        log("[consumeNotificationInApp]")

        log("[consumeNotificationInApp] data: $data")

        val dataMap: HashMap<String, String> = Gson().fromJson(data, object : TypeToken<HashMap<String, String>>() {

        }.type)

        log("[consumeNotificationIntent] dataMap: $dataMap")

        if (dataMap.size > 0) {
            handleMessagingNotificationData(dataMap)
        }

    }

    /**
     * The TEMPLATE value selects the layout. PLAIN needs a title and a message, and SHOPPING_LINK
     * also needs a link, while its link title may be absent. Opening is tracked with the timestamp
     * only when a popup is actually shown. Templates without a branch do nothing.
     */
    fun handleMessagingNotificationData(dataMap: HashMap<String, String>?) {
        log("[handleMessagingNotificationData] dataMap: " + dataMap!!)
        if (!dataMap.isEmpty()) {
            val messagingTemplate = MessagingTemplate.fromString(dataMap[MessageData.TEMPLATE.key])
            log("[handleMessagingNotificationData] messagingTemplate: $messagingTemplate")
            when (messagingTemplate) {
                MessagingTemplate.PLAIN -> {
                    if (dataMap.containsKey(MessageData.IN_APP_TITLE.key)
                            && dataMap.containsKey(MessageData.IN_APP_MESSAGE.key)) {

                        PubNubDispenserReporting.trackMessageOpening(dataMap[MessageData.TIME_STAMP.key])

                        val plainPopup = MessagingPlainPopup()
                        plainPopup.setData(dataMap[MessageData.IN_APP_TITLE.key], dataMap[MessageData.IN_APP_MESSAGE.key])
                        plainPopup.show()
                    }
                }
                MessagingTemplate.SHOPPING_LINK -> {
                    if (dataMap.containsKey(MessageData.IN_APP_TITLE.key)
                            && dataMap.containsKey(MessageData.IN_APP_MESSAGE.key)
                            && dataMap.containsKey(MessageData.SHOPPING_LINK.key)) {

                        PubNubDispenserReporting.trackMessageOpening(dataMap[MessageData.TIME_STAMP.key])

                        val shopPopup = MessagingShopPopup()
                        shopPopup.setData(dataMap[MessageData.IN_APP_TITLE.key], dataMap[MessageData.IN_APP_MESSAGE.key], dataMap[MessageData.SHOPPING_LINK.key], dataMap[MessageData.SHOPPING_LINK_TITLE.key])
                        shopPopup.show()

                    }
                }
                MessagingTemplate.HTML_PAGE -> MessageServiceProvider.pubNubService()!!.newHtmllInfoAvailableInSettings()
            }
        }
    }

    /**
     * Waits 200 ms and then handles the activity's current intent.
     */
    private fun splashScreenEnd() {
        log("[splashScreenEnd]")

        Handler().postDelayed({
            handleIntentActions(intent)
        }, 200)
    }

    /**
     * Forwards results so the dispatcher can call the granted, denied or never-ask methods.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        log("[onConfigurationChanged] $newConfig")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        log("[onActivityResult] requestCode=$requestCode resultCode=$resultCode data=$data")


    }

    /**
     * getIntent is not replaced here, so splashScreenEnd keeps using the launch intent. The new
     * intent is stored in mIntent for consumeIntent and handled at once.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        log("[onNewIntent] $intent")

        log("[onNewIntent] intentAction: ${intent.action}")

        mIntent = intent
        handleIntentActions(intent)

    }

    /**
     * The first four actions are matched exactly. Bottle reminders are matched with contains
     * because their action carries a uuid. Anything else falls back to consumeIntent, which reads
     * mIntent and not the parameter.
     */
    private fun handleIntentActions(intent: Intent) {

        val intentAction = intent.action

        log("[handleIntentActions] intentAction: $intentAction")

        if (TextUtils.equals(intentAction, MessagingConfig.PUSH_MESSAGING_CHANNEL_ACTION)) {
            // Push-messaging payloads are handled after a 500 ms delay.
            Handler().postDelayed({
                consumeNotificationIntent(intent)
            }, 500)

        } else if (TextUtils.equals(intentAction, MessagingConfig.PUSH_OPEN_APP_REMAINDER_ACTION)) {
            handleOpenAppRemainderIntent(intent)
        } else if (TextUtils.equals(intentAction, MessagingConfig.PUSH_WELCOME_REMAINDER_ACTION)) {
            handleWelcomeRemainderIntent()
        } else if (TextUtils.equals(intentAction, MessagingConfig.PUSH_HIGH_MOSQUITO_ACTIVITY_ACTION)) {
            handleHighMosquitoActivityIntent(intent)
        } else if (intentAction != null && (intentAction.contains(MessagingConfig.PUSH_EMPTY_BOTTLE_REMINDER_5DAYS_ACTION)
                        || intentAction.contains(MessagingConfig.PUSH_EMPTY_BOTTLE_REMINDER_10DAYS_ACTION))) {
            handleBottleEmptyIntent(intent)
        } else {
            consumeIntent()
        }
    }

    /**
     * Logs the current setting and notifies listeners of observableSwitchForecast.
     */
    fun forecastSwitched() {
        log("[forecastSwitched] enabled" + LocalUser.forecastEnabled())
        observableSwitchForecast.onSwitched()
    }

    fun userGuideSeen() {
        log("[userGuideSeen]")
        SettingsConfig.userGuideSeen()
        observableSettingsUserGuide.onUserGuideSeen()
    }

    fun openTabScreen(screenIndex: Int) {
        log("[openTabScreen] screenIndex" + screenIndex)

        observableOpenTabScreen.onTabOpenRequest(screenIndex)
    }

    /**
     * Skips an empty email. It otherwise inserts the email on a new thread and handles the result
     * on the main thread. Both success and failure clear the shared subscription, and an HTTP 400
     * falls back to updateEmailToCrm.
     */
    fun saveEmailToCrm() {
        log("[saveEmailToCrm] email: " + LocalUser.loadEmail())
        if (!LocalUser.loadEmail().isEmpty()) {

            log("[saveEmailToCrm] email not empty. Saving to CRM")

            emailCrmSubscription = RequestProvider.insertEmailCrm()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Action1<EmailCrmResponse> {
                        override fun call(emailCrmResponse: EmailCrmResponse) {
                            this@MainActivity.log("[saveEmailToCrm] onInsertEmailCrm emailCrmResponse: $emailCrmResponse")
                            unsubscribeEmailCrm()
                        }
                    }, object : Action1<Throwable> {
                        override fun call(throwable: Throwable) {
                            this@MainActivity.log("[saveEmailToCrm] error, see logs below")
                            throwable.printStackTrace()
                            unsubscribeEmailCrm()

                            // an already stored email is updated instead
                            if (throwable is HttpException) {
                                this@MainActivity.log("[saveEmailToCrm] error code: " + throwable.code())
                                if (throwable.code() == 400) {
                                    updateEmailToCrm()
                                }
                            }
                        }
                    })
        } else {
            log("[saveEmailToCrm] email empty. Nothing further to do")
        }
    }

    /**
     * Same threading and cleanup as saveEmailToCrm, but errors are only logged and nothing else is
     * tried.
     */
    fun updateEmailToCrm() {
        log("[saveEmailToCrm] UPDATE email: " + LocalUser.loadEmail())
        if (!LocalUser.loadEmail().isEmpty()) {

            log("[saveEmailToCrm] UPDATE email not empty. Saving to CRM")

            emailCrmSubscription = RequestProvider.updateEmailCrm()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Action1<EmailCrmResponse> {
                        override fun call(emailCrmResponse: EmailCrmResponse) {
                            this@MainActivity.log("[saveEmailToCrm] UPDATE onUpdateEmailToCrm emailCrmResponse: $emailCrmResponse")
                            unsubscribeEmailCrm()
                        }
                    }, object : Action1<Throwable> {
                        override fun call(throwable: Throwable) {
                            this@MainActivity.log("[saveEmailToCrm] UPDATE error, see logs below")
                            throwable.printStackTrace()
                            unsubscribeEmailCrm()

                            if (throwable is HttpException) {
                                this@MainActivity.log("[saveEmailToCrm] error code: " + throwable.code())
                            }
                        }
                    })
        } else {
            log("[saveEmailToCrm] UPDATE email empty. Nothing further to do")
        }
    }

    /**
     * Can be called repeatedly; after the first call the field is null and nothing happens.
     */
    fun unsubscribeEmailCrm() {
        log("[unsubscribeEmailCrm]")
        if (emailCrmSubscription != null) {
            emailCrmSubscription?.unsubscribe()
            emailCrmSubscription = null
        }
    }

///////////////////
// FIRMWARE UPDATE
/////////////////////

    override fun isFirsmwareListReady(): Boolean {
        return latestFirmwareVersion != null && latestFirmware != null
    }

    /**
     * Logs each read and returns the cached version text.
     */
    override val latestFirmware: String? get() {
        log("[getFirmwareList] latestFirmwareVersion: $latestFirmwareVersion")
        return latestFirmwareVersion
    }

    /**
     * Each call replaces firmwareSubscription. On error the stack trace is printed and the cached
     * version is left unchanged.
     */
    override fun getFirmwareList() {
        log("[getFirmwareList]")

        firmwareSubscription = RequestProvider.latestFirmwaresHsmfwFAct()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<ResponseBody> { firmwares ->
                    onFirmwares(firmwares.string())
                }, Action1<Throwable> {
                    it.printStackTrace()
                })
    }

    /**
     * Stores the version first and then passes every current dispenser back through
     * DispenserRx.updateOrAdd, so those updates happen with the new version already in place.
     */
    private fun onFirmwares(firmwareVersion: String) {

        log("[onFirmwares] latestFirmwareVersion: $firmwareVersion")

        latestFirmwareVersion = firmwareVersion

        DispenserRx.getDispensers().list.get().forEach { it ->
            DispenserRx.updateOrAdd(it)
        }

    }

    /**
     * Returns true within 5000 ms of requestUpdate for the same uuid. A request at 10,000 checked
     * at 13,000 gives 3,000, which is true; checked at 16,000 it gives 6,000, which is false.
     * Math.abs treats a clock that moved backwards the same way.
     */
    override fun updateRequested(@NotNull uuid: String): Boolean {
        if (fwUpdateRequested.containsKey(uuid)) {
            val duration = (Math.abs(fwUpdateRequested.get(uuid)!! - Date().time))
            if (duration < 5000) { // 5seconds
                return true
            }
        }

        return false
    }

    /**
     * Records the current time and overwrites any earlier request for this uuid.
     */
    override fun requestUpdate(@NotNull uuid: String) {
        fwUpdateRequested.put(uuid, Date().time)
    }

    /**
     * Reattaches the listener before each request, so results reach observableLegalDocument.
     */
    fun getLegalDocsVersion() {
        log("[getLegalDocsVersion]")

        legalDocumentsHelper.getLegalDocsVersionListener = mGetLegalDocsVersionListener
        legalDocumentsHelper.getLegalDocsVersion()
    }

    companion object {

        /**
         * Acts only when the current activity from ContextHelper is a MainActivity. Otherwise
         * nothing happens and the callback is never completed. The callback is stored before the
         * permission check, so the result handlers can reach it.
         */
        fun startWifiScanning(callback: Callback<Boolean>?) {

            log("[startWifiScanning] callback: $callback")

            val activity = ContextHelper.getActivity()
            if (activity is MainActivity) {
                activity.askPermissionResultCallback = callback

                MainActivityPermissionsDispatcher.scanWifiInternalWithCheck(activity)
            }
        }

        /**
         * Starts scanning without a result callback.
         */
        fun startWifiScanning() {
            log("[startWifiScanning]")
            startWifiScanning(null)
        }
    }


}
