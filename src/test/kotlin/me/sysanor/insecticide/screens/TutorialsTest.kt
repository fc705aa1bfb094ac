/*
 * Checks the tutorial overlays and pager tutorials: the first-dispenser tutorial after demo mode,
 * the reminder overlays of later starts in their set order, the smart schedule tutorial shown
 * once, and the pager tutorials reached from add schedule, the manual dispenser list and an empty
 * bottle. Page position is read from the dump's "[page n/m]" marker after "tutorialView", and
 * tapping skip closes each overlay or pager. stepThrough swipes a pager to its last page and
 * checks its got-it button, while relaunch gives the app a later start. The empty-bottle test
 * starts through startPhone and the one-step setup; the others start through newPhone.
 */
package me.sysanor.insecticide.screens

import com.orhanobut.hawk.Hawk
import com.solnelix.homemat.R
import host.Device
import me.sysanor.insecticide.setup.setUpDispenser
import me.sysanor.insecticide.setup.startPhone
import me.sysanor.insecticide.storage.LocalUser
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class TutorialsTest {

    /**
     * Runs closeApp after each test, pass or fail.
     */
    @After
    fun close() = closeApp()

    @Test
    fun firstDispenserTutorialStepsThroughItsPages() {
        val device = newPhone()
        device.enterDemoMode()
        // hasSeenFirstDispenserTutorial is already true right after enterDemoMode, before any page
        // has been turned.
        assertTrue(LocalUser.hasSeenFirstDispenserTutorial())
        device.run("tap Later")
        // A boost mode popup may or may not be up after Later. Tapping submit only when it shows
        // puts the tutorial in front in both cases.
        if (device.screen().contains("fragment BoostModeActivatedPopup")) device.run("tap submit")
        // substringAfter keeps only the part of the dump after tutorialView, so page markers of
        // views listed before it don't count.
        var screen = device.screen().substringAfter("tutorialView")
        assertTrue(screen, screen.contains("[page 1/4]"))
        // Next, next, previous, next, next moves through pages 1→2→3→2→3→4, so previous is checked
        // to step back by exactly one.
        device.run("tap tutorialNext")
        device.run("tap tutorialNext")
        device.run("tap tutorialPrevious")
        device.run("tap tutorialNext")
        device.run("tap tutorialNext")
        screen = device.screen().substringAfter("tutorialView")
        assertTrue(screen, screen.contains("[page 4/4]"))
        assertTrue(screen, screen.contains("TextView \"${device.app.getString(R.string.screen225_body)}\""))
        // The last page has no next button.
        assertFalse(screen, screen.contains("tutorialNext"))
        device.run("tap skip")
        device.wait(0.5)
        assertFalse(device.screen().contains("tutorialView"))
    }

    @Test
    fun laterStartsShowTheOverlaysInTheirOrder() {
        val device = newPhone()
        device.enterDemoMode()
        device.closeStartPopups()
        // overlay keeps the lines from the first one containing tutorialView onward. It takes the
        // first of them containing "Text ", drops everything up to its first quote and trims
        // trailing quotes. A dump without a tutorialView, or without such a line, gives an empty
        // string.
        fun overlay(screen: String) = screen.lines().dropWhile { !it.contains("tutorialView") }
                .firstOrNull { it.contains("Text ") }?.substringAfter('"')?.trimEnd('"') ?: ""

        fun texts(vararg ids: Int) = ids.map { device.app.getString(it) }
        // Each relaunch is one later start, showing one overlay per start in this order: the swipe
        // hint, a smart function reminder, a forecast reminder, a random reminder, then the user
        // guide reminder.
        val second = device.relaunch()
        assertTrue(second, overlay(second) == "Swipe to switch between your dispensers.")
        device.run("tap skip")
        val smart = overlay(device.relaunch())
        // Each reminder has several wordings, so the text is checked against the whole set of
        // string resources rather than one string.
        assertTrue(smart, smart in texts(R.string.smart_function_not_in_use_reminder_one,
                R.string.smart_function_not_in_use_reminder_two, R.string.smart_function_not_in_use_reminder_three))
        device.run("tap skip")
        val forecast = overlay(device.relaunch())
        assertTrue(forecast, forecast in texts(R.string.forecast_not_active_reminder_one, R.string.forecast_not_active_reminder_two))
        device.run("tap skip")
        val settings = overlay(device.relaunch())
        assertTrue(settings, settings in texts(R.string.random_reminder_one, R.string.random_reminder_two))
        device.run("tap skip")
        // the user guide reminder waits two days after it was first due
        assertFalse(device.relaunch().contains("tutorialView"))
        // Three days back is past the two-day wait, so the next relaunch shows the user guide
        // reminder.
        Hawk.put(LocalUser.HawkKeys.SHOULD_SHOW_USER_GUIDE_REMINDER.name, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3))
        val userGuide = device.relaunch()
        assertTrue(userGuide, userGuide.contains("tutorialView"))
        device.run("tap skip")
        // Once the user guide reminder is skipped, the next start shows no overlay at all.
        assertFalse(device.relaunch().contains("tutorialView"))
    }

    @Test
    fun schedulesTabShowsTheSmartScheduleTutorialOnce() {
        val device = newPhone()
        device.enterDemoMode()
        device.closeStartPopups()
        device.run("tap tabSchedule")
        // Waits for the tutorial's next button, then reads the dump only from tutorialView on.
        var screen = device.waitFor("tutorialNext", 3.0).substringAfter("tutorialView")
        assertTrue(screen, screen.contains("[page 1/2]"))
        device.run("tap tutorialNext")
        screen = device.screen().substringAfter("tutorialView")
        assertTrue(screen, screen.contains("[page 2/2]") && screen.contains("tutorialPrevious"))
        device.run("tap skip")
        device.wait(0.5)
        assertFalse(device.screen().contains("tutorialView"))
        // The seen flag set by skip keeps the tutorial away when the tab is opened again below.
        assertTrue(LocalUser.hasSeenScheduleTutorial())
        device.run("tap tabDispenser")
        device.run("tap tabSchedule")
        device.wait(1.0)
        assertFalse(device.screen().contains("tutorialView"))
    }

    @Test
    fun scheduleTutorialPagesFromAddSchedule() {
        val device = newPhone()
        device.enterDemoMode()
        device.closeStartPopups()
        device.run("tap tabSchedule")
        device.waitFor("tutorialNext", 3.0)
        // The tab's own tutorial is skipped first, so the add schedule screen is reached without
        // an overlay in front.
        device.run("tap skip")
        device.wait(0.5)
        device.run("tap addNewScheduleLayout")
        device.waitFor("fragment AddScheduleFragment", 3.0)
        device.run("tap tutorialIcon")
        // The schedule tutorial opened from the icon has five pages.
        device.stepThrough("ScheduleTutorialFragment", 5)
    }

    @Test
    fun onboardingTutorialPagesFromTheManualDispenserList() {
        val device = newPhone()
        device.getStarted()
        device.run("tap skipEmailButton")
        device.waitFor("permissionContinueButton", 3.0)
        device.run("tap permissionContinueButton")
        device.run("permission allow")
        device.run("tap insertDispenserButton")
        // The search screen is given up to ten seconds, more than the other screens here.
        device.waitFor("manualConnectButton", 10.0)
        device.run("tap manualConnectButton")
        device.waitFor("iconInfoConnection", 3.0)
        device.run("tap iconInfoConnection")
        device.stepThrough("OnboardingTutorialFragment", 4)
    }

    @Test
    fun resetBottleTutorialForADispenserWithAnEmptyBottle() {
        // startPhone boots a new process and clears the in-memory dispensers. The device is also
        // kept in phone.
        val device = startPhone().also { phone = it }
        device.setUpDispenser()
        device.run("dispenser A1B2C3 bottle 0")
        // The three-second wait lets the app take in the empty bottle before the relaunch.
        device.wait(3.0)
        // the list's next start finds the dispenser with its bottle empty
        device.relaunch()
        device.stepThrough("ResetBottleTutorialFragment", 3)
        // Paging through the reset bottle tutorial and skipping it marks it as seen.
        assertTrue(LocalUser.hasSeenResetBottleTutorial())
    }

    /** A pager tutorial opens on its first page, swipes to its last, whose button closes it. */
    private fun Device.stepThrough(tutorial: String, pages: Int) {
        var screen = waitFor("fragment $tutorial", 3.0)
        assertTrue(screen, screen.contains("[page 1/$pages]"))
        // Swipes at most 2·pages times and stops as soon as the last page shows. For 5 pages that
        // is up to 10 swipes, so a swipe that fails to turn the page leaves room for another,
        // while a stuck pager still ends the loop and fails the assert below.
        for (i in 1..2 * pages) {
            if (screen().contains("[page $pages/$pages]")) break
            run("swipe pager_fragments left")
            wait(0.5)
        }
        screen = screen()
        assertTrue(screen, screen.contains("[page $pages/$pages]"))
        // The last page's skip button must show the got-it string resource.
        assertTrue(screen, screen.contains("skip HTextView \"${app.getString(R.string.button_got_it_tutorial)}\""))
        run("tap skip")
        wait(0.5)
        assertFalse(screen().contains("fragment $tutorial"))
    }
}
