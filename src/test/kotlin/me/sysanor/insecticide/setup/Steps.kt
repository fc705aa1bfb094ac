package me.sysanor.insecticide.setup

import host.Device
import host.Reinstall
import me.sysanor.insecticide.messaging.signUpForNews
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.storage.LocalUser
import org.junit.Assert.assertTrue

/**
 * Boots the phone with the app in a new process. The tests share one JVM, where the last test's
 * app left static state that a new process starts without: Lottie's caches of loaded animations
 * (a cached one starts before GettingStartedFragment listens for its start, and the welcome screen
 * would never show its buttons), the dispensers in memory, the socket client and what LocalUser
 * keeps in memory. Its frames come in time, as a person sees them (the connecting screen's time-out
 * would otherwise be over at once).
 */
fun startPhone(): Device {
    Reinstall.newProcess()
    return Device.start(framesInTime = true).also { DispenserRx.getDispensers().clear() }
}

/**
 * Runs a typed command; a command that fails fails the test. A finger comes after the screen's
 * transition has ended, and an answer once the dialog shows, as a person's do.
 */
fun Device.act(command: String): String {
    if (command.substringBefore(' ') in setOf("tap", "type", "back", "swipe")) wait(0.5)
    var out = run(command)
    // a person answers the permission dialog once it shows
    for (i in 1..20) if (command.startsWith("permission") && out.startsWith("no ")) out = wait(0.25).let { run(command) }
    return out.also { assertTrue("$command: $it", !it.startsWith("error") && !it.startsWith("no ")) }
}

/** Waits until the screen shows [text]; fails the test when it does not come. */
fun Device.expect(text: String, seconds: Double = 10.0): String = waitFor(text, seconds).also { assertTrue("no \"$text\" on\n$it", it.contains(text)) }

/** Waits for the setup pager's page [n] and for its slide to end (a finger on a sliding pager only stops it). */
fun Device.page(n: Int) {
    expect("[page $n/8]")
    wait(1.0)
}

/**
 * A new user from the start command to the one-step setup's search: terms, no e-mail (or, with
 * [news], an e-mail and news by e-mail), location allowed, dispenser plugged in.
 */
fun Device.toDispenserSearch(news: Boolean = false) {
    if (news) signUpForNews() else {
        expect("getStarted", 30.0)
        act("tap accept")
        act("tap getStarted")
        expect("skipEmailButton")
        act("tap skipEmailButton")
    }
    expect("permissionContinueButton")
    act("tap permissionContinueButton")
    act("permission allow")
    page(2)
    act("tap insertDispenserButton")
}

/**
 * A new user sets up the stand-in's dispenser A1B2C3 (named [name], in [group]: names the screens
 * offer) by the one-step setup, from the start command to the tabs, on the home network HomeWifi;
 * returns the tabs' screen.
 */
fun Device.setUpDispenser(name: String = "Living Room", group: String = "My Home", news: Boolean = false): String {
    toDispenserSearch(news)
    expect("autoConnectButton")
    act("tap autoConnectButton")
    expect("passwordContinue")
    act("type password secret123")
    act("type passwordConfirmation secret123")
    act("tap passwordContinue")
    page(4)
    act("tap $name")
    page(5)
    act("tap $group")
    page(6)
    act("tap skip")
    expect("setupCompleteButton", 30.0)
    act("tap setupCompleteButton")
    return expect("TabsFragment")
}
