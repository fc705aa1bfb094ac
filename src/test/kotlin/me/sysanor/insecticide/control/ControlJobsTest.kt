package me.sysanor.insecticide.control

import host.StandIns
import me.sysanor.insecticide.setup.act
import me.sysanor.insecticide.setup.expect
import org.junit.Assert.assertEquals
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
class ControlJobsTest {

    @Test
    fun dispenserPageRunsTheDispenser() {
        val (device, d) = setUpDispenser()
        device.expect("\"SMART\"")
        device.act("tap tapArea")
        device.expect("\"SAVE\"")
        assertEquals("manual low", "${d.mode} ${d.heater}")
        device.act("tap timer10hButton")
        assertTrue(device.until { d.mode == "timer8" })
        device.act("dispenser A1B2C3 bottle 20")
        device.expect("\"20 %\"")
        // unplugged, it answers no more: the app drops it when its reply times out
        device.act("dispenser A1B2C3 unplug")
        device.act("tap tapArea")
        assertTrue(device.until(20.0) { !device.screen().contains("statusText") })
    }

    @Test
    fun deviceManagementRenamesResetsTheBottleAndRemoves() {
        val (device, d) = setUpDispenser()
        device.act("tap tabSettings")
        device.act("tap deviceManagement")
        device.expect("deviceName")
        device.act("tap deviceName")
        device.act("type deviceName Kitchen")
        device.act("done")
        assertTrue(device.until { d.config["dn"] == b64("Kitchen") })
        device.act("dispenser A1B2C3 bottle 0")
        device.act("tap resetBottle")
        device.act("tap submit")
        assertTrue(device.until { d.bottle == 100 })
        device.act("tap removeDevice")
        device.act("tap submit")
        assertTrue(device.until { !d.isSetUp })
        println(device.screen())
    }

    @Test
    fun nightShiftIsSetOnTheDispenser() {
        val (device, d) = setUpDispenser()
        device.act("tap nightShiftIcon")
        device.act("tap highIntensity")
        device.act("tap confirmNighShiftLayout")
        assertTrue(device.until { d.config["ns"] == "1" })
        println(d.config)
        println(device.screen())
    }

    @Test
    fun notificationThresholdGoesToTheDispenser() {
        val (device, d) = setUpDispenser()
        device.act("tap tabSettings")
        device.act("tap notificationSettings")
        device.act("tap p50")
        device.act("tap notificationSettingsButton")
        assertTrue(device.until { d.config["eolptl"] == "50" })
        println(StandIns.relay!!.messages("homemat.reporting.esp"))
    }
}
