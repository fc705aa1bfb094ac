/*
 * Reports app, user, dispenser, shop, message, rating and disclaimer events to a reporting
 * channel. Each method with a body builds an event through a TrackingMessageEvent factory, turns
 * it into JSON and logs it. It then publishes that JSON through MessageServiceProvider, but only
 * when the pubnub_statistic_tracking_enabled boolean resource is true. The channel is the
 * REPORTING_CHANNEL value from CountryConfiguration, read with !!, so a missing entry throws
 * NullPointerException whenever the flag is on. Because the event is built and logged before the
 * flag check, only the publish is gated.
 */
package me.sysanor.insecticide.tracking

import com.solnelix.homemat.R
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.Extensions.getBoolean
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.toJson
import me.sysanor.insecticide.models.tracking.TrackingMessageEvent
import me.sysanor.insecticide.services.MessageServiceProvider

object PubNubDispenserReporting {

    /**
     * The flag is queried on each call rather than cached here, so its current value decides
     * whether this event is published.
     */
    fun trackAppStart() {
        val appStartTrackingEvent = TrackingMessageEvent.createAppStartTrackingEvent().toJson()
        log("[trackAppStart] $appStartTrackingEvent")

        if(Extensions.getBoolean(R.bool.pubnub_statistic_tracking_enabled)) {
            MessageServiceProvider.publish(appStartTrackingEvent, CountryConfiguration.get(CountryConfiguration.Field.REPORTING_CHANNEL)!!.stringValue)
        }
    }

    fun trackNewUser() {

        log("[trackNewUser] START")
        val settingsMessage = TrackingMessageEvent.createNewUserTrackEvent().toJson()

        log("[trackNewUser] message: $settingsMessage")

        // The flag is queried twice, once for this log line and once for the check below.
        log("[trackNewUser] getBoolean(R.bool.pubnub_statistic_tracking_enabled): ${Extensions.getBoolean(R.bool.pubnub_statistic_tracking_enabled)}")
        if(Extensions.getBoolean(R.bool.pubnub_statistic_tracking_enabled)) {
            MessageServiceProvider.publish(settingsMessage, CountryConfiguration.get(CountryConfiguration.Field.REPORTING_CHANNEL)!!.stringValue)
        }
        log("[trackNewUser] END")
    }

    /**
     * dispenserWifiName goes into the event and is also appended to the log line after the JSON.
     */
    fun trackAddDispenser(dispenser: Dispenser, dispenserWifiName: String){

        val addDispenserMessage = TrackingMessageEvent.createAddDispenserTrackingEvent(dispenser, dispenserWifiName).toJson()
        log("[trackAddDispenser] $addDispenserMessage dispenserWifiName=${dispenserWifiName}")

        if(Extensions.getBoolean(R.bool.pubnub_statistic_tracking_enabled)) {

            MessageServiceProvider.publish(addDispenserMessage, CountryConfiguration.get(CountryConfiguration.Field.REPORTING_CHANNEL)!!.stringValue)
        }
    }

    /**
     * The log prefix is kept as it stands; searches of the logs for this event should match the
     * full text.
     */
    fun trackSchedule(dispenser: Dispenser) {
        val settingsMessage = TrackingMessageEvent.createSchedulesTrackingEvent(dispenser).toJson()
        log("aaaaaa [trackSchedule] $settingsMessage")
        if(Extensions.getBoolean(R.bool.pubnub_statistic_tracking_enabled)) {

            MessageServiceProvider.publish(settingsMessage, CountryConfiguration.get(CountryConfiguration.Field.REPORTING_CHANNEL)!!.stringValue)
        }
    }

    /**
     * The three shop methods differ only in the literal passed as the first factory argument: "1"
     * here, "2" in trackDispenserShopping and "3" in trackMessageShopLinkClicked. For example,
     * trackDispenserShopping(url) becomes createShopTrackingEvent("2", url).
     */
    fun trackSettingsShopping(shopUrl: String) {

        val shoppingMessageEvent = TrackingMessageEvent.createShopTrackingEvent("1", shopUrl).toJson()
        log("[trackShopping] 1: $shoppingMessageEvent")

        if(Extensions.getBoolean(R.bool.pubnub_statistic_tracking_enabled)) {
            MessageServiceProvider.publish(shoppingMessageEvent, CountryConfiguration.get(CountryConfiguration.Field.REPORTING_CHANNEL)!!.stringValue)
        }

    }

    fun trackDispenserShopping(shopUrl: String) {

        val shoppingMessageEvent = TrackingMessageEvent.createShopTrackingEvent("2", shopUrl).toJson()
        log("[trackShopping] 2: $shoppingMessageEvent")

        if(Extensions.getBoolean(R.bool.pubnub_statistic_tracking_enabled)) {
            MessageServiceProvider.publish(shoppingMessageEvent, CountryConfiguration.get(CountryConfiguration.Field.REPORTING_CHANNEL)!!.stringValue)
        }

    }

    fun trackMessageShopLinkClicked(url:String) {

        val shoppingMessageEvent = TrackingMessageEvent.createShopTrackingEvent("3", url).toJson()
        log("[trackShopping] 3: $shoppingMessageEvent")

        if(Extensions.getBoolean(R.bool.pubnub_statistic_tracking_enabled)) {
            MessageServiceProvider.publish(shoppingMessageEvent, CountryConfiguration.get(CountryConfiguration.Field.REPORTING_CHANNEL)!!.stringValue)
        }

    }

    fun trackMessageOpening(timeStamp:String?) {

        // A null timeStamp is replaced with an empty string, so the factory always receives a
        // non-null value.
        val openingMessage = TrackingMessageEvent.createMessageOpeningTrackingEvent(timeStamp?:"").toJson()
        log("[trackMessageOpening] $openingMessage")

        if(Extensions.getBoolean(R.bool.pubnub_statistic_tracking_enabled)) {
            MessageServiceProvider.publish(openingMessage, CountryConfiguration.get(CountryConfiguration.Field.REPORTING_CHANNEL)!!.stringValue)
        }

    }

    // Reports nothing
    fun trackBottleEol(dispenser: Dispenser) {

    }

    // Reports nothing
    fun trackBottleEolReset(dispenser: Dispenser?) {

    }

    /**
     * Unlike the other methods, the log shows the raw email argument rather than the event JSON.
     */
    fun trackDeleteUserData(email: String) {

        val deleteUserDataEvent = TrackingMessageEvent.createDeleteUserDataTrackingEvent(email).toJson()
        log("[trackDeleteUserData] email: $email")

        if(Extensions.getBoolean(R.bool.pubnub_statistic_tracking_enabled)) {
            MessageServiceProvider.publish(deleteUserDataEvent, CountryConfiguration.get(CountryConfiguration.Field.REPORTING_CHANNEL)!!.stringValue)
        }
    }

    /**
     * cause defaults to null and is passed to the factory unchanged; the log line shows only the
     * rating.
     */
    fun trackAppRating(rating: String, cause: String? = null) {

        val appRatingEvent = TrackingMessageEvent.createAppRatingTrackingEvent(rating, cause).toJson()
        log("[trackAppRating] rating: $rating")

        // This getBoolean is the function imported from Extensions, the same check the earlier
        // methods call with the Extensions prefix.
        if (getBoolean(R.bool.pubnub_statistic_tracking_enabled)) {
            MessageServiceProvider.publish(appRatingEvent, CountryConfiguration.get(CountryConfiguration.Field.REPORTING_CHANNEL)!!.stringValue)
        }
    }

    fun trackGoogleHomeDisclaimer(optIn: Boolean) {
        val googleHomeDisclaimerEvent = TrackingMessageEvent.createGoogleHomeDisclaimerTrackingEvent(optIn).toJson()
        log("[trackGoogleHomeDisclaimer] optIn: $optIn")

        if (getBoolean(R.bool.pubnub_statistic_tracking_enabled)) {
            MessageServiceProvider.publish(googleHomeDisclaimerEvent, CountryConfiguration.get(CountryConfiguration.Field.REPORTING_CHANNEL)!!.stringValue)
        }
    }

    /**
     * The log line uses the dispenser's toString output, while the published event uses whatever
     * the factory takes from the dispenser.
     */
    fun trackEolReply(dispenser: Dispenser, reply: String) {
        val eolReplyEvent = TrackingMessageEvent.createEolReplyTrackingEvent(dispenser, reply).toJson()
        log("[trackEolReply] dispenser: $dispenser, reply: $reply")

        if (getBoolean(R.bool.pubnub_statistic_tracking_enabled)) {
            MessageServiceProvider.publish(eolReplyEvent, CountryConfiguration.get(CountryConfiguration.Field.REPORTING_CHANNEL)!!.stringValue)
        }
    }
}
