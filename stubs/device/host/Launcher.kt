// The phone's launcher: a tap on the app's icon starts its launcher activity again (the process,
// and with it what the app keeps in memory, stays alive, as Android keeps it after the last
// activity finished).
package host

internal fun Device.launcher(): String {
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: return "the app has no launcher activity"
    launch(intent)
    return "launched ${intent.component?.shortClassName}"
}
