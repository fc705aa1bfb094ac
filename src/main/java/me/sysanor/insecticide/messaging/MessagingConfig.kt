/*
 * Builds the list of push-messaging channel names for the current user from stored consent,
 * locale, country, selected shops and the known dispensers. It also creates broadcast intents for
 * local reminders and holds two small event wrappers. initChannels drives the flow: it stops early
 * without consent, otherwise it collects each channel getter's output. Most getters prefix
 * NEWS_CHANNEL or the base channel, and each result is then passed through
 * KViewExtensions.validateChannel. setupPushChannels only hands off to the PubNub service when
 * messaging is enabled, so channel names are computed elsewhere on demand.
 */
package me.sysanor.insecticide.messaging

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.solnelix.homemat.R
import java.util.Collections
import java.util.Locale
import me.sysanor.insecticide.AppCountry
import me.sysanor.insecticide.countryConfiguration.AppCountryList
import me.sysanor.insecticide.misc.KViewExtensions
import me.sysanor.insecticide.models.shop.ShopType
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.services.MessageServiceProvider
import me.sysanor.insecticide.storage.LocalUser
import rx.subjects.PublishSubject

object MessagingConfig {

    val TAG = "MessagingConfig"

    /**
     * Root prefix for the development, base and personal channels; every city, weather, shop,
     * group and bottle channel inherits it through getBaseChannel.
     */
    val NEWS_CHANNEL = "92fbb178-0e70-4d1e-8462-cbd13d13fc9e".toLowerCase()

    val PUSH_OPEN_APP_REMAINDER_ACTION = "me.sysanor.insecticide.OPEN_APP_REMAINDER"
    val PUSH_OPEN_APP_REMAINDER_CODE = 200
    val PUSH_HIGH_MOSQUITO_ACTIVITY_ACTION = "me.sysanor.insecticide.HIGH_MOSQUITO_ACTIVITY"
    val PUSH_HIGH_MOSQUITO_ACTIVITY_CODE = 400
    val PUSH_WELCOME_REMAINDER_ACTION = "me.sysanor.insecticide.WELCOME_REMAINDER"
    val PUSH_WELCOME_REMAINDER_CODE = 500
    val PUSH_EMPTY_BOTTLE_REMINDER_5DAYS_ACTION = "me.sysanor.insecticide.BOTTLE_EMPTY_REMINDER_5DAYS"
    val PUSH_EMPTY_BOTTLE_REMINDER_5DAYS_CODE = 601
    val PUSH_EMPTY_BOTTLE_REMINDER_10DAYS_ACTION = "me.sysanor.insecticide.BOTTLE_EMPTY_REMINDER_10DAYS"
    val PUSH_EMPTY_BOTTLE_REMINDER_10DAYS_CODE = 602

    val PUSH_MESSAGING_CHANNEL_ACTION = "me.sysanor.insecticide.MESSAGING_CHANNEL"
    val PUSH_MESSAGING_CHANNEL_DATA = "PUSH_MESSAGING_CHANNEL_DATA"

    /**
     * Maps the template value of an incoming message to a rendering kind; the keys are compared
     * without regard to case.
     */
    enum class MessagingTemplate(val key: String) {
        HTML_PAGE("htmlPage"),
        PLAIN("plain"),
        SHOPPING_LINK("shoppingLink"),
        NONE("");

        companion object {
            /**
             * Null, empty or unknown keys all give NONE; for example "PLAIN" gives PLAIN and
             * "video" gives NONE.
             */
            fun fromString(key: String?): MessagingTemplate {
                if (key.isNullOrEmpty()) {
                    return NONE
                } else {
                    return MessagingTemplate.values().find { it.key.equals(key, ignoreCase = true) } ?: return NONE
                }
            }
        }
    }

    enum class MessageData(val key: String) {
        NOTIFICATION_TITLE("notification_title"),
        NOTIFICATION_MESSAGE("notification_message"),
        IN_APP_TITLE("in_app_title"),
        IN_APP_MESSAGE("in_app_message"),
        TEMPLATE("template"),
        SHOPPING_LINK("shopping_link"),
        SHOPPING_LINK_TITLE("shopping_link_title"),
        TIME_STAMP("time_stamp")
    }

    val groupMap = hashMapOf(
        "my house \u2013 1" to "my-home-1",
        "my house \u2013 2" to "my-home-2",
        "sleeping rooms" to "sleeping-room",
        "day rooms" to "dayrooms",
        "other" to "others")

    /**
     * Returns an empty list when the user has not agreed to the terms, so no channel is built or
     * validated in that case.
     */
    fun initChannels(): MutableList<String> {

        if (!LocalUser.aggreedToEmailTermUsage()) {

            return mutableListOf()

        } else {

            val PUSH_DISPENSER_NOTIFICATION_CHANNEL = getPushDispenserNotificationChannel().toLowerCase()
            val DEVELOPMENT_CHANNEL = getDevelopmentChannel().toLowerCase()
            val BASE_CHANNEL = getBaseChannel().toLowerCase()
            val PERSONAL_CHANNEL = getPersonalChannel().toLowerCase()
            val CITY_CHANNEL = getCityChannel().toLowerCase()
            val ACCUWEATHER_CHANNEL = getAccuweatherChannel().toLowerCase()
            // Built from the already lowercased base channel, so it always ends in ".os.android".
            val DEVICE_OS_CHANNEL = (BASE_CHANNEL + ".os.android").toLowerCase()
            val SHOP_CHANNEL = getShopChannel().toLowerCase()
            // The group and bottle lists are lowercased and de-duplicated inside their own
            // getters, so no further case handling happens here.
            val GROUP_CHANNEL = getGroupChannels()
            val BOTTLE_FILL_CHANNEL = getBottleFillChannel()

            val currentChannels = mutableListOf(
                PUSH_DISPENSER_NOTIFICATION_CHANNEL,
                DEVELOPMENT_CHANNEL,
                BASE_CHANNEL,
                PERSONAL_CHANNEL,
                CITY_CHANNEL,
                ACCUWEATHER_CHANNEL,
                SHOP_CHANNEL,
                DEVICE_OS_CHANNEL
            )

            currentChannels.addAll(GROUP_CHANNEL)
            currentChannels.addAll(BOTTLE_FILL_CHANNEL)

            // Collections.replaceAll sets elements in place without changing the list size, so the
            // loop does not fail structurally; it replaces every entry equal to ch at once,
            // including later duplicates.
            for (ch in currentChannels) {

                var validChannel = KViewExtensions.validateChannel(ch)
                if (validChannel != ch) {
                    Collections.replaceAll(currentChannels, ch, validChannel)
                }
            }

            return currentChannels
        }
    }


// MARK: Channels
    fun getPushDispenserNotificationChannel(): String {

        KViewExtensions.log(this, "[getPushDispenserNotificationChannel]")

        // Has no NEWS_CHANNEL prefix, unlike the personal channel, which combines the same owner
        // value with that prefix.
        var channel = LocalUser.ownerChannel() + ".notify"
        KViewExtensions.log(this, "[getPushDispenserNotificationChannel] = : " + channel)

        return channel
    }


    fun getDevelopmentChannel(): String {

        KViewExtensions.log(this, "[getDevelopmentChannel]")

        var channel = NEWS_CHANNEL + ".development"
        KViewExtensions.log(this, "[getDevelopmentChannel] = : " + channel)

        return channel
    }


    fun getBaseChannel(): String {

        // Not lowercased here; initChannels lowercases the base channel, but the city, weather and
        // shop channels reach it through their own getters and are lowercased by the caller.
        KViewExtensions.log(this, "[getBaseChannel] Locale: " + Locale.getDefault())

        var language = KViewExtensions.asString(R.string.app_language)
        KViewExtensions.log(this, "[getBaseChannel] language: " + language)

        // Whenever the device locale string contains the Spanish locale code, in any case, that
        // code replaces the language resource, whatever the app language is set to.
        if (Locale.getDefault().toString().contains(AppCountryList.SPAIN.locale, true)) {
            language = AppCountryList.SPAIN.locale
        }
        KViewExtensions.log(this, "[getBaseChannel] language (after spain check): " + language)

        // The result has the form NEWS_CHANNEL.country.language, and every derived channel appends
        // its own segment to it.
        var channel = NEWS_CHANNEL + "." + AppCountry.getAppCountry().messagingChannelCountry + "." + language
        KViewExtensions.log(this, "[getBaseChannel] channel: " + channel)

        return channel
    }


    fun getPersonalChannel(): String {

        KViewExtensions.log(this, "[getPersonalChannel]")

        var channel = NEWS_CHANNEL + "." + LocalUser.ownerChannel()
        KViewExtensions.log(this, "[getPersonalChannel] = : " + channel)

        return channel
    }


    fun getCityChannel(): String {

        KViewExtensions.log(this, "[getCityChannel]")

        // Calls getBaseChannel again, so the locale check and its logging repeat for each derived
        // channel.
        var channel = getBaseChannel() + ".city." + LocalUser.city()
        KViewExtensions.log(this, "[getCityChannel] = : " + channel)

        return channel
    }


    fun getAccuweatherChannel(): String {

        KViewExtensions.log(this, "[getAccuweatherChannel]")

        // The suffix reflects the user's forecast setting, giving either base.accu.on or
        // base.accu.off.
        var channel = getBaseChannel() + ".accu." + (if (LocalUser.forecastEnabled()) "on" else "off")
        KViewExtensions.log(this, "[getAccuweatherChannel] = : " + channel)

        return channel
    }


    fun getShopChannel(): String {

        KViewExtensions.log(this, "[getShopChannel]")

        // A missing shop for either type becomes "none"; with no shops selected the result is
        // base.shop.none.none.
        var nameBottle = LocalUser?.selectedShop(ShopType.BOTTLE_SHOP)?.name ?: "none"
        var nameDiffuser = LocalUser?.selectedShop(ShopType.DIFFUSER_SHOP)?.name ?: "none"

        KViewExtensions.log(this, "[getShopChannel] nameBottle: " + nameBottle + ", nameDiffuser: " + nameDiffuser)

        var channel = getBaseChannel() + ".shop." + nameBottle + "." + nameDiffuser
        KViewExtensions.log(this, "[getShopChannel] " + channel)

        return channel
    }

    fun getGroupChannels(): MutableList<String> {

        KViewExtensions.log(this, "[getGroupChannel]")

        KViewExtensions.log(this, "[getGroupChannel] DispenserRx.getDispensers(): " + DispenserRx?.getDispensers()?.list?.get()?.size)
        var groupChannels: MutableList<String> = mutableListOf()

        // A null dispenser list counts as size 0, so no group channels are produced and an empty
        // list is returned.
        if (DispenserRx?.getDispensers()?.list?.get()?.size ?: 0 > 0) {
            KViewExtensions.log(this, "[getGroupChannel] ")

            var groupBaseChannel = getBaseChannel() + ".group."

            DispenserRx?.getDispensers()?.list?.get()?.forEachIndexed { index, dispenser ->
                val groupName = getGroupNameForChannel(dispenser.info.groupNameBase64Decoded ?: "")

                KViewExtensions.log(this, "[getGroupChannel] index: " + index + ", dispenser.info.groupNameBase64Decoded: " + dispenser.info.groupNameBase64Decoded + ", groupNameForChannel: " + groupName)

                // De-duplicates by lowercased name, so two dispensers in "Sleeping rooms" yield a
                // single base.group.sleeping-room entry.
                if (!groupChannels.contains((groupBaseChannel + groupName).toLowerCase())) {
                    groupChannels.add((groupBaseChannel + groupName).toLowerCase())
                }
            }
        }

        KViewExtensions.log(this, "[getGroupChannel] groupChannels: " + groupChannels)
        return groupChannels
    }

    fun getBottleFillChannel(): MutableList<String> {

        KViewExtensions.log(this, "[getBottleFillChannel]")

        KViewExtensions.log(this, "[getBottleFillChannel] DispenserRx.getDispensers(): " + DispenserRx?.getDispensers()?.list?.get()?.size)
        var bottleFillStatuses: MutableList<String> = mutableListOf()

        // Uses the same null-as-zero guard as the group channels; this function can return at most
        // two entries, one for "empty" and one for "below25".
        if (DispenserRx?.getDispensers()?.list?.get()?.size ?: 0 > 0) {
            KViewExtensions.log(this, "[getBottleFillChannel] ")

            var groupBaseChannel = getBaseChannel() + ".bottle."

            DispenserRx?.getDispensers()?.list?.get()?.forEachIndexed { index, dispenser ->
                val bottleStatus = getBottleStatusForChannel(dispenser.info.fillStatus)

                KViewExtensions.log(this, "[getBottleFillChannel] index: " + index + ", dispenser.info?.fillStatus: " + dispenser.info.fillStatus + ", bottleStatus: " + bottleStatus)

                // A null status means the fill level is unknown or above the threshold, and such a
                // dispenser adds no channel.
                if (bottleStatus != null) {
                    if (!bottleFillStatuses.contains((groupBaseChannel + bottleStatus).toLowerCase())) {
                        bottleFillStatuses.add((groupBaseChannel + bottleStatus).toLowerCase())
                    }
                }
            }
        }

        KViewExtensions.log(this, "[getBottleFillChannel] bottleFillStatuses: " + bottleFillStatuses)
        return bottleFillStatuses
    }

    /**
     * Unknown names fall back to the "other" key, so the lookup always finds a value and the !!
     * does not throw.
     */
    fun getGroupNameForChannel(k: String): String {

        KViewExtensions.log(this, "[getGroupNameForChannel] k: " + k)
        var key = k.toLowerCase()

        if (!groupMap.containsKey(key)) {
            key = "other"
        }

        KViewExtensions.log(this, "[getGroupNameForChannel] key: " + key)
        return groupMap[key]!!
    }

    /**
     * Exactly 0 gives "empty", any value up to LocalUser.eolptl gives "below25", and null or
     * anything higher gives null; with eolptl 25, the input 12.5 gives "below25" and 40 gives
     * null.
     */
    fun getBottleStatusForChannel(value: Float?): String? {

        var bottleStatus: String? = null

        if (value != null) {

            if (value == 0.0f) {
                bottleStatus = "empty"
            } else if (value <= LocalUser.eolptl.toFloat()) {
                bottleStatus = "below25"
            }
        }

        return bottleStatus
    }

    fun setupPushChannels() {

        KViewExtensions.log(this, "[setupPushChannels] MessageServiceProvider.pubNubService(): " + MessageServiceProvider.pubNubService())
        KViewExtensions.log(this, "[setupPushChannels] MessageServiceProvider.pubNubService(): " + LocalUser?.isMessagingEnabled())


        // A null messaging flag counts as disabled, and a null PubNub service makes the call a
        // no-op.
        if (LocalUser?.isMessagingEnabled() ?: false) {

            KViewExtensions.log(this, "[setupPushChannels] get current registered push channels")
            MessageServiceProvider.pubNubService()?.setupPushChannels()
        }
    }

    fun getOpenAppRemainderIntent(context: Context): PendingIntent {

        KViewExtensions.log(this, "[getOpenAppRemainderIntent]")

        val intent = Intent(context, OpenAppRemainderReceiver::class.java)
        intent.setAction(PUSH_OPEN_APP_REMAINDER_ACTION)

        // Uses request code 0 and no flags; the action and receiver class tell these
        // PendingIntents apart, so repeat calls with the same action match the same pending
        // broadcast.
        val pi: PendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)

        return pi
    }

    fun getHighMosquitoActivityAlertIntent(context: Context): PendingIntent {

        KViewExtensions.log(this, "[getOpenAppRemainderIntent]")

        val intent = Intent(context, HighMosquitoActivityAlertReceiver::class.java)
        intent.setAction(PUSH_HIGH_MOSQUITO_ACTIVITY_ACTION)

        val pi: PendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)

        return pi
    }

    /**
     * Broadcasts right away instead of returning a PendingIntent; a null context sends nothing.
     */
    fun sendOpenAppRemainderNotification(context: Context?, stringId: Int) {

        context?.let {
            val intent = Intent(context, OpenAppRemainderReceiver::class.java)
            intent.setAction(PUSH_OPEN_APP_REMAINDER_ACTION)
            // The extra key is the string form of the options class, so the receiver must read the
            // int with that exact key.
            intent.putExtra(OpenAppRemainderReceiver.OpenAppRemainderOptions::class.java.toString(), stringId)

            context?.sendBroadcast(intent)
        }
    }

    fun getWelcomeRemainderIntent(context: Context): PendingIntent {

        KViewExtensions.log(this, "[getWelcomeRemainderIntent]")

        val intent = Intent(context, WelcomeReminderReceiver::class.java)
        intent.setAction(PUSH_WELCOME_REMAINDER_ACTION)

        val pi: PendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)

        return pi
    }

    fun getBottleEmptyReminder5daysIntent(context: Context, uuid: String): PendingIntent {

        KViewExtensions.log(this, "[getBottleEmptyReminder5daysIntent]")

        val intent = Intent(context, EmptyBottleReminderReceiver::class.java)
        // Appending the dispenser uuid to the action gives each dispenser its own PendingIntent,
        // even though the request code is always 0.
        intent.setAction(PUSH_EMPTY_BOTTLE_REMINDER_5DAYS_ACTION + uuid)

        val pi: PendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)

        return pi
    }

    fun getBottleEmptyReminder10daysIntent(context: Context, uuid: String): PendingIntent {

        KViewExtensions.log(this, "[getBottleEmptyReminder10daysIntent]")

        val intent = Intent(context, EmptyBottleReminderReceiver::class.java)
        intent.setAction(PUSH_EMPTY_BOTTLE_REMINDER_10DAYS_ACTION + uuid)

        val pi: PendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)

        return pi
    }

    /**
     * Keeps the last value in message for direct reads, while subscribers get each new value
     * through the subject.
     */
    class ObservableMessage {
        val onAdd: PublishSubject<String> = PublishSubject.create()
        var message: String = ""
        val observable: PublishSubject<String> get() {
            return onAdd
        }
        /**
         * The value is stored before it is emitted; a PublishSubject delivers only to observers
         * already subscribed, so late subscribers must read message instead.
         */
        fun setNewMessage(value: String) {
            message = value
            onAdd.onNext(message)
        }
    }

    class ObservableNewMessageSettings {
        val onAdd: PublishSubject<Unit> = PublishSubject.create()
        val observable: PublishSubject<Unit> get() {
            return onAdd
        }
        fun newMessageArrived() {
            // Emits a bare signal with no payload; RxJava 1 subjects accept null, which here
            // stands in for Unit.
            onAdd.onNext(null)
        }
    }
}
