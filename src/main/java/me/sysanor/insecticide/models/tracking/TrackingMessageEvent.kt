/*
 * Builds tracking messages: a TrackingMessageEvent carries a version string, a timestamp and
 * fourteen optional event payloads, each mapped to a short JSON key through Gson's
 * @SerializedName. Each companion factory creates a fresh message, sets its version to "3" and
 * gathers identifiers and settings from LocalUser, getCountry, userAgentAsString and the supplied
 * Dispenser or arguments. It then fills exactly one payload field and leaves the rest null.
 * Parceler's BEAN mode copies the class through its mutable properties and a no-argument
 * construction, which the all-var, all-defaulted constructor provides.
 */
package me.sysanor.insecticide.models.tracking

import com.common.android.utils.extensions.ResourceExtensions
import com.google.gson.annotations.SerializedName
import com.solnelix.homemat.R

import java.util.Date

import kotlin.jvm.JvmStatic

import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.firmwareConfig.FWVersion
import me.sysanor.insecticide.misc.Extensions.getCountry
import me.sysanor.insecticide.misc.Extensions.userAgentAsString
import me.sysanor.insecticide.misc.TimestampConvert.dateToIso8601
import me.sysanor.insecticide.misc.encodeBase64
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.legalDocs.LegalDocsType
import me.sysanor.insecticide.models.tracking.events.AddDispenserTrackingEvent
import me.sysanor.insecticide.models.tracking.events.AppRatingTrackingEvent
import me.sysanor.insecticide.models.tracking.events.AppStartTrackingEvent
import me.sysanor.insecticide.models.tracking.events.BottleEolResetTrackingEvent
import me.sysanor.insecticide.models.tracking.events.BottleEolTrackingEvent
import me.sysanor.insecticide.models.tracking.events.Del
import me.sysanor.insecticide.models.tracking.events.DeleteUserDataTrackingEvent
import me.sysanor.insecticide.models.tracking.events.DeviceStartTrackingEvent
import me.sysanor.insecticide.models.tracking.events.EolReplyTrackingEvent
import me.sysanor.insecticide.models.tracking.events.GoogleHomeDisclaimerTrackingEvent
import me.sysanor.insecticide.models.tracking.events.MessageOpeningTrackingEvent
import me.sysanor.insecticide.models.tracking.events.NewUserTrackingEvent
import me.sysanor.insecticide.models.tracking.events.ProgramsTrackingEvent
import me.sysanor.insecticide.models.tracking.events.SchedulesTrackingEvent
import me.sysanor.insecticide.models.tracking.events.ShopTrackingEvent
import me.sysanor.insecticide.models.tracking.events.TrackedProgram
import me.sysanor.insecticide.models.tracking.events.TrackedSchedule
import me.sysanor.insecticide.storage.LocalUser

import org.parceler.Parcel

/**
 * Defaults are evaluated on every construction: version is read from a string resource and time
 * from a new Date, so even a bare message is already stamped with the moment it was built; every
 * factory below then replaces the version with "3".
 */
@Parcel(Parcel.Serialization.BEAN)
class TrackingMessageEvent (

    @SerializedName("vers")
    var version: String? = ResourceExtensions.getString(R.string.tracking_version),
    @SerializedName("ts")
    var time: String? = (Date().dateToIso8601()),

    @SerializedName("insUpdUsr")
    var newUser: NewUserTrackingEvent? = null,

    @SerializedName("insUpdDev")
    var addDispenser: AddDispenserTrackingEvent? = null,

    @SerializedName("appStrt")
    var appStart: AppStartTrackingEvent? = null,

    @SerializedName("insUpdSch")
    var schedules: SchedulesTrackingEvent? = null,

    @SerializedName("insUpdPrgrm")
    var programs: ProgramsTrackingEvent? = null,

    @SerializedName("messageopn")
    var messageOpening: MessageOpeningTrackingEvent? = null,

    @SerializedName("shop")
    var shop: ShopTrackingEvent? = null,

    @SerializedName("devStrt")
    var devStrt: DeviceStartTrackingEvent? = null,

    @SerializedName("eolHit")
    var eolHit: BottleEolTrackingEvent? = null,

    @SerializedName("eolRst")
    var eolRst: BottleEolResetTrackingEvent? = null,

    @SerializedName("delUsrDt")
    var delUsrDt: DeleteUserDataTrackingEvent? = null,

    @SerializedName("appRat")
    var appRat: AppRatingTrackingEvent? = null,

    @SerializedName("ggloptin")
    var ggloptin: GoogleHomeDisclaimerTrackingEvent? = null,

    @SerializedName("EOLREPL")
    var eolReply: EolReplyTrackingEvent? = null

) {

    /**
     * Every factory returns a new, unshared message and reads LocalUser at call time, so the
     * payload reflects stored settings at the moment of the call, not when it is later sent.
     */
    companion object {

        @JvmStatic
        @JvmOverloads
        fun createNewUserTrackEvent(userAgent: String = userAgentAsString()) : TrackingMessageEvent {

            // Used for tosv or ppvr whenever LocalUser holds no version for the matching legal
            // document type.
            val defaultImprintVersion = "*Server is unavailable *"

            val trackingMessageEvent = TrackingMessageEvent()
            trackingMessageEvent.version = "3"

            val ownerChannel = LocalUser.ownerChannel()
            val email = LocalUser.loadEmail().encodeBase64()
            val pubNubClientUuid = LocalUser.pubNubClientUuid()
            val useragentbase64 = userAgent.encodeBase64()
            // The email-terms agreement becomes the string flag "1" or "0", sent as mp.
            val emailsaggreed = if (LocalUser.aggreedToEmailTermUsage()) "1" else "0"
            val country = getCountry()
            // City is sent only with that agreement and only when the stored value differs from
            // the marker "notset". For example, agreed with "notset" stored gives null, and not
            // agreed gives null whatever is stored.
            val city = if (LocalUser.aggreedToEmailTermUsage()) {
                val cityVal = LocalUser.city()
                if (cityVal != "notset"){
                    cityVal
                } else {
                    null
                }
            } else {
                null
            }
            // Push support is read at call time and mapped to "1" or "0"; the same mapping appears
            // as pn in the app-start payload.
            val pushnotificationsoptin = if (TrackingMessageEventHelper.isPushNotificationsCurrentlySupported()) "1" else "0"
            val appversion = LocalUser.appVersion()
            val forecastenabled = if (LocalUser.forecastEnabled()) "1" else "0"

            val imprintVersions = LocalUser.legalDocVersion()
            // A missing entry for TERMS_OF_USE or PRIVACY_POLICY yields defaultImprintVersion, so
            // tosv and ppvr are never null.
            val imprintVersion = imprintVersions[LegalDocsType.TERMS_OF_USE] ?: defaultImprintVersion
            val dataPrivacyVersion = imprintVersions[LegalDocsType.PRIVACY_POLICY] ?: defaultImprintVersion

            trackingMessageEvent.newUser = NewUserTrackingEvent(
                    email = email,
                    ocn = ownerChannel,
                    aid = pubNubClientUuid,
                    cid = country,
                    ua = useragentbase64,
                    city = city,
                    mp = emailsaggreed,
                    pn = pushnotificationsoptin,
                    appv = appversion,
                    msfr = forecastenabled,
                    tosv = imprintVersion,
                    ppvr = dataPrivacyVersion
            )

            return trackingMessageEvent
        }

        @JvmStatic
        fun createAddDispenserTrackingEvent(dispenser: Dispenser, dispenserWifiName: String) : TrackingMessageEvent {

            // dmh keeps at most the last six characters of the Wi-Fi name. "Dispenser_4F2A9C" (16
            // characters) gives subSequence(10, 16) = "4F2A9C", "ABCDE" (5) is kept whole, and an
            // empty name stays empty.
            val dispenserWifiNameId = if (dispenserWifiName.isEmpty()){
                ""
            } else {
                if (dispenserWifiName.length < 6){
                    dispenserWifiName
                } else {
                    dispenserWifiName.subSequence(dispenserWifiName.length - 6, dispenserWifiName.length) as String
                }
            }

            // Logs the full name next to the shortened id so the trimming can be checked.
            this.log("[createAddDispenserTrackingEvent] dispenserWifiName: ${dispenserWifiName}, dispenserWifiNameId: ${dispenserWifiNameId}")

            val trackingMessageEvent = TrackingMessageEvent()
            trackingMessageEvent.version = "3"

            // Unlike most factories, dcn and ocn come from the dispenser object rather than
            // LocalUser, so they describe the device being added.
            val uuid = dispenser.uuid
            val pubNubClientUuid = LocalUser.pubNubClientUuid()
            val ownerChannel = dispenser.ownerChannel
            val dispenserSetName = dispenser.info.deviceName
            val groupName = dispenser.info.groupName
            val country = getCountry()
            val appVersion = LocalUser.appVersion()
            val useragentbase64 = userAgentAsString().encodeBase64()

            trackingMessageEvent.addDispenser = AddDispenserTrackingEvent(
                    dcn = uuid,
                    aid = pubNubClientUuid,
                    ocn = ownerChannel,
                    dn = dispenserSetName,
                    gn = groupName,
                    dmh = dispenserWifiNameId,
                    cid = country,
                    appv = appVersion,
                    ua = useragentbase64
            )

            return trackingMessageEvent
        }

        @JvmStatic
        fun createAppStartTrackingEvent() : TrackingMessageEvent {

            val trackingMessageEvent = TrackingMessageEvent()
            trackingMessageEvent.version = "3"

            val pubNubClientUuid = LocalUser.pubNubClientUuid()
            val ownerChannel = LocalUser.ownerChannel()
            val useragentbase64 = userAgentAsString().encodeBase64()
            val country = getCountry()
            val notificationstate = if (TrackingMessageEventHelper.isPushNotificationsCurrentlySupported()) "1" else "0"
            val appversion = LocalUser.appVersion()

            trackingMessageEvent.appStart = AppStartTrackingEvent(
                    aid = pubNubClientUuid,
                    ocn = ownerChannel,
                    cid = country,
                    appv = appversion,
                    pn = notificationstate,
                    ua = useragentbase64
            )

            return trackingMessageEvent
        }

        @JvmStatic
        fun createSchedulesTrackingEvent(dispenser: Dispenser) : TrackingMessageEvent {
            val trackingMessageEvent = TrackingMessageEvent()
            trackingMessageEvent.version = "3"

            // Firmware decides the payload: FWVersion.OLD fills schedules with TrackedSchedule
            // entries, any other version fills programs with TrackedProgram entries, and only one
            // of the two fields is ever set.
            if (dispenser.firmwareVersion == FWVersion.OLD) {

                val pubNubClientUuid = LocalUser.pubNubClientUuid()
                val ownerChannel = LocalUser.ownerChannel()
                val uuid = dispenser.uuid
                // Only entries whose en equals "1" are kept; if none are enabled, the payload
                // still goes out with an empty list.
                val schedules = dispenser.info.schedule.filter {
                    it.en == "1"
                }.map {
                    TrackedSchedule.fromSchedule(it)
                }

                trackingMessageEvent.schedules = SchedulesTrackingEvent(
                        aid = pubNubClientUuid,
                        ocn = ownerChannel,
                        dcn = uuid,
                        sched = schedules.toMutableList()
                )

            } else {

                val pubNubClientUuid = LocalUser.pubNubClientUuid()
                val ownerChannel = LocalUser.ownerChannel()
                val uuid = dispenser.uuid
                // Same "1" filter as the old-firmware branch, but each kept entry is converted
                // through TrackedProgram instead.
                val programs = dispenser.info.schedule.filter {
                    it.en == "1"
                }.map {
                    TrackedProgram.fromSchedule(it)
                }

                trackingMessageEvent.programs = ProgramsTrackingEvent(
                        aid = pubNubClientUuid,
                        ocn = ownerChannel,
                        dcn = uuid,
                        Prgrm = programs.toMutableList()
                )
            }

            return trackingMessageEvent
        }

        /**
         * lt and url are copied unchanged; aid and ocn are read from LocalUser at call time.
         */
        @JvmStatic
        fun createShopTrackingEvent(lt: String, url: String) : TrackingMessageEvent {
            val trackingMessageEvent = TrackingMessageEvent()
            trackingMessageEvent.version = "3"
            trackingMessageEvent.shop = ShopTrackingEvent(
                    aid = LocalUser.pubNubClientUuid(),
                    ocn = LocalUser.ownerChannel(),
                    lt = lt,
                    url = url
            )
            return trackingMessageEvent

        }

        /**
         * The caller's timeStamp is sent under mid; the message's own ts field still holds its
         * construction time.
         */
        @JvmStatic
        fun createMessageOpeningTrackingEvent(timeStamp: String): TrackingMessageEvent {
            val trackingMessageEvent = TrackingMessageEvent()
            trackingMessageEvent.version = "3"
            trackingMessageEvent.messageOpening = MessageOpeningTrackingEvent(
                    aid = LocalUser.pubNubClientUuid(),
                    ocn = LocalUser.ownerChannel(),
                    mid = timeStamp
            )
            return trackingMessageEvent
        }

        /**
         * Shares its shape with createBottleEolResetTrackingEvent below; only the payload field
         * differs (eolHit versus eolRst), which is what tells the two apart in the JSON.
         */
        @JvmStatic
        fun createBottleEolTrackingEvent(dispenser: Dispenser): TrackingMessageEvent {
            val trackingMessageEvent = TrackingMessageEvent()
            trackingMessageEvent.version = "3"
            trackingMessageEvent.eolHit = BottleEolTrackingEvent(
                    dcn = dispenser.uuid,
                    ocn = LocalUser.ownerChannel(),
                    gn = dispenser.info.groupName,
                    dn = dispenser.info.deviceName
            )
            return trackingMessageEvent
        }

        /**
         * Same dcn, ocn, gn and dn values as the end-of-life event, placed under eolRst.
         */
        @JvmStatic
        fun createBottleEolResetTrackingEvent(dispenser: Dispenser): TrackingMessageEvent {
            val trackingMessageEvent = TrackingMessageEvent()
            trackingMessageEvent.version = "3"
            trackingMessageEvent.eolRst = BottleEolResetTrackingEvent(
                    dcn = dispenser.uuid,
                    ocn = LocalUser.ownerChannel(),
                    gn = dispenser.info.groupName,
                    dn = dispenser.info.deviceName
            )
            return trackingMessageEvent
        }

        /**
         * Fills delUsrDt from LocalUser identifiers and app version, with mp fixed to "0".
         */
        @JvmStatic
        fun createDeleteUserDataTrackingEvent(email: String): TrackingMessageEvent {

            val trackingMessageEvent = TrackingMessageEvent()
            trackingMessageEvent.version = "3"
            trackingMessageEvent.delUsrDt = DeleteUserDataTrackingEvent(
                    aid = LocalUser.pubNubClientUuid(),
                    mp = "0",
                    ocn = LocalUser.ownerChannel(),
                    appv = LocalUser.appVersion(),
                    del = Del("","")
            )
            return trackingMessageEvent
        }

        /**
         * A null cause stays null through the safe call, while a given cause goes through
         * encodeBase64; rating is copied as given into apprt.
         */
        @JvmStatic
        fun createAppRatingTrackingEvent(rating: String, cause: String?): TrackingMessageEvent {

            val trackingMessageEvent = TrackingMessageEvent()
            trackingMessageEvent.version = "3"

            val pubNubClientUuid = LocalUser.pubNubClientUuid()
            val useragentbase64 = userAgentAsString().encodeBase64()
            val appversion = LocalUser.appVersion()
            val causeval = cause?.encodeBase64()

            trackingMessageEvent.appRat = AppRatingTrackingEvent(
                    aid = pubNubClientUuid,
                    ua = useragentbase64,
                    appv = appversion,
                    apprt = rating,
                    caus = causeval
            )

            return trackingMessageEvent
        }

        /**
         * The opt-in Boolean becomes "1" or "0" in gglag, next to aid, the encoded user agent and
         * the app version.
         */
        @JvmStatic
        fun createGoogleHomeDisclaimerTrackingEvent(optIn: Boolean): TrackingMessageEvent {

            val trackingMessageEvent = TrackingMessageEvent()
            trackingMessageEvent.version = "3"

            val pubNubClientUuid = LocalUser.pubNubClientUuid()
            val useragentbase64 = userAgentAsString().encodeBase64()
            val appversion = LocalUser.appVersion()
            val gghomevision = if (optIn) "1" else "0"

            trackingMessageEvent.ggloptin = GoogleHomeDisclaimerTrackingEvent(
                    aid = pubNubClientUuid,
                    ua = useragentbase64,
                    appv = appversion,
                    gglag = gghomevision
            )

            return trackingMessageEvent
        }

        /**
         * Identifies the dispenser by uuid, group and device name, while ocn comes from LocalUser;
         * the reply text is copied unchanged into repl.
         */
        @JvmStatic
        fun createEolReplyTrackingEvent(dispenser: Dispenser, reply: String): TrackingMessageEvent {

            val trackingMessageEvent = TrackingMessageEvent()
            trackingMessageEvent.version = "3"

            trackingMessageEvent.eolReply = EolReplyTrackingEvent(
                    ocn = LocalUser.ownerChannel(),
                    dcn = dispenser.uuid,
                    gn = dispenser.info.groupName,
                    dn = dispenser.info.deviceName,
                    repl = reply
            )

            return trackingMessageEvent
        }
    }

}
