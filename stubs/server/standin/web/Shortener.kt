// Stand-in for the link shortener (TinyURL-like): shortener/create?url=<long link> answers the
// short link as plain text, and s/<code> redirects to the long link.
package standin.web

import java.math.BigInteger
import java.security.MessageDigest

internal object Shortener {

    /** Code -> long link. */
    private val links = LinkedHashMap<String, String>()

    @Synchronized
    fun links(): Map<String, String> = LinkedHashMap(links)

    @Synchronized
    fun clear() = links.clear()

    /** The same link always gets the same code: the first 7 base-36 digits of its SHA-256. */
    @Synchronized
    private fun shorten(url: String): String {
        val code = BigInteger(1, MessageDigest.getInstance("SHA-256").digest(url.toByteArray())).toString(36).take(7)
        links[code] = url
        return code
    }

    fun handle(call: Call, s: List<String>) {
        if (call.method != "GET") return call.methodNotAllowed()
        when {
            s == listOf("shortener", "create") -> {
                val url = call.query["url"]?.trim().orEmpty()
                // a link has a scheme: http://..., homemat://...
                if (!Regex("[A-Za-z][A-Za-z0-9+.-]*://.+").matches(url)) return call.text(400, "Error")
                call.text(200, "${call.base}/s/${shorten(url)}")
            }
            s.size == 2 && s[0] == "s" -> synchronized(this) { links[s[1]] }?.let { call.redirect(it) } ?: call.notFound()
            else -> call.notFound()
        }
    }
}
