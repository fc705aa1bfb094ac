// Runs the dispenser stand-in on its own: standin.dispenser.MainKt [port], until killed. With no
// phone around, a phone is taken to be on the first dispenser's access point, so its setup port
// is open on 127.0.0.1; once set up, the dispenser goes online on the PubNub relay of the settings.
package standin.dispenser

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: DispenserStandIn.DEFAULT_PORT
    val standIn = DispenserStandIn(Settings(port = port))
    val first = standIn.dispensers.first()
    standIn.phoneJoined(first.ssid)
    Runtime.getRuntime().addShutdownHook(Thread { standIn.stop() })
    println("dispenser ${first.ssid} in setup mode, its setup port on 127.0.0.1:$port")
    Thread.currentThread().join()
}
