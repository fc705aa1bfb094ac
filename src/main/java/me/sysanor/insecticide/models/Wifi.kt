/*
 * Holds one Wi-Fi network as string fields: the SSID in Base64, a signal level, and numeric
 * security (wsec) and cipher (wcip) codes. from builds an instance from an Android ScanResult,
 * fills wsec and wcip through parseCapabilities, and keeps the raw capabilities string.
 * isWifiFromDevice and isWifiFromDispenser test only whether that string is present, and the
 * chained setters never set it. Equality and hashing cover wssid, rssi, wsec and wcip but leave
 * capabilities out, and the class is carried across Parcels by Wifi$$Parcelable.
 */
package me.sysanor.insecticide.models

import android.net.wifi.ScanResult
import android.net.wifi.WifiManager

import com.common.android.utils.extensions.StringExtensions

import org.parceler.Parcel

@Parcel
class Wifi {
    var wssid: String? = null
    var rssi: String? = null
    var wsec: String? = null
    var wcip: String? = null

    var capabilities: String? = null

    /**
     * Turns wssid back into the readable SSID, since from stores it Base64-encoded.
     */
    fun getSSIDBase64Decoded(): String {
        return StringExtensions.decodeBase64(wssid)
    }

    fun setWssid(wssid: String): Wifi {
        this.wssid = wssid
        return this
    }

    fun setRssi(rssi: String): Wifi {
        this.rssi = rssi
        return this
    }

    fun setWsec(wsec: String): Wifi {
        this.wsec = wsec
        return this
    }

    fun setWcip(wcip: String): Wifi {
        this.wcip = wcip
        return this
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val wifi = other as Wifi

        if (if (wssid != null) wssid != wifi.wssid else wifi.wssid != null) return false
        if (if (rssi != null) rssi != wifi.rssi else wifi.rssi != null) return false
        if (if (wsec != null) wsec != wifi.wsec else wifi.wsec != null) return false
        return if (wcip != null) wcip == wifi.wcip else wifi.wcip == null
    }

    /**
     * Uses the same four fields as equals, combined with the 31-multiplier scheme, so equal
     * objects always hash alike.
     */
    override fun hashCode(): Int {
        var result = if (wssid != null) wssid!!.hashCode() else 0
        result = 31 * result + if (rssi != null) rssi!!.hashCode() else 0
        result = 31 * result + if (wsec != null) wsec!!.hashCode() else 0
        result = 31 * result + if (wcip != null) wcip!!.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "WifiHelper{" +
                "wssid='" + wssid + '\''.toString() +
                ", rssi='" + rssi + '\''.toString() +
                ", wsec='" + wsec + '\''.toString() +
                ", wcip='" + wcip + '\''.toString() +
                '}'.toString()
    }

    class UnsupportedSecurityTypeException(message: String) : Exception(message)

    val isWifiFromDevice: Boolean
        get() = capabilities != null

    val isWifiFromDispenser: Boolean
        get() = capabilities == null

    companion object {

        private val WPA2: String = "WPA2"
        private val WPA: String = "WPA"
        private val WEP: String = "WEP"
        private val OPEN: String = "Open"
        private val WPA_EAP: String = "WPA-EAP"
        private val IEEE8021X: String = "IEEE8021X"

        @Throws(UnsupportedSecurityTypeException::class)
        fun from(scanResult: ScanResult?): Wifi? {
            if (scanResult == null) {
                return null
            }
            val wifi = Wifi()
            wifi.wssid = StringExtensions.encodeBase64(scanResult.SSID)
            // calculateSignalLevel with 100 levels maps the dBm reading onto 0 to 99, and the
            // result is kept as text.
            wifi.rssi = WifiManager.calculateSignalLevel(scanResult.level, 100).toString()

            parseCapabilities(wifi, scanResult)

            wifi.capabilities = scanResult.capabilities

            return wifi
        }

        // Maps the scan capabilities to the security (wsec) and cipher (wcip) codes
        private fun parseCapabilities(wifi: Wifi, scanResult: ScanResult) {
            val cap = scanResult.capabilities
            // Order matters: WPA2 is checked before WPA and CCMP before TKIP. So
            // "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" gives wsec 3 and wcip 2. The WPA patterns need a
            // hyphen straight after WPA, so a "[WPA2-" token cannot match them.
            if (cap.matches(".*\\[WPA2-.*?CCMP.*?\\].*".toRegex())) {
                wifi.wsec = "3"
                wifi.wcip = "2"
            } else if (cap.matches(".*\\[WPA2-.*?TKIP.*?\\].*".toRegex())) {
                wifi.wsec = "3"
                wifi.wcip = "1"
            } else if (cap.matches(".*\\[WPA-.*?CCMP.*?\\].*".toRegex())) {
                wifi.wsec = "2"
                wifi.wcip = "2"
            } else if (cap.matches(".*\\[WPA-.*?TKIP.*?\\].*".toRegex())) {
                wifi.wsec = "2"
                wifi.wcip = "1"
            } else if (cap.matches(".*\\[WEP\\].*".toRegex())) {
                wifi.wsec = "1"
                wifi.wcip = "3"
            } else {
                // Any other capabilities string, such as one holding only [ESS], gets code 0 for
                // both fields.
                wifi.wsec = "0"
                wifi.wcip = "0"
            }
        }
    }
}
