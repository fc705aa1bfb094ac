package me.sysanor.insecticide.setup

import host.StandIns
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
        val dispenser = StandIns.dispensers!!.find("A1B2C3")!!
        device.toDispenserSearch()
        device.expect("manualConnectButton")
        device.act("tap manualConnectButton")
        device.expect("fragment ProvideDispenserFragment")
        device.act("tap HomeMat-A1B2C3")
        device.expect("fragment ProvideWifiFragment")
        device.expect("\"HomeWifi\"")
        device.act("tap HomeWifi")
        device.expect("passwordConfirmation")
        device.act("type password secret123")
        device.act("type passwordConfirmation secret123")
        device.act("tap continueButton")
        device.expect("fragment ProvideDispenserNameFragment")
        device.act("tap Kitchen")
        device.expect("fragment ProvideGroupNameFragment")
        device.act("tap My Home")
        device.expect("fragment SetupDoneFragment")
        device.expect("skip")
        device.act("tap skip")
        device.expect("doneButton", 30.0)
        device.act("tap doneButton")
        val tabs = device.expect("TabsFragment")

        assertTrue(dispenser.online)
        assertEquals(dispenser.uuid, LocalUser.loadDispenser().single().uuid)
        assertTrue(tabs, tabs.contains("fragment DispenserFragment"))
    }
}
