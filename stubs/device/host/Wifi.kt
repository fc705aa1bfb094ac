// Stand-in for the phone's Wi-Fi (the OS part behind WifiManager, see HostWifiManager): the access
// points in range (the home networks and the dispensers in setup mode, from the dispenser
// stand-in, less what the person took out of range), scans, saved networks, connecting when the
// network is in range and the password fits, and the state and broadcasts a phone gives
// (WifiInfo, NetworkInfo, the Wi-Fi network in ConnectivityManager, NETWORK_STATE_CHANGED_ACTION,
// CONNECTIVITY_ACTION, SCAN_RESULTS_AVAILABLE_ACTION). Also the `wifi` command.
package host

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowConnectivityManager
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import standin.dispenser.AccessPoint
import javax.net.SocketFactory

object Wifi {

    /** a scan's results come this long after startScan */
    private const val SCAN_MILLIS = 300L
    /** associating and getting an address */
    private const val CONNECT_MILLIS = 500L
    private const val WIFI_NET_ID = 1

    private val configured = LinkedHashMap<Int, WifiConfiguration>()
    private var nextId = 0
    private var lastEnabled = -1
    private var connectedId = -1
    /** the access point the phone is on */
    var connected: AccessPoint? = null
        private set
    var info: WifiInfo = ShadowWifiInfo.newInstance()
        private set
    var scanResults: List<ScanResult> = emptyList()
        private set
    /** SSIDs the person took out of the phone's range */
    private val out = LinkedHashSet<String>()
    private var pending: Runnable? = null
    private var network: Network? = null

    private val handler get() = Handler(Looper.getMainLooper())
    private val app get() = RuntimeEnvironment.getApplication()
    /** ConnectivityManager's state as Robolectric holds it (static: usable before the app exists) */
    private val connectivity = ShadowConnectivityManager()

    /** The phone as it is switched on: on the first home network (saved), no mobile data. */
    fun boot() {
        configured.clear()
        nextId = 0
        lastEnabled = -1
        connectedId = -1
        connected = null
        info = ShadowWifiInfo.newInstance()
        out.clear()
        pending = null
        network = null
        connectivity.clearAllNetworks()
        connectivity.setActiveNetworkInfo(null)
        val standIn = StandIns.dispensers!!
        standIn.onAirChanged { handler.post { airChanged() } }
        scanResults = scan()
        standIn.settings.homeNetworks.firstOrNull()?.let { home ->
            val id = addNetwork(WifiConfiguration().apply {
                SSID = "\"${home.ssid}\""
                if (home.password.isEmpty()) allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                else preSharedKey = "\"${home.password}\""
            })
            lastEnabled = id
            inRange().firstOrNull { it.ssid == home.ssid }?.let { join(id, it, broadcast = false) }
        }
    }

    fun inRange(): List<AccessPoint> = StandIns.dispensers?.accessPoints()?.filter { it.ssid !in out } ?: emptyList()

    // ---- what WifiManager asks for (HostWifiManager)

    val configuredNetworks: List<WifiConfiguration> get() = configured.values.toList()

    fun addNetwork(config: WifiConfiguration): Int {
        val id = nextId++
        config.networkId = id
        configured[id] = config
        return id
    }

    fun removeNetwork(id: Int): Boolean {
        configured.remove(id) ?: return false
        if (id == connectedId) drop()
        return true
    }

    fun enableNetwork(id: Int, attemptConnect: Boolean): Boolean {
        if (id !in configured) return false
        lastEnabled = id
        if (attemptConnect) attempt(id)
        return true
    }

    fun reconnect(): Boolean {
        if (lastEnabled !in configured) return false
        if (lastEnabled != connectedId) attempt(lastEnabled)
        return true
    }

    fun disconnect(): Boolean {
        pending?.let { handler.removeCallbacks(it) }
        pending = null
        drop()
        return true
    }

    fun startScan(): Boolean {
        handler.postDelayed({
            scanResults = scan()
            app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true))
        }, SCAN_MILLIS)
        return true
    }

    // ---- the radio

    private fun scan(): List<ScanResult> = inRange().map { ap ->
        ScanResult().apply {
            SSID = ap.ssid
            BSSID = ap.bssid
            capabilities = ap.capabilities
            level = ap.level
            frequency = ap.frequency
            timestamp = SystemClock.elapsedRealtime() * 1000
        }
    }

    private fun attempt(id: Int) {
        pending?.let { handler.removeCallbacks(it) }
        val step = Runnable {
            pending = null
            tryConnect(id)
        }
        pending = step
        handler.postDelayed(step, CONNECT_MILLIS)
    }

    private fun tryConnect(id: Int) {
        val config = configured[id] ?: return
        val ssid = config.SSID?.removeSurrounding("\"") ?: return
        val ap = inRange().firstOrNull { it.ssid == ssid }
        if (ap == null) {
            println("[os] Wi-Fi: $ssid is not in range")
            return
        }
        val fits = ap.password.isEmpty() || config.preSharedKey == "\"${ap.password}\""
        if (!fits) {
            println("[os] Wi-Fi: $ssid refused the password")
            app.sendBroadcast(Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_NEW_STATE, SupplicantState.DISCONNECTED as android.os.Parcelable)
                    .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING))
            return
        }
        if (connectedId == id && connected?.ssid == ssid) return
        drop()
        if (ap.dispenser != null && !StandIns.dispensers!!.phoneJoined(ssid)) return
        join(id, ap, broadcast = true)
    }

    private fun join(id: Int, ap: AccessPoint, broadcast: Boolean) {
        connected = ap
        connectedId = id
        info = ShadowWifiInfo.newInstance().also {
            shadowOf(it).apply {
                setSSID(ap.ssid)
                setBSSID(ap.bssid)
                setNetworkId(id)
                setRssi(ap.level)
                setFrequency(ap.frequency)
                setSupplicantState(SupplicantState.COMPLETED)
            }
        }
        val ni = networkInfo(NetworkInfo.DetailedState.CONNECTED, ap.ssid)
        val net = ShadowNetwork.newInstance(WIFI_NET_ID)
        // sockets made on the Wi-Fi network are plain sockets of this machine
        (shadowOf(net) as ShadowNetwork).setSocketFactory(SocketFactory.getDefault())
        network = net
        // the active network first: it puts a network of its own under the id, which ours replaces
        connectivity.setActiveNetworkInfo(ni)
        connectivity.addNetwork(net, ni)
        connectivity.setNetworkCapabilities(net, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        if (broadcast) {
            println("[os] Wi-Fi: connected to ${ap.ssid}")
            announce(ni)
        }
    }

    /** Leaves the network the phone is on (if any). */
    private fun drop() {
        val ap = connected ?: return
        if (ap.dispenser != null) StandIns.dispensers?.phoneLeft()
        connected = null
        connectedId = -1
        info = ShadowWifiInfo.newInstance()
        network?.let { connectivity.removeNetwork(it) }
        network = null
        connectivity.setActiveNetworkInfo(null)
        println("[os] Wi-Fi: disconnected from ${ap.ssid}")
        announce(networkInfo(NetworkInfo.DetailedState.DISCONNECTED, ap.ssid))
    }

    private fun networkInfo(state: NetworkInfo.DetailedState, ssid: String): NetworkInfo {
        val connectedNow = state == NetworkInfo.DetailedState.CONNECTED
        return ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                if (connectedNow) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED).also {
            shadowOf(it).setExtraInfo("\"$ssid\"")
        }
    }

    private fun announce(ni: NetworkInfo) {
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ni)
                .putExtra(WifiManager.EXTRA_WIFI_INFO, info)
                .putExtra(WifiManager.EXTRA_BSSID, info.bssid))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ni)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !ni.isConnected))
    }

    /** The access point the phone is on went away (a dispenser left setup mode, or was unplugged). */
    private fun airChanged() {
        val ap = connected ?: return
        if (inRange().none { it.ssid == ap.ssid }) drop()
    }

    // ---- the `wifi` command

    /**
     * wifi                           the phone's Wi-Fi: connection, saved networks, what is in range
     * wifi scan                      scans (as the Wi-Fi settings do) and lists what it found
     * wifi out <ssid> / in <ssid>    takes a network out of the phone's range / back into it
     * wifi connect <ssid> [password] picks a network in the Wi-Fi settings
     * wifi disconnect                leaves the network the phone is on
     */
    fun command(arg: String): String {
        val words = arg.trim().split(Regex("\\s+"), limit = 3).filter { it.isNotEmpty() }
        return when (words.getOrNull(0)) {
            null -> state()
            "scan" -> {
                scanResults = scan()
                app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true))
                scanResults.joinToString("\n") { "${it.SSID} ${it.capabilities} ${it.level} dBm" }.ifEmpty { "nothing in range" }
            }
            "out" -> {
                val ssid = words.getOrNull(1) ?: return "wifi out <ssid>"
                out += ssid
                airChanged()
                "$ssid is out of range"
            }
            "in" -> {
                val ssid = words.getOrNull(1) ?: return "wifi in <ssid>"
                out -= ssid
                "$ssid is in range"
            }
            "connect" -> {
                val ssid = words.getOrNull(1) ?: return "wifi connect <ssid> [password]"
                val password = words.getOrNull(2) ?: ""
                configured.values.filter { it.SSID?.removeSurrounding("\"") == ssid }.map { it.networkId }.forEach { configured.remove(it) }
                val id = addNetwork(WifiConfiguration().apply {
                    SSID = "\"$ssid\""
                    if (password.isEmpty()) allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE) else preSharedKey = "\"$password\""
                })
                enableNetwork(id, true)
                "connecting to $ssid"
            }
            "disconnect" -> {
                disconnect()
                "disconnected"
            }
            else -> "wifi [scan | out <ssid> | in <ssid> | connect <ssid> [password] | disconnect]"
        }
    }

    private fun state(): String {
        val sb = StringBuilder()
        sb.append(connected?.let { "connected to ${it.ssid} (${it.bssid}, ${it.level} dBm)" } ?: "not connected").append('\n')
        sb.append("saved: ").append(configured.values.joinToString { "${it.SSID?.removeSurrounding("\"")} (id ${it.networkId})" }.ifEmpty { "-" }).append('\n')
        sb.append("in range: ").append(inRange().joinToString { "${it.ssid} ${it.capabilities} ${it.level} dBm" + (if (it.dispenser != null) " (dispenser)" else "") }.ifEmpty { "-" })
        if (out.isNotEmpty()) sb.append('\n').append("out of range: ").append(out.joinToString())
        return sb.toString()
    }
}
