package me.sysanor.insecticide.control

import android.widget.ImageView
import com.solnelix.homemat.R
import me.sysanor.insecticide.setup.act
import me.sysanor.insecticide.setup.expect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DispenserStatusTest {

    @Test
    fun theSecondTapBoostsTheHeaterAndSaysSoOnce() {
        val (device, d) = setUpToItsPage()
        // The first tap gives low and the second gives high. Each waits for the dispenser before
        // the next tap.
        for (heater in listOf("low", "high")) {
            device.act("tap tapArea")
            assertTrue(device.until { d.heater == heater })
        }
        assertEquals("manual", d.mode)
        device.expect("\"Boost mode is on.\"")
        device.act("tap OK")
        // a later reply, still boosted, brings no second popup
        device.act("dispenser A1B2C3 bottle 90")
        assertFalse(device.expect("\"90 %\"").contains("BoostModeActivatedPopup"))
    }

    @Test
    fun ledsAndWifiIconFollowTheDispensersReply() {
        val (device, d) = setUpToItsPage()
        // Gives the drawable resource id an image view was created from, or null when it has no
        // drawable.
        val icon = { id: Int -> device.activity!!.findViewById<ImageView>(id)!!.drawable?.let { shadowOf(it).createdFromResId } }
        assertEquals(listOf(R.drawable.v2_led_3_green_lights, R.drawable.icon_wifi_full), listOf(icon(R.id.led), icon(R.id.wifiIcon)))
        // A signal of 20 must switch the icon to the low Wi-Fi drawable.
        device.act("dispenser A1B2C3 signal 20")
        assertTrue(device.until { icon(R.id.wifiIcon) == R.drawable.icon_wifi_low })
        device.act("tap tapArea")
        assertTrue(device.until { d.heater == "low" && icon(R.id.led) == R.drawable.v2_led_1_green_light })
    }

    @Test
    fun anEmptyBottleGetsTenMoreDaysThenIsReset() {
        val (device, d) = setUpToItsPage()
        device.act("dispenser A1B2C3 bottle 0")
        device.expect("\"The bottle of Living Room is empty.")
        device.act("tap Add 10 %")
        // After adding 10 %, the bottle is expected at 16 and the mode back to auto.
        assertTrue(device.until { d.bottle == 16 && d.mode == "auto" })
        device.expect("\"16 %\"")
        // at the notice level, a user without push messages is asked whether the bottle was changed
        device.expect("\"Did you change the bottle of Living Room?\"")
        device.act("tap No")
        device.act("dispenser A1B2C3 bottle 0")
        device.expect("\"The bottle of Living Room is empty.")
        device.act("tap No")
        device.act("tap emptyBottle")
        device.expect("\"Has the bottle been changed?\"")
        device.act("tap Yes")
        assertTrue(device.until { d.bottle == 100 })
        // No popup after the reset shows that the Yes answer ends the flow.
        assertFalse(device.expect("\"100 %\"").contains("Popup"))
    }
}
