/*
 * Holds a night shift schedule and LED intensity; without arguments it runs from "2000" to "0600"
 * at medium intensity.
 */
package me.sysanor.insecticide.nightShift

import me.sysanor.insecticide.ui.v2.messagingHistory.NightShiftSettingsFragment

data class NightShiftSettings(val startTime : String = "2000", val endTime : String = "0600", val intensity : NightShiftSettingsFragment.LedIntensity = NightShiftSettingsFragment.LedIntensity.MEDIUM)
