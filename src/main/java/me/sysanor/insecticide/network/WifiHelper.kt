/*
 * Wraps the system WifiManager for the app: it reads the current and stored networks, removes
 * stored ones, and asks Android to join a network. requestWIFIConnection compares unquoted SSIDs
 * against the current network, the latest scan results and the stored configurations, and it
 * returns as soon as the request is made, without waiting for the connection. The companion holds
 * at most one scan-results receiver and one state-change receiver; each register call first drops
 * the previous receiver of its kind, and the matching unregister call removes it.
 */
package me.sysanor.insecticide.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import com.common.android.utils.ContextHelper
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.storage.LocalUser
import net.vallavan.android.deviceinfo.library.misc.Callback
import net.vallavan.android.deviceinfo.library.services.SystemService

/**
 * The phone's Wi-Fi: the current network, stored networks, connection requests, and one receiver
 * each for scan results and for Wi-Fi state changes.
 */
class WifiHelper {

    /**
     * Outcome of requestWIFIConnection; CONNECTION_REQUESTED only means the join was started.
     */
    enum class RequestWifiResult {
        ALREADY_CONNECTED,
        CONNECTION_REQUESTED,
        SSID_NOT_FOUND
    }

    companion object {

        /**
         * Kept so that a later register or unregister call can remove the exact receiver that was
         * registered.
         */
        private var scanResultsReceiver: BroadcastReceiver? = null
        private var wifiChangesReceiver: BroadcastReceiver? = null

        private val wifiManager: WifiManager
            get() = SystemService.getWifiManager()

        /**
         * Receivers are registered on the application context, so they stay registered until the
         * matching unregister call rather than ending with any activity.
         */
        private val context: Context
            get() = ContextHelper.getContext()!!.applicationContext

        /**
         * SSID of the current network without the quotes Android puts around it, or "" when there
         * is none.
         */
        val currentSSID: String
            /**
             * Renamed for the JVM because the default getter name getCurrentSSID would clash with
             * the function of the same name.
             */
            @JvmName("currentSSID") get() = getCurrentSSID()

        fun getCurrentSSID(): String {
            val ssid = wifiManager.connectionInfo?.ssid
            // Android reports "<unknown ssid>" when it gives no name, and that becomes "", so
            // "\"Home\"" gives Home and no connection gives "".
            return if (ssid == null || ssid == "<unknown ssid>") "" else ssid.removeSurrounding("\"")
        }

        /**
         * The current SSID in the quoted form Android reports, e.g. "\"Home\"".
         */
        fun getCurrentSSIDEscaped(): String = "\"${getCurrentSSID()}\""

        /**
         * A null list of stored networks becomes an empty one, so callers can iterate without a
         * check.
         */
        val wifiConfigurations: List<WifiConfiguration>
            get() = wifiManager.configuredNetworks ?: emptyList()

        fun removeNetwork(configuration: WifiConfiguration) {
            log("[removeNetwork] ${configuration.SSID}")
            wifiManager.removeNetwork(configuration.networkId)
            // saveConfiguration persists the removal made by networkId just above.
            wifiManager.saveConfiguration()
        }

        /**
         * Forgets the stored network of the selected dispenser, if there is one.
         */
        fun forgetSelectedWifi() {
            val ssid = LocalUser.selectedDispenserWifi?.SSID ?: return
            log("[forgetSelectedWifi] $ssid")
            findConfiguration(ssid)?.let { removeNetwork(it) }
        }

        fun reconnect() {
            wifiManager.reconnect()
        }

        /**
         * Connects to ssid, an open network when password is empty, otherwise WPA with that
         * password. The network must be in the latest scan results.
         */
        fun requestWIFIConnection(ssid: String?, password: String?): RequestWifiResult {
            // Quotes are stripped so that both Home and "\"Home\"" match the unquoted current SSID
            // and scan result names.
            val name = ssid?.removeSurrounding("\"") ?: ""
            log("[requestWIFIConnection] ssid: $name")

            // Checked before the scan results, so the current network counts as connected even
            // when it is missing from the latest scan.
            if (name.isNotEmpty() && name == getCurrentSSID()) {
                return RequestWifiResult.ALREADY_CONNECTED
            }
            if (name.isEmpty() || wifiManager.scanResults.orEmpty().none { it.SSID == name }) {
                return RequestWifiResult.SSID_NOT_FOUND
            }

            // A stored configuration for the SSID is reused as it is, and the password is then not
            // applied; only a new configuration gets the quoted SSID and the key below.
            val networkId = findConfiguration(name)?.networkId ?: wifiManager.addNetwork(WifiConfiguration().apply {
                SSID = "\"$name\""
                if (password.isNullOrEmpty()) {
                    // KeyMgmt.NONE sets up an open network with no key.
                    allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                } else {
                    // In quotes, Android takes the key as a WPA passphrase rather than as hex.
                    preSharedKey = "\"$password\""
                }
            })
            // Disconnect, then enable the target with disableOthers set, then reconnect, so
            // Android joins this network and not the previous one.
            wifiManager.disconnect()
            wifiManager.enableNetwork(networkId, true)
            wifiManager.reconnect()
            return RequestWifiResult.CONNECTION_REQUESTED
        }

        fun registerReceiverForWifiScanResults(callback: Callback<List<ScanResult>>) {
            // Ensures only one scan receiver exists, so a second registration does not deliver
            // results twice.
            unregisterReceiverForWifiScanResults()
            scanResultsReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // The intent's content is not used; the callback gets the latest scan list,
                    // empty when the system gives none.
                    callback.onComplete(wifiManager.scanResults.orEmpty())
                }
            }
            context.registerReceiver(scanResultsReceiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        }

        fun unregisterReceiverForWifiScanResults() {
            // Only a registered receiver is removed, since Android throws when unregistering a
            // receiver it does not know.
            scanResultsReceiver?.let { context.unregisterReceiver(it) }
            scanResultsReceiver = null
        }

        fun registerReceiverForWifiChanges(callback: Callback<in NetworkInfo>) {
            unregisterReceiverForWifiChanges()
            wifiChangesReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // The NetworkInfo extra of the state-change broadcast is passed on as it is
                    // and may be null.
                    callback.onComplete(intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO))
                }
            }
            context.registerReceiver(wifiChangesReceiver, IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        }

        fun unregisterReceiverForWifiChanges() {
            wifiChangesReceiver?.let { context.unregisterReceiver(it) }
            wifiChangesReceiver = null
        }

        /**
         * Quotes are stripped on both sides, so a stored "\"Home\"" matches Home; the first match
         * wins.
         */
        private fun findConfiguration(ssid: String): WifiConfiguration? =
                wifiConfigurations.firstOrNull { it.SSID?.removeSurrounding("\"") == ssid.removeSurrounding("\"") }
    }
}
