/*
 * Checks the setup rules that need no screen: which network names count as dispenser access
 * points, how a scanned network's capabilities map to security and cipher codes, the key derived
 * from a dispenser's name, and the NativeOpenSSL messages sealed with that key. The key from
 * createCipherFromSSID is reused in the last test to encrypt, decrypt and age messages.
 */
package me.sysanor.insecticide.setup

import android.net.wifi.ScanResult
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.models.Wifi
import me.sysanor.insecticide.ui.v2.setup.oneStepSetup.isValidDispenserSSID
import net.vallavan.openssl.jni.NativeOpenSSL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SetupRulesTest {

    @Test
    fun dispenserAccessPointsAreTheFourNamesWithSixLettersOrDigits() {
        // Four accepted prefixes, each followed by six letters or digits; the suffix may mix
        // cases.
        listOf("smart-A1b2C3", "HomeMat-A1B2C3", "HomeControl-0F0F0F", "HomeMat-HomeControl-ABCDEF").forEach {
            assertTrue(it, Dispenser.isValidSSID(it))
        }
        // Rejected: five or seven characters, a lower-case prefix, an underscore separator, a
        // plain network name, a non-alphanumeric character, and the empty name.
        listOf("HomeMat-A1B2C", "HomeMat-A1B2C34", "homemat-A1B2C3", "HomeMat_A1B2C3", "HomeWifi", "HomeMat-A1B2C!", "").forEach {
            assertFalse(it, Dispenser.isValidSSID(it))
        }
        // as WifiManager reports them, in quotes
        assertTrue(isValidDispenserSSID("\"HomeMat-A1B2C3\""))
        // A null name is rejected rather than thrown on.
        assertFalse(isValidDispenserSSID(null))
    }

    @Test
    fun scannedNetworksTellTheirSecurityAndCipher() {
        // Builds a ScanResult with only SSID and capabilities set and returns wsec, then wcip.
        // From the cases: WPA2 gives 3 and WPA gives 2; CCMP gives 2 even with TKIP, and TKIP
        // alone gives 1; a network with no WPA gives 0 and 0.
        fun codes(capabilities: String) = Wifi.from(ScanResult().apply { SSID = "HomeWifi"; this.capabilities = capabilities })!!.run { listOf(wsec, wcip) }
        assertEquals(listOf("3", "2"), codes("[WPA2-PSK-CCMP+TKIP][ESS]"))
        assertEquals(listOf("2", "2"), codes("[WPA-PSK-CCMP][ESS]"))
        assertEquals(listOf("2", "1"), codes("[WPA-PSK-TKIP][ESS]"))
        assertEquals(listOf("0", "0"), codes("[ESS]"))
    }

    @Test
    fun setupKeyIsTheFirstHalfOfTheSha256OfTheSsidsHexSuffix() {
        val key = Dispenser.createCipherFromSSID("HomeMat-A1B2C3")!!
        assertArrayEquals(NativeOpenSSL.fromHexString("a99dbf50cd7477b68fcec05d1090618f"), key)
        // only the last six hex digits count
        assertArrayEquals(key, Dispenser.createCipherFromSSID("smart-a1b2c3"))
        assertNotEquals(key.toList(), Dispenser.createCipherFromSSID("HomeMat-A1B2C4")!!.toList())
    }

    @Test
    fun messagesOpenWithTheirKeyAndTellTheirAge() {
        // init() is called before any encrypt or decrypt.
        val ssl = NativeOpenSSL().apply { init() }
        val key = Dispenser.createCipherFromSSID("HomeMat-A1B2C3")!!
        val text = """{"cmd":"info"}"""

        val timed = ssl.encrypt(key, text).data
        assertEquals(text, ssl.decrypt(key, timed).data)
        // as a PubNub message's toString() hands it over
        assertEquals(text, ssl.decrypt(key, "\"$timed\"").data)
        // The V1 pair works on plain strings: decryptV1 returns the text itself, with no time
        // stamp.
        assertEquals(text, ssl.decryptV1(key, ssl.encryptV1(key, text)))
        // a fresh IV each time
        assertNotEquals(ssl.encryptV1(key, text), ssl.encryptV1(key, text))
        val wrongKey = Dispenser.createCipherFromSSID("HomeMat-A1B2C4")!!
        // A wrong key either throws or gives other text. runCatching turns a throw into null, and
        // both are unequal to text.
        assertNotEquals(text, runCatching { ssl.decrypt(wrongKey, timed).data }.getOrNull())

        // stamped in whole seconds: a second later it is older than 0 s, not older than 61 s
        Thread.sleep(1100)
        // Sleeping 1.1 s guarantees at least one whole-second step, whenever in the second the
        // message was stamped.
        assertTrue(ssl.decrypt(key, timed).timedOut(0, TimeUnit.SECONDS))
        assertFalse(ssl.decrypt(key, timed).timedOut(61, TimeUnit.SECONDS))
    }
}
