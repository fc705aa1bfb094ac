// Stand-in for the phone's browser: it loads a web address that no app opens (from this machine
// only) and hands a redirect to another scheme (e.g. a short link's deep link) on to the app that
// opens it.
package host

import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL

object Browser {

    fun open(device: Device, url: String): String {
        val address = try { URL(url) } catch (e: Exception) { return "no app opens $url" }
        if (!address.protocol.startsWith("http") || !InetAddress.getByName(address.host).isLoopbackAddress)
            return "browser: no connection to ${address.host}"
        // the stand-ins on this machine speak plain HTTP
        val connection = URL("http", address.host, address.port, address.file).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        val status = connection.responseCode
        val location = connection.getHeaderField("Location")
        connection.disconnect()
        if (status !in 300..399 || location == null) return "browser: $url answered $status"
        return "browser: $url -> $location\n" + device.open(location)
    }
}
