/*
 * Runs the one-step setup through setUpDispenser, then checks what dispenser A1B2C3 received and
 * what the app stored. The dispenser's config holds the setup fields, with network name, password,
 * dispenser name and group name in Base64. Its received list holds the later messages, each
 * identified by its first key, and mode and online give its state. The stored dispenser must carry
 * the same uuid and owner channel.
 */
package me.sysanor.insecticide.setup

import android.util.Base64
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
class OneStepSetupTest {

    @Test
    fun newDispenserIsSetUpFromTheStartAndStored() {
        val device = startPhone()
        val dispenser = StandIns.dispensers!!.find("A1B2C3")!!
        val tabs = device.setUpDispenser()

        // the setup over the socket carried the home network and the owner's channel and keys
        val setup = dispenser.config
        assertEquals("HomeWifi", String(Base64.decode(setup["wssid"], Base64.NO_WRAP)))
        assertEquals("secret123", String(Base64.decode(setup["wpas"], Base64.NO_WRAP)))
        assertEquals(LocalUser.ownerChannel(), setup["ocn"])
        assertEquals(LocalUser.cipher(), setup["pcc"])
        // then, on PubNub: name and group, the smart program, smart mode and the heater tune
        assertEquals("Living Room", String(Base64.decode(setup["dn"], Base64.NO_WRAP)))
        assertEquals("My Home", String(Base64.decode(setup["gn"], Base64.NO_WRAP)))
        // Only each message's first key is compared, so message order and payloads don't matter,
        // and containsAll lets other messages through.
        val told = dispenser.received.map { it.keySet().first() }
        assertTrue(told.toString(), told.containsAll(listOf("sprgrm", "ctrl", "htune")))
        assertEquals("auto", dispenser.mode)
        assertTrue(dispenser.online)

        // single() also fails if the dispenser was stored twice.
        val stored = LocalUser.loadDispenser().single()
        assertEquals(dispenser.uuid, stored.uuid)
        assertEquals(LocalUser.ownerChannel(), stored.ownerChannel)
        assertTrue(tabs, tabs.contains("fragment DispenserFragment"))
    }
}
