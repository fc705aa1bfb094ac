/*
 * Models one dispenser as an owner channel, a uuid and the last known `Info`, and derives display
 * state from that `Info`: LED image, wifi icon, bottle icon and boost flag, all based on heater
 * status, mode and firmware version. Commands go out as `DispenserCmd` objects published on a
 * channel built from `ownerChannel` and `uuid`. In demo mode, mode and night-shift changes are
 * written into `info` and pushed through `DispenserRx` instead of being sent. Every schedule
 * publish goes through one private helper, which clears `ignoreUpdate`, publishes unless in demo
 * mode, optionally tracks, and may re-send the AUTO mode after a delay. The companion object
 * builds setup commands from country configuration and `LocalUser` data, groups dispensers,
 * converts UTC timestamps and derives a 16-byte key from an SSID.
 */
package me.sysanor.insecticide.dispenser

import android.text.TextUtils
import android.util.Base64
import com.common.android.utils.extensions.ResourceExtensions
import com.common.android.utils.extensions.SnackbarExtensions
import com.common.android.utils.extensions.StringExtensions
import com.solnelix.homemat.R
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.dispenser.commands.DispenserCmd
import me.sysanor.insecticide.dispenser.commands.Eod10Cmd
import me.sysanor.insecticide.dispenser.commands.ForceFirmwareUpdateCmd
import me.sysanor.insecticide.dispenser.commands.HeaterTuneCmd
import me.sysanor.insecticide.dispenser.commands.InfoCmd
import me.sysanor.insecticide.dispenser.commands.ModeCmd
import me.sysanor.insecticide.dispenser.commands.SetupCmd
import me.sysanor.insecticide.dispenser.commands.SmartScheduleCmd
import me.sysanor.insecticide.dispenser.commands.UserScheduleCmd
import me.sysanor.insecticide.firmwareConfig.FWVersion
import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.KViewExtensions
import me.sysanor.insecticide.models.HeaterTune
import me.sysanor.insecticide.models.Info
import me.sysanor.insecticide.models.Mode
import me.sysanor.insecticide.models.Schedule
import me.sysanor.insecticide.models.ScheduleExtentions
import me.sysanor.insecticide.models.Schedules
import me.sysanor.insecticide.models.Setup
import me.sysanor.insecticide.models.Wifi
import me.sysanor.insecticide.models.firmware.Firmware
import me.sysanor.insecticide.models.tracking.TrackingMessageEventHelper
import me.sysanor.insecticide.nightShift.NightShift
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.services.MessageServiceProvider
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.tracking.PubNubDispenserReporting
import me.sysanor.insecticide.ui.v2.messagingHistory.NightShiftSettingsFragment
import org.parceler.Parcel
import rx.Observable

@Parcel
class Dispenser  {
    /**
     * Used as the first segment of the per-dispenser channel "<ownerChannel>.<uuid>.in" and as the
     * prefix of the owner channel "<ownerChannel>.own".
     */
    var ownerChannel: String? = null
    /**
     * Sole basis of `equals` and `hashCode`, the middle segment of the publish channel, and the
     * key for the `LocalUser` lookups of first user schedule and deleted dispensers.
     */
    var uuid: String? = null
    /**
     * Last known dispenser state; every derived property below reads it, and the demo-mode
     * branches write into it directly.
     */
    var info = Info()
    /**
     * When true, `publishMode`, `disableNightShift` and `enableNightShift` change `info` locally
     * and call `DispenserRx.updateOrAddDelayed`, and `publishSchedules` skips the actual publish.
     */
    var isDemoMode: Boolean = false
    /**
     * Reset to false by `publishSchedules`; no member of this class reads it.
     */
    var ignoreUpdate: Boolean = false

    /**
     * True only when `realHeaterStatus` is non-null and maps to OFF. The firmware version comes
     * from the companion parser, which treats an empty firmware string as NEW.
     */
    val isDispenserOff: Boolean
        get() {
            KViewExtensions.log(this, "[isDispenserOff]")
            return info.realHeaterStatus != null && DispenserHeaterStatus.fromValue(info.realHeaterStatus!!, getFirmwareVersion(info.firmwareVersion)) == DispenserHeaterStatus.OFF
        }

    /**
     * Wraps the raw `info.groupName`, not the Base64-decoded form that `splitByGroups` uses.
     */
    val groupName: GroupName
        get() = GroupName(info.groupName)

    /**
     * Takes the second dash-separated piece of the firmware string, so "abc-1.2.3" yields "1.2.3"
     * for `FWVersion.fromVersion`. Only a null string falls back to NEW.
     */
    val firmwareVersion: FWVersion
        get() {
            KViewExtensions.log(this, "[getFirmwareVersion]")
            KViewExtensions.log(this, "[getFirmwareVersion] version: " + info.firmwareVersion)
            return info.firmwareVersion?.let {
                val split = it.split("-")
                val version = split[1]
                FWVersion.fromVersion(version)
            } ?: FWVersion.NEW
        }

    /**
     * With `fullVersionName` false this returns the same piece that `firmwareVersion` parses, for
     * example "1.2.3" from "abc-1.2.3". `isHeaterTuneSupported` relies on that default.
     */
    fun getFirmwareVersionName(fullVersionName: Boolean = false): String? {
        KViewExtensions.log(this, "[getFirmwareVersionName] fullVersionName: " + fullVersionName)
        KViewExtensions.log(this, "[getFirmwareVersion] version: " + info.firmwareVersion)
        return info.firmwareVersion?.let { if (fullVersionName) it else it.split("-")[1] }
    }

    /**
     * Returns 0, which is not a drawable, when `rssi` is null or empty. Otherwise the parsed
     * integer picks low below 31, medium from 31 to 45, and full from 46 up; for example "40"
     * gives `icon_wifi_m`.
     */
    val rssiWifiIcon: Int
        get() {
            val rssiString = info.rssi
            return if (rssiString.isNullOrEmpty()) {
                0
            } else {
                val rssi = Integer.parseInt(rssiString)
                when {
                    rssi < 31 -> R.drawable.icon_wifi_low
                    rssi < 46 -> R.drawable.icon_wifi_m
                    else -> R.drawable.icon_wifi_full
                }
            }
        }

    /**
     * Starts from three green lights. Old firmware checks heater status first (LOW, HIGH, OFF) and
     * only then mode EOL or SETUP, otherwise transparent. Newer firmware treats AUTO separately,
     * and its other modes map HIGH to two green lights instead of three.
     */
    val dispenserLedImage: Int
        get() {
            var image = R.drawable.v2_led_3_green_lights
            KViewExtensions.log(this, "[getDispenserLedImage]")

            val heaterStatus = heaterStatus()
            val mode = mode()
            KViewExtensions.log(this, "[getDispenserLedImage] heaterStatus: $heaterStatus")
            KViewExtensions.log(this, "[getDispenserLedImage] mode: $mode")

            if (firmwareVersion == FWVersion.OLD) {
                if (heaterStatus == DispenserHeaterStatus.LOW) {
                    KViewExtensions.log(this, "[getDispenserLedImage] 1"); image = R.drawable.v2_led_1_green_light
                } else if (heaterStatus == DispenserHeaterStatus.HIGH) {
                    KViewExtensions.log(this, "[getDispenserLedImage] 2"); image = R.drawable.v2_led_3_green_lights
                } else if (heaterStatus == DispenserHeaterStatus.OFF) {
                    KViewExtensions.log(this, "[getDispenserLedImage] 3"); image = R.drawable.v2_led_1_red_light
                }else if (mode == DispenserMode.EOL) {
                    KViewExtensions.log(this, "[getDispenserLedImage] 4"); image =  R.drawable.v2_led_1_red_light
                }else if (mode == DispenserMode.SETUP) {
                    KViewExtensions.log(this, "[getDispenserLedImage] 5"); image = R.drawable.v2_led_1_red_light
                } else {
                    KViewExtensions.log(this, "[getDispenserLedImage] 6"); image = android.R.color.transparent
                }
            } else {
                when (mode) {
                    DispenserMode.AUTO -> {
                        KViewExtensions.log(this, "[getDispenserLedImage] 0");
                        LocalUser.hasSeenSmartFuntionnality()
                        KViewExtensions.log(this, "[getDispenserLedImage] set: ${info.set}, setobj: ${Schedule.ScheduleType.fromValue(info.set)}, seid: ${info.seid}");

                        // A missing `set` or `seid`, or a set resolving to SMART_SCHEDULE, shows
                        // three green lights; only a user schedule with both values present goes
                        // on to the heater status.
                        if (info.set == null || info.seid == null || Schedule.ScheduleType.fromValue(info.set) == Schedule.ScheduleType.SMART_SCHEDULE) {
                            image =  R.drawable.v2_led_3_green_lights
                        }else{
                            // The first user schedule only serves as a presence check. If none
                            // exists, three green lights are shown; if the heater status is not
                            // LOW, HIGH or OFF, the default three green lights stay.
                            val schedule = userSchedules().firstOrNull();
                            KViewExtensions.log(this, "[getDispenserLedImage] schedule: $schedule");

                            if (schedule != null) {
                                if (heaterStatus == DispenserHeaterStatus.LOW) {
                                    KViewExtensions.log(this, "[getDispenserLedImage] 1"); image = R.drawable.v2_led_1_green_light
                                } else if (heaterStatus == DispenserHeaterStatus.HIGH) {
                                    KViewExtensions.log(this, "[getDispenserLedImage] 2"); image =  R.drawable.v2_led_2_green_lights
                                } else if (heaterStatus == DispenserHeaterStatus.OFF) {
                                    KViewExtensions.log(this, "[getDispenserLedImage] 2"); image =  R.drawable.v2_led_1_red_light
                                }
                            }else{
                                image =  R.drawable.v2_led_3_green_lights
                            }
                        }
                    }
                    else -> when {
                        heaterStatus == DispenserHeaterStatus.LOW ->{
                            KViewExtensions.log(this, "[getDispenserLedImage] 1")
                            image = R.drawable.v2_led_1_green_light
                        }
                        heaterStatus == DispenserHeaterStatus.HIGH ->{
                            KViewExtensions.log(this, "[getDispenserLedImage] 2")
                            image = R.drawable.v2_led_2_green_lights
                        }
                        heaterStatus == DispenserHeaterStatus.OFF -> {
                            KViewExtensions.log(this, "[getDispenserLedImage] 3")
                            image = R.drawable.v2_led_1_red_light
                        }
                        mode == DispenserMode.EOL ->{
                            KViewExtensions.log(this, "[getDispenserLedImage] 4")
                            image =  R.drawable.v2_led_1_red_light
                        }
                        mode == DispenserMode.SETUP -> {
                            KViewExtensions.log(this, "[getDispenserLedImage] 5")
                            image =  R.drawable.v2_led_1_red_light
                        }
                        else -> {
                            KViewExtensions.log(this, "[getDispenserLedImage] 6"); image = android.R.color.transparent
                        }
                    }
                }
            }



            return image
        }

    /**
     * Smart wins when both kinds have an enabled entry. The result is null when no schedule is
     * enabled, including when `info.schedule` is empty.
     */
    fun currentlyEnabledScheduleType(): Schedule.ScheduleType? {
        val smartSchedules = smartSchedules()
        val userSchedules = userSchedules()

        KViewExtensions.log(this, "[currentlyEnabledScheduleType] smartSchedules size: ${smartSchedules.size}")
        KViewExtensions.log(this, "[currentlyEnabledScheduleType] userSchedules size: ${userSchedules.size}")

            val smartEnabled = smartSchedules.any { it.isEnabled }
            val userEnabled = userSchedules.any { it.isEnabled }
        KViewExtensions.log(this, "[currentlyEnabledScheduleType] smartEnabled: ${smartEnabled}")

            return when {
                smartEnabled -> Schedule.ScheduleType.SMART_SCHEDULE
                userEnabled -> Schedule.ScheduleType.USER_SCHEDULE
                else -> null
            }
    }

    /**
     * Delegates entirely to the flag on the parsed `FWVersion`.
     */
    fun nightShiftSupported(): Boolean {
        KViewExtensions.log(this, "[nightShiftSupported]")

        return this.firmwareVersion.nightShiftEnabled
    }

    /**
     * Parses `info.eol` as an integer and picks a bottle level; for example "60" gives
     * `group_bottle_75`. A null `eol`, or any value outside 0 to 75, keeps the 100 icon.
     */
    fun getGroupBottleIcon(): Int {
        var bottleIcon = R.drawable.group_bottle_100
        KViewExtensions.log(this, "[getGroupBottleIcon] eol: ${info.eol}")

        info.eol?.let {
            when (Integer.parseInt(it)) {
                0 -> bottleIcon = R.drawable.group_bottle_0
                in 0..25 -> bottleIcon = R.drawable.group_bottle_25
                in 26..50 -> bottleIcon = R.drawable.group_bottle_50
                in 51..75 -> bottleIcon = R.drawable.group_bottle_75
            }
        }

        return bottleIcon
    }

    /**
     * On old firmware a HIGH heater means boost. On newer firmware AUTO mode is never boost even
     * with the heater HIGH, and any other mode with HIGH is.
     */
    fun isBoost(): Boolean {
        KViewExtensions.log(this, "[isBoost]")
        val heaterStatus = heaterStatus()
        val mode = mode()

        KViewExtensions.log(this, "[isBoost] heaterStatus: $heaterStatus")
        KViewExtensions.log(this, "[isBoost] mode: $mode")

        if (firmwareVersion == FWVersion.OLD) {
            if (heaterStatus == DispenserHeaterStatus.HIGH) {
                return true
            }
        } else {
            if (mode == DispenserMode.AUTO) {
                return false;
            }
            if (heaterStatus == DispenserHeaterStatus.HIGH) {
                return true
            }
        }

        return false
    }

    /**
     * Sends to "<ownerChannel>.<uuid>.in"; for example owner "abc" and uuid "u1" give "abc.u1.in".
     * No demo-mode check is made here, so the callers that need one perform it before calling.
     */
    fun publish(cmd: DispenserCmd) {
        KViewExtensions.log(this, "[publish] cmd: $cmd")
        MessageServiceProvider.pubNubService().publish(cmd, "$ownerChannel.$uuid.in")
    }

    fun publishInfo() {
        publish(InfoCmd())
    }

    fun publisEol10() {
        publish(Eod10Cmd())
    }

    /**
     * Targets the shared owner channel rather than this dispenser's input channel, and logs
     * nothing.
     */
    fun publishToOwner(cmd: DispenserCmd) {
        MessageServiceProvider.pubNubService().publish(cmd, "$ownerChannel.own")

    }

    /**
     * Same as the two-argument form with tracking on.
     */
    fun publishSmartSchedule(schedule: Schedule) {
        publishSmartSchedule(schedule, true)
    }

    /**
     * Wraps the single schedule in a fresh `Schedules` and always passes `applySmartMode` true, so
     * a dispenser in AUTO has its mode re-sent after the delay.
     */
    fun publishSmartSchedule(schedule: Schedule, withTracking: Boolean) {
        KViewExtensions.log(this, "aaaaaa aaa [publishUserSchedules]")
        publishSchedules(SmartScheduleCmd(firmwareVersion, Schedules().addEntry(schedule)), withTracking, true)
    }

    /**
     * Sends every user schedule in one command. It then switches the dispenser to AUTO at once,
     * without delay, only when a smart schedule exists, `needSmartSchedule` holds for the first
     * one, user schedules exist, and `LocalUser` reports this uuid's first user schedule.
     */
    fun publishUserSchedules(withTracking: Boolean = true, tag: String) {

        KViewExtensions.log(this, "aaaaaa bbb [publishUserSchedules]  ss: ${tag}, size: ${userSchedules().size}, userSchedules: ${userSchedules()}")

        publishSchedules(UserScheduleCmd(firmwareVersion, userSchedules()), withTracking, true)

        val smartSchedules = smartSchedules()

        KViewExtensions.log(this, "[publishUserSchedules] smartSchedules size: ${smartSchedules.size}")

        // The `&&` chain short-circuits, so `LocalUser` is consulted only after the schedule
        // checks pass.
        val shouldEnableSmart = smartSchedules.isNotEmpty() && ScheduleExtentions.needSmartSchedule(smartSchedules.get(0)) && userSchedules().isNotEmpty() && LocalUser.isFirstUserSchedule(uuid)!!
        KViewExtensions.log(this, "[publishUserSchedules] shouldEnableSmart: ${shouldEnableSmart}")

        if (shouldEnableSmart) {
            publishSmartMode();
            // Recorded after publishing, so the `LocalUser` flag for this uuid changes only when
            // AUTO was actually requested.
            LocalUser.setHasFirstUserChedule(uuid)
        }
    }

    @JvmOverloads
    fun publishSmartSchedules(withTracking: Boolean = true, applySmartMode: Boolean = true) {

        KViewExtensions.log(this, "aaaaaa ccc [publishSmartSchedules] withTracking= ${withTracking}")
        val smartSchedules = smartSchedules()
        KViewExtensions.log(this, "[publishSmartSchedules] smartSchedules= ${smartSchedules}")
        val entries = Schedules().setEntries(smartSchedules)
        KViewExtensions.log(this, "[publishSmartSchedules] entries= ${entries}")
        KViewExtensions.log(this, "[publishSmartSchedules] info= ${info}")
         publishSchedules(SmartScheduleCmd(firmwareVersion, entries), withTracking, applySmartMode)
    }

    /**
     * Order matters: `ignoreUpdate` is cleared first, then the command goes out unless in demo
     * mode, then tracking runs even in demo mode, and last the AUTO mode may be scheduled for
     * re-sending.
     */
    private fun publishSchedules(cmd: DispenserCmd, withTracking: Boolean, applySmartMode: Boolean) {
        KViewExtensions.log(this, "aaaaaa [publishSchedules] withTracking: ${withTracking}")
        this.ignoreUpdate = false
        if (!isDemoMode) {
            publish(cmd)
        }
        if (withTracking) {
            PubNubDispenserReporting.trackSchedule(this)
        }

        if (applySmartMode) {
            reapplyPreviousModeDelayed()
        }
    }

    /**
     * Sends only the notification and language fields, a subset of what `createSetupCommand`
     * fills, and calls `finilize` after all fields are set, as that method does.
     */
    fun publishUpdatedSetup() {

        val messagingChannel = CountryConfiguration.get(CountryConfiguration.Field.MESSAGING_CHANNEL)
        val language = KViewExtensions.asString(R.string.app_language4)

        val setup = Setup()
        setup.ncc = LocalUser.notificationChannelCipher()
        setup.ncn = messagingChannel?.stringValue ?: "" // sub-channel push
        setup.pns = if (TrackingMessageEventHelper.isPushNotificationsCurrentlySupported()) "1" else "0"
        setup.nlng = language
        setup.finilize()

        publish(SetupCmd(setup))
    }

    /**
     * Acts only when `info.mode` equals AUTO's value. The timer lambda reads `info.mode` and
     * `realHeaterStatus` when it fires, not when it is scheduled. The default delay is a resource
     * integer, taken as milliseconds, and errors are only printed.
     */
    @JvmOverloads
    fun reapplyPreviousModeDelayed(delay: Long = ResourceExtensions.getResources().getInteger(R.integer.delay_for_reappling_smart_schedule).toLong()) {
        if (DispenserMode.AUTO.value == info.mode) {
            Observable.timer(delay, TimeUnit.MILLISECONDS).subscribe({
                KViewExtensions.log(this, "[publishMode] reapplyPreviousModeDelayed")
                publishMode(Mode(info.mode, info.realHeaterStatus))
            }, Throwable::printStackTrace)
        }
    }

    /**
     * Waits a fixed 500 ms and then requests AUTO through `publishMode`, so demo mode is still
     * honoured.
     */
    fun publishDelayedSmartMode() {
        Observable.timer(500L, TimeUnit.MILLISECONDS).subscribe({
            KViewExtensions.log(this, "[publishMode] publishDelayedSmartMode")
            val _mode = Mode()
            _mode.setAuto()
            publishMode(_mode)
        }, Throwable::printStackTrace)
    }

    fun publishSmartMode() {
        KViewExtensions.log(this, "[publishMode] publishSmartMode")
        val mode = Mode()
        mode.setAuto()
        publishMode(mode)
    }

    /**
     * In demo mode, a non-empty `mde` replaces `info.mode` and a non-empty `htr` replaces both
     * real and requested heater status before the update is pushed through `DispenserRx`. Outside
     * demo mode only a `ModeCmd` is sent and `info` is left untouched.
     */
    fun publishMode(newMode: Mode) {
        KViewExtensions.log(this, "[publishMode] mode: $newMode, isDemoMode: $isDemoMode")
        if (isDemoMode) {
            newMode.mde?.let { if (!it.isNullOrEmpty()) info.mode = newMode.mde }

            newMode.htr?.let {
                if (!it.isNullOrEmpty()) {
                    info.realHeaterStatus = newMode.htr; info.requestedHeaterStatus = newMode.htr
                }
            }

            val now = Calendar.getInstance()
            // This string is used only for the log, and the same text is rebuilt for `startTime`.
            // Neither part is zero-padded, so 09:05 becomes "9:5".
            val s = now.get(Calendar.HOUR_OF_DAY).toString() + ":" + now.get(Calendar.MINUTE)
            KViewExtensions.log(this, "[publishMode] sts: $s")
            info.startTime = now.get(Calendar.HOUR_OF_DAY).toString() + ":" + now.get(Calendar.MINUTE)

            // 480 equals 8 × 60 and 1440 equals 24 × 60; every other mode leaves `duration`
            // unchanged.
            if(newMode.mde == "timer8"){
                info.duration = "480"
            }

            if(newMode.mde == "timer24"){
                info.duration = "1440"
            }

            DispenserRx.updateOrAddDelayed(this)
        } else {
            publish(ModeCmd(newMode))
        }
    }

    /**
     * `DispenserExtentions.getNExtHeaterMode` chooses the next mode from `info` and `forceOff`; a
     * null result sends nothing.
     */
    fun publishNextHeaterMode(forceOff: Boolean) {
        KViewExtensions.log(this, "[publishNextHeaterMode] forceOff: $forceOff")
        val mode = DispenserExtentions.getNExtHeaterMode(info, forceOff)
        KViewExtensions.log(this, "[publishNextHeaterMode] mode: $mode")
        KViewExtensions.log(this, "[publishMode] publishNextHeaterMode")

        mode?.let { publishMode(it) }
    }

    /**
     * Replaces any smart entries in `info.schedule` with the given one. It only edits local state;
     * nothing is sent until a publish method is called.
     */
    fun setSmartMode(schedule: Schedule) {
        info.schedule.removeAll{it.isSmart}
        info.schedule.add(schedule)
    }

    /**
     * Each of these filters builds a new list but shares the same `Schedule` objects, so edits to
     * an entry affect `info`, while adding or removing from the list does not.
     */
    fun smartSchedules(): List<Schedule> {
        return info.schedule.filter{it.isSmart}
    }

    fun enabledSmartSchedules(): List<Schedule> {
        return info.schedule.filter{it.isSmart && it.isEnabled}
    }

    fun userSchedules(): MutableList<Schedule> {
        return info.schedule.filter{it.isUser}.toMutableList()
    }

    fun enableduUserSchedules(): MutableList<Schedule> {
        return info.schedule.filter{it.isUser && it.isEnabled}.toMutableList()
    }

    /**
     * Unlike the filters above, this returns the live `info.schedule` list itself.
     */
    fun schedules(): List<Schedule> {
        return info.schedule
    }

    fun heaterTune(): List<HeaterTune> {
        return info.htune;
    }

    /**
     * Two dispensers with the same uuid are equal whatever their info, and two dispensers whose
     * uuid is null are equal too. This is consistent with `hashCode` below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val dispenser = other as Dispenser?

        return if (uuid != null) uuid == dispenser!!.uuid else dispenser!!.uuid == null
    }

    /**
     * Stricter than `equals`: it also requires equal `ownerChannel` and an equal `info` by
     * `Info.equals`. `isDemoMode` and `ignoreUpdate` are not compared.
     */
    fun completelyEqual(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val dispenser = other as Dispenser?

        return this.ownerChannel == dispenser!!.ownerChannel && this.uuid == dispenser!!.uuid && this.info == dispenser!!.info
    }

    override fun hashCode(): Int {
        return uuid?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "Dispenser{" +
                "ownerChannel='" + ownerChannel + '\''.toString() +
                ", uuid='" + uuid + '\''.toString() +
                ", info=" + info +
                '}'.toString()
    }

    /**
     * A null or empty raw status gives NONE. Otherwise the mapping gets the firmware version as
     * well, so the same raw value may resolve differently across versions.
     */
    fun heaterStatus(): DispenserHeaterStatus {
        KViewExtensions.log(this, "[heaterStatus]")
        KViewExtensions.log(this, "[heaterStatus] getFirmwareVersion: ${this.firmwareVersion}")

        return if (TextUtils.isEmpty(info.realHeaterStatus)) DispenserHeaterStatus.NONE else DispenserHeaterStatus.fromValue(info.realHeaterStatus!!, this.firmwareVersion)
    }

    /**
     * A null or empty mode string gives NONE, without calling `fromValue`.
     */
    fun mode(): DispenserMode {
        return if (TextUtils.isEmpty(info.mode)) DispenserMode.NONE else DispenserMode.fromValue(info.mode!!)
    }

    fun bottleIsEmpty(): Boolean {
        return info.bottleIsEmpty()
    }

    /**
     * True only for NEW firmware in AUTO mode whose `info.set` resolves to SMART_SCHEDULE.
     */
    fun playLedPulse(): Boolean {
        return firmwareVersion == FWVersion.NEW && mode() == DispenserMode.AUTO && Schedule.ScheduleType.fromValue(info.set) == Schedule.ScheduleType.SMART_SCHEDULE
    }

    /**
     * Demo mode flips only the local night-shift value. Otherwise a `SetupCmd` carrying just `ns`
     * is sent, followed by a tracking call with an empty second argument.
     */
    fun disableNightShift() {
        KViewExtensions.log(this, "[disableNightShift] isDemoMode: $isDemoMode")
        if (isDemoMode) {
            info.nightShiftMode = NightShift.OFF.value
            DispenserRx.updateOrAddDelayed(this)
        }else{
            val cmd = SetupCmd()
            cmd.setup.ns = NightShift.OFF.value
            publish(cmd)
            PubNubDispenserReporting.trackAddDispenser(this, "")
        }
    }

    /**
     * In demo mode the times and LED intensity are ignored and only the local mode flips.
     * Otherwise they travel in the same `SetupCmd` as `ns`.
     */
    fun enableNightShift(startTime: String, endTime: String, ledIntensity: NightShiftSettingsFragment.LedIntensity) {
        KViewExtensions.log(this, "[disableNightShift] isDemoMode: $isDemoMode")

        if (isDemoMode) {
            info.nightShiftMode = NightShift.ON.value
            DispenserRx.updateOrAddDelayed(this)
        }else{
            val cmd = SetupCmd()
            cmd.setup.ns = NightShift.ON.value
            cmd.setup.nssh = startTime
            cmd.setup.nseh = endTime
            cmd.setup.drpwm = ledIntensity.redIntensity
            cmd.setup.dgpwm = ledIntensity.greenIntensity
            publish(cmd)
            PubNubDispenserReporting.trackAddDispenser(this, "")
        }
    }

    /**
     * True when `LocalUser` lists this uuid among deleted dispensers; a null uuid matches only if
     * that list contains null.
     */
    fun shouldBeDeleted(): Boolean {
        return LocalUser.deletedDispensers().contains(uuid)
    }

    /**
     * Builder-style setter that returns this same instance so it can be chained.
     */
    fun isDemoMode(mock: Boolean): Dispenser {
        isDemoMode = mock

        return this
    }

    /**
     * Compares the short version name, the part after the first dash, against
     * `HeaterTuneCmd.MINIMUM_FW_VERSION`. Equal or newer, as judged by
     * `Extensions.versionCompare`, counts as supported.
     */
    val isHeaterTuneSupported: Boolean get() {
        KViewExtensions.log(this, "[isHeaterTuneSupported] HeaterTuneCmd.MINIMUM_FW_VERSION: ${HeaterTuneCmd.MINIMUM_FW_VERSION}, getFirmwareVersionName(): ${this.getFirmwareVersionName()}")
        return Extensions.versionCompare(this.getFirmwareVersionName(), HeaterTuneCmd.MINIMUM_FW_VERSION) >= 0
    }

    fun updateFirmware(firmware: Firmware) {
        KViewExtensions.log(this, "[updateFirmware] firmware: ${firmware}")
        updateFirmware(firmware.fileName)
    }

    /**
     * The path is the OTAPTH value plus "/" plus the file name, so "fw" and "x.bin" give
     * "fw/x.bin"; a missing entry gives "" and thus "/x.bin". The update command is published
     * first, then a snackbar is shown if `LocalUser` enables it.
     */
    fun updateFirmware(firmwareFileName: String?) {
        KViewExtensions.log(this, "[updateFirmware] firmwareFileName: ${firmwareFileName}")

        val otapth: CountryConfiguration.CountryConfigurationValue? = CountryConfiguration.get(CountryConfiguration.Field.OTAPTH)
        val otahst: CountryConfiguration.CountryConfigurationValue? = CountryConfiguration.get(CountryConfiguration.Field.OTAHST)

        val oad = me.sysanor.insecticide.models.Firmware()
                .setFile((otapth?.stringValue ?: "") + "/" + firmwareFileName)
                .setHost(otahst?.stringValue ?: "")

        publish(ForceFirmwareUpdateCmd(oad))

        val message = "[" + info.deviceNameBase64Decoded + "] Requesting Firmware Update: " + oad.url()
        KViewExtensions.log(this, "[onItemPressed] message: " + message)

        if (LocalUser.snackBarNotificationEnabled()) {
            SnackbarExtensions.showInfoSnack(message)
        }
    }


    /**
     * `HOURS_SYMBOL` is exposed only through its getter, and the private UTC pattern is shared by
     * both date helpers.
     */
    companion object {
        private val HOURS_SYMBOL: String = "h"
        private val UTC = "yyyyMMddHHmmss"


        fun getHOURS_SYMBOL(): String {
            return HOURS_SYMBOL
        }

        private fun getUTC(): String {
            return UTC
        }

        /**
         * Fills the name and group placeholders from resources, fixed `wcip` and `wsec` values and
         * a "GMT" timezone. The SSID comes from the selected wifi, or "" when none is selected,
         * and the password is looked up by that same SSID.
         */
        fun createSetupCommand(): DispenserCmd {
            val selectedWifi: Wifi? = LocalUser.getSelectedWifi()
            val selectedWifissid: String = if(selectedWifi == null) "" else selectedWifi.getSSIDBase64Decoded();

            return createSetupCommand(ResourceExtensions.getString(R.string.dispenser_name_placeholder), ResourceExtensions.getString(R.string.dispenser_group_name_placeholder), "2", "3", selectedWifissid, LocalUser.loadWifiPasswordBySSID(selectedWifissid), "GMT")
        }

          /**
           * Each country configuration field falls back to "" when absent. Name, SSID and password
           * are Base64-encoded, and `finilize` runs only after every field has been assigned.
           */
          fun createSetupCommand(_name: String, _groupName: String, _wcip: String, _wsec: String, _ssid: String, _password: String, _timezone: String): SetupCmd {

            val _hton: CountryConfiguration.CountryConfigurationValue? = CountryConfiguration.get(CountryConfiguration.Field.HTON)
            val _htoff: CountryConfiguration.CountryConfigurationValue? = CountryConfiguration.get(CountryConfiguration.Field.HTOFF)
            val _lton: CountryConfiguration.CountryConfigurationValue? = CountryConfiguration.get(CountryConfiguration.Field.LTON)
            val _ltoff: CountryConfiguration.CountryConfigurationValue? = CountryConfiguration.get(CountryConfiguration.Field.LTOFF)
            val _htev: CountryConfiguration.CountryConfigurationValue? = CountryConfiguration.get(CountryConfiguration.Field.HTEV)
            val _ltev: CountryConfiguration.CountryConfigurationValue? = CountryConfiguration.get(CountryConfiguration.Field.LTEV)
            val _otahst: CountryConfiguration.CountryConfigurationValue? = CountryConfiguration.get(CountryConfiguration.Field.OTAHST)
            val _otapth: CountryConfiguration.CountryConfigurationValue? = CountryConfiguration.get(CountryConfiguration.Field.OTAPTH)
            val _ledGreen: CountryConfiguration.CountryConfigurationValue? = CountryConfiguration.get(CountryConfiguration.Field.LED_GREEN)
            val _ledRed: CountryConfiguration.CountryConfigurationValue? = CountryConfiguration.get(CountryConfiguration.Field.LED_RED)
            val _reportingChannel: CountryConfiguration.CountryConfigurationValue? = CountryConfiguration.get(CountryConfiguration.Field.REPORTING_CHANNEL)
            val _messagingChannel: CountryConfiguration.CountryConfigurationValue? = CountryConfiguration.get(CountryConfiguration.Field.MESSAGING_CHANNEL)
            val _language = KViewExtensions.asString(R.string.app_language4)

            val setup = Setup()
            // Reuses `LocalUser.unlockedUuid` when it is non-empty; otherwise a fresh random UUID
            // is generated on each call.
            setup.uuid = if (TextUtils.isEmpty(LocalUser.unlockedUuid)) UUID.randomUUID().toString() else LocalUser.unlockedUuid!! // uuid

            val _cid = ResourceExtensions.getString(R.string.country_id)

            setup.cid = _cid // country id
            setup.dn = StringExtensions.encodeBase64(_name)
            setup.hton = _hton?.stringValue ?: ""
            setup.htoff = _htoff?.stringValue ?: ""
            setup.lton = _lton?.stringValue ?: ""
            setup.ltoff = _ltoff?.stringValue?:""
            setup.setGroupName(_groupName)
            setup.ocn = LocalUser.ownerChannel() // user encodedChannel
            setup.prpk = LocalUser.pubnubDevicePublishKey()
            setup.prsk = LocalUser.pubnubDeviceSubscribeKey()
            setup.rcn = _reportingChannel?.stringValue ?: ""
            setup.pcc = LocalUser.cipher() // User cipher
            setup.wcip = _wcip
            setup.wsec = _wsec
            setup.wssid = StringExtensions.encodeBase64(_ssid)
            setup.wpas = StringExtensions.encodeBase64(_password)
            setup.htev = _htev?.stringValue ?: ""
            setup.ltev = _ltev?.stringValue ?: ""
            // `pat` and `rat` receive the same `LocalUser.pam()` value.
            setup.pat = LocalUser.pam()
            setup.rat = LocalUser.pam()
            setup.dgpwm = _ledGreen?.stringValue ?: ""
            setup.drpwm = _ledRed?.stringValue ?: ""
            // The resource is a hex string, turned into bytes and then into Base64 without line
            // breaks; for example "0a0b" gives bytes 0x0a 0x0b and then "Cgs=".
            setup.rcc = Base64.encodeToString(Extensions.fromHexString(ResourceExtensions.getString(R.string.pubnub_cipher_key)), Base64.NO_WRAP)
            setup.tza = _timezone // GMT, UTC
            setup.er = "1"
            setup.otahst = _otahst?.stringValue ?: ""
            setup.otapth = _otapth?.stringValue ?: ""
            setup.otaprt = KViewExtensions.asString(R.string.dispenser_firmware_update_port)
            setup.ncc = LocalUser.notificationChannelCipher()
            setup.ncn = _messagingChannel?.stringValue ?: "" // sub-channel push
            setup.pns = if (TrackingMessageEventHelper.isPushNotificationsCurrentlySupported()) "1" else "0"
            setup.nlng = _language
            setup.finilize()

            return SetupCmd(setup)
        }

        /**
         * Keys are the Base64-decoded group names. Within each group the input order is kept, but
         * a `HashMap` gives no defined order of groups. An empty input gives an empty map.
         */
        fun splitByGroups(dispensers: List<Dispenser>): Map<String, List<Dispenser>> {
            val result = HashMap<String, MutableList<Dispenser>>()

            for (dispenser in dispensers) {
                var list: MutableList<Dispenser>? = result[dispenser.info.groupNameBase64Decoded]

                if (list == null) {
                    list = ArrayList<Dispenser>()
                    result[dispenser.info.groupNameBase64Decoded] = list
                }

                list.add(dispenser)
            }

            return result
        }

        /**
         * `matches()` requires the whole SSID to fit a pattern; the first pattern that matches
         * returns true.
         */
        fun isValidSSID(ssid: String): Boolean {
            for (pattern in DispenserExtentions.WIFI_PATTERNS) if (pattern.matcher(ssid).matches()) return true

            return false
        }

        /**
         * Formats to the second in UTC and parses back, so milliseconds are dropped; for example
         * 12:00:00.750 becomes 12:00:00.000.
         */
        fun GetUTCDateTimeAsDate(date: Date): Date? {
            return Dispenser.StringDateToDate(GetUTCDateTimeAsString(date))
        }

        /**
         * Produces fourteen digits: year, month, day, hour, minute and second in UTC. Each call
         * makes its own formatter.
         */
        fun GetUTCDateTimeAsString(date: Date): String {
            val dateFormat = SimpleDateFormat(Dispenser.getUTC(), Locale.US)
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            return dateFormat.format(date)
        }

        /**
         * On a `ParseException` the stack trace is printed and null is returned instead of
         * throwing.
         */
        fun StringDateToDate(strDate: String): Date? {
            var dateToReturn: Date? = null
            val dateFormat = SimpleDateFormat(Dispenser.getUTC(), Locale.US)
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"))

            try {
                dateToReturn = dateFormat.parse(strDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateToReturn
        }

        /**
         * Returns null if SHA-256 is unavailable. The last 6 SSID characters are read as hex,
         * giving 3 bytes; the 13 fixed bytes are appended, the 16-byte input is hashed, and the
         * first 16 of the 32 digest bytes are kept.
         */
        fun createCipherFromSSID(ssid: String): ByteArray? {
            // aes-128 key is based on the ssid's 6 last characters:
            // first half of SHA256(SSID_LAST_6_HEX_DIGITS + secret)
            val sha256: MessageDigest

            try {
                sha256 = MessageDigest.getInstance("SHA-256")
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()

                return null
            }

            // Requires at least 6 characters, and those 6 must be hex digits for `fromHexString`.
            val endSsidAsString = ssid.substring(ssid.length - 6, ssid.length)
            val endSsid = Extensions.fromHexString(
                    endSsidAsString)

            val secret = byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00)
            val rawPassword = ByteArray(endSsid.size + secret.size)
            System.arraycopy(endSsid, 0, rawPassword, 0, endSsid.size)
            System.arraycopy(secret, 0, rawPassword, endSsid.size, secret.size)
            sha256.update(rawPassword)
            val actualAesPassword = sha256.digest()
            val actualPassword16 = ByteArray(actualAesPassword.size / 2)
            System.arraycopy(actualAesPassword, 0, actualPassword16, 0, actualPassword16.size)

            return actualPassword16
        }


        /**
         * Null or empty input gives NEW; otherwise the second dash-separated piece is parsed.
         * Trailing empty pieces are dropped first, so "a-1.0-" splits into "a" and "1.0".
         */
        fun getFirmwareVersion(infoFirmware: String?): FWVersion {
            KViewExtensions.log(this, "[getFirmwareVersion] infoFirmware: $infoFirmware")
            return if (infoFirmware.isNullOrEmpty()) {
                FWVersion.NEW
            } else {
                val split = infoFirmware!!.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val version = split[1]

                FWVersion.fromVersion(version)!!
            }
        }

    }
}
