// Part of the web services stand-in (see WebServer): one HTTP exchange, its request read the way
// the services read it and its one answer written, gzip-compressed when the client asks for it.
package standin.web

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.util.zip.GZIPOutputStream
import javax.imageio.ImageIO

internal class Call(private val exchange: HttpExchange) {

    val method: String = exchange.requestMethod.uppercase()

    /** The path's segments, percent-decoded: "/a/b%40c/" gives [a, b@c]. */
    val segments: List<String> = (exchange.requestURI.path ?: "").split('/').filter { it.isNotEmpty() }

    /** The query's (or a posted form's) fields, decoded; a repeated name keeps its first value. */
    val query: Map<String, String> = form(exchange.requestURI.rawQuery)

    val body: String by lazy { exchange.requestBody.readBytes().toString(Charsets.UTF_8) }

    /** This server as the client reached it, e.g. http://127.0.0.1:18080 */
    val base: String
        get() = "http://" + (header("Host") ?: "127.0.0.1:${exchange.localAddress.port}")

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    fun json(status: Int, value: Any?) = send(status, "application/json; charset=utf-8", gson.toJson(value).toByteArray())

    fun text(status: Int, text: String) = send(status, "text/plain; charset=utf-8", text.toByteArray())

    fun html(status: Int, title: String, body: String) = send(status, "text/html; charset=utf-8",
            ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>${esc(title)}</title></head>\n" +
                    "<body>\n$body\n</body></html>\n").toByteArray())

    fun xml(status: Int, xml: String) = send(status, "application/xml", xml.toByteArray())

    fun bytes(status: Int, type: String, bytes: ByteArray) = send(status, type, bytes, compress = false)

    fun redirect(location: String) {
        exchange.responseHeaders.set("Location", location)
        exchange.sendResponseHeaders(302, -1)
    }

    fun setHeader(name: String, value: String) = exchange.responseHeaders.set(name, value)

    fun notFound() = text(404, "Not found: ${exchange.requestURI.path}")

    fun methodNotAllowed() = text(405, "Method $method not allowed on ${exchange.requestURI.path}")

    private fun send(status: Int, type: String, bytes: ByteArray, compress: Boolean = true) {
        var out = bytes
        if (compress && header("Accept-Encoding")?.contains("gzip", ignoreCase = true) == true) {
            out = ByteArrayOutputStream().also { b -> GZIPOutputStream(b).use { it.write(bytes) } }.toByteArray()
            exchange.responseHeaders.set("Content-Encoding", "gzip")
        }
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, if (out.isEmpty()) -1 else out.size.toLong())
        if (out.isNotEmpty()) exchange.responseBody.use { it.write(out) }
    }

    companion object {
        val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

        /** "a=1&b=x%20y" as a map; also the body of a posted HTML form. */
        fun form(raw: String?): Map<String, String> {
            val map = LinkedHashMap<String, String>()
            raw?.split('&')?.filter { it.isNotEmpty() }?.forEach {
                val name = URLDecoder.decode(it.substringBefore('='), "UTF-8")
                if (name !in map) map[name] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            return map
        }

        /** A small picture ("png" or "jpg"): two bands in colours taken from [seed]. */
        fun picture(width: Int, height: Int, seed: String, format: String): ByteArray {
            val hue = (seed.hashCode() and 0xffff) / 65535f
            val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            val g = image.createGraphics()
            g.color = Color.getHSBColor(hue, 0.6f, 0.9f)
            g.fillRect(0, 0, width, height)
            g.color = Color.getHSBColor(hue, 0.8f, 0.5f)
            g.fillRect(0, height * 2 / 3, width, height - height * 2 / 3)
            g.dispose()
            return ByteArrayOutputStream().also { ImageIO.write(image, format, it) }.toByteArray()
        }

        fun esc(text: String): String =
                text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    }
}
