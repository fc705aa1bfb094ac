package me.sysanor.insecticide.screens

import com.solnelix.homemat.R
import host.Device
import host.Reinstall

/** The phone of the running test. */
var phone: Device? = null

/** Boots the phone for one test, the app in a new process. */
fun newPhone(): Device {
    Reinstall.newProcess()
    return Device.start().also { phone = it }
}

/** After a test: the user closes the app, so its screens stop listening. */
fun closeApp() {
    phone?.leaveApp()
    phone = null
}

/**
 * The first screen's terms and "Get started" (they show once the welcome animation has played),
 * as far as the e-mail screen.
 */
fun Device.getStarted(): String {
    waitFor("getStarted", 15.0)
    run("tap accept")
    run("tap getStarted")
    return waitFor("fragment ProvideEmailFragment", 10.0)
}

/**
 * The app's own way to stored dispensers without a device: the demo e-mail on the e-mail screen
 * of a first start. Returns the screen once the splash has ended (the Google Home welcome shows
 * 500 ms after it).
 */
fun Device.enterDemoMode(): String {
    getStarted()
    run("type email " + app.getString(R.string.demo_email1))
    run("tap acceptUseOfTerms")
    run("tap continueButton")
    return waitFor("fragment GoogleHomeWelcomePopup", 15.0)
}

/** Closes the start-up popups and the first tutorial overlay, as a user does. */
fun Device.closeStartPopups() {
    run("tap Later")
    if (screen().contains("fragment BoostModeActivatedPopup")) run("tap submit")
    run("tap skip")
    wait(0.5)
}

/** The address the visible web view was asked to load. */
fun Device.webViewUrl(): String? =
        activity?.findViewById<android.webkit.WebView>(R.id.webView)
                ?.let { org.robolectric.Shadows.shadowOf(it).lastLoadedUrl }

/** Presses back until the screen shows the fragment again (at most three times). */
fun Device.backTo(fragment: String) {
    for (i in 1..3) {
        if (screen().lines().lastOrNull { it.trimStart().startsWith("fragment ") && !it.contains("(hidden)") }
                        ?.contains(fragment) == true) return
        run("back")
        wait(0.3)
    }
}

/** Leaves the app with the back key, as far as the home screen (at most eight presses). */
fun Device.leaveApp() {
    for (i in 1..8) {
        if (activity == null) return
        run("back")
        wait(0.3)
    }
}

/** Leaves the app and starts it again from its icon; the screen a second and a half later. */
fun Device.relaunch(): String {
    leaveApp()
    run("launch")
    wait(1.5)
    return screen()
}

/**
 * Leaves the app, which the OS then ends to free memory, and starts it again from its icon; the
 * screen 1.5 s later (the splash has played, the start-up popups and tutorial are due).
 */
fun Device.coldStart(): String {
    leaveApp()
    run("kill")
    run("launch")
    wait(1.5)
    return screen()
}
