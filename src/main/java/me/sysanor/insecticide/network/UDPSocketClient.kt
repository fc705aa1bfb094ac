package me.sysanor.insecticide.network

import android.app.Application
import java.net.DatagramSocket
import java.net.SocketException
import me.sysanor.insecticide.misc.log

/**
 * A UDP socket held open while the app has activities: UDPSocketClientLifecycleCallbacks opens it
 * when an activity is created and closes it when one is destroyed. Nothing in the app sends or
 * reads through it yet, so it carries no protocol of its own.
 */
object UDPSocketClient {

    private val lifecycleCallbacks = UDPSocketClientLifecycleCallbacks()

    private var socket: DatagramSocket? = null

    fun startWith(app: Application?) {
        log("[startWith]")
        app?.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    @Synchronized
    fun start() {
        if (socket != null) return
        try {
            socket = DatagramSocket()
            log("[start] local port ${socket?.localPort}")
        } catch (e: SocketException) {
            log("[start] cannot open socket: $e")
        }
    }

    @Synchronized
    fun stop() {
        log("[stop]")
        socket?.close()
        socket = null
    }

    fun onTerminate(app: Application) {
        app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        stop()
    }
}
