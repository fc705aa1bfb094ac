/*
 * Restricts the inherited list to networks whose SSID, once its double quotes are stripped, passes
 * Dispenser.isValidSSID, then removes every such network held by WifiHelper.
 */
package me.sysanor.insecticide.ui.debugWifiConnections

import android.net.wifi.WifiConfiguration

import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.network.WifiHelper

class SmartWifiConfigurationsFragment : WifiConfigurationsFragment() {

    override fun addWifiConfigurations(wifiConfigurations: List<WifiConfiguration>) {

        // Stored SSIDs are usually quoted, so "abc" becomes abc before the check; rows are added
        // before the removal below, so the list still shows networks that were just removed.
        wifiConfigurations.asSequence()
                .filter { Dispenser.isValidSSID(Extensions.replace(it.SSID, "\"", "")) }
                .forEach { adapter.add(it, WifiConfigurationPresenter::class.java) }

        // removes every stored network that belongs to a dispenser
        WifiHelper.wifiConfigurations.asSequence()
                .filter { Dispenser.isValidSSID(Extensions.replace(it.SSID, "\"", "")) }
                .forEach { WifiHelper.removeNetwork(it) }
    }
}
