// One dispenser the stand-in plays (not its firmware): its plug, its setup access point, what its
// setups stored, its mode, heater, programs and bottle, and its PubNub link once set up. It
// answers from this state: locally scanw / info / setup, on PubNub the app's commands on
// <ownerChannel>.<uuid>.in with its info on <ownerChannel>.<uuid>.out.
package standin.dispenser

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import java.util.Calendar
import java.util.concurrent.Executors

class StandInDispenser internal constructor(model: DispenserModel, private val standIn: DispenserStandIn) {

    val ssid: String = model.ssid
    /** its access point's signal at the phone, dBm */
    val level: Int = model.level

    /** e.g. HSMFW-2.2.3 */
    @Volatile
    var firmware: String = model.firmware
        private set
    @Volatile
    var pluggedIn: Boolean = false
        private set
    /** its own access point is on: it waits for a setup (setup mode) */
    @Volatile
    var accessPointOn: Boolean = false
        private set
    /** what its setups stored, by the setup command's field names (ocn, uuid, pcc, prpk, prsk, wssid, wpas, dn, gn, tza, ns, ...) */
    val config: Map<String, String> get() = synchronized(this) { LinkedHashMap(stored) }
    /** mde: "", auto, manual, timer8, timer24, eol */
    @Volatile
    var mode: String = ""
        private set
    /** htr asked for in manual and timer modes: off, low, high */
    @Volatile
    var heater: String = "off"
        private set
    /** bottle fill level, percent */
    @Volatile
    var bottle: Int = 100
        private set
    /** its home network's signal as its info reports it (0..99); null: the network's own (HomeNetwork.rssi) */
    @Volatile
    var signal: Int? = null
        private set
    /** every command it was given, locally and on PubNub, oldest first (plain JSON) */
    val received: List<JsonObject> get() = synchronized(this) { ArrayList(log) }

    /** on PubNub now */
    val online: Boolean get() = cloud != null
    val isSetUp: Boolean get() = synchronized(this) { !stored["ocn"].isNullOrEmpty() && !stored["uuid"].isNullOrEmpty() }
    val uuid: String? get() = synchronized(this) { stored["uuid"] }
    val ownerChannel: String? get() = synchronized(this) { stored["ocn"] }

    private val stored = LinkedHashMap<String, String>()
    private val outbox = Executors.newSingleThreadExecutor { r -> Thread(r, "dispenser-out").apply { isDaemon = true } }
    private val log = ArrayList<JsonObject>()
    private var smartPrograms = JsonArray()
    private var smartTimestamp: String? = null
    private var userPrograms = JsonArray()
    private var heaterTune = JsonArray()
    private var timerStart = 0L
    private var modeBeforeEol = "manual"
    private var cloud: Cloud? = null
    /** the form the app's messages come in on PubNub; replies go out the same way */
    private var cloudVariant = Variant.TIME_BASED

    init {
        if (model.pluggedIn) plugIn()
    }

    // ---- what a person does

    /** Plugged in: a dispenser that was never set up opens its access point, a set-up one goes online. */
    fun plugIn() {
        synchronized(this) {
            if (pluggedIn) return
            pluggedIn = true
            if (isSetUp) standIn.later(standIn.settings.joinDelayMillis) { goOnline() } else openAccessPoint()
        }
    }

    /** Pulled out of the socket: its access point and its PubNub link go at once (PubNub times it out). */
    fun unplug() {
        synchronized(this) {
            if (!pluggedIn) return
            pluggedIn = false
            dropCloud(leave = false)
            closeAccessPoint()
        }
    }

    /** The setup button: back into setup mode, access point on. */
    fun pressSetupButton() {
        synchronized(this) {
            if (!pluggedIn) return
            dropCloud(leave = false)
            openAccessPoint()
        }
    }

    /** A new bottle (100) or one running low; at 0 the dispenser goes into "eol". */
    fun setBottle(percent: Int) {
        synchronized(this) {
            bottle = percent.coerceIn(0, 100)
            if (bottle == 0 && mode != "eol") {
                modeBeforeEol = mode
                mode = "eol"
            }
            publishInfo()
        }
    }

    /** Moved nearer to or farther from the home network's access point: its signal there (0..99). */
    fun setSignal(rssi: Int) {
        synchronized(this) {
            signal = rssi.coerceIn(0, 99)
            publishInfo()
        }
    }

    // ---- the setup port (only while the phone is on its access point)

    /** One line from the phone, one line back; null for a line that does not open with its key. */
    internal fun answerLocal(line: String): String? {
        val key = Crypto.keyFromSsid(ssid)
        val opened = Crypto.open(key, line) ?: return null
        val command = JsonParser().parse(opened.text).asJsonObject
        val reply = synchronized(this) {
            log += command
            when {
                command.has("setup") -> setup(command.getAsJsonObject("setup"))
                command.get("cmd")?.asString == "scanw" -> scan()
                command.get("cmd")?.asString == "info" -> info()
                else -> JsonObject().apply { addProperty("res", "unknown") }
            }
        }
        return Crypto.seal(key, reply.toString(), opened.variant)
    }

    /** The Wi-Fi networks it sees, as {wscanres:[{wssid (Base64), rssi, wsec, wcip}]}. */
    private fun scan() = JsonObject().apply {
        add("wscanres", JsonArray().apply {
            for (n in standIn.settings.homeNetworks) add(JsonObject().apply {
                addProperty("wssid", Base64.getEncoder().encodeToString(n.ssid.toByteArray(Charsets.UTF_8)))
                addProperty("rssi", n.rssi)
                addProperty("wsec", n.wsec)
                addProperty("wcip", n.wcip)
            })
        })
    }

    /**
     * Stores what the setup carries; it answers ok when the home network it names is one it sees
     * and the password fits, then leaves setup mode and goes online.
     */
    private fun setup(setup: JsonObject): JsonObject {
        val network = home(decode(setup.string("wssid")), decode(setup.string("wpas")))
        val res = if (network == null) "fail" else "ok"
        if (network != null) {
            for ((name, value) in setup.entrySet()) if (value.isJsonPrimitive) stored[name] = value.asString
            if (mode == "" ) {
                mode = "manual"
                heater = "off"
            }
            standIn.later(standIn.settings.apOffDelayMillis) {
                synchronized(this) { if (accessPointOn) closeAccessPoint() }
                standIn.later(standIn.settings.joinDelayMillis) { goOnline() }
            }
        }
        return JsonObject().apply { add("setup", JsonObject().apply { addProperty("res", res) }) }
    }

    // ---- PubNub

    private fun goOnline() {
        synchronized(this) {
            if (!pluggedIn || accessPointOn || cloud != null || !isSetUp) return
            if (home(decode(stored["wssid"]), decode(stored["wpas"])) == null) return
            val ocn = stored["ocn"]!!
            val uuid = stored["uuid"]!!
            cloud = Cloud(standIn.settings.pubNubOrigin, stored["prpk"] ?: "", stored["prsk"] ?: "", uuid,
                    listOf("$ocn.own", "$ocn.$uuid.in"), standIn.settings.presenceTimeoutSeconds) { channel, message ->
                if (channel == "$ocn.$uuid.in") onCloudMessage(message)
            }.also { it.start() }
        }
    }

    private fun dropCloud(leave: Boolean) {
        val c = cloud ?: return
        cloud = null
        // a leave is an HTTP call: not under this lock
        Thread { c.stop(leave) }.start()
    }

    private fun cloudKey(): ByteArray? = stored["pcc"]?.takeIf { it.isNotEmpty() }?.let { Base64.getDecoder().decode(it) }

    private fun onCloudMessage(message: JsonElement) {
        val opened = synchronized(this) { Crypto.open(cloudKey(), Cloud.text(message)) } ?: return
        val command = try {
            JsonParser().parse(opened.text).asJsonObject
        } catch (e: Exception) {
            return
        }
        synchronized(this) {
            cloudVariant = opened.variant
            log += command
            if (apply(command)) publishInfo()
        }
    }

    /** Applies one command from the app; true when the dispenser answers with its info. */
    private fun apply(c: JsonObject): Boolean {
        when {
            c.has("cmd") -> when (c.get("cmd").asString) {
                "info" -> {}
                "eolrst" -> {
                    bottle = 100
                    if (mode == "eol") mode = modeBeforeEol
                }
                "eol10up" -> {
                    bottle = minOf(100, bottle + 10 * 100 / standIn.settings.bottleDays)
                    if (mode == "eol") mode = modeBeforeEol
                }
                "reboot" -> {
                    reboot()
                    return false
                }
                "factoryrst" -> {
                    factoryReset()
                    return false
                }
                else -> return false
            }
            c.has("ctrl") -> {
                val ctrl = c.getAsJsonObject("ctrl")
                ctrl.string("mde")?.takeIf { it.isNotEmpty() }?.let {
                    mode = it
                    if (it.startsWith("timer")) timerStart = System.currentTimeMillis()
                }
                ctrl.string("htr")?.takeIf { it.isNotEmpty() }?.let { heater = it }
            }
            c.has("sprgrm") || c.has("ssched") -> {
                val s = c.getAsJsonObject(if (c.has("sprgrm")) "sprgrm" else "ssched")
                smartPrograms = s.getAsJsonArray("entries") ?: JsonArray()
                smartTimestamp = s.string("ts")
            }
            c.has("uprgrm") || c.has("usched") -> userPrograms = c.getAsJsonArray(if (c.has("uprgrm")) "uprgrm" else "usched")
            c.has("htune") -> heaterTune = c.getAsJsonArray("htune")
            c.has("setup") -> {
                // an update carries only what changes: empty fields are the command's defaults
                for ((name, value) in c.getAsJsonObject("setup").entrySet()) {
                    if (value.isJsonPrimitive && value.asString.isNotEmpty()) stored[name] = value.asString
                }
            }
            c.has("oad") -> {
                val oad = c.getAsJsonObject("oad")
                updateFirmware(oad.string("host") ?: "", oad.string("file") ?: "")
                return false
            }
            else -> return false
        }
        return true
    }

    private fun publishInfo() {
        val c = cloud ?: return
        val out = "${stored["ocn"]}.${stored["uuid"]}.out"
        val text = Crypto.seal(cloudKey(), info().toString(), cloudVariant)
        // one at a time, in the order they were made, as the dispenser sends them
        outbox.execute {
            try {
                c.publish(out, Cloud.element(text))
            } catch (e: Exception) {
            }
        }
    }

    private fun reboot() {
        dropCloud(leave = true)
        standIn.later(standIn.settings.joinDelayMillis) { goOnline() }
    }

    private fun factoryReset() {
        dropCloud(leave = true)
        stored.clear()
        smartPrograms = JsonArray()
        smartTimestamp = null
        userPrograms = JsonArray()
        heaterTune = JsonArray()
        mode = ""
        heater = "off"
        standIn.later(standIn.settings.joinDelayMillis) { synchronized(this) { if (pluggedIn) openAccessPoint() } }
    }

    /** Downloads http://<host><file> (the firmware host); on success it runs that version after a reboot. */
    private fun updateFirmware(host: String, file: String) {
        Thread {
            try {
                val c = URL("http://" + host + (if (host.endsWith("/") || file.startsWith("/")) "" else "/") + file).openConnection() as HttpURLConnection
                val bytes = try {
                    if (c.responseCode == 200) c.inputStream.use { it.readBytes() } else null
                } finally {
                    c.disconnect()
                }
                if (bytes != null && bytes.isNotEmpty()) synchronized(this) {
                    firmware = file.substringAfterLast('/').removeSuffix(".bin")
                    reboot()
                }
            } catch (e: Exception) {
            }
        }.start()
    }

    // ---- info

    /** {"info":{...}} as the dispenser reports itself. */
    fun info(): JsonObject = synchronized(this) {
        val i = JsonObject()
        i.addProperty("fvers", firmware)
        i.addProperty("vers", "2")
        i.addProperty("cvers", "2")
        stored["dn"]?.let { i.addProperty("dn", it) }
        stored["gn"]?.let { i.addProperty("gn", it) }
        if (isSetUp) i.addProperty("dcn", "${stored["ocn"]}.${stored["uuid"]}")
        endTimer()
        i.addProperty("mde", if (accessPointOn) "setup" else mode)
        val now = Calendar.getInstance()
        when {
            mode.startsWith("timer") -> {
                i.addProperty("htr", heater)
                i.addProperty("sts", "%02d%02d".format(Calendar.getInstance().apply { timeInMillis = timerStart }.get(Calendar.HOUR_OF_DAY),
                        Calendar.getInstance().apply { timeInMillis = timerStart }.get(Calendar.MINUTE)))
                i.addProperty("dur", timerMinutes().toString())
            }
            mode == "auto" -> {
                val running = runningProgram(now)
                i.addProperty("htr", running?.let { heaterAt(it, now) } ?: "off")
                running?.let { p ->
                    p.string("set")?.let { i.addProperty("set", it) }
                    p.string("seid")?.let { i.addProperty("seid", it) }
                    p.string("sts")?.let { i.addProperty("sts", it) }
                    p.string("dur")?.let { i.addProperty("dur", it) }
                }
            }
            mode == "eol" -> i.addProperty("htr", "off")
            else -> i.addProperty("htr", heater)
        }
        smartTimestamp?.let { i.addProperty("sscts", it) }
        i.addProperty("eol", bottle.toString())
        stored["cid"]?.let { i.addProperty("ctry", it) }
        home(decode(stored["wssid"]), decode(stored["wpas"]))?.let { i.addProperty("rssi", signal?.toString() ?: it.rssi) }
        stored["ns"]?.let { i.addProperty("ns", it) }
        stored["eolptl"]?.let { i.addProperty("eolptl", it) }
        i.add("htune", heaterTune.deepCopy())
        i.add("prgms", JsonArray().apply {
            smartPrograms.forEach { add(it.deepCopy()) }
            userPrograms.forEach { add(it.deepCopy()) }
        })
        JsonObject().apply { add("info", i) }
    }

    private fun timerMinutes() = when (mode) {
        "timer8" -> 480
        "timer24" -> 1440
        else -> mode.removePrefix("timer").toIntOrNull()?.let { it * 60 } ?: 0
    }

    /** A timer that ran out leaves the heater off. */
    private fun endTimer() {
        if (mode.startsWith("timer") && System.currentTimeMillis() - timerStart >= timerMinutes() * 60_000L) {
            mode = "manual"
            heater = "off"
        }
    }

    /** The enabled program for today: a user program first, else the smart one. */
    private fun runningProgram(now: Calendar): JsonObject? {
        val today = 1 shl (now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY)
        fun runs(p: JsonElement) = p.isJsonObject && p.asJsonObject.string("en") == "1" &&
                (p.asJsonObject.string("wdp")?.toIntOrNull() ?: 0) and today != 0
        return (userPrograms.firstOrNull { runs(it) } ?: smartPrograms.firstOrNull { runs(it) })?.asJsonObject
    }

    /** The program's heater in this half hour, from its 48-slot program string (o/l/h). */
    private fun heaterAt(program: JsonObject, now: Calendar): String {
        val slot = now.get(Calendar.HOUR_OF_DAY) * 2 + (if (now.get(Calendar.MINUTE) >= 30) 1 else 0)
        return when (program.string("htp")?.getOrNull(slot)) {
            'l' -> "low"
            'h' -> "high"
            else -> "off"
        }
    }

    // ---- helpers

    private fun openAccessPoint() {
        accessPointOn = true
        standIn.airChanged()
    }

    private fun closeAccessPoint() {
        accessPointOn = false
        standIn.airChanged()
    }

    /** The home network with that name and password, if it is in range. */
    private fun home(ssid: String?, password: String?): HomeNetwork? =
            standIn.settings.homeNetworks.firstOrNull { it.ssid == ssid && it.password == (password ?: "") }

    private fun decode(b64: String?): String? = try {
        b64?.let { String(Base64.getDecoder().decode(it), Charsets.UTF_8) }
    } catch (e: IllegalArgumentException) {
        null
    }

    private fun JsonObject.string(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    override fun toString(): String = synchronized(this) {
        val state = when {
            !pluggedIn -> "unplugged"
            accessPointOn -> "setup mode (access point on)"
            online -> "online"
            isSetUp -> "offline"
            else -> "plugged in"
        }
        val name = decode(stored["dn"])?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        val group = decode(stored["gn"])?.takeIf { it.isNotEmpty() }?.let { " group \"$it\"" } ?: ""
        "$ssid$name$group: $state, fw $firmware" + (uuid?.let { ", uuid $it" } ?: "") +
                ", mode ${mode.ifEmpty { "-" }}, heater $heater, bottle $bottle%"
    }
}
