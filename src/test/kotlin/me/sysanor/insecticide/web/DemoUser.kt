package me.sysanor.insecticide.web

import host.Device
import host.Reinstall
import java.net.URL

/** A new user on the Getting Started screen accepts the terms and goes on to the e-mail screen. */
fun Device.getStarted() {
    run("tap accept")
    run("tap getStarted")
    waitFor("continueButton", 5.0)
}

/**
 * On the e-mail screen, the user reaches the tabs the app's own way without a dispenser: the demo
 * e-mail entered, the start-up popups closed and the first tutorial skipped.
 */
fun Device.enterDemoMode() {
    run("type email demo@homemat.test")
    run("tap acceptUseOfTerms")
    run("tap continueButton")
    waitFor("Skip tutorial", 15.0)
    waitFor("\"Later\"", 2.0)
    for (button in listOf("Later", "OK")) if (screen().contains("\"$button\"")) run("tap $button")
    run("tap skip")
}

/** Lets time pass (as `wait` does) until the condition holds, for at most 5 s. */
fun Device.waitUntil(condition: () -> Boolean) {
    for (i in 1..20) {
        if (condition()) return
        wait(0.25)
    }
}

/** What the web stand-in answers for a path, as any client gets it. */
fun standIn(path: String): String = URL("http://127.0.0.1:18080/$path").readText()

/** The stand-in's AccuWeather location key and 5-day mosquito category values for a position. */
fun mosquitoCategories(lat: Double, lon: Double): List<Int> {
    val auth = "apikey=homemat-test-accuweather-key&partner=homemat"
    val key = Regex("\"Key\":\"(\\d+)\"").find(standIn("locations/v1/cities/geoposition/search?q=$lat,$lon&$auth"))!!.groupValues[1]
    return Regex("\"CategoryValue\":(\\d+)").findAll(standIn("indices/v1/daily/5day/$key/17?$auth")).map { it.groupValues[1].toInt() }.toList()
}

/**
 * Boots the phone with the app in a new process, as a phone starts it: Lottie's composition
 * caches, which live as long as the process, start empty (the tests share one JVM).
 */
fun bootPhone(): Device {
    Reinstall.newProcess()
    return Device.start()
}
