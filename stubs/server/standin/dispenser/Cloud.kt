// A dispenser's PubNub client: PubNub's REST API over plain HTTP to the relay (the origin from the
// settings), as a device speaks it: a subscribe long-poll (which also keeps its presence on the
// channels), publish, and leave.
package standin.dispenser

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * One daemon thread, begun by start, long-polls subscribe from timetoken "0". It carries each
 * answer's timetoken into the next poll and passes the answer's messages to onMessage while
 * running is set; any failure waits one second and polls again. stop cuts the open poll and
 * interrupts that thread until it ends, then may send a leave; publish posts the JSON body with
 * store=0.
 */
internal class Cloud(
        private val origin: String,
        private val publishKey: String,
        private val subscribeKey: String,
        private val uuid: String,
        private val channels: List<String>,
        private val heartbeatSeconds: Int,
        private val onMessage: (channel: String, message: JsonElement) -> Unit
) {
    @Volatile
    private var running = false
    @Volatile
    private var poll: HttpURLConnection? = null
    private var thread: Thread? = null

    fun start() {
        running = true
        thread = Thread({ loop() }, "dispenser-$uuid").apply { isDaemon = true; start() }
    }

    /** Stops polling; with [leave] it says goodbye first (a reboot), without it PubNub times it out (unplugged). */
    fun stop(leave: Boolean) {
        running = false
        // a poll the loop was just starting is cut too, so the leave is the last the relay hears
        while (thread?.isAlive == true) {
            poll?.disconnect()
            thread?.interrupt()
            thread?.join(50)
        }
        if (leave) {
            try {
                get("/v2/presence/sub-key/${enc(subscribeKey)}/channel/${channels.joinToString(",") { enc(it) }}/leave?uuid=${enc(uuid)}")
            } catch (e: IOException) {
            }
        }
    }

    fun publish(channel: String, message: JsonElement) {
        val url = URL("http://$origin/publish/${enc(publishKey)}/${enc(subscribeKey)}/0/${enc(channel)}/0?uuid=${enc(uuid)}&store=0")
        val c = url.openConnection() as HttpURLConnection
        try {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(message.toString().toByteArray(Charsets.UTF_8)) }
            c.inputStream.use { it.readBytes() }
        } finally {
            c.disconnect()
        }
    }

    private fun loop() {
        var timetoken = "0"
        while (running) {
            try {
                val path = "/v2/subscribe/${enc(subscribeKey)}/${channels.joinToString(",") { enc(it) }}/0" +
                        "?uuid=${enc(uuid)}&heartbeat=$heartbeatSeconds&tt=$timetoken"
                val answer = JsonParser().parse(get(path, keep = true)).asJsonObject
                timetoken = answer.getAsJsonObject("t").get("t").asString
                for (m in answer.getAsJsonArray("m")) {
                    val o = m.asJsonObject
                    if (running) onMessage(o.get("c").asString, o.get("d"))
                }
            } catch (e: Exception) {
                if (!running) break
                try {
                    Thread.sleep(1000)
                } catch (i: InterruptedException) {
                    break
                }
            }
        }
    }

    private fun get(path: String, keep: Boolean = false): String {
        val c = URL("http://$origin$path").openConnection() as HttpURLConnection
        c.readTimeout = 60_000
        if (keep) poll = c
        try {
            return c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            c.disconnect()
            if (keep) poll = null
        }
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")

    companion object {
        fun text(element: JsonElement): String =
                if (element.isJsonPrimitive) element.asString else element.toString()

        fun element(text: String): JsonElement =
                if (text.trimStart().startsWith("{")) JsonParser().parse(text) else JsonPrimitive(text)
    }
}
