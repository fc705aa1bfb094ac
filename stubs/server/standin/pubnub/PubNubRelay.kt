// Stands in for PubNub's network (its REST API as the Java SDK 4.20 calls it) on 127.0.0.1, plain
// HTTP: time, subscribe v2 with presence, publish, history v2, here-now, heartbeat, leave, mobile push
// (registrations, and a published message's "pn_gcm" payload sent on to the registered devices).
package standin.pubnub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/** One message or presence event on a channel, as the relay keeps it. */
data class RelayMessage(
        val subKey: String,
        val channel: String,
        val timetoken: Long,
        val message: JsonElement,
        /** uuid of the publishing client; null for a server-side publish and presence events */
        val publisher: String?,
        /** false when published with store=0: delivered to subscribers, left out of history */
        val stored: Boolean,
        val meta: JsonElement?
)

/**
 * Keeps everything in memory, per subscribe key (key sets are kept apart; auth keys are ignored).
 * In-process calls take an optional subKey; null means [defaultSubKey], or else the subscribe key
 * of the latest HTTP request, or "demo" before any.
 */
class PubNubRelay @JvmOverloads constructor(
        val port: Int = DEFAULT_PORT,
        /** how long a subscribe with a timetoken is held when nothing arrives */
        private val holdMillis: Long = 20_000
) {
    companion object {
        const val DEFAULT_PORT = 18090
        private const val PRESENCE_SUFFIX = "-pnpres"
    }

    private class Occupant(var timeoutMillis: Long, var lastSeen: Long, var pendingPolls: Int = 0)

    private class KeySet(val subKey: String) {
        /** every message and presence event per channel (presence under "<channel>-pnpres"), in timetoken order */
        val log = HashMap<String, MutableList<RelayMessage>>()
        /** channel -> uuid -> occupant */
        val occupants = HashMap<String, LinkedHashMap<String, Occupant>>()
        /** device id -> push type -> channels */
        val push = HashMap<String, LinkedHashMap<String, LinkedHashSet<String>>>()
        /** channel -> granted auth tokens */
        val grants = HashMap<String, LinkedHashSet<String>>()
    }

    /** Used for in-process calls without a subKey when set. */
    @Volatile
    var defaultSubKey: String? = null

    private val lock = ReentrantLock()
    private val arrived = lock.newCondition()
    private val keySets = HashMap<String, KeySet>()
    private var lastTimetoken = 0L
    @Volatile
    private var lastSubKey: String? = null
    private val listeners = CopyOnWriteArrayList<(RelayMessage) -> Unit>()
    private val pushListeners = CopyOnWriteArrayList<(String, JsonObject) -> Unit>()

    private var server: HttpServer? = null
    @Volatile
    private var running = false
    private var executor: ExecutorService? = null
    private var reaper: ScheduledExecutorService? = null

    // ---- lifecycle

    fun start(): PubNubRelay = apply {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        executor = Executors.newCachedThreadPool { r -> Thread(r, "pubnub-relay").apply { isDaemon = true } }
        http.executor = executor
        http.createContext("/") { exchange -> handle(exchange) }
        running = true
        http.start()
        server = http
        reaper = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "pubnub-relay-presence").apply { isDaemon = true } }
                .apply { scheduleWithFixedDelay({ expireOccupants() }, 1, 1, TimeUnit.SECONDS) }
    }

    fun stop() {
        running = false
        reaper?.shutdownNow()
        server?.stop(0)
        executor?.shutdownNow()
        lock.withLock { arrived.signalAll() }
    }

    // ---- in-process API

    /** Publishes [json] (any JSON text) on [channel] as the server would; returns its timetoken. */
    @JvmOverloads
    fun publish(channel: String, json: String, subKey: String? = null, store: Boolean = true): Long =
            publish(keySet(subKey), channel, JsonParser().parse(json), null, store, null).timetoken

    /** Everything published on [channel] (stored or not), oldest first. */
    @JvmOverloads
    fun messages(channel: String, subKey: String? = null): List<RelayMessage> =
            lock.withLock { keySet(subKey).log[channel]?.toList() ?: emptyList() }

    /** Channels registered for mobile push for [deviceId]; all push types unless [pushType] ("gcm", "apns", "mpns") is given. */
    @JvmOverloads
    fun pushChannels(deviceId: String, subKey: String? = null, pushType: String? = null): List<String> = lock.withLock {
        val types = keySet(subKey).push[deviceId] ?: return emptyList()
        types.filterKeys { pushType == null || it == pushType }.values.flatten().distinct()
    }

    /** Every channel that some device registered for mobile push. */
    @JvmOverloads
    fun pushedChannels(subKey: String? = null): List<String> =
            lock.withLock { keySet(subKey).push.values.flatMap { it.values.flatten() }.distinct() }

    /**
     * Calls [listener] with the device id and the "data" of the "pn_gcm" payload for each device
     * registered (type gcm) on the channel of a message that carries one, as PubNub hands it to FCM.
     */
    fun onMobilePush(listener: (deviceId: String, data: JsonObject) -> Unit) {
        pushListeners.add(listener)
    }

    /** uuids present on [channel] now. */
    @JvmOverloads
    fun presence(channel: String, subKey: String? = null): List<String> =
            lock.withLock { keySet(subKey).occupants[channel]?.keys?.toList() ?: emptyList() }

    /** Records that [token] was granted access to [channel]. */
    @JvmOverloads
    fun grant(channel: String, token: String, subKey: String? = null) {
        lock.withLock { keySet(subKey).grants.getOrPut(channel) { LinkedHashSet() }.add(token) }
    }

    /** Tokens granted on [channel]. */
    @JvmOverloads
    fun grants(channel: String, subKey: String? = null): List<String> =
            lock.withLock { keySet(subKey).grants[channel]?.toList() ?: emptyList() }

    /** Calls [listener] after every publish (HTTP or in-process), outside the relay's lock. */
    fun onPublish(listener: (RelayMessage) -> Unit) {
        listeners.add(listener)
    }

    // ---- store

    private fun keySet(subKey: String?): KeySet {
        val key = subKey ?: defaultSubKey ?: lastSubKey ?: "demo"
        return lock.withLock { keySets.getOrPut(key) { KeySet(key) } }
    }

    /** 17 digits, 10^-7 s, strictly increasing; only under the lock. */
    private fun nextTimetoken(): Long {
        lastTimetoken = maxOf(System.currentTimeMillis() * 10_000, lastTimetoken + 1)
        return lastTimetoken
    }

    private fun append(keys: KeySet, channel: String, message: JsonElement, publisher: String?, store: Boolean, meta: JsonElement?): RelayMessage {
        val entry = RelayMessage(keys.subKey, channel, nextTimetoken(), message, publisher, store, meta)
        keys.log.getOrPut(channel) { ArrayList() }.add(entry)
        arrived.signalAll()
        return entry
    }

    private fun publish(keys: KeySet, channel: String, message: JsonElement, publisher: String?, store: Boolean, meta: JsonElement?): RelayMessage {
        val entry = lock.withLock { append(keys, channel, message, publisher, store, meta) }
        listeners.forEach { it(entry) }
        // Only the "data" object of "pn_gcm" reaches the push listeners here. PubNub sends the
        // whole "pn_gcm" object, "notification" included, to FCM, and sends "pn_apns" to APNs.
        // Here "pn_apns" goes nowhere.
        val data = (message as? JsonObject)?.getAsJsonObject("pn_gcm")?.getAsJsonObject("data") ?: return entry
        val devices = lock.withLock { keys.push.filterValues { channel in it["gcm"].orEmpty() }.keys.toList() }
        devices.forEach { device -> pushListeners.forEach { it(device, data) } }
        return entry
    }

    // ---- presence (under the lock)

    private fun presenceEvent(keys: KeySet, channel: String, action: String, uuid: String) {
        val event = JsonObject().apply {
            addProperty("action", action)
            addProperty("uuid", uuid)
            addProperty("occupancy", keys.occupants[channel]?.size ?: 0)
            addProperty("timestamp", System.currentTimeMillis() / 1000)
        }
        append(keys, channel + PRESENCE_SUFFIX, event, null, false, null)
    }

    /**
     * Presence counts the time that really passed (the monotonic clock), not the wall clock that
     * the phone's `clock` moves in this JVM: the heartbeats of the skipped hours did come.
     */
    private fun elapsedMillis() = System.nanoTime() / 1_000_000

    /** A subscribe or heartbeat from [uuid]: joins the channels it is not on yet, refreshes the rest. */
    private fun seen(keys: KeySet, uuid: String, channels: List<String>, heartbeatSeconds: Long?) {
        val now = elapsedMillis()
        for (channel in channels.filterNot { it.endsWith(PRESENCE_SUFFIX) }) {
            val here = keys.occupants.getOrPut(channel) { LinkedHashMap() }
            val occupant = here[uuid]
            if (occupant == null) {
                here[uuid] = Occupant((heartbeatSeconds ?: 300) * 1000, now)
                presenceEvent(keys, channel, "join", uuid)
            } else {
                occupant.lastSeen = now
                if (heartbeatSeconds != null) occupant.timeoutMillis = heartbeatSeconds * 1000
            }
        }
    }

    private fun polling(keys: KeySet, uuid: String, channels: List<String>, delta: Int) {
        val now = elapsedMillis()
        for (channel in channels) {
            keys.occupants[channel]?.get(uuid)?.let {
                it.pendingPolls += delta
                it.lastSeen = now
            }
        }
    }

    private fun leave(keys: KeySet, uuid: String, channels: List<String>, action: String) {
        for (channel in channels.filterNot { it.endsWith(PRESENCE_SUFFIX) }) {
            if (keys.occupants[channel]?.remove(uuid) != null) presenceEvent(keys, channel, action, uuid)
        }
    }

    private fun expireOccupants() = lock.withLock {
        val now = elapsedMillis()
        for (keys in keySets.values) {
            for ((channel, here) in keys.occupants.entries.toList()) {
                here.filter { (_, o) -> o.pendingPolls <= 0 && now - o.lastSeen > o.timeoutMillis }.keys
                        .forEach { leave(keys, it, listOf(channel), "timeout") }
            }
        }
    }

    // ---- HTTP

    private class Request(val segments: List<String>, val query: Map<String, String>, val body: String)

    private fun decode(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")

    private fun handle(exchange: HttpExchange) {
        try {
            val uri = exchange.requestURI
            val segments = uri.rawPath.split('/').filter { it.isNotEmpty() }.map { decode(it) }
            val query = (uri.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
                val i = it.indexOf('=')
                if (i < 0) decode(it) to "" else decode(it.substring(0, i)) to decode(it.substring(i + 1))
            }
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val (status, answer) = route(Request(segments, query, body))
            val bytes = answer.toString().toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        } catch (e: IOException) {
            // the client went away (a cancelled long poll)
            exchange.close()
        } catch (e: InterruptedException) {
            // stopped while holding a subscribe
            exchange.close()
        } catch (e: Exception) {
            e.printStackTrace()
            exchange.close()
        }
    }

    private fun route(r: Request): Pair<Int, JsonElement> {
        val s = r.segments
        fun at(i: Int) = s.getOrNull(i)
        return when {
            at(0) == "time" -> 200 to JsonArray().apply { add(lock.withLock { nextTimetoken() }) }
            // Channels are matched by exact name only. PubNub's wildcard channels ("a.*"), channel
            // groups and filter expressions on subscribe have no effect here, so such a subscribe
            // never receives the messages PubNub would deliver for them.
            at(0) == "v2" && at(1) == "subscribe" && s.size >= 4 -> subscribe(at(2)!!, csv(at(3)!!), r.query)
            at(0) == "publish" && s.size >= 6 -> publishRequest(s[2], s[4], s.getOrNull(6), r)
            at(0) == "v2" && at(1) == "history" && at(2) == "sub-key" && at(4) == "channel" && s.size >= 6 -> history(s[3], s[5], r.query)
            at(0) == "v2" && at(1) == "presence" && (at(2) == "sub-key" || at(2) == "sub_key") -> presenceRequest(s, r.query)
            at(0) == "v1" && at(1) == "push" && at(2) == "sub-key" && at(4) == "devices" && s.size >= 6 ->
                push(s[3], s[5], at(6) == "remove", r.query)
            else -> 404 to JsonObject().apply {
                addProperty("status", 404)
                addProperty("error", true)
                addProperty("message", "Not Found")
            }
        }
    }

    private fun csv(value: String) = value.split(',').filter { it.isNotEmpty() }

    private fun seenKey(subKey: String): KeySet {
        lastSubKey = subKey
        return keySet(subKey)
    }

    private fun envelope(status: Int, message: String) = JsonObject().apply {
        addProperty("status", status)
        addProperty("message", message)
        addProperty("service", "Presence")
    }

    private fun subscribe(subKey: String, channels: List<String>, query: Map<String, String>): Pair<Int, JsonElement> {
        val keys = seenKey(subKey)
        val uuid = query["uuid"] ?: ""
        val heartbeat = query["heartbeat"]?.toLongOrNull()
        val since = query["tt"]?.toLongOrNull() ?: 0L
        val events = ArrayList<RelayMessage>()
        val timetoken = lock.withLock {
            if (since == 0L) {
                // the handshake: the current timetoken, then this client's joins after it
                val now = nextTimetoken()
                seen(keys, uuid, channels, heartbeat)
                now
            } else {
                seen(keys, uuid, channels, heartbeat)
                polling(keys, uuid, channels, +1)
                try {
                    var left = TimeUnit.MILLISECONDS.toNanos(holdMillis)
                    while (true) {
                        for (channel in channels) {
                            keys.log[channel]?.let { log -> events.addAll(log.filter { it.timetoken > since }) }
                        }
                        if (events.isNotEmpty() || left <= 0 || !running) break
                        left = arrived.awaitNanos(left)
                    }
                } finally {
                    polling(keys, uuid, channels, -1)
                }
                events.sortBy { it.timetoken }
                events.lastOrNull()?.timetoken ?: since
            }
        }
        val messages = JsonArray()
        for (e in events) {
            messages.add(JsonObject().apply {
                // Shard "a", flags "f" and region "r" are fixed values here, where PubNub reports
                // the region that served the message. "b" always repeats the channel, where PubNub
                // gives the channel group or wildcard pattern that matched.
                addProperty("a", "1")
                addProperty("f", 0)
                e.publisher?.let { addProperty("i", it) }
                add("p", JsonObject().apply {
                    addProperty("t", e.timetoken.toString())
                    addProperty("r", 1)
                })
                addProperty("k", e.subKey)
                addProperty("c", e.channel)
                addProperty("b", e.channel)
                add("d", e.message)
                e.meta?.let { add("u", it) }
            })
        }
        return 200 to JsonObject().apply {
            add("t", JsonObject().apply {
                addProperty("t", timetoken.toString())
                addProperty("r", 1)
            })
            add("m", messages)
        }
    }

    private fun publishRequest(subKey: String, channel: String, pathMessage: String?, r: Request): Pair<Int, JsonElement> {
        val keys = seenKey(subKey)
        // Neither the publish key in the path nor a signature is checked, and any message size is
        // accepted. PubNub rejects unknown publish keys and messages over 32 KiB.
        val message = try {
            JsonParser().parse(pathMessage ?: r.body)
        } catch (e: Exception) {
            return 400 to JsonArray().apply { add(0); add("Invalid JSON"); add(lock.withLock { nextTimetoken() }.toString()) }
        }
        val meta = r.query["meta"]?.let { try { JsonParser().parse(it) } catch (e: Exception) { null } }
        val entry = publish(keys, channel, message, r.query["uuid"], r.query["store"] != "0", meta)
        return 200 to JsonArray().apply { add(1); add("Sent"); add(entry.timetoken.toString()) }
    }

    private fun history(subKey: String, channel: String, query: Map<String, String>): Pair<Int, JsonElement> {
        val keys = seenKey(subKey)
        val count = query["count"]?.toIntOrNull()?.takeIf { it in 1..100 } ?: 100
        val reverse = query["reverse"] == "true"
        val withToken = query["include_token"] == "true"
        val start = query["start"]?.toLongOrNull()
        val end = query["end"]?.toLongOrNull()
        // start is exclusive, end inclusive; with both, whichever order they come in
        val (upper, lower) = if (start != null && end != null && start < end) end + 1 to start + 1 else start to end
        val window = lock.withLock {
            (keys.log[channel] ?: emptyList<RelayMessage>()).filter {
                it.stored && (upper == null || it.timetoken < upper) && (lower == null || it.timetoken >= lower)
            }
        }
        val page = if (reverse) window.take(count) else window.takeLast(count)
        val messages = JsonArray()
        for (m in page) {
            messages.add(if (withToken) JsonObject().apply {
                add("message", m.message)
                addProperty("timetoken", m.timetoken)
            } else m.message)
        }
        return 200 to JsonArray().apply {
            add(messages)
            add(page.firstOrNull()?.timetoken ?: 0L)
            add(page.lastOrNull()?.timetoken ?: 0L)
        }
    }

    /** v2/presence/sub-key/{sub}/channel/{chs}/(heartbeat|leave) and v2/presence/sub_key/{sub}[/channel/{chs}] (here now) */
    private fun presenceRequest(s: List<String>, query: Map<String, String>): Pair<Int, JsonElement> {
        val keys = seenKey(s.getOrNull(3) ?: return 404 to envelope(404, "Not Found"))
        val channels = if (s.getOrNull(4) == "channel") csv(s.getOrNull(5) ?: "") else null
        val uuid = query["uuid"] ?: ""
        // Two PubNub presence calls behave differently here. State calls
        // (channel/{chs}/uuid/{uuid}/data) get 404. Where-now (uuid/{uuid} with no "channel"
        // segment) lands in here-now over every occupied channel, where PubNub answers with the
        // channels that uuid is on.
        return when (s.getOrNull(6)) {
            "heartbeat" -> {
                lock.withLock { seen(keys, uuid, channels ?: emptyList(), query["heartbeat"]?.toLongOrNull()) }
                200 to envelope(200, "OK")
            }
            "leave" -> {
                lock.withLock { leave(keys, uuid, channels ?: emptyList(), "leave") }
                200 to envelope(200, "OK").apply { addProperty("action", "leave") }
            }
            null -> hereNow(keys, channels, query)
            else -> 404 to envelope(404, "Not Found")
        }
    }

    private fun hereNow(keys: KeySet, channels: List<String>?, query: Map<String, String>): Pair<Int, JsonElement> {
        val withUuids = query["disable_uuids"] != "1"
        val withState = query["state"] == "1"
        val present = lock.withLock {
            (channels ?: keys.occupants.filterValues { it.isNotEmpty() }.keys.toList())
                    .associateWith { keys.occupants[it]?.keys?.toList() ?: emptyList() }
        }
        fun uuids(list: List<String>) = JsonArray().apply {
            // With state=1 each entry carries only its uuid, since no presence state is ever
            // stored. PubNub adds the "state" set for that uuid.
            list.forEach { add(if (withState) JsonObject().apply { addProperty("uuid", it) } else JsonPrimitive(it)) }
        }
        if (channels != null && channels.size == 1) {
            val list = present.getValue(channels[0])
            return 200 to envelope(200, "OK").apply {
                addProperty("occupancy", list.size)
                if (withUuids) add("uuids", uuids(list))
            }
        }
        return 200 to envelope(200, "OK").apply {
            add("payload", JsonObject().apply {
                add("channels", JsonObject().apply {
                    for ((channel, list) in present) {
                        add(channel, JsonObject().apply {
                            addProperty("occupancy", list.size)
                            if (withUuids) add("uuids", uuids(list))
                        })
                    }
                })
                addProperty("total_channels", present.size)
                addProperty("total_occupancy", present.values.sumOf { it.size })
            })
        }
    }

    private fun push(subKey: String, deviceId: String, removeDevice: Boolean, query: Map<String, String>): Pair<Int, JsonElement> {
        val keys = seenKey(subKey)
        val type = query["type"] ?: "gcm"
        val add = query["add"]?.let { csv(it) }
        val remove = query["remove"]?.let { csv(it) }
        return lock.withLock {
            val types = keys.push.getOrPut(deviceId) { LinkedHashMap() }
            val channels = types.getOrPut(type) { LinkedHashSet() }
            when {
                removeDevice -> {
                    types.remove(type)
                    200 to JsonArray().apply { add(1); add("Removed Device") }
                }
                add != null || remove != null -> {
                    add?.let { channels.addAll(it) }
                    remove?.let { channels.removeAll(it.toSet()) }
                    200 to JsonArray().apply { add(1); add("Modified Channels") }
                }
                else -> 200 to JsonArray().apply { channels.forEach { add(it) } }
            }
        }
    }
}
