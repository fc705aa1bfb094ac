/*
 * Checks the setup command the app builds, and the socket client that carries commands to a
 * dispenser's access point. In the first test, createSetupCommand's JSON is parsed back and each
 * field of its setup object is compared with LocalUser's keys and channel, string resources and
 * fixed values; name, group, network and password are Base64 of their plain text. In the second
 * test, listeners are registered on DispenserSocketClient and a scan is sent while the phone is on
 * the home network; it is answered only after the phone joins the dispenser's network. Info and
 * setup are then sent together, and each reply must reach its own listener.
 */
package me.sysanor.insecticide.setup

import android.net.wifi.WifiManager
import android.util.Base64
import com.google.gson.JsonParser
import com.solnelix.homemat.R
import host.Device
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.dispenser.commands.InfoCmd
import me.sysanor.insecticide.dispenser.commands.ScanCmd
import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.models.InfoResponse
import me.sysanor.insecticide.models.ScanResponse
import me.sysanor.insecticide.models.SetupResponse
import me.sysanor.insecticide.network.DispenserSocketClient
import me.sysanor.insecticide.storage.LocalUser
import net.vallavan.android.deviceinfo.library.misc.Callback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SetupProtocolTest {

    /**
     * Turns a setup field's Base64, without line wraps, back into text.
     */
    private fun decoded(s: String?) = String(Base64.decode(s, Base64.NO_WRAP))

    @Test
    fun setupCommandCarriesTheOwnerTheCountryAndTheHomeNetwork() {
        val device = startPhone()
        device.expect("getStarted", 30.0)
        // With no unlocked uuid, the command is built as for a new dispenser.
        LocalUser.unlockedUuid = null
        // Arguments in order: dispenser name, group name, the values that come back as wcip and
        // wsec, network, password and time zone.
        val first = JsonParser().parse(Dispenser.createSetupCommand("Kitchen", "Upstairs", "2", "3", "HomeWifi", "secret123", "CET").toJson())
                .asJsonObject.getAsJsonObject("setup")
        // Gives null for a field the setup object lacks.
        fun field(name: String) = first.get(name)?.asString

        assertEquals("Kitchen", decoded(field("dn")))
        assertEquals("Upstairs", decoded(field("gn")))
        assertEquals("HomeWifi", decoded(field("wssid")))
        assertEquals("secret123", decoded(field("wpas")))
        assertEquals(listOf("2", "3", "CET"), listOf(field("wcip"), field("wsec"), field("tza")))
        assertEquals(LocalUser.ownerChannel(), field("ocn"))
        assertEquals(LocalUser.cipher(), field("pcc"))
        assertEquals(LocalUser.pubnubDevicePublishKey(), field("prpk"))
        assertEquals(LocalUser.pubnubDeviceSubscribeKey(), field("prsk"))
        assertEquals(LocalUser.pam(), field("pat"))
        // rcc is the pubnub_cipher_key resource, a hex string, turned into bytes and then into
        // Base64.
        assertEquals(Base64.encodeToString(Extensions.fromHexString(device.app.getString(R.string.pubnub_cipher_key)), Base64.NO_WRAP), field("rcc"))
        assertEquals(device.app.getString(R.string.country_id), field("cid"))
        assertEquals(listOf("127.0.0.1:18080/firmware/", "hsmfw-eu", "18080"), listOf(field("otahst"), field("otapth"), field("otaprt")))
        assertEquals(listOf("1", "0", LocalUser.eolptl), listOf(field("er"), field("ns"), field("eolptl")))

        // a new dispenser gets a new uuid, a shared one keeps the unlocked uuid; a known group keeps its timestamp
        LocalUser.unlockedUuid = "5b0c2a8e-shared"
        // .setup reads the setup object directly, without the JSON round trip.
        val shared = Dispenser.createSetupCommand("Hall", "Upstairs", "2", "3", "HomeWifi", "secret123", "CET").setup
        LocalUser.unlockedUuid = null
        val other = Dispenser.createSetupCommand("Hall", "Upstairs", "2", "3", "HomeWifi", "secret123", "CET").setup
        assertEquals("5b0c2a8e-shared", shared.uuid)
        // Neither first nor other had an unlocked uuid, yet their uuids differ, so each call makes
        // a new one.
        assertNotEquals(field("uuid"), other.uuid)
        // Group Upstairs was already used in the first command, so shared keeps its gnts.
        assertEquals(field("gnts"), shared.gnts)
    }

    @Test
    fun commandsWaitForTheDispensersAccessPointAndRepliesReachTheirListeners() {
        val device = startPhone()
        device.expect("getStarted", 30.0)
        val wifi = device.app.getSystemService(WifiManager::class.java)
        // Selects the dispenser's network from the scan results before anything is sent.
        LocalUser.selectDispenserWifi(wifi.scanResults.first { it.SSID == "HomeMat-A1B2C3" })
        val scans = ArrayList<ScanResponse>()
        val infos = ArrayList<InfoResponse>()
        val setups = ArrayList<SetupResponse>()
        // Replies are collected by type, so the test can count which ones arrived.
        DispenserSocketClient.setOnScanResponseListener(Callback { scans += it })
        DispenserSocketClient.setOnInfoResponseListener(Callback { infos += it })
        DispenserSocketClient.setOnSetupResponseListener(Callback { setups += it })

        // on the home network nothing answers on the setup port: the client tries again
        DispenserSocketClient.send(ScanCmd())
        device.wait(3.0)
        assertTrue(scans.isEmpty())
        device.act("wifi connect HomeMat-A1B2C3")
        // After the phone joins the dispenser's network, the retried scan is answered. waitUntil
        // polls for up to 12 s.
        waitUntil(device) { scans.isNotEmpty() }
        assertEquals("HomeWifi", scans.single().wscanres!!.single().getSSIDBase64Decoded())

        // Info and a setup with a wrong password go out in one call. The info reply and the
        // setup's fail each arrive at their own listener.
        DispenserSocketClient.send(InfoCmd(), Dispenser.createSetupCommand("Hall", "Upstairs", "2", "3", "HomeWifi", "wrong", "CET"))
        waitUntil(device) { setups.isNotEmpty() }
        assertEquals("HSMFW-2.2.3", infos.single().info!!.firmwareVersion)
        assertEquals("fail", setups.single().setup!!.res)
        // Still one scan reply: the retries before the join did not deliver extra scan replies.
        assertEquals(1, scans.size)
    }

    /**
     * Polls done every 0.25 s of device time for up to seconds (48 polls for 12 s). It then
     * asserts done once more, so a condition met on the last step still passes.
     */
    private fun waitUntil(device: Device, seconds: Double = 12.0, done: () -> Boolean) {
        var left = seconds
        while (!done() && left > 0) {
            device.wait(0.25)
            left -= 0.25
        }
        assertTrue("not within ${seconds}s", done())
    }
}
