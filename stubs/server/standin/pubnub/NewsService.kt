// Stands in for the maker's news service: it publishes a news message through PubNub on the base
// news channels (<news>.<country>.<language>) that devices registered for mobile push, where the
// channel's history keeps it and PubNub pushes it (its "pn_gcm" payload) to the registered devices.
package standin.pubnub

import com.google.gson.JsonObject

class NewsService(private val relay: PubNubRelay) {

    companion object {
        /** The namespace of the news channels. */
        const val NEWS = "92fbb178-0e70-4d1e-8462-cbd13d13fc9e"
        private val BASE = Regex("${Regex.escape(NEWS)}\\.[^.]+\\.[^.]+")
    }

    /**
     * Publishes [fields] (template, notification_title, in_app_title, ...; time_stamp, in seconds,
     * is now unless given) as the message for all and as its mobile push; returns the channels.
     */
    fun publish(fields: Map<String, String>): List<String> {
        val data = JsonObject()
        fields.forEach { (key, value) -> data.addProperty(key, value) }
        if (!data.has("time_stamp")) data.addProperty("time_stamp", System.currentTimeMillis() / 1000)
        val message = JsonObject().apply {
            add("data_for_all", data)
            add("pn_gcm", JsonObject().apply { add("data", data) })
        }
        return relay.pushedChannels().filter { BASE.matches(it) }.onEach { relay.publish(it, message.toString()) }
    }
}
