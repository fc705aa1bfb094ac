/*
 * Walks the one-step setup into its error screens: no dispenser found while unplugged, a password
 * confirmation that differs, and a setup the dispenser refuses. The dispenser is unplugged before
 * the search and plugged back in before try again, so the retry finds it.
 */
package me.sysanor.insecticide.setup

import host.StandIns
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SetupErrorsTest {

    @Test
    fun missingDispenserMismatchedAndWrongPasswordsAreShown() {
        val device = startPhone()
        val dispenser = StandIns.dispensers!!.find("A1B2C3")!!
        device.act("dispenser A1B2C3 unplug")
        device.toDispenserSearch()
        // three scans find no dispenser
        device.expect("tryAgainButton")
        device.act("dispenser A1B2C3 plug")
        device.act("tap tryAgainButton")
        device.expect("autoConnectButton")
        device.act("tap autoConnectButton")
        device.expect("passwordContinue")
        device.act("type password secret12")
        device.act("type passwordConfirmation secret123")
        device.act("tap passwordContinue")
        // The mismatch message has to appear within one second.
        device.expect("The passwords do not match.", 1.0)
        // the dispenser cannot join HomeWifi with this password: it refuses the setup
        device.act("type passwordConfirmation secret12")
        device.act("tap passwordContinue")
        device.expect("The dispenser setup failed.")
        // After the refusal the dispenser is not set up and still has its access point on.
        assertFalse(dispenser.isSetUp)
        assertTrue(dispenser.accessPointOn)
    }
}
