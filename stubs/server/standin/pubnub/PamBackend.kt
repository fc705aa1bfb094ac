// Stands in for the maker's PubNub Access Manager backend: answers the app's token requests on
// "auth-request", "messaging-request" and "sharing-request" and records the grants in the relay.
package standin.pubnub

import com.google.gson.JsonObject

/**
 * Listens through the relay's in-process API. A PamTokenCmd {aid, at, ocn, respondTo, requestFrom}
 * grants the token `at` on the owner channel `ocn`; a SpamTokenCmd {scn, spam, respondTo,
 * requestFrom} grants `spam` on the sync channel `scn`. The answer {"status":"200"} (or "400" with
 * a message when the token or channel is missing) is published on respondTo, in the same key set.
 */
class PamBackend(private val relay: PubNubRelay) {

    companion object {
        const val AUTH_REQUEST = "auth-request"
        const val MESSAGING_REQUEST = "messaging-request"
        const val SHARING_REQUEST = "sharing-request"
    }

    fun start(): PamBackend = apply {
        relay.onPublish { request ->
            if (request.channel in setOf(AUTH_REQUEST, MESSAGING_REQUEST, SHARING_REQUEST) && request.message.isJsonObject) {
                answer(request)
            }
        }
    }

    private fun answer(request: RelayMessage) {
        val cmd = request.message.asJsonObject
        fun field(name: String) = cmd.get(name)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotEmpty() }
        val respondTo = field("respondTo") ?: return
        val (channel, token) = if (request.channel == SHARING_REQUEST) field("scn") to field("spam") else field("ocn") to field("at")
        val reply = JsonObject()
        if (channel == null || token == null) {
            reply.addProperty("status", "400")
            reply.addProperty("message", "missing channel or token")
        } else {
            relay.grant(channel, token, request.subKey)
            reply.addProperty("status", "200")
        }
        relay.publish(respondTo, reply.toString(), request.subKey)
    }
}
