package me.sysanor.insecticide.control

import com.google.gson.JsonParser
import host.StandIns
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.setup.act
import me.sysanor.insecticide.setup.expect
import me.sysanor.insecticide.storage.LocalUser
import net.vallavan.openssl.jni.NativeOpenSSL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.nio.ByteBuffer
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ControlJobsTest {

    @Test
    fun dispenserPageRunsTheDispenser() {
        val (device, d) = setUpToItsPage()
        device.expect("\"SMART\"")
        device.act("tap tapArea")
        device.expect("\"SAVE\"")
        // The first tap on the tap area is expected to leave the dispenser in manual mode with the
        // heater low.
        assertEquals("manual low", "${d.mode} ${d.heater}")
        device.act("tap timer10hButton")
        // The assertion pins the mode the 10h button produces on the dispenser as timer8.
        assertTrue(device.until { d.mode == "timer8" })
        device.act("dispenser A1B2C3 bottle 20")
        device.expect("\"20 %\"")
        // replies are time-stamped: one made two minutes ago is dropped, a fresh one is taken
        val out = "${d.ownerChannel}.${d.uuid}.out"
        // Each pair is an age in seconds and a bottle level. The fake reply copies the dispenser's
        // real info with only eol changed and goes out on its out channel with its prsk key, as
        // the dispenser's own replies do.
        for ((age, level) in listOf(120L to "55", 0L to "66")) {
            val info = d.info().apply { getAsJsonObject("info").addProperty("eol", level) }
            // The sealed text is wrapped in quotes, so the relay message is a JSON string.
            StandIns.relay!!.publish(out, "\"${sealed(info.toString(), age)}\"", d.config["prsk"])
        }
        // expect returns the screen at the moment 66 % appears, and 55 % must not be on it.
        val screen = device.expect("\"66 %\"")
        assertFalse(screen.contains("\"55 %\""))
        // unplugged, it answers no more: the app drops it when its reply times out
        device.act("dispenser A1B2C3 unplug")
        device.act("tap tapArea")
        // The test sees the drop as statusText leaving the screen. It waits 20 s instead of the
        // default 5 s to leave room for the reply timeout.
        assertTrue(device.until(20.0) { !device.screen().contains("statusText") })
    }

    @Test
    fun deviceManagementRenamesResetsTheBottleAndRemoves() {
        val (device, d) = setUpToItsPage()
        device.act("tap tabSettings")
        device.act("tap deviceManagement")
        device.act("tap deviceName")
        device.act("type deviceName Kitchen")
        device.act("done")
        // The dispenser holds the name Base64-encoded in dn, so it is compared through b64.
        assertTrue(device.until { d.config["dn"] == b64("Kitchen") })
        // The bottle is drained to 0 first, so the reset to 100 is a visible change.
        device.act("dispenser A1B2C3 bottle 0")
        device.act("tap resetBottle")
        device.act("tap submit")
        assertTrue(device.until { d.bottle == 100 })
        device.act("tap removeDevice")
        device.act("tap submit")
        assertTrue(device.until { !d.isSetUp })
        // the last dispenser gone, the app starts over
        device.expect("GettingStartedFragment")
    }

    @Test
    fun nightShiftIsSetOnTheDispenser() {
        val (device, d) = setUpToItsPage()
        device.act("tap nightShiftIcon")
        device.act("tap lowIntensity")
        device.act("tap confirmNighShiftLayout")
        assertTrue(device.until { d.config["ns"] == "1" })
        // nssh and nseh are expected to be 20 and 6 after a low-intensity night shift is
        // confirmed.
        assertEquals(listOf("20", "6"), listOf(d.config["nssh"], d.config["nseh"]))
    }

    @Test
    fun notificationThresholdGoesToTheDispenser() {
        val (device, d) = setUpToItsPage()
        device.act("tap tabSettings")
        device.act("tap notificationSettings")
        device.act("swipe seekArc right")
        device.act("tap notificationSettingsButton")
        // The value must reach both places: the dispenser's eolptl and LocalUser.
        assertTrue(device.until { d.config["eolptl"] == "70" })
        assertEquals("70", LocalUser.eolptl)
    }

    @Test
    fun groupActionBarRunsEveryMember() {
        val (device, d) = setUpToItsPage()
        device.act("tap tabGroups")
        device.act("tap normal_layout")
        // The group's normal action gives manual with the heater high, while the member's row
        // shows Normal.
        assertTrue(device.until { d.mode == "manual" && d.heater == "high" })
        // the member's row follows its reply
        device.expect("statusText AppCompatTextView \"Normal\"")
        device.act("tap off_layout")
        assertTrue(device.until { d.heater == "off" })
        device.act("tap tabDispenser")
        device.expect("\"OFF\"")
    }

    @Test
    fun userSchedulesAreAddedCheckedEditedAndRemoved() {
        val (device, d) = setUpToItsPage()
        device.act("tap tabSchedule")
        device.expect("Skip tutorial")
        device.act("tap skip")
        device.act("tap addNewScheduleLayout")
        device.act("tap highHeaterStatusHitBox")
        // in Spain the heater runs high for 8 hours at most
        device.expect("\"12h\" [disabled]")
        device.act("tap confirmNewScheduleLayout")
        // Confirming with the default times adds one user program, with set "u", on the dispenser.
        assertTrue(device.until { d.programs("u").size == 1 })
        device.expect("modeLabel AppCompatTextView \"Normal\"")
        // the same times again overlap the first
        device.act("tap addNewScheduleLayout")
        device.act("tap confirmNewScheduleLayout")
        device.expect("OverlappingSchedulePopup")
        device.act("back")
        device.act("back")
        // edited while the dispenser reports: it runs low from today to tomorrow
        device.act("tap Normal")
        device.act("dispenser A1B2C3 bottle 90")
        // A bottle report arrives mid-edit. Waiting until DispenserRx holds eol 90 ensures the app
        // has taken that update before the edit is saved.
        assertTrue(device.until { DispenserRx.getDispenser(d.uuid!!)!!.info.eol == "90" })
        // The tap adds tomorrow's weekday to the schedule's days. For example, on a Monday it taps
        // tuesday, so wdp ends with two bits set.
        device.act("tap ${LocalDate.now().plusDays(1).dayOfWeek.name.lowercase()}")
        device.act("tap lowHeaterStatusHitBox")
        device.act("tap confirmNewScheduleLayout")
        assertTrue(device.until { d.programs("u").single().let { it["htr"].asString == "low" && Integer.bitCount(it["wdp"].asInt) == 2 } })
        device.act("tap Remove")
        device.act("tap removeSchedule")
        assertTrue(device.until { d.programs("u").isEmpty() })
    }

    @Test
    fun olderFirmwareIsUpdatedFromTheFirmwareHost() {
        val (device, d) = setUpToItsPage("HSMFW-2.2.2")
        // Starting on HSMFW-2.2.2, the app must bring the dispenser to 2.2.3 within 20 s. Some
        // command it received must also carry htune.
        assertTrue(device.until(20.0) { d.firmware == "HSMFW-2.2.3" })
        assertTrue(d.received.any { it.has("htune") })
    }

    @Test
    fun statisticsGoToTheReportingChannel() {
        val (device, d) = setUpToItsPage()
        // sealed with the app's own reporting key, whatever the owner's cipher is
        val key = NativeOpenSSL.fromHexString(device.app.getString(com.solnelix.homemat.R.string.pubnub_cipher_key))
        // Decrypts every message on the rcn channel with that key and collects their top-level
        // keys, each one naming an event.
        val events = { StandIns.relay!!.messages(d.config["rcn"]!!, d.config["prsk"]).flatMap {
            JsonParser().parse(NativeOpenSSL().decrypt(key, it.message.asString).data).asJsonObject.keySet() } }
        // app start, new user, the dispenser added and its programs
        assertTrue(events().toString(), device.until { events().containsAll(listOf("appStrt", "insUpdUsr", "insUpdDev", "insUpdPrgrm")) })
    }

    /** [text] sealed with the owner's cipher as a time-based message made [ageSeconds] ago. */
    private fun sealed(text: String, ageSeconds: Long): String {
        // The plaintext is an 8-byte Unix time in seconds, backdated by ageSeconds, followed by
        // the text bytes. For example, an age of 120 gives a stamp two minutes before now.
        val plain = ByteBuffer.allocate(8 + text.length).putLong(System.currentTimeMillis() / 1000 - ageSeconds).put(text.toByteArray()).array()
        // seal is reached by reflection and made accessible before it is invoked.
        val seal = NativeOpenSSL::class.java.getDeclaredMethod("seal", ByteArray::class.java, ByteArray::class.java).apply { isAccessible = true }
        // The key is the owner's cipher as LocalUser decodes it, so the app can open the reply
        // like one from the dispenser.
        return seal.invoke(NativeOpenSSL(), LocalUser.cipherBase64Decode(), plain) as String
    }
}
