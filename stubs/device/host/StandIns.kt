// The machines around the phone: the stand-ins from stubs/server, started fresh on 127.0.0.1
// each time a phone boots (the start command and the tests alike): the web services, PubNub's
// network with the PAM backend, and the dispensers in the house with the home Wi-Fi.
package host

import standin.dispenser.DispenserStandIn
import standin.pubnub.PamBackend
import standin.pubnub.PubNubRelay
import standin.web.WebServer

object StandIns {

    /** PubNub's network, with the maker's PAM backend answering on it. */
    var relay: PubNubRelay? = null
        private set

    /** The dispensers (one not set up yet, HomeMat-A1B2C3) and the home Wi-Fi (HomeWifi, secret123). */
    var dispensers: DispenserStandIn? = null
        private set

    fun start() {
        WebServer.stop()
        WebServer.start()
        relay?.stop()
        relay = PubNubRelay().start().also { PamBackend(it).start() }
        dispensers?.stop()
        dispensers = DispenserStandIn()
    }
}
