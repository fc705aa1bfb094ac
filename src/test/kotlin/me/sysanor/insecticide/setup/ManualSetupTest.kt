/*
 * Sets up dispensers by the manual path: the dispenser's network picked from a list, then the home
 * network and its password, a name and a group, until the tabs show. The first test starts from
 * the beginning through toDispenserSearch. The second starts from setUpToItsPage's first
 * dispenser, adds another dispenser network, and reaches the setup again from the tabs' Add a
 * dispenser entry. Both tests share setUpManually, which ends by tapping done, and then check that
 * the dispensers are online, stored in LocalUser and shown as one DispenserFragment each.
 */
package me.sysanor.insecticide.setup

import host.Device
import host.StandIns
import me.sysanor.insecticide.control.setUpToItsPage
import me.sysanor.insecticide.storage.LocalUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ManualSetupTest {

    @Test
    fun dispenserIsSetUpStepByStepAndStored() {
        val device = startPhone()
        // The dispenser record is kept so the test can check afterwards that the setup brought it
        // online.
        val dispenser = StandIns.dispensers!!.find("A1B2C3")!!
        device.toDispenserSearch()
        device.setUpManually("HomeMat-A1B2C3", "My Home")
        val tabs = device.expect("TabsFragment")

        assertTrue(dispenser.online)
        // single() also fails if more than one dispenser was stored.
        assertEquals(dispenser.uuid, LocalUser.loadDispenser().single().uuid)
        assertTrue(tabs, tabs.contains("fragment DispenserFragment"))
    }

    @Test
    fun furtherDispenserIsSetUpFromTheTabs() {
        // setUpToItsPage returns the device together with the first dispenser, which is
        // online-checked at the end.
        val (device, first) = setUpToItsPage()
        // Adds a second dispenser network, C0FFEE, for the search to find.
        device.act("dispenser new HomeMat-C0FFEE")
        device.act("swipe viewPager right")
        device.act("tap Add a dispenser")
        // the e-mail was skipped, so the pager starts on the e-mail page
        device.expect("insertDispenserButton")
        device.act("tap insertDispenserButton")
        device.wait(2.0)
        device.act("tap insertDispenserButton")
        device.setUpManually("HomeMat-C0FFEE", "Kids Room")
        device.wait(2.0)
        val tabs = device.expect("TabsFragment")

        assertTrue(first.online && StandIns.dispensers!!.find("C0FFEE")!!.online)
        assertEquals(2, LocalUser.loadDispenser().size)
        // Counts the DispenserFragment entries in the tabs' dump, one per dispenser, so two here.
        assertEquals(tabs, 2, Regex("fragment DispenserFragment").findAll(tabs).count())
    }

    /** The manual path from the dispenser search to the connecting screen's done, dispenser [ssid] named Kitchen in [group]. */
    private fun Device.setUpManually(ssid: String, group: String) {
        expect("manualConnectButton")
        act("tap manualConnectButton")
        expect("fragment ProvideDispenserFragment")
        act("tap $ssid")
        expect("fragment ProvideWifiFragment")
        // Waits until the home network shows in quotes in the list before tapping it.
        expect("\"HomeWifi\"")
        act("tap HomeWifi")
        expect("passwordConfirmation")
        // Password and confirmation are typed the same. A mismatch shows an error instead (see
        // SetupErrorsTest).
        act("type password secret123")
        act("type passwordConfirmation secret123")
        act("tap continueButton")
        expect("fragment ProvideDispenserNameFragment")
        act("tap Kitchen")
        expect("fragment ProvideGroupNameFragment")
        act("tap $group")
        expect("fragment SetupDoneFragment")
        expect("skip")
        act("tap skip")
        // Allows up to 30 s, since startPhone's frames run in time as a person sees them.
        expect("doneButton", 30.0)
        act("tap doneButton")
    }
}
