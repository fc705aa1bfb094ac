// Stand-in for the phone's WifiManager service: what the app asks of Wi-Fi goes to the phone's
// one Wi-Fi (host.Wifi), whichever context's WifiManager it asks; the rest stays Robolectric's.
package host

import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWifiManager

@Implements(WifiManager::class)
class HostWifiManager : ShadowWifiManager() {

    @Implementation
    override fun getConnectionInfo(): WifiInfo = Wifi.info

    @Implementation
    override fun getScanResults(): List<ScanResult> = ArrayList(Wifi.scanResults)

    @Implementation
    override fun getConfiguredNetworks(): List<WifiConfiguration> = Wifi.configuredNetworks

    @Implementation
    override fun addNetwork(config: WifiConfiguration?): Int = if (config == null) -1 else Wifi.addNetwork(config)

    @Implementation
    override fun removeNetwork(netId: Int): Boolean = Wifi.removeNetwork(netId)

    @Implementation
    override fun enableNetwork(netId: Int, attemptConnect: Boolean): Boolean = Wifi.enableNetwork(netId, attemptConnect)

    @Implementation
    override fun reconnect(): Boolean = Wifi.reconnect()

    @Implementation
    fun disconnect(): Boolean = Wifi.disconnect()

    @Implementation
    override fun startScan(): Boolean = Wifi.startScan()

    @Implementation
    override fun saveConfiguration(): Boolean = true
}
