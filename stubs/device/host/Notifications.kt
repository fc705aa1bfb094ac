// The phone's notification shade: what the app posted to the NotificationManager (as Robolectric's
// shadow holds it), newest first, and a finger's tap on one, which sends its content intent and
// removes an auto-cancel notification, as the shade does.
package host

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.service.notification.StatusBarNotification

private fun Device.shade(): List<StatusBarNotification> =
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications
                .sortedByDescending { HostNotificationManager.posted[it.tag to it.id] }

private fun StatusBarNotification.line(): String {
    val extras = notification.extras
    val title = extras.getCharSequence(Notification.EXTRA_TITLE)
    val text = extras.getCharSequence(Notification.EXTRA_TEXT)
    val sub = extras.getCharSequence(Notification.EXTRA_SUB_TEXT)
    return listOfNotNull(title, text, sub).joinToString(" | ")
}

/** `notifications`: each posted notification's title, text (and sub-text), numbered from the top. */
fun Device.notifications(): String {
    val list = shade()
    if (list.isEmpty()) return "no notifications"
    return list.mapIndexed { i, n -> "${i + 1}. ${n.line()}" }.joinToString("\n")
}

/** `notification <n or text>`: taps that notification in the shade. */
fun Device.tapNotification(arg: String): String {
    val list = shade()
    val n = arg.trim().toIntOrNull()?.let { list.getOrNull(it - 1) }
            ?: list.firstOrNull { arg.isNotBlank() && it.line().contains(arg.trim(), ignoreCase = true) }
            ?: throw IllegalArgumentException("no notification \"$arg\" in the shade")
    val notification = n.notification
    notification.contentIntent?.send()
    if (notification.flags and Notification.FLAG_AUTO_CANCEL != 0) {
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(n.tag, n.id)
    }
    return "tapped notification \"${n.line()}\""
}
