// Stands in for the dispensers around the phone (not their firmware): each one's setup access
// point and its setup port (a TCP line protocol, here on 127.0.0.1:18023, open while the phone is
// on that dispenser's access point, as 192.168.1.1:23 is only there), and each one on PubNub once
// set up. The home Wi-Fi networks around are its settings too.
package standin.dispenser

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** An access point in the air: a home network or a dispenser in setup mode. */
data class AccessPoint(
        val ssid: String,
        /** "" for an open network */
        val password: String,
        val capabilities: String,
        /** dBm at the phone */
        val level: Int,
        val frequency: Int,
        val bssid: String,
        /** the dispenser whose access point this is, or null for a home network */
        val dispenser: StandInDispenser?
)

class DispenserStandIn(val settings: Settings = Settings()) {

    private val list = CopyOnWriteArrayList<StandInDispenser>()
    private val listeners = CopyOnWriteArrayList<() -> Unit>()
    private val connections = CopyOnWriteArrayList<Socket>()
    private val timer: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "dispenser-stand-in").apply { isDaemon = true }
    }

    /** The dispenser whose access point the phone is on, whose setup port is open. */
    @Volatile
    var phoneOn: StandInDispenser? = null
        private set
    private var server: ServerSocket? = null
    @Volatile
    private var stopped = false

    init {
        settings.dispensers.forEach { add(it) }
    }

    /** The dispensers, in the order they came. */
    val dispensers: List<StandInDispenser> get() = list.toList()

    /** The dispenser with that SSID, or the one whose SSID ends with it (e.g. "A1B2C3"). */
    fun find(name: String): StandInDispenser? =
            list.firstOrNull { it.ssid.equals(name, true) } ?: list.firstOrNull { it.ssid.endsWith(name, true) }

    /** A new dispenser in the house (plugged in unless the model says not). */
    fun add(model: DispenserModel): StandInDispenser = StandInDispenser(model, this).also { list += it; airChanged() }

    /** The access points around: the home networks and the dispensers in setup mode. */
    fun accessPoints(): List<AccessPoint> =
            settings.homeNetworks.mapIndexed { i, n ->
                AccessPoint(n.ssid, n.password, n.capabilities, n.level, n.frequency, "a4:2b:b0:%02x:10:01".format(i + 1), null)
            } + list.filter { it.pluggedIn && it.accessPointOn }.map { d ->
                AccessPoint(d.ssid, "", "[ESS]", d.level, 2412, "5c:cf:7f:" + d.ssid.takeLast(6).chunked(2).joinToString(":").lowercase(), d)
            }

    /** Called on every change of the access points around (from the stand-in's threads). */
    fun onAirChanged(listener: () -> Unit) {
        listeners += listener
    }

    // ---- the phone on a dispenser's access point

    /** The phone associates with [ssid]: true when a dispenser's access point takes it (its setup port opens). */
    @Synchronized
    fun phoneJoined(ssid: String): Boolean {
        val d = list.firstOrNull { it.ssid == ssid && it.pluggedIn && it.accessPointOn } ?: return false
        if (phoneOn !== d) {
            closePort()
            phoneOn = d
            openPort(d)
        }
        return true
    }

    /** The phone left the dispenser's access point: its setup port is gone. */
    @Synchronized
    fun phoneLeft() {
        phoneOn = null
        closePort()
    }

    fun stop() {
        stopped = true
        phoneLeft()
        timer.shutdownNow()
        list.forEach { it.unplug() }
    }

    // ---- for the dispensers

    internal fun later(millis: Long, step: () -> Unit) {
        if (stopped) return
        timer.schedule({
            try {
                step()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, millis, TimeUnit.MILLISECONDS)
    }

    internal fun airChanged() {
        later(0) {
            synchronized(this) {
                val d = phoneOn
                if (d != null && !(d.pluggedIn && d.accessPointOn)) phoneLeft()
            }
            listeners.forEach { it() }
        }
    }

    private fun openPort(d: StandInDispenser) {
        val s = ServerSocket()
        s.reuseAddress = true
        s.bind(InetSocketAddress(InetAddress.getByName(settings.address), settings.port))
        server = s
        Thread({
            while (!s.isClosed) {
                val socket = try {
                    s.accept()
                } catch (e: IOException) {
                    break
                }
                connections += socket
                Thread({ serve(d, socket) }, "dispenser-${d.ssid}-link").apply { isDaemon = true; start() }
            }
        }, "dispenser-${d.ssid}-port").apply { isDaemon = true; start() }
    }

    private fun closePort() {
        server?.close()
        server = null
        connections.forEach {
            try {
                it.close()
            } catch (e: IOException) {
            }
        }
        connections.clear()
    }

    /** One JSON command a line in, one reply line out. */
    private fun serve(d: StandInDispenser, socket: Socket) {
        try {
            socket.use {
                val reader = BufferedReader(InputStreamReader(it.getInputStream(), Charsets.UTF_8))
                val writer = OutputStreamWriter(it.getOutputStream(), Charsets.UTF_8)
                while (true) {
                    val line = reader.readLine() ?: break
                    if (line.isBlank()) continue
                    val reply = d.answerLocal(line) ?: continue
                    writer.write(reply + "\n")
                    writer.flush()
                }
            }
        } catch (e: IOException) {
            // the phone went away, or the access point closed
        } finally {
            connections -= socket
        }
    }

    companion object {
        const val DEFAULT_PORT = 18023
    }
}
