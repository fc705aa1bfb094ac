// The push service's part of the phone (Firebase Cloud Messaging): `push <key>=<value> ...` hands a
// data message to the app as FCM does, through the Firebase stand-in, which starts the app's
// messaging service (the manifest's service for com.google.firebase.MESSAGING_EVENT).
package host

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage

/** A value runs up to the next ` <key>=`, so values may hold spaces: `push template=plain in_app_title=Big sale`. */
fun Device.push(arg: String): String {
    val data = LinkedHashMap<String, String>()
    for (pair in arg.trim().split(Regex("\\s+(?=[A-Za-z_][\\w.-]*=)"))) {
        if (pair.isEmpty()) continue
        val eq = pair.indexOf('=')
        require(eq > 0) { "push takes <key>=<value> pairs" }
        data[pair.substring(0, eq)] = pair.substring(eq + 1)
    }
    // a topic message comes from the topic the app subscribed to; otherwise it is sent to the token
    val topic = FirebaseMessaging.getInstance().subscribedTopics.sorted().firstOrNull()
    FirebaseMessaging.getInstance().deliver(RemoteMessage(topic?.let { "/topics/$it" }, data))
    return "pushed ${data.keys.joinToString(", ")}" + (topic?.let { " on /topics/$it" } ?: "")
}
