/*
 * Keeps the stored weather and mosquito forecast fresh and schedules a daily broadcast to
 * AlarmReceiver while LocalUser has the forecast enabled. enable and disable set that flag, then
 * set or cancel the alarm. updateForecast runs one geoposition search and fans it out into a
 * mosquito preview and a daily forecast. It also fetches Open Weather Map at most every ten
 * minutes, storing each result in LocalUser on the main thread, while isPending keeps updates from
 * overlapping.
 */
package me.sysanor.insecticide.ui.v3.forecast

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView

import com.common.android.utils.ContextHelper
import com.common.android.utils.interfaces.LogTag
import com.solnelix.homemat.R

import java.util.Date

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.misc.addTo
import me.sysanor.insecticide.misc.asString
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.accuweather.AccuweatherCategory
import me.sysanor.insecticide.network.RequestProvider
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.tracking.PubNubDispenserReporting

import net.vallavan.android.deviceinfo.library.services.SystemService

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

class ForecastHelper : LogTag {

    override fun tag() = javaClass.simpleName

    /**
     * True from the start of an update until one of its chains succeeds or an Accuweather chain
     * fails; updateForecast returns early while it is set.
     */
    var isPending = false
    /**
     * Holds the subscriptions of the current update and is replaced on each update, so unsubscribe
     * only reaches the latest one.
     */
    var subscriptions: CompositeSubscription? = null

    fun unsubscribe() {
        log("[unsubscribe]")
        // isPending is reset only when there is a live container to unsubscribe; with a null or
        // already unsubscribed container it is left as it is.
        if (subscriptions?.isUnsubscribed == false) {
            subscriptions?.unsubscribe()
            isPending = false
        }
    }

    /**
     * The flag is stored first because setAlarm and updateForecast check it and do nothing while
     * it is false.
     */
    fun enable() {
        log("[enable]")
        LocalUser.forecastEnabled(true)
        log("[enable] 1")
        setAlarm()
        log("[enable] 2")
        updateForecast()
        log("[enable] 3")
        updateCityTracking()
        log("[enable] 4")
        LocalUser.hasEnabledForecast()
        log("[enable] 5")
        PubNubDispenserReporting.trackNewUser()
        log("[enable] 6")
    }

    fun disable() {
        log("[disable]")
        LocalUser.forecastEnabled(false)
        // Built with the same component, action and request code as in setAlarm, so AlarmManager
        // matches it to that alarm and cancels it.
        val pendingIntent = buildIntent()
        SystemService.getAlarmManager().cancel(pendingIntent)
        PubNubDispenserReporting.trackNewUser()
    }

    /**
     * Tracks the city once, if the user agreed to the e-mail term usage.
     */
    fun updateCityTracking() {
        log("[updateCityTracking] LocalUser.sharedCity(): ${LocalUser.sharedCity()}")
        log("[updateCityTracking] LocalUser.aggreedToEmailTermUsage(): ${LocalUser.aggreedToEmailTermUsage()}")
        // sharedCity is set before reporting, so later calls skip the report.
        if (!LocalUser.sharedCity() && LocalUser.aggreedToEmailTermUsage()) {
            LocalUser.sharedCity(true)
            PubNubDispenserReporting.trackNewUser()
        }
    }

    fun updateForecast() {
        if (LocalUser.forecastEnabled()) {
            log("[updateForecast] pending=$isPending")
            // Double negation: returns when an update is already pending.
            if (!isPending.not()) {
                return
            }

            // Disposes the previous update's subscriptions before the container is replaced.
            unsubscribe()

            val location = LocalUser.location

            subscriptions = CompositeSubscription()

            isPending = true

            // share() lets the two Accuweather chains below reuse one search response instead of
            // each running its own geoposition request.
            val searchResponseObservable = RequestProvider.geoPositionSearch(location.first, location.second)
                    .subscribeOn(Schedulers.newThread())
                    .share()

            // Accuweather
            searchResponseObservable
                    .flatMap(SearchKeyToMosquitoPreview)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                LocalUser.mosquitoPreview(it)
                                // Each chain clears isPending on its own success, so the flag
                                // drops at the first result even while other chains still run.
                                isPending = false
                                log("[ForecastHelper] mosquitoPreview")
                                // The screen is only told to refresh when the helper's current
                                // context is a MainActivity.
                                if (ContextHelper.getContext() != null && ContextHelper.getContext() is MainActivity) {
                                    log("[ForecastHelper] getContext() is MainActivity")
                                    (ContextHelper.getContext() as MainActivity).forecastSwitched()
                                }
                            },
                            {
                                // Failure clears isPending so the next updateForecast call can
                                // start over.
                                onError(it)
                            }
                    ).addTo(subscriptions!!)

            searchResponseObservable
                    .flatMap(SearchKeyToDailyForecast)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                LocalUser.dailyForecast(it)
                                isPending = false
                            },
                            {
                                onError(it)
                            }
                    ).addTo(subscriptions!!)

            // Open Weather Map
            log("[ForecastHelper] time now: ${Date().time}")
            log("[ForecastHelper] time latest owm: ${LocalUser.openWeatherMapLatestCall()}")
            // Ten minutes is 600000 ms; a last call five minutes ago skips this request. The
            // timestamp is saved only on success, so a failed call is retried next update.
            if (Date().time - LocalUser.openWeatherMapLatestCall() > 10 * 60 * 1000) {
                RequestProvider.getOpenWeatherMapInfo(location.first, location.second)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            log("[ForecastHelper] onGetOpenWeatherMapInfo: $it")
                            LocalUser.openWeatherMapLatestCall(Date().time)
                            LocalUser.currentForecast(it)
                            isPending = false
                        },
                        {
                            it.printStackTrace()
                        }
                    ).addTo(subscriptions!!)
            }
        }
    }

    private
    fun onError(throwable: Throwable?) {
        log("Forecast update failed")
        isPending = false
    }

    private
    fun buildIntent(): PendingIntent {
        val intent = Intent(ContextHelper.getContext(), AlarmReceiver::class.java)
        intent.action = "me.sysanor.insecticide.ui.AlarmReceiver"
        return PendingIntent.getBroadcast(ContextHelper.getContext(), 0, intent, 0)
    }

    fun setAlarm() {
        if (LocalUser.forecastEnabled()) {
            log("[setAlarm]")
            val intent = buildIntent()
            try {
                // ELAPSED_REALTIME does not wake the device; a trigger time of 0 is already past,
                // so the first broadcast is due at once, then about daily.
                SystemService.getAlarmManager().setInexactRepeating(
                        AlarmManager.ELAPSED_REALTIME,
                        0,
                        AlarmManager.INTERVAL_DAY,
                        intent
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun enableBootReceiver() {
        ContextHelper.getContext()?.packageManager?.setComponentEnabledSetting(
                ComponentName(ContextHelper.getContext(), RebootBroadcastReceiver::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
        )
    }

    fun disableBootReceiver() {
        ContextHelper.getContext()?.packageManager?.setComponentEnabledSetting(
                ComponentName(ContextHelper.getContext(), RebootBroadcastReceiver::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP
        )
    }

    /**
     * Relays status bar visibility through a PublishSubject; subscribers receive only values sent
     * after they subscribe.
     */
    class ObservableShowStatusBar {
        val onShowStatusBar: PublishSubject<Boolean> = PublishSubject.create<Boolean>()

        fun showStatusBar(show: Boolean) = onShowStatusBar.onNext(show)

        val observable: PublishSubject<Boolean> get() = onShowStatusBar
    }

    interface ForecastStatusBarVisibility {
        fun showStatusBar(): Boolean
    }

    companion object {

        val TIME = "TIME"

        fun setAccuWeatherStatusBar(label: TextView) {
            // A missing or empty preview falls back to category value 0.
            val category = AccuweatherCategory
                .from(LocalUser.mosquitoPreview()?.firstOrNull()?.categoryValue ?: 0)
            // Puts the category's translated name in place of the %@ placeholder of the string
            // resource.
            label.text = R.string.mosquito_activity_state
                    .asString()
                    .replace("%@", category.translation.asString(), false)
        }
    }
}
