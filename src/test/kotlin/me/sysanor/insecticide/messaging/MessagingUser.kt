package me.sysanor.insecticide.messaging

import android.os.SystemClock
import host.Device
import host.Reinstall
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.services.MessageServiceProvider
import me.sysanor.insecticide.storage.LocalUser
import org.junit.Assert.assertTrue

/**
 * Boots the phone with the app in a new process. The tests share one JVM, and static state of the
 * last test's app would stay: Lottie's caches of loaded animations (a cached one starts playing
 * before GettingStartedFragment listens for its start, and the welcome screen would never show its
 * buttons), the dispensers in memory (DispenserRx) and the PubNub service that MessageServiceProvider
 * was last bound to (the app's messages would be awaited from the last phone's service). A new
 * process starts with all of them empty.
 */
fun bootPhone(): Device {
    Reinstall.newProcess()
    val connection = MessageServiceProvider::class.java.getDeclaredField("pubNubServiceConnection").apply { isAccessible = true }.get(null)
    connection.javaClass.getDeclaredField("service").apply { isAccessible = true }.set(connection, null)
    return Device.start().also { DispenserRx.getDispensers().clear() }
}

/** Runs the command and fails with its output when it reports an error. */
fun Device.does(command: String): String = run(command).also { assertTrue("$it on\n${screen()}", !it.startsWith("error")) }

/** Waits until the screen shows the text and returns the screen; fails if it never does. */
fun Device.sees(text: String, seconds: Double = 10.0): String =
        waitFor(text, seconds).also { assertTrue("no \"$text\" on\n$it", it.contains(text)) }

/** Lets time pass until the condition holds; fails if it does not within the time. */
fun Device.waitUntil(what: String, seconds: Double = 10.0, condition: () -> Boolean) {
    var left = seconds
    while (!condition()) {
        assertTrue("not $what after $seconds s", left > 0)
        wait(0.1)
        left -= 0.1
    }
}

/**
 * A new user accepts the terms, gives an e-mail address and agrees to news by e-mail (which
 * enables messaging and push), and reaches the dispenser setup.
 */
fun Device.signUpForNews() {
    sees("getStarted")
    does("tap accept")
    does("tap getStarted")
    sees("acceptUseOfTerms")
    // the maker's backend grants messaging to the new user (asked on "get started" or by the
    // PubNub service once it has its token)
    waitUntil("registered for messaging") { LocalUser.isMessagingEnabled() }
    does("type email user@example.com")
    does("tap acceptUseOfTerms")
    does("tap continueButton")
    sees("OneStepSetupViewPagerFragment")
}

/**
 * A user who signed up for news goes back and enters the demo e-mail, which opens the tabs with the
 * demo dispensers; the welcome popups that come up are closed. Tutorials are off, as the user
 * guide's switch sets them (they would cover the tabs).
 */
fun Device.openDemoWithNews() {
    LocalUser.tutorialsEnabled(false)
    signUpForNews()
    does("wait 1")
    does("back")
    sees("ProvideEmailFragment")
    does("type email demo@homemat.test")
    does("tap continueButton")
    sees("GoogleHomeWelcomePopup", 15.0)
    does("tap Later")
    if (screen().contains("BoostModeActivatedPopup")) does("tap OK")
}

/**
 * The user closes the app with the back key and starts it again from its icon; returns the
 * device's elapsed time at the start.
 */
fun Device.restartApp(): Long {
    does("wait 2")
    repeat(10) { if (activity != null) does("back") }
    val startedAt = SystemClock.elapsedRealtime()
    does("launch")
    sees("TabsFragment")
    return startedAt
}
