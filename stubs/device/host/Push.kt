// The push service's part of the phone (Firebase Cloud Messaging): `push <key>=<value> ...` hands a
// data message to the app as FCM does, through the Firebase stand-in, which starts the app's
// messaging service (the manifest's service for com.google.firebase.MESSAGING_EVENT); so does a
// mobile push that PubNub sends to the phone's token, such as the news of `news <key>=<value> ...`.
package host

import android.os.Handler
import android.os.Looper
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import standin.pubnub.NewsService

/** A value runs up to the next ` <key>=`, so values may hold spaces: `push template=plain in_app_title=Big sale`. */
private fun pairs(arg: String): Map<String, String> {
    val data = LinkedHashMap<String, String>()
    for (pair in arg.trim().split(Regex("\\s+(?=[A-Za-z_][\\w.-]*=)"))) {
        if (pair.isEmpty()) continue
        val eq = pair.indexOf('=')
        require(eq > 0) { "takes <key>=<value> pairs" }
        data[pair.substring(0, eq)] = pair.substring(eq + 1)
    }
    return data
}

fun Device.push(arg: String): String {
    val data = pairs(arg)
    // a topic message comes from the topic the app subscribed to; otherwise it is sent to the token
    val topic = FirebaseMessaging.getInstance().subscribedTopics.sorted().firstOrNull()
    FirebaseMessaging.getInstance().deliver(RemoteMessage(topic?.let { "/topics/$it" }, data))
    return "pushed ${data.keys.joinToString(", ")}" + (topic?.let { " on /topics/$it" } ?: "")
}

/** The maker's news service publishes a news message (the keys of `push`) on the base news channels. */
fun Device.news(arg: String): String {
    val channels = NewsService(StandIns.relay!!).publish(pairs(arg))
    return if (channels.isEmpty()) "no device is registered for news: nothing published" else "news published on ${channels.joinToString()}"
}

/** PubNub's mobile pushes for this phone's token reach the app as FCM delivers them. */
fun receivePubNubPushes() {
    StandIns.relay!!.onMobilePush { device, data ->
        Handler(Looper.getMainLooper()).post {
            if (device == FirebaseInstanceId.getInstance().token)
                FirebaseMessaging.getInstance().deliver(RemoteMessage(null, data.entrySet().associate { it.key to it.value.asString }))
        }
    }
}
