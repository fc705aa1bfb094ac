/*
 * Covers the app's one-off popups on phones booted through newPhone. The welcome popup after
 * entering demo mode shows only once. The rating popup opens the store and asks again a week after
 * its last ask. The lost-dispenser popup explains and closes. A denied location permission is
 * explained before the system asks again. Restarts go through relaunch or coldStart, and stored
 * flags are read back from LocalUser.
 */
package me.sysanor.insecticide.screens

import android.content.Intent
import me.sysanor.insecticide.rating.RatingStatus
import me.sysanor.insecticide.storage.LocalUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.util.Date
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PopupsTest {

    /**
     * JUnit runs this after every test, failed ones included, so no test leaves its phone running
     * for the next.
     */
    @After
    fun close() = closeApp()

    @Test
    fun googleHomeWelcomeShowsOnce() {
        val device = newPhone()
        device.enterDemoMode()
        device.run("tap Later")
        assertTrue(LocalUser.hasSeenGoogleHomeWelcome())
        assertFalse(device.screen().contains("fragment GoogleHomeWelcomePopup"))
        device.run("tap skip")
        // A relaunch without killing the process must not bring the welcome popup back either.
        assertFalse(device.relaunch().contains("GoogleHomeWelcomePopup"))
    }

    @Test
    fun ratingPopupOpensTheStore() {
        val device = newPhone()
        device.enterDemoMode()
        device.closeStartPopups()
        // The rating time is set back by RATING_POPUP_ETA plus one hour, so the next cold start
        // finds the waiting period already over.
        LocalUser.ratingStatus(Date().time - RatingStatus.RATING_POPUP_ETA - TimeUnit.HOURS.toMillis(1))
        val screen = device.coldStart()
        assertTrue(screen, screen.contains("fragment RatingPopup"))
        device.run("tap submit")
        assertEquals(RatingStatus.DONE, LocalUser.ratingStatus())
        // Submitting hands on a VIEW intent addressed to the app's own package id in the store.
        // Once DONE is stored, later cold starts no longer ask.
        val store = device.handedOn.last()
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${device.app.packageName}", store.dataString)
        assertFalse(device.coldStart().contains("fragment RatingPopup"))
    }

    @Test
    fun ratingPopupAsksAgainAWeekAfterTheLastAsk() {
        val device = newPhone()
        device.enterDemoMode()
        device.closeStartPopups()
        // the first start asks nothing; the week counts from the first read, a new process's
        assertFalse(device.screen().contains("fragment RatingPopup"))
        assertFalse(device.coldStart().contains("fragment RatingPopup"))
        // 167 hours is one hour short of a week (168 h), so no popup appears yet. The two further
        // hours at 531 bring the total to 169 h, and the popup then shows.
        device.run("clock 167")
        assertFalse(device.coldStart().contains("fragment RatingPopup"))
        device.run("clock 2")
        assertTrue(device.coldStart().contains("fragment RatingPopup"))
        device.run("tap cancel")
        assertEquals(RatingStatus.REMIND_ME_LATER, LocalUser.ratingStatus())
        // Choosing cancel stores REMIND_ME_LATER together with the current time, which starts the
        // next week-long wait. The cold start at 536 therefore asks nothing.
        assertTrue(Date().time - LocalUser.ratingTime() < TimeUnit.MINUTES.toMillis(1))
        assertFalse(device.coldStart().contains("fragment RatingPopup"))
    }

    @Test
    fun lostDispenserLinkExplainsAndCloses() {
        val device = newPhone()
        device.enterDemoMode()
        device.closeStartPopups()
        device.run("tap lostDispenserLink")
        val screen = device.waitFor("fragment LostDispenserPopup", 2.0)
        assertTrue(screen, screen.contains("fragment LostDispenserPopup"))
        device.run("tap submit")
        device.wait(0.3)
        assertFalse(device.screen().contains("fragment LostDispenserPopup"))
    }

    @Test
    fun deniedLocationIsExplainedBeforeAskingAgain() {
        val device = newPhone()
        device.getStarted()
        device.run("tap skipEmailButton")
        device.waitFor("fragment OneStepSetupAskLocationPermissionFragment", 3.0)
        device.run("tap permissionContinueButton")
        // The permission command answers the system's question; its result starts with denied when
        // the request was refused.
        assertTrue(device.run("permission deny").startsWith("denied"))
        device.run("tap permissionContinueButton")
        var screen = device.waitFor("fragment LocationServicesPermissionPopup", 2.0)
        assertTrue(screen, screen.contains("fragment LocationServicesPermissionPopup"))
        device.run("tap submit")
        // allowing the explanation opens the system's question again
        assertTrue(device.run("permission deny").startsWith("denied"))
        screen = device.screen()
        assertFalse(screen, screen.contains("fragment LocationServicesPermissionPopup"))
        device.run("tap permissionContinueButton")
        device.waitFor("fragment LocationServicesPermissionPopup", 2.0)
        // Cancelling the explanation leaves no system question pending, so the allow command finds
        // nothing to answer.
        device.run("tap cancel")
        assertEquals("no permission is asked for", device.run("permission allow"))
    }
}
