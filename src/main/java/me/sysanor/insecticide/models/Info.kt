/*
 * Holds the state a dispenser reports in an "info" JSON message and turns it into the values the
 * app uses. The companion's parseInfoMessage reads the JSON and picks the firmware generation from
 * the "fvers" or "vers" key through Dispenser.getFirmwareVersion. It then fills the fields shared
 * by both generations, followed by those keyed differently per generation, and returns null on any
 * failure. Raw wire strings are kept in the mutable fields, while getters such as startTime,
 * duration, fillStatus and the Base64 helpers derive values from them on every read. @Parcel lets
 * the Parceler wrapper copy an instance field by field.
 */
package me.sysanor.insecticide.models

import android.text.TextUtils
import com.common.android.utils.extensions.StringExtensions
import com.common.android.utils.misc.GsonProvider
import com.google.gson.reflect.TypeToken
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.firmwareConfig.FWVersion
import me.sysanor.insecticide.misc.Extensions.getStringFromJsonOrNull
import me.sysanor.insecticide.misc.KViewExtensions
import org.json.JSONException
import org.json.JSONObject
import org.parceler.Parcel

@Parcel
class Info {

    /**
     * Set only in the NEW branch, from "vers"; in the OLD branch that same key fills
     * firmwareVersion instead.
     */
    var messageVersion: String? = null
    /**
     * Read at call time by the startTime getter, so changing it later changes what startTime
     * returns.
     */
    var firmwareVersion: String? = null
    var protocolVersion: String? = null
    var deviceName: String? = null
    var groupName: String? = null
    var deviceChannelName: String? = null
    /**
     * After parseInfoMessage this and realHeaterStatus hold the same value, since both branches
     * read them from the one "htr" key.
     */
    var requestedHeaterStatus: String? = null
    var realHeaterStatus: String? = null
    var mode: String? = null
    // New firmware expects the start time without colons
    var startTime: String? = null
        get() {
            val tempStartTime = field
            return if (tempStartTime != null)  {
                // A missing firmwareVersion counts as NEW. On NEW firmware a stored "08:30" is
                // returned as "0830", and a null start time reads as "".
                if (Dispenser.getFirmwareVersion(firmwareVersion) == FWVersion.NEW) tempStartTime.replace(":","") else tempStartTime
            } else ""
        }
    /**
     * Null or empty reads as "0", so hasActiveSchedule, durationFormatted, equals and hashCode see
     * "0" rather than null; the backing field keeps the raw value.
     */
    var duration: String? = null
        get() = if (TextUtils.isEmpty(field)) "0" else field
    /**
     * Parsed from the same "set" key as set, but in both firmware branches, whereas set is filled
     * only for NEW.
     */
    @Deprecated("") var scheduleType: String? = null
    var scheduleTimestamp: String? = null
    /**
     * Comes from "prgms" on NEW firmware and "sched" on OLD, and is an empty list when the key is
     * absent.
     */
    var schedule: MutableList<Schedule> = ArrayList()
    /**
     * Filled only for NEW firmware, and left out of equals, hashCode and toString.
     */
    var htune: List<HeaterTune> = ArrayList()
    var eol: String? = null
    var ctry: String? = null
    var rssi: String? = null
    var nightShiftMode: String? = null
    var eolPushNotificationLevel: String? = null
    /**
     * seid and set are also outside equals, hashCode and toString, so two Info objects differing
     * only in them compare equal.
     */
    var seid: String? = null
    var ans: String? = null
    var set: String? = null

    /**
     * Parses eol as a float; a null, empty or unparseable eol gives 0, the last after printing the
     * stack trace.
     */
    val fillStatus: Float
        get() = if (TextUtils.isEmpty(eol)) 0f else {
            try { eol!!.toFloat() } catch (e: NumberFormatException) {
                e.printStackTrace()
                0f
            }
        }

    /**
     * Divides by 100, so an eol of "75" gives 0.75.
     */
    val fillStatusInPercent: Float
        get() = fillStatus / 100f

    val groupNameBase64Decoded: String get() = StringExtensions.decodeBase64(groupName)
    /**
     * Splits whole minutes into hours: "90" gives hr 1 and shows "1h", "45" shows "45m", and a
     * null or empty duration reads as "0" and shows "0m". A non-integer value makes toInt throw
     * NumberFormatException.
     */
    val durationFormatted: String get() {
        val dur = duration!!.toInt()
        val hr = dur / 60
        val min = dur % 60
        return if (hr > 0) "${hr}h" else "${min}m"
    }
    val deviceNameBase64Decoded: String get() = StringExtensions.decodeBase64(deviceName)

    /**
     * startTime never returns null and duration reads empty as "0", so this is true only when a
     * start time is stored and the duration string is not "0".
     */
    fun hasActiveSchedule() = !TextUtils.isEmpty(startTime) && duration != "0"

    /**
     * Stores the encoded form, which deviceNameBase64Decoded reads back, and returns this so calls
     * can be chained.
     */
    fun setDeviceNameBase64Encoded(deviceName: String) : Info {
        this.deviceName = StringExtensions.encodeBase64(deviceName)
        return this
    }

    fun setGroupNameBase64Encoded(groupName: String) : Info {
        this.groupName = StringExtensions.encodeBase64(groupName)
        return this
    }

    /**
     * True when eol is missing, empty, unparseable, zero or negative, since each of these gives a
     * fillStatus of 0 or less.
     */
    fun bottleIsEmpty(): Boolean {
        return fillStatusInPercent <= 0.0
    }

    /**
     * Compares through the startTime and duration getters, so a null and an empty startTime are
     * equal, as are a null, an empty or a "0" duration.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as Info
        return messageVersion == other.messageVersion &&
                firmwareVersion == other.firmwareVersion &&
                protocolVersion == other.protocolVersion &&
                deviceName == other.deviceName &&
                groupName == other.groupName &&
                deviceChannelName == other.deviceChannelName &&
                requestedHeaterStatus == other.requestedHeaterStatus &&
                realHeaterStatus == other.realHeaterStatus &&
                mode == other.mode &&
                startTime == other.startTime &&
                duration == other.duration &&
                scheduleType == other.scheduleType &&
                scheduleTimestamp == other.scheduleTimestamp &&
                schedule == other.schedule &&
                eol == other.eol &&
                ctry == other.ctry &&
                rssi == other.rssi &&
                nightShiftMode == other.nightShiftMode &&
                eolPushNotificationLevel == other.eolPushNotificationLevel &&
                ans == other.ans
    }

    /**
     * Combines the same fields as equals, through the same getters, so objects that compare equal
     * also hash alike.
     */
    override fun hashCode(): Int {
        var result = messageVersion?.hashCode() ?: 0
        result = 31 * result + (firmwareVersion?.hashCode() ?: 0)
        result = 31 * result + (protocolVersion?.hashCode() ?: 0)
        result = 31 * result + (deviceName?.hashCode() ?: 0)
        result = 31 * result + (groupName?.hashCode() ?: 0)
        result = 31 * result + (deviceChannelName?.hashCode() ?: 0)
        result = 31 * result + (requestedHeaterStatus?.hashCode()?: 0)
        result = 31 * result + (realHeaterStatus?.hashCode() ?: 0)
        result = 31 * result + (mode?.hashCode() ?: 0)
        result = 31 * result + (startTime?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + (scheduleType?.hashCode() ?: 0)
        result = 31 * result + (scheduleTimestamp?.hashCode() ?: 0)
        result = 31 * result + (schedule?.hashCode() ?: 0)
        result = 31 * result + (eol?.hashCode() ?: 0)
        result = 31 * result + (ctry?.hashCode() ?: 0)
        result = 31 * result + (rssi?.hashCode() ?: 0)
        result = 31 * result + (nightShiftMode?.hashCode() ?: 0)
        result = 31 * result + (eolPushNotificationLevel?.hashCode() ?: 0)
        result = 31 * result + (ans?.hashCode() ?: 0)
        return result
    }

    /**
     * startTime and duration appear here as their getters return them, not as stored.
     */
    override fun toString(): String {
        return "Info{" +
                "messageVersion='" + messageVersion + '\''.toString() +
                ", firmwareVersion='" + firmwareVersion + '\''.toString() +
                ", protocolVersion='" + protocolVersion + '\''.toString() +
                ", deviceName='" + deviceName + '\''.toString() +
                ", groupName='" + groupName + '\''.toString() +
                ", deviceChannelName='" + deviceChannelName + '\''.toString() +
                ", requestedHeaterStatus='" + requestedHeaterStatus + '\''.toString() +
                ", realHeaterStatus='" + realHeaterStatus + '\''.toString() +
                ", mode='" + mode + '\''.toString() +
                ", startTime='" + startTime + '\''.toString() +
                ", duration='" + duration + '\''.toString() +
                ", scheduleType='" + scheduleType + '\''.toString() +
                ", scheduleTimestamp='" + scheduleTimestamp + '\''.toString() +
                ", schedule=" + schedule +
                ", eol='" + eol + '\''.toString() +
                ", ctry='" + ctry + '\''.toString() +
                ", rssi='" + rssi + '\''.toString() +
                ", nightShiftMode='" + nightShiftMode + '\''.toString() +
                ", eolPushNotificationLevel='" + eolPushNotificationLevel + '\''.toString() +
                ", ans='" + ans + '\''.toString() +
                '}'.toString()
    }

    companion object {
        val DEFAULT_PROTOCOL_VERSION = "2"
        private val TAG = Info::class.java.simpleName


        /**
         * Expects a wrapper object whose "info" member holds the fields; malformed JSON or a
         * missing "info" member gives null.
         */
        fun parseInfoMessage(infoJson: String): Info? {
            try {
                return parseInfoMessage(JSONObject(infoJson).getJSONObject("info"))
            } catch (e: JSONException) {
                e.printStackTrace()
                return null
            }

        }

        /**
         * Any exception, including getString finding neither "fvers" nor "vers", a non-array
         * "prgms", "sched" or "htune", or a Gson failure, is caught below and gives null.
         */
        fun parseInfoMessage(infoJson: JSONObject): Info? {
            KViewExtensions.log(this, "[parseInfoMessage] infoJson:" + infoJson)
            try {
                // When "fvers" is present, "vers" is the message version; without it, "vers" is
                // taken as the firmware version, matching the OLD branch below.
                val firmwareVersion = infoJson.getString(if (infoJson.has("fvers")) "fvers" else "vers")
                KViewExtensions.log(this, "[parseInfoMessage] firmwareVersion=" + firmwareVersion)
                val fwVersion = Dispenser.getFirmwareVersion(firmwareVersion)
                KViewExtensions.log(this, "[handleMessage] fwVersion=" + fwVersion)

                val i = Info()

                i.protocolVersion = infoJson.getStringFromJsonOrNull("cvers")
                i.deviceName = infoJson.getStringFromJsonOrNull("dn")
                i.groupName = infoJson.getStringFromJsonOrNull("gn")
                i.deviceChannelName = infoJson.getStringFromJsonOrNull("dcn")
                i.mode = infoJson.getStringFromJsonOrNull( "mde")
                i.eol = infoJson.getStringFromJsonOrNull("eol")
                i.scheduleType = infoJson.getStringFromJsonOrNull("set")
                // Stored raw, with its colons. The getter strips them based on firmwareVersion,
                // which is read only when the getter runs, so assigning firmwareVersion afterwards
                // still takes effect.
                i.startTime = infoJson.getStringFromJsonOrNull("sts")
                i.duration = infoJson.getStringFromJsonOrNull( "dur")
                i.scheduleTimestamp = infoJson.getStringFromJsonOrNull("sscts")

                // Only the fields whose keys differ between generations are set here; for any
                // other FWVersion value they keep their defaults.
                when (fwVersion) {
                    FWVersion.NEW -> {
                        i.messageVersion = infoJson.getStringFromJsonOrNull("vers")
                        i.firmwareVersion = infoJson.getStringFromJsonOrNull("fvers")
                        i.ctry = infoJson.getStringFromJsonOrNull("ctry")
                        i.rssi = infoJson.getStringFromJsonOrNull("rssi")
                        i.nightShiftMode = infoJson.getStringFromJsonOrNull("ns")
                        i.eolPushNotificationLevel = infoJson.getStringFromJsonOrNull("eolptl")

                        i.requestedHeaterStatus = infoJson.getStringFromJsonOrNull("htr")
                        i.realHeaterStatus = infoJson.getStringFromJsonOrNull("htr")
                        i.ans = infoJson.getStringFromJsonOrNull("ans")
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds Schedule objects rather than maps.
                        i.schedule = if (infoJson.has("prgms")) GsonProvider.getGson().fromJson(infoJson.getJSONArray("prgms").toString(), object : TypeToken<List<Schedule>>() {

                        }.type) else ArrayList()
                        i.htune = if (infoJson.has("htune")) GsonProvider.getGson().fromJson(infoJson.getJSONArray("htune").toString(), object : TypeToken<List<HeaterTune>>() {

                        }.type) else ArrayList()
                        // Same key as scheduleType above.
                        i.set = infoJson.getStringFromJsonOrNull("set")
                        i.seid = infoJson.getStringFromJsonOrNull("seid")
                    }
                    FWVersion.OLD -> {
                        i.firmwareVersion = infoJson.getStringFromJsonOrNull( "vers")
                        i.requestedHeaterStatus = infoJson.getStringFromJsonOrNull("htr")
                        i.realHeaterStatus = infoJson.getStringFromJsonOrNull("htr")
                        i.schedule = if (infoJson.has("sched")) GsonProvider.getGson().fromJson(infoJson.getJSONArray("sched").toString(), object : TypeToken<List<Schedule>>() {

                        }.type) else ArrayList()
                    }
                }

                return i
            } catch (e: Exception) {
                e.printStackTrace();
                return null
            }

        }
    }
}
