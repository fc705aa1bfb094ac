// Stand-in for the phone's other apps: a mail app and a messenger that take what the app shares
// (SENDTO mailto:, SEND text) and show what they were handed, as a person reads it in them.
package host

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.robolectric.Shadows.shadowOf

object OtherApps {

    /** What the other apps were handed, oldest first. */
    val received = ArrayList<Intent>()

    fun install(app: Application) {
        received.clear()
        add(app, "com.example.mail", "Mail", IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto") })
        add(app, "com.example.chat", "Chat", IntentFilter(Intent.ACTION_SEND, "text/plain"))
    }

    private fun add(app: Application, pkg: String, label: String, filter: IntentFilter) {
        val component = ComponentName(pkg, "$pkg.Compose")
        val appInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        val activity = ActivityInfo().apply {
            packageName = pkg; name = component.className; nonLocalizedLabel = label; applicationInfo = appInfo; exported = true
        }
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = appInfo })
        pm.addOrUpdateActivity(activity)
        pm.addIntentFilterForActivity(component, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /** The app started another app's activity: that app opens with what it was handed. */
    fun open(intent: Intent): String {
        received += intent
        val shown = listOfNotNull(intent.getStringExtra(Intent.EXTRA_SUBJECT), intent.getCharSequenceExtra(Intent.EXTRA_TEXT))
        return "[os] ${intent.component?.packageName ?: "another app"} opened with: ${shown.joinToString(" | ").ifEmpty { intent.toString() }}"
    }
}
