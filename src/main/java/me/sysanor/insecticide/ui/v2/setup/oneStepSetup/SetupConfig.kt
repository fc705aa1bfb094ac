/*
 * Identifies dispenser access points by SSID, then uses that test to hide the current SSID and to
 * remove saved dispenser network configurations.
 */
package me.sysanor.insecticide.ui.v2.setup.oneStepSetup

import me.sysanor.insecticide.dispenser.DispenserExtentions
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.network.WifiHelper

private val TAG = "SetupConfig"

val MAX_DISPENSER_SCAN_COUNT = 3
val DISPENSER_SCAN_INTERVAL_MS = 1000L

fun isValidDispenserSSID(ssid: String?): Boolean {
    // The quotes are stripped before matching, so "\"abc\"" is tested as abc. A null SSID returns
    // false.
    ssid?.replace("\"", "")?.let { SSID ->
        log("[isValidDispenserSSID] ssid: $SSID")
        // matches() needs the whole SSID to fit a pattern, not just part of it.
        return DispenserExtentions.WIFI_PATTERNS.any { it.matcher(SSID).matches() }
    }
    return false
}

/**
 * The result is null both on a dispenser network and when currentSSID is itself null.
 */
fun getCurrentSSIDOrNull() = WifiHelper.currentSSID.let {
    if (isValidDispenserSSID(it)) null
    else it
}

/**
 * Forgets all saved dispenser wifi configurations.
 */
fun forgetAllDispenserWifis() {
    log("[forgetAllDispenserWifis]")
    WifiHelper.wifiConfigurations.filter { isValidDispenserSSID(it.SSID) }.forEach {
        log("[forgetAllDispenserWifis] forgetting ${it.SSID}")
        WifiHelper.removeNetwork(it)
    }
}
