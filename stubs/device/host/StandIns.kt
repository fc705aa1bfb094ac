// The machines around the phone: the stand-ins from stubs/server, started fresh on 127.0.0.1
// each time a phone boots (the start command and the tests alike).
package host

import standin.pubnub.PamBackend
import standin.pubnub.PubNubRelay
import standin.web.WebServer

object StandIns {

    /** PubNub's network, with the maker's PAM backend answering on it. */
    var relay: PubNubRelay? = null
        private set

    fun start() {
        WebServer.stop()
        WebServer.start()
        relay?.stop()
        relay = PubNubRelay().start().also { PamBackend(it).start() }
    }
}
