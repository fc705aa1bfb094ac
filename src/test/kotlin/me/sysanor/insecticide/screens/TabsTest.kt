/*
 * Drives a Robolectric phone through the app's demo mode and checks the bottom tabs: which
 * fragment each tab opens, and when its red dots show or go away. Each test builds its device with
 * newPhone, enters demo mode and, in most steps, closes the start popups before it touches the
 * tabs. The @After hook runs closeApp after every test. Screens are read as text dumps and checked
 * with contains on fragment and view names, and waitFor gives the app up to three seconds to show
 * a fragment.
 */
package me.sysanor.insecticide.screens

import host.Device
import me.sysanor.insecticide.rx.DispenserRx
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

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class TabsTest {

    /**
     * Runs closeApp after every test, whether the test passed or failed.
     */
    @After
    fun close() = closeApp()

    @Test
    fun demoModeOpensTheTabsAndAColdStartPlaysTheSplash() {
        val device = newPhone()
        val screen = device.enterDemoMode()
        // the welcome animation was this first start's loading screen: no splash over the tabs
        assertTrue(screen, screen.contains("fragment DispenserListFragment") && !screen.contains("splashScreenLayout2"))
        assertTrue(LocalUser.demoMode())
        // Demo mode fills the list with three dispensers. Seeing the same count after the cold
        // start shows they were reloaded rather than lost with the process.
        assertEquals(3, DispenserRx.getDispensers().list.get()!!.size)
        device.closeStartPopups()
        // a new process: the splash's end brings the stored demo dispensers back
        val screen2 = device.coldStart()
        // hasSeenLoadingScreen is checked together with the tabs, so the splash has run before the
        // list is counted again.
        assertTrue(screen2, LocalUser.hasSeenLoadingScreen && screen2.contains("fragment DispenserListFragment"))
        assertEquals(3, DispenserRx.getDispensers().list.get()!!.size)
    }

    @Test
    fun eachTabOpensItsScreenWithItsRedDot() {
        val device = newPhone()
        device.enterDemoMode()
        device.closeStartPopups()
        // screen is a var because the dump is read again after each tab change.
        var screen = device.screen()
        // forecast off and user guide unseen: both dots
        assertTrue(screen, screen.contains("forecastRedDot"))
        assertTrue(screen, screen.contains("settingsRedDot"))

        device.run("tap tabSchedule")
        assertTrue(device.waitFor("fragment SchedulesFragment", 3.0).contains("fragment SchedulesFragment"))
        // The schedules tab first opens a tutorial overlay. skip closes it, and the wait lets it
        // go before the next tab is tapped.
        device.run("tap skip")
        device.run("wait 1")
        device.run("tap tabGroups")
        assertTrue(device.waitFor("fragment GroupsFragment", 3.0).contains("fragment GroupsFragment"))
        device.run("tap tabForecast")
        screen = device.waitFor("fragment ForecastFragment", 3.0)
        assertTrue(screen, screen.contains("fragment ForecastFragment"))
        // opening the forecast does not take the dot while the forecast is off
        assertTrue(screen, screen.contains("forecastRedDot"))
        device.run("tap tabSettings")
        screen = device.waitFor("fragment SettingsFragment", 3.0)
        assertTrue(screen, screen.contains("userGuideRedDot"))
        // Opening the user guide is what clears the settings dot. Back on the dispenser tab,
        // settingsRedDot is gone.
        device.run("tap userGuide")
        device.run("wait 1")
        device.run("tap tabDispenser")
        screen = device.waitFor("fragment DispenserListFragment", 3.0)
        assertFalse(screen, screen.contains("settingsRedDot"))
    }
}
