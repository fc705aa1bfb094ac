// Stand-in for the phone's web view engine: Robolectric's WebView only records the address it is
// asked to load; this one also loads the page (from this machine only) so its text can be seen.
package host

import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL

@Implements(WebView::class)
class HostWebView : ShadowWebView() {

    /** The loaded page's text, or what went wrong; null while it loads. */
    @Volatile
    var pageText: String? = null
        private set

    @Implementation
    override fun loadUrl(url: String?) {
        super.loadUrl(url)
        url?.let { load(it) }
    }

    @Implementation
    override fun loadUrl(url: String?, additionalHttpHeaders: Map<String, String>?) {
        super.loadUrl(url, additionalHttpHeaders)
        url?.let { load(it) }
    }

    private fun load(url: String) {
        pageText = null
        Thread({
            pageText = try {
                val address = URL(url)
                if (address.protocol != "http" || !InetAddress.getByName(address.host).isLoopbackAddress) {
                    "(no connection to ${address.host})"
                } else {
                    val connection = address.openConnection() as HttpURLConnection
                    connection.connectTimeout = 5000
                    connection.readTimeout = 5000
                    val status = connection.responseCode
                    val html = (if (status < 400) connection.inputStream else connection.errorStream)
                            ?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
                    (if (status >= 400) "($status) " else "") + text(html)
                }
            } catch (e: Exception) {
                "(page not loaded: $e)"
            }
        }, "web view").apply { isDaemon = true }.start()
    }

    private fun text(html: String) = html
            .replace(Regex("(?is)<(head|script|style)\\b.*?</\\1>"), " ")
            .replace(Regex("<[^>]*>"), " ")
            .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&")
            .replace(Regex("\\s+"), " ")
            .trim()
}
