/*
 * Maps night shift's on and off states to their wire strings and icons, parses a string back to a
 * state, and turns night shift on for a dispenser by publishing a setup command.
 */
package me.sysanor.insecticide.nightShift

import com.solnelix.homemat.R
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.dispenser.commands.SetupCmd
import me.sysanor.insecticide.misc.KViewExtensions
import me.sysanor.insecticide.tracking.PubNubDispenserReporting
import me.sysanor.insecticide.ui.v2.messagingHistory.NightShiftSettingsFragment

enum class NightShift(val value : String, val simpleIcon: Int, val icon3d: Int) {
    ON("1", R.drawable.icon_ns_on, R.drawable.icon_ns_on_3d),
    OFF("0", R.drawable.icon_ns_off, R.drawable.icon_ns_off_3d);

    companion object {
        /**
         * Matching ignores case, and a null value or one matching no state yields OFF, so "1"
         * gives ON while "2" or null gives OFF.
         */
        fun fromValue(value: String?) = value?.let { tempVal ->
            values().firstOrNull { it.value.equals(tempVal, true) } ?: OFF
        } ?: OFF

        fun enableNightShift(dispenser: Dispenser?, startTime : String, endTime : String, ledIntensity: NightShiftSettingsFragment.LedIntensity) {
            KViewExtensions.log(this, "[enableNightShift] dispenser: $dispenser, startTime: $startTime, endTime: $endTime")
            // A null dispenser only gets logged; otherwise the command is published before the
            // dispenser is reported to tracking.
            dispenser?.let {
                val cmd = SetupCmd()
                cmd.setup.ns = NightShift.ON.value
                cmd.setup.nssh = startTime
                cmd.setup.nseh = endTime
                cmd.setup.drpwm = ledIntensity.redIntensity
                cmd.setup.dgpwm = ledIntensity.greenIntensity
                it.publish(cmd)
                PubNubDispenserReporting.trackAddDispenser(it, "")
            }
        }
    }
}
