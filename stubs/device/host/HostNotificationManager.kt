// Stand-in for the order of the phone's notification shade: Robolectric's NotificationManager keeps
// the posted notifications in no fixed order, so this records when each was last posted.
package host

import android.app.Notification
import android.app.NotificationManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNotificationManager

@Implements(NotificationManager::class)
class HostNotificationManager : ShadowNotificationManager() {

    @Implementation
    override fun notify(tag: String?, id: Int, notification: Notification) {
        posted[tag to id] = ++count
        super.notify(tag, id, notification)
    }

    companion object {
        private var count = 0L

        /** (tag, id) -> when it was last posted, counted up */
        val posted = HashMap<Pair<String?, Int>, Long>()
    }
}
