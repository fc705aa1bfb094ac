/*
 * Derives a display Mode from a dispenser Info snapshot and holds Wi-Fi name patterns.
 * getNExtHeaterMode returns null when info or its realHeaterStatus is missing. Otherwise it picks
 * the Mode and its firmware-specific setting by checking, in order, forceOff, then the timer and
 * auto values of info.mode, then the decoded heater status.
 */
package me.sysanor.insecticide.dispenser

import java.util.regex.Pattern

import me.sysanor.insecticide.misc.KViewExtensions
import me.sysanor.insecticide.models.Info
import me.sysanor.insecticide.models.Mode
import me.sysanor.insecticide.models.ScheduleExtentions

class DispenserExtentions {

    companion object {

        fun getNExtHeaterMode(info: Info?, forceOff: Boolean = false): Mode? {
            KViewExtensions.log(this, "[getNExtHeaterMode] info: $info")
            var mode: Mode? = null

            // The !! below relies on this null check.
            if (info != null && info.realHeaterStatus != null) {
                val firmwareVersion = Dispenser.getFirmwareVersion(info.firmwareVersion)

                if (forceOff) {
                    mode = Mode()
                    mode.setManual()
                    mode.setStandby(firmwareVersion)
                } else if (DispenserMode.TIMER_1.value == info.mode || DispenserMode.TIMER_2.value == info.mode) {
                    // Display Standby
                    mode = Mode()
                    mode.setManual()
                    mode.setStandby(firmwareVersion)
                } else if (DispenserMode.AUTO.value == info.mode) {
                    mode = Mode()
                    mode.setManual()
                    mode.setNormal(firmwareVersion)
                } else {

                    // Check real status
                    val dhStatus = DispenserHeaterStatus.fromValue(info.realHeaterStatus!!, firmwareVersion)

                    // fromValue yields NONE for an unmatched value, and NONE has no branch here,
                    // so mode stays null.
                    when (dhStatus) {

                        DispenserHeaterStatus.LOW -> {

                            mode = Mode()
                            mode.setManual()
                            mode.setBoost(firmwareVersion)
                        }

                        DispenserHeaterStatus.HIGH -> {
                            mode = Mode()
                            mode.setManual()
                            mode.setStandby(firmwareVersion)
                        }

                        DispenserHeaterStatus.OFF -> {
                            // Only the first smart schedule is considered, and user schedules
                            // count only when enabled.
                            val smartSchedule = info.schedule.firstOrNull { it.isSmart }
                            var hasUserSchedules = info.schedule.any { it.isUser && it.isEnabled }

                            // Auto is chosen when a smart schedule exists and either it is enabled
                            // and needSmartSchedule returns false, or an enabled user schedule
                            // exists. For example, a disabled smart schedule plus one enabled user
                            // schedule still gives auto.
                            if (smartSchedule != null &&
                                    ((!ScheduleExtentions.needSmartSchedule(smartSchedule) && smartSchedule.isEnabled) ||
                                            hasUserSchedules)) {
                                // Auto or Timer_on
                                mode = Mode()
                                mode.setAuto()
                            } else {
                                mode = Mode()
                                mode.setManual()
                                mode.setNormal(firmwareVersion)
                            }
                        }
                    }
                }
            }

            return mode
        }

        /**
         * The anchored patterns require the whole name to be a listed prefix followed by exactly
         * six ASCII letters or digits, so smart-ab12CD matches but smart-ab12CDE does not.
         */
        val WIFI_PATTERNS: List<Pattern> = listOf(
                Pattern.compile("^smart-[a-zA-Z0-9]{6}$"),
                Pattern.compile("^HomeMat-HomeControl-[a-zA-Z0-9]{6}$"),
                Pattern.compile("^HomeMat-[a-zA-Z0-9]{6}$"),
                Pattern.compile("^HomeControl-[a-zA-Z0-9]{6}$")
        )
    }
}
