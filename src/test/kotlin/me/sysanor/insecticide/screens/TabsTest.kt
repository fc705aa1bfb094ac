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

    @After
    fun close() = closeApp()

    @Test
    fun demoModeOpensTheTabsAfterTheSplash() {
        val device = bootPhone()
        device.getStarted()
        device.run("type email demo@homemat.test")
        device.run("tap acceptUseOfTerms")
        device.run("tap continueButton")
        assertTrue(device.waitFor("splashScreenLayout2", 3.0).contains("splashScreenLayout2"))
        val screen = device.waitFor("fragment GoogleHomeWelcomePopup", 15.0)
        assertFalse(screen, screen.contains("splashScreenLayout2"))
        assertTrue(screen, screen.contains("fragment DispenserListFragment"))
        assertTrue(LocalUser.demoMode())
        assertEquals(3, DispenserRx.getDispensers().list.get()!!.size)
    }

    @Test
    fun eachTabOpensItsScreenWithItsRedDot() {
        val device = bootPhone()
        var screen = device.enterDemoMode()
        device.closeStartPopups()
        screen = device.screen()
        // forecast off and user guide unseen: both dots
        assertTrue(screen, screen.contains("tabForecastRedDot"))
        assertTrue(screen, screen.contains("tabSettingsRedDot"))

        device.run("tap tabSchedule")
        assertTrue(device.waitFor("fragment SchedulesFragment", 3.0).contains("fragment SchedulesFragment"))
        device.run("tap skip")
        device.run("wait 1")
        device.run("tap tabGroups")
        assertTrue(device.waitFor("fragment GroupsFragment", 3.0).contains("fragment GroupsFragment"))
        device.run("tap tabForecast")
        screen = device.waitFor("fragment ForecastFragment", 3.0)
        assertTrue(screen, screen.contains("fragment ForecastFragment"))
        // opening the forecast does not take the dot while the forecast is off
        assertTrue(screen, screen.contains("tabForecastRedDot"))
        device.run("tap tabSettings")
        screen = device.waitFor("fragment SettingsFragment", 3.0)
        assertTrue(screen, screen.contains("userGuideRedDot"))
        device.run("tap userGuide")
        device.run("wait 1")
        device.run("tap tabDispenser")
        screen = device.waitFor("fragment DispenserListFragment", 3.0)
        assertFalse(screen, screen.contains("tabSettingsRedDot"))
    }
}
