// Stand-in for the phone's other apps: a mail app and a messenger that take what the app shares
// (SENDTO mailto:, SEND) and show what they were handed, as a person reads it in them; and the
// system's chooser, which offers the apps that take the intent it was given and hands it to the one picked.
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

    /** The intent the open chooser offers to hand on, null while none is open. */
    var chooser: Intent? = null
        private set

    fun install(app: Application) {
        received.clear()
        chooser = null
        add(app, "com.example.mail", "Mail", IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto") },
                IntentFilter(Intent.ACTION_SEND, "*/*"))
        add(app, "com.example.chat", "Chat", IntentFilter(Intent.ACTION_SEND, "text/*"))
    }

    private fun add(app: Application, pkg: String, label: String, vararg filters: IntentFilter) {
        val component = ComponentName(pkg, "$pkg.Compose")
        val appInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        val activity = ActivityInfo().apply {
            packageName = pkg; name = component.className; nonLocalizedLabel = label; applicationInfo = appInfo; exported = true
        }
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = appInfo })
        pm.addOrUpdateActivity(activity)
        filters.forEach { pm.addIntentFilterForActivity(component, it.apply { addCategory(Intent.CATEGORY_DEFAULT) }) }
    }

    /** The app started the chooser: it opens with the apps that take its intent. */
    fun choose(app: Application, intent: Intent): String {
        @Suppress("DEPRECATION")
        val inner = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return open(intent)
        chooser = inner
        return "[os] open with: ${offered(app).joinToString()} (tap one; back closes)"
    }

    private fun apps(app: Application, intent: Intent) = app.packageManager.queryIntentActivities(intent, 0).map { it.activityInfo }

    /** The names of the apps the open chooser offers. */
    fun offered(app: Application): List<String> = chooser?.let { inner -> apps(app, inner).map { it.loadLabel(app.packageManager).toString() } } ?: emptyList()

    /** A finger on the app called [label] in the open chooser hands it the intent; null when the chooser offers none such. */
    fun pick(app: Application, label: String): Intent? {
        val inner = chooser ?: return null
        val picked = apps(app, inner).firstOrNull { it.loadLabel(app.packageManager).toString().equals(label, ignoreCase = true) } ?: return null
        chooser = null
        return Intent(inner).setClassName(picked.packageName, picked.name)
    }

    /** The back key closes the open chooser; false when none is open. */
    fun close(): Boolean = (chooser != null).also { chooser = null }

    /** The app started another app's activity: that app opens with what it was handed. */
    fun open(intent: Intent): String {
        received += intent
        val shown = listOfNotNull(intent.getStringExtra(Intent.EXTRA_SUBJECT), intent.getCharSequenceExtra(Intent.EXTRA_TEXT))
        return "[os] ${intent.component?.packageName ?: "another app"} opened with: ${shown.joinToString(" | ").ifEmpty { intent.toString() }}"
    }
}
