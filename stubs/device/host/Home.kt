// The phone's home screen and task switching: `home` (the user leaves the app: its activity is
// paused and stopped and its windows hidden, so the app runs in the background), `launch` (the
// app's icon: the task comes back to the front, or the launcher activity starts anew once the app
// was closed), and bringing a stopped activity back when an intent is delivered to it.
package host

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import org.robolectric.android.controller.ActivityController
import java.util.WeakHashMap

/** Activities sent to the background, with the windows hidden then. */
private val stopped = WeakHashMap<Activity, List<View>>()

fun Device.home(): String {
    val top = activities.lastOrNull { !it.get().isFinishing } ?: return "already on the home screen"
    if (stopped.containsKey(top.get())) return "already on the home screen"
    val shown = windows()
    top.userLeaving().pause().stop().saveInstanceState(Bundle())
    shown.forEach { it.visibility = View.INVISIBLE }
    stopped[top.get()] = shown
    return "home screen"
}

fun Device.launch(): String {
    val top = activities.lastOrNull { !it.get().isFinishing }
    if (top == null) {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        launch(intent)
        return "started ${activity?.javaClass?.simpleName}"
    }
    bringToFront(top)
    return "back to ${top.get().javaClass.simpleName}"
}

/** Restarts a stopped activity (onRestart, onStart), hands it the intent if any, and resumes it. */
internal fun Device.bringToFront(controller: ActivityController<out Activity>, intent: Intent? = null) {
    val hidden = stopped.remove(controller.get())
    if (hidden != null) {
        controller.restart()
        if (intent != null) controller.newIntent(intent)
        controller.resume()
        hidden.forEach { it.visibility = View.VISIBLE }
    } else if (intent != null) {
        controller.pause().newIntent(intent).resume()
    }
    idle()
}
