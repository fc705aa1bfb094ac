/*
 * Sets up process-wide services when the app process starts and keeps a shared global context
 * pointing at a live screen. onCreate initializes local storage, the context helper, device info
 * and logging first. Outside JUnit runs it then adds crash reporting, fonts, connectivity
 * monitoring, analytics, attribution and messaging. An inner lifecycle callback tracks open
 * activities and foreground state, and moves ContextHelper's context when an activity is
 * destroyed. createAppBuildInfo builds an identity-and-build map that both crash reporting and the
 * startup log read, so LocalUser.initHawk must run before either of them.
 */
package me.sysanor.insecticide

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import android.text.TextUtils
import com.common.android.utils.ContextHelper
import com.common.android.utils.extensions.FragmentExtensions
import com.common.android.utils.extensions.JUnitExtensions
import com.common.android.utils.extensions.SnackbarExtensions
import com.crashlytics.android.Crashlytics
import com.facebook.stetho.Stetho
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.solnelix.homemat.R
import com.zplesac.connectionbuddy.ConnectionBuddy
import com.zplesac.connectionbuddy.ConnectionBuddyConfiguration
import com.zplesac.connectionbuddy.models.ConnectivityEvent
import com.zplesac.connectionbuddy.models.ConnectivityState
import io.fabric.sdk.android.Fabric
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Calendar
import java.util.LinkedList
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.misc.ConnectivityChangeListenerRx
import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.asBoolean
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.network.UDPSocketClient
import me.sysanor.insecticide.network.WifiHelper
import me.sysanor.insecticide.services.MessageServiceProvider
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.tracking.AdjustExtensions
import me.sysanor.insecticide.utils.GrayLogger
import me.sysanor.insecticide.utils.Logger
import net.danlew.android.joda.JodaTimeAndroid
import net.vallavan.android.bloodhound.BloodHound
import net.vallavan.android.deviceinfo.library.Device
import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class MainApplication : MultiDexApplication() {

    override fun onCreate() {
        log("[onCreate] 1111")

        MultiDex.install(applicationContext)
        super.onCreate()
        log("[onCreate] 2222")

        //LogFile
        LogFile.init()

        // Joda
        JodaTimeAndroid.init(this)

        // Context
        ContextHelper.with(this)

        log("Set global context to application")
        // The application is the global context until an activity is destroyed; onActivityCreated
        // does not change it, so only the destroy path below moves it.
        ContextHelper.setContext(this)

        // LifeCycle CallBacks
        registerActivityLifecycleCallbacks(LifeCycleCallbacks())

        // Device Info
        Device.with(this)

        // Hawk
        LocalUser.initHawk(this)

        // Set logging
        initLogger()
        log("[onCreate] 3333")
        // Everything in this block is skipped under JUnit, so unit tests get only storage, context
        // and logger setup without network, analytics or crash-reporting side effects.
        if (!JUnitExtensions.isJUnitTest()) {
            // logBuildConfig also starts UDPSocketClient, so the UDP client runs only outside
            // tests.
            logBuildConfig()

            log("getBoolean(R.bool.enable_crashlytics_on_debug): " + Extensions.getBoolean(R.bool.enable_crashlytics))

            log("build type: " + "release")
            log("BuildConfig.DEBUG: " + false)

            // When enable_crashlytics is false, the build info map is still written to the log by
            // logBuildConfig but never sent to Crashlytics.
            if (Extensions.getBoolean(R.bool.enable_crashlytics)) {
                initFabric()
            }

            initCalligraphy()

            initConnectivityChangeListener()

            // Stetho
            if (resources.getBoolean(R.bool.use_stetho)) {
                Stetho.initializeWithDefaults(this)
            }

            initGA()

            AdjustExtensions.with(this)

            FirebaseMessaging.getInstance().subscribeToTopic("messagingservice")
            // The instance ID token can still be null on first launch, and string concatenation
            // then logs the text "null".
            val token = FirebaseInstanceId.getInstance().token
            log("[FirebaseInstanceIdService], token from mainapp: " + token)
            log("[onCreate] 4444")
        }
    }

    /**
     * An inner class so it can write applicationOnForeGround and fall back to this@MainApplication
     * as the context.
     */
    inner class LifeCycleCallbacks : Application.ActivityLifecycleCallbacks {

        /**
         * Kept in creation order, so the first element is the oldest activity still alive.
         */
        var activities: LinkedList<Activity> = LinkedList()

        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            activities.add(activity!!)
        }

        override fun onActivityStarted(activity: Activity?) {

        }

        override fun onActivityResumed(activity: Activity?) {
            // Between two activities the flag goes false on the old one's pause and back to true
            // on the new one's resume.
            applicationOnForeGround = true
            log("onActivityResumed")
        }

        override fun onActivityPaused(activity: Activity?) {
            applicationOnForeGround = false
            log("onActivityPaused")
        }

        override fun onActivityStopped(activity: Activity?) {
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity?) {
            activities.remove(activity!!)

            // Example: with [Splash, MainActivity, Detail], destroying Detail leaves [Splash,
            // MainActivity]; the context is first set to Splash, then the loop finds MainActivity
            // and uses it. If no MainActivity remains, the oldest activity stays the context.
            if (!activities.isEmpty()) {
                ContextHelper.setContext(activities.first)
                for (a in activities) {
                    if (a is MainActivity) {
                        ContextHelper.setContext(a)
                        break
                    }
                }
                log("Set global context to " + ContextHelper.getContext())
            } else {
                log("Set global context to application")
                // With no activities left the context falls back to the application, so
                // ContextHelper is not left holding a destroyed activity.
                ContextHelper.setContext(this@MainApplication)
            }
        }
    }

    private fun initGA() {
        // The tracker is configured only when enable_google_analytics is true, using the tracking
        // ID from resources.
        if (resources.getBoolean(R.bool.enable_google_analytics)) {
            BloodHound.with(
                    this,
                    resources.getString(R.string.google_analytics_tracking_id)
            )
                    .enableExceptionReporting(false)
                    .enableAdvertisingIdCollection(true)
                    .enableAutoActivityTracking(false)
                    .setSessionTimeout(5 * 60)
                    .setSampleRate(100.0)
                    .setLocalDispatchPeriod(5 * 60)
                    .enableLogging(true)
                    .enableDryRun(false)
                    .setSessionLimit(500)
        }
    }

    private fun initCalligraphy() {
        // The default font applies to every view, and the fontPath attribute lets individual views
        // name another font.
        CalligraphyConfig.initDefault(
                CalligraphyConfig.Builder()
                        .setDefaultFontPath(getString(com.solnelix.homemat.R.string.font_FaktSoftPro_Blond))
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        )
    }

    private fun initLogger() {
        val enableLogging = R.bool.enable_logging.asBoolean()

        // The Logger level is fixed at SILENT whatever enable_logging says; that flag only reaches
        // FragmentExtensions below.
        Logger.setLogLevel(Logger.Level.SILENT)

        if (!JUnitExtensions.isJUnitTest()) {
        }

        FragmentExtensions.setLoggingEnabled(enableLogging)
    }

    private fun initConnectivityChangeListener() {
        // ConnectionBuddy is configured before the Rx listener is created and subscribed.
        ConnectionBuddy.getInstance().init(
                ConnectionBuddyConfiguration.Builder(this).build()
        )

        ConnectivityChangeListenerRx.with(this)

        ConnectivityChangeListenerRx.getObservable()
                .subscribe({ connectivityEvent ->
                    log("[connectivityEvent] " + connectivityEvent)

                    val pubNubService = MessageServiceProvider.pubNubService()
                    // hereNow is called only on CONNECTED events while a message service exists
                    // and the current SSID is not one Dispenser.isValidSSID accepts.
                    if (pubNubService != null && connectivityEvent.state == ConnectivityState.CONNECTED) {
                        val ssid = WifiHelper.getCurrentSSID()
                        log("[connectivityEvent] fire hereNow $ssid")
                        if (!Dispenser.isValidSSID(ssid)) {
                            pubNubService.hereNow()
                        }
                    }

                    // Every event reaches the snackbar step, disconnects included; LocalUser's
                    // setting decides whether anything is shown.
                    showCurrentConnection(connectivityEvent)
                }, { it.printStackTrace() })
    }

    private fun showCurrentConnection(connectivityEvent: ConnectivityEvent) {
        if (LocalUser.snackBarNotificationEnabled()) {
            val ssid = WifiHelper.getCurrentSSID()
            // Example: state CONNECTED on SSID Home shows "CONNECTED SSID=Home"; a null or empty
            // SSID shows just "CONNECTED", because TextUtils.isEmpty treats null as empty.
            SnackbarExtensions.showInfoSnack(
                    connectivityEvent.state.toString() + if (TextUtils.isEmpty(ssid)) "" else " SSID=" + ssid)
        }
    }

    private fun initFabric() {
        Fabric.with(this, Crashlytics())

        val map = createAppBuildInfo(this)
        // putAll overwrites app-info entries that share a key with a device-build entry.
        map.putAll(Extensions.createDeviceBuild(this))

        for ((key, value) in map) {
            // Each map entry becomes a Crashlytics custom key, attached to later crash reports.
            Crashlytics.setString(key, value)
        }
    }

    private fun logBuildConfig() {
        UDPSocketClient.startWith(ContextHelper.getApplication())

        val map = createAppBuildInfo(this)
        map.putAll(Extensions.createDeviceBuild(this))

        for ((key, value) in map) {
            log("$key : $value")
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        log("[onConfigurationChanged] $newConfig")

        // Storing the new locale keeps LocalUser.defaultLocale in step with a system language
        // change made while the app runs.
        val locale = Extensions.getLocaleFrom(newConfig)
        LocalUser.defaultLocale = locale
    }

    /**
     * Android does not call onTerminate on production devices, so this teardown runs only in
     * emulated processes.
     */
    override fun onTerminate() {
        ContextHelper.onTerminate()
        Device.onTerminate()
        ConnectivityChangeListenerRx.onTerminate(this)
        UDPSocketClient.onTerminate(this)
        super.onTerminate()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed here, before classes from secondary dex files are loaded.
        MultiDex.install(this)
    }

    var grayLogger: GrayLogger? = null


    /**
     * Writes the stack trace of the crash to the log file and terminates the process.
     */
    fun handleUncaughtException(thread: Thread, e: Throwable) {
        log("[MainApplication] AppCrash")
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        e.printStackTrace(pw)
        val s = sw.toString()
        LogFile.add("AppCrash", s)
        // Flushing before System.exit makes sure the crash entry reaches the log file before the
        // process ends.
        LogFile.flush()
        e.printStackTrace()
        System.exit(1)

    }

    companion object {
        private val TAG = MainApplication::class.java.simpleName

        /**
         * Returns a new mutable map on each call, so callers can add device fields without
         * affecting other callers.
         */
        fun createAppBuildInfo(context: Context): MutableMap<String, String> {

            val map = mutableMapOf<String, String>()

            // The "" + prefix turns a null value into the text "null" instead of storing null in
            // the map.
            map["DEVICE_ID"] = "" + LocalUser.pubNubClientUuid()
            map["SERIAL"] = "" + android.os.Build.SERIAL
            map["ANDROID ID"] = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            map["OWNER_CHANNEL"] = "" + LocalUser.ownerChannel()
            // A missing REPORTING_CHANNEL entry or a null stringValue becomes an empty string
            // through orEmpty.
            map["STATISTIC_CHANNEL"] = "" + CountryConfiguration.get(CountryConfiguration.Field.REPORTING_CHANNEL)?.stringValue.orEmpty()
            map["CANONICAL_VERSION_NAME"] = "2.1.7"
            map["SIMPLE_VERSION_NAME"] = "2.1.7"
            map["VERSION_NAME"] = "2.1.7"
            map["VERSION_CODE"] = "2737"
            map["BUILD_TYPE"] = "release"
            map["FLAVOR"] = "westernEuropeSpain"

            val buildDate = Calendar.getInstance()
            // The value is epoch milliseconds; the Date text below is formatted in the device's
            // default time zone.
            buildDate.timeInMillis = "1536157350484".toLong()
            map["BUILD_DATE"] = "" + buildDate.time

            map["BRANCH"] = "HEAD"
            map["COMMIT_HASH"] = "5140636a"
            map["COMMIT_URL"] = "https://repo.example/mobile-app/commits/5140636a"
            map["TREE_URL"] = "https://repo.example/mobile-app/src/5140636a"

            return map
        }
    }

    /**
     * Written only by LifeCycleCallbacks; false until the first activity resumes.
     */
    var applicationOnForeGround: Boolean = false

}
