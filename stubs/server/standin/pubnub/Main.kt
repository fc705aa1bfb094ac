// Starts the PubNub stand-ins on their own: the relay (PubNub's network) and the maker's PAM
// backend, on 127.0.0.1:18090 or the port given as the first argument.
package standin.pubnub

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: PubNubRelay.DEFAULT_PORT
    val relay = PubNubRelay(port).start()
    PamBackend(relay).start()
    Runtime.getRuntime().addShutdownHook(Thread { relay.stop() })
    println("PubNub relay and PAM backend on 127.0.0.1:$port (origin 127.0.0.1:$port, secure=false)")
    Thread.currentThread().join()
}
