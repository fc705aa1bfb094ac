/*
 * Sends dispenser commands over a TCP socket from a background thread and hands each reply to
 * listeners on the thread that built the client. Callers use send(), which starts the thread if
 * needed and adds commands to a blocking queue. The thread connects, writes one command line
 * (encrypted when LocalUser enables it), reads one reply line, decrypts it and posts it to a
 * Handler. The handler callback tries to parse the reply as a scan, then info, then setup response
 * and calls the matching listener; a setup reply also stops the client.
 */
package me.sysanor.insecticide.network

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.text.TextUtils

import com.common.android.utils.ContextHelper
import com.common.android.utils.extensions.ResourceExtensions
import com.common.android.utils.extensions.getString
import com.common.android.utils.misc.GsonProvider
import com.solnelix.homemat.R

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.Closeable
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue

import javax.net.SocketFactory

import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.dispenser.commands.DispenserCmd
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.Info
import me.sysanor.insecticide.models.InfoResponse
import me.sysanor.insecticide.models.ScanResponse
import me.sysanor.insecticide.models.SetupResponse
import me.sysanor.insecticide.storage.LocalUser

import net.vallavan.android.deviceinfo.library.misc.Callback
import net.vallavan.openssl.jni.NativeOpenSSL

class DispenserSocketClientImpl(private val context: Context) {

    /**
     * Pending commands; the socket thread blocks in take() until one arrives, and stop() or
     * reset() discard everything still waiting.
     */
    private val queue = LinkedBlockingQueue<DispenserCmd>()
    private var socketThread: SocketThread? = null

    /**
     * Volatile because start/stop run under the monitor while other threads may read the flag.
     */
    @Volatile
    private var isStarted = false

    /**
     * Parse order matters: a reply counts as scan if it has wscanres, otherwise as info if
     * parseInfoMessage yields one, otherwise as setup; returning false means no type matched,
     * parsing threw, or obj was not a String.
     */
    private val handlerCallback: Handler.Callback = Handler.Callback { msg ->

        log("[handlerCallback] handleMessage, msg: $msg")
        log("[handlerCallback] !(msg.obj instanceof String): ${msg.obj !is String}")

        if (msg.obj !is String)
            return@Callback false

        // SCAN
        try {
            val gson = GsonProvider.getGson()
            val scanResponse = gson.fromJson(msg.obj as String, ScanResponse::class.java)
            log("[handlerCallback] scanResponse: $scanResponse")
            log("[handlerCallback] scanResponse != null && scanResponse.wscanres != null: ${scanResponse.wscanres != null}")
            if (scanResponse.wscanres != null) {
                onScanResponse(scanResponse)
                return@Callback true
            }

            // INFO
            val infoResponse = InfoResponse()
            infoResponse.info = Info.parseInfoMessage(msg.obj as String)
            log("[handlerCallback] infoResponse: $infoResponse")
            log("[handlerCallback] infoResponse != null && infoResponse.info != null: ${infoResponse.info != null}")
            if (infoResponse.info != null) {
                onInfoResponse(infoResponse)
                return@Callback true
            }

            // SETUP
            val setupResponse = gson.fromJson(msg.obj as String, SetupResponse::class.java)
            log("[handlerCallback] setupResponse: $setupResponse")
            log("[handlerCallback] setupResponse != null && setupResponse.setup != null: ${setupResponse.setup != null}")
            if (setupResponse.setup != null) {
                onSetupResponse(setupResponse)
                return@Callback true
            }
        } catch (e: Exception) {
            log("[handlerCallback] exception while parsing response")
            e.printStackTrace()
        }

        false
    }

    /**
     * Built without a Looper argument, so it binds to the constructing thread's Looper; that
     * thread must have one and receives all listener calls.
     */
    private val handler = Handler(handlerCallback)

    private var onSetupResponseListener: Callback<SetupResponse>? = null
    private var onScanResponseListener: Callback<ScanResponse>? = null
    private var onInfoResponseListener: Callback<InfoResponse>? = null

    /**
     * Idempotent; each start creates a new SocketThread because a finished Thread cannot be
     * started again.
     */
    @Synchronized
    fun start() {
        log("[start] isStarted: $isStarted")
        if (!isStarted) {
            isStarted = true
            log("Starting socket client")
            socketThread = SocketThread()
            socketThread?.start()
        }
    }

    /**
     * The queue is cleared before shutdown so unsent commands are dropped; a command already taken
     * by the thread may still be written.
     */
    @Synchronized
    fun stop() {
        if (isStarted) {
            log("Stopping socket client")
            queue.clear()
            isStarted = false
            socketThread?.shutdown()
            socketThread = null
        }
    }

    @Synchronized
    fun restart() {
        log("Restarting socket client")
        stop()
        start()
    }

    @Synchronized
    fun reset() {
        log("Resetting socket client queue")
        queue.clear()
    }

    @Synchronized
    fun send(vararg cmds: DispenserCmd) {
        log("[send] cmds: $cmds")
        start()
        for (cmd in cmds) {
            queue.add(cmd)
        }
    }

    /**
     * Stops first, so a listener that calls send() gets a fresh socket thread rather than the old
     * one.
     */
    private fun onSetupResponse(setupResponse: SetupResponse) {
        stop()
        if (onSetupResponseListener != null)
            onSetupResponseListener!!.onComplete(setupResponse)

    }

    private fun onScanResponse(scanResponse: ScanResponse) {
        if (onScanResponseListener != null)
            onScanResponseListener!!.onComplete(scanResponse)
    }

    private fun onInfoResponse(infoResponse: InfoResponse) {
        log("[onInfoResponse] onInfoResponseListener: $onInfoResponseListener")
        if (onInfoResponseListener != null)
            onInfoResponseListener!!.onComplete(infoResponse)
    }

    fun setOnInfoResponseListener(onInfoResponseCallback: Callback<InfoResponse>?) {
        onInfoResponseListener = onInfoResponseCallback
    }

    fun setOnScanResponseListener(onScanResponseListener: Callback<ScanResponse>?) {
        this.onScanResponseListener = onScanResponseListener
    }

    fun setOnSetupResponseListener(onSetupResponseListener: Callback<SetupResponse>?) {
        this.onSetupResponseListener = onSetupResponseListener
    }

    /**
     * Owns the socket and retry state; only this thread touches them, apart from shutdown().
     */
    private inner class SocketThread internal constructor() : Thread("dispenser-socket-client") {

        private val openSSL: NativeOpenSSL = NativeOpenSSL()

        private var socket: Socket? = null

        /**
         * Loop condition of run(); cleared only by shutdown().
         */
        private var isRunning = true
        private var lastCommand: DispenserCmd? = null
        /**
         * Counts resends of lastCommand; reset after a success or once the limit is hit.
         */
        private var retries: Int = 0

        /**
         * Runs in the constructor, that is on the thread calling start(), before run() begins.
         */
        init {
            openSSL.init()
        }

        /**
         * The interrupt wakes a blocked queue.take() or retry sleep; the InterruptedException is
         * caught in run() and the loop then sees isRunning false and exits.
         */
        @Synchronized
        fun shutdown() {
            isRunning = false
            interrupt()
        }

        override fun run() {
            log("[run] Socket thread started, isRunning: $isRunning")

            // One command per iteration; the socket stays open across iterations and is only
            // recreated after an IOException.
            while (isRunning) {
                try {
                    try {
                        connectToSocket()
                        writeCommand(takeCommand())
                        readResponse()
                        // Reached only when write and read both finished, including an empty
                        // reply, so the command counts as done.
                        lastCommand = null
                        retries = 0
                    } catch (e: IOException) {
                        log("[run] Exception in socket thread, retrying")
                        closeQuietly(socket)
                        socket = null
                        Thread.sleep(RETRY_TIME_OUT.toLong())

                        e.printStackTrace()
                    }
                } catch (e: InterruptedException) {
                    log("[run] Socket thread was interrupted")
                    e.printStackTrace()
                } catch (e: Exception) {
                    log("[run] exception")
                    e.printStackTrace()
                }
            }

            closeQuietly(socket)
            socket = null

            log("[run] Socket thread stopped")
        }

        /**
         * Example: after a failure lastCommand stays set, the next five calls return it (retries 1
         * to 5), and the sixth resets retries and takes a new command, so a command is written at
         * most six times.
         */
        private fun takeCommand(): DispenserCmd {
            log("[takeCommand]")
            log("[takeCommand] lastCommand: $lastCommand")

            if (lastCommand != null) {
                if (retries < 5) {
                    retries++
                    log("[takeCommand] Retrying command")
                    return lastCommand!!
                } else {
                    log("[takeCommand] Max retries reached, aborting command")
                    retries = 0
                }
            }

            log("[takeCommand] queue size: " + queue.size)
            lastCommand = queue.take()
            log("[takeCommand] queue.take: $lastCommand")
            return lastCommand!!
        }

        @Throws(IOException::class)
        private fun connectToSocket() {
            log("[connectToSocket]")
            log("[connectToSocket] socket: $socket")

            // Reuses the socket while it is open.
            if (socket != null && !socket!!.isClosed)
                return

            log("[connectToSocket] creating socket")
            socket = createSocket()
            log("[connectToSocket] socket created")

            socket!!.sendBufferSize = SEND_BUFFER_SIZE
            socket!!.receiveBufferSize = RECEIVE_BUFFER_SIZE
            // 1500 ms read timeout, so readLine() throws SocketTimeoutException, an IOException,
            // which leads into the retry path.
            socket!!.soTimeout = SOCKET_TIME_OUT

            log("[connectToSocket] socket connecting...")

            // Address and port come from resources, read lazily once on first connect.
            socket!!.connect(InetSocketAddress(InetAddress.getByName(SOCKET_ADDRESS), SOCKET_PORT), SOCKET_TIME_OUT)

            log("[connectToSocket] socket connecting done")
        }

        @Throws(IOException::class)
        private fun writeCommand(command: DispenserCmd) {
            log("[writeCommand] command: $command")
            val outputStream = socket!!.getOutputStream()
            // A new writer wraps the same stream on every call; it is flushed but not closed
            // because closing it would close the socket.
            val writer = PrintWriter(BufferedWriter(OutputStreamWriter(outputStream, "UTF-8")))

            var message = command.toJson()
            log("[writeCommand] Writing message: $message")
            // One newline-terminated line per command; the newline is the framing the reader side
            // relies on.
            message = "${encrypt(command.toJson())}\n"
            writer.print(message)
            writer.flush()
            log("[writeCommand] Writing message complete")
        }

        @Throws(IOException::class)
        private fun readResponse() {
            log("[readResponse]")
            val inputStream = socket!!.getInputStream()
            val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))

            var message: String?
            val response = reader.readLine()
            log("[readResponse] response: $response")
            if (!TextUtils.isEmpty(response)) {
                message = decrypt(response)
                log("[readResponse] Received message: $message")
                // Moves the decrypted text from the socket thread to the handler's thread.
                val msg = handler.obtainMessage()
                msg.obj = message
                handler.sendMessage(msg)
            }
        }

        @Throws(IOException::class)
        private fun createSocket(): Socket {
            log("[createSocket] SDK_IN: " + Build.VERSION.SDK_INT)
            var socket: Socket?

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // bind the socket to the wifi network the dispenser is on
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val netArray = cm.allNetworks
                socket = null
                for (net in netArray) {
                    if (cm.getNetworkInfo(net) != null &&
                            cm.getNetworkInfo(net).type == ConnectivityManager.TYPE_WIFI) {
                        socket = net.socketFactory.createSocket()
                        break
                    }
                }
                if (socket == null)
                    throw IOException("Could not create socket")

            } else {
                socket = SocketFactory.getDefault().createSocket()
            }

            return socket!!
        }

        /**
         * Swallows close failures so cleanup in the retry path and at thread exit cannot throw.
         */
        protected fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (ignored: IOException) {
                }

            }
        }

        @Throws(IOException::class)
        protected fun decrypt(message: String): String {
            var result = message
            if (LocalUser.useEncryption(ContextHelper.getApplication() as Context)) {
                val wifi = LocalUser.selectedDispenserWifi ?: throw IllegalStateException("No dispenser wifi available")
                val key = Dispenser.createCipherFromSSID(wifi.SSID!!)
                // Selects between the two cipher variants by LocalUser's flag; both sides must use
                // the same one or the reply cannot be read.
                result = if (LocalUser.useTimeBasedEncryption()) {
                    openSSL.decrypt(key, message).data!!
                } else {
                    openSSL.decryptV1(key, message)
                }
            }
            return result
        }

        /**
         * Mirror of decrypt with the same key source and variant choice; plain text is returned
         * unchanged when encryption is off.
         */
        protected fun encrypt(message: String): String {
            var result = message
            if (LocalUser.useEncryption(ContextHelper.getApplication() as Context)) {
                val wifi = LocalUser.selectedDispenserWifi ?: throw IllegalStateException("No dispenser wifi available")
                val key = Dispenser.createCipherFromSSID(wifi.SSID!!)
                result = if (LocalUser.useTimeBasedEncryption()) {
                    openSSL.encrypt(key, message).data!!
                } else {
                    openSSL.encryptV1(key, message)
                }
            }
            return result
        }
    }

    companion object {

        private val TAG = "DispenserSocketClient"

        /**
         * Milliseconds; used both as connect timeout and read timeout.
         */
        private val SOCKET_TIME_OUT = 1500
        /**
         * Milliseconds to sleep after a failed connect, write or read.
         */
        private val RETRY_TIME_OUT = 2000
        private val RECEIVE_BUFFER_SIZE = 32 * 1024
        private val SEND_BUFFER_SIZE = 32 * 1024

        private val SOCKET_ADDRESS by lazy { R.string.dispenser_socket_address.getString() }
        private val SOCKET_PORT by lazy { ResourceExtensions.getResources().getInteger(R.integer.dispenser_socket_port) }

        private var sInstance: DispenserSocketClientImpl? = null

        /**
         * Lazily creates one shared client; only the first caller's context is kept, and later
         * contexts are ignored.
         */
        fun getInstance(context: Context): DispenserSocketClientImpl {
            if (sInstance == null)
                sInstance = DispenserSocketClientImpl(context)
            return sInstance!!
        }
    }
}
