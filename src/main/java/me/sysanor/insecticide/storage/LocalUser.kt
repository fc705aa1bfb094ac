/*
 * Keeps the app's per-user state in one singleton. Most members are getter/setter overload pairs
 * that read or write one Hawk entry named after a HawkKeys constant, sometimes with a dispenser
 * uuid or shop type appended to the key. A few fields (selected Wi-Fi, Wi-Fi passwords, selected
 * dispenser name and group) live only in memory and are lost when the process ends. initHawk must
 * run before any Hawk-backed member is used. Group names, sync channels, previews and forecasts
 * are stored as Gson JSON strings and rebuilt on every read, so each read returns a fresh copy
 * that has to be written back to persist changes. Sharing uses sync channels: syncChannelId
 * creates and stores a channel, consume removes it once, and shareMessage bundles the client uuid,
 * owner channel and cipher, each created on first use.
 */
package me.sysanor.insecticide.storage

import android.content.Context
import android.location.Location
import android.net.Uri
import android.net.wifi.ScanResult
import android.support.annotation.StringRes
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.Pair

import br.com.zbra.androidlinq.Linq

import com.common.android.utils.ContextHelper
import com.common.android.utils.extensions.ActivityExtensions
import com.common.android.utils.extensions.ResourceExtensions
import com.common.android.utils.extensions.StringExtensions
import com.common.android.utils.misc.GsonProvider
import com.common.android.utils.storage.CachedHawkValue
import com.google.gson.JsonObject
import com.solnelix.homemat.R
import com.orhanobut.hawk.Hawk
import com.orhanobut.hawk.HawkBuilder

import java.text.MessageFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

import me.sysanor.insecticide.AppCountry
import me.sysanor.insecticide.FWType
import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.dispenser.GroupName
import me.sysanor.insecticide.dispenser.commands.ShareCmd
import me.sysanor.insecticide.forecast.ForecastLevel
import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.KViewExtensions
import me.sysanor.insecticide.misc.NotificationHelper
import me.sysanor.insecticide.models.Info
import me.sysanor.insecticide.models.Wifi
import me.sysanor.insecticide.models.accuweather.ForecastResponse
import me.sysanor.insecticide.models.accuweather.PreviewResponse
import me.sysanor.insecticide.models.legalDocs.LegalDocsType
import me.sysanor.insecticide.models.openWeatherMap.OpenWeatherMapResponse
import me.sysanor.insecticide.models.quiz.Quiz
import me.sysanor.insecticide.models.share.Share
import me.sysanor.insecticide.models.shop.Shop
import me.sysanor.insecticide.models.shop.ShopType
import me.sysanor.insecticide.network.OnlineShopsHelper
import me.sysanor.insecticide.nightShift.NightShiftSettings
import me.sysanor.insecticide.rating.RatingStatus

import org.joda.time.DateTime
import org.joda.time.Duration

/**
 * Every method goes straight to Hawk or to the in-memory fields below. Apart from
 * useEncryptionCache, no Hawk value is held in memory here, so a value written through Hawk
 * elsewhere is seen on the next read.
 */
object LocalUser {
    private val TAG = LocalUser::class.java.simpleName
    /**
     * Set by selectWifi(ScanResult) and held only in memory.
     */
    private var selectedWifiScanResult: ScanResult? = null
    /**
     * Readable anywhere, but set only through selectDispenserWifi.
     */
    var selectedDispenserWifi: ScanResult? = null
        private set

    /**
     * Maps SSID to password in memory only. It is never written to Hawk, so stored passwords are
     * gone after the process restarts.
     */
    private val storedWifiPasswords = HashMap<String, String>()
    private var selectedWifi: Wifi? = null
    fun getSelectedWifi(): Wifi? = selectedWifi
    private var selectedDispenserNameValue: String? = null
    private var selectDispenserGroupName: String? = null
    var selectedDispenserUuid: String? = null
    var unlockedUuid: String? = null
    var currentViewPagerScrollPosition: Int = 0
    var hasSeenLoadingScreen: Boolean = false

    /**
     * Removes every Hawk entry, including the generated client uuid, owner channel and cipher. The
     * next calls to pubNubClientUuid, ownerChannel or cipher then create fresh values.
     */
    fun clear() {
        Hawk.clear()
    }

    /**
     * Must run before any other member that touches Hawk. It builds the store on shared
     * preferences with the MEDIUM encryption method.
     */
    fun initHawk(context: Context) {
        Hawk.init(context)
                .setEncryptionMethod(HawkBuilder.EncryptionMethod.MEDIUM)
                .setStorage(HawkBuilder.newSharedPrefStorage(context))
                .build()
    }

    /**
     * Dumps the shared-preferences file named HAWK as pretty-printed JSON and leaves out every key
     * that starts with the QUIZ name, the prefix quizKey builds. With encrypted true, each value
     * is read back through Hawk.get by its key; otherwise the raw stored string is used. Every
     * value is turned into a string with all double quotes removed. A missing Hawk value therefore
     * shows as the text null, and a value "en" written with quotes becomes en.
     */
    fun sharedPreferencesToJson(context: Context, encrypted: Boolean): String {
        return GsonProvider.getGsonPrettyPrinting().toJson(context.getSharedPreferences("HAWK", Context.MODE_PRIVATE)
                .all
                .entries
                .filter { !it.key.startsWith(HawkKeys.QUIZ.name) }
                .associateTo(HashMap<String, String>()) { it.key to ("" + (if (encrypted) Hawk.get<Any?>(it.key, null) else it.value)).replace("\"", "") })
    }

    /**
     * Resets the added-dispenser flag and the saved uuid list. MainActivity is notified only if
     * the current activity is one; otherwise the UI call is skipped.
     */
    fun allDispensersDeleted() {
        hasAddedDispenser(false)
        clearDispensersUuids()
        (ContextHelper.getActivity() as? MainActivity)?.allDispensersDeleted()
    }

    /**
     * Defaults to en when nothing is stored. The getter reads Hawk twice, once for the log line
     * and once for the result.
     */
    var appLanguage: String
        get() {
            KViewExtensions.log(this, "[getAppLanguage] ${Hawk.get<String>(HawkKeys.APP_LANGUAGE.name, "en")}")
            return Hawk.get<String>(HawkKeys.APP_LANGUAGE.name, "en")
        }
        set(locale) {
            KViewExtensions.log(this, "[setAppLanguage] locale: $locale")
            Hawk.put(HawkKeys.APP_LANGUAGE.name, locale)
        }

    fun appLanguageEnabled(enabled: Boolean) {
        Hawk.put(HawkKeys.APP_LANGUAGE_ENABLED.name, enabled)
    }

    fun appLanguageEnabled(): Boolean {
        return Hawk.get(HawkKeys.APP_LANGUAGE_ENABLED.name, false)
    }

    /**
     * Falls back to the placeholder string resource until selectDispenserGroupName has been called
     * in this process.
     */
    val selectedDispenserGroupName: String
        get() = selectDispenserGroupName
                ?: KViewExtensions.asString(R.string.dispenser_group_name_placeholder)

    var defaultLocale: Locale
        get() = Hawk.get(HawkKeys.LOCALE_DEFAULT.name, Locale.ENGLISH)
        set(locale) {
            Hawk.put(HawkKeys.LOCALE_DEFAULT.name, locale)
        }

    val debugLocale: Locale
        get() = Hawk.get(HawkKeys.LOCALE_DEBUG.name, Locale.KOREA)

    /**
     * Writes the locale, then reads it back with the argument as the default, so the caller gets
     * what Hawk returns rather than the argument itself.
     */
    fun setDebugLocale(locale: Locale): Locale {
        KViewExtensions.log(this, "[setDebugLocale] $locale")
        Hawk.put(HawkKeys.LOCALE_DEBUG.name, locale)
        return Hawk.get(HawkKeys.LOCALE_DEBUG.name, locale)
    }

    /**
     * Hours a share link stays valid, read from an integer resource on every access.
     * purgeSyncChannels passes it as the hour limit.
     */
    val sharedKeyTimeout: Int
        get() = ResourceExtensions.getResources().getInteger(R.integer.share_uuid_max_valid_time_in_hours)

    /**
     * Returns the fixed latitude/longitude pair used both as the location override and as the
     * fallback when nothing is stored.
     */
    fun saoPauloLocation(): Pair<Double, Double> {
        val location = Location("São Paulo")
        location.latitude = -23.6821604
        location.longitude = -46.8754915

        return Pair(-23.6821604, -46.8754915)
    }

    /**
     * When useSoaPauloLocation is on, the fixed pair wins over anything stored. Otherwise the
     * getter returns the last stored pair, or the fixed pair if none was ever stored. The setter
     * only stores, so while the override is on, a newly set location is still masked.
     */
    var location: Pair<Double, Double>
        get() = if (useSoaPauloLocation()) saoPauloLocation()
                else Hawk.get(HawkKeys.LAST_KNOWN_LOCATION_LAT_LNG.name, saoPauloLocation()).apply {
                    KViewExtensions.log(this@LocalUser, "[getLocation] locationLatLng: $this")
                }
        set(locationLatLng) {
            KViewExtensions.log(this, "[setLocation] $locationLatLng")
            Hawk.put(HawkKeys.LAST_KNOWN_LOCATION_LAT_LNG.name, locationLatLng)
        }

    fun isMessagingEnabled(): Boolean =
            Hawk.get(HawkKeys.MESSAGING_ENABLED_STATUS.name, false)

    /**
     * Returns an empty list when nothing is cached, including after clearMessagesCache has stored
     * null.
     */
    val messagesFromCache: List<JsonObject>
        get() {
            return Hawk.get<MutableList<JsonObject>>(HawkKeys.MESSAGING_HISTORY_DATA.name) ?: ArrayList()
        }

    val isRegistredForMessaging: Boolean
        get() = Hawk.get(HawkKeys.REGISTERED_FOR_MESSAGING.name, false)

    /**
     * Null until setLatestNewsTime has run.
     */
    val latestNewsTime: Date?
        get() = Hawk.get(HawkKeys.LATEST_NEWS_TIME.name, null)

    fun setLatestNewsTime() {
        Hawk.put(HawkKeys.LATEST_NEWS_TIME.name, Date())
    }

    var currentDispenserName: String
        get() = Hawk.get(HawkKeys.CURRENT_DISPENSER_NAME.name, "")
        set(dispenserName) {
            Hawk.put(HawkKeys.CURRENT_DISPENSER_NAME.name, dispenserName)
        }

    var eolptl: String
        get() = Hawk.get(HawkKeys.EOLPTL.name, "25")
        set(eolptl) {
            Hawk.put(HawkKeys.EOLPTL.name, eolptl)
        }

    /**
     * The !! in the log line throws on a null argument before anything is stored.
     */
    fun demoMode(isDemoMode: Boolean?) {
        KViewExtensions.log(this, "[demoMode] isDemoMode: ${isDemoMode!!}")
        Hawk.put(HawkKeys.DEMO_MODE.name, isDemoMode)
    }

    /**
     * Defaults to false when nothing is stored.
     */
    fun demoMode() = Hawk.get(HawkKeys.DEMO_MODE.name, false)

    fun dummyDispensers(dummyDispensers: List<Dispenser>) {
        KViewExtensions.log(this, "[dummyDispensers] dummyDispensers: $dummyDispensers")
        Hawk.put(HawkKeys.DUMMY_DISPENSERS.name, dummyDispensers)
    }

    fun dummyDispensers(): List<Dispenser> {
        KViewExtensions.log(this, "[dummyDispensers]")
        return Hawk.get<List<Dispenser>>(HawkKeys.DUMMY_DISPENSERS.name, ArrayList())
    }

    fun storeEmail(email: String?) {
        Hawk.put(HawkKeys.EMAIL.name, email)
    }

    fun loadEmail() = Hawk.get(HawkKeys.EMAIL.name, "")

    /**
     * True only when the stored email still has characters after trimming every character whose
     * code is ' ' or lower.
     */
    fun hasEmail() = loadEmail()?.trim { it <= ' ' }?.isNotEmpty() ?: false

    /**
     * A null ssid looks up the empty-string key. Unknown SSIDs give an empty password.
     */
    fun loadWifiPasswordBySSID(ssid: String?) = storedWifiPasswords[ssid ?: ""] ?: ""

    fun storeWifiPassword(ssid: String, password: String) {
        storedWifiPasswords[ssid] = password
    }

    /**
     * Held only in memory; getSelectedWifi returns it.
     */
    fun selectWifi(wifi: Wifi) {
        KViewExtensions.log(this, "[selectWifi] ${wifi.getSSIDBase64Decoded()}")
        selectedWifi = wifi
    }

    fun selectWifi(wifi: ScanResult) {
        KViewExtensions.log(this, "[selectWifi] ${wifi.SSID}")
        selectedWifiScanResult = wifi
    }

    fun selectDispenserWifi(wifi: ScanResult) {
        KViewExtensions.log(this, "[selectDispenserWifi] ${wifi.SSID}")
        selectedDispenserWifi = wifi
    }

    /**
     * Builds a minimal Dispenser with an empty Info and passes it to the other overload, so the
     * same matching and notification rules apply.
     */
    fun storeDispenser(ownerChannel: String, uuid: String) {
        storeDispenser(Dispenser().apply {
            this.ownerChannel = ownerChannel
            this.info = Info()
            this.uuid = uuid
        })


    }

    /**
     * Upserts into the stored dispenser list. Dispenser's equals, through contains and indexOf,
     * finds an existing entry, which is replaced in place; otherwise the dispenser is appended,
     * and the wrapper is then stored. When the enable_notification_for_newly_setup_dispenser flag
     * is on, a notification fires in two cases: the stored entry had no decoded device name and
     * the new one has one, or a new entry arrives already named. Storing an already named
     * dispenser again sends nothing.
     */
    fun storeDispenser(dispenser: Dispenser) {
        // Taken before the change only for the log line. The list is loaded again afterwards to
        // log the new size.
        val beforeSize = loadDispenser().size

        loadDispenserWrapper().apply {
            if (this.data.contains(dispenser)) {

                //check if a dispenser has been newly activated
                if (Extensions.getBoolean(R.bool.enable_notification_for_newly_setup_dispenser)) {
                    // The old entry must be read before the replacement below, because the check
                    // needs its previous device name.
                    val d = this.data[this.data.indexOf(dispenser)]
                    if (TextUtils.isEmpty(d.info.deviceNameBase64Decoded) && !TextUtils.isEmpty(dispenser.info.deviceNameBase64Decoded)) {
                        NotificationHelper.sendNotification(ContextHelper.getContext()!!, dispenser)
                    }
                }

                this.data[this.data.indexOf(dispenser)] = dispenser
            } else {

                if (Extensions.getBoolean(R.bool.enable_notification_for_newly_setup_dispenser) && !TextUtils.isEmpty(dispenser.info.deviceNameBase64Decoded)) {
                    NotificationHelper.sendNotification(ContextHelper.getContext()!!, dispenser)
                }

                this.data.add(dispenser)
            }
        }.store()

        KViewExtensions.log(this, "[storeDispenser] before=" + beforeSize + " after=" + loadDispenser().size)
    }

    /**
     * Removes the first stored dispenser with this uuid, stores the list and deletes that
     * dispenser's quiz. When no dispenser matches, nothing is written.
     */
    fun removeDispenser(uuid: String) {
        loadDispenserWrapper().apply {
            Linq.stream(this.data)
                    .where { it.uuid == uuid }
                    .firstOrNull()?.let {
                        val beforeSize = this.data.size
                        this.data.remove(it)
                        this.store()
                        removeQuiz(uuid)
                        Log.v(TAG, "[removeDispenser] $it sizeBefore=$beforeSize afterSize=${loadDispenser().size}")
                    }

        }
    }


    /**
     * Each call loads a fresh wrapper from Hawk. Changes to it persist only after store() is
     * called on that same instance.
     */
    fun loadDispenserWrapper(): StorableDispenserListWrapper = StorableDispenserListWrapper.load(HawkKeys.INSTALLED_DISPENSER.name)

    /**
     * Returns a fresh list on every call; editing it does not write anything back.
     */
    fun loadDispenser() = loadDispenserWrapper().data

    /**
     * Held only in memory; selectedDispenserName returns an empty string until this is called.
     */
    fun selectDispenserName(name: String) {
        selectedDispenserNameValue = name
    }

    val selectedDispenserName: String
        get() = selectedDispenserNameValue ?: ""

    fun selectDispenserGroupName(name: String) {
        selectDispenserGroupName = name
    }

    fun hasAcceptedTerms(): Boolean = Hawk.get(HawkKeys.HAS_ACCEPTED_TERMS.name, false)

    fun hasAcceptedTerms(accepted: Boolean) {
        Hawk.put(HawkKeys.HAS_ACCEPTED_TERMS.name, accepted)
    }

    fun hasSeenIntroVideo(): Boolean = Hawk.get(HawkKeys.HAS_SEEN_INTRO_VIDEO.name, false)

    fun hasSeenIntroVideo(shown: Boolean) {
        Hawk.put(HawkKeys.HAS_SEEN_INTRO_VIDEO.name, shown)
    }

    fun enableDebugLines(isEnabled: Boolean) {
        Hawk.put(HawkKeys.DEBUG_ROTATION_LINES.name, isEnabled)
    }

    fun debugLinesEnabled(): Boolean = Hawk.get(HawkKeys.DEBUG_ROTATION_LINES.name, false)

    fun showSmartSchedules(show: Boolean) {
        Hawk.put(HawkKeys.SHOW_SMART_SCHEDULES.name, show)
    }

    fun showSmartSchedules(): Boolean = Hawk.get(HawkKeys.SHOW_SMART_SCHEDULES.name, true)

    /**
     * A null uuid stores nothing. Otherwise the quiz goes under quizKey, whose key changes with
     * QUIZ_VERSION and the firmware type, so a quiz stored under an older key is not found by the
     * new one.
     */
    fun storeQuiz(uuid: String?, quiz: Quiz) {
        KViewExtensions.log(this, "[storeQuiz] uuid: $uuid")
        uuid?.let {
            KViewExtensions.log(this, "[storeQuiz] quiz: $quiz")
            Hawk.put(quizKey(it), quiz)
        }
    }

    fun removeQuiz(uuid: String) {
        Hawk.remove(quizKey(uuid))
    }

    /** The one key a dispenser's quiz is stored, loaded and removed under. */
    fun quizKey(uuid: String) = "${HawkKeys.QUIZ.name}-$uuid${LocalUserExtentions.QUIZ_VERSION}${FWType.firmware}"

    /**
     * Get-or-create: the first call, or the first after clear, stores a random UUID, and later
     * calls return the same value. An empty stored string also counts as missing.
     */
    fun pubNubClientUuid(): String {
        val uuid = Hawk.get<String>(HawkKeys.PUBNUB_ClIENT_UUID.name)
        if (TextUtils.isEmpty(uuid)) {
            Hawk.put(HawkKeys.PUBNUB_ClIENT_UUID.name, UUID.randomUUID().toString())
        }
        return Hawk.get(HawkKeys.PUBNUB_ClIENT_UUID.name)
    }


    /**
     * Follows the same get-or-create rule as pubNubClientUuid under its own key. The UUID overload
     * below replaces the value outright.
     */
    fun ownerChannel(): String {
        val uuid = Hawk.get<String>(HawkKeys.OWNER_CHANNEL_UUID.name)
        if (TextUtils.isEmpty(uuid)) {
            Hawk.put(HawkKeys.OWNER_CHANNEL_UUID.name, UUID.randomUUID().toString())
        }
        return Hawk.get(HawkKeys.OWNER_CHANNEL_UUID.name)
    }

    fun ownerChannel(uuid: UUID) {
        Hawk.put(HawkKeys.OWNER_CHANNEL_UUID.name, uuid.toString())
    }


    fun hasSeenScheduleTutorial(): Boolean = Hawk.get(HawkKeys.TUTORIAL_HAS_SEEN_SCHEDULE.name, false)

    fun hasSeenScheduleTutorial(hasSeen: Boolean) {
        Hawk.put(HawkKeys.TUTORIAL_HAS_SEEN_SCHEDULE.name, hasSeen)
    }

    fun hasSeenForcastTutorial(): Boolean = Hawk.get(HawkKeys.TUTORIAL_HAS_SEEN_FORCAST.name, false)

    fun hasSeenForcastTutorial(hasSeen: Boolean) {
        Hawk.put(HawkKeys.TUTORIAL_HAS_SEEN_FORCAST.name, hasSeen)
    }

    fun hasSeenOnboardingTutorial(): Boolean = Hawk.get(HawkKeys.TUTORIAL_HAS_SEEN_ONBOARDING.name, false)

    fun hasSeenOnboardingTutorial(hasSeen: Boolean) {
        Hawk.put(HawkKeys.TUTORIAL_HAS_SEEN_ONBOARDING.name, hasSeen)
    }

    fun hasSeenGroupsButtonTutorial(): Boolean = Hawk.get(HawkKeys.TUTORIAL_HAS_SEEN_GROUPS_BUTTON.name, false)

    fun hasSeenGroupsButtonTutorial(hasSeen: Boolean) {
        Hawk.put(HawkKeys.TUTORIAL_HAS_SEEN_GROUPS_BUTTON.name, hasSeen)
    }

    fun hasSeenGroupsTutorial(): Boolean = Hawk.get(HawkKeys.TUTORIAL_HAS_SEEN_GROUPS.name, false)

    fun hasSeenResetBottleTutorial(hasSeen: Boolean) {
        Hawk.put(HawkKeys.TUTORIAL_HAS_SEEN_RESET_BOTTLE.name, hasSeen)
    }

    fun hasSeenResetBottleTutorial(): Boolean = Hawk.get(HawkKeys.TUTORIAL_HAS_SEEN_RESET_BOTTLE.name, false)

    fun hasSeenGroupsTutorial(hasSeen: Boolean) {
        Hawk.put(HawkKeys.TUTORIAL_HAS_SEEN_GROUPS.name, hasSeen)
    }


    fun hasRegisteredNewUser(): Boolean = Hawk.get(HawkKeys.HAS_REGISTERED_NEW_USER.name, false)

    fun hasRegisteredNewUser(hasSeen: Boolean) {
        Hawk.put(HawkKeys.HAS_REGISTERED_NEW_USER.name, hasSeen)
    }

    fun useDispenserCache(): Boolean = Hawk.get(HawkKeys.ENABLE_DISPENSER_CACHE.name, false)

    fun useDispenserCache(hasSeen: Boolean) {
        Hawk.put(HawkKeys.ENABLE_DISPENSER_CACHE.name, hasSeen)
    }

    fun hasAddedDispenser(): Boolean = Hawk.get(HawkKeys.HAS_ADDED_DISPENSER.name, false)

    /**
     * allDispensersDeleted calls this with false.
     */
    fun hasAddedDispenser(hasAdded: Boolean) {
        KViewExtensions.log(this, "[hasAddedDispenser]")
        Hawk.put(HawkKeys.HAS_ADDED_DISPENSER.name, hasAdded)
    }

    fun showEmptyBottleAnimation(): Boolean = Hawk.get(HawkKeys.SHOW_EMPTY_BOTTLE_ANIMATION.name, false)

    fun showEmptyBottleAnimation(hasSeen: Boolean) {
        Hawk.put(HawkKeys.SHOW_EMPTY_BOTTLE_ANIMATION.name, hasSeen)
    }

    /**
     * A getter, so each access loads a fresh set wrapper. The add or remove below must be stored
     * on that same instance, which the apply-then-store chain does.
     */
    private val hasSeenBottleChangeConfirmationPopupSet: HawkStringSetWrapper
        get() = HawkStringSetWrapper.load(HawkKeys.HAS_BOTTLE_CHANGE_CONFIRMATION_POPUP.name)

    /**
     * The per-dispenser flag is kept as membership of the uuid in a stored string set.
     */
    fun hasSeenBottleChangeConfirmationPopup(uuid: String?): Boolean = hasSeenBottleChangeConfirmationPopupSet.set.contains(uuid)

    /**
     * A null uuid changes nothing. true adds the uuid, false removes it, and the set is stored
     * again.
     */
    fun hasSeenBottleChangeConfirmationPopup(uuid: String?, hasSeen: Boolean) {
        uuid?.let {
            hasSeenBottleChangeConfirmationPopupSet.apply {
                if (hasSeen) {
                    this.set.add(it)
                } else {
                    this.set.remove(it)
                }
            }.store()
        }
    }

    private val hasSeenManualBottleChangeConfirmationPopupSet: HawkStringSetWrapper
        get() = HawkStringSetWrapper.load(HawkKeys.HAS_BOTTLE_MANUAL_CHANGE_CONFIRMATION_POPUP.name)

    fun hasSeenManualBottleChangeConfirmationPopup(uuid: String?): Boolean = hasSeenManualBottleChangeConfirmationPopupSet.set.contains(uuid)

    /**
     * Same rule as the automatic bottle-change set. The store call comes after the let, so a null
     * uuid skips it.
     */
    fun hasSeenManualBottleChangeConfirmationPopup(uuid: String?, hasSeen: Boolean) {
        uuid?.let {
            hasSeenManualBottleChangeConfirmationPopupSet.apply {
                if (hasSeen) {
                    this.set.add(it)
                } else {
                    this.set.remove(it)
                }
            }
        }?.store()
    }

    private val hasSeenBottleEmptyPopupSet: HawkStringSetWrapper
        get() = HawkStringSetWrapper.load(HawkKeys.HAS_BOTTLE_BOTTLE_EMPTY_POPUP.name)

    /**
     * Per-dispenser membership check, like the two bottle-change sets.
     */
    fun hasSeenBottleEmptyPopup(uuid: String?): Boolean = hasSeenBottleEmptyPopupSet.set.contains(uuid)

    fun hasSeenBottleEmptyPopup(uuid: String?, hasSeen: Boolean) {
        uuid?.let {
            hasSeenBottleEmptyPopupSet.apply {
                if (hasSeen) {
                    this.set.add(it)
                } else {
                    this.set.remove(it)
                }
            }
        }?.store()
    }

    /**
     * Empties the manual-change set for every dispenser at once and stores it.
     */
    fun clearHasSeenManualBottleChangeConfirmationPopup() {
        hasSeenManualBottleChangeConfirmationPopupSet.apply {
            this.set.clear()
        }.store()
    }


    fun hasSeenGroupsFeatureScreen(): Boolean = Hawk.get(HawkKeys.TUTORIAL_HAS_SEEN_GROUPS_FEATURE_SCREEN.name, false)

    fun hasSeenGroupsFeatureScreen(hasSeen: Boolean) {
        Hawk.put(HawkKeys.TUTORIAL_HAS_SEEN_GROUPS_FEATURE_SCREEN.name, hasSeen)
    }


    /**
     * Stored as a JSON string. When the key is absent, the default is the JSON of an empty
     * GroupNames, so the result is never null and is a fresh copy on each call.
     */
    fun groupNames(): GroupNames {
        return GsonProvider.getGson().fromJson(Hawk.get<String>(HawkKeys.GROUP_NAMES.name, GsonProvider.getGson().toJson(GroupNames())), GroupNames::class.java)
    }

    /**
     * Read-modify-write: loads the set, adds the name and writes the whole set back as JSON.
     * Because GroupNames is a HashSet, a name equal to one already stored is not added twice.
     */
    fun groupNames(groupName: GroupName) {
        groupNames().apply {
            this.add(groupName)
        }.let {
            Hawk.put(HawkKeys.GROUP_NAMES.name, GsonProvider.getGson().toJson(it))
        }
    }

    /**
     * Base64-encodes the plain name before matching, because stored gn values are compared in
     * encoded form.
     */
    fun groupNameByGn(gn: String): GroupName? {
        return groupNameByEncodedBase64Gn(StringExtensions.encodeBase64(gn))
    }

    /**
     * Sorts by gn and returns the first entry whose gn equals the argument, or null if none does.
     * The argument must already be Base64-encoded.
     */
    fun groupNameByEncodedBase64Gn(gn: String): GroupName? {
        KViewExtensions.log(this, "[groupNameByEncodedBase64Gn] gn: $gn")

        KViewExtensions.log(this, "[groupNameByEncodedBase64Gn] groupNames(): ${groupNames()}")
        return Linq.stream(groupNames())
                .orderBy { it.gn }
                .firstOrNull { it.gn == gn }
    }

    /**
     * A stored override wins. Otherwise the country configuration value is used, and that lookup
     * throws through !! if the field is missing.
     */
    fun pubnubDeviceSubscribeKey(): String =
            Hawk.get(HawkKeys.PUBNUB_DEVICE_SUBSCRIBE_KEY.name, CountryConfiguration.get(CountryConfiguration.Field.PUBNUB_SUBSCRIPTION_KEY)!!.stringValue)

    /**
     * Resolves the string resource now and stores the text, so later resource changes do not
     * affect the stored value.
     */
    fun pubnubDeviceSubscribeKey(@StringRes id: Int) {
        Hawk.put(HawkKeys.PUBNUB_DEVICE_SUBSCRIBE_KEY.name, ResourceExtensions.getResources().getString(id))
    }

    /**
     * Same override-then-configuration rule as the subscribe key.
     */
    fun pubnubDevicePublishKey(): String =
            Hawk.get(HawkKeys.PUBNUB_DEVICE_PUBLISH_KEY.name, CountryConfiguration.get(CountryConfiguration.Field.PUBNUB_PUBLICATION_KEY)!!.stringValue)

    fun pubnubDevicePublishKey(@StringRes id: Int) {
        Hawk.put(HawkKeys.PUBNUB_DEVICE_PUBLISH_KEY.name, ResourceExtensions.getResources().getString(id))
    }

    fun pubnubReportingPublishKey(context: Context): String =
            Hawk.get(HawkKeys.PUBNUB_REPORTING_PUBLISH_KEY.name, CountryConfiguration.get(CountryConfiguration.Field.PUBNUB_REPORTING_PUBLICATION_KEY)!!.stringValue)

    fun pubnubReportingPublishKey(@StringRes id: Int) {
        Hawk.put(HawkKeys.PUBNUB_REPORTING_PUBLISH_KEY.name, ResourceExtensions.getResources().getString(id))
    }

    /**
     * Each call creates a new SyncChannel with a random uuid and the current time, appends it to
     * the stored list, stores the list and returns its uuid. Nothing is reused, so two calls leave
     * two more channels.
     */
    fun syncChannelId(): String = syncChannels().run {
        SyncChannel().apply {
            this@run.add(this)
        }.also {
            storeSyncChannels(this)
        }.uuid!!
    }

    private fun storeSyncChannels(syncChannels: SyncChannels) {
        Hawk.put(HawkKeys.SYNC_CHANNELS.name, GsonProvider.getGson().toJson(syncChannels))
    }

    /**
     * Stored as JSON with the JSON of an empty SyncChannels as the default, so the result is never
     * null and is a fresh copy on each call.
     */
    fun syncChannels(): SyncChannels {
        return GsonProvider.getGson().fromJson(Hawk.get<String>(HawkKeys.SYNC_CHANNELS.name, GsonProvider.getGson().toJson(SyncChannels())), SyncChannels::class.java)
    }

    /**
     * True if any stored channel has this uuid. Unlike consume, it neither purges nor removes
     * anything.
     */
    fun isValidSyncChannelId(uuid: String) = Linq.stream(syncChannels()).any { it.uuid == uuid }

    fun isLessThanFromNow(timestamp: Long, units: Int, timeUnit: TimeUnit) = Duration(DateTime().minusMinutes(1), DateTime(timestamp)).toStandardHours().hours < timeUnit.toHours(units.toLong())

    /**
     * Single use: after purgeSyncChannels, it removes the first channel with this uuid, stores the
     * list and returns true. A second call with the same uuid then returns false. When nothing
     * matches, only the purge result has been stored.
     */
    fun consume(uuid: String): Boolean {
        purgeSyncChannels()
        val syncChannels = syncChannels()
        val it = syncChannels.iterator()
        while (it.hasNext()) {
            val channel = it.next()
            if (channel.uuid == uuid) {
                it.remove()
                storeSyncChannels(syncChannels)
                return true
            }
        }
        return false
    }

    /**
     * Drops every channel for which isLessThanFromNow, given sharedKeyTimeout hours, returns
     * false. The list is stored even when nothing was dropped.
     */
    private fun purgeSyncChannels() {
        val syncChannels = syncChannels()
        val it = syncChannels.iterator()
        while (it.hasNext()) {
            val channel = it.next()
            if (!isLessThanFromNow(channel.timestamp, sharedKeyTimeout, TimeUnit.HOURS)) {
                it.remove()
            }
        }
        storeSyncChannels(syncChannels)
    }

    /**
     * Fills the deep-link format resource with the sharing scheme as argument 0, the token as
     * argument 1 and the channel as argument 2.
     */
    fun getNewShareUrl(syncChannelPamToken: String?, syncChannel: String?): String = MessageFormat.format(KViewExtensions.asString(R.string.deep_link_share_url_scheme), KViewExtensions.asString(R.string.sharing_app_data_scheme), syncChannelPamToken, syncChannel)

    /**
     * Reads the first path segment. A URL without one gives null, and the cast to String then
     * throws.
     */
    fun syncChannelFromUrl(shareUrl: String): String = Linq.stream(Uri.parse(shareUrl).getPathSegments()).firstOrNull() as String

    /**
     * The token is the URL host; a URL without a host throws at the !!.
     */
    fun syncChannelPamTokenFromUrl(shareUrl: String): String = Uri.parse(shareUrl).host!!

    /**
     * Bundles this install's client uuid, owner channel and cipher with the given token. Each of
     * those three is created and stored on its first use.
     */
    fun shareMessage(spam: String?): ShareCmd {
        return ShareCmd(Share().also {
            it.pam = pubNubClientUuid()
            it.ocn = ownerChannel()
            it.cipher = cipher()
            it.spam = spam
        })
    }

    fun enableSharedLinkExpiration(isChecked: Boolean) {
        Hawk.put(HawkKeys.ENABLE_SHARED_LINK_EXPIRATION.name, isChecked)
    }

    fun enableSharedLinkExpiration(): Boolean = Hawk.get(HawkKeys.ENABLE_SHARED_LINK_EXPIRATION.name, true)


    /**
     * Returns a fresh wrapper on each call. The adding overload below stores straight after
     * adding.
     */
    fun availableGroupNames(): HawkStringSetWrapper = HawkStringSetWrapper.load(HawkKeys.AVAILABLE_GROUP_NAMES.name)

    fun availableGroupNames(groupName: String) {
        availableGroupNames().apply {
            this.set.add(groupName)
        }.store()
    }

    /**
     * Created by whichever useEncryption overload runs first. Its default comes from the
     * enable_encryption boolean resource of the context passed to that first call.
     */
    private var useEncryptionCache: CachedHawkValue<Boolean>? = null
    fun useEncryption(context: Context, isEnabled: Boolean) {
        if (useEncryptionCache == null) {
            useEncryptionCache = CachedHawkValue(HawkKeys.ENABLE_ENCRYPTION.name, context.resources.getBoolean(R.bool.enable_encryption))
        }
        useEncryptionCache!!.set(isEnabled)
    }

    /**
     * A null context throws only when the cache does not exist yet.
     */
    fun useEncryption(context: Context?): Boolean {
        if (useEncryptionCache == null) {
            useEncryptionCache = CachedHawkValue(HawkKeys.ENABLE_ENCRYPTION.name, context!!.resources.getBoolean(R.bool.enable_encryption))
        }

        return useEncryptionCache!!.get()!!
    }

    /**
     * Switch read by location and city. When it is on, both return the fixed São Paulo values.
     */
    fun useSoaPauloLocation(): Boolean {
        return Hawk.get(HawkKeys.ENABLE_SOA_PAULO_LOCATION.name, false)
    }

    fun useSoaPauloLocation(enabled: Boolean) {
        Hawk.put(HawkKeys.ENABLE_SOA_PAULO_LOCATION.name, enabled)
    }

    /**
     * Defaults to the same enable_encryption resource as useEncryption but is stored under its own
     * key, so the two settings can differ.
     */
    fun usePamEncryption(context: Context): Boolean {
        return Hawk.get(HawkKeys.ENABLE_PAM_ENCRYPTION.name, context.resources.getBoolean(R.bool.enable_encryption))
    }

    fun usePamEncryption(enabled: Boolean) {
        Hawk.put(HawkKeys.ENABLE_PAM_ENCRYPTION.name, enabled)
    }

    fun pam(): String? = Hawk.get(HawkKeys.PAM.name)

    fun pam(pam: String?) {
        Hawk.put(HawkKeys.PAM.name, pam)
    }


    private val availablePamChannelUuidsSet: HawkStringSetWrapper
        get() = HawkStringSetWrapper.load(HawkKeys.AVAILABLE_PAM_CHANNEL_UUIDS.name)

    /**
     * Checks whether the uuid is in the stored set loaded on this access.
     */
    fun availablePamChannelUuids(uuid: String): Boolean = availablePamChannelUuidsSet.set.contains(uuid)

    /**
     * Get-or-create: the first call stores a key encoded as Base64 with NO_WRAP. The key is made
     * from 16 random bytes when useEncryption is on, or from the hex string resource otherwise.
     * Every later call returns the stored value, even if useEncryption changes. It calls
     * useEncryption with ContextHelper's context, which throws if both that context and the cache
     * are missing.
     */
    fun cipher(): String {
        var cipher = Hawk.get<String?>(HawkKeys.CIPHER.name, null)
        if (cipher == null) {
            cipher = Base64.encodeToString(if (useEncryption(ContextHelper.getContext())) Extensions.randomBytesInRange(16, 0, 255) else Extensions.fromHexString(ResourceExtensions.getString(R.string.pubnub_cipher_key)), Base64.NO_WRAP).also { Hawk.put(HawkKeys.CIPHER.name, it) }
        }
        return cipher!!
    }

    /**
     * Returns the raw key bytes, decoded with the same NO_WRAP flag that cipher() used for
     * encoding.
     */
    fun cipherBase64Decode(): ByteArray = Base64.decode(cipher(), Base64.NO_WRAP)

    /**
     * Overwrites the key, including one generated earlier by cipher().
     */
    fun cipher(cipher: String) {
        Hawk.put(HawkKeys.CIPHER.name, cipher)
    }

    fun notificationChannelCipher(): String = ResourceExtensions.getString(R.string.notification_channel_cipher_key)

    fun useTimeBasedEncryption(): Boolean = Hawk.get(HawkKeys.ENABLE_TIME_BASED_ENCRYPTION.name, true)

    fun useTimeBasedEncryption(enabled: Boolean) {
        Hawk.put(HawkKeys.ENABLE_TIME_BASED_ENCRYPTION.name, enabled)
    }

    fun sharedCity(shared: Boolean) {
        Hawk.put(HawkKeys.CAN_SHARE_CITY.name, shared)
    }

    fun sharedCity(): Boolean = Hawk.get(HawkKeys.CAN_SHARE_CITY.name, false)

    fun seoulLocation(): Location = Location("Seoul").also {
        it.setLatitude(37.5647689)
        it.setLongitude(126.7093638)
    }

    fun berlinLocation(): Location = Location("Berlin").also {
        it.setLatitude(52.5076682)
        it.setLongitude(13.2860643)
    }

    fun forecastEnabled(): Boolean = Hawk.get(HawkKeys.ENABLE_FORECAST.name, false)

    fun forecastEnabled(enabled: Boolean) {
        Hawk.put(HawkKeys.ENABLE_FORECAST.name, enabled)
    }

    fun aggreedToEmailTermUsage(): Boolean = Hawk.get(HawkKeys.AGREED_TO_EMAIL_TERM_USAGE.name, false)

    fun aggreedToEmailTermUsage(enabled: Boolean) {
        Hawk.put(HawkKeys.AGREED_TO_EMAIL_TERM_USAGE.name, enabled)
    }

    /**
     * Returns the fixed São Paulo name when the override is on. Otherwise it returns the stored
     * locality, or notset when none was stored.
     */
    fun city(): String = if (useSoaPauloLocation()) "São Paulo" else Hawk.get(HawkKeys.CITY.name, "notset")

    fun city(locality: String) {
        Hawk.put(HawkKeys.CITY.name, locality)
    }

    /**
     * Null until a country has been stored.
     */
    fun country(): String? = Hawk.get(HawkKeys.COUNTRY.name, null)

    fun country(country: String) {
        Hawk.put(HawkKeys.COUNTRY.name, country)
    }

    /**
     * Compares the ForecastLevel of the previously stored category value with the new one and
     * raises the red dot only when they differ; it never clears the dot. Before anything is
     * stored, the previous value is 0. The new value is stored only after the comparison, so this
     * order must stay.
     */
    private fun forecastRedDot(previewResponse: PreviewResponse) {
        KViewExtensions.log(this, "[forecastRedDot] previewResponse: $previewResponse")

        latestDayPreview().let {

            KViewExtensions.log(this, "[forecastRedDot] latestDayPreview: ${it!!.toInt()}")
            KViewExtensions.log(this, "[forecastRedDot] previewResponse: ${previewResponse.categoryValue}")

            if (ForecastLevel.get(it) != ForecastLevel.get(previewResponse.categoryValue))
                showForecastRedDot(true)
        }
        latestDayPreview(previewResponse)
    }

    private fun latestDayPreview(previewResponse: PreviewResponse) {
        KViewExtensions.log(this, "[latestDayPreview] previewResponse: $previewResponse")

        previewResponse.categoryValue.let {
            Hawk.put(HawkKeys.MOSQUITO_PREVIEW_LATEST_DAY_VALUE.name, it)
        }

    }

    /**
     * Returns 0 when nothing has been stored yet.
     */
    fun latestDayPreview(): Int? = Hawk.get(HawkKeys.MOSQUITO_PREVIEW_LATEST_DAY_VALUE.name, 0)

    fun showForecastRedDot(show: Boolean) {
        Hawk.put(HawkKeys.MOSQUITO_PREVIEW_RED_DOT.name, show)
    }

    fun showForecastRedDot(): Boolean = Hawk.get(HawkKeys.MOSQUITO_PREVIEW_RED_DOT.name, false)

    fun mosquitoPreviewPreviousDay(value: Int) {
        Hawk.put(HawkKeys.MOSQUITO_PREVIEW_PREVIOUS_DAY_VALUE.name, value)
    }

    fun mosquitoPreviewPreviousDay(): Int = Hawk.get(HawkKeys.MOSQUITO_PREVIEW_PREVIOUS_DAY_VALUE.name, 0)

    fun mosquitoPreviewNotificationTime(value: Long) {
        Hawk.put(HawkKeys.MOSQUITO_PREVIEW_NOTIFICATION_TIME.name, value)
    }

    fun mosquitoPreviewNotificationTime(): Long = Hawk.get(HawkKeys.MOSQUITO_PREVIEW_NOTIFICATION_TIME.name, 0L)

    /**
     * Stores the whole list as JSON under a literal key string rather than a HawkKeys name, then
     * runs the red-dot check on the first entry. An empty list makes it[0] throw after the list
     * has already been stored.
     */
    fun mosquitoPreview(responses: List<PreviewResponse>): Unit {
        KViewExtensions.log(this, "[mosquitoPreview] $responses");
        PreviewResponseList().apply {
            this.addAll(responses)
        }.let {
            Hawk.put("MOSQUITO_PREVIEW.namezzzzzz", GsonProvider.getGson().toJson(it))
            forecastRedDot(it[0])
        }
    }

    /**
     * Returns null when nothing was stored. It must use the same literal key as the setter.
     */
    fun mosquitoPreview(): List<PreviewResponse>? = Hawk.get<String?>("MOSQUITO_PREVIEW.namezzzzzz")?.let { GsonProvider.getGson().fromJson(it, PreviewResponseList::class.java) }

    fun dailyForecast(response: ForecastResponse): Unit {
        KViewExtensions.log(this, "[dailyForecast] $response");
        Hawk.put(HawkKeys.DAILY_FORECAST.name, GsonProvider.getGson().toJson(response))
    }

    /**
     * Returns null when no forecast has been stored.
     */
    fun dailyForecast(): ForecastResponse? = Hawk.get<String?>(HawkKeys.DAILY_FORECAST.name)?.let { GsonProvider.getGson().fromJson(it, ForecastResponse::class.java) }

    fun hasAlarmSet(): Boolean = Hawk.get(HawkKeys.HAS_ALARM_SET.name, false)

    fun hasAlarmSet(enabled: Boolean) {
        Hawk.put(HawkKeys.HAS_ALARM_SET.name, enabled)
    }

    fun snackBarNotificationEnabled() = ActivityExtensions.isInForeground() && ContextHelper.getContext()!!.resources.getBoolean(R.bool.enable_snackbar_notifications)

    fun enablePersistentShopSelection(): Boolean = Hawk.get(HawkKeys.ENABLE_PERSISTENT_SHOP_SELECTION.name, false)

    fun enablePersistentShopSelection(enabled: Boolean) {
        Hawk.put(HawkKeys.ENABLE_PERSISTENT_SHOP_SELECTION.name, enabled)
        if (!enabled) {
            selectedShop(ShopType.BOTTLE_SHOP, null)
            selectedShop(ShopType.DIFFUSER_SHOP, null)
        }
    }

    /**
     * Each constant's name is the stored key, sometimes with a uuid, shop type, or '-' plus a uuid
     * appended. Renaming a constant moves its data to a new key, and the old value is no longer
     * read. Only .name is used in this object, so the order of constants does not matter here.
     */
    enum class HawkKeys {
        APP_LANGUAGE,
        APP_LANGUAGE_ENABLED,
        APP_VERSION,
        TAB_ANIMATION_REVEAL,

        //app version update checker
        CHECK_FOR_UPDATES,
        CURRENT_APP_VERSION_NAME,
        MANDATORY_UPDATE,


        DEMO_MODE,
        DUMMY_DISPENSERS,
        DEBUG_ROTATION_LINES,
        EMAIL,
        INSTALLED_DISPENSER,
        SHOW_SMART_SCHEDULES,
        LOCALE_DEFAULT,
        LOCALE_DEBUG,
        /**
         * Prefix of quizKey. sharedPreferencesToJson skips every key that starts with it.
         */
        QUIZ,
        STORED_WIFIS,

        PUBNUB_ClIENT_UUID,
        OWNER_CHANNEL_UUID,

        //Tutorial
        TUTORIAL_HAS_SEEN_SCHEDULE,
        TUTORIAL_HAS_SEEN_GROUPS_BUTTON,
        TUTORIAL_HAS_SEEN_GROUPS,
        TUTORIAL_HAS_SEEN_ONBOARDING,
        TUTORIAL_HAS_SEEN_RESET_BOTTLE,
        TUTORIAL_HAS_SEEN_FORCAST,

        HAS_REGISTERED_NEW_USER,

        ENABLE_DISPENSER_CACHE,

        HAS_ADDED_DISPENSER,

        SHOW_EMPTY_BOTTLE_ANIMATION,

        TUTORIAL_HAS_SEEN_GROUPS_FEATURE_SCREEN,
        HAS_BOTTLE_CHANGE_CONFIRMATION_POPUP,
        HAS_BOTTLE_MANUAL_CHANGE_CONFIRMATION_POPUP,
        HAS_BOTTLE_BOTTLE_EMPTY_POPUP,

        GROUP_NAMES,
        SYNC_CHANNELS,
        AVAILABLE_GROUP_NAMES,

        HAS_ACCEPTED_TERMS,
        HAS_SEEN_INTRO_VIDEO,


        PUBNUB_DEVICE_SUBSCRIBE_KEY,
        PUBNUB_DEVICE_PUBLISH_KEY,
        PUBNUB_REPORTING_PUBLISH_KEY,

        //encryption
        ENABLE_ENCRYPTION,
        ENABLE_SOA_PAULO_LOCATION,
        ENABLE_PAM_ENCRYPTION,
        ENABLE_TIME_BASED_ENCRYPTION,

        PAM,
        CIPHER,

        AVAILABLE_PAM_CHANNEL_UUIDS,
        ENABLE_SHARED_LINK_EXPIRATION,

        LAST_KNOWN_LOCATION_LAT_LNG,

        CAN_SHARE_CITY,
        ENABLE_FORECAST,
        AGREED_TO_EMAIL_TERM_USAGE,
        CITY,
        COUNTRY,

        MOSQUITO_PREVIEW,
        MOSQUITO_PREVIEW_LATEST_DAY_VALUE,
        MOSQUITO_PREVIEW_RED_DOT,
        MOSQUITO_PREVIEW_PREVIOUS_DAY_VALUE,
        MOSQUITO_PREVIEW_NOTIFICATION_TIME,

        DAILY_FORECAST,


        HAS_ALARM_SET


        , MESSAGING_ENABLED_STATUS, REGISTERED_FOR_MESSAGING, HAS_NEW_MESSAGE, LATEST_NEWS_TIME, MESSAGING_HISTORY_START_TIME, MESSAGING_HISTORY_DATA, CURRENT_DISPENSER_NAME, EOLPTL, FIRST_USER_SCHEDULE, TUTORIAL_HAS_SEEN_BOOST_MODE, OPEN_WEATHER_MAP_LATEST_CALL, OPEN_WEATHER_MAP_CURRENT_FORECAST_VALUE, RATING_STATUS, RATING_TIME, TUTORIALS_ENABLED, HAS_SEEN_FIRST_DISPENSER_TUTORIAL, HAS_SEEN_SECOND_DISPENSER_TUTORIAL, SHOULD_SHOW_SMART_SCHEDULE_REMINDER,
        SHOULD_SHOW_FORECAST_REMINDER,
        SHOULD_SHOW_SETTINGS_REMINDER,
        SHOULD_SHOW_USER_GUIDE_REMINDER,
        NIGHT_SHIFT_SETTINGS,
        ONLINE_SHOPS_LATEST_CALL,
        ONLINE_SHOPS_DATA,

        ONLINE_SHOP_SELECTED,
        ENABLE_PERSISTENT_SHOP_SELECTION,
        EMPTY_ONLINE_SHOP_LIST,

        DISPENSERS_TO_BE_DELETED,

        HAS_SEEN_USER_GUIDE,
        HAS_SEEN_AUTO_DISABLED_SCHEDULES_POPUP,

        LIST_OF_DISPENSERS,
        DISPENSER_FW_PROTOCOL_VERSION,
        DISPENSER_MAP_SETUP_MESSAGE_WITH_APP_VERSION,
        DISPENSER_GROUP_NAME,
        WELCOME_REMINDER_SENT,
        WELCOME_REMINDER_PENDING,
        EMPTY_BOTTLE_REMINDER_SET,
        EMPTY_BOTTLE_5REMINDER_PENDING,
        EMPTY_BOTTLE_10REMINDER_PENDING,

        LEGAL_DOC_VERSION,

        GOOGLE_HOME_FORCE_200,
        GOOGLE_HOME_HAS_AGREED_TO_DISCLAIMER,
        GOOGLE_HOME_HAS_SEEN_WELCOME,
        GOOGLE_HOME_EMAIL,
        GOOGLE_HOME_SAVED_DATA

    }

    /**
     * These concrete subclasses give Gson a class with a fixed element type to deserialize into,
     * so fromJson can restore the elements.
     */
    class GroupNames : HashSet<GroupName>()
    class SyncChannels : ArrayList<SyncChannel>()
    private class PreviewResponseList : ArrayList<PreviewResponse>()
    /**
     * One share slot: a random uuid and the creation time in milliseconds, both set on
     * construction.
     */
    class SyncChannel {
        var uuid: String? = UUID.randomUUID().toString()
        var timestamp: Long = Calendar.getInstance().timeInMillis

        /**
         * Equal only when both timestamp and uuid match; two null uuids count as equal.
         */
        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o == null || javaClass != o.javaClass) return false

            val that = o as SyncChannel?

            if (timestamp != that!!.timestamp) return false
            return if (uuid != null) uuid == that.uuid else that.uuid == null

        }

        /**
         * Consistent with equals: it hashes the uuid (0 for null), folds the 64-bit timestamp into
         * 32 bits by xor-ing its high half into its low half, and combines the two with the usual
         * factor 31.
         */
        override fun hashCode(): Int {
            var result = if (uuid != null) uuid!!.hashCode() else 0
            result = 31 * result + (timestamp xor (timestamp ushr 32)).toInt()
            return result
        }

        override fun toString() = "SyncChannel{" +
                "uuid='" + uuid + '\'' +
                ", timestamp=" + timestamp +
                '}'
    }

    /**
     * Read-modify-write of a channel-to-time map. It creates the map on first use and overwrites
     * any earlier time stored for the same channel.
     */
    fun setMessagingHistoryStartTime(channel: String, time: Long) {
        var messagingTimes = Hawk.get<MutableMap<String, Long>>(HawkKeys.MESSAGING_HISTORY_START_TIME.name)
        if (messagingTimes == null) {
            messagingTimes = HashMap()
        }

        messagingTimes[channel] = time

        Hawk.put(HawkKeys.MESSAGING_HISTORY_START_TIME.name, messagingTimes)
    }

    /**
     * Returns null when no map exists or the channel has no entry.
     */
    fun getMessagingHistoryStartTime(channel: String): Long?
            = Hawk.get<Map<String, Long>>(HawkKeys.MESSAGING_HISTORY_START_TIME.name)?.let { if (it.contains(channel)) it[channel] else null }

    /**
     * Appends without removing duplicates and stores the whole list again on each call.
     */
    fun addMessagesToCache(messages: List<JsonObject>) {
        var messagesFromCache = Hawk.get<MutableList<JsonObject>>(HawkKeys.MESSAGING_HISTORY_DATA.name)
        if (messagesFromCache == null) {
            messagesFromCache = ArrayList()
        }

        messagesFromCache.addAll(messages)

        Hawk.put(HawkKeys.MESSAGING_HISTORY_DATA.name, messagesFromCache)
    }

    /**
     * Stores null, which messagesFromCache reads as an empty list.
     */
    fun clearMessagesCache() {
        Hawk.put<MutableList<JsonObject?>>(HawkKeys.MESSAGING_HISTORY_DATA.name, null)
    }


    fun setAsRegistredForMessaging() {
        Hawk.put(HawkKeys.REGISTERED_FOR_MESSAGING.name, true)
    }

    fun setMessagingStatus(enabled: Boolean) {
        Hawk.put(HawkKeys.MESSAGING_ENABLED_STATUS.name, enabled)
    }

    fun setHasNewMessageAvailable(hasNewMessage: Boolean) {
        Hawk.put(HawkKeys.HAS_NEW_MESSAGE.name, hasNewMessage)
    }

    fun hasNewMessageAvailable(): Boolean = Hawk.get(HawkKeys.HAS_NEW_MESSAGE.name, false)

    /**
     * The key is the name followed by the uuid with no separator, so a null uuid uses
     * FIRST_USER_SCHEDULEnull. The result stays true until setHasFirstUserChedule runs for that
     * uuid.
     */
    fun isFirstUserSchedule(uuid: String?): Boolean? = Hawk.get(HawkKeys.FIRST_USER_SCHEDULE.name + uuid, true)

    fun setHasFirstUserChedule(uuid: String?) {
        Hawk.put(HawkKeys.FIRST_USER_SCHEDULE.name + uuid, false)
    }


    fun hasSeenBoostModeDialog(): Boolean = Hawk.get(HawkKeys.TUTORIAL_HAS_SEEN_BOOST_MODE.name, false)

    fun hasSeenBoostModeDialog(hasSeen: Boolean) {
        Hawk.put(HawkKeys.TUTORIAL_HAS_SEEN_BOOST_MODE.name, hasSeen)
    }

    /**
     * Returns 0 when no call time has been stored.
     */
    fun openWeatherMapLatestCall(): Long = Hawk.get(HawkKeys.OPEN_WEATHER_MAP_LATEST_CALL.name, 0L)

    fun openWeatherMapLatestCall(time: Long) {
        Hawk.put(HawkKeys.OPEN_WEATHER_MAP_LATEST_CALL.name, time)
    }

    fun currentForecast(response: OpenWeatherMapResponse) {
        KViewExtensions.log(this, "[currentForecast] $response")
        Hawk.put(HawkKeys.OPEN_WEATHER_MAP_CURRENT_FORECAST_VALUE.name, response)
    }

    fun currentForecast(): OpenWeatherMapResponse? = Hawk.get<OpenWeatherMapResponse>(HawkKeys.OPEN_WEATHER_MAP_CURRENT_FORECAST_VALUE.name, null).also {
        KViewExtensions.log(this, "[currentForecast] response: $it")
    }

    fun appVersion(appVersion: String) {
        Hawk.put(HawkKeys.APP_VERSION.name, appVersion)
    }

    fun appVersion(): String = Hawk.get(HawkKeys.APP_VERSION.name, "")

    /**
     * Shares the RATING_STATUS key with ratingStatus() and ratingTime(). -1 and 0 act as status
     * codes, 1 is the unset default, and any other value is a timestamp.
     */
    fun ratingStatus(time: Long) {
        Hawk.put(HawkKeys.RATING_STATUS.name, time)
    }

    /**
     * Maps the stored value: -1 to IGNORED, 0 to DONE, anything else to REMIND_ME_LATER. As a side
     * effect, the unset default 1 is replaced by the current time, so the next call sees a
     * timestamp.
     */
    fun ratingStatus(): RatingStatus {
        var ret: RatingStatus?
        val time = Hawk.get(HawkKeys.RATING_STATUS.name, 1L)
        when (time) {
            -1L -> ret = RatingStatus.IGNORED
            0L -> ret = RatingStatus.DONE
            1L -> {
                ratingStatus(Date().time)
                ret = RatingStatus.REMIND_ME_LATER
            }
            else -> ret = RatingStatus.REMIND_ME_LATER
        }

        return ret
    }

    /**
     * Uses the same lazy stamping: when the value is still the default 1, it stores the current
     * time and returns it. Otherwise it returns the stored value, including -1 or 0 when those
     * codes are stored.
     */
    fun ratingTime(): Long {
        var time = Hawk.get(HawkKeys.RATING_STATUS.name, 1L)
        if (time == 1L) {
            time = Date().time
            ratingStatus(time)
        }
        return time
    }

    fun hasSeenFirstDispenserTutorial(): Boolean = Hawk.get(HawkKeys.HAS_SEEN_FIRST_DISPENSER_TUTORIAL.name, false)

    fun hasSeenFirstDispenserTutorial(hasSeen: Boolean) {
        Hawk.put(HawkKeys.HAS_SEEN_FIRST_DISPENSER_TUTORIAL.name, hasSeen)
    }

    fun hasSeenSecondDispenserTutorial(): Boolean = Hawk.get(HawkKeys.HAS_SEEN_SECOND_DISPENSER_TUTORIAL.name, false)

    fun hasSeenSecondDispenserTutorial(hasSeen: Boolean) {
        Hawk.put(HawkKeys.HAS_SEEN_SECOND_DISPENSER_TUTORIAL.name, hasSeen)
    }

    /**
     * The stored value has three states. 0 (never asked) stores the current time and returns true.
     * -1 (set by hasSeenSmartFuntionnality) always returns false. A timestamp returns true, and
     * re-stamps, only after more than 604800000 ms, which is seven days. For example, stamped on
     * day 0, a call on day 3 gives false, while a call on day 8 gives true and moves the stamp to
     * day 8.
     */
    fun shouldShowSmartScheduleReminder(): Boolean {
        var ret = true
        var lastTime = Hawk.get(HawkKeys.SHOULD_SHOW_SMART_SCHEDULE_REMINDER.name, 0L)
        if (lastTime == 0L) {
            Hawk.put(HawkKeys.SHOULD_SHOW_SMART_SCHEDULE_REMINDER.name, Date().time)
        } else if (lastTime != -1L) {
            val time = Date().time
            if (time - lastTime > 604800000) {
                Hawk.put(HawkKeys.SHOULD_SHOW_SMART_SCHEDULE_REMINDER.name, Date().time)
            } else {
                ret = false
            }
        } else {
            ret = false
        }

        return ret
    }


    /**
     * Stores -1, which turns the reminder off for good.
     */
    fun hasSeenSmartFuntionnality() {
        Hawk.put(HawkKeys.SHOULD_SHOW_SMART_SCHEDULE_REMINDER.name, -1L)
    }

    /**
     * Same three-state rule and seven-day gap as the smart schedule reminder, under its own key.
     * hasEnabledForecast stores -1 to stop it.
     */
    fun shouldShowForecastReminder(): Boolean {
        var ret = true
        var lastTime = Hawk.get(HawkKeys.SHOULD_SHOW_FORECAST_REMINDER.name, 0L)
        if (lastTime == 0L) {
            Hawk.put(HawkKeys.SHOULD_SHOW_FORECAST_REMINDER.name, Date().time)
        } else if (lastTime != -1L) {
            val time = Date().time
            if (time - lastTime > 604800000) {
                Hawk.put(HawkKeys.SHOULD_SHOW_FORECAST_REMINDER.name, Date().time)
            } else {
                ret = false
            }
        } else {
            ret = false
        }

        return ret
    }

    fun hasEnabledForecast() {
        Hawk.put(HawkKeys.SHOULD_SHOW_FORECAST_REMINDER.name, -1L)
    }

    /**
     * Same rule again for the settings reminder. hasSeenSettingsScreen stores -1 to stop it.
     */
    fun shouldShowSettingsReminder(): Boolean {
        var ret = true
        var lastTime = Hawk.get(HawkKeys.SHOULD_SHOW_SETTINGS_REMINDER.name, 0L)
        if (lastTime == 0L) {
            Hawk.put(HawkKeys.SHOULD_SHOW_SETTINGS_REMINDER.name, Date().time)
        } else if (lastTime != -1L) {
            val time = Date().time
            if (time - lastTime > 604800000) {
                Hawk.put(HawkKeys.SHOULD_SHOW_SETTINGS_REMINDER.name, Date().time)
            } else {
                ret = false
            }
        } else {
            ret = false
        }

        return ret
    }

    fun hasSeenSettingsScreen() {
        Hawk.put(HawkKeys.SHOULD_SHOW_SETTINGS_REMINDER.name, -1L)
    }

    /**
     * Unlike the other reminders, this starts at false, and the first call only stores the time.
     * Once more than 172800000 ms (two days) have passed, one call stores -1 and returns true.
     * Every call after that returns false, so this reminder fires at most once.
     */
    fun shouldShowUserGuideReminder(): Boolean {
        var ret = false
        var lastTime = Hawk.get(HawkKeys.SHOULD_SHOW_USER_GUIDE_REMINDER.name, 0L)
        if (lastTime == 0L) {
            Hawk.put(HawkKeys.SHOULD_SHOW_USER_GUIDE_REMINDER.name, Date().time)
        } else if (lastTime != -1L) {
            val time = Date().time
            if (time - lastTime > 172800000) {
                Hawk.put(HawkKeys.SHOULD_SHOW_USER_GUIDE_REMINDER.name, -1L)
                ret = true
            }
        }

        return ret
    }

    fun tutorialsEnabled(): Boolean = Hawk.get(HawkKeys.TUTORIALS_ENABLED.name, true)

    fun tutorialsEnabled(enabled: Boolean) {
        Hawk.put(HawkKeys.TUTORIALS_ENABLED.name, enabled)
    }

    /**
     * Stored per dispenser, with the key made of the name followed directly by the uuid. A new
     * NightShiftSettings is returned when none is stored.
     */
    fun nightShiftSettings(uuid: String?): NightShiftSettings {
        return Hawk.get(HawkKeys.NIGHT_SHIFT_SETTINGS.name + uuid, NightShiftSettings())
    }

    fun nightShiftSettings(uuid: String?, nightShiftSettings: NightShiftSettings) {
        Hawk.put(HawkKeys.NIGHT_SHIFT_SETTINGS.name + uuid, nightShiftSettings)
    }

    /**
     * Returns 0 when no call time has been stored.
     */
    fun onlineShopsLatestCall(): Long = Hawk.get(HawkKeys.ONLINE_SHOPS_LATEST_CALL.name, 0L)

    fun onlineShopsLatestCall(time: Long) {
        Hawk.put(HawkKeys.ONLINE_SHOPS_LATEST_CALL.name, time)
    }

    /**
     * Cached per shop type by appending the type name to the key.
     */
    fun onlineShops(shopType: ShopType, shops: List<Shop>?) {
        KViewExtensions.log(this, "[onlineShops] shopType: $shopType, shops: $shops")
        Hawk.put(HawkKeys.ONLINE_SHOPS_DATA.name + shopType.name, shops)
    }

    /**
     * When the app country supports online shops, returns the cached list for this type; otherwise
     * it returns the local list. Either way, a null result is replaced by the empty local list,
     * and the !! throws only if that is null too.
     */
    fun onlineShops(shopType: ShopType): List<Shop> {
        KViewExtensions.log(this, "[onlineShops] shopType: $shopType, isSupported: ${AppCountry.appCountry.onlineShopsSupported}")
        var response = if (AppCountry.appCountry.onlineShopsSupported)
            Hawk.get<List<Shop>?>(HawkKeys.ONLINE_SHOPS_DATA.name + shopType.name, null)
        else
            OnlineShopsHelper.getLocalShops(shopType)

        KViewExtensions.log(this, "[onlineShops] response: $response")
        if (response == null) {
            response = OnlineShopsHelper.getEmptyLocalShops(shopType)
        }

        return response!!
    }

    /**
     * Stored per shop type. enablePersistentShopSelection(false) passes null here for both types.
     */
    fun selectedShop(shopType: ShopType, shop: Shop?) {
        Hawk.put(HawkKeys.ONLINE_SHOP_SELECTED.name + shopType.name, shop)
    }

    fun selectedShop(shopType: ShopType): Shop? {
        return Hawk.get(HawkKeys.ONLINE_SHOP_SELECTED.name + shopType.name, null)
    }

    /**
     * Returns an empty set when none is stored.
     */
    fun deletedDispensers(): Set<String> = Hawk.get<Set<String>>(HawkKeys.DISPENSERS_TO_BE_DELETED.name, HashSet<String>())

    /**
     * Adds the uuid to the stored set and writes the set back; a null uuid writes nothing. Since
     * it is a set, a repeated uuid is stored once.
     */
    fun setDispenserToBeDeleted(uuid: String?) {
        uuid?.let {
            Hawk.get(HawkKeys.DISPENSERS_TO_BE_DELETED.name, HashSet<String>()).apply {
                add(it)
            }
        }?.let {
            Hawk.put(HawkKeys.DISPENSERS_TO_BE_DELETED.name, it)
        }
    }

    fun hasSeenUserGuide(): Boolean = Hawk.get(HawkKeys.HAS_SEEN_USER_GUIDE.name, false)

    fun hasSeenUserGuide(hasSeen: Boolean) {
        Hawk.put(HawkKeys.HAS_SEEN_USER_GUIDE.name, hasSeen)
    }

    fun hasSeenAutoDisabledSchedulesPopup(): Boolean = Hawk.get(HawkKeys.HAS_SEEN_AUTO_DISABLED_SCHEDULES_POPUP.name, false)

    fun hasSeenAutoDisabledSchedulesPopup(hasSeen: Boolean) {
        Hawk.put(HawkKeys.HAS_SEEN_AUTO_DISABLED_SCHEDULES_POPUP.name, hasSeen)
    }

    /**
     * Appends the uuid, then stores the list de-duplicated, so the saved order keeps each uuid's
     * first occurrence. A null uuid does nothing.
     */
    fun saveDispenserUuid(uuid: String?) {
        KViewExtensions.log(this, "[saveDispenserUuid] uuid: $uuid")
        uuid?.let {
            val list = Hawk.get<MutableList<String?>>(HawkKeys.LIST_OF_DISPENSERS.name, ArrayList()).apply {
                add(it)
            }
            Hawk.put(HawkKeys.LIST_OF_DISPENSERS.name, list.distinct())
            KViewExtensions.log(this, "[saveDispenserUuid] final list: ${list.distinct()}")
        }

    }

    /**
     * Removes only the first occurrence, then de-duplicates and stores the list. A null uuid does
     * nothing.
     */
    fun deleteDispenserUuid(uuid: String?) {
        KViewExtensions.log(this, "[deleteDispenserUuid] uuid: $uuid")
        uuid?.let {
            val list = Hawk.get<MutableList<String?>>(HawkKeys.LIST_OF_DISPENSERS.name, ArrayList()).apply {
                remove(it)
            }
            Hawk.put(HawkKeys.LIST_OF_DISPENSERS.name, list.distinct())
            KViewExtensions.log(this, "[deleteDispenserUuid] final list: ${list.distinct()}")
        }
    }

    /**
     * Stores an empty list rather than removing the key.
     */
    fun clearDispensersUuids() = Hawk.put(HawkKeys.LIST_OF_DISPENSERS.name, ArrayList<String?>())

    fun getDispensersUuids(): List<String?> = Hawk.get(HawkKeys.LIST_OF_DISPENSERS.name, ArrayList<String?>())

    fun useEmptyShopList(): Boolean = Hawk.get(HawkKeys.EMPTY_ONLINE_SHOP_LIST.name, false)

    fun useEmptyShopList(enabled: Boolean) {
        Hawk.put(HawkKeys.EMPTY_ONLINE_SHOP_LIST.name, enabled)
    }

    /**
     * The per-dispenser key is the name, '-', then the uuid. A null version stores
     * Info.DEFAULT_PROTOCOL_VERSION, which the getter also returns when nothing is stored.
     */
    fun dispenserFwProtocolVersion(uuid: String, protocolVersion: String?) {
        Hawk.put(HawkKeys.DISPENSER_FW_PROTOCOL_VERSION.name + "-" + uuid, protocolVersion
                ?: Info.DEFAULT_PROTOCOL_VERSION)
    }

    fun dispenserFwProtocolVersion(uuid: String): String {
        return Hawk.get(HawkKeys.DISPENSER_FW_PROTOCOL_VERSION.name + "-" + uuid, Info.DEFAULT_PROTOCOL_VERSION)
    }

    fun dispenserMapSetupMsgWithAppVersion(uuid: String, appVersion: String) {
        Hawk.put(HawkKeys.DISPENSER_MAP_SETUP_MESSAGE_WITH_APP_VERSION.name + "-" + uuid, appVersion)
    }

    /**
     * Falls back to 1.0 when nothing was stored for this dispenser.
     */
    fun dispenserMapSetupMsgWithAppVersion(uuid: String): String {
        return Hawk.get(HawkKeys.DISPENSER_MAP_SETUP_MESSAGE_WITH_APP_VERSION.name + "-" + uuid, "1.0")
    }

    /**
     * Stores the name as given, with null stored as an empty string. The getter Base64-decodes it,
     * so callers must pass an encoded value.
     */
    fun dispenserGroupName(uuid: String?, dispenserGroupName: String?) {
        uuid?.let {
            Hawk.put(HawkKeys.DISPENSER_GROUP_NAME.name + "-" + it, dispenserGroupName ?: "")
        }

    }

    /**
     * A null uuid gives an empty string without touching Hawk.
     */
    fun dispenserGroupName(uuid: String?) = uuid?.let { StringExtensions.decodeBase64(Hawk.get(HawkKeys.DISPENSER_GROUP_NAME.name + "-" + it, "")) }
            ?: ""

    fun checkForUpdates(): Boolean = Hawk.get(HawkKeys.CHECK_FOR_UPDATES.name, true)

    fun checkForUpdates(enabled: Boolean) {
        Hawk.put(HawkKeys.CHECK_FOR_UPDATES.name, enabled)
    }

    fun currentAppVersionName(): String = Hawk.get(HawkKeys.CURRENT_APP_VERSION_NAME.name, "2.1.7")

    fun currentAppVersionName(versionName: String) {
        Hawk.put(HawkKeys.CURRENT_APP_VERSION_NAME.name, versionName)
    }

    fun mandatoryUpdate(): Boolean = Hawk.get(HawkKeys.MANDATORY_UPDATE.name, false)

    fun mandatoryUpdate(mandatoryUpdate: Boolean) {
        Hawk.put(HawkKeys.MANDATORY_UPDATE.name, mandatoryUpdate)
    }

    fun welcomeReminderSent(sent: Boolean) {
        KViewExtensions.log(this, "[welcomeReminderSent] sent: $sent")
        Hawk.put(HawkKeys.WELCOME_REMINDER_SENT.name, sent)
    }

    fun welcomeReminderSent() = Hawk.get(HawkKeys.WELCOME_REMINDER_SENT.name, false)

    fun welcomeReminderPending(pending: Boolean) {
        KViewExtensions.log(this, "[welcomeReminderPending] sent: $pending")
        Hawk.put(HawkKeys.WELCOME_REMINDER_PENDING.name, pending)
    }

    fun welcomeReminderPending() = Hawk.get(HawkKeys.WELCOME_REMINDER_PENDING.name, false)


    /**
     * Setting the flag either way also clears both the 5 and 10 pending flags for the dispenser. A
     * null uuid changes nothing.
     */
    fun emptyBottleReminderSet(uuid: String?, set: Boolean) {
        KViewExtensions.log(this, "[emptyBottleReminderSet] uuid: $uuid, set: $set")
        uuid?.let {
            Hawk.put(HawkKeys.EMPTY_BOTTLE_REMINDER_SET.name + it, set)
            emptyBottle5ReminderPending(it, false)
            emptyBottle10ReminderPending(it, false)
        }
    }

    /**
     * Unlike the pending getters, a null uuid is not special-cased: it reads the key ending in
     * null.
     */
    fun emptyBottleReminderSet(uuid: String?) = Hawk.get(HawkKeys.EMPTY_BOTTLE_REMINDER_SET.name + uuid, false)

    fun emptyBottle5ReminderPending(uuid: String?, pending: Boolean) {
        KViewExtensions.log(this, "[emptyBottle5ReminderPending] sent: $pending")
        uuid?.let {
            Hawk.put(HawkKeys.EMPTY_BOTTLE_5REMINDER_PENDING.name + it, pending)
        }
    }

    /**
     * A null uuid reads nothing and gives false.
     */
    fun emptyBottle5ReminderPending(uuid: String?): Boolean = uuid?.let { Hawk.get(HawkKeys.EMPTY_BOTTLE_5REMINDER_PENDING.name + it, false) }
            ?: false

    fun emptyBottle10ReminderPending(uuid: String?, pending: Boolean) {
        KViewExtensions.log(this, "[emptyBottle5ReminderPending] sent: $pending")
        uuid?.let {
            Hawk.put(HawkKeys.EMPTY_BOTTLE_10REMINDER_PENDING.name + it, pending)
        }
    }

    fun emptyBottle10ReminderPending(uuid: String?): Boolean = uuid?.let { Hawk.get(HawkKeys.EMPTY_BOTTLE_10REMINDER_PENDING.name + it, false) }
            ?: false

    fun tabAnimationReveal(): Boolean = Hawk.get(HawkKeys.TAB_ANIMATION_REVEAL.name, true)

    fun tabAnimationReveal(enabled: Boolean) {
        Hawk.put(HawkKeys.TAB_ANIMATION_REVEAL.name, enabled)
    }

    /**
     * Read-modify-write of the map: loads it, sets the version for this type (replacing any
     * earlier one) and stores the whole map again.
     */
    fun legalDocVersion(legalDocsType: LegalDocsType, version: String) {
        KViewExtensions.log(this, "[legalDocVersion] legalDocsType: $legalDocsType, version: $version.")
        legalDocVersion()
                .apply {
                    put(legalDocsType, version)
                }.let {
                    Hawk.put(HawkKeys.LEGAL_DOC_VERSION.name, it)
                }
    }

    /**
     * Returns an empty LinkedHashMap when nothing is stored. Changes to the returned map persist
     * only through the setter overload.
     */
    fun legalDocVersion(): MutableMap<LegalDocsType, String> {
        KViewExtensions.log(this, "[legalDocVersion]")
        return Hawk.get<MutableMap<LegalDocsType, String>?>(HawkKeys.LEGAL_DOC_VERSION.name, LinkedHashMap<LegalDocsType, String>()).apply {
            KViewExtensions.log(this@LocalUser, "[legalDocVersion] legalDocVersions: $this")
        }!!
    }

    fun googleHomeForce200(): Boolean = Hawk.get(HawkKeys.GOOGLE_HOME_FORCE_200.name, false)

    fun googleHomeForce200(force200: Boolean) {
        Hawk.put(HawkKeys.GOOGLE_HOME_FORCE_200.name, force200)
    }

    fun hasAgreedToGoogleHome(): Boolean = Hawk.get(HawkKeys.GOOGLE_HOME_HAS_AGREED_TO_DISCLAIMER.name, false)

    fun hasAgreedToGoogleHome(hasAgreed: Boolean) {
        Hawk.put(HawkKeys.GOOGLE_HOME_HAS_AGREED_TO_DISCLAIMER.name, hasAgreed)
    }

    fun hasSeenGoogleHomeWelcome(): Boolean = Hawk.get(HawkKeys.GOOGLE_HOME_HAS_SEEN_WELCOME.name, false)

    fun hasSeenGoogleHomeWelcome(hasSeen: Boolean) {
        Hawk.put(HawkKeys.GOOGLE_HOME_HAS_SEEN_WELCOME.name, hasSeen)
    }

    fun googleHomeEmail(): String = Hawk.get(HawkKeys.GOOGLE_HOME_EMAIL.name, "")

    /**
     * A null email is stored as an empty string, matching the getter's default.
     */
    fun googleHomeEmail(email: String?) {
        Hawk.put(HawkKeys.GOOGLE_HOME_EMAIL.name, email ?: "")
    }

    /**
     * Null until data has been stored.
     */
    fun googleHomeSavedData(): Pair<String, String>? = Hawk.get(HawkKeys.GOOGLE_HOME_SAVED_DATA.name, null)

    fun googleHomeSavedData(data: Pair<String, String>?) {
        Hawk.put(HawkKeys.GOOGLE_HOME_SAVED_DATA.name, data)
    }

}
